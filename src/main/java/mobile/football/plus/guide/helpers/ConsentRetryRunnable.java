/*
 * Runnable that calls retryConsent on the consent listener given at construction, once per run;
 * the reference is final and never replaced.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

public final class ConsentRetryRunnable implements Runnable {
    private final Main.ConsentListener consentListener;

    public ConsentRetryRunnable(Main.ConsentListener consentListener) {
        this.consentListener = consentListener;
    }

    @Override
    public final void run() {
        this.consentListener.retryConsent();
    }
}
