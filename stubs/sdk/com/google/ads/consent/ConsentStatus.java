// Stand-in for the Google Consent SDK, written for this project: called members only.
package com.google.ads.consent;

/**
 * The user's ad consent.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
