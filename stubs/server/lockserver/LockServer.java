// Stand-in for the lock server, which cannot be had here.
// Sign-in is not rebuilt: any user is taken.
package lockserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LockServer {
    public final List<Map<String, String>> records = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final Path keyFile;

    private LockServer(int port, Path keyFile) throws IOException {
        this.keyFile = keyFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/index.php", this::handle);
        http.start();
    }

    public static LockServer start(int port, Path keyFile) throws IOException {
        return new LockServer(port, keyFile);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(body));
            String cmd = form.getOrDefault("cmd", "");
            switch (cmd) {
                case "clientlog.add", "pincode.savewithschedule" -> {
                    keep(cmd, form);
                    send(ex, 200, "{\"status\":\"ok\"}");
                }
                case "keys.list" -> {
                    keep(cmd, form);
                    String keys;
                    try {
                        keys = Files.readString(keyFile);
                    } catch (IOException e) {
                        send(ex, 500, "{\"status\":\"error\"}");
                        return;
                    }
                    send(ex, 200, keys);
                }
                default -> send(ex, 400, "{\"status\":\"error\"}");
            }
        }
    }

    private void keep(String cmd, Map<String, String> form) {
        records.add(form);
        System.out.println(cmd + " " + form);
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("lock server stand-in on http://127.0.0.1:" + args[0] + "/index.php");
    }
}
