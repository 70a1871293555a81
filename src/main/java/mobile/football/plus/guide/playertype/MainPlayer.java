/*
 * Plays one stream at a time in an ExoPlayer and lets the user swap it for another without leaving
 * the screen. onCreate copies the Intent extras into the stream fields and posts the prepare step;
 * onResume posts a resume, onPause only pauses, and onDestroy clears the handler before releasing
 * the player. A chosen side-list row goes to MediaOpener, and handlePlaybackMessage takes a
 * resolved entry from a Message's Bundle, reports the old stream stopped and the new one started,
 * releases the player and posts a new prepare. The stream fields are the shared state read by
 * reportEvent and by the popup and background menu entries.
 */
package mobile.football.plus.guide.playertype;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.media.list.adapter.MediaListAdapter;
import com.media.opener.AdReq;
import com.media.opener.AppUtils;
import com.media.opener.MediaOpener;
import com.media.opener.PlayerLauncher;
import com.media.opener.ServerReporter;
import com.media.opener.adapter.CategoryItem;
import com.media.opener.adapter.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.activity.Main;
import mobile.football.plus.guide.helpers.CategoryClickListener;
import mobile.football.plus.guide.helpers.ControllerVisibilityListener;
import mobile.football.plus.guide.helpers.ItemClickListener;
import mobile.football.plus.guide.helpers.ItemLongClickListener;
import mobile.football.plus.guide.helpers.MenuClickListener;
import mobile.football.plus.guide.helpers.OpenOverlaySettingsListener;
import mobile.football.plus.guide.helpers.PlaybackLoadCallback;
import mobile.football.plus.guide.helpers.PlayerDialogRunnable;
import mobile.football.plus.guide.helpers.PlayerPrepareRunnable;
import mobile.football.plus.guide.helpers.PlayerReleaseRunnable;
import mobile.football.plus.guide.helpers.PlayerResumeRunnable;
import mobile.football.plus.guide.helpers.PlayerStartRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen player for the Intent's stream. A side list of the channels (filtered by category,
 * favourites or text) lets the user zap to another entry, which is resolved through MediaOpener
 * and replaces the playing stream. The menu also hands the current stream to the popup or
 * background player.
 */
public class MainPlayer extends AppCompatActivity {

    /**
     * Opened in onCreate from the "DB" file; this class reads the theme, orientation,
     * contentReport and Favorites keys from it and writes only Favorites.
     */
    private SharedPreferences preferences;
    /**
     * Built while the activity is constructed on the main thread, so every runnable posted to it
     * runs on the UI thread; onDestroy removes all of them.
     */
    private final Handler handler = new Handler();
    /**
     * Null before the first prepare and again after releasePlayer; startPlayer, resumePlayer and
     * onPause each check for null before touching it.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ListView mediaList;
    private MediaListAdapter adapter;
    private LinearLayout titleBar;
    private TextView titleText;
    private ImageButton menuButton;
    private ProgressBar progressBar;
    /**
     * Describe the stream now playing: set from the Intent in onCreate, overwritten in
     * handlePlaybackMessage, and read by reportEvent and by menu entries 4 and 5.
     */
    private String mediaNo, mediaName, mediaUrl, mediaType, playerControl, headers, userAgent;
    /**
     * Whole seconds since the epoch when the current stream started; 0 means not yet set, and
     * onDestroy then reports a visit time of 0 rather than the whole epoch.
     */
    private long startTime = 0;
    // The categories of the menu's dialog after its own "All categories" row
    private final List<CategoryItem> categoryItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("DB", MODE_PRIVATE);
        // The theme has to be set before setContentView so the inflated views pick it up.
        if (preferences.getBoolean("UseDarkTheme", false)) {
            setTheme(R.style.BlackTheme);
        }
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mainplayer);
        AppUtils.applyWindowFlags(true, getWindow());
        AppUtils.applyWindowStyle(getWindow());
        // Either flag alone locks the screen to landscape, still turning with the sensor between
        // the two landscape sides.
        if (preferences.getBoolean("APP_SENSOR_LANDSCAPE", false) || preferences.getBoolean("PLAYER_SENSOR_LANDSCAPE", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Intent playerIntent = getIntent();
        // A missing extra leaves its field null; a null name shows an empty title, and
        // reportEvent's JSONObject.put with null simply leaves that key out.
        mediaNo = playerIntent.getStringExtra("MediaNo");
        mediaName = playerIntent.getStringExtra("MediaName");
        mediaUrl = playerIntent.getStringExtra("MediaUrl");
        mediaType = playerIntent.getStringExtra("MediaType");
        playerControl = playerIntent.getStringExtra("PlayerControl");
        headers = playerIntent.getStringExtra("Headers");
        userAgent = playerIntent.getStringExtra("UserAgent");

        // The side list stays hidden until the menu shows it
        adapter = new MediaListAdapter(this, Main.media_list);
        // The adapter reads the static Main.media_list, so this side list shows the same entries
        // the main screen holds, in its order.
        mediaList = findViewById(R.id.mediaList);
        mediaList.setAdapter(adapter);
        mediaList.setOnItemClickListener(new ItemClickListener(this));
        mediaList.setOnItemLongClickListener(new ItemLongClickListener(this));
        mediaList.setVisibility(View.GONE);

        playerView = findViewById(R.id.playerView);
        // Only the exact string "true" turns the controller on; null or any other text leaves it
        // off.
        playerView.setUseController("true".equals(playerControl));
        playerView.setControllerVisibilityListener(new ControllerVisibilityListener(this));
        playerView.requestFocus();
        titleBar = findViewById(R.id.titleBar);
        titleText = findViewById(R.id.mediaTitle);
        titleText.setText(mediaName);
        menuButton = findViewById(R.id.menuButton);
        progressBar = findViewById(R.id.progressBar);

        // The prepare step is posted rather than run here, so it happens after onCreate returns;
        // if onResume's post follows it in the queue, the resume finds a player already built.
        handler.post(new PlayerPrepareRunnable(this));

        // VisitTime in onDestroy is counted in whole seconds from here
        startTime = System.currentTimeMillis() / 1000;
        // -1 makes reportEvent leave VisitTime out of the start report.
        reportEvent("started", -1);
    }

    public void preparePlayer() {
        // The connecting dialog shows at once and goes with a runnable posted 1500 ms later, so it
        // is closed on time whether or not the stream has loaded; handleProgressDialog does the
        // closing.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.opentype_Connecting));
        progressDialog.show();
        handler.postDelayed(new PlayerDialogRunnable(this, progressDialog), 1500);

        // Adaptive selection lets the player switch between a stream's variants using the
        // bandwidth meter's estimates.
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelectionFactory));
        // The listener drives the progress bar and ends the activity on a playback error.
        player.addListener(new PlayerEventListener());
        playerView.setPlayer(player);
        // Hands the new player and the current stream fields to AdReq.preparePlayer; this method
        // starts nothing itself.
        AdReq.preparePlayer(this, player, mediaUrl, mediaType, headers, userAgent, "true");
    }

    public void handleProgressDialog(ProgressDialog progressDialog) {
        // The checks keep dismiss from running on a dialog already closed or while the activity is
        // finishing.
        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public void startPlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * With no player, for instance after a release, a new one is prepared; otherwise only a start
     * is posted, which resumes the existing player from where onPause left it.
     */
    public void resumePlayer() {
        if (player == null) {
            handler.post(new PlayerPrepareRunnable(this));
        } else {
            handler.post(new PlayerStartRunnable(this));
        }
    }

    /**
     * Stops and releases, then clears the field so a later resumePlayer builds a new player; a
     * second call does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(new PlayerResumeRunnable(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses: the player keeps its resources until onDestroy or a new entry releases it.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Nothing posted may run after this point, so a pending prepare cannot create a player
        // that is never released.
        handler.removeCallbacksAndMessages(null);
        // Run directly rather than posted, since the handler has just been emptied and a posted
        // release would never run.
        new PlayerReleaseRunnable(this).run();
        long totalTime = 0;
        // Example: a stream started at 1000 s and destroyed at 1090 s reports a VisitTime of 90.
        if (startTime > 0) {
            totalTime = (System.currentTimeMillis() / 1000) - startTime;
        }
        reportEvent("stopped", totalTime);
        super.onDestroy();
    }

    /**
     * Sends a content report over the socket when "contentReport" is on. A negative visitTime
     * leaves VisitTime out.
     */
    private void reportEvent(String action, long visitTime) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("MediaNo", mediaNo);
            eventData.put("MediaName", mediaName);
            eventData.put("Action", action);
            eventData.put("Player", "MainPlayer");
            // 0 is still sent as VisitTime; only negative values drop it.
            if (visitTime >= 0) {
                eventData.put("VisitTime", visitTime);
            }
            // The JSON is built either way; only the emit depends on the preference.
            if (preferences.getBoolean("contentReport", false)) {
                ServerReporter.emitSocketEvent("event", eventData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field of the tapped entry goes to MediaOpener.openByType along with a
     * PlaybackLoadCallback for this activity; nothing plays from here directly.
     */
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        MediaItem item = adapter.getItem(position);
        new MediaOpener().openByType(this, item.getMediaNo(), item.getMediaName(), item.getMediaUrl(), item.getMediaType(), item.getPlayerType(), item.getPlayerControl(), item.getOpenType(), item.getPatternText(), item.getStaticText(), item.getLinkIndex(), item.getHeaders(), item.getUserAgent(), new PlaybackLoadCallback(this));
    }

    /**
     * Receives the resolved entry from MediaOpener and plays it in place of the current stream.
     */
    public boolean handlePlaybackMessage(Message message) {
        // The stop report runs before the fields are overwritten, so it still names the old entry;
        // e.g. started at 2000 s and replaced at 2045 s gives a VisitTime of 45.
        Bundle data = message.getData();
        reportEvent("stopped", (System.currentTimeMillis() / 1000) - startTime);
        mediaNo = data.getString("MediaNo");
        mediaName = data.getString("MediaName");
        mediaUrl = data.getString("MediaUrl");
        mediaType = data.getString("MediaType");
        playerControl = data.getString("PlayerControl");
        headers = data.getString("Headers");
        userAgent = data.getString("UserAgent");
        // A fresh start time and start report now belong to the new entry.
        startTime = System.currentTimeMillis() / 1000;
        reportEvent("started", -1);
        titleText.setText(mediaName);
        playerView.setUseController("true".equals(playerControl));
        // Keeps the title and menu reachable even when the new entry has no controller
        onControllerVisibilityChange(View.VISIBLE);
        // The side list is closed so the new stream is in view at once.
        mediaList.setVisibility(View.GONE);
        // Must come before the new prepare: preparePlayer assigns a new instance to player and
        // would leave the old one playing unreleased.
        releasePlayer();
        handler.post(new PlayerPrepareRunnable(this));
        return true;
    }

    public boolean onItemLongPress(AdapterView adapterView, View view, int position, long id) {
        // Favourites are kept by media number, not by row position, so they survive filtering and
        // reordering.
        String itemNo = adapter.getItem(position).getMediaNo();
        List<String> favorites = loadFavorites();
        String toast;
        // removeAll drops every copy of the number, so a duplicate in the stored array is cleared
        // in one press.
        if (favorites.contains(itemNo)) {
            favorites.removeAll(Collections.singleton(itemNo));
            toast = getString(R.string.main_favorite_Removed);
        } else {
            favorites.add(itemNo);
            toast = getString(R.string.main_favorite_Added);
        }
        // Stored as a JSON array of strings, e.g. ["101","205"], under the Favorites key.
        preferences.edit().putString("Favorites", new JSONArray(favorites).toString()).apply();
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        // The adapter is given the new set so the rows can reflect the change without reopening
        // the list.
        adapter.setSelectedNos(favorites);
        return true;
    }

    /**
     * A missing key reads as "[]" and gives an empty list, a value that cannot be parsed also
     * leaves it empty, and each element goes through toString, so 101 and "101" both come back as
     * "101".
     */
    private List<String> loadFavorites() {
        List<String> favorites = new ArrayList<>();
        try {
            JSONArray jsonArr = new JSONArray(preferences.getString("Favorites", "[]"));
            for (int i = 0; i < jsonArr.length(); i++) {
                favorites.add(jsonArr.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * Shares showMenu with the MENU key in onKeyDown.
     */
    public void onMenuButtonClick(View view) {
        showMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The MENU key is consumed here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMenu() {
        // The order of these six labels is the contract with onMenuClick's cases 0 to 5; moving
        // one means changing both.
        String[] items = {getString(R.string.mainplayer_menu_Channels), getString(R.string.mainplayer_menu_Categories),
                getString(R.string.mainplayer_menu_Favourites), getString(R.string.mainplayer_menu_Search),
                getString(R.string.mainplayer_menu_PopupPlayer), getString(R.string.mainplayer_menu_BackgroundPlayer)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.open_menu_Title);
        builder.setItems(items, new MenuClickListener(this));
        builder.show();
    }

    public void onMenuClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case 0:
                showAllMedia();
                break;
            case 1:
                // Main's own "All categories" row (CategoryNo "0") is left out: the dialog has one
                categoryItems.clear();
                // Rebuilt on every opening from Main.all_item, so onCategoryClick indexes exactly
                // the entries this dialog lists.
                for (CategoryItem item : Main.all_item) {
                    if (!item.getCategoryNo().equals("0")) {
                        categoryItems.add(item);
                    }
                }
                // One extra slot for the leading "All categories" row: categories Sports and Radio
                // give [All categories, Sports, Radio], and dialog position 2 maps to
                // categoryItems index 1, Radio.
                String[] names = new String[categoryItems.size() + 1];
                names[0] = getString(R.string.menu_AllCategories);
                for (int i = 0; i < categoryItems.size(); i++) {
                    names[i + 1] = categoryItems.get(i).getCategoryName();
                }
                AlertDialog.Builder categories = new AlertDialog.Builder(this);
                categories.setTitle(R.string.mainplayer_menu_Categories);
                categories.setItems(names, new CategoryClickListener(this));
                categories.show();
                break;
            case 2:
                // As in every filter branch here, reset runs first, and the favourites set is
                // reloaded from preferences before the filter runs.
                adapter.reset();
                adapter.setSelectedNos(loadFavorites());
                adapter.getSelectedFilter().filter("1");
                mediaList.setVisibility(View.VISIBLE);
                break;
            case 3:
                // The text is read only when OK is pressed; an empty query goes to the text filter
                // as it is.
                final EditText searchText = new EditText(this);
                searchText.setSingleLine(true);
                searchText.setHint(R.string.mainplayer_search_Hint);
                AlertDialog.Builder search = new AlertDialog.Builder(this);
                search.setTitle(R.string.mainplayer_menu_Search);
                search.setView(searchText);
                search.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        adapter.reset();
                        adapter.getTextFilter().filter(searchText.getText().toString());
                        mediaList.setVisibility(View.VISIBLE);
                    }
                });
                // Cancel has no listener and only closes the dialog.
                search.setNegativeButton(android.R.string.cancel, null);
                search.show();
                break;
            case 4:
                // From Android 6.0 drawing over other apps needs the user's grant; without it the
                // user is offered this package's overlay settings instead of the popup player.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    AlertDialog.Builder permission = new AlertDialog.Builder(this);
                    permission.setTitle(R.string.standoutplayer_Permission_Title);
                    permission.setMessage(R.string.standoutplayer_Permission_Message);
                    permission.setPositiveButton(android.R.string.ok, new OpenOverlaySettingsListener(this, intent));
                    permission.setNegativeButton(android.R.string.cancel, null);
                    permission.show();
                } else {
                    // The current stream's fields are handed over, then this screen finishes;
                    // onDestroy then releases its player and reports the stop.
                    PlayerLauncher.openMedia(this, "popupplayer", playerControl, mediaNo, mediaName, mediaUrl, mediaType, headers, userAgent);
                    finish();
                }
                break;
            case 5:
                // No permission is checked for the background player; it gets the same fields and
                // this screen finishes as well.
                PlayerLauncher.openMedia(this, "backgroundplayer", playerControl, mediaNo, mediaName, mediaUrl, mediaType, headers, userAgent);
                finish();
                break;
        }
    }

    /**
     * Position 0 is "All categories"; any other position is the entry before it in categoryItems.
     */
    public void onCategoryClick(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            showAllMedia();
        } else {
            // Example: picking Sports from [All categories, Sports, Radio] filters by the
            // CategoryNo of categoryItems.get(0).
            adapter.reset();
            adapter.getCategoryFilter().filter(categoryItems.get(which - 1).getCategoryNo());
            mediaList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves both menu entry 0 and the "All categories" row, so both show the unfiltered list.
     */
    private void showAllMedia() {
        adapter.reset();
        adapter.notifyDataSetChanged();
        mediaList.setVisibility(View.VISIBLE);
    }

    /**
     * Starting the settings screen can fail where the device has none; the exception is only
     * printed and the player stays open.
     */
    public void onOverlaySettingsClick(Intent intent, DialogInterface dialogInterface, int which) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onControllerVisibilityChange(int visibility) {
        // Any value but VISIBLE, INVISIBLE included, becomes GONE, so the hidden title bar and
        // button take no space.
        int shown = visibility == View.VISIBLE ? View.VISIBLE : View.GONE;
        titleBar.setVisibility(shown);
        menuButton.setVisibility(shown);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side list; only a back with the list hidden finishes the
        // player.
        if (mediaList.getVisibility() == View.VISIBLE) {
            mediaList.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Shows the progress bar while buffering and closes the player on an error.
     */
    class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Other states such as IDLE and ENDED leave the progress bar as it was.
            if (playbackState == Player.STATE_READY) {
                progressBar.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Any playback error ends the screen after a short toast; there is no retry.
            Toast.makeText(MainPlayer.this, getString(R.string.opentype_Error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
