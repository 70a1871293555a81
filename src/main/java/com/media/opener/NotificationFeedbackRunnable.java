package com.media.opener;

import android.content.Context;

/**
 * Reports a shown notification to the server through AdReq.reportNotificationReceived; run on a
 * worker thread.
 */
public final class NotificationFeedbackRunnable implements Runnable {
    private final String notificationId;
    private final Context context;

    public NotificationFeedbackRunnable(String notificationId, Context context) {
        this.notificationId = notificationId;
        this.context = context;
    }

    @Override
    public final void run() {
        AdReq.reportNotificationReceived(this.notificationId, this.context);
    }
}
