package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this unlocks clicks on the main screen immediately.
 */
public final class MainCheckRunnable implements Runnable {
    private final Main main;

    public MainCheckRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.unlockClicks();
    }
}
