/*
 * Runs each of the app's four players under Robolectric, starting from a Main that has loaded the
 * served media list and connected its socket. Each test calls PlayerLauncher.openMedia from that
 * Main, pops the intent Main started, and builds the player activity or service from it. The tests
 * then check MainPlayer's sources, headers, filters, favorites and zapping. PopupPlayer and
 * BackgroundPlayer are checked for the hand-off from MainPlayer's menu, their notifications,
 * phone-call pauses and stop broadcasts, and WebPlayer for headers, back, reload and offline exit.
 * Playback reports are read back as the socket server's "event" messages, so checks on them poll
 * with waitFor.
 */
package mobile.football.plus.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.media.list.adapter.MediaListAdapter;
import com.media.opener.PlayerLauncher;
import com.media.opener.adapter.MediaItem;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import mobile.football.plus.guide.activity.Main;
import mobile.football.plus.guide.playertype.BackgroundPlayer;
import mobile.football.plus.guide.playertype.MainPlayer;
import mobile.football.plus.guide.playertype.PopupPlayer;
import mobile.football.plus.guide.playertype.WebPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;
import standin.StandInServers;

/**
 * The players, each started as PlayerLauncher starts it from a running Main.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * Prefix of the app's own broadcast actions; assertNotification and assertStopsOn append
     * ".receiver." names to it.
     */
    private static final String PKG = "mobile.football.plus.guide";
    /**
     * Both addresses are on the local server on port 8081: HLS is the playlist given to MainPlayer
     * in the first test, and RADIO is the path the background test makes the server answer as a
     * radio stream.
     */
    private static final String HLS = "http://127.0.0.1:8081/live/matchday.m3u8";
    private static final String RADIO = "http://127.0.0.1:8081/radio";
    private Application app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // StandIns.start brings up the HTTP server used for scripted answers and request checks;
        // serveDefaults then loads the canned responses under stubs/data, such as medialist.json,
        // before any activity asks for them.
        server = StandIns.start();
        StandInServers.serveDefaults(Paths.get("stubs", "data"));
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mainPlayerPlaysFiltersZapsAndReports() throws Exception {
        // A list without a CategoryList: Main's categories then hold their own "All categories" row
        JSONObject served = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data", "medialist.json")), "UTF-8"));
        // The edited list is served under medialist.php, the address startMain stores as the media
        // server, so Main loads this version rather than the file copy.
        served.remove("CategoryList");
        server.serve("medialist.php", served.toString());
        // Two headers are passed as JSON, yet the assertions below expect the HTTP data source
        // factory to hold only Referer, with "UA/1" as its user agent.
        ActivityController<MainPlayer> controller = openMainPlayer(startMain(), "101", HLS, "{\"Referer\":\"http://ref\",\"Range\":\"bytes=0-\"}", "UA/1");
        MainPlayer player = controller.get();
        // exo() reads the player out of the PlayerView, so the source checked is the one the
        // activity actually prepared.
        MediaSource source = exo(player.findViewById(R.id.playerView)).getMediaSource();
        assertTrue(source instanceof HlsMediaSource);
        assertEquals(HLS, source.getUri().toString());
        DefaultHttpDataSourceFactory factory = (DefaultHttpDataSourceFactory) source.getDataSourceFactory();
        assertEquals("UA/1", factory.getUserAgent());
        assertEquals(Collections.singletonMap("Referer", "http://ref"), factory.getDefaultRequestProperties().getSnapshot());
        View playerView = player.findViewById(R.id.playerView);
        assertTrue(exo(playerView).getPlayWhenReady());
        // Each click on the player view toggles the title bar, to GONE and then back to VISIBLE.
        playerView.performClick();
        assertEquals(View.GONE, player.findViewById(R.id.titleBar).getVisibility());
        playerView.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.titleBar).getVisibility());
        // The "started" report for 101 arrives over the socket asynchronously, so it is polled for
        // rather than read at once.
        waitFor(() -> events().size() == 1, 10);
        assertEquals("started", events().get(0).getString("Action"));
        assertEquals("101", events().get(0).getString("MediaNo"));

        ListView list = player.findViewById(R.id.mediaList);
        // Menu row 1 opens the category chooser; menu() also runs the looper 600 ms so delayed
        // work has finished.
        menu(player, 1);
        ListAdapter names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(Arrays.asList("All categories", "Sports", "Radio"), Arrays.asList(names.getItem(0), names.getItem(1), names.getItem(2)));
        assertEquals(3, names.getCount());
        // Picking row 2 leaves only entry 201.
        choose(2); // "Radio"
        assertList(list, "201");
        // each filter searches the whole list, not the rows an earlier one left
        MediaListAdapter adapter = (MediaListAdapter) list.getAdapter();
        // The category filter is called directly with "1" right after the Radio filter, and it
        // yields 101 and 102 instead of an empty list, so it starts from all entries.
        adapter.getCategoryFilter().filter("1");
        assertList(list, "101", "102");
        menu(player, 1);
        choose(0);
        assertList(list, "101", "102", "201");
        // Long presses toggle favorites: row 1 (102) is added, row 2 (201) is added, then row 1
        // again removes 102, leaving only 201 stored as JSON under "Favorites" and a "removed"
        // toast.
        longPress(list, 1);
        longPress(list, 2);
        longPress(list, 1);
        assertEquals(app.getString(R.string.main_favorite_Removed), ShadowToast.getTextOfLatestToast());
        assertEquals("[\"201\"]", app.getSharedPreferences("DB", 0).getString("Favorites", ""));
        // Menu row 2 shows favorites only; row 3 opens a search dialog whose text field is found
        // by walking the dialog's view tree.
        menu(player, 2);
        assertList(list, "201");
        menu(player, 3);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        first(search.getWindow().getDecorView(), EditText.class).setText("goal");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertList(list, "102");
        // Filtering "a" right after "goal" brings back all three rows, so the text filter also
        // starts from the full list.
        adapter.getTextFilter().filter("a");
        assertList(list, "101", "102", "201");
        adapter.getTextFilter().filter("goal");
        assertList(list, "102");

        Thread.sleep(3100); // VisitTime is counted in whole seconds of real time
        // Row 0 of the "goal" result is 102; clicking it zaps inside the same activity to its DASH
        // address, sets its title and hides the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        source = exo(playerView).getMediaSource();
        assertTrue(source instanceof DashMediaSource);
        assertEquals("http://127.0.0.1:8081/live/goaltv.mpd", source.getUri().toString());
        assertEquals("Goal TV", ((TextView) player.findViewById(R.id.mediaTitle)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        // Zapping ends the first entry's visit and starts the new one's
        waitFor(() -> events().size() == 3, 10);
        assertEquals("stopped 101", events().get(1).getString("Action") + " " + events().get(1).getString("MediaNo"));
        // At least 3 because of the 3100 ms sleep before the switch.
        assertTrue(events().get(1).getLong("VisitTime") >= 3);
        assertEquals("started 102", events().get(2).getString("Action") + " " + events().get(2).getString("MediaNo"));

        // Pausing, stopping and destroying in lifecycle order is what sends the final "stopped"
        // report for 102.
        controller.pause().stop().destroy();
        waitFor(() -> events().size() == 4, 10);
        assertEquals("stopped 102", events().get(3).getString("Action") + " " + events().get(3).getString("MediaNo"));
        assertTrue(events().get(3).getLong("VisitTime") < 3); // counted from the switch, not from the start
    }

    @Test
    public void popupPlayerFromMainPlayerMenuPlaysMovesPausesAndStops() throws Exception {
        MainPlayer player = openMainPlayer(startMain(), "101", "rtmp://127.0.0.1/live/match", "", "").get();
        // Menu row 4 asks for the popup; without overlay permission a dialog appears, and its
        // positive button opens the overlay-permission settings screen while MainPlayer stays
        // open.
        menu(player, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(player.isFinishing());
        // With overlay permission granted, the same menu row closes MainPlayer and starts
        // PopupPlayer, whose intent startService pops and runs.
        ShadowSettings.setCanDrawOverlays(true);
        menu(player, 4);
        assertTrue(player.isFinishing());
        ServiceController<PopupPlayer> controller = startService(PopupPlayer.class);
        PopupPlayer service = controller.get();
        assertNotification(service, "Match Day", ".receiver.PopupPlayerStop");

        // The popup is the last view added to the service's window manager.
        List<View> windows = windows(service);
        View popup = windows.get(windows.size() - 1);
        SimpleExoPlayer exo = exo(popup.findViewById(R.id.playerView));
        assertEquals("rtmp://127.0.0.1/live/match", exo.getMediaSource().getUri().toString());
        assertTrue(exo.getMediaSource().getDataSourceFactory() instanceof RtmpDataSourceFactory);
        assertTrue(exo.getPlayWhenReady());

        View drag = popup.findViewById(R.id.dragButton);
        // Dragging the drag button from (10,10) to (60,90), a move of 50 by 80, leaves the
        // window's layout position at (55,85).
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 90, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        assertEquals(55, params.x);
        assertEquals(85, params.y);

        assertPausesOnRinging(exo);
        assertStopsOn(".receiver.PopupPlayerStop", PopupPlayer.class);
        // The close button asks the application to stop PopupPlayer; only controller.destroy()
        // tears the service down, after which its window is gone and the player is back in
        // STATE_IDLE.
        popup.findViewById(R.id.closeButton).performClick();
        assertEquals(PopupPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(windows(service).contains(popup));
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
    }

    @Test
    public void backgroundPlayerShowsStreamTitlesInMainBarAndStops() throws Exception {
        // server.radio sets what /radio sends as its stream title; the bar below waits for it to
        // show.
        server.radio("/radio", "G\u00c3\u00bcl"); // UTF-8 bytes of "Gül"
        Main main = startMain();
        // Entry 201 is opened in MainPlayer first, because BackgroundPlayer is reached from row 5
        // of its menu, which closes MainPlayer.
        MainPlayer player = openMainPlayer(main, "201", RADIO, "", "").get();
        menu(player, 5);
        assertTrue(player.isFinishing());
        ServiceController<BackgroundPlayer> controller = startService(BackgroundPlayer.class);
        BackgroundPlayer service = controller.get();
        assertNotification(service, "Stadium Radio", ".receiver.BackgroundPlayerStop");
        // BackgroundPlayer has no player view, so its ExoPlayer is read from the private field
        // "player".
        SimpleExoPlayer exo = ReflectionHelpers.getField(service, "player");
        assertTrue(exo.getMediaSource() instanceof ExtractorMediaSource);
        assertEquals(RADIO, exo.getMediaSource().getUri().toString());
        assertTrue(exo.getPlayWhenReady());

        // Main hosts the background controller fragment: MediaName shows the entry name,
        // Description the current stream title, and its layout is visible while the service plays.
        Fragment bar = main.getSupportFragmentManager().findFragmentById(R.id.backgroundController);
        TextView name = bar.getView().findViewById(R.id.MediaName);
        TextView title = bar.getView().findViewById(R.id.Description);
        waitFor(() -> "G\u00fcl".equals(title.getText().toString()), 10);
        assertEquals("Stadium Radio", name.getText().toString());
        assertEquals(View.VISIBLE, bar.getView().findViewById(R.id.BackgroundControllerRelativeLayout).getVisibility());
        // The first /radio request carries the icy-metadata: 1 header, which asks a stream server
        // to send titles inside the stream.
        assertEquals("1", server.requests("/radio").get(0).headers.get("icy-metadata"));
        server.radio("/radio", "Kar\u00fd"); // ISO-8859-9 bytes of "Karı"
        // Waits up to 15 s for the changed title to replace the first one in the bar.
        waitFor(() -> "Kar\u0131".equals(title.getText().toString()), 15);

        assertPausesOnRinging(exo);
        assertStopsOn(".receiver.BackgroundPlayerStop", BackgroundPlayer.class);
        // The bar's play button stops the service and hides the bar's layout.
        bar.getView().findViewById(R.id.playButton).performClick();
        assertEquals(BackgroundPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, bar.getView().findViewById(R.id.BackgroundControllerRelativeLayout).getVisibility());

        // Started again: the old player is released; a timer that a failed title fetch cancelled
        // and dropped does not stop the next start
        Intent again = new Intent(app, BackgroundPlayer.class).putExtra("MediaNo", "201").putExtra("MediaName", "Stadium Radio");
        // Another startCommand on the same controller re-runs onStartCommand on the live service
        // with a new start id; the earlier ExoPlayer must then be in STATE_IDLE.
        controller.withIntent(new Intent(again).putExtra("MediaUrl", RADIO)).startCommand(0, 2);
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        ((Timer) ReflectionHelpers.getField(service, "timer")).cancel();
        // Together with the cancel above, this sets up the state the comment above describes by
        // reflection, and the third start must still bring the new title "Tor" to the bar.
        ReflectionHelpers.setField(service, "timer", null);
        server.radio("/radio", "Tor");
        controller.withIntent(new Intent(again).putExtra("MediaUrl", RADIO)).startCommand(0, 3);
        waitFor(() -> "Tor".equals(title.getText().toString()), 15);
        controller.destroy();
    }

    @Test
    public void webPlayerLoadsWithHeadersGoesBackReloadsAndReports() throws Exception {
        Main main = startMain();
        String page = "http://127.0.0.1:8081/page.html";
        // Arguments in the same order as in openMainPlayer: player type, a "true" flag, entry
        // number, name, URL, an empty value, headers JSON and user agent.
        PlayerLauncher.openMedia(main, "webplayer", "true", "101", "Match Day", page, "", "{\"Referer\":\"http://ref\"}", "UA/2");
        ActivityController<WebPlayer> controller = Robolectric.buildActivity(WebPlayer.class, shadowOf(app).getNextStartedActivity()).setup();
        WebView web = controller.get().findViewById(R.id.webBrowser);
        // The shadow records the URL and extra headers of the last load call; the user agent is
        // read from the WebView's settings.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "http://ref"), shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals("UA/2", web.getSettings().getUserAgentString());

        // Two history entries give the WebView one page to go back to.
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8081/page2.html");
        // Robolectric's WebView hands no keys to its OnKeyListener
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // The first back key goes back and returns true; with no history left the second returns
        // false, leaving the key to the activity, and goBack is counted once.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // a pull calls the listener when the spinner animation ends, which Robolectric never draws
        View swipe = controller.get().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Calling the refresh listener directly must reload the page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Destroying sends a "stopped" report tagged with Player "WebPlayer" and a VisitTime,
        // after the "started" one.
        controller.pause().stop().destroy();
        waitFor(() -> events().size() == 2, 10);
        assertEquals("started", events().get(0).getString("Action"));
        assertEquals("WebPlayer", events().get(1).getString("Player"));
        assertEquals("stopped", events().get(1).getString("Action"));
        assertTrue(events().get(1).has("VisitTime"));

        // bad headers: the page loads without them; offline: the player closes
        PlayerLauncher.openMedia(main, "webplayer", "true", "101", "Match Day", page, "", "{bad", "");
        // Malformed headers JSON still loads the page, only with no extra headers.
        web = Robolectric.buildActivity(WebPlayer.class, shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.webBrowser);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        // Clearing the active network makes the next WebPlayer finish during its own setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PlayerLauncher.openMedia(main, "webplayer", "true", "101", "Match Day", page, "", "", "");
        WebPlayer offline = Robolectric.buildActivity(WebPlayer.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(offline.isFinishing());
    }

    private Main startMain() throws Exception {
        // Stores the media server address and turns on contentReport in the "DB" preferences
        // before Main is built, then waits for Main's static media_list to hold the three served
        // entries and its static socket to connect, since later checks read that socket's events.
        app.getSharedPreferences("DB", 0).edit().putString("MediaServerUrl", "http://127.0.0.1:8081/medialist.php")
                .putBoolean("contentReport", true).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> Main.media_list.size() == 3 && Main.socket != null && Main.socket.connected(), 10);
        return main;
    }

    /** Opens the given row of the served list in MainPlayer as PlayerLauncher does. */
    private ActivityController<MainPlayer> openMainPlayer(Main main, String mediaNo, String url, String headers, String userAgent) {
        // Only entries 101 and 201 are opened through here, so any number other than 101 gets the
        // name "Stadium Radio".
        String name = "101".equals(mediaNo) ? "Match Day" : "Stadium Radio";
        PlayerLauncher.openMedia(main, "mainplayer", "true", mediaNo, name, url, "", headers, userAgent);
        // The player is built from the intent Main started, so it gets exactly the extras
        // PlayerLauncher put in; idle() then runs work posted during setup.
        ActivityController<MainPlayer> controller = Robolectric.buildActivity(MainPlayer.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    private static List<View> windows(Context context) {
        // Returns the views added through the context's window manager, as recorded by
        // Robolectric's shadow; the popup window shows up here.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static SimpleExoPlayer exo(View playerView) {
        // Only works for a PlayerView holding a SimpleExoPlayer; the cast fails otherwise.
        return (SimpleExoPlayer) ((PlayerView) playerView).getPlayer();
    }

    /** Taps the player's menu button and the menu row, then lets a hand-off's delayed start run. */
    private void menu(MainPlayer player, int which) {
        player.findViewById(R.id.menuButton).performClick();
        choose(which);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void choose(int which) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks row which of the newest dialog's list, passing which as both position and id,
        // then runs the main looper so the click's effects land.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        idle();
    }

    private static void longPress(ListView list, int position) {
        // Calls the list's long-click listener directly with a freshly built row view instead of
        // simulating a touch gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    private static void assertList(ListView list, String... mediaNos) throws Exception {
        idle();
        // Waits up to 5 s for the list to be visible with exactly as many rows as expected, then
        // checks each row's MediaNo in order; Android filters compute results off the main thread,
        // hence the idle and the polling.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == mediaNos.length, 5);
        for (int i = 0; i < mediaNos.length; i++) {
            assertEquals(mediaNos[i], ((MediaItem) list.getAdapter().getItem(i)).getMediaNo());
        }
    }

    private <T extends android.app.Service> ServiceController<T> startService(Class<T> type) {
        // Pops the next service intent the app started, checks it targets type, then creates the
        // service and delivers that intent with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    private static void assertNotification(android.app.Service service, String title, String stopAction) {
        // Checks the foreground notification's title and that tapping it sends the given stop
        // broadcast under the app's package prefix.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(PKG + stopAction, shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    private void assertPausesOnRinging(SimpleExoPlayer exo) {
        // A ringing PHONE_STATE broadcast must stop playback and show the paused toast; an
        // idle-state broadcast must resume it.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertFalse(exo.getPlayWhenReady());
        assertEquals(app.getString(R.string.player_Paused), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertTrue(exo.getPlayWhenReady());
    }

    private void assertStopsOn(String action, Class<?> service) {
        // Draining first makes the stopped service read afterwards the one this broadcast caused;
        // draining again leaves no stale stop for later checks.
        drainStopped();
        app.sendBroadcast(new Intent(PKG + action));
        idle();
        assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        drainStopped();
    }

    private void drainStopped() {
        Intent stopped;
        do {
            // getNextStoppedService returns null once the queue is empty, which ends the loop.
            stopped = shadowOf(app).getNextStoppedService();
        } while (stopped != null);
    }

    private static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Parses every "event" message the socket server has received so far, in arrival order; a
        // fresh list is built on each call, so a waitFor condition sees new messages.
        for (String json : StandInServers.sockets.received("event")) {
            events.add(new JSONObject(json));
        }
        return events;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Depth-first: the view itself if it matches, else the first match among its children in
        // order, or null if none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Check {
        /**
         * A boolean condition that may throw, so conditions can call events(), which parses JSON.
         */
        boolean holds() throws Exception;
    }

    private static void waitFor(Check check, int seconds) throws Exception {
        // Polls seconds × 20 times, each running due main-looper tasks and sleeping 50 ms of real
        // time, so 10 gives about 10 s; real time is needed because the servers answer on other
        // threads, and the last check fails the test if the condition never held.
        for (int i = 0; i < seconds * 20 && !check.holds(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(check.holds());
    }
}
