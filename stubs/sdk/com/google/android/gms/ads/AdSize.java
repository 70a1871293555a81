// Stand-in for the Google Mobile Ads SDK, written for this project: called members only.
package com.google.android.gms.ads;

/**
 * A banner size; only the smart banner is used.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
