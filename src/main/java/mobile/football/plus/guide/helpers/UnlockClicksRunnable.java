/*
 * Wraps Main.unlockClicks in a Runnable so it can be handed to a Handler; every run repeats the
 * same call.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Unlocks clicks on the main screen immediately.
 */
public final class UnlockClicksRunnable implements Runnable {
    private final Main main;

    public UnlockClicksRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.unlockClicks();
    }
}
