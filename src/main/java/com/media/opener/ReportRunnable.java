/*
 * Freezes the six report arguments at construction, so the report can be built later on whichever
 * thread runs this. run() passes them unchanged to ServerReporter.buildAndPostReport and adds
 * nothing of its own: no retry and no error handling. The values posted are those given to the
 * constructor, not the caller's state at run time.
 */
package com.media.opener;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Posts a media report to the report server through ServerReporter.buildAndPostReport; run on a
 * worker thread.
 */
public final class ReportRunnable implements Runnable {
    private final SharedPreferences sharedPref;
    private final Context context;
    private final String mediaNo;
    private final String status;
    private final String message;
    private final String reportServerUrl;

    public ReportRunnable(SharedPreferences sharedPref, Context context, String mediaNo, String status, String message, String reportServerUrl) {
        this.sharedPref = sharedPref;
        this.context = context;
        this.mediaNo = mediaNo;
        this.status = status;
        this.message = message;
        this.reportServerUrl = reportServerUrl;
    }

    @Override
    public final void run() {
        ServerReporter.buildAndPostReport(this.sharedPref, this.context, this.mediaNo, this.status, this.message, this.reportServerUrl);
    }
}
