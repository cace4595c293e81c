// Stand-in for the app's server, which can't be had here: a small working replacement on the
// JDK's HttpServer. It takes the app's form POSTs (fields "mode" and "id") and answers
// {"result": true|false, "message": "..."}. It knows the user codes it was started with, each
// from 0 points, keeps bug reports and pack requests in memory, and makes no packs.
// Alone: java stubs/server/StickerServer.java <port> <code>...
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerServer {
    static final int INVITE_POINTS = 2;
    static final int AD_POINTS = 1;

    public final Map<String, Integer> points = new HashMap<>();
    public final List<String> bugs = new ArrayList<>();
    public final List<String> packs = new ArrayList<>();
    private final HttpServer http;

    public StickerServer(int port, String... codes) throws IOException {
        for (String code : codes) {
            points.put(code, 0);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String reply = answer(form.getOrDefault("mode", ""), form.getOrDefault("id", ""));
        System.out.println("server: mode=" + form.get("mode") + " id=" + form.get("id") + " -> " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(String mode, String id) {
        switch (mode) {
            case "bug": {
                // description ʭ user id ʭ SDK level
                if (id.split("ʭ", -1)[0].trim().isEmpty()) {
                    return reply(false, "The report has no description.");
                }
                bugs.add(id);
                return reply(true, "Thank you, your report was received.");
            }
            case "setpoint":
                return addPoints(id, INVITE_POINTS);
            case "Reward":
                return addPoints(id, AD_POINTS);
            case "create_pack": {
                // [secʭ<section id>, <step id>ʭ<answer>, ..., dilʭ<lang>]
                String list = id.startsWith("[") && id.endsWith("]") ? id.substring(1, id.length() - 1) : id;
                Map<String, String> answers = new HashMap<>();
                for (String entry : list.split(", ")) {
                    int mark = entry.indexOf('ʭ');
                    if (mark < 0 || entry.substring(mark + 1).trim().isEmpty()) {
                        return reply(false, "An answer is missing: " + entry);
                    }
                    answers.put(entry.substring(0, mark), entry.substring(mark + 1));
                }
                if (!answers.containsKey("sec") || !answers.containsKey("dil")) {
                    return reply(false, "The request names no section or no language.");
                }
                packs.add(id);
                return reply(true, "Your pack of section " + answers.get("sec") + " is being made.");
            }
            default:
                return reply(false, "Unknown request: " + mode);
        }
    }

    private String addPoints(String code, int gain) {
        if (!points.containsKey(code)) {
            return reply(false, "No user has the code " + code + ".");
        }
        points.put(code, points.get(code) + gain);
        return reply(true, "Code " + code + " now has " + points.get(code) + " points.");
    }

    private static String reply(boolean result, String message) {
        String text = message.replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"result\": " + result + ", \"message\": \"" + text + "\"}";
    }

    public static void main(String[] args) throws IOException {
        String[] codes = java.util.Arrays.copyOfRange(args, 1, args.length);
        StickerServer server = new StickerServer(Integer.parseInt(args[0]), codes);
        System.out.println("server: listening on http://localhost:" + server.port() + "/ with codes " + server.points.keySet());
    }
}
