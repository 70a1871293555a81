/*
 * Emitter listener that passes the argument array of each event, without reading it, to
 * Main.showNotificationFromJson on the thread that fires the emitter.
 */
package mobile.football.plus.guide.helpers;

import io.socket.emitter.Emitter;

import mobile.football.plus.guide.activity.Main;

public final class ShowNotificationListener implements Emitter.Listener {
    private final Main activity;

    public ShowNotificationListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object... args) {
        this.activity.showNotificationFromJson(args);
    }
}
