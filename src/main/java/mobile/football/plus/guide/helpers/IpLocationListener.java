/*
 * Emitter listener that forwards the argument array of each event, without reading it, to
 * Main.reportIpLocation, which receives the raw payload.
 */
package mobile.football.plus.guide.helpers;

import io.socket.emitter.Emitter;

import mobile.football.plus.guide.activity.Main;

public final class IpLocationListener implements Emitter.Listener {
    private final Main activity;

    public IpLocationListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object... args) {
        this.activity.reportIpLocation(args);
    }
}
