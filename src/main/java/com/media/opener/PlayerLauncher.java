/*
 * Turns a media entry into a launch: openMedia switches on a player-type string and either fires
 * an external intent (view, app launch, browser or Custom Tab), starts one of the in-app player
 * activities with the entry's fields as string extras, or schedules a service player. Strings in
 * "package#data" form are split on the first '#'. When they cannot be opened, the user gets either
 * an install prompt for the package or an incompatible-content toast. The service branches stop
 * the running service and post a starter 500 ms later. startBackgroundPlayer and startPopupPlayer
 * each return early when their service is already running, and the popup path hands its data over
 * through the "DB" preferences rather than through extras.
 */
package com.media.opener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.playertype.BackgroundPlayer;
import mobile.football.plus.guide.playertype.MainPlayer;
import mobile.football.plus.guide.playertype.PopupPlayer;
import mobile.football.plus.guide.playertype.WebPlayer;

public class PlayerLauncher {

    /** Asks to install packageName from the store (InstallAppListener). */
    private static void showInstallPrompt(Context context, String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.playertypes_app_Notinstalled);
        builder.setMessage(R.string.playertypes_app_Message);
        builder.setPositiveButton(R.string.playertypes_app_Install, new InstallAppListener(context, packageName));
        // A null negative listener makes the button just dismiss the dialog.
        builder.setNegativeButton(R.string.playertypes_app_NotNow, null);
        builder.show();
    }

    /**
     * Routes a media entry to a launcher chosen by PlayerType. An unknown value matches no case
     * and does nothing. PlayerControl is the "PlayerControl" extra for the in-app players, and
     * opens http(s) links of openbrowser in Custom Tabs when "true".
     */
    public static void openMedia(Context context, String PlayerType, String PlayerControl, String MediaNo, String MediaName, String MediaUrl, String MediaType, String Headers, String UserAgent) {
        // PlayerType must not be null, since a string switch calls hashCode on it and throws
        // NullPointerException. Every case ends in break, so apart from the grouped labels no case
        // falls into the next.
        switch (PlayerType) {
//Start Action View Activity
            case "actionview":

                // The value is first tried whole; only when no app opens it is the '#' handling
                // below used.
                try {
                    Intent openMedia = new Intent(Intent.ACTION_VIEW);
                    openMedia.setData(Uri.parse(MediaUrl));
                    context.startActivity(openMedia);
                    // This break leaves the whole switch, so the '#' parsing below runs only when
                    // startActivity threw, for example ActivityNotFoundException when no app
                    // handles the URI.
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Lazy group 1 stops at the first '#' and group 2 runs to the end, so "a#b#c"
                // gives package "a" and data "b#c"; a value with no '#' goes to the toast below.
                Pattern pattern = Pattern.compile("(.*?)#(.*?)$");
                Matcher matcher = pattern.matcher(MediaUrl);

                if (matcher.find()) {

                    PackageManager packageManager = context.getPackageManager();
                    String packageName = matcher.group(1);

                    if (packageName != null) {
                        try {
                            // getPackageInfo throws when the package is not installed, which lands
                            // in the catch and shows the install prompt; that catch also takes
                            // anything else thrown in this block.
                            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

                            // The data part is retried as a plain ACTION_VIEW target; if that
                            // fails too and it holds its own '#', it is split again the same way.
                            openMedia(context, "actionview", PlayerControl, MediaNo, MediaName, matcher.group(2), MediaType, Headers, UserAgent);

                        } catch (Exception e) {
                            showInstallPrompt(context, packageName);
                        }

                    } else {
                        Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();

                }
                break;

//End Action View Activity

//Start App Launch Activity
            case "applaunch":
                Pattern applaunchpattern = Pattern.compile("(.*?)#(.*?)$");
                Matcher applaunchmatcher = applaunchpattern.matcher(MediaUrl);

                if (applaunchmatcher.find()) {
                    // getLaunchIntentForPackage returns null both for an uninstalled package and
                    // for one without a launcher entry, and either case shows the install prompt.
                    Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(applaunchmatcher.group(1));
                    if (launchApp != null) {
                        // A value such as "pkg#" leaves group 2 empty, so the app is launched with
                        // no data URI.
                        if (!applaunchmatcher.group(2).isEmpty())
                            launchApp.setData(Uri.parse(applaunchmatcher.group(2)));
                        context.startActivity(launchApp);
                    } else {
                        showInstallPrompt(context, applaunchmatcher.group(1));
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
                }
                break;
//End App Launch Activity

//Start Open Browser Activity
            case "openbrowser":
                Pattern urlpattern = Pattern.compile("(.*?)://(.*?)$");
                Matcher urlmatcher = urlpattern.matcher(MediaUrl);

                if (urlmatcher.find()) {

                    try {
                        // Custom Tabs are used only for http(s) URLs when PlayerControl is exactly
                        // "true"; everything else goes to whatever activity handles ACTION_VIEW.
                        if (MediaUrl.startsWith("http") && PlayerControl.equals("true")) {
                            CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
                            customTabsBuilder.setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
                            customTabsBuilder.setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
                            customTabsBuilder.setToolbarColor(Color.BLACK);

                            CustomTabsIntent customTabsIntent = customTabsBuilder.build();
                            customTabsIntent.launchUrl(context, Uri.parse(MediaUrl));
                        } else {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MediaUrl));
                            context.startActivity(browserIntent);
                        }

                    } catch (Exception ex) {
                        Pattern patternApp = Pattern.compile("(.*?)://(.*?)[/|-](.*?)$"); //Pattern for Facebook and YouTube App
                        Matcher matcherApp = patternApp.matcher(MediaUrl);

                        if (matcherApp.find()) {
                            String packageType = matcherApp.group(1);

                            // groupCount() reports this pattern's three groups, so the test turns
                            // on the scheme alone: a scheme not starting with "http" is mapped to
                            // a web URL, while an http URL that failed to open goes to the web
                            // player.
                            if (!(matcherApp.groupCount() > 1) || packageType == null || !packageType.startsWith("http")) {

                                String appID = matcherApp.group(3);
                                StringBuilder appUrl = null;
                                if ((matcherApp.groupCount() == 3) && (packageType != null) && packageType.startsWith("fb") && (appID != null) && !appID.equals("")) {
                                    //For Facebook App
                                    appUrl = new StringBuilder("https://www.facebook.com/");

                                } else if ((matcherApp.groupCount() == 3) && (packageType != null) && packageType.startsWith("vnd.youtube") && (appID != null) && !appID.equals("")) {
                                    //For YouTube App
                                    appUrl = new StringBuilder("https://www.youtube.com/watch?v=");

                                }
                                if (appUrl == null) {
                                    Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
                                    // This break exits the switch once the toast for an
                                    // unrecognised app scheme is shown.
                                    break;
                                }
                                appUrl.append(appID);
                                MediaUrl = appUrl.toString();

                                // The rebuilt https URL re-enters openbrowser. If it fails again,
                                // its http scheme sends it to the web player, so the recursion
                                // ends after one more round.
                                openMedia(context, PlayerType, PlayerControl, MediaNo, MediaName, MediaUrl, MediaType, Headers, UserAgent);
                            } else {
                                openMedia(context, "webplayer", PlayerControl, MediaNo, MediaName, MediaUrl, MediaType, Headers, UserAgent);
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
                }
                break;
//End Open Browser Activity

//Start Web Player Activity
            case "webplayer":
                // Every field of the entry, PlayerControl included, is passed as a string extra
                // keyed by its parameter name.
                Intent openWebPlayer = new Intent(context, WebPlayer.class);
                openWebPlayer.putExtra("MediaNo", MediaNo);
                openWebPlayer.putExtra("MediaName", MediaName);
                openWebPlayer.putExtra("MediaUrl", MediaUrl);
                openWebPlayer.putExtra("MediaType", MediaType);
                openWebPlayer.putExtra("PlayerControl", PlayerControl);
                openWebPlayer.putExtra("Headers", Headers);
                openWebPlayer.putExtra("UserAgent", UserAgent);
                context.startActivity(openWebPlayer);
                break;
//End Web Player Activity

//Start Service Background Player Activity
            case "backgroundplayer":
            case "defaultserviceplayer":
            case "vitamioserviceplayer":
                // Any running BackgroundPlayer is asked to stop first, and the new start is posted
                // 500 ms later. Handler() binds to the calling thread's Looper, so this branch
                // must run on a thread that has one, such as the main thread.
                context.stopService(new Intent(context, BackgroundPlayer.class));

                Handler serviceHandler = new Handler();
                Runnable serviceRunnable = new ServicePlayerStarter(context, MediaNo, MediaName, MediaUrl, MediaType, PlayerControl, Headers, UserAgent);
                serviceHandler.postDelayed(serviceRunnable, 500);

                break;
//End Service Background Player Activity

//Start Popup Player Activity
            case "popupplayer":
                // Same stop-then-delayed-start sequence as the service branch above, here for
                // PopupPlayer.
                context.stopService(new Intent(context, PopupPlayer.class));

                Handler popupHandler = new Handler();
                Runnable popupRunnable = new PopupPlayerStarter(context, MediaNo, MediaName, MediaUrl, MediaType, PlayerControl, Headers, UserAgent);
                popupHandler.postDelayed(popupRunnable, 500);
                break;
//End Popup Player Activity

//Start Main/Default/Vitamio/Android Media Player Activity
            case "mainplayer":
            case "defaultplayer":
            case "vitamioplayer":
            case "mediaplayer":
                SharedPreferences sharedPreferences = context.getSharedPreferences("DB", Context.MODE_PRIVATE);

                // With the "UseMXPlayer" flag set in the "DB" preferences (false when absent),
                // only the URL, headers and user agent reach the external player; MediaNo,
                // MediaName, MediaType and PlayerControl are dropped.
                if (sharedPreferences.getBoolean("UseMXPlayer", false)) {
                    MxPlayerLauncher.startMxPlayer(context, MediaUrl, Headers, UserAgent);
                } else {
                    Intent openMainPlayer = new Intent(context, MainPlayer.class);
                    openMainPlayer.putExtra("MediaNo", MediaNo);
                    openMainPlayer.putExtra("MediaName", MediaName);
                    openMainPlayer.putExtra("MediaUrl", MediaUrl);
                    openMainPlayer.putExtra("MediaType", MediaType);
                    openMainPlayer.putExtra("PlayerControl", PlayerControl);
                    openMainPlayer.putExtra("Headers", Headers);
                    openMainPlayer.putExtra("UserAgent", UserAgent);
                    context.startActivity(openMainPlayer);
                }
                break;
//End Main/Default/Vitamio/Android Media Player Activity
        }
    }

    /**
     * Takes the same arguments as DialogInterface.OnClickListener.onClick and ignores them.
     */
    static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Any launch failure, such as no activity for the intent, is printed and dropped; dialog and
     * which are not read.
     */
    static void startActivityQuietly(Context context, Intent intent, DialogInterface dialog, int which) {
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void startBackgroundPlayer(Context context, String mediaNo, String name, String url, String type, String playerControl, String headers, String userAgent) {
        // Nothing new starts while a BackgroundPlayer is already running, so switching media needs
        // the service stopped first, as openMedia's service branch does.
        if (AppUtils.isRunning(context, BackgroundPlayer.class))
            return;
        Intent intent = new Intent(context, BackgroundPlayer.class);
        intent.putExtra("MediaNo", mediaNo);
        intent.putExtra("MediaName", name);
        intent.putExtra("MediaUrl", url);
        intent.putExtra("MediaType", type);
        intent.putExtra("PlayerControl", playerControl);
        intent.putExtra("Headers", headers);
        intent.putExtra("UserAgent", userAgent);
        // AutoStart and HeadSet are passed as the strings "true" and "false", not as booleans.
        intent.putExtra("AutoStart", "true");
        intent.putExtra("HeadSet", "false");
        AdReq.startServiceCompat(context, intent);
    }

    static void startPopupPlayer(Context context, String mediaNo, String name, String url, String type, String playerControl, String headers, String userAgent) {
        if (AppUtils.isRunning(context, PopupPlayer.class))
            return;
        boolean proceed = true;
        // Before Android M, overlays need no runtime grant and proceed stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            proceed = Settings.canDrawOverlays(context);
            if (!proceed) {
                String title = context.getString(R.string.standoutplayer_Permission_Title);
                String msg = context.getString(R.string.standoutplayer_Permission_Message);
                String positiveText = context.getString(android.R.string.ok);
                // The settings screen is opened for this app's own package through a "package:"
                // URI.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                DialogInterface.OnClickListener positiveClickListener = new OverlayPermissionListener(context, intent);
                String negativeText = context.getString(android.R.string.cancel);
                AppUtils.showConfirmDialog(context, title, msg, positiveText, positiveClickListener,
                        negativeText, OverlayCancelListener.INSTANCE);
            }
        }
        // A missing overlay permission ends the call after the dialog, and nothing here retries
        // once the user grants it, so the popup starts only on a later call.
        if (!proceed)
            return;

        String okReport = context.getString(R.string.standoutplayer_ToastMessage);
        Toast.makeText(context, okReport, Toast.LENGTH_LONG).show();

        // The media data goes under PopupPlayer_ keys in the "DB" preferences rather than in
        // intent extras; the service intent below carries none.
        SharedPreferences sharedPref = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PopupPlayer_MediaNo", mediaNo);
        editor.putString("PopupPlayer_MediaName", name);
        editor.putString("PopupPlayer_MediaUrl", url);
        editor.putString("PopupPlayer_MediaType", type);
        editor.putString("PopupPlayer_PlayerControl", playerControl);
        editor.putString("PopupPlayer_Headers", headers);
        editor.putString("PopupPlayer_UserAgent", userAgent);

        // commit() writes synchronously and returns false on failure, in which case the service is
        // not started.
        if (editor.commit()) {
            Intent intent = new Intent(context, PopupPlayer.class);
            AdReq.startServiceCompat(context, intent);
        }
    }
}
