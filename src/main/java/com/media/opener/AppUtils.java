package com.media.opener;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.security.MessageDigest;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Shared helpers: hashes and ids, network and service checks, device identity, window styling and
 * a two-button confirm dialog.
 */
public class AppUtils {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String hashOf(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A stable positive decimal id for a name (the first 28 bits of its MD5), used as MediaNo and
     * CategoryNo for playlist entries that bring none.
     */
    public static String generateId(String name) {
        return String.valueOf(Long.parseLong(hashOf(name).substring(0, 7), 16));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The install token: a random UUID made on the first call and kept in "DB" under "Token".
     */
    public static String getToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        String token = sharedPref.getString("Token", "");
        if (token.equals("")) {
            token = UUID.randomUUID().toString();
            sharedPref.edit().putString("Token", token).apply();
        }
        return token;
    }

    public static String getUserId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * A light status bar (white, dark icons) or a dark one (black, light icons); dark icons need
     * API 23, so older devices keep the theme's bar.
     */
    public static void setStatusBarStyle(boolean light, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.setStatusBarColor(Color.WHITE);
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.setStatusBarColor(Color.BLACK);
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Keeps the screen on while the window shows when keepOn is true, and lets it sleep otherwise.
     */
    public static void applyWindowFlags(boolean keepOn, Window window) {
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Makes the window full screen (no status bar).
     */
    public static void applyWindowStyle(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.show();
    }
}
