package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Saves the main screen's media list to preferences.
 */
public final class SaveMediaListRunnable implements Runnable {
    private final Main main;

    public SaveMediaListRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.saveMediaListToPrefs();
    }
}
