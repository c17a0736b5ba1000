// Starts the replacements in stubs/ for the servers the app talks to: the backend (BackendServer)
// and, on each tunnel_port of the data file named by -Dstubs.servers, a TunnelServer.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubServers {
    private static BackendServer backend;
    private static TunnelServer tunnels;

    /** Starts both once per JVM; a later call while they run does nothing. */
    public static synchronized void start() throws Exception {
        if (backend != null || Boolean.getBoolean("stubs.running")) {
            return;
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.servers"))),
                StandardCharsets.UTF_8));
        backend = new BackendServer(data);
        backend.start();
        tunnels = new TunnelServer();
        JSONArray servers = data.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            tunnels.start(servers.getJSONObject(i).getInt("tunnel_port"));
        }
        System.setProperty("stubs.running", "true");
    }

    public static synchronized void stop() {
        if (backend != null) {
            backend.stop();
            tunnels.stop();
            backend = null;
            System.clearProperty("stubs.running");
        }
    }
}
