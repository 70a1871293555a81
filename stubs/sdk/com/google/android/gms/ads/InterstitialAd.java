// Stand-in for the Google Mobile Ads SDK, written for this project: called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad that never loads: each load reports "no fill", so isLoaded() stays false.
 */
public final class InterstitialAd {
    private final NoFillLoader loader = new NoFillLoader();
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.loader.setListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        this.loader.load();
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("InterstitialAd", "show() called before an ad was loaded: " + this.adUnitId);
    }
}
