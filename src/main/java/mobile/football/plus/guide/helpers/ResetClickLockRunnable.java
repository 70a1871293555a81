package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Resets the main screen's click lock; Main posts it a second after a long press.
 */
public final class ResetClickLockRunnable implements Runnable {
    private final Main main;

    public ResetClickLockRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.resetClickLock();
    }
}
