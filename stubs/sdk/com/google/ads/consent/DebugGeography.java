// Stand-in for the Google Consent SDK, written for this project: called members only.
package com.google.ads.consent;

/**
 * A location to assume for testing instead of the real one.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
