package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

/**
 * Applies a media update with two captured strings, passed to the main screen in the same order.
 */
public final class MediaUpdateRunnable implements Runnable {
    private final Main main;
    private final String firstText;
    private final String secondText;

    public MediaUpdateRunnable(Main main, String str, String str2) {
        this.main = main;
        this.firstText = str;
        this.secondText = str2;
    }

    @Override
    public final void run() {
        this.main.applyMediaUpdate(this.firstText, this.secondText);
    }
}
