/*
 * Packs the arguments of MediaOpener.fetchInBackground so the call can be started as a Runnable;
 * run() does nothing else, so the thread that runs this object is the one that does the fetch.
 */
package com.media.opener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Runs MediaOpener.fetchInBackground on a worker thread, so the JSON item is fetched off the UI
 * thread.
 */
public final class JsonItemRunnable implements Runnable {
    private final MediaOpener mediaOpener;
    private final String mediaUrl;
    private final String headers;
    private final String userAgent;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final Handler.Callback callback;

    public JsonItemRunnable(MediaOpener mediaOpener, String mediaUrl, String headers, String userAgent, Activity activity, ProgressDialog progressDialog, Handler.Callback callback) {
        this.mediaOpener = mediaOpener;
        this.mediaUrl = mediaUrl;
        this.headers = headers;
        this.userAgent = userAgent;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The opener's instance method is called with the values exactly as given to the
        // constructor; run() returns nothing, so whatever the fetch produces has to leave through
        // the opener, not through this object.
        this.mediaOpener.fetchInBackground(this.mediaUrl, this.headers, this.userAgent, this.activity, this.progressDialog, this.callback);
    }
}
