/*
 * Static helpers for an Android media app, covering ads, consent, playlists, playback,
 * notifications, ratings and user-agent lookup. Ad requests read the consent status that the
 * consent dialog's accept and reject handlers write, so a choice made in the dialog changes every
 * later request. Playlist text in M3U, XML or JSON is rewritten into one JSON shape whose media
 * entries carry the same keys in each format, ready for preparePlayer, which builds an ExoPlayer
 * source from the URL scheme and format hint. Notifications may wait for an image loaded
 * asynchronously; ImageLoadListener then forwards every argument to showNotification, which can
 * start a background tracking thread. User-agent resolution reads SharedPreferences and is reused
 * by playlist parsing and the country lookup.
 */
package com.media.opener;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationCompat;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.media.opener.consent.AdProviderAdapter;
import com.media.opener.consent.AdProviderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.activity.Splash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and one nested listener, with no instance state, so every method gets
 * what it needs through its parameters.
 */
public class AdReq {

    /**
     * Takes a rating value and a from-user flag and ignores both.
     */
    static void doNothing(float rating, boolean fromUser) {

    }

    /**
     * Opens the privacy policy of the provider at the clicked position in a Custom Tab with a
     * black toolbar and fade animations on entry and exit; only position is used from the
     * list-click arguments, and it must index adMobProviders, the same list the provider adapter
     * shows.
     */
    static void openPrivacyPolicy(Activity mainActivity, List<AdProviderItem> adMobProviders, AdapterView<?> adapter, View view, int position, long id) {
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        customTabsIntentBuilder.setExitAnimations(mainActivity, android.R.anim.fade_in, android.R.anim.fade_out);
        customTabsIntentBuilder.setStartAnimations(mainActivity, android.R.anim.fade_in, android.R.anim.fade_out);
        customTabsIntentBuilder.setToolbarColor(Color.BLACK);
        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        customTabsIntent.launchUrl(mainActivity, Uri.parse(adMobProviders.get(position).getPrivacyPolicyUrl()));
    }

    /**
     * Builds an AdMob request whose extras depend on the stored consent status. Every status gets
     * the G content rating. Only NON_PERSONALIZED also adds npa=1, so PERSONALIZED, UNKNOWN or any
     * other status yields a request without it. For example, after onRejectConsent the bundle is
     * {max_ad_content_rating=G, npa=1}, and after onAcceptConsent it is {max_ad_content_rating=G}.
     */
    public static AdRequest req(Context context) {
        Bundle bundle;
        AdRequest.Builder builder;
        ConsentStatus status = ConsentInformation.getInstance(context)
                .getConsentStatus();
        if (status == ConsentStatus.NON_PERSONALIZED) {
            bundle = new Bundle();
            bundle.putString("max_ad_content_rating", "G");
            bundle.putString("npa", "1");
            builder = new AdRequest.Builder();
        } else {
            bundle = new Bundle();
            bundle.putString("max_ad_content_rating", "G");
            builder = new AdRequest.Builder();
        }
        // The extras only reach the AdMob adapter when they are attached under its class, which is
        // what this call does.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        return builder.build();
    }

    /**
     * The URI prefix picks the data source: http and https go through an HTTP factory that carries
     * the extra headers, rtmp through the RTMP factory, and any other scheme through the default
     * factory. The format is then picked from the URI text, or from the extension hint on the HTTP
     * path only: HLS, then DASH, and otherwise a progressive extractor.
     */
    private static MediaSource buildMediaSource(Context context, String uriString, String extension, String headers, String userAgent) {
        Uri uri = Uri.parse(uriString);
        // A null or empty agent is replaced with the ExoPlayer default built from the app name, so
        // the HTTP and default factories always get a non-empty agent.
        if (userAgent == null || userAgent.equals("")) {
            userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        }
        // This prefix test matches both http and https URLs.
        if (uriString.startsWith("http")) {
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
            // Headers arrive as a JSON object string, and each key becomes a default request
            // property except range and user-agent, compared case-insensitively. For example,
            // {"Referer":"r","Range":"0-"} sets only Referer. On bad JSON the exception is logged
            // and playback goes ahead with whatever properties were already set.
            if (headers != null && !headers.equals("")) {
                try {
                    JSONObject headersObject = new JSONObject(headers);
                    JSONArray keyArray = headersObject.names();
                    // The key array has one name per entry, so both lengths match and the index is
                    // valid for both.
                    for (int i = 0; i < headersObject.length(); i++) {
                        if (keyArray != null && !keyArray.getString(i).toLowerCase(Locale.ENGLISH).equals("range") && !keyArray.getString(i).toLowerCase(Locale.ENGLISH).equals("user-agent")) {
                            httpDataSourceFactory.getDefaultRequestProperties().set(keyArray.getString(i), headersObject.get(keyArray.getString(i)).toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (uriString.contains(".m3u8") || (extension != null && extension.equals("m3u8"))) {
                return new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(uri);
            } else if (uriString.contains(".mpd") || (extension != null && extension.equals("mpd"))) {
                // The DASH source uses the same header-carrying factory for the manifest and for
                // the media chunks.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(httpDataSourceFactory), httpDataSourceFactory).createMediaSource(uri);
            } else {
                // Anything that is neither HLS nor DASH is treated as a single progressive stream.
                return new ExtractorMediaSource.Factory(httpDataSourceFactory).createMediaSource(uri);
            }
        } else if (uriString.startsWith("rtmp")) {
            // RTMP sources get neither the custom headers nor the user agent.
            RtmpDataSourceFactory rtmpDataSourceFactory = new RtmpDataSourceFactory();
            return new ExtractorMediaSource.Factory(rtmpDataSourceFactory).createMediaSource(uri);
        } else {
            // File, asset and content URIs land here, where the extension hint is ignored and only
            // the URI text chooses the format.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
            if (uriString.contains(".m3u8")) {
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            } else if (uriString.contains(".mpd")) {
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri);
            } else {
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
        }
    }

    /**
     * Converts each consent-SDK provider into an AdProviderItem, then shows a non-cancelable
     * consent dialog. Only the accept and reject buttons dismiss it, and each one reports through
     * the callback. The back and details controls switch between the consent text and the provider
     * list inside the same dialog.
     */
    public static void showConsentDialog(Activity mainActivity, List<AdProvider> adProviders, ConsentInformation consentInformation, Handler.Callback callback) {
        ArrayList<AdProviderItem> adMobProviders = new ArrayList<>();
        for (AdProvider adProvider : adProviders) {
            adMobProviders.add(new AdProviderItem(adProvider.getId(), adProvider.getName(), adProvider.getPrivacyPolicyUrlString()));
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(R.layout.dialog_admob_consentform);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog's content view is only installed once it is shown, so every findViewById
        // below would return null if it ran before show().
        alertDialog.show();
        LinearLayout consentForm = alertDialog.findViewById(R.id.adMobConsentForm);
        RelativeLayout providerLayout = alertDialog.findViewById(R.id.adMobProviderLayout);
        ListView providerList = alertDialog.findViewById(R.id.adProviders);
        Button accept = alertDialog.findViewById(R.id.accept);
        Button back = alertDialog.findViewById(R.id.back);
        Button reject = alertDialog.findViewById(R.id.reject);
        TextView description = alertDialog.findViewById(R.id.description);
        TextView details = alertDialog.findViewById(R.id.details);
        TextView information = alertDialog.findViewById(R.id.information);
        // All nine views must be present before any listener or text is set; if any is missing,
        // the dialog stays shown exactly as inflated.
        if (consentForm != null && providerLayout != null && providerList != null && accept != null && back != null && reject != null && description != null && details != null && information != null) {
            accept.setOnClickListener(new AcceptClickListener(alertDialog, consentInformation, callback));
            reject.setOnClickListener(new RejectClickListener(alertDialog, consentInformation, callback));
            back.setOnClickListener(new BackClickListener(consentForm, providerLayout));
            // The description and the information text use the same formatted string, with the app
            // name as its argument.
            description.setText(mainActivity.getString(R.string.admob_consent_form_text3, mainActivity.getString(R.string.app_name)));
            details.setOnClickListener(new DetailsClickListener(consentForm, providerLayout));
            information.setText(mainActivity.getString(R.string.admob_consent_form_text3, mainActivity.getString(R.string.app_name)));
            // The adapter and the click listener get the same list, so a clicked position maps to
            // the provider drawn at that row.
            providerList.setAdapter(new AdProviderAdapter(mainActivity, adMobProviders));
            providerList.setOnItemClickListener(new ProviderItemClickListener(mainActivity, adMobProviders));
        }
    }

    /**
     * Detects the format from the trimmed text: a leading #EXTM3U means M3U, a leading <?xml means
     * XML, and anything else is parsed as JSON. M3U and XML always return {"MediaList":[...]},
     * even if the list is empty. JSON in either known layout is renamed into the same entry shape,
     * and the X/Y layout also gets a CategoryList. JSON in any other layout, or JSON that fails to
     * parse, comes back unchanged. An OutOfMemoryError in any branch ends with an empty media
     * list.
     */
    public static String parsePlaylist(Context context, SharedPreferences sharedPrefs, String jsonResponse) {
        // The output key names are shared by all three branches, so every media entry has the same
        // seventeen keys whatever the source format.
        String mediaList = "MediaList", categoryNo = "CategoryNo", categoryName = "CategoryName", playerType = "PlayerType", playerControl = "PlayerControl", openType = "OpenType", mediaLogo = "MediaLogo", mediaUrl = "MediaUrl", mediaType = "MediaType", patternText = "PatternText", staticText = "StaticText", linkIndex = "LinkIndex", headers = "Headers", userAgent = "UserAgent", lastUpdate = "LastUpdate";
        jsonResponse = jsonResponse.trim();
        if (jsonResponse.startsWith("#EXTM3U")) {
            try {
                JSONArray mediaListArray = new JSONArray();
                // These values carry what an #EXTINF line describes forward to the URL line that
                // follows it.
                String categoryNameString = "", categoryNoString = "", mediaLogoString = "", mediaNameString = "", mediaNoString = "";
                Pattern groupTitlePattern = Pattern.compile("group-title=\"(.*?)\"");
                Pattern logoPattern = Pattern.compile("tvg-logo=\"(.*?)\"");
                Matcher groupTitleMatcher, mediaNameMatcher, logoMatcher;
                JSONObject mediaObject;
                // Lines are split on newline only; the trim below strips a trailing carriage
                // return from CRLF input.
                String[] lines = jsonResponse.split("\n");
                // The first group is greedy, so it runs up to the last comma and holds the
                // duration and attributes; the second group is the title after that comma. For
                // example, #EXTINF:-1 tvg-logo="l.png" group-title="News",Channel One gives the
                // attributes -1 tvg-logo="l.png" group-title="News" and the title Channel One.
                Pattern mediaNamePattern = Pattern.compile("#EXTINF:(.*),(.*?)$");
                int lineCount = lines.length;
                for (int counter = 0; counter < lineCount; counter++) {
                    String line = lines[counter].trim();
                    if (line.equals("")) {
                        continue;
                    }
                    mediaNameMatcher = mediaNamePattern.matcher(line);
                    if (mediaNameMatcher.find()) {
                        // An #EXTINF line only describes the entry; the following URL line completes it
                        groupTitleMatcher = groupTitlePattern.matcher(mediaNameMatcher.group(1));
                        logoMatcher = logoPattern.matcher(mediaNameMatcher.group(1));
                        // The category number is derived from the group title through
                        // AppUtils.generateId, and only when the title is non-empty.
                        if (groupTitleMatcher.find()) {
                            categoryNameString = groupTitleMatcher.group(1);
                            if (categoryNameString != null && !categoryNameString.equals("")) {
                                categoryNoString = AppUtils.generateId(categoryNameString);
                            }
                        } else {
                            categoryNoString = "";
                            categoryNameString = "";
                        }
                        if (logoMatcher.find()) {
                            mediaLogoString = logoMatcher.group(1);
                        } else {
                            mediaLogoString = "";
                        }
                        mediaNameString = mediaNameMatcher.group(2);
                        mediaNoString = AppUtils.generateId(mediaNameString);
                    } else if (!line.startsWith("#")) {
                        try {
                            mediaObject = new JSONObject();
                            mediaObject.put("MediaNo", mediaNoString);
                            mediaObject.put("MediaName", mediaNameString);
                            mediaObject.put(categoryNo, categoryNoString);
                            mediaObject.put(categoryName, categoryNameString);
                            mediaObject.put("Description", categoryNameString);
                            mediaObject.put(mediaLogo, mediaLogoString);
                            mediaObject.put(mediaUrl, line);
                            mediaObject.put(mediaType, "");
                            mediaObject.put(playerType, "defaultplayer");
                            mediaObject.put(playerControl, "true");
                            mediaObject.put(openType, "direct");
                            mediaObject.put(patternText, "");
                            mediaObject.put(staticText, "");
                            mediaObject.put(linkIndex, "");
                            mediaObject.put(headers, "");
                            // The per-entry agent is the stored custom agent if one is set,
                            // otherwise the bundled phone or tablet agent.
                            mediaObject.put(userAgent, getUserAgent(context, sharedPrefs));
                            mediaObject.put(lastUpdate, "");
                            mediaListArray.put(mediaObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Resetting after each URL keeps the next entry from inheriting a title,
                        // category or logo it did not declare.
                        mediaNoString = "";
                        mediaNameString = "";
                        categoryNoString = "";
                        categoryNameString = "";
                        mediaLogoString = "";
                    }
                }
                JSONObject mediaListObject = new JSONObject();
                try {
                    mediaListObject.put(mediaList, mediaListArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mediaListObject.toString();
            } catch (OutOfMemoryError error) {
                // falls through to the empty media list below
            }
        } else if (jsonResponse.startsWith("<?xml")) {
            try {
                JSONArray mediaListArray = new JSONArray();
                String mediaLogoString, mediaNameString, mediaUrlString, mediaNoString;
                Pattern itemPattern = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL);
                Pattern titlePattern = Pattern.compile("<title>(.*?)</title>");
                Pattern thumbnailPattern = Pattern.compile("<thumbnail>(.*?)</thumbnail>");
                Pattern linkPattern = Pattern.compile("<link>(.*?)</link>");
                Pattern linkUrlPattern = Pattern.compile("url=(.*?)$");
                mediaNameString = mediaLogoString = mediaUrlString = mediaNoString = "";
                Matcher itemMatcher = itemPattern.matcher(jsonResponse);
                // This loop has no exit condition of its own; it ends when find() reports no more
                // items and the collected list is returned.
                while (true) {
                    if (itemMatcher.find()) {
                        String itemContent = itemMatcher.group(1);
                        Matcher titleMatcher = titlePattern.matcher(itemContent);
                        if (titleMatcher.find()) {
                            mediaNameString = titleMatcher.group(1);
                            mediaNoString = AppUtils.generateId(mediaNameString);
                        }
                        Matcher thumbnailMatcher = thumbnailPattern.matcher(itemContent);
                        if (thumbnailMatcher.find()) {
                            mediaLogoString = thumbnailMatcher.group(1);
                        }
                        Matcher linkMatcher = linkPattern.matcher(itemContent);
                        if (linkMatcher.find()) {
                            Matcher linkUrlMatcher = linkUrlPattern.matcher(linkMatcher.group(1));
                            if (linkUrlMatcher.find()) {
                                mediaUrlString = linkUrlMatcher.group(1);
                            }
                        }
                    } else {
                        JSONObject mediaListObject = new JSONObject();
                        try {
                            mediaListObject.put(mediaList, mediaListArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return mediaListObject.toString();
                    }
                    // An item becomes an entry only when it has both a title and a link containing
                    // url=; other items are dropped without trace.
                    if (mediaNameString != null && !mediaNameString.equals("") && mediaUrlString != null && !mediaUrlString.equals("")) {
                        try {
                            JSONObject mediaObject2 = new JSONObject();
                            mediaObject2.put("MediaNo", mediaNoString);
                            mediaObject2.put("MediaName", mediaNameString);
                            mediaObject2.put(categoryNo, "");
                            mediaObject2.put(categoryName, "");
                            mediaObject2.put("Description", "");
                            mediaObject2.put(mediaLogo, mediaLogoString);
                            mediaObject2.put(mediaUrl, mediaUrlString);
                            mediaObject2.put(mediaType, "");
                            mediaObject2.put(playerType, "defaultplayer");
                            mediaObject2.put(playerControl, "true");
                            mediaObject2.put(openType, "direct");
                            mediaObject2.put(patternText, "");
                            mediaObject2.put(staticText, "");
                            mediaObject2.put(linkIndex, "");
                            mediaObject2.put(headers, "");
                            mediaObject2.put(userAgent, getUserAgent(context, sharedPrefs));
                            mediaObject2.put(lastUpdate, "");
                            mediaListArray.put(mediaObject2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Fields are cleared per item, so a tag missing from one item never takes its
                    // value from the previous one.
                    mediaNoString = "";
                    mediaNameString = "";
                    mediaLogoString = "";
                    mediaUrlString = "";
                }
            } catch (OutOfMemoryError error) {
                // falls through to the empty media list below
            }
        } else {
            try {
                JSONObject mediaListObject = new JSONObject(jsonResponse);
                // Every listed source key is read with getString, so a single missing key throws,
                // and the catch below returns the whole input unchanged. getString also turns
                // numeric values into text.
                if (mediaListObject.has("Kanallar")) {
                    // Reading the array as a string and re-parsing it works whether the value is a
                    // real array or a string holding one.
                    JSONArray mediaListOldArray = new JSONArray(mediaListObject.getString("Kanallar"));
                    JSONArray mediaListArray = new JSONArray();
                    for (int i = 0, size = mediaListOldArray.length(); i < size; i++) {
                        JSONObject mediaObject = mediaListOldArray.getJSONObject(i);
                        JSONObject mediaObject2 = new JSONObject();
                        mediaObject2.put("MediaNo", mediaObject.getString("KanalNo"));
                        mediaObject2.put("MediaName", mediaObject.getString("KanalAdi"));
                        mediaObject2.put(categoryNo, mediaObject.getString("KategoriNo"));
                        mediaObject2.put(categoryName, mediaObject.getString("KategoriAdi"));
                        mediaObject2.put("Description", mediaObject.getString("Aciklama"));
                        mediaObject2.put(mediaLogo, mediaObject.getString("KanalLogo"));
                        mediaObject2.put(mediaUrl, mediaObject.getString("ServerUrl"));
                        // The source records have no media type, so it is always written empty
                        // here.
                        mediaObject2.put(mediaType, "");
                        mediaObject2.put(playerType, mediaObject.getString(playerType));
                        mediaObject2.put(playerControl, mediaObject.getString(playerControl));
                        mediaObject2.put(openType, mediaObject.getString(openType));
                        mediaObject2.put(patternText, mediaObject.getString(patternText));
                        mediaObject2.put(staticText, mediaObject.getString(staticText));
                        mediaObject2.put(linkIndex, mediaObject.getString(linkIndex));
                        mediaObject2.put(headers, mediaObject.getString(headers));
                        mediaObject2.put(userAgent, mediaObject.getString(userAgent));
                        mediaObject2.put(lastUpdate, mediaObject.getString("SonGuncellemeTarihi"));
                        mediaListArray.put(mediaObject2);
                    }
                    JSONObject resultObject = new JSONObject();
                    resultObject.put(mediaList, mediaListArray);
                    return resultObject.toString();
                } else if (mediaListObject.has("X") && mediaListObject.has("Y")) {
                    JSONArray categoryListOldArray = new JSONArray(mediaListObject.getString("X"));
                    JSONArray categoryListArray = new JSONArray();
                    for (int i = 0, size = categoryListOldArray.length(); i < size; i++) {
                        JSONObject categoryObject = categoryListOldArray.getJSONObject(i);
                        JSONObject categoryObject2 = new JSONObject();
                        categoryObject2.put(categoryNo, categoryObject.getString("A"));
                        categoryObject2.put(categoryName, categoryObject.getString("B"));
                        categoryObject2.put("Description", categoryObject.getString("C"));
                        categoryObject2.put("CategoryLogo", categoryObject.getString("D"));
                        categoryObject2.put("Sequence", categoryObject.getString("E"));
                        categoryListArray.put(categoryObject2);
                    }
                    // Media entries keep their category number as given; nothing checks that it
                    // matches an entry in the category list built above.
                    JSONArray mediaListOldArray = new JSONArray(mediaListObject.getString("Y"));
                    JSONArray mediaListArray = new JSONArray();
                    for (int i = 0, size = mediaListOldArray.length(); i < size; i++) {
                        JSONObject mediaObject = mediaListOldArray.getJSONObject(i);
                        JSONObject mediaObject2 = new JSONObject();
                        mediaObject2.put("MediaNo", mediaObject.getString("A"));
                        mediaObject2.put("MediaName", mediaObject.getString("B"));
                        mediaObject2.put(categoryNo, mediaObject.getString("C"));
                        mediaObject2.put(categoryName, mediaObject.getString("D"));
                        mediaObject2.put("Description", mediaObject.getString("E"));
                        mediaObject2.put(mediaLogo, mediaObject.getString("F"));
                        mediaObject2.put(mediaUrl, mediaObject.getString("G"));
                        mediaObject2.put(mediaType, "");
                        mediaObject2.put(playerType, mediaObject.getString("H"));
                        mediaObject2.put(playerControl, mediaObject.getString("I"));
                        mediaObject2.put(openType, mediaObject.getString("J"));
                        mediaObject2.put(patternText, mediaObject.getString("K"));
                        mediaObject2.put(staticText, mediaObject.getString("L"));
                        mediaObject2.put(linkIndex, mediaObject.getString("M"));
                        mediaObject2.put(headers, mediaObject.getString("R"));
                        mediaObject2.put(userAgent, mediaObject.getString("N"));
                        mediaObject2.put(lastUpdate, mediaObject.getString("O"));
                        mediaListArray.put(mediaObject2);
                    }
                    JSONObject resultObject = new JSONObject();
                    // Only this layout adds a CategoryList next to the media list.
                    resultObject.put("CategoryList", categoryListArray);
                    resultObject.put(mediaList, mediaListArray);
                    return resultObject.toString();
                } else {
                    // Unknown JSON layout: hand back the input unchanged
                    return jsonResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return jsonResponse;
            } catch (OutOfMemoryError error) {
                // falls through to the empty media list below
            }
        }
        // This is reached only after an OutOfMemoryError in one of the branches above, because
        // every other path returns earlier. It yields {"MediaList":[]}.
        JSONObject mediaListObject = new JSONObject();
        try {
            mediaListObject.put(mediaList, new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaListObject.toString();
    }

    /**
     * From Android 8 on, a service started from the background must be started as a foreground
     * service, and it must then call startForeground promptly or the system stops it. Older
     * versions use a plain start.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Configures and shows the rating dialog with a session count of 15 and a threshold of 4.0.
     * The colour arguments are resource ids, not resolved colours, and the store link is built
     * from this package's name. Feedback submitted through the form goes to RatingListener
     * together with the preferences.
     */
    public static void showRatingDialog(Context mainActivity, SharedPreferences sharedPrefs) {
        RatingDialog.Builder ratingDialogBuilder = new RatingDialog.Builder(mainActivity);
        ratingDialogBuilder.session(15);
        ratingDialogBuilder.threshold(4.0f);
        ratingDialogBuilder.title(mainActivity.getString(R.string.rating_dialog_experience));
        ratingDialogBuilder.titleTextColor(R.color.colorBlack);
        ratingDialogBuilder.positiveButtonText(mainActivity.getString(R.string.rating_dialog_maybe_later));
        ratingDialogBuilder.negativeButtonText(mainActivity.getString(R.string.rating_dialog_never));
        ratingDialogBuilder.positiveButtonTextColor(R.color.colorBlack);
        ratingDialogBuilder.negativeButtonTextColor(R.color.grey_500);
        ratingDialogBuilder.formTitle(mainActivity.getString(R.string.rating_dialog_feedback_title));
        ratingDialogBuilder.formHint(mainActivity.getString(R.string.rating_dialog_feedback_hint));
        ratingDialogBuilder.formSubmitText(mainActivity.getString(R.string.rating_dialog_submit));
        ratingDialogBuilder.formCancelText(mainActivity.getString(R.string.rating_dialog_cancel));
        ratingDialogBuilder.ratingBarColor(R.color.colorYellow);
        ratingDialogBuilder.playStoreUrl("https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName());
        ratingDialogBuilder.thresholdClearedListener(RatingThresholdListener.INSTANCE);
        ratingDialogBuilder.formSubmitListener(new RatingListener(sharedPrefs, mainActivity));
        RatingDialog ratingDialog = ratingDialogBuilder.build();
        ratingDialog.show();
    }

    /**
     * Builds the source, using type as the format hint, and prepares the player. autoPlay must be
     * non-null, and only the exact text "true" turns on play-when-ready; any other value leaves
     * that setting as it was.
     */
    public static void preparePlayer(Context context, SimpleExoPlayer player, String url, String type, String headers, String userAgent, String autoPlay) {
        MediaSource mediaSource = buildMediaSource(context, url, type, headers, userAgent);
        player.prepare(mediaSource);
        if (autoPlay.equals("true")) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * With an image URL, the global image loader is configured with low-priority threads and
     * last-in-first-out queueing, and the notification is posted later from the load callback,
     * whether or not the load succeeds. Without an image, it is posted at once with no large icon.
     */
    public static void loadImageAndNotify(Context context, String notificationId, String ticker, String image, String title, String text, boolean noClear, boolean playSound, boolean vibrate, boolean trackOnShow, boolean trackOnClick, String link) {
        if (image != null && !image.equals("")) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            builder.threadPriority(Thread.MIN_PRIORITY);
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            ImageLoader.getInstance().init(builder.build());
            ImageLoader.getInstance().loadImage(image, new ImageLoadListener(context, notificationId, ticker, title, text, noClear, playSound, vibrate, trackOnShow, trackOnClick, link));
        } else {
            showNotification(context, notificationId, ticker, null, title, text, noClear, playSound, vibrate, trackOnShow, trackOnClick, link);
        }
    }

    /**
     * The feedback is sent on a new thread so the network call stays off the caller's thread. The
     * success toast appears right away, before the send finishes and whatever its outcome.
     */
    static void submitFeedback(SharedPreferences sharedPrefs, Context mainActivity, String message) {
        new Thread(new FeedbackRunnable(sharedPrefs, mainActivity, message)).start();
        Toast.makeText(mainActivity, mainActivity.getString(R.string.rating_dialog_feedback_success), Toast.LENGTH_LONG).show();
    }

    /**
     * Brings the consent text back into view and hides the provider list; the clicked view is not
     * used.
     */
    static void showConsentForm(LinearLayout consentForm, RelativeLayout providerLayout, View view) {
        consentForm.setVisibility(View.VISIBLE);
        providerLayout.setVisibility(View.GONE);
    }

    /**
     * The status is stored before the callback runs, so any ad request the callback triggers
     * through req() is already built as personalized. The callback gets an empty Message.
     */
    static void onAcceptConsent(AlertDialog alertDialog, ConsentInformation consentInformation, Handler.Callback callback, View view) {
        alertDialog.dismiss();
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
        Message message = new Message();
        callback.handleMessage(message);
    }

    /**
     * Posts a received event with the notification id, the locale, the current Unix time in
     * seconds, the time zone, the token and the user id. The request is blocking network I/O, so
     * it has to run off the main thread. A response of "error" triggers exactly one retry, whose
     * result is ignored, and any exception is only logged.
     */
    static void reportNotificationReceived(String uniqueId, Context context) {
        try {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("Action", "received");
            postData.put("NotificationID", uniqueId);
            postData.put("Locale", Locale.getDefault().toString());
            postData.put("Time", String.valueOf(System.currentTimeMillis() / 1000));
            postData.put("TimeZone", AppUtils.getTimeZone());
            postData.put("Token", AppUtils.getToken(context));
            postData.put("UserID", AppUtils.getUserId(context));
            HttpClient httpClient = new HttpClient();
            String response = httpClient.request("https://archive.org/" + context.getString(R.string.vitamio_download) + "/" + context.getPackageName() + "//notificationFeedback.php", postData, null, null);
            if (response.equals("error")) {
                httpClient = new HttpClient();
                httpClient.request("https://archive.org/" + context.getString(R.string.vitamio_download) + "/" + context.getPackageName() + "//notificationFeedback.php", postData, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty DefaultUserAgent preference wins; otherwise the isTablet resource flag picks the
     * bundled tablet or phone agent string.
     */
    public static String getUserAgent(Context context, SharedPreferences sharedPrefs) {
        // Check the shared preferences first if we have set a custom user-agent
        String storedUserAgent = sharedPrefs.getString("DefaultUserAgent", "");
        if (!storedUserAgent.equals("")) {
            return storedUserAgent;
        }
        // Otherwise fall back to the bundled phone or tablet user-agent
        final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

        return context.getString(isTablet ? R.string.settings_AndroidTabletUserAgent : R.string.settings_AndroidPhoneUserAgent);
    }

    /**
     * A link of "startApp" opens the splash activity, and any other link is opened with a view
     * intent, so link must be non-null. The notification auto-cancels, alerts only once and
     * expands to the full text. Tracking starts only after it has been posted.
     */
    public static void showNotification(Context context, String notificationId, String ticker, Bitmap bitmap, String title, String text, boolean noClear, boolean playSound, boolean vibrate, boolean trackOnShow, boolean trackOnClick, String link) {
        // The first value is the delay before vibrating, so this pattern waits 500 ms, vibrates
        // 500 ms, pauses 500 ms and vibrates 500 ms.
        long[] vibratePattern = new long[]{500, 500, 500, 500};
        Intent intent;
        if (link.equals("startApp")) {
            intent = new Intent(context, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(link));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        bigTextStyle.setBigContentTitle(title);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "MessagingService");
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setTicker(ticker);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // The priority matters only below Android 8; from then on the channel importance set below
        // decides how the notification alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        }
        if (vibrate) {
            notificationBuilder.setVibrate(vibratePattern);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the one given to the builder. Creating an existing
                // channel again does not change its importance.
                NotificationChannel notificationChannel = new NotificationChannel("MessagingService", "Messaging Service", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = notificationBuilder.build();
            // These flags are set on the built Notification because they are applied after
            // build().
            if (noClear) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            if (playSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            // The id is the current Unix time in seconds minus 1500000000; for example 1600000000
            // seconds gives 100000000, which fits in an int.
            notificationManager.notify((int) (System.currentTimeMillis() / 1000 - 1500000000), notification);
            // A tracking thread starts only when there is a non-empty notification id and at least
            // one of the two tracking flags is set.
            if (notificationId != null && !notificationId.equals("")) {
                if (trackOnShow || trackOnClick) {
                    new Thread(new NotificationFeedbackRunnable(notificationId, context)).start();
                }
            }
        }
    }

    /**
     * Posts the device number (0 when none is stored), the device hash, the token, the user id, a
     * fixed form label and the message. This is blocking network I/O, and an "error" response is
     * retried once without checking the second result.
     */
    static void sendMessage(SharedPreferences sharedPrefs, Context mainActivity, String message) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("DeviceNo", String.valueOf(sharedPrefs.getLong("DeviceNo", 0)));
        postData.put("DeviceHash", sharedPrefs.getString("DeviceHash", ""));
        postData.put("Token", AppUtils.getToken(mainActivity));
        postData.put("UserID", AppUtils.getUserId(mainActivity));
        postData.put("Email", "RateMe Form");
        postData.put("Message", message);
        HttpClient httpClient = new HttpClient();
        String response = httpClient.request("https://archive.org/" + mainActivity.getString(R.string.vitamio_download) + "/" + mainActivity.getPackageName() + "//sendMessage.php", postData, null, null);
        if (response.equals("error")) {
            httpClient = new HttpClient();
            httpClient.request("https://archive.org/" + mainActivity.getString(R.string.vitamio_download) + "/" + mainActivity.getPackageName() + "//sendMessage.php", postData, null, null);
        }
    }

    /**
     * The details link hides the consent text and shows the provider list in its place.
     */
    static void showProviderList(LinearLayout consentForm, RelativeLayout providerLayout, View view) {
        consentForm.setVisibility(View.GONE);
        providerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Storing NON_PERSONALIZED here makes every later req() add npa=1; as on accept, the status is
     * set before the callback runs.
     */
    static void onRejectConsent(AlertDialog alertDialog, ConsentInformation consentInformation, Handler.Callback callback, View view) {
        alertDialog.dismiss();
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Message message = new Message();
        callback.handleMessage(message);
    }

    /**
     * Queries an IP geolocation web service using the resolved user agent. The raw response is
     * returned only if it contains country_code; otherwise the result is the literal "error". This
     * is blocking network I/O.
     */
    public static String lookupCountry(Context context, SharedPreferences sharedPrefs) {
        HttpClient httpClient = new HttpClient();
        String response = httpClient.request("https://api.ip2location.com/v2/?key=demo&lang=en&package=WS24&addon=continent,country,region,city,geotargeting,country_groupings,time_zone_info", null, null, getUserAgent(context, sharedPrefs));
        if (!response.contains("country_code")) {
            response = "error";
        }
        return response;
    }

    /**
     * Carries the notification arguments across the asynchronous image load, so that success posts
     * the notification with the bitmap and failure posts it without one.
     */
    static class ImageLoadListener extends SimpleImageLoadingListener {

        /**
         * Each field is stored unchanged from the constructor and passed straight to
         * showNotification from the callbacks.
         */
        final Context context;
        final String notificationId;
        final String ticker;
        final String title;
        final String text;
        final boolean noClear;
        final boolean playSound;
        final boolean vibrate;
        final boolean trackOnShow;
        final boolean trackOnClick;
        final String link;

        ImageLoadListener(Context context, String notificationId, String ticker, String title, String text, boolean noClear, boolean playSound, boolean vibrate, boolean trackOnShow, boolean trackOnClick, String link) {
            this.context = context;
            this.notificationId = notificationId;
            this.ticker = ticker;
            this.title = title;
            this.text = text;
            this.noClear = noClear;
            this.playSound = playSound;
            this.vibrate = vibrate;
            this.trackOnShow = trackOnShow;
            this.trackOnClick = trackOnClick;
            this.link = link;
        }

        /**
         * Uses the loaded bitmap as the notification's large icon.
         */
        @Override
        public void onLoadingComplete(String imageId, View view, Bitmap bitmap) {
            showNotification(context, notificationId, ticker, bitmap, title, text, noClear, playSound, vibrate, trackOnShow, trackOnClick, link);
        }

        /**
         * A failed load still posts the notification, only without a large icon, so the message is
         * not lost.
         */
        @Override
        public void onLoadingFailed(String imageId, View view, FailReason failReason) {
            showNotification(context, notificationId, ticker, null, title, text, noClear, playSound, vibrate, trackOnShow, trackOnClick, link);
        }

    }

}
