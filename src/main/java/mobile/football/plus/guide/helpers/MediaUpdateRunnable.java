/*
 * Task that stores a JSON string and a media list hash and, when run, passes those same two values
 * to Main.applyMediaUpdate, with no view.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

public final class MediaUpdateRunnable implements Runnable {
    private final Main main;
    private final String json;
    private final String mediaListHash;

    public MediaUpdateRunnable(Main main, String json, String mediaListHash) {
        this.main = main;
        this.json = json;
        this.mediaListHash = mediaListHash;
    }

    @Override
    public final void run() {
        this.main.applyMediaUpdate(this.json, this.mediaListHash);
    }
}
