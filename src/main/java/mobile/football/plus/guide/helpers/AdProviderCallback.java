/*
 * Lets a Handler pass its messages to Main.ConsentListener.initAdsFromMessage; that method's
 * boolean becomes the answer to whether the message was handled, and false lets the Handler's own
 * handleMessage run.
 */
package mobile.football.plus.guide.helpers;

import android.os.Handler;
import android.os.Message;

import mobile.football.plus.guide.activity.Main;

public final class AdProviderCallback implements Handler.Callback {
    private final Main.ConsentListener callback;

    public AdProviderCallback(Main.ConsentListener callback) {
        this.callback = callback;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return this.callback.initAdsFromMessage(message);
    }
}
