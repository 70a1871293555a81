// Stand-in for the Google Consent SDK, written for this project: called members only.
package com.google.ads.consent;

/**
 * Result of ConsentInformation.requestConsentInfoUpdate.
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
