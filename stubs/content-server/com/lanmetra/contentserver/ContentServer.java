/*
 * Stand-in for the app's content server (the real one can't be had): serves the files of a
 * content folder over HTTP on this machine, and answers the POSTs the app sends with real work.
 */
package com.lanmetra.contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET and HEAD serve the folder's files with an ETag (If-None-Match gives 304).
 * POST with a JSON body such as {"items":{"page":2}} pages the file's array of that name
 * (PAGE_SIZE a page, "hasMore" tells if more follow). POST to /push/register keeps the
 * app key's push token, POST to /metrics keeps the metric. A file's entry in "redirects.json"
 * ({"/path": "target"}) answers that path with a 302 to the target; an entry {"shortUrl": "url"}
 * answers 200 naming its short link in the header X-Sap-Short-Url, as the link server does.
 */
public final class ContentServer {

    public static final int DEFAULT_PORT = 8765;
    public static final int PAGE_SIZE = 10;

    private final Path root;
    private final HttpServer server;
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final List<String> metrics = Collections.synchronizedList(new ArrayList<>());

    public ContentServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new ContentServer(folder, port).start();
        System.out.println("content server: " + folder + " on http://localhost:" + port + "/");
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token registered for each app key. */
    public Map<String, String> getPushTokens() {
        return pushTokens;
    }

    /** The bodies of the metrics posted, in order. */
    public List<String> getMetrics() {
        return metrics;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement redirect = redirectFor(path);
            if (redirect != null && redirect.isJsonObject()) {
                exchange.getResponseHeaders().add("X-Sap-Short-Url", redirect.getAsJsonObject().get("shortUrl").getAsString());
                send(exchange, 200, new byte[0], null);
            } else if (redirect != null) {
                exchange.getResponseHeaders().add("Location", redirect.getAsString());
                send(exchange, 302, new byte[0], null);
            } else if ("POST".equals(method) && path.equals("/push/register")) {
                Map<String, String> form = parseForm(body);
                pushTokens.put(form.getOrDefault("appkey", ""), form.getOrDefault("token", ""));
                send(exchange, 200, "{\"registered\":true}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else if ("POST".equals(method) && path.equals("/metrics")) {
                metrics.add(body);
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                serveFile(exchange, path, "POST".equals(method) ? body : null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path, String postBody) throws IOException {
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        byte[] content = Files.readAllBytes(file);
        if (postBody != null && postBody.trim().startsWith("{")) {
            content = page(content, JsonParser.parseString(postBody).getAsJsonObject());
        }
        String etag = "\"" + sha1(content) + "\"";
        exchange.getResponseHeaders().add("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, new byte[0], null);
        } else {
            send(exchange, 200, content, contentType(file.getFileName().toString()));
        }
    }

    /** Each {"name":{"page":N}} of the request slices the file's array "name" to page N (from 1). */
    private static byte[] page(byte[] content, JsonObject request) {
        JsonObject document = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            JsonElement all = document.get(entry.getKey());
            if (!entry.getValue().isJsonObject() || all == null || !all.isJsonArray()) {
                continue;
            }
            int page = Math.max(1, entry.getValue().getAsJsonObject().get("page").getAsInt());
            JsonArray items = all.getAsJsonArray();
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
                slice.add(items.get(i));
            }
            document.add(entry.getKey(), slice);
            document.addProperty("hasMore", items.size() > page * PAGE_SIZE);
        }
        return document.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonElement redirectFor(String path) throws IOException {
        Path redirects = root.resolve("redirects.json");
        if (!Files.isRegularFile(redirects)) {
            return null;
        }
        return JsonParser.parseString(Files.readString(redirects)).getAsJsonObject().get(path);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json";
            case "xml": return "application/xml";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "mp4": return "video/mp4";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "html": return "text/html";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || status == 304 || body.length == 0;
        exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String sha1(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
