// Stand-in for the Google Mobile Ads SDK, written for this project: called members only.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * SDK entry point; there is nothing to set up as no ads are fetched.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // No ad network is reached, so there is no state to prepare.
    }
}
