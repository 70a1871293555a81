// Stand-in for the Google Mobile Ads SDK, written for this project: called members only.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers every ad load with "no fill" (error 3) on the main looper, as no ads are fetched here.
 * The listener is read when the answer runs, so one cleared in between is not called.
 */
final class NoFillLoader {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    void load() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    void cancel() {
        this.handler.removeCallbacksAndMessages(null);
        this.listener = null;
    }
}
