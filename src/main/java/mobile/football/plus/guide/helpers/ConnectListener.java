/*
 * Socket.IO emitter listener that passes the argument array of each emitted event, unchanged and
 * unread, to Main.registerDevice.
 */
package mobile.football.plus.guide.helpers;

import io.socket.emitter.Emitter;

import mobile.football.plus.guide.activity.Main;

public final class ConnectListener implements Emitter.Listener {
    private final Main activity;

    public ConnectListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object... args) {
        this.activity.registerDevice(args);
    }
}
