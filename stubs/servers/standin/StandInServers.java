// Starts the stand-ins for the app's servers.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the stand-in servers (AppServer on 8081, SocketServer on 8080) once per process. main()
 * runs them on their own, given the data of stubs/data: settings.json answers Splash, medialist.json
 * the media server.
 */
public final class StandInServers {
    public static SocketServer sockets;
    public static AppServer app;

    private StandInServers() {
    }

    public static synchronized void start() throws IOException {
        if (app != null) return;
        sockets = new SocketServer();
        sockets.start();
        app = new AppServer(sockets);
        app.start();
    }

    /** Serves stubs/data/settings.json at settings.php and stubs/data/medialist.json at medialist.php. */
    public static void serveDefaults(Path dataDir) throws IOException {
        app.serve("settings.php", new String(Files.readAllBytes(dataDir.resolve("settings.json")), StandardCharsets.UTF_8));
        app.serve("medialist.php", new String(Files.readAllBytes(dataDir.resolve("medialist.json")), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        start();
        serveDefaults(Paths.get(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("stand-in servers: app http://127.0.0.1:" + AppServer.PORT + ", socket.io https://127.0.0.1:" + SocketServer.PORT);
        Thread.currentThread().join();
    }
}
