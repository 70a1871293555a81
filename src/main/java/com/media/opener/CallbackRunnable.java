package com.media.opener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Runs MediaOpener.fetchWithSource on a worker thread: the page is fetched and posted as "source"
 * to the callback URL, whose answer is then handled on the UI thread.
 */
public final class CallbackRunnable implements Runnable {
    private final MediaOpener mediaOpener;
    private final String mediaUrl;
    private final String headers;
    private final String userAgent;
    private final String callbackUrl;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final Handler.Callback callback;

    public CallbackRunnable(MediaOpener mediaOpener, String mediaUrl, String headers, String userAgent, String callbackUrl, Activity activity, ProgressDialog progressDialog, Handler.Callback callback) {
        this.mediaOpener = mediaOpener;
        this.mediaUrl = mediaUrl;
        this.headers = headers;
        this.userAgent = userAgent;
        this.callbackUrl = callbackUrl;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.mediaOpener.fetchWithSource(this.mediaUrl, this.headers, this.userAgent, this.callbackUrl, this.activity, this.progressDialog, this.callback);
    }
}
