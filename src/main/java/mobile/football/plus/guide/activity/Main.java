/*
 * Runs the app's main screen. It turns cached category and media JSON from shared preferences into
 * the static lists that a category adapter and a draggable media adapter show, and it refreshes
 * that data from a media server on a worker thread, with each outcome handed back through
 * runOnUiThread. The search text, the selected category and favorites mode live in a few fields;
 * most user actions reset them together and then start one adapter filter. Playback goes through
 * showAdThenPlay, which may first show an interstitial from one of three ad SDKs and keeps the
 * item in pendingMedia until the ad ends. onCreate must run first: it creates the preferences,
 * adapters, ad SDK state and a Socket.IO connection whose events call the public methods near the
 * end.
 */
package mobile.football.plus.guide.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.media.opener.adapter.CategoryAdapter;
import com.media.opener.adapter.CategoryItem;
import com.media.opener.adapter.MediaDragAdapter;
import com.media.opener.adapter.MediaItem;
import com.media.opener.AdReq;
import com.media.opener.AppUtils;
import com.media.opener.MediaOpener;
import com.media.opener.PlayerLauncher;
import com.media.opener.HttpClient;
import com.media.opener.SleepModeDialog;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.UnityBanners;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.helpers.DisconnectListener;
import mobile.football.plus.guide.helpers.ShutdownListener;
import mobile.football.plus.guide.helpers.CategoryItemClickListener;
import mobile.football.plus.guide.helpers.LongPressPlayerCallback;
import mobile.football.plus.guide.helpers.ShowNotificationListener;
import mobile.football.plus.guide.helpers.AdProviderCallback;
import mobile.football.plus.guide.helpers.IpLocationListener;
import mobile.football.plus.guide.helpers.ConnectListener;
import mobile.football.plus.guide.helpers.SettingsEventListener;
import mobile.football.plus.guide.helpers.PlayClickCallback;
import mobile.football.plus.guide.helpers.KeyMenuClickListener;
import mobile.football.plus.guide.helpers.SortMenuClickListener;
import mobile.football.plus.guide.helpers.PlayerMenuClickListener;
import mobile.football.plus.guide.helpers.MediaListLoadTask;
import mobile.football.plus.guide.helpers.MediaLaunchRunnable;
import mobile.football.plus.guide.helpers.ServerErrorRunnable;
import mobile.football.plus.guide.helpers.ListFetchedRunnable;
import mobile.football.plus.guide.helpers.SaveMediaListRunnable;
import mobile.football.plus.guide.helpers.ResetClickLockRunnable;
import mobile.football.plus.guide.helpers.ConsentRetryRunnable;
import mobile.football.plus.guide.helpers.MediaUpdateRunnable;
import mobile.football.plus.guide.helpers.ConsentRetryLaterRunnable;
import mobile.football.plus.guide.helpers.ResetExitRunnable;
import mobile.football.plus.guide.helpers.UnlockClicksRunnable;
import mobile.football.plus.guide.helpers.MediaServerReadyRunnable;
import mobile.football.plus.guide.helpers.MediaMenuRunnable;
import mobile.football.plus.guide.helpers.FavoriteClickListener;
import mobile.football.plus.guide.helpers.SleepModeClickListener;
import mobile.football.plus.guide.helpers.MainSettingsClickListener;
import mobile.football.plus.guide.helpers.CategoryButtonClickListener;
import mobile.football.plus.guide.helpers.MediaUpdateClickListener;
import mobile.football.plus.guide.helpers.MainFocusChangeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets onCreate register this activity with the swipe layout, so a
 * pull gesture calls onRefresh.
 */
public class Main extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so these lists outlive a single instance; onCreate and rebuildLists clear and refill
     * them. They therefore always describe the most recent build, never a merge of old and new
     * data.
     */
    public static List<CategoryItem> all_item = new ArrayList<>();
    /**
     * Positions in this list are the positions the broadcast receiver and DragListListener use, so
     * its order is the displayed and saved order; rebuildLists grows it in step with mDragList.
     */
    public static List<MediaItem> media_list = new ArrayList<>();
    /**
     * Holds the category numbers the user has hidden. onCreate loads it from the InvisibleCategory
     * preference, VisibilityButton toggles entries, and rebuildLists leaves out any media item
     * that belongs to a listed category.
     */
    public static List<String> invisibleCategoryNo_list = new ArrayList<>();
    /**
     * Set in onCreate and set back to null in onDestroy; reportIpLocation and registerDevice emit
     * on it.
     */
    public static Socket socket = null;
    /**
     * Unix time in seconds until which showAdThenPlay skips ads. It is static, so the cooldown
     * survives a recreated activity within the same process.
     */
    public static long nextAds = 0L;
    private SharedPreferences preferences;
    private boolean useDarkTheme = false;
    /**
     * Raw JSON array text. The apply methods replace it and rebuildLists parses it; the default in
     * onCreate is "[]", which rebuilds to an empty list.
     */
    private String CategoryListData = null;
    private String MediaListData = null;
    private String MediaServerUrl = null;
    private SwipeRefreshLayout swipeRefresh;
    private ListView lv;
    private TextView emptyText;
    private DragListView mDragListView;
    private ImageButton ibCategory;
    private ImageButton ibSleepMode;
    private ImageButton ibContact;
    private ImageButton ibSettings;
    private CategoryAdapter mCategoryAdapter;
    private MediaDragAdapter mListAdapter;
    /**
     * Filter state. An empty strFilter means no search, and sCategoryNo "0" with bCategoryNoFilter
     * false means no category. onResume and FavoriteButton restore the view by checking category
     * first, then favorites, then search text.
     */
    private String strFilter = "";
    private String sCategoryNo = "0";
    private boolean bCategoryNoFilter = false;
    private MenuItem mSearchAction;
    private MenuItem myFavoriteAction;
    /**
     * Media numbers the user marked, stored as a JSON array under Favorites. onResume reloads it
     * every time the activity resumes.
     */
    private List<String> favorite_list = new ArrayList<>();
    private boolean bFavoriteFilter = false;
    /**
     * One pair per shown media item. Each pair is keyed by the item's index in the server's
     * MediaList array, and its string half is always empty.
     */
    private ArrayList<Pair<Long, String>> mDragList = new ArrayList<>();
    /**
     * Receives clicks on list items, sent as broadcasts with the package's .receiver.MediaList
     * action, which onCreate registers. The extras carry the event name and a position into
     * media_list.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String itemEvent = intent.getStringExtra("onItem");
            int position = intent.getIntExtra("position", 0);
            // position falls back to 0 when the extra is missing. The size check drops positions
            // left over from before a rebuild made the list shorter.
            if (itemEvent != null && position < Main.media_list.size()) {
                switch (itemEvent) {
                    case "Clicked":
                        onMediaClicked(Main.media_list.get(position));
                        break;
                    case "LongClicked":
                        onMediaLongClicked(Main.media_list.get(position));
                        break;
                }
            }
        }
    };
    /**
     * Stays true for one second after a tap or long press, so a fast second tap cannot open media
     * twice. unlockClicks and resetClickLock set it back to false.
     */
    private boolean bClickLocked = false;

    private AdView adView;
    private View bannerView;
    /**
     * Kept so that onDestroy and onConfigurationChanged can remove a pending banner retry.
     */
    private Handler bannerHandler;

    private InterstitialAd interstitialAd;

    private String adUnit;
    private String interstitialAdUnit;
    private boolean _enableBannerAd = false;
    private boolean _enableInterstitialAd = false;
    private boolean _doubleBackToExitPressedOnce = false;
    private MediaItem pendingMedia = null;
    private ConsentInformation consentInformation;
    private RelativeLayout banner_ad_layout;
    private Banner startAppBanner;
    private StartAppAd startAppAd;
    private int AdsPeriod;
    private int AdsTimeout;
    private int PlayCounter = 0;
    private long lastUpdateTime;


    /**
     * Retries a failed AdMob banner load after a minute. It posts the retry on a new Handler
     * stored in bannerHandler, which lets lifecycle methods cancel it.
     */
    public class BannerAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
        }

        /**
         * Each failure schedules one more attempt, so the banner keeps retrying once a minute
         * until a load succeeds or the handler is cleared.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            reloadBannerAdAfterFailure();
        }

        private void reloadBannerAdAfterFailure() {
            bannerHandler = new Handler();
            bannerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadBannerAd();
                }
            }, 60000);
        }

        public void reloadBannerAd() {
            // adView can be null by the time the delay ends, because onDestroy and
            // onConfigurationChanged null it; the check skips the reload in that case.
            if (adView != null) {
                adView.loadAd(AdReq.req(Main.this));
            }
        }
    }

    /**
     * Treats _enableInterstitialAd as a ready flag. loadInterstitialAd clears it while a load is
     * pending, and a finished load sets it again whether it succeeded or failed, so showAdThenPlay
     * can try the other ad sources after an AdMob failure.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            _enableInterstitialAd = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            _enableInterstitialAd = true;
        }

        /**
         * Requests the next interstitial as soon as one closes, then plays the media that
         * triggered the ad. pendingMedia is set to null so a later close cannot replay it.
         */
        @Override
        public void onAdClosed() {
            if (interstitialAd != null) {
                _enableInterstitialAd = false;
                interstitialAd.loadAd(AdReq.req(Main.this));
                if (pendingMedia != null) {
                    playMedia(pendingMedia);
                    pendingMedia = null;
                }
            }
        }
    }

    /**
     * Starts the consent check; ConsentListener then calls initAds or shows a consent dialog. The
     * publisher id comes from preferences, falling back to a string resource; if it is empty, no
     * request is made and this path never initialises ads.
     */
    public void requestConsentInfo() {
        String publisherId = preferences.getString("AdMobPublisherId", getString(R.string.admob_publisherid));
        if (!publisherId.equals("")) {
            String[] publisherIds = {publisherId};
            consentInformation = ConsentInformation.getInstance(Main.this);
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentListener());
        }
    }

    /**
     * The load runs on a plain thread. fetchMediaList blocks on HTTP and passes its results to the
     * UI thread with runOnUiThread, so it must not run on the main thread.
     */
    private void loadMediaListInBackground() {
        new Thread(new MediaListLoadTask(this)).start();
    }

    /**
     * Called once consent is settled. Each loader checks its own enable flag, so one or both ad
     * formats may stay off.
     */
    public void initAds() {
        // Initialize MobileAds SDK
        MobileAds.initialize(this);
        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Builds a new smart banner inside the adMobView layout. onConfigurationChanged destroys the
     * banner and calls this again so that it matches the new screen width.
     */
    private void loadBannerAd() {
        if (_enableBannerAd) {
            banner_ad_layout = findViewById(R.id.adMobView);
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adUnit);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                // If AdMob cannot fill the banner, the StartApp banner is made visible in its
                // place; nothing hides it again in this class.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    startAppBanner.setVisibility(View.VISIBLE);
                }

                public void reloadBannerAd() {
                    if (adView != null) {
                        adView.loadAd(AdReq.req(Main.this));
                    }
                }
            });
            banner_ad_layout.addView(adView);
            adView.loadAd(AdReq.req(Main.this));
        }
    }

    /**
     * Runs only while the ready flag is true, and clears the flag before loading.
     * InterstitialAdListener sets it again when the load finishes either way.
     */
    private void loadInterstitialAd() {
        if (_enableInterstitialAd) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialAdUnit);
            interstitialAd.setAdListener(new InterstitialAdListener());
            _enableInterstitialAd = false;
            interstitialAd.loadAd(AdReq.req(Main.this));
        }
    }

    /**
     * Switches between the favorites-only view and the full list, and clears search and category
     * state in both directions. The favorites filter is started with the string "1", just as in
     * onResume and FavoriteButton.
     */
    private void toggleFavorites() {
        strFilter = "";
        mSearchAction.collapseActionView();
        if (bFavoriteFilter) {
            setTitle(getString(R.string.app_name));
            bCategoryNoFilter = false;
            bFavoriteFilter = false;
            sCategoryNo = "0";
            mListAdapter.clearFilter();
            mListAdapter.getAllFilter().filter(""); // Trigger Filter
        } else {
            setTitle(getString(R.string.action_Favorites));
            bCategoryNoFilter = false;
            bFavoriteFilter = true;
            sCategoryNo = "0";
            mListAdapter.clearFilter();
            mListAdapter.getFavoritesFilter().filter("1"); // Trigger Filter
        }
        showMediaList();
    }

    /**
     * Saves the new order on a separate thread so that leaving drag mode does not wait for
     * serialisation.
     */
    private void saveMediaListInBackground() {
        new Thread(new SaveMediaListRunnable(this)).start();
    }

    /**
     * Uses 6 columns in landscape and 3 otherwise. Each call builds a new adapter, so the
     * favorites are set on it again; grid cells may be dragged horizontally and use no custom drag
     * item.
     */
    private void setupGridView() {
        int numColumns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3;
        mListAdapter = new MediaDragAdapter(this, mDragList, media_list, R.layout.mediadraglistgridviewrow, R.id.DragLogo, false, emptyText, useDarkTheme);
        mListAdapter.setFavorites(favorite_list);
        mDragListView.setAdapter(mListAdapter, true);
        mDragListView.setCanDragHorizontally(true);
        mDragListView.setCustomDragItem(null);
        mDragListView.setLayoutManager(new GridLayoutManager(this, numColumns));
    }

    /**
     * A vertical list only allows vertical dragging, and ListDragItem draws the floating copy of
     * the row that moves under the finger.
     */
    private void setupListView() {
        mListAdapter = new MediaDragAdapter(this, mDragList, media_list, R.layout.mediadraglistlistviewrow, R.id.DragLogo, false, emptyText, useDarkTheme);
        mListAdapter.setFavorites(favorite_list);
        mDragListView.setAdapter(mListAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new ListDragItem(this, R.layout.mediadraglistlistviewrow, useDarkTheme));
        mDragListView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Clears every filter before switching, so that adapter positions match media_list positions,
     * which DragListListener relies on. Drag mode hides favorites and search and turns off swipe
     * refresh, so neither a filter nor a reload can change the list while it is being reordered.
     */
    private void setDragMode(boolean enableDrag) {
        setTitle(getString(R.string.app_name));
        strFilter = "";
        mSearchAction.collapseActionView();
        bCategoryNoFilter = false;
        bFavoriteFilter = false;
        sCategoryNo = "0";
        mListAdapter.clearFilter();
        mListAdapter.getAllFilter().filter(""); // Trigger Filter
        // The adapter's drag mode and the view's drag setting are switched together, so the
        // adapter can change how rows look in reorder mode.
        if (enableDrag) {
            // Enable Drag Menu and Disable Swipe Refresh
            mDragListView.setDragEnabled(true);
            myFavoriteAction.setVisible(false);
            mSearchAction.setVisible(false);
            swipeRefresh.setEnabled(false);
            mListAdapter.setDragMode(true);
        } else {
            // Disable Drag Menu and Enable Swipe Refresh
            mDragListView.setDragEnabled(false);
            myFavoriteAction.setVisible(true);
            mSearchAction.setVisible(true);
            swipeRefresh.setEnabled(true);
            mListAdapter.setDragMode(false);
            // Leaving drag mode writes the new order to preferences through saveMediaListToPrefs,
            // run on a worker thread.
            saveMediaListInBackground();
        }
        mListAdapter.notifyDataSetChanged();
        mListAdapter.clearFilter();
    }

    /**
     * Keeps media_list in the order the user dragged into, so a later save stores that order.
     */
    class DragListListener extends DragListView.DragListListenerAdapter {
        @Override
        public void onItemDragStarted(int position) {
        }

        /**
         * Moves one item in media_list by shifting each item between the two positions one step
         * and placing the moved item in the gap. Example on [A,B,C,D]: moving from 1 to 3 gives
         * [A,C,D,B], and moving from 3 to 1 gives [A,D,B,C]. Equal positions leave the list
         * unchanged.
         */
        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
            if (fromPosition != toPosition) {
                MediaItem tmp = media_list.get(fromPosition);
                int pos = fromPosition;
                int i;
                if (fromPosition > toPosition) {
                    for (i = fromPosition; i > toPosition; i--, pos--)
                        media_list.set(pos, media_list.get(pos - 1));
                } else {
                    for (i = fromPosition; i < toPosition; i++, pos++)
                        media_list.set(pos, media_list.get(pos + 1));
                }
                media_list.set(toPosition, tmp);
            }
        }
    }

    /**
     * Passes every playback field of the item to MediaOpener, together with a PlayClickCallback
     * bound to this activity and item. The InterstitialAdListener, the Unity finish handler and
     * the StartApp listener all end by calling this.
     */
    public void playMedia(final MediaItem mediaItem) {
        MediaOpener mediaOpener = new MediaOpener();
        mediaOpener.openByType(Main.this,mediaItem.getMediaNo(),mediaItem.getMediaName(),mediaItem.getMediaUrl(),mediaItem.getMediaType(),mediaItem.getPlayerType(),mediaItem.getPlayerControl(),mediaItem.getOpenType(),mediaItem.getPatternText(),mediaItem.getStaticText(),mediaItem.getLinkIndex(),mediaItem.getHeaders(),mediaItem.getUserAgent(),new PlayClickCallback(Main.this,mediaItem));
    }

    /**
     * Ads are considered only when an AdMob interstitial exists, its ready flag is set and
     * AdsPeriod is positive; otherwise the item plays at once. PlayCounter counts the plays left
     * before the next ad, and nextAds marks the end of the cooldown. Example with AdsPeriod 5 and
     * AdsTimeout 0: the first tap shows an ad and leaves PlayCounter at 4, the next four taps play
     * directly, and a sixth tap at least a second later shows an ad again.
     */
    private void showAdThenPlay(MediaItem mediaItem) {
        if (_enableInterstitialAd && interstitialAd!=null && AdsPeriod > 0){
            // Skips the ad while plays remain or the cooldown has not ended. During a cooldown
            // PlayCounter can drop below zero, which is harmless because only a value above zero
            // is tested.
            if (PlayCounter > 0 || nextAds >= (System.currentTimeMillis() / 1000L)){
                playMedia(mediaItem);
                PlayCounter--;
            }else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    // The cooldown starts when the ad is shown, in seconds like the comparison
                    // above; with AdsTimeout 0 it ends in the same second.
                    nextAds = (System.currentTimeMillis() / 1000L) + AdsTimeout;
                    // show() is queued on the main looper rather than called inline, so it runs
                    // after the current click handling returns.
                    Handler handler = new Handler(Main.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            interstitialAd.show();
                        }
                    });
                    // The item waits here until InterstitialAdListener.onAdClosed plays it.
                    // Setting PlayCounter to AdsPeriod and then decreasing it counts this play as
                    // the first of the period.
                    pendingMedia = mediaItem;
                    PlayCounter = AdsPeriod;
                    PlayCounter--;
                }else if (UnityAds.isReady("video")) {
                    nextAds = (System.currentTimeMillis() / 1000L) + AdsTimeout;
                    UnityAds.show(this, "video");
                    pendingMedia = mediaItem;
                    PlayCounter = AdsPeriod;
                    PlayCounter--;
                }else {
                    // The last fallback is StartApp, whose listener plays the item itself. The
                    // counter and cooldown are set only once the ad is dismissed, and if no ad
                    // could be shown, the item plays without them changing.
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            nextAds = (System.currentTimeMillis() / 1000L) + AdsTimeout;
                            pendingMedia = mediaItem;
                            PlayCounter = AdsPeriod;
                            --PlayCounter;
                            if ( pendingMedia != null) {
                                playMedia(pendingMedia);
                                pendingMedia = null;
                            }
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                        }

                        @Override
                        public void adClicked(Ad ad) {
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            playMedia(mediaItem);
                        }
                    });
                    // Neither AdMob nor Unity was ready, so the AdMob ready flag is cleared and a
                    // new interstitial is requested for the next tap.
                    _enableInterstitialAd = false;
                    interstitialAd.loadAd(AdReq.req(Main.this));
                }

            }
        }else
            playMedia(mediaItem);
    }

    /**
     * The media pane and the category list take the same place on screen and are switched by
     * visibility. onBackPressed and onCategoryButtonClick test whether the category list is
     * VISIBLE to decide which pane is showing.
     */
    private void showMediaList() {
        swipeRefresh.setVisibility(View.VISIBLE);
        lv.setVisibility(View.INVISIBLE);
    }

    private void showCategoryList() {
        swipeRefresh.setVisibility(View.INVISIBLE);
        lv.setVisibility(View.VISIBLE);
    }

    /**
     * Parses CategoryListData and MediaListData on the calling thread, refills all_item, mDragList
     * and media_list from scratch, and then notifies both adapters. VisibilityButton,
     * onListFetched, onServerError, onMediaServerReady and both apply methods all rebuild through
     * this method.
     */
    private void rebuildLists() {
        // Category fields may hold several values joined by '|'. The pipe is escaped because
        // String.split takes a regular expression.
        String splitRegex = "\\|";
        // Records the numbers already added so each category appears only once, whether it first
        // came from the category list or from a media item.
        List<String> checkCategoryNo_list = new ArrayList<>();
        // Read all Data and Create List for Categories,Invisible Categories and Medias
        try {
            JSONArray CategoryList = new JSONArray(CategoryListData);
            JSONArray MediaList = new JSONArray(MediaListData);
            final String INCLUDE_ALL_Category_No = "0";
            // The lists are cleared only after both arrays have parsed, so malformed top-level
            // JSON leaves the previous lists on screen.
            all_item.clear();       // for ListAdapter Filter
            mDragList.clear();      // Create for ListAdapter Filter
            media_list.clear();     // for ListAdapter
            for (int i = 0; i < CategoryList.length(); i++) {
                JSONObject cItem = CategoryList.getJSONObject(i);
                String cat_no = cItem.getString("CategoryNo");
                String cat_name = cItem.getString("CategoryName");
                String cat_desc = cItem.getString("Description");
                String cat_logo = cItem.getString("CategoryLogo");
                // Empty numbers and repeated numbers are skipped, so the first entry with a given
                // number decides its name, description and logo.
                if (!cat_no.equals("") && !checkCategoryNo_list.contains(cat_no)) {
                    checkCategoryNo_list.add(cat_no);
                    all_item.add(new CategoryItem(cat_no, cat_name, cat_desc, cat_logo));
                }
            }
            // Add the "All Categories" entry when no category was found
            if (all_item.size() == 0) {
                // This placeholder, number "0", is added only when the category list gave no
                // entries; onCategorySelected treats "0" as show all. It is added before the media
                // loop, so categories found only on media items come after it.
                all_item.add(new CategoryItem(INCLUDE_ALL_Category_No, getString(R.string.menu_AllCategories), "", ""));
            }
            // A category number seen only on a media item still becomes a menu entry, with an
            // empty description and logo.
            for (int i = 0; i < MediaList.length(); i++) {
                JSONObject mItem = MediaList.getJSONObject(i);
                String cat_no = mItem.getString("CategoryNo");
                String cat_name = mItem.getString("CategoryName");
                boolean mAdd = true;
                // Create Against Invisible Categories Filter System if have more Category No
                String[] cat_no_split = cat_no.split(splitRegex);
                String[] cat_name_split = cat_name.split(splitRegex);
                if (cat_no_split.length == 1) {
                    //########## Control Categories on Add ################
                    if (!cat_no.equals("") && !checkCategoryNo_list.contains(cat_no)) {
                        // A single number is used as it is; the media item is left out if that
                        // category is in invisibleCategoryNo_list.
                        checkCategoryNo_list.add(cat_no);
                        all_item.add(new CategoryItem(cat_no, cat_name, "", ""));
                    }
                    //########## Check Invisible Categories System ################
                    if (invisibleCategoryNo_list.contains(cat_no)) {
                        mAdd = false;
                    }
                } else {
                    //########## Create Categories from SQL Statement (LIKE) ################
                    for (int c = 0; c < cat_no_split.length; c++) {
                        // With several numbers, each new one becomes a category, and the media
                        // item is left out if any one of its categories is hidden.
                        if (!cat_no_split[c].isEmpty() && !checkCategoryNo_list.contains(cat_no_split[c])) {
                            checkCategoryNo_list.add(cat_no_split[c]);
                            all_item.add(new CategoryItem(cat_no_split[c], cat_name_split[c], "", ""));
                        }
                        //########## Check Invisible Categories System ################
                        if (invisibleCategoryNo_list.contains(cat_no_split[c])) {
                            mAdd = false;
                        }
                    }
                }
                //############# DragList ###############
                if (mAdd) {
                    // The pair id is the index in the server's MediaList array, not in media_list,
                    // so ids stay unique but skip the indexes of hidden items.
                    mDragList.add(new Pair<>((long) i, ""));
                    media_list.add(new MediaItem(mItem.getString("MediaNo"),
                            mItem.getString("MediaName"),
                            mItem.getString("CategoryNo"),
                            mItem.getString("CategoryName"),
                            mItem.getString("Description"),
                            mItem.getString("MediaLogo"),
                            mItem.getString("MediaUrl"),
                            mItem.getString("MediaType"),
                            mItem.getString("PlayerType"),
                            mItem.getString("PlayerControl"),
                            mItem.getString("OpenType"),
                            mItem.getString("PatternText"),
                            mItem.getString("StaticText"),
                            mItem.getString("LinkIndex"),
                            mItem.getString("Headers"),
                            mItem.getString("UserAgent"),
                            mItem.getString("LastUpdate")
                    ));
                }
            }
            //########## Update Category Menu SpinnerList ################
            mCategoryAdapter.notifyDataSetChanged();
            //########## Update MediaList ################
            mListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Any JSON error, including one missing key on a single item, stops the rebuild. The
            // lists then keep whatever was added before the error, the adapters are not notified,
            // and the empty-state text is changed.
            e.printStackTrace();
            emptyText.setText(getString(R.string.main_DragListEmpty));
        } finally {
            // Always stops the refresh spinner. This block can only hide the empty text, once
            // there is at least one media item; it never shows it.
            swipeRefresh.setRefreshing(false);
            if (media_list.size() > 0)
                emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all filters on the current adapter, then flips the UseGridView preference. The
     * matching setup method builds a new adapter in the other layout.
     */
    private void toggleGridView(){
        // Prepare Control
        setTitle(getString(R.string.app_name));
        strFilter = "";
        mSearchAction.collapseActionView();
        bCategoryNoFilter = false;
        bFavoriteFilter = false;
        sCategoryNo = "0";
        // Clearer Filter
        mListAdapter.clearFilter();
        mListAdapter.getAllFilter().filter(""); // Trigger Filter
        // ListView Change
        final SharedPreferences.Editor edit = preferences.edit();
        if (preferences.getBoolean("UseGridView",false)){
            edit.putBoolean("UseGridView",false);
            edit.apply();
            setupListView();
        }else {
            edit.putBoolean("UseGridView", true);
            edit.apply();
            setupGridView();
        }
    }

    /**
     * Called from a row's favorite button. It reads the MediaNo text view inside the button's
     * parent RelativeLayout, so the row layout must keep that structure. It toggles the number in
     * favorite_list, saves the whole list as JSON under Favorites, and applies the active filter
     * again so the row updates; in favorites view a removed item disappears.
     */
    public void FavoriteButton(View mButton) {
        String sMediaNo = "", sToast;
        RelativeLayout mLayout = (RelativeLayout) mButton.getParent();
        TextView tv = mLayout.findViewById(R.id.MediaNo);
        sMediaNo = tv.getText().toString();
        // Functions for Favorite Button
        if (!favorite_list.contains(sMediaNo)) {
            favorite_list.add(sMediaNo);
            sToast = getString(R.string.main_favorite_Added);
        } else{
            // Removes every copy of the number, stepping back after each removal so the element
            // that moved into slot i is checked too.
            for(int i=0; i<favorite_list.size(); i++) {
                if (sMediaNo.equals(favorite_list.get(i))) {
                    favorite_list.remove(i);
                    i--;
                }
            }
            sToast = getString(R.string.main_favorite_Removed);
        }
        Toast.makeText(Main.this, sToast, Toast.LENGTH_LONG).show();
        // Save List Behaviour
        JSONArray jsonArr = new JSONArray(favorite_list);
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString("Favorites", jsonArr.toString());
        edit.apply();
        // Adapter Control
        mListAdapter.setFavorites(favorite_list);
        mListAdapter.clearFilter();
        // Same order as onResume: a category filter wins over favorites, favorites win over search
        // text, and with none of these the full list is shown.
        if (bCategoryNoFilter && !sCategoryNo.equals("0")){
            mListAdapter.getCategoryFilter().filter(sCategoryNo); // Trigger Filter
        }else if (bFavoriteFilter)
            mListAdapter.getFavoritesFilter().filter("1"); // Trigger Filter
        else if (!strFilter.equals(""))
            mListAdapter.getAllFilter().filter(strFilter); // Trigger Filter
        else
            mListAdapter.getAllFilter().filter(""); // Trigger Filter
    }

    /**
     * Hides or shows a category by reading the CategoryNo text view inside the button's parent
     * row. It stores the list as JSON under InvisibleCategory and calls rebuildLists, because
     * hidden categories take effect while the lists are built, not through an adapter filter.
     */
    public void VisibilityButton(View mButton) {
        RelativeLayout mLayout = (RelativeLayout) mButton.getParent();
        TextView tv = mLayout.findViewById(R.id.CategoryNo);
        String CategoryNo = tv.getText().toString();
        if (!invisibleCategoryNo_list.contains(CategoryNo)) {
            invisibleCategoryNo_list.add(CategoryNo);
        } else {
            // Removes every copy of the number, stepping back after each removal just as
            // FavoriteButton does.
            for(int i=0; i<invisibleCategoryNo_list.size(); i++) {
                if (CategoryNo.equals(invisibleCategoryNo_list.get(i))) {
                    invisibleCategoryNo_list.remove(i);
                    i--;
                }
            }
        }
        mCategoryAdapter.setInvisibleCategories(invisibleCategoryNo_list);
        // Save List Behaviour
        JSONArray jsonArr = new JSONArray(invisibleCategoryNo_list);
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString("InvisibleCategory", jsonArr.toString());
        edit.apply();
        // Construction of Lists
        rebuildLists();
    }

    /**
     * The indexes follow the order of the three entries built in the default branch of
     * showMediaMenu: sort, reset, and the grid/list switch.
     */
    public void onSortMenuClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // Drag Mode
                setDragMode(true);
                break;
            // Sync sets LastUpdate to 0 and clears MediaListHash, so the next fetch sends
            // UpdateTime 0 and the hash check in fetchMediaList cannot treat the reply as
            // unchanged. commit writes synchronously, so the reset is stored before onRefresh
            // starts the load thread. onRefresh still loads only when no category or favorites
            // filter was active.
            case 1: // Sync
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putLong("LastUpdate",0);
                edit.putString("MediaListHash","");
                if (edit.commit()){
                    // Render Reflresh
                    onRefresh();
                }
                break;
            case 2: // Grid View
                toggleGridView();
                break;
        }
    }

    /**
     * Opens a stream that has already been resolved, taking its URL, headers and user agent from
     * the message bundle and its player settings from the item. Example: a URL such as
     * ".../hls/live" is opened as type m3u8 whatever MediaType the bundle holds.
     */
    public void launchMediaFromMessage(Message message, MediaItem mediaItem){
        Bundle bundle = message.getData();
        String mediaUrl = bundle.getString("MediaUrl");
        String mediaType = mediaUrl != null && mediaUrl.contains("/hls/") ? "m3u8" : bundle.getString("MediaType");
        String mediaHeaders = bundle.getString("Headers");
        String mediaUserAgent = bundle.getString("UserAgent");
        PlayerLauncher.openMedia(this,mediaItem.getPlayerType(),mediaItem.getPlayerControl(),mediaItem.getMediaNo(),mediaItem.getMediaName(),mediaUrl,mediaType,mediaHeaders,mediaUserAgent);

    }

    /**
     * Leaving drag mode first also saves the order, and then the button switches between the
     * category list and the media pane.
     */
    public void onCategoryButtonClick(View view){
        if (mDragListView.isDragEnabled())
            setDragMode(false);
        if (lv.getVisibility() == View.VISIBLE)
            showMediaList();
        else
            showCategoryList();
    }

    /**
     * When the search box gains focus, any category or favorites filter is dropped and the current
     * search text is applied to the full list, with the media pane shown.
     */
    public void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            setTitle(getString(R.string.app_name));
            bCategoryNoFilter = false;
            bFavoriteFilter = false;
            sCategoryNo = "0";
            showMediaList();
            mListAdapter.clearFilter();
            mListAdapter.getAllFilter().filter(strFilter); // Trigger Filter
        }
    }

    /**
     * Reads the number and name from the clicked row's own text views rather than from all_item,
     * so the row layout must contain CategoryNo and CategoryName. The entry numbered "0" clears
     * the category filter instead of applying one.
     */
    public void onCategorySelected(AdapterView parent, View view, int position, long id) {
        strFilter = "";
        mSearchAction.collapseActionView();
        bFavoriteFilter = false;
        mListAdapter.clearFilter();
        TextView tv = view.findViewById(R.id.CategoryNo);
        String mCategoryNo = tv.getText().toString();
        TextView tvn = view.findViewById(R.id.CategoryName);
        String mCategoryName = tvn.getText().toString();
        if (!mCategoryNo.equals("0")) {
            setTitle(mCategoryName);
            bCategoryNoFilter = true;
            sCategoryNo = mCategoryNo;
            mListAdapter.getCategoryFilter().filter(sCategoryNo); // Trigger Filter
        } else {
            setTitle(getString(R.string.app_name));
            bCategoryNoFilter = false;
            sCategoryNo = "0";
            mListAdapter.getAllFilter().filter(""); // Trigger Filter
        }
        showMediaList();
    }

    public void onMediaClicked(MediaItem mediaItem){
        // Taps are ignored in drag mode so a drag gesture never starts playback; a tap that
        // arrives while the lock is set is dropped.
        if (!mDragListView.isDragEnabled()) {
            if (bClickLocked) return; else lockClicksBriefly();
            showAdThenPlay(mediaItem);
        }
    }

    /**
     * The indexes follow the seven entries of the first menu in showMediaMenu. Index 0, and index
     * 1 when no app can open the URL, break out of the switch to open the main player at the end.
     * Indexes 2 and 3 open the popup and background players. Indexes 4 to 6 repeat the sort menu's
     * actions, shifted by four.
     */
    public void onPlayerChoice(MediaItem mediaItem, String mediaUrl, String mediaType, String mediaHeaders, String mediaUserAgent, DialogInterface dialog, int which) {
        switch (which) {
            case 0: // Play
                break;
            case 1: // Play With
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(mediaUrl), "video/*");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    // Fall back to the main player
                    break;
                }
            case 2: // Popup Play
                PlayerLauncher.openMedia(this,"popupplayer","true",mediaItem.getMediaNo(),mediaItem.getMediaName(),mediaUrl,mediaType,mediaHeaders,mediaUserAgent);
                return;
            case 3: // Background Play
                PlayerLauncher.openMedia(this,"backgroundplayer","true",mediaItem.getMediaNo(),mediaItem.getMediaName(),mediaUrl,mediaType,mediaHeaders,mediaUserAgent);
                return;
            case 4: // Drag Mode
                setDragMode(true);
                return;
            case 5: // Sync
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putLong("LastUpdate",0);
                edit.putString("MediaListHash","");
                if (edit.commit()){
                    onRefresh();
                }
                return;
            case 6: // Grid View
                toggleGridView();
                return;
            default:
                return;
        }
        // Only index 0 and a failed external open reach this line; every other case returns before
        // it.
        PlayerLauncher.openMedia(this,"mainplayer","true",mediaItem.getMediaNo(),mediaItem.getMediaName(),mediaUrl,mediaType,mediaHeaders,mediaUserAgent);
    }

    /**
     * Builds the long-press menu for a resolved stream, applying the same /hls/ rule as
     * launchMediaFromMessage. Player types listed in the first branch get four play choices before
     * sort, reset and the view switch; any other type gets only the last three, handled by
     * SortMenuClickListener.
     */
    public void showMediaMenu(Message message, MediaItem mediaItem) {
        Bundle bundle = message.getData();
        String mediaUrl = bundle.getString("MediaUrl");
        String mediaType = mediaUrl != null && mediaUrl.contains("/hls/") ? "m3u8" : bundle.getString("MediaType");
        String mediaHeaders = bundle.getString("Headers");
        String mediaUserAgent = bundle.getString("UserAgent");
        ArrayList<String> mList = new ArrayList<>();
        switch (mediaItem.getPlayerType()) {
            case "mainplayer":
            case "backgroundplayer":
            case "defaultplayer":
            case "defaultserviceplayer":
            case "vitamioplayer":
            case "vitamioserviceplayer":
            case "mediaplayer":
                // A dialog cannot be shown on an activity that is finishing, so the menu is
                // skipped in that case.
                if (!isFinishing()) {
                    mList.add(getString(R.string.open_menu_Play));
                    mList.add(getString(R.string.open_menu_PlayWith));
                    mList.add(getString(R.string.open_menu_PopupPlay));
                    mList.add(getString(R.string.open_menu_BackgroundPlay));
                    mList.add(getString(R.string.open_menu_Sort));
                    mList.add(getString(R.string.open_menu_Reset));
                    mList.add(preferences.getBoolean("UseGridView",false) ? getString(R.string.open_menu_ListView) : getString(R.string.open_menu_GridView));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mediaItem.getMediaName());
                    builder.setItems(mList.toArray(new CharSequence[mList.size()]), new PlayerMenuClickListener(this,mediaItem,mediaUrl,mediaType,mediaHeaders,mediaUserAgent));
                    builder.show();
                }
                break;
            default:
                if (!isFinishing()) {
                    mList.add(getString(R.string.open_menu_Sort));
                    mList.add(getString(R.string.open_menu_Reset));
                    mList.add(preferences.getBoolean("UseGridView",false) ? getString(R.string.open_menu_ListView) : getString(R.string.open_menu_GridView));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mediaItem.getMediaName());
                    builder.setItems(mList.toArray(new CharSequence[mList.size()]), new SortMenuClickListener(this));
                    builder.show();
                }
                break;
        }
    }

    /**
     * Sets the click lock and posts an UnlockClicksRunnable one second later on a Handler of the
     * current thread's looper.
     */
    private void lockClicksBriefly() {
        bClickLocked = true;
        new Handler().postDelayed(new UnlockClicksRunnable(this), 1000);
    }

    public void onFavoriteClick(View v){
        toggleFavorites();
    }

    /**
     * Uses the same one-second click lock as a tap, but resolves the media with a
     * LongPressPlayerCallback instead of playing it, and shows no ad.
     */
    public void onMediaLongClicked(MediaItem mediaItem) {
        if (!mDragListView.isDragEnabled()) {
            if (bClickLocked) return;
            bClickLocked = true;
            new Handler().postDelayed(new ResetClickLockRunnable(this), 1000);
            MediaOpener mediaOpener = new MediaOpener();
            mediaOpener.openByType(Main.this,mediaItem.getMediaNo(),mediaItem.getMediaName(),mediaItem.getMediaUrl(),mediaItem.getMediaType(),mediaItem.getPlayerType(),mediaItem.getPlayerControl(),mediaItem.getOpenType(),mediaItem.getPatternText(),mediaItem.getStaticText(),mediaItem.getLinkIndex(),mediaItem.getHeaders(),mediaItem.getUserAgent(),new LongPressPlayerCallback(Main.this,mediaItem));
        }
    }

    /**
     * Waits 100 ms on a new Handler bound to the calling thread's looper before a
     * MediaMenuRunnable runs with the message and item. The result is always false.
     */
    public boolean scheduleMediaMenu(MediaItem mediaItem, Message message) {
        new Handler().postDelayed(new MediaMenuRunnable(this, message, mediaItem), 100);
        return false;
    }

    /**
     * Same 100 ms deferral as scheduleMediaMenu, using a MediaLaunchRunnable; the result is always
     * false.
     */
    public boolean scheduleMediaOpen(MediaItem mediaItem, Message message) {
        new Handler().postDelayed(new MediaLaunchRunnable(this, message, mediaItem), 100);
        return false;
    }

    /**
     * The indexes follow the seven entries built in onKeyDown. Indexes 3 to 6 press the matching
     * navigation button, so the listener set in onCreate runs, just as for a touch.
     */
    public void onKeyMenuClick(DialogInterface dialog, int which) {
        ImageButton imageButton;
        switch (which) {
            case 0:
                onRefresh();
                return;
            case 1:
                toggleGridView();
                return;
            case 2:
                toggleFavorites();
                return;
            case 3:
                // ibCategory, ibSleepMode and ibSettings are assigned in onCreate, so these cases
                // have a button to press; ibContact is checked for null in its own case.
                imageButton = ibCategory;
                break;
            case 4:
                imageButton = ibSleepMode;
                break;
            case 5:
                // No contact button is bound, so open the contact screen directly
                if (ibContact == null) {
                    onContactClick(null);
                    return;
                }
                imageButton = ibContact;
                break;
            case 6:
                imageButton = ibSettings;
                break;
            default:
                return;
        }
        // callOnClick runs the button's listener directly, without a touch event or a pressed
        // state.
        imageButton.callOnClick();
    }

    /**
     * Starts the Contact screen; the view argument is not read, so the menu path can pass null.
     */
    public void onContactClick(View v) {
        startActivity(new Intent(this, Contact.class));
    }

    /**
     * Starts the Settings screen on top of this one.
     */
    public void onSettingsClick(View v) {
        startActivity(new Intent(this, Settings.class));
    }

    /**
     * Shows the sleep mode dialog in the current theme.
     */
    public void onSleepModeClick(View v) {
        SleepModeDialog.showSleepModeDialog(this, useDarkTheme);
    }

    /**
     * A pull reloads from the server only when the plain list is showing: no category, no
     * favorites and no search text. With a filter active, the pull just clears the filter and the
     * spinner stops at once.
     */
    @Override
    public void onRefresh() {
        // reloadNeeded must be worked out before the reset below, because the reset clears the
        // flags it tests.
        boolean reloadNeeded=false;
        if (!bCategoryNoFilter && !bFavoriteFilter){
            if (strFilter.equals(""))
                reloadNeeded=true;
        }
        // Clearer Filter
        setTitle(getString(R.string.app_name));
        strFilter = "";
        mSearchAction.collapseActionView();
        bCategoryNoFilter = false;
        bFavoriteFilter = false;
        sCategoryNo = "0";
        mListAdapter.clearFilter();
        mListAdapter.getAllFilter().filter(""); // Trigger Filter
        // Render Reflresh
        swipeRefresh.setRefreshing(reloadNeeded);
        if (reloadNeeded) {
            loadMediaListInBackground();
        }
    }

    /**
     * Sets up theme, layout, ads, image loading, the cached lists, the adapters, the buttons, the
     * broadcast receiver and the socket, in that order. The adapters must exist before onResume
     * and before the first call to onMediaServerReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading Preferences
        preferences = getSharedPreferences("DB", MODE_PRIVATE);
        // The theme has to be applied before setContentView, or the inflated views would keep the
        // default theme.
        useDarkTheme = preferences.getBoolean("UseDarkTheme", false);
        // Helper for Theme Selection
        if (useDarkTheme) {
            this.setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_main);
        AppUtils.setStatusBarStyle(true,getWindow());
        //*********************************************************************
        AdReq.showRatingDialog(Main.this, preferences);

        // Prepare Ads
        AdsPeriod = preferences.getInt("AdsPeriod", 5);
        // AdsPeriod defaults to 5 and AdsTimeout to 0; showAdThenPlay uses both.
        AdsTimeout = preferences.getInt("AdsTimeout", 0);

        // Unit ids come from preferences and fall back to string resources. Both AdMob formats are
        // off unless their preference flags are set.
        adUnit = preferences.getString("AdMobBannerAdUnitId", getString(R.string.admob_bannerunitid));
        _enableBannerAd = preferences.getBoolean("AdMobBannerAds", false);
        interstitialAdUnit = preferences.getString("AdMobInterstitialAdUnitId", getString(R.string.admob_interstitialunitid));
        _enableInterstitialAd = preferences.getBoolean("AdMobInterstitialAds", false);

        // AdMob SDK Consent for Banner or Interstitial Ads
        if (_enableBannerAd || _enableInterstitialAd)
            requestConsentInfo();

        // The listener is added before initialisation so readiness and finish events reach
        // adsListener; onDestroy removes it again.
        UnityAds.addListener(adsListener);
        // The game id and the test-mode flag both come from app resources.
        UnityAds.initialize(this, getResources().getString(R.string.unity_id), getResources().getBoolean(R.bool.unity_test_ad));
        UnityBanners.loadBanner(Main.this, "banner");

        // StartApp is set up in every case, because it is the last ad fallback in showAdThenPlay
        // and supplies the replacement banner.
        StartAppSDK.init(this, getResources().getString(R.string.startapp_app_id), false);
        StartAppAd.disableSplash();
        // startAppAd is used by showAdThenPlay; startAppBanner is shown by loadBannerAd's listener
        // when the AdMob banner fails.
        startAppAd = new StartAppAd(this);
        startAppBanner = findViewById(R.id.startAppBanner);


        //*********************************************************************
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.this)
                .threadPriority(Thread.MIN_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Configures the global ImageLoader singleton. LIFO processing loads the most recently
        // requested images first, and the disk cache is limited to 50 MiB with MD5-hashed file
        // names.
        ImageLoader.getInstance().init(config);
        //*********************************************************************
        // Load saved data from preferences
        CategoryListData = preferences.getString("CategoryListData", "[]");
        // Cached copies let the screen show the last known list before the server answers.
        MediaListData = preferences.getString("MediaListData", "[]");
        MediaServerUrl = preferences.getString("MediaServerUrl", "");
        // Prepare for Rebuild
        all_item.clear();       // for ListAdapter Filter and CategoryListView
        // The static lists may still hold an earlier instance's data, so they are cleared before
        // any adapter is attached to them.
        mDragList.clear();      // Create for ListAdapter Filter
        media_list.clear();     // ListAdapter
        //##############################################################
        String invisibleCategoriesJson = preferences.getString("InvisibleCategory", "[]");
        // A corrupt InvisibleCategory value is logged and leaves the list empty, so every category
        // is visible.
        try {
            invisibleCategoryNo_list.clear();
            JSONArray jsonArr = new JSONArray(invisibleCategoriesJson);
            for (int i = 0; i < jsonArr.length(); i++) {
                invisibleCategoryNo_list.add(jsonArr.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Category Adapter
        mCategoryAdapter = new CategoryAdapter(this, all_item, useDarkTheme);
        // The category adapter gets the same list object, so later changes to it are visible to
        // the adapter.
        mCategoryAdapter.setInvisibleCategories(invisibleCategoryNo_list);
        // Category ListView
        lv = findViewById(R.id.CategoryList);
        // Rows in the category list call onCategorySelected through CategoryItemClickListener.
        lv.setAdapter(mCategoryAdapter);
        lv.setOnItemClickListener(new CategoryItemClickListener(Main.this));
        // Media ListView
        emptyText = findViewById(R.id.mediaDragListEmpty);
        // The media list starts as a vertical list or a grid, depending on the stored UseGridView
        // choice.
        mDragListView = findViewById(R.id.mediaDragList);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        if ( preferences.getBoolean("UseGridView",false) )
            setupGridView();
        else
            setupListView();
        // Drag is off at start; only setDragMode(true) turns it on.
        mDragListView.setDragEnabled(false);
        mDragListView.setDragListListener(new DragListListener());
        //##############################################################
        // Find Control Buttons
        ibCategory = findViewById(R.id.nav_Category);
        // Each navigation button gets a listener object that keeps a reference to this activity.
        ibCategory.setOnClickListener(new CategoryButtonClickListener(this));
        ImageButton ibFavorite = findViewById(R.id.nav_Favorite);
        ibFavorite.setOnClickListener(new FavoriteClickListener(this));
        ibSleepMode = findViewById(R.id.nav_SleepMode);
        ibSleepMode.setOnClickListener(new SleepModeClickListener(this));
        ibSettings = findViewById(R.id.nav_Settings);
        ibSettings.setOnClickListener(new MainSettingsClickListener(this));
        // Setup SwipeRefreshLayout
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // Spinner colours alternate between the theme's light and dark colours.
        swipeRefresh.setColorSchemeResources(R.color.colorLight, R.color.colorDark);
        swipeRefresh.setOnRefreshListener(this);
        // Posted so onMediaServerReady runs after the layout is attached. It then rebuilds from
        // the cache or starts a server load.
        swipeRefresh.post(new MediaServerReadyRunnable(this));
        // Broadcast receiver for List Item Actions
        IntentFilter mIntentFilter = new IntentFilter();
        // The action name includes the package, so the receiver only matches this app's own list
        // broadcasts.
        mIntentFilter.addAction(getPackageName() + ".receiver.MediaList");
        registerReceiver(mReceiver, mIntentFilter);
        //##############################################################
        // Socket Client Implemented
        try {
            IO.Options opts = new IO.Options();
            // forceNew makes a separate connection instead of reusing a shared manager, and
            // reconnection keeps retrying after a drop. Errors while building the socket are only
            // logged, and socket stays null.
            opts.forceNew = true;
            opts.reconnection = true;
            opts.secure = true;
            String url = "https://" + getString(R.string.app_host) + ":8080";
            socket = IO.socket(url, opts);
            // Server events call back into this activity: connect registers the device, and named
            // events report location, store settings, post notifications or open sleep mode.
            socket.on(Socket.EVENT_CONNECT, new ConnectListener(this));
            socket.on(Socket.EVENT_DISCONNECT, DisconnectListener.INSTANCE);
            socket.on("getIP2Location", new IpLocationListener(this));
            socket.on("setSettings", new SettingsEventListener(this));
            socket.on("showNotification", new ShowNotificationListener(this));
            socket.on("shutdown", new ShutdownListener(this));
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //##############################################################
    }

    /**
     * Unity counterpart of InterstitialAdListener: when a Unity ad ends, it requests a new AdMob
     * interstitial and plays the waiting item.
     */
    IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            Log.e("Unity Ads ", "Ready");
        }

        @Override
        public void onUnityAdsStart(String s) {
        }

        // The finish state is not checked, so the item plays whether the ad was completed, skipped
        // or failed.
        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if (interstitialAd != null) {
                _enableInterstitialAd = false;
                interstitialAd.loadAd(AdReq.req(Main.this));
                if (pendingMedia != null) {
                    playMedia(pendingMedia);
                    pendingMedia = null;
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.e("Unity Error: ", " " + s);
        }
    };

    /**
     * Handles the outcome of requestConsentInfo. In the EEA or an unknown region, an unknown
     * status leads to a consent dialog and a known status leads to initAds; elsewhere the status
     * is set to UNKNOWN and ads start at once.
     */
    public class ConsentListener implements ConsentInfoUpdateListener {
        @Override
        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    if (!isFinishing()) {
                        // User's consent status is unknown and needs to be explicitly requested.
                        List<AdProvider> listAdProvider = consentInformation.getAdProviders();
                        // If no ad provider list is available, the dialog cannot be built, so the
                        // whole consent request is retried after 10 seconds.
                        if (listAdProvider != null) {
                            AdReq.showConsentDialog(Main.this, listAdProvider, consentInformation, new AdProviderCallback(this));
                        } else {
                            // Retry consent step after 10 seconds
                            Handler handler = new Handler();
                            handler.postDelayed(new ConsentRetryRunnable(this), 10000); // Retry after 10 seconds
                        }
                    }
                } else {
                    initAds();
                }
            } else {
                consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
                initAds();
            }
        }

        /**
         * Retries only while the activity is alive, so a retry scheduled earlier does nothing
         * after finish.
         */
        public void retryConsentLater() {
            if (!isFinishing()) {
                requestConsentInfo();
            }
        }

        @Override
        public void onFailedToUpdateConsentInfo(String errorDescription) {
            // Consent info update failed.
            // Retry consent step after 10 seconds
            Handler handler = new Handler();
            // A failed update is retried every 10 seconds until one succeeds; ads stay
            // uninitialised in the meantime.
            handler.postDelayed(new ConsentRetryLaterRunnable(this), 10000); // Retry after 10 seconds
        }

        /**
         * Starts ads and always returns false.
         */
        public boolean initAdsFromMessage(Message message) {
            initAds();
            return false;
        }

        /**
         * Same guarded retry as retryConsentLater; the two differ only in which runnable calls
         * them.
         */
        public void retryConsent() {
            if (!isFinishing()) {
                requestConsentInfo();
            }
        }
    }

    /**
     * Filters only when the search is submitted; typing alone changes nothing.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {
        /**
         * Returning false lets the SearchView carry out its default submit behaviour after the
         * filter starts.
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            strFilter = query;
            mListAdapter.clearFilter();
            mListAdapter.getAllFilter().filter(strFilter); // Trigger Filter
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    }

    /**
     * Hides the favorites action while the search field is expanded and shows it again on
     * collapse. Returning true lets the expand or collapse go ahead.
     */
    class SearchExpandListener implements MenuItem.OnActionExpandListener {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            myFavoriteAction.setVisible(true);
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            myFavoriteAction.setVisible(false);
            return true;
        }
    }

    /**
     * Sets myFavoriteAction and mSearchAction. Methods that call mSearchAction.collapseActionView
     * expect this to have run; onConfigurationChanged is the only one that checks for null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        myFavoriteAction = menu.findItem(R.id.action_Favorite);
        mSearchAction = menu.findItem(R.id.action_Search);
        // Expandable SearchView
        mSearchAction.setOnActionExpandListener(new SearchExpandListener());
        // The search action's view is an appcompat SearchView, so the focus and query listeners
        // can be attached to it.
        final SearchView searchView = (SearchView) mSearchAction.getActionView();
        searchView.setOnQueryTextFocusChangeListener(new MainFocusChangeListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener());
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean access to sockets and disconnect it
        if (socket != null) {
            // The socket is static, so it is both disconnected and set to null, and a later
            // onCreate starts from a fresh connection.
            socket.disconnect();
            socket = null;
        }
        // Reset Banner Handler before Destroy
        if (bannerHandler != null) {
            // Removes any pending banner retry so it cannot run after the activity is gone.
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler = null;
        }
        // Banner Ad and Interstitial Ad Clean Resource
        if (adView != null) {
            // AdView.destroy releases the banner's web view.
            adView.destroy();
            adView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        // Unity's listener list outlives the activity, so the listener is removed here to stop
        // callbacks into a destroyed activity.
        UnityAds.removeListener(adsListener);
        // Unregister Broadcast
        try {
            // Failures while unregistering are caught, so onDestroy finishes even if the receiver
            // is no longer registered.
            unregisterReceiver(mReceiver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware menu key opens a seven-entry dialog. Its order must match the case
            // indexes in onKeyMenuClick; other keys get the default handling.
            case KeyEvent.KEYCODE_MENU:
                ArrayList<String> mList = new ArrayList<>();
                mList.add(getString(R.string.open_menu_Reflesh));
                mList.add(preferences.getBoolean("UseGridView",false) ? getString(R.string.open_menu_ListView) : getString(R.string.open_menu_GridView));
                mList.add(getString(R.string.action_Favorites));
                mList.add(getString(R.string.action_Category));
                mList.add(getString(R.string.action_SleepMode));
                mList.add(getString(R.string.action_Contact));
                mList.add(getString(R.string.action_Settings));
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.open_menu_Title));
                builder.setItems(mList.toArray(new CharSequence[mList.size()]), new KeyMenuClickListener(this));
                builder.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The home arrow behaves like the back key, and the favorites action switches the favorites
     * view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {      // Back Menu Button
            onBackPressed();
        } else if (id == R.id.action_Favorite) {
            toggleFavorites();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads favorites from the Favorites preference on every resume and then applies the current
     * filter again, so the rows match the stored list. A corrupt value is logged and leaves the
     * list empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        // User Favorites
        String userFavorites = preferences.getString("Favorites", "[]");
        try {
            favorite_list.clear();
            JSONArray jsonArr = new JSONArray(userFavorites);
            for (int i = 0; i < jsonArr.length(); i++) {
                favorite_list.add(jsonArr.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mListAdapter.setFavorites(favorite_list);
        // Clearer Filter
        mListAdapter.clearFilter();
        if (bCategoryNoFilter && !sCategoryNo.equals("0"))
            mListAdapter.getCategoryFilter().filter(sCategoryNo); // Trigger Filter
        else if (bFavoriteFilter)
            mListAdapter.getFavoritesFilter().filter("1"); // Trigger Filter
        else if (!strFilter.equals(""))
            mListAdapter.getAllFilter().filter(strFilter); // Trigger Filter
        else
            mListAdapter.getAllFilter().filter("");
    }

    /**
     * Target of the delayed unlock after a tap.
     */
    public void unlockClicks() {
        bClickLocked = false;
    }

    /**
     * Target of the delayed reset after a long press; it has the same effect as unlockClicks.
     */
    public void resetClickLock() {
        bClickLocked = false;
    }

    /**
     * Handles back in priority order: close the category list, leave drag mode, clear a category
     * or favorites filter, and only then exit. Exiting needs a second back press within 2 seconds.
     * A search string alone does not count as a filter here.
     */
    @Override
    public void onBackPressed() {
        if (lv.getVisibility() == View.VISIBLE) {
            showMediaList();
        }else
            if (mDragListView.isDragEnabled())
                setDragMode(false);
            else {
                // Filter or Favorites first System Behavior
                if (bCategoryNoFilter || bFavoriteFilter) {
                    setTitle(getString(R.string.app_name));
                    strFilter = "";
                    bCategoryNoFilter = false;
                    bFavoriteFilter = false;
                    sCategoryNo = "0";
                    mListAdapter.clearFilter();
                    mListAdapter.getAllFilter().filter(""); // Trigger Filter
                } else {
                    if (_doubleBackToExitPressedOnce) {
                        finish();
                    } else {
                        this._doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, R.string.main_exit_Message, Toast.LENGTH_SHORT).show();
                        // After 2000 ms the ResetExitRunnable posted here is queued, and
                        // resetExitPending clears the flag, so a later press starts over.
                        new Handler().postDelayed(new ResetExitRunnable(this), 2000);
                    }
                }
            }
    }

    /**
     * Runs for configuration changes the activity handles without being recreated. In grid mode
     * the adapter is rebuilt so the column count follows the new orientation, and filters are
     * cleared because the new adapter starts unfiltered.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if ( preferences.getBoolean("UseGridView",false) ) {
            setupGridView();
            setTitle(getString(R.string.app_name));
            strFilter = "";
            if (mSearchAction != null)
                mSearchAction.collapseActionView();
            bCategoryNoFilter = false;
            bFavoriteFilter = false;
            sCategoryNo = "0";
            mListAdapter.clearFilter();
            mListAdapter.getAllFilter().filter(""); // Trigger Filter
        }
        // Reset Banner Handler
        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler = null;
        }
        // Banner AdView
        if (adView != null) {
            // The old banner is detached and destroyed before a new one is loaded for the new
            // width. The layout stays GONE here, and no shown code makes it visible again.
            banner_ad_layout.setVisibility(View.GONE);
            banner_ad_layout.removeView(adView);
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        // Reload Banner AdView
        if (_enableBannerAd && banner_ad_layout != null) {
            loadBannerAd();
        }
        // Interstitial Ad
        if (interstitialAd != null) {
            // The interstitial is recreated from scratch. Setting the ready flag to true is
            // required, because loadInterstitialAd only builds a new one while the flag is set.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
            _enableInterstitialAd = true;
            loadInterstitialAd();
        }
    }

    // Check the media server for an updated media list
    public void fetchMediaList(){
        // Blocks on an HTTP request, so it is meant for a worker thread. Every outcome is handed
        // to the UI thread with runOnUiThread. The request time is kept in lastUpdateTime, and the
        // apply methods store it as LastUpdate.
        lastUpdateTime = System.currentTimeMillis() / 1000L;
        HttpClient myHttp = new HttpClient();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("UnixTime", String.valueOf(lastUpdateTime));
        // The server receives the time of the last applied update; after a sync reset it receives
        // 0.
        postData.put("UpdateTime", String.valueOf(preferences.getLong("LastUpdate", 0)));
        postData.put("ListVersion", preferences.getString("ListVersion", ""));
        String result = myHttp.request(MediaServerUrl, postData, null, AdReq.getUserAgent(this, preferences));
        // Update List
        if (result.equals("") || result.equals("error")) {
            // An empty reply or the literal "error" counts as a server failure.
            runOnUiThread(new ServerErrorRunnable(this));
        } else {
            // The reply's hash is compared with the hash of the last list that was applied. A
            // "pass" reply or a matching hash means nothing changed, and only the spinner or first
            // build is handled.
            String mediaListHash = AppUtils.hashOf(result);
            String playListHash = preferences.getString("MediaListHash", "");
            // Any other reply is first processed by AdReq.parsePlaylist, then applied together
            // with its new hash.
            if (result.equals("pass") || playListHash.equals(mediaListHash))
                runOnUiThread(new ListFetchedRunnable(this));
            else
                runOnUiThread(new MediaUpdateRunnable(this,AdReq.parsePlaylist(this,preferences,result),mediaListHash));
        }
    }

    /**
     * On first load media_list is empty, so the cached data is rebuilt; on a later refresh the
     * list on screen is already current and only the spinner stops.
     */
    public void onListFetched(){
        if (media_list.size() == 0)     // for First Load List
            rebuildLists();
        else    // for Reflesh List
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Answers the server's getIP2Location event with the AdReq.lookupCountry result under the key
     * "result". Errors are only logged.
     */
    public void reportIpLocation(Object[] args) {
        try {
            JSONObject replyMsg = new JSONObject();
            replyMsg.put("result", AdReq.lookupCountry(Main.this, preferences));
            socket.emit("responseIP2Location", replyMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast, then falls back just like onListFetched: build from the cache on first load,
     * otherwise just stop the spinner.
     */
    public void onServerError() {
        Toast.makeText(this, getString(R.string.main_server_error), Toast.LENGTH_LONG).show();
        // Render Reflresh
        if (media_list.size() == 0)     // for First Load List
            rebuildLists();
        else    // for Reflesh List
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Ends the two-second window for the double-back exit.
     */
    public void resetExitPending() {
        _doubleBackToExitPressedOnce = false;
    }

    /**
     * MediaServerUrl_isReady acts as a one-time flag. When set, it is cleared and the lists are
     * rebuilt from the cache without a network call; otherwise the server is asked for the list.
     */
    public void onMediaServerReady() {
        if (preferences.getBoolean("MediaServerUrl_isReady", false)) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("MediaServerUrl_isReady", false);
            edit.apply();
            // Construction of Lists
            rebuildLists();
        }else{
            loadMediaListInBackground();
        }
    }

    /**
     * Writes media_list in its current order, using the same keys rebuildLists reads, so the next
     * rebuild keeps the order. Only items in media_list are written, so items from hidden
     * categories are absent from the stored list. An item that fails to serialise is logged and
     * skipped.
     */
    public void saveMediaListToPrefs() {
        JSONArray jsonArr = new JSONArray();
        for (MediaItem mediaItem : media_list) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MediaNo", mediaItem.getMediaNo());
                jsonObject.put("MediaName", mediaItem.getMediaName());
                jsonObject.put("CategoryNo", mediaItem.getCategoryNo());
                jsonObject.put("CategoryName", mediaItem.getCategoryName());
                jsonObject.put("Description", mediaItem.getDescription());
                jsonObject.put("MediaLogo", mediaItem.getMediaLogo());
                jsonObject.put("MediaUrl", mediaItem.getMediaUrl());
                jsonObject.put("MediaType", mediaItem.getMediaType());
                jsonObject.put("PlayerType", mediaItem.getPlayerType());
                jsonObject.put("PlayerControl", mediaItem.getPlayerControl());
                jsonObject.put("OpenType", mediaItem.getOpenType());
                jsonObject.put("PatternText", mediaItem.getPatternText());
                jsonObject.put("StaticText", mediaItem.getStaticText());
                jsonObject.put("LinkIndex", mediaItem.getLinkIndex());
                jsonObject.put("Headers", mediaItem.getHeaders());
                jsonObject.put("UserAgent", mediaItem.getUserAgent());
                jsonObject.put("LastUpdate", mediaItem.getLastUpdate());
                jsonArr.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString("MediaListData", jsonArr.toString());
        edit.apply();
        // The in-memory copy is updated as well, so the next rebuild in this session uses the new
        // order without reading preferences again.
        MediaListData = jsonArr.toString();
    }

    /**
     * Applies a server reply without checking AutoMediaListUpdate; the view argument is not read.
     * A missing CategoryList resets categories to "[]". A MediaList stores the list, its hash and
     * lastUpdateTime and clears ListVersion. The lists are then rebuilt.
     */
    public void applyMediaUpdateFromAction(String json, String mediaListHash, View view) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Update Category List
            if (jsonObj.has("CategoryList")) {
                // A failure while reading or storing the categories is only logged; the media list
                // is still processed.
                try {
                    CategoryListData = jsonObj.getString("CategoryList");
                    final SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("CategoryListData", CategoryListData);
                    edit.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CategoryListData = "[]";
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putString("CategoryListData","[]");
                edit.apply();
            }
            // Update Media List and TimeStamp
            if (jsonObj.has("MediaList")) {
                // Without a MediaList key, the stored media list, its hash and LastUpdate stay as
                // they were, so the next fetch asks for the same range again.
                try {
                    MediaListData = jsonObj.getString("MediaList");
                    final SharedPreferences.Editor edit = preferences.edit();
                    edit.putLong("LastUpdate", lastUpdateTime);
                    edit.putString("ListVersion", "");
                    edit.putString("MediaListData", MediaListData);
                    edit.putString("MediaListHash", mediaListHash);
                    edit.apply();
                    Toast.makeText(Main.this,getString(R.string.main_update_successfull),Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(Main.this,getString(R.string.main_MemoryError),Toast.LENGTH_LONG).show();
                }
            }
            // Construction of Lists
            rebuildLists();
        } catch (Exception e) {
            // The reply was not a JSON object, so the lists are not rebuilt from it, and the same
            // first-load or refresh fallback as onListFetched runs.
            Toast.makeText(Main.this,getString(R.string.main_update_error),Toast.LENGTH_LONG).show();
            if (media_list.size() == 0)     // for First Load List
                rebuildLists();
            else    // for Reflesh List
                swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Applies the update at once when AutoMediaListUpdate is on, which is the default. Otherwise
     * it keeps the current list and offers the update in a snackbar whose action listener holds
     * the reply and its hash.
     */
    public void applyMediaUpdate(String json, String mediaListHash) {
        // Same storage steps as applyMediaUpdateFromAction, but a reply that fails to parse falls
        // back through onListFetched.
        if (preferences.getBoolean("AutoMediaListUpdate", true)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Update Category List
                if (jsonObj.has("CategoryList")) {
                    try {
                        CategoryListData = jsonObj.getString("CategoryList");
                        final SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("CategoryListData", CategoryListData);
                        edit.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CategoryListData = "[]";
                    final SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("CategoryListData","[]");
                    edit.apply();
                }
                // Update Media List and TimeStamp
                if (jsonObj.has("MediaList")) {
                    try {
                        MediaListData = jsonObj.getString("MediaList");
                        final SharedPreferences.Editor edit = preferences.edit();
                        edit.putLong("LastUpdate", lastUpdateTime);
                        edit.putString("ListVersion", "");
                        edit.putString("MediaListData", MediaListData);
                        edit.putString("MediaListHash", mediaListHash);
                        edit.apply();
                        Toast.makeText(Main.this,getString(R.string.main_update_successfull),Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(Main.this,getString(R.string.main_MemoryError),Toast.LENGTH_LONG).show();
                    }
                }
                // Construction of Lists
                rebuildLists();
            } catch (Exception e) {
                Toast.makeText(Main.this,getString(R.string.main_update_error),Toast.LENGTH_LONG).show();
                onListFetched();
            }
        } else {
            onListFetched();    // on a first load the cached list shows meanwhile
            final Snackbar mSnack = Snackbar.make(mDragListView, getString(R.string.main_update_message), Snackbar.LENGTH_SHORT);
            mSnack.setAction(getString(R.string.main_Update), new MediaUpdateClickListener(Main.this, json, mediaListHash));
            mSnack.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            // setDuration overrides LENGTH_SHORT, so the offer stays on screen for 10 seconds.
            mSnack.setDuration(10000);
            mSnack.show();
        }
    }

    /**
     * Shows a notification described by the first event argument, a JSON object. When "package" is
     * not empty, it is shown only if the package's installed state equals "packageExists".
     * Example: packageExists false and the package not installed gives true == true, so it is
     * shown. A missing key throws, which is logged, and nothing is shown.
     */
    public void showNotificationFromJson(Object[] args) {
        try {
            JSONObject obj = new JSONObject(args[0].toString());
            boolean packageCheckPassed = false;
            String packageName = obj.getString("package");
            // Checking Apk Exists or Installed
            if (!packageName.equals("")) {
                // getPackageInfo throws when the package is not installed, so reaching the next
                // line means it is installed.
                try {
                    getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    packageCheckPassed = true;
                } catch (Exception e) {
                    packageCheckPassed = false;
                }
                packageCheckPassed = obj.getBoolean("packageExists") == packageCheckPassed;
            } else
                packageCheckPassed = true;
            // Making Notification
            if (packageCheckPassed)
                AdReq.loadImageAndNotify(
                        getBaseContext(),
                        obj.getString("setNotificationID"),
                        obj.getString("setTicker"),
                        obj.getString("setContentIcon"),
                        obj.getString("setContentTitle"),
                        obj.getString("setContentText"),
                        obj.getBoolean("NoClearEnabled"),
                        obj.getBoolean("SoundEnabled"),
                        obj.getBoolean("VibrationEnabled"),
                        obj.getBoolean("openedReport"),
                        obj.getBoolean("receivedReport"),
                        obj.getString("setUri")
                );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the current task, so the SleepMode screen becomes
     * its only activity. The event arguments are not read.
     */
    public void openSleepMode(Object[] args) {
        Intent sleepIntent = new Intent(Main.this, SleepMode.class);
        sleepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(sleepIntent);
    }

    /**
     * Stores the contentReport flag only when the event's JSON contains it; bad JSON is logged and
     * changes nothing.
     */
    public void saveContentReport(Object[] args) {
        try {
            JSONObject obj = new JSONObject(args[0].toString());
            if (obj.has("contentReport")) {
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("contentReport", obj.getBoolean("contentReport"));
                edit.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device's stored number and hash, token, user id, hardware, OS details and app
     * label to the server as deviceRegister. Any failure, including a null socket, is only logged.
     */
    public void registerDevice(Object[] objects) {
        Log.i("export", "EVENT_CONNECT");
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String android_ver = Build.VERSION.RELEASE;
            // Build fields can be null on some devices, so empty strings are sent instead.
            if (manufacturer == null)
                manufacturer = "";
            if (model == null)
                model = "";
            if (android_ver == null)
                android_ver = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("DeviceNo", preferences.getLong("DeviceNo", 0));
            jsonObject.put("DeviceHash", preferences.getString("DeviceHash", ""));
            jsonObject.put("Token", AppUtils.getToken(this));
            jsonObject.put("UserID", AppUtils.getUserId(this));
            jsonObject.put("DeviceManufacturer", manufacturer);
            jsonObject.put("DeviceModel", model);
            jsonObject.put("OsLanguage", Locale.getDefault().toString());
            jsonObject.put("OsVersion", android_ver);
            // Time is sent in Unix seconds, the same unit fetchMediaList uses.
            jsonObject.put("Time", (System.currentTimeMillis() / 1000));
            jsonObject.put("TimeZone", AppUtils.getTimeZone());
            //
            String _app_name = "";
            // If the label lookup fails, AppName is sent as an empty string.
            try {
                PackageManager _pm = getPackageManager();
                _app_name = _pm.getApplicationLabel(_pm.getApplicationInfo(getPackageName(), 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonObject.put("AppName", _app_name);
            jsonObject.put("PackageName", getPackageName());
            jsonObject.put("VersionCode", 4);
            jsonObject.put("VersionName", "");
            //
            socket.emit("deviceRegister", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the floating view used while a list row is dragged with a copy of the row's contents,
     * and colours its background to match the theme.
     */
    private static class ListDragItem extends DragItem {
        private boolean useDarkTheme;

        ListDragItem(Context context, int layoutId, boolean useDarkTheme) {
            super(context, layoutId);
            this.useDarkTheme = useDarkTheme;
        }

        /**
         * The logo resource ids are read from view tags, so the adapter must store an Integer tag
         * on DragLogo and MediaLogo; otherwise the cast throws.
         */
        @Override
        public void onBindDragView(View clickedView, View dragView) {
            int dragLogoRes = (Integer) clickedView.findViewById(R.id.DragLogo).getTag();
            int mediaLogoRes = (Integer) clickedView.findViewById(R.id.MediaLogo).getTag();
            String mediaNo = ((TextView) clickedView.findViewById(R.id.MediaNo)).getText().toString();
            String mediaName = ((TextView) clickedView.findViewById(R.id.MediaName)).getText().toString();
            String description = ((TextView) clickedView.findViewById(R.id.Description)).getText().toString();
            String mediaDate = ((TextView) clickedView.findViewById(R.id.MediaDate)).getText().toString();
            String mediaUrl = ((TextView) clickedView.findViewById(R.id.MediaUrl)).getText().toString();
            ((ImageView) dragView.findViewById(R.id.DragLogo)).setImageResource(dragLogoRes);
            ((ImageView) dragView.findViewById(R.id.MediaLogo)).setImageResource(mediaLogoRes);
            ((TextView) dragView.findViewById(R.id.MediaNo)).setText(mediaNo);
            ((TextView) dragView.findViewById(R.id.MediaName)).setText(mediaName);
            ((TextView) dragView.findViewById(R.id.Description)).setText(description);
            ((TextView) dragView.findViewById(R.id.MediaDate)).setText(mediaDate);
            ((TextView) dragView.findViewById(R.id.MediaUrl)).setText(mediaUrl);
            View itemLayout;
            Resources resources;
            int colorRes;
            // Both branches find the same layout and resources and differ only in the colour,
            // which is dark or light to follow the theme.
            if (useDarkTheme) {
                itemLayout = dragView.findViewById(R.id.item_layout);
                resources = dragView.getResources();
                colorRes = R.color.colorDark;
            } else {
                itemLayout = dragView.findViewById(R.id.item_layout);
                resources = dragView.getResources();
                colorRes = R.color.colorLight;
            }
            itemLayout.setBackgroundColor(resources.getColor(colorRes));
        }
    }

}
