package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Notifies the main screen that the media server is ready.
 */
public final class MediaServerReadyRunnable implements Runnable {
    private final Main main;

    public MediaServerReadyRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.onMediaServerReady();
    }
}
