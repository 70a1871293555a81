package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this asks the main screen to unlock clicks after a delay.
 */
public final class MainLoadRunnable implements Runnable {
    private final Main main;

    public MainLoadRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.unlockClicksAfterDelay();
    }
}
