package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this resets the main screen's pending exit state.
 */
public final class MainUpdateRunnable implements Runnable {
    private final Main main;

    public MainUpdateRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.resetExitPending();
    }
}
