package mobile.football.plus.guide.helpers;

import android.os.Handler;
import android.os.Message;

import com.media.opener.adapter.MediaItem;

import mobile.football.plus.guide.activity.Main;

/**
 * Binds a MediaItem to Main.scheduleMediaMenu. The returned boolean tells Handler whether the
 * message was handled.
 */
public final class PlayClickCallback implements Handler.Callback {
    private final Main activity;
    private final MediaItem mediaItem;

    public PlayClickCallback(Main activity, MediaItem mediaItem) {
        this.activity = activity;
        this.mediaItem = mediaItem;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return this.activity.scheduleMediaMenu(this.mediaItem, message);
    }
}
