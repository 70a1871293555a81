package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Splash;

/**
 * Makes the splash screen fetch the license and report.
 */
public final class LicenseFetchRunnable implements Runnable {
    private final Splash splash;

    public LicenseFetchRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        this.splash.fetchLicenseAndReport();
    }
}
