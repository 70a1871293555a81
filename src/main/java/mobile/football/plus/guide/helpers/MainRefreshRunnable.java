package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this saves the main screen's media list to preferences.
 */
public final class MainRefreshRunnable implements Runnable {
    private final Main main;

    public MainRefreshRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.saveMediaListToPrefs();
    }
}
