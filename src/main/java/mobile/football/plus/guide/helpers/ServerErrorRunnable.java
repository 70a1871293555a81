package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Reports a server error to the main screen when run.
 */
public final class ServerErrorRunnable implements Runnable {
    private final Main main;

    public ServerErrorRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.onServerError();
    }
}
