// Stand-in for the StartApp SDK, written for this project: called members only.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

/**
 * A full-screen StartApp ad. No ad is fetched, so showing it displays nothing: the listener is
 * told the ad was displayed and then hidden, on the main looper, so the caller's flow goes on.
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
                listener.adDisplayed(ad);
                listener.adHidden(ad);
            }
        });
        return true;
    }
}
