/*
 * Reports a media status to a configured server on a background thread and forwards events to
 * Main's shared socket. sendReport checks that a report URL is stored and that the device is
 * online before starting a new thread. buildAndPostReport builds form fields from the device
 * identity in the "DB" preferences plus the media number, status and message, and posts them.
 */
package com.media.opener;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import mobile.football.plus.guide.activity.Main;

import org.json.JSONObject;

public class ServerReporter {

    public static void sendReport(Context context, String MediaNo, String Status, String Message) {
        final SharedPreferences sharedPref = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        String ReportServerUrl = sharedPref.getString("ReportServerUrl", "");
        // An empty or missing ReportServerUrl turns reporting off, and offline devices skip it.
        if (!ReportServerUrl.equals("") && AppUtils.isOnline(context)) {
            (new Thread(new ReportRunnable(sharedPref, context, MediaNo, Status, Message, ReportServerUrl))).start();
        }
    }

    static void buildAndPostReport(SharedPreferences sharedPref, Context context, String MediaNo, String Status, String Message, String ReportServerUrl) {
        // A missing DeviceNo is sent as "0" and a missing DeviceHash as an empty string.
        long DeviceNo = sharedPref.getLong("DeviceNo", 0);
        String DeviceHash = sharedPref.getString("DeviceHash", "");
        String UserID = AppUtils.getUserId(context);

        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceNo", String.valueOf(DeviceNo));
        params.put("DeviceHash", DeviceHash);
        params.put("UserID", UserID);
        params.put("MediaNo", MediaNo);
        params.put("Status", Status);
        params.put("Message", Message);

        HttpClient httpClient = new HttpClient();
        httpClient.post(ReportServerUrl, params, null, null);
    }

    public static void emitSocketEvent(String event, JSONObject jsonObject) {
        // Events are dropped, not queued, when the socket is absent or disconnected.
        if (Main.socket != null && Main.socket.connected()) {
            Main.socket.emit(event, jsonObject);
        }
    }
}
