// Stand-in for the Google Mobile Ads SDK, written for this project: called members only.
package com.google.android.gms.ads;

/**
 * Ad events; the app overrides the ones it cares about.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
