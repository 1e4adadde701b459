/*
 * Stand-in for the two servers the app talks to and that can't be had here: the backend
 * pos-backend.example (restore, report upload, table sync) and the licence server
 * printer-shop.example (registration). It serves both names over HTTP (port 80) and HTTPS
 * (port 443) on this machine; the JVM's hosts file points the names here and a trust store
 * holds its certificate (both made by the build under target/standin).
 * The backend keeps, per machine code (mamay), the catalogue that restore.php answers with,
 * read from stubs/backend-data.json, and stores each report and table sync that a machine
 * posts. The licence server always refuses: it never hands out a licence.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    /** What each machine posted: its reports and its table syncs, as the JSON they carried. */
    public final Map<String, List<String>> reports = new ConcurrentHashMap<>();
    public final Map<String, List<String>> tableSyncs = new ConcurrentHashMap<>();
    private final String dataFile;
    private HttpServer http;
    private HttpsServer https;

    public BackendServer(String dataFile) {
        this.dataFile = dataFile;
    }

    /** Listens on 80 and 443; the key store is given by -Dstandin.keystore (password standin). */
    public BackendServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.start();
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        if (host.startsWith("printer-shop.example")) {
            // status CDK = not registered; every other field empty, validity 0 days
            answer = "CDK||||||||0|";
        } else if (path.endsWith("/restore.php")) {
            answer = restore(field(body, "mamay"));
        } else if (path.endsWith("/API_report_android.php")) {
            String json = body.substring("report=".length(), body.indexOf("&mamay="));
            String machine = field(body.substring(body.indexOf("&mamay=") + 1), "mamay");
            reports.computeIfAbsent(machine, k -> new ArrayList<>()).add(json);
            long total = 0;
            JsonArray bills = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement bill : bills) {
                total += (long) Double.parseDouble(bill.getAsJsonObject().get("cost").getAsString());
            }
            answer = "Đã nhận " + bills.size() + " hóa đơn, tổng " + total;
        } else if (path.endsWith("/API_synctable_android.php")) {
            String json = body.substring("tableSync=".length(), body.indexOf("&mamay="));
            tableSyncs.computeIfAbsent(field(body.substring(body.indexOf("&mamay=") + 1), "mamay"), k -> new ArrayList<>()).add(json);
            answer = "Đã nhận " + JsonParser.parseString(json).getAsJsonArray().size() + " bàn";
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The four '|'-joined arrays: menu items, tables, areas, groups; empty for an unknown machine. */
    private String restore(String machine) throws IOException {
        JsonObject all = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject catalogue = all.has(machine) ? all.getAsJsonObject(machine) : new JsonObject();
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"menu", "tables", "areas", "groups"}) {
            parts.add(new Gson().toJson(catalogue.has(key) ? catalogue.get(key) : new JsonArray()));
        }
        return String.join("|", parts);
    }

    private static String field(String body, String name) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields.getOrDefault(name, "");
    }
}
