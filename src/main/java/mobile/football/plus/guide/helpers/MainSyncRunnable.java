package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this notifies the main screen that the media server is ready.
 */
public final class MainSyncRunnable implements Runnable {
    private final Main main;

    public MainSyncRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.onMediaServerReady();
    }
}
