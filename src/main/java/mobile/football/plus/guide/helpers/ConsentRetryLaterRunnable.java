package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Asks the consent listener to retry consent after its update failed.
 */
public final class ConsentRetryLaterRunnable implements Runnable {
    private final Main.ConsentListener consentListener;

    public ConsentRetryLaterRunnable(Main.ConsentListener consentListener) {
        this.consentListener = consentListener;
    }

    @Override
    public final void run() {
        this.consentListener.retryConsentLater();
    }
}
