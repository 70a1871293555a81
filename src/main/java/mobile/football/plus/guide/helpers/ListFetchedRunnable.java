package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Signals the main screen that the list was fetched.
 */
public final class ListFetchedRunnable implements Runnable {
    private final Main main;

    public ListFetchedRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.onListFetched();
    }
}
