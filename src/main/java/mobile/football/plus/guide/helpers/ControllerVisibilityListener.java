/*
 * Passes each visibility change of an ExoPlayer PlayerControlView to
 * MainPlayer.onControllerVisibilityChange; the value is a View visibility constant such as
 * View.VISIBLE or View.GONE.
 */
package mobile.football.plus.guide.helpers;

import com.google.android.exoplayer2.ui.PlayerControlView;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class ControllerVisibilityListener implements PlayerControlView.VisibilityListener {
    private final MainPlayer player;

    public ControllerVisibilityListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        this.player.onControllerVisibilityChange(visibility);
    }
}
