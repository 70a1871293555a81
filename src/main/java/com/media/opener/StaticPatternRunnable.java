/*
 * Requests the media URL with the given headers and user agent on the thread that runs this, and
 * matches the response with PatternRunnable.findMatch using the pattern and link index. It then
 * passes the result and every captured field to MediaOpener.sendStaticPatternResult on the
 * activity's UI thread. The request and the matching happen before the thread hop, so only the
 * callback touches the activity and the progress dialog.
 */
package com.media.opener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Like PatternRunnable, for the staticpattern type: the match goes to
 * MediaOpener.sendStaticPatternResult on the UI thread, which prefixes StaticText itself.
 */
public final class StaticPatternRunnable implements Runnable {
    private final String mediaUrl;
    private final String headers;
    private final String userAgent;
    private final String patternText;
    private final String linkIndex;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String mediaNo;
    private final String mediaName;
    private final String staticText;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final Handler.Callback callback;

    public StaticPatternRunnable(String mediaUrl, String headers, String userAgent, String patternText, String linkIndex, Activity activity, ProgressDialog progressDialog, String mediaNo, String mediaName, String staticText, String mediaType, String playerType, String playerControl, String openType, Handler.Callback callback) {
        this.mediaUrl = mediaUrl;
        this.headers = headers;
        this.userAgent = userAgent;
        this.patternText = patternText;
        this.linkIndex = linkIndex;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.staticText = staticText;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The result is final so the inner Runnable can capture it. The second request argument is
        // passed as null.
        final String result = PatternRunnable.findMatch(new HttpClient().request(this.mediaUrl, null, this.headers, this.userAgent), this.patternText, this.linkIndex);
        // runOnUiThread runs the callback at once when already on the UI thread, and otherwise
        // posts it to that thread's queue.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The inner Runnable reaches the outer fields through this alias; all of them are
                // final, so they hold the values given at construction.
                StaticPatternRunnable self = StaticPatternRunnable.this;
                MediaOpener.sendStaticPatternResult(self.activity, self.progressDialog, result, self.mediaNo, self.mediaName, self.staticText, self.mediaType, self.playerType, self.playerControl, self.openType, self.patternText, self.linkIndex, self.headers, self.userAgent, self.callback);
            }
        });
    }
}
