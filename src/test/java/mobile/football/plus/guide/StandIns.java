package mobile.football.plus.guide;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mobile.football.plus.guide.activity.Main;
import okhttp3.OkHttpClient;
import standin.AppServer;
import standin.SocketServer;
import standin.StandInServers;

/**
 * Starts the stand-in servers of stubs/servers in this JVM and points every https address the app
 * names (its own server's, the location service's) at the app stand-in on this machine, as
 * http://127.0.0.1:8081/&lt;host&gt;/&lt;path&gt;. The app's socket.io client trusts the socket
 * stand-in's self-signed certificate.
 */
public final class StandIns {
    private static boolean redirected;

    private StandIns() {
    }

    public static AppServer start() throws IOException {
        // A Main that an earlier test left undestroyed would keep its socket (and a connection slot) open
        if (Main.socket != null) {
            Main.socket.disconnect();
            Main.socket = null;
        }
        StandInServers.start();
        synchronized (StandIns.class) {
            if (!redirected) {
                redirected = true;
                trustSocketServer();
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

    private static void trustSocketServer() throws IOException {
        try (InputStream in = new FileInputStream(SocketServer.KEY_STORE)) {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(in, SocketServer.KEY_STORE_PASSWORD.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            X509TrustManager trust = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, new TrustManager[]{trust}, null);
            OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(tls.getSocketFactory(), trust).build();
            io.socket.engineio.client.Socket.setDefaultOkHttpCallFactory(client);
            io.socket.engineio.client.Socket.setDefaultOkHttpWebSocketFactory(client);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
