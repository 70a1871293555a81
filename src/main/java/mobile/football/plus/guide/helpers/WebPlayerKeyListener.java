package mobile.football.plus.guide.helpers;

import android.view.KeyEvent;
import android.view.View;

import mobile.football.plus.guide.playertype.WebPlayer;

/**
 * Key listener whose result comes entirely from WebPlayer.handleBackKey: that method's return
 * value tells the framework whether the key event was consumed.
 */
public final class WebPlayerKeyListener implements View.OnKeyListener {
    private final WebPlayer webPlayer;

    public WebPlayerKeyListener(WebPlayer webPlayer) {
        this.webPlayer = webPlayer;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return this.webPlayer.handleBackKey(view, keyCode, keyEvent);
    }
}
