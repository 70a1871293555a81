/*
 * Handler.Callback that delegates to Settings.SettingsClickHandler.handleSettingsMessage; true
 * ends dispatch, while false lets the Handler's own handleMessage run as well.
 */
package mobile.football.plus.guide.helpers;

import android.os.Handler;
import android.os.Message;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsHandlerCallback implements Handler.Callback {
    private final Settings.SettingsClickHandler callback;

    public SettingsHandlerCallback(Settings.SettingsClickHandler callback) {
        this.callback = callback;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return this.callback.handleSettingsMessage(message);
    }
}
