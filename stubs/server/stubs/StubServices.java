// Stand-in for the game's record service (api.drt-service.example, HTTPS on 127.0.0.1:443) and the
// ad-units service (api.adunits.example, HTTP on 127.0.0.1:80, /s/units/ only); stubs/hosts points both
// names here. The HTTPS key is the test JVM's trust store (javax.net.ssl.trustStore), which the build
// makes with keytool. It answers the form-encoded POSTs /s/<module>/<action> from stubs/data, one
// request per connection. Plain sockets, as the JDK's HttpServer refuses the "//s/..." paths that the
// app's service address gives.
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServices {
    private static final Path DATA = Paths.get("stubs", "data");

    /** The data version that app/version answers. */
    public static int version = 1;
    /** Answers that take the place of the data files, by "module/action". */
    public static final Map<String, String> answers = new HashMap<>();

    private static final Map<Integer, String> purchases = new HashMap<>();
    private static ServerSocket server;
    private static ServerSocket secureServer;

    private StubServices() {
    }

    public static synchronized void start() throws IOException, GeneralSecurityException {
        purchases.clear();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server = serve(new ServerSocket(80, 50, local), "/s/units/");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        secureServer = serve(tls.getServerSocketFactory().createServerSocket(443, 50, local), "/s/");
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
                secureServer.close();
            } catch (IOException ignored) {
                // already closed
            }
            server = null;
        }
    }

    /** Answers each connection to the socket, until it is closed; other paths than prefix get 404. */
    private static ServerSocket serve(ServerSocket socket, String prefix) {
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    handle(client, prefix);
                } catch (IOException e) {
                    // closed by stop(), or a client that went away
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    private static void handle(Socket client, String prefix) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String[] requestLine = line(in).split(" ");
        int length = 0;
        OutputStream out = client.getOutputStream();
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            } else if (header.equalsIgnoreCase("expect: 100-continue")) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = requestLine[1].replaceAll("/+", "/");
        boolean found = path.startsWith(prefix);
        String call = path.replaceFirst("^/s/", "");
        String answer = !found ? "" : answers.containsKey(call) ? answers.get(call) : answer(call, form);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** One header line, without its CR LF. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return bytes.toString(StandardCharsets.ISO_8859_1);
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
