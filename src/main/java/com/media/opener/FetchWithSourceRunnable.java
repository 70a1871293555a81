/*
 * Delivers the callback URL's answer to MediaOpener.handleCallbackResult, holding the activity,
 * progress dialog, result text and callback from the constructor and passing them unchanged.
 */
package com.media.opener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Hands the callback URL's answer to MediaOpener.handleCallbackResult; posted to the UI thread.
 */
public final class FetchWithSourceRunnable implements Runnable {
    private final MediaOpener mediaOpener;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String result;
    private final Handler.Callback callback;

    public FetchWithSourceRunnable(MediaOpener mediaOpener, Activity activity, ProgressDialog progressDialog, String result, Handler.Callback callback) {
        this.mediaOpener = mediaOpener;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The thread is chosen by whoever posts this Runnable; the result string reaches the
        // handler exactly as captured.
        this.mediaOpener.handleCallbackResult(this.activity, this.progressDialog, this.result, this.callback);
    }
}
