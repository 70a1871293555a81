package mobile.football.plus.guide.helpers;

import android.os.Handler;
import android.os.Message;

import com.shared.lib.core.MediaListener;

import mobile.football.plus.guide.activity.Main;

/**
 * Binds a MediaListener to Main.scheduleMediaMenu. The returned boolean tells Handler whether the
 * message was handled.
 */
public final class PlayClickCallback implements Handler.Callback {
    private final Main activity;
    private final MediaListener listener;

    public PlayClickCallback(Main activity, MediaListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return this.activity.scheduleMediaMenu(this.listener, message);
    }
}
