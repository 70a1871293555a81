/*
 * Finds .m3u8 links in a page: run() does a blocking GET through HttpClient.request (postData
 * null, so never a POST), findM3u8Links filters the text on the same worker thread, and the result
 * goes with every captured entry field through runOnUiThread to the static
 * MediaOpener.handleArrayResult. Most fields are only carried along, so the handler receives the
 * entry as it was when the task was built.
 */
package com.media.opener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import org.json.JSONArray;

import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the page on its own thread and collects every http(s) link in it that contains
 * ".m3u8", in page order and without duplicates, as a JSONArray string ("notfound" when there is
 * none). The result goes to MediaOpener.handleArrayResult on the UI thread.
 */
public final class GraphM3u8Runnable implements Runnable {
    private static final Pattern LINK_PATTERN = Pattern.compile("https?://[^\\s\"'<>\\\\]+");
    /**
     * A literal backslash, u, and exactly four hex digits, with the digits captured as group 1.
     */
    private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private final String mediaUrl;
    private final String headers;
    private final String userAgent;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    /**
     * Fields from linkIndex to staticText are never read by this class; they only travel to
     * handleArrayResult.
     */
    private final String linkIndex;
    private final String mediaName;
    private final String mediaNo;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final String patternText;
    private final String staticText;
    private final Handler.Callback callback;

    public GraphM3u8Runnable(String mediaUrl, String headers, String userAgent, Activity activity, ProgressDialog progressDialog, String linkIndex, String mediaName, String mediaNo, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, Handler.Callback callback) {
        this.mediaUrl = mediaUrl;
        this.headers = headers;
        this.userAgent = userAgent;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.linkIndex = linkIndex;
        this.mediaName = mediaName;
        this.mediaNo = mediaNo;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.patternText = patternText;
        this.staticText = staticText;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The request blocks for up to the 15 s connect and 15 s read timeouts set in HttpClient,
        // which is why this runs on its own thread.
        final String result = findM3u8Links(new HttpClient().request(this.mediaUrl, null, this.headers, this.userAgent));
        // The activity and dialog are UI objects, so the handler call is posted back to the UI
        // thread; result is final so the anonymous Runnable can capture it.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphM3u8Runnable self = GraphM3u8Runnable.this;
                MediaOpener.handleArrayResult(self.activity, self.progressDialog, result, self.linkIndex, self.mediaName, self.mediaNo, self.mediaType, self.playerType, self.playerControl, self.openType, self.patternText, self.staticText, self.headers, self.userAgent, self.callback);
            }
        });
    }

    /**
     * "error" and "" from the fetch are passed on unchanged. JSON escapes ("\/" and "\\uXXXX")
     * are undone first, so links embedded in JSON are found too.
     */
    static String findM3u8Links(String page) {
        // Passing the fetch sentinels on unchanged lets the handler tell a failed fetch or empty
        // body apart from a page that simply has no links ("notfound").
        if (page.equals("error") || page.equals("")) {
            return page;
        }
        String text = page.replace("\\/", "/");
        Matcher escapeMatcher = UNICODE_ESCAPE_PATTERN.matcher(text);
        StringBuffer unescaped = new StringBuffer();
        while (escapeMatcher.find()) {
            char c = (char) Integer.parseInt(escapeMatcher.group(1), 16);
            escapeMatcher.appendReplacement(unescaped, Matcher.quoteReplacement(String.valueOf(c)));
        }
        escapeMatcher.appendTail(unescaped);
        // LinkedHashSet drops repeats while keeping first-seen order, so array positions follow
        // the order of the page.
        LinkedHashSet<String> links = new LinkedHashSet<>();
        Matcher linkMatcher = LINK_PATTERN.matcher(unescaped);
        while (linkMatcher.find()) {
            String link = linkMatcher.group();
            // The test is a plain substring check, so a link with .m3u8 only in its query, such as
            // ?f=a.m3u8, is kept as well.
            if (link.contains(".m3u8")) {
                links.add(link);
            }
        }
        if (links.isEmpty()) {
            return "notfound";
        }
        JSONArray array = new JSONArray();
        for (String link : links) {
            array.put(link);
        }
        return array.toString();
    }
}
