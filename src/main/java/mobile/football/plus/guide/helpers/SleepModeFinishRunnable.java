/*
 * Runnable that calls finish on the SleepMode instance it holds, once each time it is run.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.SleepMode;

public final class SleepModeFinishRunnable implements Runnable {
    private final SleepMode sleepMode;

    public SleepModeFinishRunnable(SleepMode sleepMode) {
        this.sleepMode = sleepMode;
    }

    @Override
    public final void run() {
        this.sleepMode.finish();
    }
}
