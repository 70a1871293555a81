/*
 * Runnable that calls Main.fetchMediaList on whichever thread runs it, so the Handler or executor
 * it is posted to decides where the fetch happens.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Main;

public final class MediaListLoadTask implements Runnable {
    private final Main activity;

    public MediaListLoadTask(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.fetchMediaList();
    }
}
