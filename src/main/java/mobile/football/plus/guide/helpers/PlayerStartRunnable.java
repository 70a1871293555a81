/*
 * Runnable that calls startPlayer on the MainPlayer given at construction, once each time it is
 * run.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class PlayerStartRunnable implements Runnable {
    private final MainPlayer mainPlayer;

    public PlayerStartRunnable(MainPlayer mainPlayer) {
        this.mainPlayer = mainPlayer;
    }

    @Override
    public final void run() {
        this.mainPlayer.startPlayer();
    }
}
