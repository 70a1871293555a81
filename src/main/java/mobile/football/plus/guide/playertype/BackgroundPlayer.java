/*
 * Plays one media stream in the background with ExoPlayer as a foreground service, using the
 * extras of its start intent. A start with an intent reads the media fields, broadcasts a
 * "started" status, shows an ongoing notification whose tap sends the stop broadcast, and builds a
 * new player that AdReq.preparePlayer sets up. For http URLs it also starts a timer that refreshes
 * the title every 10 seconds. The title task, the player listener and two runtime receivers share
 * the service's fields and the static mediaName, fullTitle and lastPhoneState. The stop receiver,
 * the end of playback and player errors all call stopService, and onDestroy then releases the
 * player, cancels the timer, unregisters both receivers and broadcasts "stopped".
 */
package mobile.football.plus.guide.playertype;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.media.opener.AdReq;
import com.media.opener.TitleFetcher;

import java.util.Timer;
import java.util.TimerTask;

import mobile.football.plus.guide.R;

public class BackgroundPlayer extends Service {
    /**
     * Static, so the value from the latest start stays readable after the service object is gone;
     * it is sent as MediaName in every status broadcast.
     */
    public static String mediaName = "";

    /**
     * Static display title: each start sets it to the app name, the title task replaces it with
     * the fetched title or the "playing" string, and it becomes the notification text. onDestroy
     * broadcasts an empty FullTitle but leaves this field unchanged.
     */
    public static String fullTitle = "";
    /**
     * Kept after the first build so the title task can change only the content text and rebuild
     * the same notification under id 1.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private SimpleExoPlayer player;
    private String mediaNo;

    /**
     * Raw start-intent extras passed to AdReq.preparePlayer as they arrive, and passed again when
     * a finished .bin or .ts stream is prepared again; any of them is null when its extra is
     * missing.
     */
    private String mediaUrl;
    private String mediaType;
    private String headers;
    private String userAgent;

    /**
     * Only scheduleTitleUpdates creates it, and onDestroy or a failed fetch cancels it and sets it
     * back to null.
     */
    private Timer timer;
    /**
     * Set on the timer thread when a fetch thread starts and cleared in loadTitle's finally block
     * on that fetch thread.
     */
    private boolean titleUpdating = false;

    /**
     * Last phone state that PhoneStateReceiver acted on; being static, it is shared by every
     * instance of the service.
     */
    private static String lastPhoneState;

    BroadcastReceiver stopReceiver = new StopReceiver(); // Durdur tuşuna basılınca receiver tarafından yakalanıyor
    BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();

    // onBind
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is driven only through start and
        // stop intents.
        return null;
    }

    // onCreate
    @Override
    public void onCreate() {
        super.onCreate();
    }

    // onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.stop();
            player.release();
        }

        // The timer is null for a stream that is not http, or after a failed title fetch.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Clearing the state lets the next session act on its first phone broadcast, for example
        // IDLE, even when the previous session last saw IDLE too.
        if (lastPhoneState != null && !lastPhoneState.equals(""))
            lastPhoneState = "";

        // receiver'ları kaldır
        try {
            // Each unregister has its own try, so a failure on the first still lets the second
            // run, for example when a start returned early on a null intent and never registered
            // either receiver.
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ön plandan kaldır
        stopForeground(true);

        // durdu mesajı yayınlanıyor
        Intent mediaIntent = new Intent();
        mediaIntent.setAction(getPackageName() + ".receiver.backgroundPlayerStatus");
        mediaIntent.putExtra("MediaNo", mediaNo);
        mediaIntent.putExtra("MediaName", mediaName);
        mediaIntent.putExtra("FullTitle","");
        mediaIntent.putExtra("Status", "stopped");
        sendBroadcast(mediaIntent);
    }

    // onStartCommand
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With no intent there are no extras to play, so the call returns START_NOT_STICKY without
        // going foreground or registering receivers.
        if (intent == null)
            return Service.START_NOT_STICKY;

        // intent'ten gelen değerlerin atanması
        mediaNo = intent.getStringExtra("MediaNo");
        mediaName = intent.getStringExtra("MediaName");
        mediaUrl = intent.getStringExtra("MediaUrl");
        mediaType = intent.getStringExtra("MediaType");
        headers = intent.getStringExtra("Headers");
        userAgent = intent.getStringExtra("UserAgent");

        String strAutoStart = intent.getStringExtra("AutoStart");
        // A missing AutoStart extra becomes "false" before it reaches AdReq.preparePlayer.
        if (strAutoStart == null) strAutoStart = "false";

        // title için atama
        fullTitle = getString(R.string.app_name);

        // başladı mesajı yayınlanıyor
        Intent mediaIntent = new Intent();
        mediaIntent.setAction(getPackageName() + ".receiver.backgroundPlayerStatus");
        mediaIntent.putExtra("MediaNo", mediaNo);
        mediaIntent.putExtra("MediaName", mediaName);
        mediaIntent.putExtra("FullTitle", fullTitle);
        mediaIntent.putExtra("Status", "started");
        sendBroadcast(mediaIntent);

        // bildirime tıklanınca durdurma yayını gönderiliyor
        Intent broadcastIntent = new Intent(getPackageName() + ".receiver.BackgroundPlayerStop");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast across starts;
        // StopReceiver, registered below for this action, stops the service when the notification
        // is tapped.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification için ilk yüklemede tick, title, vs. atamaları yapılıyor
        notificationBuilder = new NotificationCompat.Builder(this, "BackgroundPlayer");
        notificationBuilder.setTicker(getString(R.string.playerservice_Ticker));
        notificationBuilder.setContentTitle(mediaName);
        notificationBuilder.setContentText(getString(R.string.playerservice_ContentText));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_backgroudplayer);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

        // API26+ için bildirim kanalı oluşturuluyor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Must match the channel id given to the builder above; creating a channel whose
                // id already exists does not add a second one, so repeated starts do not duplicate
                // it.
                String channelId = "BackgroundPlayer";

                NotificationChannel channel = new NotificationChannel(channelId, "Background Player", NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(channel);
            }
        }

        notification = notificationBuilder.build();
        // The flag is set on the built object, not on the builder, so it has to be set again every
        // time the notification is rebuilt, as loadTitle does.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // service foreground'a geçiriliyor
        startForeground(1, notification);

        // Create the track selector with adaptive video selection.
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // A second start while the service is alive stops and releases the earlier player before
        // creating a new one, so only the newest player remains.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        player.addListener(new PlayerListener());
        AdReq.preparePlayer(this, player, mediaUrl, mediaType, headers, userAgent, strAutoStart);

        // Web adresi ise title güncelleme başlatılsın
        scheduleTitleUpdates();

        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction(getPackageName() + ".receiver.BackgroundPlayerStop");
        registerReceiver(stopReceiver, stopFilter);

        IntentFilter phoneFilter = new IntentFilter();
        // PHONE_STATE broadcasts let PhoneStateReceiver pause playback during a call and resume it
        // afterwards.
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStateReceiver, phoneFilter);

        // If the process is killed, the system does not recreate the service, so playback does not
        // resume on its own.
        return Service.START_NOT_STICKY;
    }

    // Title güncellemelerini zamanlı başlatıyor
    private void scheduleTitleUpdates() {
        if (URLUtil.isValidUrl(mediaUrl) && URLUtil.isHttpUrl(mediaUrl) && Patterns.WEB_URL.matcher(mediaUrl).matches()) {
            // The first run has no delay, and later runs are every 10000 ms. A new start replaces
            // the timer, which a failed fetch may have cancelled.
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(new TitleUpdateTask(new TitleFetcher(mediaUrl)), 0, 10000);
        }
    }

    /**
     * Each tick hands the fetch to a new thread so a slow fetch does not block the timer thread,
     * and titleUpdating allows one fetch at a time.
     */
    class TitleUpdateTask extends TimerTask {
        final TitleFetcher fetcher;

        TitleUpdateTask(TitleFetcher fetcher) { this.fetcher = fetcher; }

        /**
         * Runs on a worker thread. Its finally block refreshes the notification and clears
         * titleUpdating whether the fetch succeeds or throws.
         */
        public void loadTitle(TitleFetcher fetcher) {
            try {
                fetcher.fetch();
                fullTitle = fetcher.getTitle();

                // A null title throws here, lands in the catch below and stops updates; an empty
                // title is shown as the "playing" string instead.
                if (!fullTitle.equals("")) {
                    // The chars are turned back into bytes one-to-one through ISO-8859-1 and
                    // decoded both ways. For example, "Ã¼" becomes one "ü" under UTF-8, which is
                    // shorter, so UTF-8 wins. Text with no multi-byte sequences keeps its length
                    // and is read as ISO-8859-9.
                    String utf8Title = new String(fullTitle.getBytes("ISO-8859-1"), "UTF-8");
                    String iso88599Title = new String(fullTitle.getBytes("ISO-8859-1"), "ISO-8859-9");

                    if (utf8Title.length() < fullTitle.length())
                        fullTitle = utf8Title;
                    else
                        fullTitle = iso88599Title;
                }
                else
                    fullTitle = getString(R.string.playerservice_Playing);

                // çalıyor mesajı yayınlanıyor
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(getPackageName() + ".receiver.backgroundPlayerStatus");
                mediaIntent.putExtra("MediaNo", mediaNo);
                mediaIntent.putExtra("MediaName", mediaName);
                mediaIntent.putExtra("FullTitle", fullTitle);
                mediaIntent.putExtra("Status", "playing");
                sendBroadcast(mediaIntent);
            } catch (Exception e) {
                // Title alınamadı, güncellemeler durduruluyor
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (OutOfMemoryError e) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } finally {
                // Bildirim yenileniyor
                notificationBuilder.setContentText(fullTitle);
                notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Calling startForeground again with id 1 replaces the shown notification instead
                // of adding a new one.
                startForeground(1, notification);

                titleUpdating = false;
            }
        }

        @Override
        public void run() {
            // A tick that finds a fetch still running is dropped, not queued: with the 10 s
            // period, a 25 s fetch started at 0 makes the ticks at 10 and 20 do nothing, and the
            // next fetch starts at 30.
            if (!titleUpdating) {
                titleUpdating = true;

                new Thread(new Runnable() {
                    public void run() {
                        loadTitle(fetcher);
                    }
                }).start();
            }
        }
    }

    // Player kontrol
    class PlayerListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
        @Override
        public void onLoadingChanged(boolean isLoading) { }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                String fileName = URLUtil.guessFileName(mediaUrl, null, null);

                if (fileName.endsWith(".bin") || fileName.endsWith(".ts"))
                    AdReq.preparePlayer(BackgroundPlayer.this, player, mediaUrl, mediaType, headers, userAgent, "true");
                else
                    stopService(new Intent(BackgroundPlayer.this, BackgroundPlayer.class));
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Any playback error stops the service without retrying, and onDestroy then broadcasts
            // "stopped".
            stopService(new Intent(BackgroundPlayer.this, BackgroundPlayer.class));
        }

        @Override
        public void onPositionDiscontinuity(int reason) { }
        @Override
        public void onRepeatModeChanged(int repeatMode) { }
        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
        @Override
        public void onSeekProcessed() { }
    }

    // Durdur tuşuna basılınca dönen notification'u yakalıyor
    class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls stopService so that onDestroy does all the cleanup.
            context.stopService(new Intent(context, BackgroundPlayer.class));
        }
    }

    // Telefon durumunu yakalıyor
    class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    String state = extras.getString(TelephonyManager.EXTRA_STATE);

                    // Only a change acts, so a second RINGING broadcast in a row does nothing. The
                    // state is stored before the player check, so a change seen with no player is
                    // still recorded.
                    if ((state != null) && (!state.equals(BackgroundPlayer.lastPhoneState))) {
                        BackgroundPlayer.lastPhoneState = state;

                        if (player == null) return;

                        // RINGING pauses and shows a toast only if playback is set to play,
                        // OFFHOOK pauses without a toast, and IDLE sets playWhenReady to true
                        // whatever it was before the call.
                        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            if (player.getPlayWhenReady()) {
                                player.setPlayWhenReady(false);
                                Toast.makeText(context, context.getString(R.string.player_Paused), Toast.LENGTH_LONG).show();
                            }
                        }
                        else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                            player.setPlayWhenReady(false);
                        else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                            player.setPlayWhenReady(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
