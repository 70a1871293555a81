/*
 * Runnable that calls preparePlayer on the MainPlayer given at construction, once each time it is
 * run.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class PlayerPrepareRunnable implements Runnable {
    private final MainPlayer mainPlayer;

    public PlayerPrepareRunnable(MainPlayer mainPlayer) {
        this.mainPlayer = mainPlayer;
    }

    @Override
    public final void run() {
        this.mainPlayer.preparePlayer();
    }
}
