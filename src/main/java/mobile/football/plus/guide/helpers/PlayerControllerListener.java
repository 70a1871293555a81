/*
 * Forwards PlayerControlView visibility changes to PopupPlayer.setControlsVisible, passing the raw
 * View visibility int, such as View.VISIBLE or View.GONE, rather than a boolean.
 */
package mobile.football.plus.guide.helpers;

import com.google.android.exoplayer2.ui.PlayerControlView;

import mobile.football.plus.guide.playertype.PopupPlayer;

public final class PlayerControllerListener implements PlayerControlView.VisibilityListener {
    private final PopupPlayer player;

    public PlayerControllerListener(PopupPlayer popupPlayer) {
        this.player = popupPlayer;
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        this.player.setControlsVisible(visibility);
    }
}
