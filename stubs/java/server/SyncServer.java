/*
 * Stand-in for the app's beacons-and-messages server (app_url in strings.xml), which cannot be had
 * here. It listens on 127.0.0.1 on the JDK's HTTP server and answers MainActivity's two sync calls
 * from the key, beacons and messages it was given (stubs/sync-data.json or the Java API).
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {

    /** The data file's shape: every row field is a string, as the app reads them. */
    public static class Data {
        public String key;
        public List<Map<String, String>> beacons = new ArrayList<>();
        public List<Map<String, String>> messages = new ArrayList<>();
    }

    private final Data data;
    private final HttpServer server;

    public SyncServer(int port, Data data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getBeaconsSync", exchange -> answer(exchange, data.beacons));
        server.createContext("/getMessageSync", exchange -> answer(exchange, data.messages));
    }

    public static Data load(String file) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        }
    }

    public Data getData() {
        return data;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A wrong key gets error "1" and no rows. Otherwise every row is sent, whatever "updated"
     * says: the app replaces rows by id, so a full answer is safe to repeat.
     */
    private void answer(HttpExchange exchange, List<Map<String, String>> rows) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        Map<String, Object> reply = new HashMap<>();
        boolean keyOk = "POST".equals(exchange.getRequestMethod()) && data.key.equals(form.get("key"));
        synchronized (data) {
            reply.put("error", keyOk ? "0" : "1");
            reply.put("results", keyOk ? new ArrayList<>(rows) : new ArrayList<>());
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
