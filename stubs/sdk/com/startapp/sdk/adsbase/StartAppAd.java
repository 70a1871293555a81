// Stand-in for the StartApp SDK, written for this project: called members only.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

/**
 * A full-screen StartApp ad. No ad is fetched, so showing it displays nothing: the listener is
 * told, on the main looper, that the ad was not displayed.
 */
public class StartAppAd {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        // There is no splash ad to disable.
    }

    public boolean showAd(final AdDisplayListener listener) {
        final Ad ad = new Ad();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adNotDisplayed(ad);
            }
        });
        return false;
    }
}
