// Stand-in for the app's socket.io server, on this machine (netty-socketio).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's socket.io server on this machine (port 8080, over TLS, the protocol of
 * socket.io-client 1.0.x): it keeps and logs what the app emits (deviceRegister,
 * responseIP2Location, event) and sends the events Main listens for when told to. Its key and
 * self-signed certificate for 127.0.0.1 are made by the JDK's keytool in KEY_STORE.
 */
public final class SocketServer {
    public static final int PORT = 8080;
    public static final File KEY_STORE = new File("target", "standin-tls.p12");
    public static final String KEY_STORE_PASSWORD = "standin";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final List<String[]> received = new CopyOnWriteArrayList<>();
    private final SocketIOServer server;

    public SocketServer() throws IOException {
        Configuration configuration = new Configuration();
        configuration.setKeyStore(new FileInputStream(keyStore()));
        configuration.setKeyStorePassword(KEY_STORE_PASSWORD);
        configuration.setKeyStoreFormat("PKCS12");
        configuration.setSSLProtocol("TLSv1.2");
        configuration.setHostname("127.0.0.1");
        configuration.setPort(PORT);
        // rebind at once after an earlier run's connections (TIME_WAIT) on this port
        configuration.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(configuration);
        for (String event : new String[]{"deviceRegister", "responseIP2Location", "event"}) {
            server.addEventListener(event, Map.class, (client, data, ack) -> {
                String json = JSON.writeValueAsString(data);
                received.add(new String[]{event, json});
                System.out.println("[socket server] " + event + " " + json);
            });
        }
    }

    private static File keyStore() throws IOException {
        if (!KEY_STORE.isFile()) {
            KEY_STORE.getParentFile().mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", KEY_STORE.getPath(), "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
            try {
                if (process.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return KEY_STORE;
    }

    public void start() {
        server.start();
    }

    /** Sends event with the given JSON object to every connected app. */
    public void emit(String event, String json) {
        try {
            server.getBroadcastOperations().sendEvent(event, JSON.readValue(json.isEmpty() ? "{}" : json, Map.class));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The JSON texts of what the app emitted under event, oldest first. */
    public List<String> received(String event) {
        List<String> found = new ArrayList<>();
        for (String[] entry : received) if (entry[0].equals(event)) found.add(entry[1]);
        return found;
    }

    public int clients() {
        return server.getAllClients().size();
    }

    public void reset() {
        received.clear();
    }
}
