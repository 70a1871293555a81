package com.media.opener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Fetches the page on its own thread, runs PatternText over it and picks the match chosen by
 * LinkIndex; the result goes to MediaOpener.sendPatternResult on the UI thread.
 */
public final class PatternRunnable implements Runnable {
    private final String mediaUrl;
    private final String headers;
    private final String userAgent;
    private final String patternText;
    private final String linkIndex;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String mediaNo;
    private final String mediaName;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final String staticText;
    private final Handler.Callback callback;

    public PatternRunnable(String mediaUrl, String headers, String userAgent, String patternText, String linkIndex, Activity activity, ProgressDialog progressDialog, String mediaNo, String mediaName, String mediaType, String playerType, String playerControl, String openType, String staticText, Handler.Callback callback) {
        this.mediaUrl = mediaUrl;
        this.headers = headers;
        this.userAgent = userAgent;
        this.patternText = patternText;
        this.linkIndex = linkIndex;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.staticText = staticText;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final String result = findMatch(new HttpClient().request(this.mediaUrl, null, this.headers, this.userAgent), this.patternText, this.linkIndex);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PatternRunnable self = PatternRunnable.this;
                MediaOpener.sendPatternResult(self.activity, self.progressDialog, result, self.mediaNo, self.mediaName, self.mediaType, self.playerType, self.playerControl, self.openType, self.patternText, self.staticText, self.linkIndex, self.headers, self.userAgent, self.callback);
            }
        });
    }

    /**
     * Gives group 1 (group 0 when the pattern has no group) of the match chosen by linkIndex: ""
     * the first, a number that 0-based match, "last" the last one; an unparsable index falls back
     * to the first. "notfound" when there is no such match; "error" and "" from the fetch, and an
     * invalid pattern ("error"), are passed on.
     */
    static String findMatch(String page, String patternText, String linkIndex) {
        if (page.equals("error") || page.equals("")) {
            return page;
        }
        List<String> matches = new ArrayList<>();
        try {
            Matcher matcher = Pattern.compile(patternText).matcher(page);
            while (matcher.find()) {
                String match = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
                matches.add(match == null ? "" : match);
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return "error";
        }
        int index = 0;
        if (linkIndex.equals("last")) {
            index = matches.size() - 1;
        } else if (!linkIndex.equals("")) {
            try {
                index = Integer.parseInt(linkIndex.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        if (index < 0 || index >= matches.size()) {
            return "notfound";
        }
        return matches.get(index);
    }
}
