/*
 * Runnable holding one Main reference, set at construction, whose run calls resetExitPending each
 * time it executes.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Resets the main screen's pending exit state.
 */
public final class ResetExitRunnable implements Runnable {
    private final Main main;

    public ResetExitRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.resetExitPending();
    }
}
