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
    private int minutesLeft;
    BroadcastReceiver stopReceiver = new StopReceiver(this);
    private int secondsLeft;
    private Timer minuteTimer;
    private Timer countdownTimer;

    /**
     * Returns the value before decrementing, like a post-decrement; callers read minutesLeft
     * afterwards instead of using the result.
     */
    static int decrementMinutes(SleepModeService service) {
        int temp = service.minutesLeft;
        service.minutesLeft = temp - 1;
        return temp;
    }

    public void startCountdown() {
        this.secondsLeft = 60;
        this.countdownTimer = new Timer();
        // Fires every 10 seconds after a first 10-second delay, so a 60-second start gives alerts
        // at 50, 40, 30, 20 and 10, then the stop at 0.
        this.countdownTimer.scheduleAtFixedRate(new CountdownTask(), 10000L, 10000L);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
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
            // Wrapped because unregistering a receiver that was never registered throws, for
            // example when no start command arrived.
            unregisterReceiver(this.stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopForeground(true);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Returns START_NOT_STICKY (2): a restart with a null intent does nothing, and the
            // service is not recreated after being killed.
            return 2;
        }
        // A missing "Time" extra gives 0, so the first immediate tick drops to -1 and starts the
        // final countdown at once.
        this.minutesLeft = intent.getIntExtra("Time", 0);
        // Flag 134217728 is FLAG_UPDATE_CURRENT; the tap broadcast's action matches the filter
        // registered below, so tapping the notification stops the service.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(getPackageName() + ".receiver.SleepModeServiceStop"), 134217728);
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, "SleepModeService");
        mNotificationBuilder.setTicker(getString(R.string.sleepmode_Ticker));
        mNotificationBuilder.setContentTitle(getString(R.string.app_name));
        mNotificationBuilder.setContentText(getString(R.string.sleepmode_ContentText));
        mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_sleepmode);
        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setContentIntent(pendingIntent);
        mNotificationBuilder.setOnlyAlertOnce(true);
        mNotificationBuilder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 21) {
            mNotificationBuilder.setPriority(1);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            if (notificationManager != null) {
                // Importance 1 is IMPORTANCE_MIN, keeping the ongoing notification quiet.
                NotificationChannel notificationChannel = new NotificationChannel("SleepModeService", "Sleep Mode Service", 1);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification mNotification = mNotificationBuilder.build();
        // Flag value 32 is Notification.FLAG_NO_CLEAR, so the user cannot swipe the notification
        // away while the timer runs.
        mNotification.flags |= 32;
        startForeground(8, mNotification);
        // A new start replaces a running timer or countdown
        if (this.minuteTimer != null) this.minuteTimer.cancel();
        if (this.countdownTimer != null) this.countdownTimer.cancel();
        this.minuteTimer = new Timer();
        // First run is immediate (delay 0), so the first tick consumes one minute at start; with
        // Time = 5 the countdown begins after four minute periods.
        this.minuteTimer.scheduleAtFixedRate(new MinuteTickTask(), 0L, 60000L);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(getPackageName() + ".receiver.SleepModeServiceStop");
        registerReceiver(this.stopReceiver, mIntentFilter);
        return 2;
    }

    class StopReceiver extends BroadcastReceiver {
        StopReceiver(SleepModeService sleepModeService) {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            context.stopService(new Intent(context, SleepModeService.class));
        }
    }

    class MinuteTickTask extends TimerTask {
        MinuteTickTask() {
        }

        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            SleepModeService.decrementMinutes(SleepModeService.this);
            // Cancels this timer once minutes run out so the 10-second countdown is the only one
            // left running.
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
        CountdownTask() {
        }

        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            SleepModeService.this.secondsLeft -= 10;
            // At zero, stops both player services and this service, then opens the SleepMode
            // screen; flag 268468224 is NEW_TASK | CLEAR_TASK, which startActivity from a Service
            // context needs.
            if (SleepModeService.this.secondsLeft <= 0) {
                if (SleepModeService.this.countdownTimer != null) {
                    SleepModeService.this.countdownTimer.cancel();
                    SleepModeService.this.countdownTimer = null;
                }
                SleepModeService.this.stopService(new Intent(SleepModeService.this, BackgroundPlayer.class));
                SleepModeService.this.stopService(new Intent(SleepModeService.this, PopupPlayer.class));
                SleepModeService.this.stopService(new Intent(SleepModeService.this, SleepModeService.class));
                if (Build.VERSION.SDK_INT >= 11) {
                    Intent intent = new Intent(SleepModeService.this, SleepMode.class);
                    intent.addFlags(268468224);
                    SleepModeService.this.startActivity(intent);
                    return;
                }
                return;
            }
            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper).post(new AlertToastRunnable(this));
        }

        public void showAlert() {
            // Length 1 is Toast.LENGTH_LONG; the message shows the seconds remaining.
            Toast t = Toast.makeText(SleepModeService.this, SleepModeService.this.getString(R.string.sleepmode_message_Alert, new Object[]{String.valueOf(SleepModeService.this.secondsLeft)}), 1);
            t.show();
        }
    }
}
