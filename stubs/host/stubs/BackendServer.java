// Replacement for the app's backend (stubs/): HTTPS on 127.0.0.1:443, answering from the data file
// stubs/servers.json. Runs and tests map the backend's host names here with -Djdk.net.hosts.file
// and trust its self-signed certificate (built by the pom) through javax.net.ssl.trustStore.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

public class BackendServer {
    private final JSONObject data;
    /** Devices (uuid) counted on each server id, beside the connections the data file gives. */
    private final Map<String, Set<String>> devices = new HashMap<>();
    private HttpsServer server;

    public BackendServer(JSONObject data) {
        this.data = data;
    }

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> params = form(readAll(exchange.getRequestBody()));
                answer = params.containsKey("country_list") ? countryList().toString() : connection(params).toString();
            } else if (exchange.getRequestURI().getPath().equals("/store/apps/details")) {
                String version = data.getJSONObject("store_versions").optString(query.get("id"), null);
                if (version == null) {
                    code = 404;
                    answer = "<html><body>Not found</body></html>";
                } else {
                    answer = "<html><body><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>";
                }
            } else if (query.containsKey("app")) {
                answer = data.getJSONObject("main_tunnel").toString();
            } else {
                code = 404;
                answer = "{}";
            }
        } catch (JSONException e) {
            code = 500;
            answer = "{}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject countryList() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray servers = data.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            list.put(new JSONObject()
                    .put("id", server.getString("id"))
                    .put("country", server.getString("country"))
                    .put("country_code", server.getString("country_code"))
                    .put("server_number", server.getInt("server_number"))
                    .put("connections", connections(server))
                    .put("load", load(server))
                    .put("tunnel_ip", server.getString("tunnel_ip")));
        }
        return new JSONObject().put("country_list", list);
    }

    /**
     * Status 1 with the asked server (the least loaded one for an empty server_id); 2, 4 or 7
     * for a device whose account is expired, bound to another device or not valid; 3 for an
     * unknown server. logout=1 takes the device off its server again.
     */
    private synchronized JSONObject connection(Map<String, String> params) throws JSONException {
        String uuid = params.getOrDefault("uuid", "");
        if ("1".equals(params.get("logout"))) {
            for (Set<String> onServer : devices.values()) {
                onServer.remove(uuid);
            }
            return new JSONObject().put("status", 0).put("logout", 1);
        }
        String account = data.getJSONObject("accounts").optString(uuid, "");
        switch (account) {
            case "expired":
                return new JSONObject().put("status", 2);
            case "other_device":
                return new JSONObject().put("status", 4);
            case "invalid":
                return new JSONObject().put("status", 7);
            default:
                break;
        }
        JSONObject server = findServer(params.getOrDefault("server_id", ""));
        if (server == null) {
            return new JSONObject().put("status", 3);
        }
        for (Set<String> onServer : devices.values()) {
            onServer.remove(uuid);
        }
        devices.computeIfAbsent(server.getString("id"), id -> new HashSet<>()).add(uuid);
        return new JSONObject()
                .put("status", 1)
                .put("tunnel_ip", server.getString("tunnel_ip"))
                .put("server_id", server.getString("id"))
                .put("country", server.getString("country"))
                .put("country_code", server.getString("country_code"))
                .put("server_number", String.valueOf(server.getInt("server_number")))
                .put("tunnel_name", server.getString("tunnel_name"))
                .put("protocol", Integer.parseInt(params.getOrDefault("transport_type", "0")))
                .put("tunnel_port", server.getInt("tunnel_port"))
                .put("http_host", server.getString("http_host"));
    }

    private JSONObject findServer(String id) throws JSONException {
        JSONArray servers = data.getJSONArray("servers");
        JSONObject best = null;
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            if (id.isEmpty() ? best == null || load(server) < load(best) : server.getString("id").equals(id)) {
                best = server;
            }
        }
        return best;
    }

    private int connections(JSONObject server) throws JSONException {
        Set<String> onServer = devices.get(server.getString("id"));
        return server.getInt("connections") + (onServer == null ? 0 : onServer.size());
    }

    private double load(JSONObject server) throws JSONException {
        return Math.round(1000.0 * connections(server) / server.getInt("capacity")) / 10.0;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
