/*
 * Starts a LicenseFetchRunnable thread on create; fetchLicenseAndReport posts the device details
 * and version code to the server and passes the reply to handleServerResponse on the UI thread. A
 * parsed JSON reply is kept in serverJson and its known keys are stored in the "DB" preferences.
 * Next comes either the licence dialog or a posted SplashCheckRunnable, and checkUpdateAndProceed
 * compares the server's VersionCode with the installed one to offer an update or open Main. The
 * helper listeners and runnables are built on this activity and match its public methods, and
 * serverJson must be set before checkUpdateAndProceed runs.
 */
package mobile.football.plus.guide.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.media.opener.AdReq;
import com.media.opener.AppUtils;
import com.media.opener.HttpClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.helpers.LicenseContinueListener;
import mobile.football.plus.guide.helpers.UpdateNotNowListener;
import mobile.football.plus.guide.helpers.UpdateCancelListener;
import mobile.football.plus.guide.helpers.ServerErrorExitListener;
import mobile.football.plus.guide.helpers.SplashCheckRunnable;
import mobile.football.plus.guide.helpers.LicenseFetchRunnable;
import mobile.football.plus.guide.helpers.SplashValueRunnable;
import mobile.football.plus.guide.helpers.TryAgainListener;
import mobile.football.plus.guide.helpers.LicenseCancelListener;
import mobile.football.plus.guide.helpers.LicenseExitListener;
import mobile.football.plus.guide.helpers.UpdateOpenListener;
import mobile.football.plus.guide.helpers.UrlTransformFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen: reports the device to the app's server, stores the settings the server answers
 * with, asks for the licence agreement and offers an update when the server says so, then opens
 * Main. An unreachable server gives a dialog to try again or exit.
 */
public class Splash extends AppCompatActivity {
    /**
     * Copied from the reply as strings. DeviceHash is among them, so a hash returned by the server
     * is sent back on the next launch and by Contact.
     */
    private static final String[] STRING_KEYS = {"MediaServerUrl", "ReportServerUrl", "DefaultUserAgent", "AdMobPublisherId", "AdMobBannerAdUnitId", "AdMobInterstitialAdUnitId", "DeviceHash", "ListVersion"};
    /**
     * These are stored with putBoolean, and INT_KEYS with putInt; readers must use the same getter
     * type, because SharedPreferences throws when a key is read as a different type.
     */
    private static final String[] BOOLEAN_KEYS = {"AdMobBannerAds", "AdMobInterstitialAds", "contentReport"};
    private static final String[] INT_KEYS = {"AdsPeriod", "AdsTimeout"};
    private SharedPreferences preferences;
    /**
     * Set only by handleServerResponse from a parsed reply; checkUpdateAndProceed reads it without
     * a null check.
     */
    private JSONObject serverJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("DB", MODE_PRIVATE);
        if (preferences.getBoolean("UseDarkTheme", false)) {
            this.setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_splash);
        if (preferences.getBoolean("APP_SENSOR_LANDSCAPE", false)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        new Thread(new LicenseFetchRunnable(this)).start();
    }

    // Runs off the UI thread: sends the device report and hands the answer to the UI thread
    public void fetchLicenseAndReport() {
        // Build fields are replaced by "" when null, so no value posted below is null.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        if (manufacturer == null)
            manufacturer = "";
        if (model == null)
            model = "";
        if (androidVersion == null)
            androidVersion = "";
        HashMap<String, String> postData = new HashMap<>();
        postData.put("DeviceNo", String.valueOf(preferences.getLong("DeviceNo", 0)));
        postData.put("DeviceHash", preferences.getString("DeviceHash", ""));
        postData.put("Token", AppUtils.getToken(this));
        postData.put("UserID", AppUtils.getUserId(this));
        postData.put("DeviceManufacturer", manufacturer);
        postData.put("DeviceModel", model);
        postData.put("OsLanguage", Locale.getDefault().toString());
        postData.put("OsVersion", androidVersion);
        // Unix time in whole seconds: 1000123 ms is sent as "1000".
        postData.put("Time", String.valueOf(System.currentTimeMillis() / 1000));
        postData.put("TimeZone", AppUtils.getTimeZone());
        postData.put("PackageName", getPackageName());
        postData.put("VersionCode", String.valueOf(getVersionCode()));
        // Unlike the Contact request, this one sends the user agent worked out from the stored
        // settings.
        String result = new HttpClient().request("https://archive.org/" + getString(R.string.vitamio_download) + "/" + getPackageName() + "//settings.php", postData, null, AdReq.getUserAgent(this, preferences));
        runOnUiThread(new SplashValueRunnable(this, result));
    }

    public void handleServerResponse(String result) {
        // The reply can arrive after the user has left the screen; a finishing activity shows no
        // dialogs and stores nothing.
        if (isFinishing())
            return;
        JSONObject json = null;
        // The literal "error", an empty reply and text that fails to parse all end at the error
        // dialog.
        if (!result.equals("error") && !result.equals("")) {
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            showServerErrorDialog();
            return;
        }
        serverJson = json;
        // Store only what the server sent, with the type each reader uses
        final SharedPreferences.Editor edit = preferences.edit();
        for (String key : STRING_KEYS) {
            // The has() checks keep a missing key from overwriting a stored value with the opt
            // defaults: "", false or 0.
            if (json.has(key))
                edit.putString(key, json.optString(key));
        }
        for (String key : BOOLEAN_KEYS) {
            if (json.has(key))
                edit.putBoolean(key, json.optBoolean(key));
        }
        for (String key : INT_KEYS) {
            if (json.has(key))
                edit.putInt(key, json.optInt(key));
        }
        if (json.has("DeviceNo"))
            edit.putLong("DeviceNo", json.optLong("DeviceNo"));
        // commit writes synchronously, so the new values are saved before the licence or update
        // step runs.
        edit.commit();
        // The licence agreement is asked for once, until it is accepted
        String license = json.optString("License", "");
        // The licence is skipped when the reply has no License text or it was accepted before;
        // then the update check is posted to run after this method returns.
        if (!license.equals("") && !preferences.getBoolean("LicenseAccepted", false)) {
            showLicenseDialog(license, json.optString("LicenseLinkText", ""), json.optString("LicenseUrl", ""));
        } else {
            new Handler().post(new SplashCheckRunnable(this));
        }
    }

    public void checkUpdateAndProceed() {
        // A missing VersionCode reads as 0, so no update is offered; if the installed code cannot
        // be read it is also 0, so any positive server code offers one.
        if (serverJson.optInt("VersionCode", 0) > getVersionCode()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.splash_update_Title));
            builder.setMessage(getString(R.string.splash_update_Message));
            // An empty UpdateUrl is still passed on; openUpdateLink catches a failed start and
            // finishes anyway.
            builder.setPositiveButton(getString(R.string.splash_update_Update), new UpdateOpenListener(this, serverJson.optString("UpdateUrl", "")));
            builder.setNegativeButton(getString(R.string.splash_update_NotNow), new UpdateNotNowListener(this));
            builder.setOnCancelListener(new UpdateCancelListener(this));
            builder.show();
        } else {
            openMain();
        }
    }

    public static String passThrough(String url, Matcher matcher, String text) {
        return url;
    }

    public void onTryAgainClick(DialogInterface dialog, int which) {
        // The whole request is repeated on a new thread. The dialog is not cancelable, so Try
        // again and Exit are the only ways out.
        dialog.dismiss();
        new Thread(new LicenseFetchRunnable(this)).start();
    }

    public void onServerErrorExit(DialogInterface dialog, int which) {
        finish();
    }

    public void onLicenseContinue(DialogInterface dialog, int which) {
        final SharedPreferences.Editor edit = preferences.edit();
        // Once continued, acceptance is stored, so later launches skip the licence even when the
        // server still sends one.
        edit.putBoolean("LicenseAccepted", true);
        edit.apply();
        checkUpdateAndProceed();
    }

    public void onExitClick(DialogInterface dialog, int which) {
        finish();
    }

    public void onLicenseCancel(DialogInterface dialog) {
        finish();
    }

    public void openUpdateLink(String url, DialogInterface dialog, int which) {
        try {
            // With no app to open the link, the exception is caught; either way Splash finishes
            // without opening Main.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public void onUpdateNotNow(DialogInterface dialog, int which) {
        // Declining the update continues to Main, as does cancelling the dialog in onUpdateCancel.
        openMain();
    }

    public void onUpdateCancel(DialogInterface dialog) {
        openMain();
    }

    private void showServerErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.splash_server_error_Title));
        builder.setMessage(getString(R.string.splash_server_error_Message));
        builder.setPositiveButton(getString(R.string.splash_TryAgain), new TryAgainListener(this));
        builder.setNegativeButton(getString(R.string.splash_Exit), new ServerErrorExitListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    private void showLicenseDialog(String license, String linkText, String licenseUrl) {
        // 16 dp in pixels: at density 2.0 this gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView licenseText = new TextView(this);
        licenseText.setPadding(padding, padding, padding, padding);
        licenseText.setText(license);
        // The given words of the text link to the full licence
        if (!linkText.equals("") && !licenseUrl.equals("")) {
            // Pattern.quote makes the link text match literally, so characters such as "." or "("
            // are not treated as regex; every match is linked, using the UrlTransformFilter built
            // with the licence url.
            Linkify.addLinks(licenseText, Pattern.compile(Pattern.quote(linkText)), "", null, new UrlTransformFilter(licenseUrl));
        }
        // Without LinkMovementMethod the links would show but would not respond to taps.
        licenseText.setMovementMethod(LinkMovementMethod.getInstance());
        // The ScrollView lets a long licence scroll inside the dialog.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(licenseText);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.splash_license_Title));
        builder.setView(scrollView);
        builder.setPositiveButton(getString(R.string.splash_license_Continue), new LicenseContinueListener(this));
        builder.setNegativeButton(getString(R.string.splash_Exit), new LicenseExitListener(this));
        // Cancelling the dialog, like Exit, finishes Splash without storing acceptance.
        builder.setOnCancelListener(new LicenseCancelListener(this));
        builder.show();
    }

    private void openMain() {
        // finish removes Splash from the back stack, so Back from Main does not return here.
        startActivity(new Intent(this, Main.class));
        finish();
    }

    private int getVersionCode() {
        try {
            // The 0 returned when the lookup fails feeds the comparison in checkUpdateAndProceed
            // and is also sent as VersionCode.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
