package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Asks the consent listener to retry consent later, unlike the immediate retry elsewhere.
 */
public final class MainWorkerTaskRunnable implements Runnable {
    private final Main.ConsentListener consentListener;

    public MainWorkerTaskRunnable(Main.ConsentListener consentListener) {
        this.consentListener = consentListener;
    }

    @Override
    public final void run() {
        this.consentListener.retryConsentLater();
    }
}
