package com.media.opener;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sends the rating dialog's feedback text through AdReq.sendMessage; run on a worker thread.
 */
public final class FeedbackRunnable implements Runnable {
    private final SharedPreferences sharedPrefs;
    private final Context context;
    private final String message;

    public FeedbackRunnable(SharedPreferences sharedPrefs, Context context, String message) {
        this.sharedPrefs = sharedPrefs;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        AdReq.sendMessage(this.sharedPrefs, this.context, this.message);
    }
}
