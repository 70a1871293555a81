/*
 * Runs Main against a local test server and checks which player, app or dialog each list entry
 * reaches, and with which link. Each test builds its entries with entry(), serves them and their
 * pages through start(), then drives the list with tap() or longPress(). tap() returns the next
 * AlertDialog to appear; longPress() returns the next started activity. The helpers share the
 * server, the Main activity and Robolectric's shadows. Because click() clears started activities
 * and several steps compare against the latest dialog, calls must be made in order.
 */
package mobile.football.plus.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.opener.adapter.MediaItem;
import com.woxthebox.draglistview.DragListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobile.football.plus.guide.activity.Main;
import mobile.football.plus.guide.playertype.BackgroundPlayer;
import mobile.football.plus.guide.playertype.MainPlayer;
import mobile.football.plus.guide.playertype.PopupPlayer;
import mobile.football.plus.guide.playertype.WebPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/**
 * A tapped or long-pressed row of Main's list reaches the right player with the
 * right link, through the resolvers, the media menu and PlayerLauncher's routes.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenEntryTest {
    /**
     * Base URL that every served page, the media list and the report endpoint are reached under;
     * the server stores paths relative to the host, hence the "oe/" prefix used with serve() and
     * requests().
     */
    private static final String PAGES = "http://127.0.0.1:8081/oe/";
    /**
     * Entry fields in the order entry() fills them; the values array there must have the same
     * length (17) and order.
     */
    private static final String[] KEYS = {"MediaNo", "MediaName", "CategoryNo", "CategoryName", "Description", "MediaLogo", "MediaUrl", "MediaType", "PlayerType", "PlayerControl", "OpenType", "PatternText", "StaticText", "LinkIndex", "Headers", "UserAgent", "LastUpdate"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The "DB" preferences hold the server URLs set in start() and the flags the tests flip.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("DB", 0);
    /**
     * Replaced by start() in each test; last() and the request counts read from it.
     */
    private AppServer server;
    /**
     * Set by start() once the activity is set up; dragList() finds the list view through it.
     */
    private Main main;

    @Test
    public void tapResolvesEachOpenTypeWithTheEntrysHeaders() throws Exception {
        // One page serves two patterns: entry 6 captures the quoted file link and entry 7 captures
        // the digits after id=.
        String page = "<script>file: \"http://cdn.test/pat.mp4\"; id=42</script>";
        // Entry 5 differs from 4 only in LinkIndex "1", which picks the second m3u8 link without a
        // chooser.
        start(entry("1", "callback", PAGES + "page.html", "mainplayer", "", PAGES + "cb.php", ""),
                entry("2", "jsonitem", PAGES + "item.json", "mainplayer", "", "", ""),
                entry("3", "graphm3u8", PAGES + "one.html", "mainplayer", "", "", ""),
                entry("4", "graphm3u8", PAGES + "two.html", "mainplayer", "", "", ""),
                entry("5", "graphm3u8", PAGES + "two.html", "mainplayer", "", "", "1"),
                entry("6", "pattern", PAGES + "page.html", "mainplayer", "file: \"(.*?)\"", "", ""),
                entry("7", "staticpattern", PAGES + "page.html", "mainplayer", "id=(\\d+)", "http://cdn.test/live/", ""));
        server.serve("oe/page.html", page);
        server.serve("oe/cb.php", item("http://cdn.test/cb.mp4").toString());
        server.serve("oe/item.json", item("http://cdn.test/item.mp4").toString());
        // The link is JSON-escaped with \/; the assertion for entry 3 expects the unescaped URL,
        // so the resolver must undo the escaping.
        server.serve("oe/one.html", "{\"src\":\"http:\\/\\/cdn.test\\/one.m3u8\"}");
        // Two m3u8 links, one bare and one in an href, so entry 4 offers both.
        server.serve("oe/two.html", "http://cdn.test/a.m3u8 <a href=\"http://cdn.test/b.m3u8\">");

        assertEquals("http://cdn.test/cb.mp4", playFrom(tap("1")));
        // The callback flow posts to cb.php; as the assertions show, the posted form field
        // "source" carries the page text fetched first.
        AppServer.Request callback = last("cb.php", "1");
        assertEquals("POST", callback.method);
        assertEquals(page, callback.form.get("source"));
        // Checks that the page fetch before the callback also carried entry 1's headers.
        last("page.html", "1");
        assertEquals("http://cdn.test/item.mp4", playFrom(tap("2")));
        last("item.json", "2");
        assertEquals("http://cdn.test/one.m3u8", playFrom(tap("3")));
        last("one.html", "3");
        // Entry 4's tap shows a link chooser, not the media menu; the two links give a count of 2.
        AlertDialog chooser = tap("4");
        assertEquals(2, chooser.getListView().getCount());
        // Picks position 1, so the second link (b.m3u8) should reach the player.
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("http://cdn.test/b.m3u8", playFrom(dialogAfter(chooser)));
        assertEquals("http://cdn.test/b.m3u8", playFrom(tap("5")));
        assertEquals("http://cdn.test/pat.mp4", playFrom(tap("6")));
        last("page.html", "6");
        assertEquals("http://cdn.test/live/42", playFrom(tap("7")));
        last("page.html", "7");
    }

    @Test
    public void failuresToastAndNotFoundIsReported() throws Exception {
        // The three entries fail in different ways: no m3u8 in the page, a page the server does
        // not serve, and an open type this code rejects.
        start(entry("8", "graphm3u8", PAGES + "none.html", "mainplayer", "", "", ""),
                entry("9", "pattern", PAGES + "missing.html", "mainplayer", "(.*)", "", ""),
                entry("10", "magnet", PAGES + "none.html", "mainplayer", "", "", ""));
        server.serve("oe/none.html", "no stream here");
        click("8", false);
        awaitToast(R.string.opentype_Notfound);
        // The not-found case alone triggers a report, posted with MediaNo and Status "fail".
        await("report", () -> server.requests("oe/report.php").size() == 1);
        AppServer.Request report = server.requests("oe/report.php").get(0);
        assertEquals("8", report.form.get("MediaNo"));
        assertEquals("fail", report.form.get("Status"));
        click("9", false);
        awaitToast(R.string.opentype_Error);
        click("10", false);
        awaitToast(R.string.opentype_IncompatibleContent);
        // Still one report after entries 9 and 10, so neither the error nor the incompatible case
        // posts one.
        assertEquals(1, server.requests("oe/report.php").size());
        // click() clears started activities before each press, so null here means entry 10 started
        // none.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mediaMenuItemsDoTheirPart() throws Exception {
        String url = "http://cdn.test/menu.m3u8";
        start(entry("20", "direct", url, "mainplayer", "", "", ""));
        // Menu item 1 hands the link to any video app through a typed VIEW intent.
        choose(tap("20"), 1);
        Intent playWith = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, playWith.getAction());
        assertEquals("video/*", playWith.getType());
        assertEquals(url, playWith.getDataString());

        // With overlays allowed, item 2 starts PopupPlayer as a service and stores the link and
        // headers in preferences.
        ShadowSettings.setCanDrawOverlays(true);
        choose(tap("20"), 2);
        // The popup and background starts run after a delay, so the looper is advanced before
        // checking.
        pump(600);
        assertEquals(app.getString(R.string.standoutplayer_ToastMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(url, prefs.getString("PopupPlayer_MediaUrl", null));
        assertEquals("{\"X-Test\":\"h20\"}", prefs.getString("PopupPlayer_Headers", null));
        assertEquals(PopupPlayer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        choose(tap("20"), 3);
        pump(600);
        Intent background = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundPlayer.class.getName(), background.getComponent().getClassName());
        assertEquals(url, background.getStringExtra("MediaUrl"));
        assertEquals("UA20", background.getStringExtra("UserAgent"));

        // Counts fetches so far, so the await below only succeeds on a new fetch after item 5.
        int fetches = server.requests("medialist.php").size();
        choose(tap("20"), 5);
        await("list fetched again", () -> server.requests("medialist.php").size() > fetches);
        // The refetch sends UpdateTime "0", asking for the whole list again.
        assertEquals("0", server.requests("medialist.php").get(fetches).form.get("UpdateTime"));
        await("list rebuilt", () -> !Main.media_list.isEmpty());

        // Item 6 switches the list to a grid and keeps the choice in UseGridView.
        choose(tap("20"), 6);
        assertTrue(prefs.getBoolean("UseGridView", false));
        assertTrue(dragList().getRecyclerView().getLayoutManager() instanceof GridLayoutManager);

        // Item 4 turns on dragging in the list.
        choose(tap("20"), 4);
        assertTrue(dragList().isDragEnabled());
    }

    @Test
    public void longPressOpensTheEntrysOwnPlayerAtOnce() throws Exception {
        start(entry("30", "direct", "http://cdn.test/web.html", "webplayer", "", "", ""));
        // Remembered so the final assertion can show that the long press opened no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent web = longPress("30");
        assertEquals(WebPlayer.class.getName(), web.getComponent().getClassName());
        assertEquals("http://cdn.test/web.html", web.getStringExtra("MediaUrl"));
        assertEquals("{\"X-Test\":\"h30\"}", web.getStringExtra("Headers"));
        assertEquals("UA30", web.getStringExtra("UserAgent"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainPlayerRoutesAndMxPlayer() throws Exception {
        // All three player types route to MainPlayer unless UseMXPlayer is set.
        start(entry("31", "direct", "http://cdn.test/31.m3u8", "defaultplayer", "", "", ""),
                entry("32", "direct", "http://cdn.test/32.m3u8", "vitamioplayer", "", "", ""),
                entry("33", "direct", "http://cdn.test/33.m3u8", "mediaplayer", "", "", ""));
        for (String no : new String[]{"31", "32", "33"}) {
            Intent player = longPress(no);
            assertEquals(MainPlayer.class.getName(), player.getComponent().getClassName());
            assertEquals("http://cdn.test/" + no + ".m3u8", player.getStringExtra("MediaUrl"));
        }
        prefs.edit().putBoolean("UseMXPlayer", true).commit();
        // MX Player is not installed yet: nothing starts, a toast appears and the flag is cleared.
        assertNull(longPress("31"));
        assertEquals(app.getString(R.string.settings_UseMXPlayer_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(!prefs.getBoolean("UseMXPlayer", true));

        install("com.mxtech.videoplayer.ad");
        prefs.edit().putBoolean("UseMXPlayer", true).commit();
        Intent mx = longPress("31");
        assertEquals(Intent.ACTION_VIEW, mx.getAction());
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen", mx.getComponent().getClassName());
        assertEquals("http://cdn.test/31.m3u8", mx.getDataString());
        // Headers go to MX Player as one flat array of name/value pairs, User-Agent first, then
        // the entry's own headers.
        assertArrayEquals(new String[]{"User-Agent", "UA31", "X-Test", "h31"}, mx.getStringArrayExtra("headers"));
    }

    @Test
    public void outsideRoutesOpenAppsBrowserOrPrompt() throws Exception {
        // A "#" splits a package name from the link or data given to it; entry 45 has an empty
        // part after "#" and entry 46 has no "#".
        start(entry("40", "direct", "com.installed.app#http://cdn.test/target", "actionview", "", "", ""),
                entry("41", "direct", "com.missing.app#http://cdn.test/x", "actionview", "", "", ""),
                entry("42", "direct", "http://cdn.test/site", "openbrowser", "", "", ""),
                entry("43", "direct", "com.installed.app#start", "applaunch", "", "", ""),
                entry("44", "direct", "http://cdn.test/popup.m3u8", "popupplayer", "", "", ""),
                entry("45", "direct", "com.missing.app#", "applaunch", "", "", ""),
                entry("46", "direct", "com.installed.app", "applaunch", "", "", ""),
                entry("47", "direct", "foo://host/id", "openbrowser", "", "", ""));
        // The installed app gets a launcher activity so applaunch can find its start component.
        install("com.installed.app");
        ComponentName home = new ComponentName("com.installed.app", "com.installed.app.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, launcher);
        // as on a device, a view that no app takes throws; a browser takes http, a store market
        ComponentName webApp = new ComponentName("com.browser", "com.browser.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(webApp);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(webApp, web);
        // With checking on, starting an intent that no activity resolves throws, which lets entry
        // 47's foo: link reach the incompatible-content path.
        shadowOf(app).checkActivities(true);
        Intent target = longPress("40");
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("http://cdn.test/target", target.getDataString());
        assertNull(longPress("47"));
        assertEquals(app.getString(R.string.playertypes_IncompatibleContent), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the later incompatible check for entry 46 cannot pass on this one.
        ShadowToast.reset();

        Dialog before = ShadowDialog.getLatestDialog();
        // A missing package opens an install prompt, not an activity; its positive button opens
        // the store page.
        longPress("41");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt != before && prompt.isShowing());
        shadowOf(app).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(10);
        assertEquals("market://details?id=com.missing.app", shadowOf(app).getNextStartedActivity().getDataString());
        // Turned off again so later intents, such as the Custom Tabs one, are recorded without
        // needing a resolver.
        shadowOf(app).checkActivities(false);

        Intent browser = longPress("42");
        assertEquals("http://cdn.test/site", browser.getDataString());
        // The session extra shows the browser was opened as a Custom Tab.
        assertTrue(browser.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // Entry 43 starts the app's launcher activity and passes "start" as the data.
        Intent launched = longPress("43");
        assertEquals(home, launched.getComponent());
        assertEquals("start", launched.getDataString());
        Dialog installed = ShadowDialog.getLatestDialog();
        longPress("45");
        AlertDialog appPrompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(appPrompt != installed && appPrompt.isShowing());
        appPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(10);
        assertEquals("market://details?id=com.missing.app", shadowOf(app).getNextStartedActivity().getDataString());
        // Without "#", entry 46 is treated as incompatible: no activity starts and a toast
        // appears.
        assertNull(longPress("46"));
        assertEquals(app.getString(R.string.playertypes_IncompatibleContent), ShadowToast.getTextOfLatestToast());

        // Without overlay permission, the popup route shows a dialog instead of starting the
        // service; its positive button opens the overlay permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        longPress("44");
        pump(600);
        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(overlay != appPrompt && overlay.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(10);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void interstitialGateLetsThePlayThrough() throws Exception {
        // Consent and the interstitial flag are set so the ad gate runs before playing.
        app.getSharedPreferences("mobileads_consent", 0).edit().putString("consent_status", "PERSONALIZED").commit();
        prefs.edit().putBoolean("AdMobInterstitialAds", true).putInt("AdsTimeout", 3600).commit();
        // Zero so the gate is due on the first tap.
        Main.nextAds = 0;
        start(entry("50", "direct", "http://cdn.test/50.m3u8", "mainplayer", "", "", ""));
        // no ad network has an ad: the StartApp ad is not displayed, and the entry plays all the same
        assertEquals("http://cdn.test/50.m3u8", playFrom(tap("50")));
        // nextAds stays 0 after a play with no ad shown, and a second tap still reaches the
        // player.
        assertEquals(0, Main.nextAds);
        assertEquals("http://cdn.test/50.m3u8", playFrom(tap("50")));
    }

    private static JSONObject entry(String no, String openType, String url, String playerType, String pattern, String staticText, String linkIndex) throws Exception {
        // Headers and UserAgent carry the entry number ("h20", "UA20") so last() and the player
        // assertions can tell entries apart; PlayerControl is "true" and the other unused fields
        // are empty.
        String[] values = {no, "N" + no, "1", "C", "", "", url, "", playerType, "true", openType, pattern, staticText, linkIndex, "{\"X-Test\":\"h" + no + "\"}", "UA" + no, ""};
        JSONObject entry = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) entry.put(KEYS[i], values[i]);
        return entry;
    }

    /** A jsonitem/callback answer: the twelve keys, opening the link directly. */
    private static JSONObject item(String url) throws Exception {
        JSONObject item = entry("0", "direct", url, "mainplayer", "", "", "");
        // Removes five of the seventeen keys, leaving the twelve that a resolver answer carries.
        for (String key : new String[]{"CategoryNo", "CategoryName", "Description", "MediaLogo", "LastUpdate"}) item.remove(key);
        return item;
    }

    private void start(JSONObject... entries) throws Exception {
        server = StandIns.start();
        // Categories are empty and the entries are the whole media list, served as Main's list
        // source.
        server.serve("medialist.php", new JSONObject().put("CategoryList", new JSONArray()).put("MediaList", new JSONArray(java.util.Arrays.asList(entries))).toString());
        prefs.edit().putString("MediaServerUrl", PAGES + "medialist.php").putString("ReportServerUrl", PAGES + "report.php").commit();
        // Preferences must be written before the activity is built, so Main reads these URLs on
        // its first fetch.
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Waits both for the parsed list and for at least one bound row, since click() needs view
        // holders.
        await("list shown", () -> Main.media_list.size() == entries.length && dragList().getRecyclerView().getChildCount() > 0);
    }

    private DragListView dragList() {
        return (DragListView) main.findViewById(R.id.mediaDragList);
    }

    /** Taps (or long-presses) the entry's row once Main's one-second click lock is over. */
    private void click(String no, boolean longPress) {
        // 1100 ms passes the one-second click lock that a previous press may have started.
        pump(1100);
        // Clears earlier starts so that longPress() and playFrom() read only what this press
        // starts.
        shadowOf(app).clearNextStartedActivities();
        int index = 0;
        // The index is the entry's position in Main.media_list; the number must be in the list,
        // because the view holder lookup needs a real position.
        for (MediaItem item : Main.media_list) if (!item.getMediaNo().equals(no)) index++; else break;
        RecyclerView list = dragList().getRecyclerView();
        // Scrolling and then running the looper for 20 ms lets the row be laid out before its
        // holder is read.
        list.scrollToPosition(index);
        pump(20);
        View row = list.findViewHolderForAdapterPosition(index).itemView;
        if (longPress) row.performLongClick(); else row.performClick();
    }

    private AlertDialog tap(String no) {
        // Noting the current dialog lets dialogAfter() wait for one opened by this tap rather than
        // an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(no, false);
        return dialogAfter(before);
    }

    private Intent longPress(String no) {
        click(no, true);
        // Resolvers and routes may post their start, so the looper runs 150 ms before reading the
        // started activity, which is null when nothing started.
        pump(150);
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog dialogAfter(Dialog before) {
        // A new showing AlertDialog is required, because closed or earlier dialogs stay in the
        // shadow's history.
        await("dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != before && dialog instanceof AlertDialog && dialog.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(AlertDialog dialog, int item) {
        // Clears earlier starts so the menu item's own intent is the next one read.
        shadowOf(app).clearNextStartedActivities();
        dialog.getListView().performItemClick(null, item, item);
    }

    /** "Play" in the media menu: gives the started MainPlayer's MediaUrl. */
    private String playFrom(AlertDialog menu) {
        // Checks that position 0 is the Play item before clicking it, so a changed menu order
        // fails here instead of playing the wrong item.
        assertEquals(app.getString(R.string.open_menu_Play), menu.getListView().getAdapter().getItem(0).toString());
        choose(menu, 0);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPlayer.class.getName(), player.getComponent().getClassName());
        return player.getStringExtra("MediaUrl");
    }

    /** The latest request to path, checked to carry entry no's Headers and UserAgent. */
    private AppServer.Request last(String path, String no) {
        java.util.List<AppServer.Request> requests = server.requests("oe/" + path);
        AppServer.Request request = requests.get(requests.size() - 1);
        // Headers are looked up by lower-case name.
        assertEquals("h" + no, request.headers.get("x-test"));
        assertEquals("UA" + no, request.headers.get("user-agent"));
        return request;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package with the shadow package manager so installed-package checks
        // succeed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void awaitToast(int text) {
        await("toast " + app.getString(text), () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pump(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(String what, BooleanSupplier condition) {
        // At most 300 rounds, each running the looper for 10 ms and then sleeping 20 ms, roughly 3
        // s of looper time and 6 s of wall time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            pump(10);
            try {
                // The sleep gives real time to work off the main looper, such as server requests,
                // while the looper stands still.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that never held fails with its
        // description.
        assertTrue(what, condition.getAsBoolean());
    }
}
