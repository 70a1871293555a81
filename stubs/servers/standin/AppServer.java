// Stand-in for the app's own HTTP servers (settings, media list, reports, messages, pages, radio), on this machine.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own HTTP servers on this machine: settings (Splash), media list, reports,
 * messages, feedback, the pages the link resolvers read and an ICY radio stream. Each path answers
 * the body it was given (by the longest matching path suffix); every request is kept so a run can
 * show what the app sent. Given data over HTTP too: POST /_data/&lt;suffix&gt; sets a body,
 * POST /_emit/&lt;event&gt; makes the socket.io stand-in send that event with the posted JSON.
 * Requests for https hosts reach it as /&lt;host&gt;/&lt;path&gt; (see README).
 */
public final class AppServer {
    public static final int PORT = 8081;

    /** One request as the server saw it. */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> radioTitles = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final SocketServer sockets;
    private HttpServer server;

    public AppServer(SocketServer sockets) {
        this.sockets = sockets;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers every path that ends with suffix with body; null takes the path away (404). */
    public void serve(String suffix, String body) {
        if (body == null) bodies.remove(suffix); else bodies.put(suffix, body);
    }

    /** Serves an ICY stream at path whose metadata carries the given StreamTitle. */
    public void radio(String path, String streamTitle) {
        radioTitles.put(path, streamTitle);
    }

    /** The requests whose path ends with suffix, oldest first. */
    public List<Request> requests(String suffix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) if (request.path.endsWith(suffix)) found.add(request);
        return found;
    }

    public void reset() {
        bodies.clear();
        radioTitles.clear();
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path, query == null ? "" : query, body);
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
        if (path.startsWith("/_data/")) {
            serve(path.substring("/_data/".length()), body);
            send(exchange, 204, new byte[0]);
            return;
        }
        if (path.startsWith("/_emit/")) {
            sockets.emit(path.substring("/_emit/".length()), body);
            send(exchange, 204, new byte[0]);
            return;
        }
        requests.add(request);
        System.out.println("[app server] " + request.method + " " + path + (request.form.isEmpty() ? "" : " " + request.form));
        String title = radioTitles.get(path);
        if (title != null) {
            sendRadio(exchange, title);
            return;
        }
        String answer = null;
        int matched = -1;
        for (Map.Entry<String, String> entry : bodies.entrySet()) {
            if (path.endsWith(entry.getKey()) && entry.getKey().length() > matched) {
                answer = entry.getValue();
                matched = entry.getKey().length();
            }
        }
        if (answer == null) send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** 16 bytes of silence, then the metadata block: a length byte (in 16-byte units) and the padded text. */
    private void sendRadio(HttpExchange exchange, String title) throws IOException {
        byte[] meta = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.ISO_8859_1);
        int blocks = (meta.length + 15) / 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[16]);
        out.write(blocks);
        out.write(meta);
        out.write(new byte[blocks * 16 - meta.length]);
        out.write(new byte[16]);
        exchange.getResponseHeaders().set("icy-metaint", "16");
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        send(exchange, 200, out.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
