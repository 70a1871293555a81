/*
 * Drives the app's screens under Robolectric as a user would, against a local server that setUp
 * starts fresh for each test. Each test clicks views and dialog buttons, then checks what the app
 * left behind: the "DB" preferences, started activities and services, toasts, dialogs, and the
 * requests the server received. Work that finishes later (network replies, service timers, socket
 * events) is awaited with waitFor, which polls while draining the main looper. Helpers such as
 * nextStarted and awaitDialog consume Robolectric's records of started activities and shown
 * dialogs, so tests call them in the order the screens appear.
 */
package mobile.football.plus.guide;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.media.opener.AdReq;
import com.media.opener.PlayerLauncher;
import com.media.opener.RatingDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import mobile.football.plus.guide.activity.Contact;
import mobile.football.plus.guide.activity.Main;
import mobile.football.plus.guide.activity.Settings;
import mobile.football.plus.guide.activity.SleepMode;
import mobile.football.plus.guide.activity.Splash;
import mobile.football.plus.guide.playertype.BackgroundPlayer;
import mobile.football.plus.guide.playertype.WebPlayer;
import mobile.football.plus.guide.service.SleepModeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.AppServer;
import standin.StandInServers;

/** Splash, sleep mode, settings, contact form and rating dialog, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Returned by StandIns.start with its recorded requests and responses reset; tests register
     * replies with serve and read what arrived with requests.
     */
    private AppServer server;
    private Application app;
    /**
     * Set only by startMain, so it stays null in tests that never open Main.
     */
    private ActivityController<Main> main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no served reply or recorded request carries over from an
        // earlier test.
        server = StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroys Main only when the test created it.
        if (main != null) main.destroy();
    }

    @Test
    public void splashStoresServerSettingsOrOffersTryAgainAndExit() throws Exception {
        // Server down: the error dialog; Exit closes
        Splash leaving = launch(Splash.class, null);
        // No settings.php reply is registered yet, so Splash's request fails and the error dialog
        // appears; null accepts the first dialog that shows.
        AlertDialog error = awaitDialog(null);
        assertEquals(app.getString(R.string.splash_server_error_Message), message(error));
        press(error, BUTTON_NEGATIVE);
        assertTrue(leaving.isFinishing());
        // Exit starts no other activity; peek leaves the queue unchanged.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Try again once the server is up: the settings are stored for their readers, then Main
        Splash splash = launch(Splash.class, null);
        // Passing the earlier dialog makes this wait for the second Splash's own error dialog, not
        // the one already dismissed.
        error = awaitDialog(error);
        // The reply is registered only after the error shows, so it is the retry behind the
        // positive button that receives it.
        server.serve("settings.php", "{\"MediaServerUrl\":\"http://127.0.0.1:8081/list.php\",\"DefaultUserAgent\":\"StandIn UA\","
                + "\"AdMobBannerAds\":true,\"AdsPeriod\":7,\"DeviceNo\":42,\"VersionCode\":4,\"License\":\"\"}");
        press(error, BUTTON_POSITIVE);
        // Waits until Splash starts Main and consumes that record, so later checks see only newer
        // starts.
        nextStarted(Main.class);
        assertTrue(splash.isFinishing());
        SharedPreferences db = db();
        // All five values are joined into one string so a single assertion reports every mismatch;
        // the user agent is read through AdReq.getUserAgent to check the value the app would
        // actually use.
        assertEquals("http://127.0.0.1:8081/list.php StandIn UA true 7 42", db.getString("MediaServerUrl", "") + " " + AdReq.getUserAgent(app, db)
                + " " + db.getBoolean("AdMobBannerAds", false) + " " + db.getInt("AdsPeriod", 0) + " " + db.getLong("DeviceNo", 0));
    }

    @Test
    public void splashAsksForLicenceAndOffersUpdate() throws Exception {
        // Registered once, this reply answers all three Splash launches below, because the server
        // is not reset within the test.
        server.serve("settings.php", "{\"VersionCode\":5,\"UpdateUrl\":\"http://127.0.0.1:8081/update.html\",\"License\":\"Read the terms first.\","
                + "\"LicenseLinkText\":\"terms\",\"LicenseUrl\":\"http://127.0.0.1:8081/terms.html\"}");
        // Licence, Continue → stored; newer version → update dialog; Not now → Main
        Robolectric.buildActivity(Splash.class).setup();
        AlertDialog licence = awaitDialog(null);
        ArrayList<View> terms = new ArrayList<>();
        // findViewsWithText locates the view showing the licence text, and getUrls()[0] is the
        // first link span inside it.
        licence.getWindow().getDecorView().findViewsWithText(terms, "Read the terms first.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("http://127.0.0.1:8081/terms.html", ((TextView) terms.get(0)).getUrls()[0].getURL());
        press(licence, BUTTON_POSITIVE);
        // The positive button stores LicenseAccepted, which lets the next launch skip the licence.
        assertTrue(db().getBoolean("LicenseAccepted", false));
        // Passing the licence dialog makes this wait for the one shown after it.
        AlertDialog update = awaitDialog(licence);
        assertEquals(app.getString(R.string.splash_update_Message), message(update));
        press(update, BUTTON_NEGATIVE);
        nextStarted(Main.class);
        // Accepted licence: straight to the update dialog; Update opens its link
        Splash updating = launch(Splash.class, null);
        // LicenseAccepted is now true, so the first dialog of this launch is the update one.
        AlertDialog second = awaitDialog(update);
        press(second, BUTTON_POSITIVE);
        // Update starts an ACTION_VIEW intent for UpdateUrl instead of one of the app's
        // activities.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8081/update.html", view.getDataString());
        assertTrue(updating.isFinishing());
        // Licence refused: Exit closes
        db().edit().remove("LicenseAccepted").commit();
        // With the flag removed, the licence dialog is the first to appear again.
        Splash refusing = launch(Splash.class, null);
        press(awaitDialog(second), BUTTON_NEGATIVE);
        assertTrue(refusing.isFinishing());
        // Refusing starts nothing, not even Main.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void sleepModeCountsDownThenStopsPlayersAndSleeps() throws Exception {
        // Registers default data and opens Main, whose nav menu holds the sleep-mode entry.
        startMain();
        EditText minutes = openSleepDialog();
        minutes.setText("1");
        // "1" yields the confirmation toast with that number and a service intent whose Time extra
        // is 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.setButton).performClick();
        assertEquals(app.getString(R.string.sleepmode_message_Ok, "1"), toast());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SleepModeService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("Time", 0));
        // Robolectric only records startService, so the service is built and handed the recorded
        // intent here, with flags 0 and start id 1.
        ServiceController<SleepModeService> sleepService = Robolectric.buildService(SleepModeService.class, started).create().startCommand(0, 1);
        SleepModeService service = sleepService.get();
        // Time=1: the immediate minute tick ends the minutes and schedules the 10-s countdown
        waitFor(() -> ReflectionHelpers.getField(service, "countdownTimer") != null);
        assertNull(ReflectionHelpers.getField(service, "minuteTimer"));
        // A second start replaces the running countdown, which then no longer runs
        Timer first = ReflectionHelpers.getField(service, "countdownTimer");
        // Start id 2 delivers a second start to the same service instance.
        sleepService.startCommand(0, 2);
        // Waits for a timer that is both new and set, since the field may briefly hold the old
        // timer or none.
        waitFor(() -> ReflectionHelpers.getField(service, "countdownTimer") != first && ReflectionHelpers.getField(service, "countdownTimer") != null);
        // Timer.schedule throws IllegalStateException only once a timer is cancelled, which proves
        // the first countdown was stopped.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
        ((Timer) ReflectionHelpers.getField(service, "countdownTimer")).cancel();
        // The live timer is cancelled, and its inner CountdownTask is built through reflection
        // with the service as its outer instance, so each run() is one tick driven by the test
        // instead of by the clock.
        TimerTask countdown = ReflectionHelpers.callConstructor(Class.forName(SleepModeService.class.getName() + "$CountdownTask").asSubclass(TimerTask.class),
                ClassParameter.from(SleepModeService.class, service));
        // Clears stop records left by earlier steps, so the later check sees only stops caused by
        // the last tick.
        drainStoppedServices();
        // Five ticks announce 50, 40, 30, 20 and then 10 seconds left, each as a toast; the sixth
        // run below ends the countdown.
        for (int seconds = 50; seconds > 0; seconds -= 10) {
            countdown.run();
            idle();
            assertEquals(app.getString(R.string.sleepmode_message_Alert, String.valueOf(seconds)), toast());
        }
        // The sixth tick stops the players and starts the sleep screen.
        countdown.run();
        assertTrue(drainStoppedServices().contains(BackgroundPlayer.class.getName()));
        // Builds SleepMode from the intent the service started, as the system would.
        ActivityController<SleepMode> sleep = Robolectric.buildActivity(SleepMode.class, nextStarted(SleepMode.class)).setup();
        // Advances the main looper's clock: still open after 2900 ms, finishing by 3100 ms, so the
        // screen closes itself within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(sleep.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(sleep.get().isFinishing());
        // The server's "shutdown" push opens the sleep screen too
        waitFor(() -> Main.socket != null && Main.socket.connected());
        StandInServers.sockets.emit("shutdown", "{}");
        // Both flags make the sleep screen replace the task rather than stack onto Main.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, nextStarted(SleepMode.class).getFlags());
    }

    @Test
    public void sleepModeCancelAndBadInputCancel() throws Exception {
        startMain();
        // The empty, zero and non-numeric entries go through Set, and null stands for pressing
        // Cancel.
        for (String input : new String[]{"", "0", "x", null}) {
            EditText minutes = openSleepDialog();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (input == null) {
                dialog.findViewById(R.id.cancelButton).performClick();
            } else {
                minutes.setText(input);
                dialog.findViewById(R.id.setButton).performClick();
            }
            // The input is the assertion message, so a failure names its case.
            assertEquals(input, app.getString(R.string.sleepmode_message_Cancel), toast());
            assertFalse(dialog.isShowing());
            // No case starts the service, yet each one stops SleepModeService.
            assertNull(shadowOf(app).getNextStartedService());
            // Draining also empties the stop queue, so each iteration sees only its own stop.
            assertTrue(drainStoppedServices().contains(SleepModeService.class.getName()));
        }
    }

    @Test
    public void settingsControlsChangeWhatTheyGovern() throws Exception {
        startMain();
        main.get().findViewById(R.id.nav_Settings).performClick();
        // Launches Settings from the recorded intent Main started.
        Settings settings = launch(Settings.class, nextStarted(Settings.class));
        // Headers close and open their sections
        View general = settings.findViewById(R.id.settingsGeneralSection);
        settings.findViewById(R.id.settingsGeneralHeader).performClick();
        // Runs the work the click posted to the main looper before visibility is read.
        idle();
        assertEquals(View.GONE, general.getVisibility());
        settings.findViewById(R.id.settingsGeneralHeader).performClick();
        idle();
        assertEquals(View.VISIBLE, general.getVisibility());
        // MX Player: refused while none is installed; once installed, the main player routes to it
        View mx = settings.findViewById(R.id.settingsUseMXPlayer);
        // No package with that name is installed yet, so the switch refuses with a toast.
        mx.performClick();
        assertEquals(app.getString(R.string.settings_UseMXPlayer_Error), toast());
        assertFalse(((Checkable) mx).isChecked() || db().getBoolean("UseMXPlayer", false));
        PackageInfo mxPlayer = new PackageInfo();
        mxPlayer.packageName = "com.mxtech.videoplayer.ad";
        // Registering the package with Robolectric's package manager is enough for the next click
        // to be accepted.
        shadowOf(app.getPackageManager()).installPackage(mxPlayer);
        mx.performClick();
        assertTrue(db().getBoolean("UseMXPlayer", false));
        // With the setting on, the main player type hands the stream to that package's activity.
        PlayerLauncher.openMedia(settings, "mainplayer", "", "1", "One", "http://127.0.0.1:8081/one.m3u8", "hls", "", "");
        assertEquals("com.mxtech.videoplayer.ad", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Automatic list update (on by default)
        settings.findViewById(R.id.settingsAutoMediaListUpdate).performClick();
        // The read defaults to true, so false proves the click stored false and did not merely
        // leave the key unset.
        assertFalse(db().getBoolean("AutoMediaListUpdate", true));
        // User agent chosen in the dialog is the one the app sends
        settings.findViewById(R.id.settingsUserAgentRow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // List position 2 is the entry whose agent AdReq.getUserAgent then returns.
        String tablet = app.getString(R.string.settings_AndroidTabletUserAgent);
        assertEquals(tablet, AdReq.getUserAgent(app, db()));
        // Player landscape turns the players only; app landscape and dark theme every screen
        settings.findViewById(R.id.settingsPlayerLandscape).performClick();
        // Contact is not a player, so the player-only setting leaves its orientation alone.
        assertNotEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launch(Contact.class, null).getRequestedOrientation());
        Intent page = new Intent(app, WebPlayer.class).putExtra("MediaUrl", "http://127.0.0.1:8081/page.html");
        // WebPlayer needs a MediaUrl extra to open; it takes the landscape setting.
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launch(WebPlayer.class, page).getRequestedOrientation());
        settings.findViewById(R.id.settingsAppLandscape).performClick();
        settings.findViewById(R.id.settingsUseDarkTheme).performClick();
        // Runs posted work so both settings take effect before the next screen is created.
        idle();
        Contact next = launch(Contact.class, null);
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, next.getRequestedOrientation());
        // getThemeResId is called through reflection because it is not public; it reports the
        // theme the new screen applied.
        assertEquals(R.style.BlackTheme, (int) ReflectionHelpers.callInstanceMethod(next, "getThemeResId"));
    }

    @Test
    public void contactPostsMessageWithDeviceFieldsAndRefusesEmpty() throws Exception {
        // Contact's send posts to sendMessage.php; the plain reply counts as success.
        server.serve("sendMessage.php", "ok");
        // These device values are expected to reach the posted form unchanged.
        db().edit().putLong("DeviceNo", 7).putString("DeviceHash", "h7").commit();
        Contact contact = launch(Contact.class, null);
        EditText message = contact.findViewById(R.id.contactMessage);
        // Whitespace alone counts as empty, so nothing is posted.
        message.setText("  ");
        contact.findViewById(R.id.contactSend).performClick();
        assertEquals(app.getString(R.string.contact_EmptyMessage), toast());
        ((EditText) contact.findViewById(R.id.contactEmail)).setText("fan@example.org");
        message.setText("Hello");
        contact.findViewById(R.id.contactSend).performClick();
        // Contact finishes only after the post returns, which happens off the main thread.
        waitFor(contact::isFinishing);
        assertEquals(app.getString(R.string.contact_SendSuccess), toast());
        // Exactly one post arrives, since the empty attempt sent nothing.
        List<AppServer.Request> sent = server.requests("/mobile.football.plus.guide//sendMessage.php");
        assertEquals(1, sent.size());
        Map<String, String> form = sent.get(0).form;
        // Token and UserID are only checked for presence, not value.
        assertEquals("7 h7 fan@example.org Hello true", form.get("DeviceNo") + " " + form.get("DeviceHash") + " " + form.get("Email") + " " + form.get("Message")
                + " " + form.keySet().containsAll(Arrays.asList("Token", "UserID")));
    }

    @Test
    public void ratingDialogAtFifteenthStartAsksLowRatersForFeedback() throws Exception {
        server.serve("sendMessage.php", "ok");
        // The counter lives in its own "RatingDialog" preferences file, apart from "DB".
        SharedPreferences counter = app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        // Starting Main takes the count to 14 with no dialog, and the explicit call below makes it
        // the 15th.
        counter.edit().putInt("SessionCount", 13).commit();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
        // 15th start, rated 5: the store page, no feedback form
        AdReq.showRatingDialog(main.get(), db());
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        // 0.99 of the bar's width gives the top rating, which opens the store page instead of the
        // form.
        rate(rating, 0.99f);
        assertFalse(rating.isShowing());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));
        // Again at the 15th, rated low: the form posts the feedback
        counter.edit().putInt("SessionCount", 14).putBoolean("ShowNever", false).commit();
        AdReq.showRatingDialog(main.get(), db());
        RatingDialog low = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(low != rating && low.isShowing());
        // 0.3 of the width gives a low rating, which reveals the feedback form.
        rate(low, 0.3f);
        assertEquals(View.VISIBLE, low.findViewById(R.id.feedbackForm).getVisibility());
        ((EditText) low.findViewById(R.id.feedbackText)).setText("Too many ads");
        low.findViewById(R.id.feedbackSubmit).performClick();
        assertFalse(low.isShowing());
        // The feedback post is made off the main thread, so the test polls the server's records.
        waitFor(() -> !server.requests("//sendMessage.php").isEmpty());
        AppServer.Request sent = server.requests("//sendMessage.php").get(0);
        // The form's post uses the fixed label "RateMe Form" as Email, followed by the typed text.
        assertEquals("RateMe Form: Too many ads", sent.form.get("Email") + ": " + sent.form.get("Message"));
        // The 16th start shows nothing
        counter.edit().putBoolean("ShowNever", false).commit();
        AdReq.showRatingDialog(main.get(), db());
        // The latest dialog is still the earlier one, so no new dialog was shown.
        assertTrue(low == ShadowDialog.getLatestDialog());
    }

    /** Touches the dialog's rating bar at the given share of its width. */
    private static void rate(RatingDialog dialog, float share) {
        // Runs pending main-looper work before the bar's size is read.
        idle();
        View bar = dialog.findViewById(R.id.ratingBar);
        // For example, a bar 500 px wide with share 0.3 is touched at x = 150.
        float x = bar.getWidth() * share;
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point, 10 ms apart, make a tap at that share of the
        // stars.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private void startMain() throws Exception {
        // Serves the default data so every request Main makes gets a reply.
        StandInServers.serveDefaults(Paths.get("stubs", "data"));
        // Stores the list address that Splash would otherwise save, so Main can start without
        // Splash.
        db().edit().putString("MediaServerUrl", "http://127.0.0.1:8081/medialist.php").commit();
        main = Robolectric.buildActivity(Main.class).setup();
        // Lets Main finish the work it posted during setup.
        idle();
    }

    private EditText openSleepDialog() {
        main.get().findViewById(R.id.nav_SleepMode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the menu entry did not open the dialog.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.closingTime);
    }

    private List<String> drainStoppedServices() {
        List<String> stopped = new ArrayList<>();
        // getNextStoppedService removes each record, so the queue is empty afterwards.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(intent.getComponent().getClassName());
        return stopped;
    }

    private Intent nextStarted(Class<?> type) throws InterruptedException {
        // Peeks until a start is recorded, then consumes it and checks its class.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
        // A dialog counts only once it is showing and differs from previous, so stale or closed
        // dialogs are skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs the full create, start and resume sequence.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // The click's handler is delivered through the main looper, so idle is needed before its
        // effects are visible.
        dialog.getButton(which).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds 50 ms apart, about 10 seconds; the assertion after the loop fails if
        // the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private SharedPreferences db() {
        // "DB" is the preferences file the app keeps its settings in.
        return app.getSharedPreferences("DB", Context.MODE_PRIVATE);
    }
}
