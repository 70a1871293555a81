// Stand-in for the StartApp SDK, written for this project: called members only.
package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * StartApp entry point; there is nothing to set up as no ads are fetched.
 */
public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        // No ad network is reached, so there is no state to prepare.
    }
}
