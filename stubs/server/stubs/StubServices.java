// Stand-in for the game's record service (api.drt-service.example) and the ad-units service
// (api.adunits.example): one HTTP server on 127.0.0.1:80, to which stubs/hosts points both names.
// It answers the form-encoded POSTs /s/<module>/<action> from the data files in stubs/data.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class StubServices {
    private static final Path DATA = Paths.get("stubs", "data");

    /** The data version that app/version answers. */
    public static int version = 1;
    /** Answers that take the place of the data files, by "module/action". */
    public static final Map<String, String> answers = new HashMap<>();

    private static final Map<Integer, String> purchases = new HashMap<>();
    private static HttpServer server;

    private StubServices() {
    }

    public static synchronized void start() throws IOException {
        purchases.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StubServices::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String call = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/s/", "");
        String answer = answers.containsKey(call) ? answers.get(call) : answer(call, form);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String call, Map<String, String> form) throws IOException {
        switch (call) {
            case "app/version":
                return "{\"version\": " + version + "}";
            case "records/getlist":
                return file("records.json");
            case "records/getrecord":
                return record(form.get("record_key"));
            case "purchase/create":
                synchronized (purchases) {
                    if (record(form.get("record_key")).isEmpty()) {
                        return "{\"purchase_id\": 0}";
                    }
                    int id = purchases.size() + 1;
                    purchases.put(id, form.get("record_key"));
                    return "{\"purchase_id\": " + id + "}";
                }
            case "purchase/getdata":
                synchronized (purchases) {
                    String key = form.get("purchase_key");
                    return key != null && key.matches("\\d+") ? record(purchases.get(Integer.valueOf(key))) : "";
                }
            case "car/getlist":
                return file("cars.json");
            case "units/get":
                return file("units.json");
            default:
                return "";
        }
    }

    /** A record's tune data, or an empty body for an unknown key. */
    private static String record(String key) throws IOException {
        return key != null && key.matches("\\w+") ? file("records/" + key + ".json") : "";
    }

    private static String file(String name) throws IOException {
        Path path = DATA.resolve(name);
        return Files.exists(path) ? Files.readString(path) : "";
    }
}
