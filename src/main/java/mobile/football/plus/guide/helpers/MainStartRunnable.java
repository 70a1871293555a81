package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this signals the main screen that the list was fetched.
 */
public final class MainStartRunnable implements Runnable {
    private final Main main;

    public MainStartRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.onListFetched();
    }
}
