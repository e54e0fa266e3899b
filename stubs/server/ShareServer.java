// Stand-in for the app's brew-sharing server, written for this app: stores posted brews in memory and returns them by id.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareServer {
    private static final Map<Integer, String> BREWS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/brewService/brew/save.do", ShareServer::save);
        server.createContext("/service/api/getCoffee.do", ShareServer::get);
        server.createContext("/cymevexService/cymevex/getCoffee.do", ShareServer::get);
        server.createContext("/brewService/brew/share.do", ShareServer::share);
        server.createContext("/", ex -> reply(ex, 404, error("not found")));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** POST form field "parameter" = brew JSON object -> {"code":0,"data":id}. */
    private static void save(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, error("POST required"));
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = parseForm(body).get("parameter");
        if (json == null || !isJsonObject(json)) {
            reply(ex, 200, error("parameter must be a JSON object"));
            return;
        }
        int id = NEXT_ID.getAndIncrement();
        BREWS.put(id, json.trim());
        System.out.println("saved brew " + id);
        reply(ex, 200, "{\"code\":0,\"data\":" + id + "}");
    }

    /** GET ?id=N -> {"code":0,"data":<stored brew>} or code 1. */
    private static void get(HttpExchange ex) throws IOException {
        String brew = lookup(ex);
        reply(ex, 200, brew == null ? error("unknown id") : "{\"code\":0,\"data\":" + brew + "}");
    }

    /** The share link in the QR code: the brew's JSON. */
    private static void share(HttpExchange ex) throws IOException {
        String brew = lookup(ex);
        reply(ex, brew == null ? 404 : 200, brew == null ? error("unknown id") : brew);
    }

    private static String lookup(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        String id = parseForm(query == null ? "" : query).get("id");
        try {
            return id == null ? null : BREWS.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a malformed %-escape: the field is left out
            }
        }
        return fields;
    }

    private static boolean isJsonObject(String text) {
        String t = text.trim();
        return t.startsWith("{") && t.endsWith("}");
    }

    private static String error(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg + "\"}";
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
