// Stand-in for the weighing server's cycle call (POST {base URL}cycle, base http://server.example:9000), which can't be
// had: on loopback it takes DataActivity's ApiRequest JSON and answers ApiResponse JSON from the calls it has counted.
package cycle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Knows the serials it is given. A cycle call (header BRITEVIO_API, protocol J1, command cycle, data = the phone's UTC
 * offset in hours) from a known serial is counted, and the answer's extra is the number of cycle calls that serial has
 * made; any other call is refused (validation false, error says why, extra 0).
 */
public class CycleServer implements AutoCloseable {
    private final HttpServer server;
    private final Set<String> serials;
    private final Map<String, Integer> cycles = new HashMap<>();

    public CycleServer(String... serials) throws IOException {
        this.serials = new HashSet<>(Arrays.asList(serials));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cycle", this::handle);
        server.start();
    }

    /** The base URL to hand ApiClient.getClient, ending in '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject in = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String serial = text(in, "serial");
        String error = !"BRITEVIO_API".equals(text(in, "header")) || !"J1".equals(text(in, "protocol")) ? "invalid_header"
                : !"cycle".equals(text(in, "command")) ? "unknown_command"
                : !text(in, "data").matches("-?\\d+(\\.\\d+)?") ? "invalid_data"
                : !serials.contains(serial) ? "unknown_serial" : null;
        JsonObject out = new JsonObject();
        out.addProperty("validation", error == null);
        out.addProperty("error", error == null ? "" : error);
        out.addProperty("command", text(in, "command"));
        out.addProperty("extra", error == null ? cycles.merge(serial, 1, Integer::sum) : 0);
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
