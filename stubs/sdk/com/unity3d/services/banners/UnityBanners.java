// Stand-in for the Unity Ads SDK, written for this project: called members only.
package com.unity3d.services.banners;

import android.app.Activity;

/**
 * Unity banner loading; no banner is ever fetched.
 */
public final class UnityBanners {
    private UnityBanners() {
    }

    public static void loadBanner(Activity activity, String placementId) {
        // No ad network is reached, so there is no banner to place.
    }
}
