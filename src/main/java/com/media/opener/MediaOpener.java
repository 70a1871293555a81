/*
 * Turns a media entry into a playable link and passes it to a caller-supplied Handler.Callback.
 * openByType chooses the route from the openType string. "direct" builds the message at once, and
 * each of the other five known types shows a connecting dialog and starts a runnable on a new
 * thread. The remaining methods take fetched text, dismiss the dialog they are given, and then
 * either deliver a result or show a toast. Every delivered Message carries a Bundle with the same
 * twelve string keys, and the callback is called directly on the current thread rather than posted
 * through a Handler queue.
 */
package com.media.opener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import mobile.football.plus.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaOpener {

    /**
     * Expects result to be a JSON array of link strings. When the activity is finishing, nothing
     * happens at all; even the progress dialog stays up.
     */
    static void handleArrayResult(Activity activity, ProgressDialog progressDialog, String result, String linkIndex, String mediaName, String mediaNo, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String headers, String userAgent, Handler.Callback callback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            int messageId = R.string.opentype_Notfound;
            int errorId = R.string.opentype_Error;
            // These three values are sentinels, not data. "notfound" reports a failure tagged
            // graphm3u8 and keeps the not-found text. "" and "error" switch to the error text
            // without reporting anything.
            if (result.equals("") || result.equals("error") || result.equals("notfound")) {
                if (result.equals("notfound")) {
                    ServerReporter.sendReport(activity, mediaNo, "fail", "graphm3u8");
                } else {
                    messageId = errorId;
                }
                Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Text that is not a JSON array throws here and falls through to the outer catch,
                // which shows the error toast.
                JSONArray links = new JSONArray(result);
                // One link, or an explicit linkIndex, skips the chooser. An empty array also takes
                // this path, so getString(0) throws and the catch below shows the error toast.
                if (links.length() <= 1 || !linkIndex.equals("")) {
                    // "last" picks the final link; an unparsable index falls back to the first one
                    int index = 0;
                    try {
                        // An index past the end is not clamped. getString throws, and the inner
                        // catch shows the error toast.
                        index = linkIndex.equals("last") ? links.length() - 1 : Integer.parseInt(linkIndex);
                    } catch (Exception ignored) {
                    }
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("MediaNo", mediaNo);
                        bundle.putString("MediaName", mediaName);
                        bundle.putString("MediaUrl", links.getString(index));
                        bundle.putString("MediaType", mediaType);
                        bundle.putString("PlayerType", playerType);
                        bundle.putString("PlayerControl", playerControl);
                        bundle.putString("OpenType", openType);
                        bundle.putString("PatternText", patternText);
                        bundle.putString("StaticText", staticText);
                        // LinkIndex is forwarded as the raw string, not the resolved number, so a
                        // value of "last" stays "last" in the bundle.
                        bundle.putString("LinkIndex", linkIndex);
                        bundle.putString("Headers", headers);
                        bundle.putString("UserAgent", userAgent);
                        Message message = new Message();
                        message.setData(bundle);
                        callback.handleMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(errorId), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Labels are numbered from 1 in array order, so three links give "Link 1",
                    // "Link 2" and "Link 3".
                    ArrayList<CharSequence> linkLabels = new ArrayList<>();
                    for (int linkNumber = 1; linkNumber <= links.length(); linkNumber++) {
                        linkLabels.add("Link " + linkNumber);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(mediaName);
                    // The listener receives every forwarded field so that the picked link can be
                    // packed into the same twelve-key bundle. Closing the dialog without tapping
                    // an item does not call an item listener.
                    builder.setItems(linkLabels.toArray(new CharSequence[linkLabels.size()]), new LinkChoiceListener(mediaNo, mediaName, links, mediaType, playerType, playerControl, openType, patternText, staticText, linkIndex, headers, userAgent, callback));
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(errorId), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the twelve-key bundle for the link at zero-based position which and calls the
     * callback directly. An out-of-range which makes getString throw. That failure, like one
     * thrown inside the callback, is only printed, and no toast is shown.
     */
    static void sendLinkBundle(String mediaNo, String mediaName, JSONArray links, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String linkIndex, String headers, String userAgent, Handler.Callback callback, DialogInterface dialogInterface, int which) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MediaNo", mediaNo);
            bundle.putString("MediaName", mediaName);
            bundle.putString("MediaUrl", links.getString(which));
            bundle.putString("MediaType", mediaType);
            bundle.putString("PlayerType", playerType);
            bundle.putString("PlayerControl", playerControl);
            bundle.putString("OpenType", openType);
            bundle.putString("PatternText", patternText);
            bundle.putString("StaticText", staticText);
            bundle.putString("LinkIndex", linkIndex);
            bundle.putString("Headers", headers);
            bundle.putString("UserAgent", userAgent);
            Message message = new Message();
            message.setData(bundle);
            callback.handleMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the whole fetched text as MediaUrl, unchanged. Sentinel handling matches
     * handleArrayResult, but failures are reported under "pattern". There is no try/catch around
     * the delivery, so an exception from the callback propagates to the caller.
     */
    static void sendPatternResult(Activity activity, ProgressDialog progressDialog, String result, String mediaNo, String mediaName, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String linkIndex, String headers, String userAgent, Handler.Callback callback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (result.equals("") || result.equals("error") || result.equals("notfound")) {
                int messageId = R.string.opentype_Notfound;
                int errorId = R.string.opentype_Error;
                if (result.equals("notfound")) {
                    ServerReporter.sendReport(activity, mediaNo, "fail", "pattern");
                } else {
                    messageId = errorId;
                }
                Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("MediaNo", mediaNo);
            bundle.putString("MediaName", mediaName);
            bundle.putString("MediaUrl", result);
            bundle.putString("MediaType", mediaType);
            bundle.putString("PlayerType", playerType);
            bundle.putString("PlayerControl", playerControl);
            bundle.putString("OpenType", openType);
            bundle.putString("PatternText", patternText);
            bundle.putString("StaticText", staticText);
            bundle.putString("LinkIndex", linkIndex);
            bundle.putString("Headers", headers);
            bundle.putString("UserAgent", userAgent);
            Message message = new Message();
            message.setData(bundle);
            callback.handleMessage(message);
        }
    }

    /**
     * Prefixes staticText onto the fetched text: staticText "media/" and result "clip.m3u8" give
     * MediaUrl "media/clip.m3u8". In this signature staticText comes right after mediaName, unlike
     * in sendPatternResult, so callers must pass arguments in this order.
     */
    static void sendStaticPatternResult(Activity activity, ProgressDialog progressDialog, String result, String mediaNo, String mediaName, String staticText, String mediaType, String playerType, String playerControl, String openType, String patternText, String linkIndex, String headers, String userAgent, Handler.Callback callback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (result.equals("") || result.equals("error") || result.equals("notfound")) {
                int messageId = R.string.opentype_Notfound;
                int errorId = R.string.opentype_Error;
                if (result.equals("notfound")) {
                    // The report uses the same "fail" status as the other handlers, with
                    // "staticpattern" as the tag, so failures can be told apart by open type.
                    ServerReporter.sendReport(activity, mediaNo, "fail", "staticpattern");
                } else {
                    messageId = errorId;
                }
                Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("MediaNo", mediaNo);
            bundle.putString("MediaName", mediaName);
            bundle.putString("MediaUrl", staticText + result);
            bundle.putString("MediaType", mediaType);
            bundle.putString("PlayerType", playerType);
            bundle.putString("PlayerControl", playerControl);
            bundle.putString("OpenType", openType);
            bundle.putString("PatternText", patternText);
            bundle.putString("StaticText", staticText);
            bundle.putString("LinkIndex", linkIndex);
            bundle.putString("Headers", headers);
            bundle.putString("UserAgent", userAgent);
            Message message = new Message();
            message.setData(bundle);
            callback.handleMessage(message);
        }
    }

    /**
     * Treats result as one JSON object holding all twelve fields and re-enters openByType with
     * them. The object's own OpenType therefore picks the next step, which may start another
     * fetch. "notfound" is not a sentinel here; it fails to parse and shows the error toast.
     */
    public void handleJsonResult(Activity activity, ProgressDialog progressDialog, String result, Handler.Callback callback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (!result.equals("") && !result.equals("error")) {
                try {
                    JSONObject json = new JSONObject(result);
                    openByType(activity, json.getString("MediaNo"), json.getString("MediaName"), json.getString("MediaUrl"), json.getString("MediaType"), json.getString("PlayerType"), json.getString("PlayerControl"), json.getString("OpenType"), json.getString("PatternText"), json.getString("StaticText"), json.getString("LinkIndex"), json.getString("Headers"), json.getString("UserAgent"), callback);
                    // Returning here skips the toast below. The toast is reached on a sentinel
                    // result, a parse failure, a missing key, or any exception raised inside
                    // openByType.
                    return;
                } catch (Exception ignored) {
                }
            }
            Toast.makeText(activity, activity.getString(R.string.opentype_Error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on openType. Only "direct" delivers synchronously; the other known types start a
     * background thread and return at once. When the activity is finishing, nothing is started.
     */
    public void openByType(Activity activity, String mediaNo, String mediaName, String mediaUrl, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String linkIndex, String headers, String userAgent, Handler.Callback callback) {
        if (!activity.isFinishing()) {
            // maps the open type to the way the media link is resolved
            char kind = '\uffff';
            // A null openType throws NullPointerException here, because a switch on a String calls
            // its hashCode.
            switch (openType) {
                case "staticpattern":
                    kind = 5;
                    break;
                case "jsonitem":
                    kind = 2;
                    break;
                case "direct":
                    kind = 0;
                    break;
                case "graphm3u8":
                    kind = 3;
                    break;
                case "pattern":
                    kind = 4;
                    break;
                case "callback":
                    kind = 1;
                    break;
                default:
                    break;
            }
            // For a direct type, mediaUrl is already the link, so it is delivered as is with no
            // dialog and no thread.
            if (kind == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("MediaNo", mediaNo);
                bundle.putString("MediaName", mediaName);
                bundle.putString("MediaUrl", mediaUrl);
                bundle.putString("MediaType", mediaType);
                bundle.putString("PlayerType", playerType);
                bundle.putString("PlayerControl", playerControl);
                bundle.putString("OpenType", openType);
                bundle.putString("PatternText", patternText);
                bundle.putString("StaticText", staticText);
                bundle.putString("LinkIndex", linkIndex);
                bundle.putString("Headers", headers);
                bundle.putString("UserAgent", userAgent);
                Message message = new Message();
                message.setData(bundle);
                callback.handleMessage(message);
            } else if (kind == 1) {
                // Each fetching branch creates its own indeterminate dialog and hands it to the
                // runnable. The handle and send methods dismiss the dialog they receive once a
                // result is available.
                ProgressDialog connectingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.opentype_Connecting), true);
                connectingDialog.show();
                // The callback and jsonitem runnables receive this instance, while the graph,
                // pattern and static-pattern runnables receive every field needed to build the
                // final bundle.
                CallbackRunnable callbackRunnable = new CallbackRunnable(this, mediaUrl, headers, userAgent, staticText, activity, connectingDialog, callback);
                new Thread(callbackRunnable).start();
            } else if (kind == 2) {
                ProgressDialog connectingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.opentype_Connecting), true);
                connectingDialog.show();
                JsonItemRunnable jsonItemRunnable = new JsonItemRunnable(this, mediaUrl, headers, userAgent, activity, connectingDialog, callback);
                new Thread(jsonItemRunnable).start();
            } else if (kind == 3) {
                ProgressDialog connectingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.opentype_Connecting), true);
                connectingDialog.show();
                GraphM3u8Runnable graphM3u8Runnable = new GraphM3u8Runnable(mediaUrl, headers, userAgent, activity, connectingDialog, linkIndex, mediaName, mediaNo, mediaType, playerType, playerControl, openType, patternText, staticText, callback);
                new Thread(graphM3u8Runnable).start();
            } else if (kind == 4) {
                ProgressDialog connectingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.opentype_Connecting), true);
                connectingDialog.show();
                PatternRunnable patternRunnable = new PatternRunnable(mediaUrl, headers, userAgent, patternText, linkIndex, activity, connectingDialog, mediaNo, mediaName, mediaType, playerType, playerControl, openType, staticText, callback);
                new Thread(patternRunnable).start();
            } else if (kind != 5) {
                Toast.makeText(activity, activity.getString(R.string.opentype_IncompatibleContent), Toast.LENGTH_SHORT).show();
            } else {
                ProgressDialog connectingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.opentype_Connecting), true);
                connectingDialog.show();
                // The arguments put staticText right after mediaName, matching the parameter order
                // of sendStaticPatternResult.
                StaticPatternRunnable staticPatternRunnable = new StaticPatternRunnable(mediaUrl, headers, userAgent, patternText, linkIndex, activity, connectingDialog, mediaNo, mediaName, staticText, mediaType, playerType, playerControl, openType, callback);
                new Thread(staticPatternRunnable).start();
            }
        }
    }

    /**
     * The HTTP request completes on the calling thread before runOnUiThread is reached, so only
     * the handling of the result moves to the UI thread. If this were called on the UI thread,
     * that thread would be blocked for the whole request.
     */
    public void fetchInBackground(String url, String headers, String userAgent, Activity activity, ProgressDialog progressDialog, Handler.Callback callback) {
        // Null post data makes HttpClient send a GET, as opposed to the source-carrying POST
        // used in fetchWithSource.
        activity.runOnUiThread(new FetchRunnable(this, activity, progressDialog, new HttpClient().request(url, null, headers, userAgent), callback));
    }

    /**
     * Makes two requests in sequence on the calling thread. The first fetches url, and the second
     * sends that page text to callbackUrl under the key "source". Both requests use the same
     * headers and user agent. Only the second response is passed to FetchWithSourceRunnable on the
     * UI thread.
     */
    public void fetchWithSource(String url, String headers, String userAgent, String callbackUrl, Activity activity, ProgressDialog progressDialog, Handler.Callback callback) {
        String sourcePage = new HttpClient().request(url, null, headers, userAgent);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("source", sourcePage);
        activity.runOnUiThread(new FetchWithSourceRunnable(this, activity, progressDialog, new HttpClient().request(callbackUrl, postData, headers, userAgent), callback));
    }

    /**
     * Handles the callback URL's reply the same way handleJsonResult handles its input. The reply
     * must be a JSON object with all twelve fields, and its OpenType decides what happens next:
     * "direct" delivers immediately, while another "callback" starts one more round trip.
     */
    public void handleCallbackResult(Activity activity, ProgressDialog progressDialog, String result, Handler.Callback callback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (!result.equals("") && !result.equals("error")) {
                try {
                    JSONObject json = new JSONObject(result);
                    openByType(activity, json.getString("MediaNo"), json.getString("MediaName"), json.getString("MediaUrl"), json.getString("MediaType"), json.getString("PlayerType"), json.getString("PlayerControl"), json.getString("OpenType"), json.getString("PatternText"), json.getString("StaticText"), json.getString("LinkIndex"), json.getString("Headers"), json.getString("UserAgent"), callback);
                    return;
                } catch (Exception ignored) {
                }
            }
            // Reached on "", "error", any text that is not a complete twelve-field JSON object, or
            // an exception thrown inside openByType. Unlike the array and pattern handlers,
            // nothing is reported to the server.
            Toast.makeText(activity, activity.getString(R.string.opentype_Error), Toast.LENGTH_SHORT).show();
        }
    }
}
