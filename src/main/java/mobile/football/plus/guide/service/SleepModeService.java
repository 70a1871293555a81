/*
 * Runs a foreground sleep timer that, after a set number of minutes, stops the background and
 * popup player services and itself, then opens the SleepMode screen. onStartCommand posts a
 * notification the user cannot swipe away and starts a per-minute timer. When the minute count
 * reaches zero, it hands off to a 60-second countdown on a second timer, which shows a toast every
 * ten seconds. Tapping the notification broadcasts a stop action to the registered receiver, and
 * onDestroy cancels whichever timer is still live.
 */
package mobile.football.plus.guide.service;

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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.activity.SleepMode;
import mobile.football.plus.guide.playertype.BackgroundPlayer;
import mobile.football.plus.guide.playertype.PopupPlayer;

public class SleepModeService extends Service {
    /**
     * Minutes still to count before the final countdown; set from the start intent and decremented
     * only by the minute timer's thread.
     */
    private int minutesLeft;
    /**
     * A single receiver instance is kept so that onDestroy unregisters the same object that
     * onStartCommand registered.
     */
    BroadcastReceiver stopReceiver = new StopReceiver();
    /**
     * Seconds left in the final countdown, stepped down by 10 from 60 and read by the toast on the
     * main thread.
     */
    private int secondsLeft;
    private Timer minuteTimer;
    private Timer countdownTimer;

    /**
     * Called from the minute timer's thread once the minutes run out. The first tick comes after
     * 10 seconds, so the ticks leave 50, 40, 30, 20, 10 and then 0, ending the countdown 60
     * seconds after it starts.
     */
    public void startCountdown() {
        this.secondsLeft = 60;
        this.countdownTimer = new Timer();
        this.countdownTimer.scheduleAtFixedRate(new CountdownTask(), 10000L, 10000L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.minuteTimer != null) {
            this.minuteTimer.cancel();
            this.minuteTimer = null;
        }
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
        try {
            // Unregistering throws if onStartCommand never registered the receiver, for example
            // when only null intents arrived, so the failure is caught and logged.
            unregisterReceiver(this.stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A restart with a null intent does nothing, and the service is not recreated after
            // being killed.
            return START_NOT_STICKY;
        }
        // A missing extra gives 0, so the first tick drops it to -1 and the countdown starts at
        // once.
        this.minutesLeft = intent.getIntExtra("Time", 0);
        // The tap broadcast's action matches the filter registered below, so tapping the
        // notification stops the service.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(getPackageName() + ".receiver.SleepModeServiceStop"), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "SleepModeService");
        notificationBuilder.setTicker(getString(R.string.sleepmode_Ticker));
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.sleepmode_ContentText));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_sleepmode);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The ongoing notification stays quiet.
                NotificationChannel notificationChannel = new NotificationChannel("SleepModeService", "Sleep Mode Service", NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification notification = notificationBuilder.build();
        // The user cannot swipe the notification away while the timer runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(8, notification);
        // A new start replaces a running timer or countdown
        if (this.minuteTimer != null) this.minuteTimer.cancel();
        if (this.countdownTimer != null) this.countdownTimer.cancel();
        this.minuteTimer = new Timer();
        // A delay of 0 makes the first tick run immediately, so a Time of 5 reaches 0 after four
        // more ticks (4 minutes); with the 60-second countdown, the timer ends at 5 minutes.
        this.minuteTimer.scheduleAtFixedRate(new MinuteTickTask(), 0L, 60000L);
        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction(getPackageName() + ".receiver.SleepModeServiceStop");
        registerReceiver(this.stopReceiver, stopFilter);
        return START_NOT_STICKY;
    }

    class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stopping through the context runs onDestroy, which cancels the timers, unregisters
            // this receiver and removes the notification.
            context.stopService(new Intent(context, SleepModeService.class));
        }
    }

    class MinuteTickTask extends TimerTask {
        @Override
        public void run() {
            SleepModeService.this.minutesLeft--;
            // Cancelling minuteTimer from inside its own task lets this run finish while stopping
            // further ticks; clearing the field makes onDestroy skip it.
            if (SleepModeService.this.minutesLeft <= 0) {
                if (SleepModeService.this.minuteTimer != null) {
                    SleepModeService.this.minuteTimer.cancel();
                    SleepModeService.this.minuteTimer = null;
                }
                SleepModeService.this.startCountdown();
            }
        }
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            SleepModeService.this.secondsLeft -= 10;
            // At zero, stops both player services and this service, then opens the SleepMode
            // screen in a new task, as startActivity from a Service context needs.
            if (SleepModeService.this.secondsLeft <= 0) {
                if (SleepModeService.this.countdownTimer != null) {
                    SleepModeService.this.countdownTimer.cancel();
                    SleepModeService.this.countdownTimer = null;
                }
                SleepModeService.this.stopService(new Intent(SleepModeService.this, BackgroundPlayer.class));
                SleepModeService.this.stopService(new Intent(SleepModeService.this, PopupPlayer.class));
                // Stopping itself runs onDestroy, which finds countdownTimer already null and
                // unregisters the receiver.
                SleepModeService.this.stopService(new Intent(SleepModeService.this, SleepModeService.class));
                // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices end the timer
                // without opening the screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Intent intent = new Intent(SleepModeService.this, SleepMode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SleepModeService.this.startActivity(intent);
                    return;
                }
                return;
            }
            // A TimerTask runs on the Timer's background thread and a Toast needs a Looper thread,
            // so the alert is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new AlertToastRunnable(this));
        }

        /**
         * Runs on the main thread and reads secondsLeft when it runs, not when it was posted.
         */
        public void showAlert() {
            // The message shows the seconds remaining.
            Toast.makeText(SleepModeService.this, SleepModeService.this.getString(R.string.sleepmode_message_Alert, String.valueOf(SleepModeService.this.secondsLeft)), Toast.LENGTH_LONG).show();
        }
    }
}
