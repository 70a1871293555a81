/*
 * Stateless emitter listener whose private constructor leaves INSTANCE as the only object; each
 * call writes one info log line under tag "export" and ignores its arguments.
 */
package mobile.football.plus.guide.helpers;

import android.util.Log;

import io.socket.emitter.Emitter;

public final class DisconnectListener implements Emitter.Listener {
    public static final DisconnectListener INSTANCE = new DisconnectListener();

    private DisconnectListener() {}

    @Override
    public final void call(Object... args) {
        Log.i("export", "EVENT_DISCONNECT");
    }
}
