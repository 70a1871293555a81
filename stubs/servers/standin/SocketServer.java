// Stand-in for the app's socket.io server, on this machine (netty-socketio).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's socket.io server on this machine (port 8080, the protocol of
 * socket.io-client 1.0.x): it keeps and logs what the app emits (deviceRegister,
 * responseIP2Location, event) and sends the events Main listens for when told to.
 */
public final class SocketServer {
    public static final int PORT = 8080;
    private static final ObjectMapper JSON = new ObjectMapper();

    private final List<String[]> received = new CopyOnWriteArrayList<>();
    private final SocketIOServer server;

    public SocketServer() {
        Configuration configuration = new Configuration();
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
