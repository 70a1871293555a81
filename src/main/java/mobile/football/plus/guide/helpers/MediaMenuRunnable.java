/*
 * Captures a Message and a MediaItem together with the Main screen, and on each run passes the
 * same stored pair to showMediaMenu.
 */
package mobile.football.plus.guide.helpers;

import android.os.Message;

import com.media.opener.adapter.MediaItem;

import mobile.football.plus.guide.activity.Main;

public final class MediaMenuRunnable implements Runnable {
    private final Main main;
    private final Message message;
    private final MediaItem mediaItem;

    public MediaMenuRunnable(Main main, Message message, MediaItem mediaItem) {
        this.main = main;
        // The Message is kept by reference, not copied.
        this.message = message;
        this.mediaItem = mediaItem;
    }

    @Override
    public final void run() {
        this.main.showMediaMenu(this.message, this.mediaItem);
    }
}
