/*
 * Drives Main through Robolectric against an AppServer that answers media.php, checking what the
 * user sees after each fetch. Every test starts Main through start(), which ends the previous
 * activity, resets toasts and sets the next answer, so one test can restart Main several times and
 * watch the cache at work. Preferences in "DB" and the static Main.media_list outlive each
 * activity, and the tests rely on that for caching, favourites, hidden categories, order and grid
 * mode. Waits go through until(), which alternates real sleeps with steps of the main looper, and
 * rows, categories and menus are read back from the shown views.
 */
package mobile.football.plus.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.opener.AppUtils;
import com.media.opener.adapter.CategoryItem;
import com.woxthebox.draglistview.DragListView;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import mobile.football.plus.guide.activity.Contact;
import mobile.football.plus.guide.activity.Main;
import mobile.football.plus.guide.activity.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/**
 * Main's channel list: fetching and caching the list in every layout, filtering by
 * search, category, favourites and hidden categories, and arranging it (sort, reset, grid, MENU
 * key, back).
 */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    /**
     * The row names of LIST in server order; an unfiltered view should show exactly these.
     */
    private static final List<String> ALL = Arrays.asList("Match Day", "Goal TV", "Stadium Radio");
    /**
     * Main's own "All categories" row followed by LIST's two categories.
     */
    private static final List<String> CATEGORIES = Arrays.asList("All categories", "Sports", "Radio");
    /**
     * Key order for the category objects that json() fills from its values.
     */
    private static final String CATEGORY = "CategoryNo CategoryName Description CategoryLogo";
    /**
     * Two categories and three media: 101 and 102 in Sports, 201 in Radio.
     */
    private static final String LIST = "{\"CategoryList\":[" + json(CATEGORY, "1", "Sports") + "," + json(CATEGORY, "2", "Radio") + "],\"MediaList\":["
            + media("101", "Match Day", "1", "Sports") + "," + media("102", "Goal TV", "1", "Sports") + "," + media("201", "Stadium Radio", "2", "Radio") + "]}";
    private AppServer server;
    private SharedPreferences prefs;
    private ActivityController<Main> controller;

    @Before
    public void setUp() throws Exception {
        // MediaServerUrl points Main at the AppServer's media.php path, so every fetch in these
        // tests reaches it.
        server = StandIns.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DB", Context.MODE_PRIVATE);
        // commit rather than apply, so the URL is written before any Main is built.
        prefs.edit().putString("MediaServerUrl", "http://127.0.0.1:8081/list/media.php").commit();
    }

    /** A JSON list shows; "pass", an unchanged hash and a server error show the cached one. */
    @Test
    public void listIsFetchedShownAndCachedForTheNextStart() throws Exception {
        Main main = start(LIST);
        await(() -> rows(main), ALL);
        assertEquals(CATEGORIES, categories(main));
        // Nothing is cached on the first start, so the request carries UpdateTime 0.
        assertEquals("0", last().form.get("UpdateTime"));
        assertTrue(ShadowToast.showedToast("The list was updated."));
        // The stored hash is what the next start compares against.
        assertEquals(AppUtils.hashOf(LIST), prefs.getString("MediaListHash", ""));
        // Only the null answer, a 404, should raise the unreachable toast, and none of the three
        // may announce an update.
        for (String answer : new String[]{"pass", null, LIST}) {
            Main next = start(answer);
            await(() -> rows(next), ALL);
            assertEquals(CATEGORIES, categories(next));
            assertEquals(answer == null, ShadowToast.showedToast("The server could not be reached."));
            assertFalse(ShadowToast.showedToast("The list was updated."));
        }
        // Once a list is cached, the request carries the stored LastUpdate instead of 0.
        assertEquals(String.valueOf(prefs.getLong("LastUpdate", 0)), last().form.get("UpdateTime"));
        // With AutoMediaListUpdate off a new list waits for the Snackbar's Update action, the cached one shows meanwhile
        prefs.edit().putBoolean("AutoMediaListUpdate", false).commit();
        Main last = start("{\"MediaList\":[" + media("301", "New One", "3", "News") + "]}");
        // The Update action appears only after the fetch returns, so it is polled for.
        View update = until(() -> find(last.getWindow().getDecorView(), "Update"), v -> v != null);
        assertEquals(ALL, rows(last));
        update.performClick();
        // After the action the new list replaces the cached one, with its own News category.
        await(() -> rows(last), Arrays.asList("New One"));
        assertEquals(Arrays.asList("All categories", "News"), categories(last));
    }

    /** The two other JSON layouts, M3U and XML (an item over several lines) each bring their own categories and rows; a broken answer ends the refresh. */
    @Test
    public void everyListLayoutShowsItsCategoriesAndRows() throws Exception {
        // The key names are single letters, yet the values follow the order of CATEGORY and
        // media(), and the test still expects Court TV under Tennis.
        String xy = "{\"X\":[" + json("A B C D E", "5", "Tennis") + "],\"Y\":[" + json("A B C D G H I J E F K L M R N O", "501", "Court TV", "5", "Tennis", "http://x/c", "mainplayer", "true", "direct") + "]}";
        // The first entry has a group-title and brings the Music category; the second has none and
        // only adds a row.
        String m3u = "#EXTM3U\r\n#EXTINF:-1 group-title=\"Music\",Song FM\r\nhttp://x/song\r\n#EXTINF:-1,Plain TV\r\nhttp://x/plain\r\n";
        // Keys named as listed here, with the leading values in the same order as media().
        String kanallar = "{\"Kanallar\":[" + json("KanalNo KanalAdi KategoriNo KategoriAdi ServerUrl PlayerType PlayerControl OpenType Aciklama KanalLogo PatternText StaticText LinkIndex Headers UserAgent SonGuncellemeTarihi",
                "7", "Haber TV", "8", "News", "http://x/h", "mainplayer", "true", "direct") + "]}";
        // The first item spreads over several lines; the second has no link and is expected not to
        // show.
        String xml = "<?xml version=\"1.0\"?>\n<items>\n<item>\n  <title>Xml TV</title>\n  <link>http://x/go?url=http://x/xml</link>\n</item>\n<item><title>No Link</title></item></items>";
        Main main = start(xy);
        await(() -> rows(main), Arrays.asList("Court TV"));
        assertEquals(Arrays.asList("All categories", "Tennis"), categories(main));
        // Each row holds an answer, then its expected rows and categories, each joined with |.
        String[][] expected = {{m3u, "Song FM|Plain TV", "All categories|Music"}, {kanallar, "Haber TV", "All categories|News"}, {xml, "Xml TV", "All categories"}};
        for (String[] each : expected) {
            server.serve("media.php", each[0]);
            main.onRefresh();
            // The pipe is escaped because split takes a regular expression.
            await(() -> rows(main), Arrays.asList(each[1].split("\\|")));
            assertEquals(Arrays.asList(each[2].split("\\|")), categories(main));
        }
        // An answer in none of the layouts should end the refresh and leave the last rows, Xml TV,
        // in place.
        server.serve("media.php", "<html>Bad Gateway</html>");
        main.onRefresh();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // until returns the first non-refreshing value, so the assert fails only if the indicator
        // is still on after the whole wait.
        assertFalse(until(() -> swipe.isRefreshing(), refreshing -> !refreshing));
        assertTrue(ShadowToast.showedToast("The list could not be updated."));
        assertEquals(Arrays.asList("Xml TV"), rows(main));
    }

    /** Search, a category, favourites on and off, and a hidden category kept across restarts. */
    @Test
    public void searchCategoryFavouritesAndHiddenCategoryFilterTheRows() throws Exception {
        Main main = start(LIST);
        await(() -> rows(main), ALL);
        find(main.getWindow().getDecorView(), "Search").performClick();
        // The SearchView appears only after the Search button is clicked, so it is polled for.
        SearchView search = (SearchView) until(() -> find(main.getWindow().getDecorView(), v -> v instanceof SearchView), v -> v != null);
        // true submits at once; the lower-case "goal" is expected to find Goal TV.
        search.setQuery("goal", true);
        await(() -> rows(main), Arrays.asList("Goal TV"));
        // The filtered row's click reaches Main with the entry's place in Main.media_list
        AlertDialog menu = clickRow(main, "Goal TV");
        assertNotNull(find(menu.getWindow().getDecorView(), "Goal TV"));
        menu.dismiss();
        main.findViewById(R.id.nav_Category).performClick();
        ListView lv = main.findViewById(R.id.CategoryList);
        View radio = row(lv, "Radio");
        // The click carries the row's real adapter position, as a tap would.
        lv.performItemClick(radio, lv.getPositionForView(radio), 0);
        await(() -> rows(main), Arrays.asList("Stadium Radio"));
        // The title follows the chosen category and returns to the app name after back.
        assertEquals("Radio", main.getTitle().toString());
        main.onBackPressed();
        await(() -> rows(main), ALL);
        assertEquals("Football Plus Guide", main.getTitle().toString());
        // Star on, favourites filter, star off within the filter
        row(list(main), "Match Day").findViewById(R.id.FavoriteButton).performClick();
        assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
        // The favourite is stored by media number as a JSON array.
        assertEquals("[\"101\"]", prefs.getString("Favorites", ""));
        main.findViewById(R.id.nav_Favorite).performClick();
        await(() -> rows(main), Arrays.asList("Match Day"));
        assertEquals("Favorites", main.getTitle().toString());
        row(list(main), "Match Day").findViewById(R.id.FavoriteButton).performClick();
        assertEquals("Removed from favorites.", ShadowToast.getTextOfLatestToast());
        // Unstarring inside the favourites filter empties it, and the empty view shows.
        await(() -> rows(main), new ArrayList<String>());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mediaDragListEmpty).getVisibility());
        main.onBackPressed();
        await(() -> rows(main), ALL);
        // Hiding a category takes its media out of the list, also after a restart
        main.findViewById(R.id.nav_Category).performClick();
        // Hiding Sports leaves only Radio's row.
        row(lv, "Sports").findViewById(R.id.VisibilityButton).performClick();
        await(() -> rows(main), Arrays.asList("Stadium Radio"));
        // Restarting with "pass" keeps the cached list, and Sports stays hidden.
        Main next = start("pass");
        await(() -> rows(next), Arrays.asList("Stadium Radio"));
    }

    /** Sort by drag, the saved order at the next start, then reset to the server's order. */
    @Test
    public void sortedOrderIsSavedAndResetSyncsAgain() throws Exception {
        Main main = start(LIST);
        await(() -> rows(main), ALL);
        // Sort mode comes from the media row's menu.
        pick(clickRow(main, "Match Day"), "Sort");
        DragListView list = main.findViewById(R.id.mediaDragList);
        assertTrue(list.isDragEnabled());
        // The drag handle shows only once sort mode is on, so the drag waits for it.
        View handle = until(() -> row(list(main), "Match Day").findViewById(R.id.DragLogo), v -> v.getVisibility() == View.VISIBLE);
        drag(list, handle, row(list(main), "Stadium Radio"));
        // Match Day ends at index 2, last of three, in the static Main.media_list.
        await(() -> Main.media_list.get(2).getMediaName(), "Match Day");
        main.onBackPressed();
        assertFalse(list.isDragEnabled());
        // The saved order is checked by where the names sit in the stored text, not by parsing it.
        until(() -> prefs.getString("MediaListData", ""), saved -> saved.indexOf("Match Day") > saved.indexOf("Stadium Radio"));
        Main next = start("pass");
        await(() -> rows(next), Arrays.asList("Goal TV", "Stadium Radio", "Match Day"));
        server.serve("media.php", LIST);
        // Reset fetches LIST again, restoring the server's order.
        pick(clickRow(next, "Goal TV"), "Reset");
        await(() -> rows(next), ALL);
        // The reset request sends UpdateTime 0, as on a first start.
        assertEquals("0", last().form.get("UpdateTime"));
    }

    /** Grid view kept across restarts, the MENU key menu, back out of a filter, double back. */
    @Test
    public void gridMenuKeyAndBack() throws Exception {
        Main main = start(LIST);
        await(() -> rows(main), ALL);
        pick(clickRow(main, "Match Day"), "Grid view");
        // Grid mode swaps the RecyclerView's layout manager.
        assertTrue(list(main).getLayoutManager() instanceof GridLayoutManager);
        Main next = start("pass");
        await(() -> rows(next), ALL);
        assertTrue(list(next).getLayoutManager() instanceof GridLayoutManager);
        pick(menuKey(next), "List view");
        assertFalse(list(next).getLayoutManager() instanceof GridLayoutManager);
        // The default true makes this check fail if the key was never written.
        assertFalse(prefs.getBoolean("UseGridView", true));
        pick(menuKey(next), "Contact");
        assertEquals(Contact.class.getName(), started(next));
        pick(menuKey(next), "Settings");
        assertEquals(Settings.class.getName(), started(next));
        pick(menuKey(next), "Favorites");
        assertEquals("Favorites", next.getTitle().toString());
        pick(menuKey(next), "Categories");
        ListView categories = next.findViewById(R.id.CategoryList);
        assertEquals(View.VISIBLE, categories.getVisibility());
        next.onBackPressed();
        // The first back only hides the category list.
        assertEquals(View.INVISIBLE, categories.getVisibility());
        next.onBackPressed();
        assertEquals("Football Plus Guide", next.getTitle().toString());
        // Back twice within 2 s exits; a later second back only warns again
        next.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time let the pending exit lapse, so the next back warns again
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next.onBackPressed();
        assertFalse(next.isFinishing());
        // Two warnings so far, one per lapsed back press.
        assertEquals(2, ShadowToast.shownToastCount());
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    // Starts a new Main (ending the one before) with the media server answering answer (null: 404)
    private Main start(String answer) {
        // pause, stop and destroy in the order of a real exit, so the earlier Main's onDestroy
        // runs before the next is built.
        if (controller != null) controller.pause().stop().destroy();
        // Toasts are cleared so the showedToast checks see only this start's.
        ShadowToast.reset();
        server.serve("media.php", answer);
        // setup runs create, start and resume, so the fetch begins here.
        controller = Robolectric.buildActivity(Main.class).setup();
        return controller.get();
    }

    private AppServer.Request last() {
        List<AppServer.Request> requests = server.requests("media.php");
        // The newest media.php request; this throws when none was made.
        return requests.get(requests.size() - 1);
    }

    private static <T> void await(Callable<T> actual, T expected) throws Exception {
        // The assert shows the last value read when it never matched within until's limit.
        assertEquals(expected, until(actual, v -> Objects.equals(v, expected)));
    }

    // Runs the main looper (10 ms of its clock a turn) until the value is right, at most 10 s
    private static <T> T until(Callable<T> actual, Predicate<T> ok) throws Exception {
        T value = actual.call();
        // 500 turns of 20 ms real sleep give about 10 s for background work, while each 10 ms
        // looper step runs posted main-thread work, 5 s of looper clock in all.
        for (int i = 0; i < 500 && !ok.test(value); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            value = actual.call();
        }
        return value;
    }

    private static RecyclerView list(Main main) {
        return ((DragListView) main.findViewById(R.id.mediaDragList)).getRecyclerView();
    }

    private static List<String> rows(Main main) {
        List<String> names = new ArrayList<String>();
        // Only laid-out children are read, so rows off screen do not count.
        for (int i = 0; i < list(main).getChildCount(); i++) {
            names.add(((TextView) list(main).getChildAt(i).findViewById(R.id.MediaName)).getText().toString());
        }
        return names;
    }

    // The row of a list (media or category) that shows name, once it is shown
    private static View row(ViewGroup list, String name) throws Exception {
        // The row is taken as the parent of the matching TextView.
        return (View) until(() -> find(list, name), v -> v != null).getParent();
    }

    private static List<String> categories(Main main) {
        ListView lv = main.findViewById(R.id.CategoryList);
        List<String> names = new ArrayList<String>();
        // Read from the adapter, so every category counts, shown or not.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((CategoryItem) lv.getAdapter().getItem(i)).getCategoryName());
        return names;
    }

    // Clicks a media row once the click lock of an earlier click is over; returns the media menu
    private static AlertDialog clickRow(Main main, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The earlier dialog is kept so the wait ends only on a different, showing one.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list(main), name).performClick();
        return (AlertDialog) until(() -> ShadowDialog.getLatestDialog(), d -> d != before && d != null && d.isShowing());
    }

    private static String started(Main main) {
        // Takes the next started Intent from the shadow, so each call sees a new one.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static AlertDialog menuKey(Main main) throws Exception {
        // onKeyDown must report the MENU key as handled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog dialog, String label) {
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                // The position doubles as the id; idle then runs the chosen action before
                // returning.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test instead of doing nothing.
        throw new AssertionError(label + " not in the menu");
    }

    // Drags the row of handle onto the row target, as a finger on the drag handle would
    private static void drag(DragListView list, View handle, View target) throws Exception {
        int[] origin = new int[2], from = new int[2], to = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(from);
        target.getLocationInWindow(to);
        // Coordinates are relative to the list: window positions minus the list's origin, at the
        // handle's centre.
        float x = from[0] - origin[0] + handle.getWidth() / 2f;
        float y = from[1] - origin[1] + handle.getHeight() / 2f;
        // Ends three quarters down the target row, so the dragged row passes the target's middle.
        float endY = to[1] - origin[1] + target.getHeight() * 0.75f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms of looper time apart, a tenth of the way each; e.g. y 50 to endY 250
        // moves 20 px a step.
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (endY - y) * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
    }

    private static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    // The first shown view of root's tree that matches
    private static View find(View view, Predicate<View> match) {
        // A hidden view is skipped with its whole subtree, so only shown views can match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        // Children are searched depth-first, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    // A JSON object of the space-separated keys: the values given first, "" for the rest
    private static String json(String keys, String... values) {
        // Example: json("A B C", "1") gives {"A":"1","B":"","C":""}.
        StringBuilder json = new StringBuilder();
        String[] names = keys.split(" ");
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "{\"" : ",\"").append(names[i]).append("\":\"").append(i < values.length ? values[i] : "").append('"');
        }
        return json.append('}').toString();
    }

    private static String media(String no, String name, String categoryNo, String categoryName) {
        // Fills the first eight fields; the URL is the AppServer's /live/ path plus the media
        // number, and the rest stays empty.
        return json("MediaNo MediaName CategoryNo CategoryName MediaUrl PlayerType PlayerControl OpenType Description MediaLogo MediaType PatternText StaticText LinkIndex Headers UserAgent LastUpdate",
                no, name, categoryNo, categoryName, "http://127.0.0.1:8081/live/" + no, "mainplayer", "true", "direct");
    }
}
