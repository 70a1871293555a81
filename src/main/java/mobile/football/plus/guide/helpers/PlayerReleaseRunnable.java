/*
 * Runnable that calls releasePlayer on the MainPlayer given at construction, once each time it is
 * run.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class PlayerReleaseRunnable implements Runnable {
    private final MainPlayer mainPlayer;

    public PlayerReleaseRunnable(MainPlayer mainPlayer) {
        this.mainPlayer = mainPlayer;
    }

    @Override
    public final void run() {
        this.mainPlayer.releasePlayer();
    }
}
