package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Splash;

/**
 * Despite its name, this makes the splash screen fetch the license and report.
 */
public final class SplashInitRunnable implements Runnable {
    private final Splash splash;

    public SplashInitRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        this.splash.fetchLicenseAndReport();
    }
}
