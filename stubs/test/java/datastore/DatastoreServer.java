// Stand-in for the datastore server at https://backend.example/Data.action, which can't be had: on loopback it keeps
// key/value pairs per id and password and answers DatastoreClient's getData/putData form posts as Result/DataInfo JSON.
package datastore;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DatastoreServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, String>> values = new HashMap<>();

    public DatastoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Data.action", this::handle);
        server.start();
    }

    /** The Data.action URL on loopback; any other path answers 404. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Data.action";
    }

    /** An account whose pairs only requests with this id and password can read and write. */
    public synchronized void addAccount(String id, String password) {
        passwords.put(id, password);
        values.put(id, new HashMap<>());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String id = params.get("id");
        String key = params.get("key");
        boolean put = "1".equals(params.get("putData"));
        if (!put && !"1".equals(params.get("getData")) || key == null || key.isEmpty()) {
            send(exchange, 400, "getData or putData with a key expected");
            return;
        }
        JsonObject result = new JsonObject();
        String password = passwords.get(id);
        if (password == null || !password.equals(params.get("password"))) {
            result.addProperty("success", false);
            result.addProperty("reason", "invalid_password");
        } else {
            if (put) {
                values.get(id).put(key, params.get("value"));
            }
            String value = values.get(id).get(key);
            result.addProperty("success", value != null);
            if (value == null) {
                result.addProperty("reason", "no_data");
            } else {
                JsonObject dataInfo = new JsonObject();
                dataInfo.addProperty("dataName", key);
                dataInfo.addProperty("dataValue", value);
                result.addProperty("extra", dataInfo.toString());
            }
        }
        result.addProperty("intExtra", 0);
        result.addProperty("int2Extra", 0);
        send(exchange, 200, result.toString());
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
