package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this reports a server error to the main screen when run.
 */
public final class MainStopRunnable implements Runnable {
    private final Main main;

    public MainStopRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.onServerError();
    }
}
