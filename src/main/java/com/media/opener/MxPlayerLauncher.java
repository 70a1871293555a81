/*
 * Opens a URL in an installed MX Player, trying the pro package before the ad-supported one. It
 * passes HTTP headers as the "headers" extra, a flat String array of alternating names and values.
 * findInstalledPlayer picks the player, and startMxPlayer builds the header list and an explicit
 * ACTION_VIEW intent. When no player is enabled or launching throws, it shows an error toast and
 * stores UseMXPlayer as false in the "DB" preferences.
 */
package com.media.opener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import mobile.football.plus.guide.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MxPlayerLauncher {

    private static String MX_AD_PACKAGE = "com.mxtech.videoplayer.ad";
    private static String MX_AD_ACTIVITY = "com.mxtech.videoplayer.ad.ActivityScreen";
    /**
     * Checked in this order, so the pro player wins when both are installed.
     */
    private static PlayerComponent[] KNOWN_PLAYERS = {
            new PlayerComponent("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"),
            new PlayerComponent(MX_AD_PACKAGE, MX_AD_ACTIVITY)
    };

    public static PlayerComponent findInstalledPlayer(Context context) {
        for (PlayerComponent component : KNOWN_PLAYERS) {
            try {
                PackageManager pm = context.getPackageManager();
                // Throws NameNotFoundException for a package that isn't installed, and the loop
                // moves on to the next entry; an installed but disabled app is skipped too.
                ApplicationInfo ai = pm.getApplicationInfo(component.packageName, 0);
                if (ai.enabled) {
                    return component;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static void startMxPlayer(Context ctx, String playUrl, String headers, String userAgent) {
        SharedPreferences settings = ctx.getSharedPreferences("DB", Context.MODE_PRIVATE);
        PlayerComponent player = MxPlayerLauncher.findInstalledPlayer(ctx);
        if (player != null) {
            try {
                ArrayList<String> headerPairs = new ArrayList<String>();
                // A user agent given by the caller is placed first in the array.
                if (userAgent != null && !userAgent.equals("")) {
                    headerPairs.add("User-Agent");
                    headerPairs.add(userAgent);
                }
                if (headers != null && !headers.equals("")) {
                    try {
                        JSONObject headersObject = new JSONObject(headers);
                        JSONArray jsonNames = headersObject.names();
                        // Copies each JSON key and its value, skipping Range and User-Agent in any
                        // letter case; for example {"Referer":"r","Range":"bytes=0-"} adds only
                        // Referer and r. A parse error keeps the pairs already added.
                        for (int i = 0; i < headersObject.length(); ++i) {
                            if (jsonNames == null || jsonNames.getString(i).toLowerCase(Locale.ENGLISH).equals("range") || jsonNames.getString(i).toLowerCase(Locale.ENGLISH).equals("user-agent")) {
                                continue;
                            }
                            headerPairs.add(jsonNames.getString(i));
                            headerPairs.add(headersObject.get(jsonNames.getString(i)).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // With no user agent and no usable headers, a default User-Agent from
                // AdReq.getUserAgent is sent, so the array never goes out empty.
                if (headerPairs.size() == 0) {
                    headerPairs.add("User-Agent");
                    headerPairs.add(AdReq.getUserAgent(ctx, settings));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(player.packageName);
                intent.setClassName(player.packageName, player.activityName);
                intent.setData(Uri.parse(playUrl));
                intent.putExtra("headers", headerPairs.toArray(new String[headerPairs.size()]));
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, ctx.getString(R.string.settings_UseMXPlayer_Error), Toast.LENGTH_LONG).show();
                settings.edit().putBoolean("UseMXPlayer", false).apply();
            }
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.settings_UseMXPlayer_Error), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("UseMXPlayer", false);
            editor.apply();
        }
    }

    public static class PlayerComponent {
        String packageName;
        String activityName;

        PlayerComponent(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

}
