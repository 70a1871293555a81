package mobile.football.plus.guide;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import mobile.football.plus.guide.activity.Main;
import standin.AppServer;
import standin.StandInServers;

/**
 * Starts the stand-in servers of stubs/servers in this JVM and points every https address the app
 * names (its own server's, the location service's) at the app stand-in on this machine, as
 * http://127.0.0.1:8081/&lt;host&gt;/&lt;path&gt;.
 */
public final class StandIns {
    private static boolean redirected;

    private StandIns() {
    }

    public static AppServer start() throws IOException {
        // A Main that an earlier test left undestroyed would keep its socket (and a connection slot) open
        if (Main.exSocket != null) {
            Main.exSocket.disconnect();
            Main.exSocket = null;
        }
        StandInServers.start();
        synchronized (StandIns.class) {
            if (!redirected) {
                redirected = true;
                try {
                    URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return new URL("http", "127.0.0.1", AppServer.PORT, "/" + url.getHost() + url.getFile()).openConnection();
                        }
                    } : null);
                } catch (Error alreadySet) {
                    // set by an earlier sandbox of this JVM: it already points here
                }
            }
        }
        StandInServers.app.reset();
        StandInServers.sockets.reset();
        return StandInServers.app;
    }
}
