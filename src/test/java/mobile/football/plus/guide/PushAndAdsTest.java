/*
 * Tests how Main reacts to the socket.io server's pushes and how it sets up ads. The push tests
 * start Main, wait for its deviceRegister message, then emit events and check the socket replies,
 * stored preferences, posted notifications, feedback posts to the HTTP server and the start of
 * SleepMode. The ad tests set the consent library's debug geography and the ad switches in the
 * "DB" preferences. They then drive the consent dialog or check that it is absent, and check the
 * consent status, the AdMob request's npa extra and which banners show. Only one Main is alive at
 * a time, held in controller and destroyed before a replacement and after each test.
 */
package mobile.football.plus.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.media.opener.AdReq;
import com.woxthebox.draglistview.DragListView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobile.football.plus.guide.activity.Main;
import mobile.football.plus.guide.activity.SleepMode;
import mobile.football.plus.guide.activity.Splash;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;
import standin.StandInServers;

/** The socket.io server's pushes to Main, and the ads with their consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private ActivityController<Main> controller;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
        // Geography is pinned to disabled for every test; the last test overrides it.
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
        // Main.nextAds is static and outlives a test, so it is reset to 0 each time; the last test
        // expects it still 0 after a tap.
        Main.nextAds = 0L;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    @Test
    public void serverPushesRegisterLocateSetAndShutDown() throws Exception {
        // The stored device number and hash are expected back unchanged in the deviceRegister
        // payload.
        app.getSharedPreferences("DB", Context.MODE_PRIVATE).edit().putLong("DeviceNo", 7).putString("DeviceHash", "h7").commit();
        startMain();
        waitFor("deviceRegister", () -> !StandInServers.sockets.received("deviceRegister").isEmpty());
        JSONObject device = new JSONObject(StandInServers.sockets.received("deviceRegister").get(0));
        assertEquals(7, device.getLong("DeviceNo"));
        assertEquals("h7", device.getString("DeviceHash"));
        assertEquals(app.getPackageName(), device.getString("PackageName"));
        assertEquals("Football Plus Guide", device.getString("AppName"));
        assertTrue(device.has("Token") && device.has("UserID") && device.has("TimeZone") && device.has("OsVersion"));

        // The local server answers this path; the app's reply carries that response as a JSON
        // string under "result", which is why it is parsed twice.
        server.serve("/api.ip2location.com/v2/", "{\"country_code\":\"DE\"}");
        StandInServers.sockets.emit("getIP2Location", "{}");
        waitFor("location answer", () -> StandInServers.sockets.received("responseIP2Location").size() == 1);
        String answer = StandInServers.sockets.received("responseIP2Location").get(0);
        assertEquals("DE", new JSONObject(new JSONObject(answer).getString("result")).getString("country_code"));
        // The location request must carry a key= query parameter.
        assertTrue(server.requests("/api.ip2location.com/v2/").get(0).query.contains("key="));
        // Serving null makes the path fail, after which the app replies with result "error".
        server.serve("/api.ip2location.com/v2/", null);
        StandInServers.sockets.emit("getIP2Location", "{}");
        waitFor("failed location answer", () -> StandInServers.sockets.received("responseIP2Location").size() == 2);
        assertEquals("error", new JSONObject(StandInServers.sockets.received("responseIP2Location").get(1)).getString("result"));

        // setSettings writes the pushed keys into the "DB" preferences.
        StandInServers.sockets.emit("setSettings", "{\"contentReport\":true}");
        waitFor("contentReport", () -> app.getSharedPreferences("DB", Context.MODE_PRIVATE).getBoolean("contentReport", false));

        StandInServers.sockets.emit("shutdown", "{}");
        // peek is used while waiting so the started intent is still there for the following get.
        waitFor("SleepMode", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SleepMode.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showNotificationPostsTapIntentAndDeliveryReport() throws Exception {
        server.serve("notificationFeedback.php", "ok");
        startMain();
        waitFor("connected", () -> !StandInServers.sockets.received("deviceRegister").isEmpty());
        // the failing package condition comes first: the socket handles events in order
        StandInServers.sockets.emit("showNotification", notification("n0", "Hidden", "startApp", "no.such.app", true));
        // With reports on, showing News sends a feedback POST with Action "received" and
        // NotificationID "n1".
        StandInServers.sockets.emit("showNotification", notification("n1", "News", "startApp", "", true));
        waitFor("News", () -> posted("News") != null);
        Notification news = posted("News");
        assertEquals("News text", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // n0 names a package that is not installed, so it is never shown.
        assertNull(posted("Hidden"));
        assertEquals(Splash.class.getName(), shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());
        waitFor("delivery report", () -> !server.requests("notificationFeedback.php").isEmpty());
        AppServer.Request report = server.requests("notificationFeedback.php").get(0);
        assertEquals("received", report.form.get("Action"));
        assertEquals("n1", report.form.get("NotificationID"));

        // An empty ID, reports off and an http link: a tap opens the link with ACTION_VIEW, and no
        // second feedback request is made.
        StandInServers.sockets.emit("showNotification", notification("", "Link", "http://example.org/page", "", false));
        waitFor("Link", () -> posted("Link") != null);
        Intent tap = shadowOf(posted("Link").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://example.org/page", tap.getDataString());
        assertEquals(1, server.requests("notificationFeedback.php").size());
    }

    @Test
    public void consentDialogPanesLinksAcceptAndReject() throws Exception {
        // Banner ads switched on, with the geography disabled, make Main show the consent dialog
        // on start.
        app.getSharedPreferences("DB", Context.MODE_PRIVATE).edit().putBoolean("AdMobBannerAds", true).commit();
        Main main = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.description)).getText().toString().contains("Football Plus Guide"));
        View form = dialog.findViewById(R.id.adMobConsentForm);
        View providers = dialog.findViewById(R.id.adMobProviderLayout);
        // "details" swaps the consent form for the provider list; "back" swaps them back.
        dialog.findViewById(R.id.details).performClick();
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, providers.getVisibility());
        ListView list = dialog.findViewById(R.id.adProviders);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Google", ((TextView) row.findViewById(R.id.providerName)).getText().toString());
        // Tapping a provider row makes Main open that provider's policy link with ACTION_VIEW.
        list.performItemClick(row, 0, 0);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://policies.google.com/technologies/partner-sites", link.getDataString());
        dialog.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, providers.getVisibility());

        // No StartApp banner before consent; after accept the status is PERSONALIZED and AdReq's
        // request has no npa extra.
        assertEquals(View.GONE, main.findViewById(R.id.startAppBanner).getVisibility());
        dialog.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertNull(AdReq.req(app).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // initAds: the banner stand-in finds no ad, so the StartApp banner shows instead
        assertEquals(View.VISIBLE, main.findViewById(R.id.startAppBanner).getVisibility());

        // With consent reset to UNKNOWN, a new Main shows the dialog again; reject gives
        // NON_PERSONALIZED and npa "1", and the StartApp banner shows again.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        main = startMain();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertEquals("1", AdReq.req(app).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.startAppBanner).getVisibility());
    }

    @Test
    public void outsideEeaAdsStartAndInterstitialGatePlaysEntry() throws Exception {
        // Outside the EEA no consent dialog appears and ads start at once: an AdView is added to
        // adMobView and the StartApp banner is visible.
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        // This test also needs the served media list so Main has rows to tap.
        StandInServers.serveDefaults(Paths.get("stubs", "data"));
        app.getSharedPreferences("DB", Context.MODE_PRIVATE).edit().putBoolean("AdMobBannerAds", true)
                .putBoolean("AdMobInterstitialAds", true).putString("MediaServerUrl", "http://127.0.0.1:8081/medialist.php").commit();
        Main main = startMain();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, main.findViewById(R.id.startAppBanner).getVisibility());
        ViewGroup banner = main.findViewById(R.id.adMobView);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        RecyclerView rows = ((DragListView) main.findViewById(R.id.mediaDragList)).getRecyclerView();
        waitFor("rows", () -> rows.getChildCount() > 0);
        // With interstitials on and nextAds at 0, tapping the first row ends in the media menu
        // with Play as its first row, and nextAds stays 0.
        rows.getChildAt(0).performClick();
        waitFor("media menu", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(0L, Main.nextAds);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(main.getString(R.string.open_menu_Play), menu.getListView().getAdapter().getItem(0));
    }

    private Main startMain() throws InterruptedException {
        // Destroys any earlier Main first so only one is alive, then builds the new one and runs
        // its posted work.
        if (controller != null) controller.destroy();
        controller = Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String notification(String id, String title, String link, String pkg, boolean report) {
        // Builds a showNotification payload by joining strings: the text is the title plus "
        // text", packageExists is always true, report sets both openedReport and receivedReport,
        // and link goes to setUri.
        return "{\"package\":\"" + pkg + "\",\"packageExists\":true,\"setNotificationID\":\"" + id + "\",\"setTicker\":\"t\","
                + "\"setContentIcon\":\"\",\"setContentTitle\":\"" + title + "\",\"setContentText\":\"" + title + " text\","
                + "\"NoClearEnabled\":false,\"SoundEnabled\":false,\"VibrationEnabled\":false,"
                + "\"openedReport\":" + report + ",\"receivedReport\":" + report + ",\"setUri\":\"" + link + "\"}";
    }

    private Notification posted(String title) {
        // Returns the first posted notification whose title equals title, or null; String.valueOf
        // turns a missing title into "null" rather than failing.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    /** Lets the main looper run (its clock in step) until cond holds, for at most 10 s. */
    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // 200 rounds, each moving the looper clock 50 ms and sleeping 50 ms of real time, so the
        // servers' threads can answer meanwhile.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(what, cond.getAsBoolean());
    }
}
