/*
 * Runnable that makes the Splash instance it holds run checkUpdateAndProceed each time it is
 * executed.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Splash;

public final class SplashCheckRunnable implements Runnable {
    private final Splash splash;

    public SplashCheckRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        this.splash.checkUpdateAndProceed();
    }
}
