// Stand-in for the shop's API server (api.php), which cannot be had here; see the class comment.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shop's API server (api.php), which cannot be had here. It answers the app's
 * actions from stubs/shop-data.json, keeps the push tokens it is sent, and serves
 * stubs/placeholder.png for every address under /pictures/. Picture links in the data are made
 * absolute against this server's own address.
 * Run alone: java -cp gson.jar stubs/ShopServer.java [port]
 */
public class ShopServer {
    private final HttpServer server;
    private final JsonObject data;
    private final String base;

    public ShopServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Path.of("stubs", "shop-data.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final byte[] picture = Files.readAllBytes(Path.of("stubs", "placeholder.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/api.php", this::answer);
        server.createContext("/pictures/", exchange -> send(exchange, 200, "image/png", picture));
        server.start();
    }

    public String getBaseUrl() {
        return base;
    }

    /**
     * The push tokens sent with set_firebase_token, in order.
     */
    public synchronized JsonArray getFirebaseTokens() {
        return data.getAsJsonArray("firebase_tokens").deepCopy();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        final Map<String, String> form = new HashMap<>();
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        final JsonElement response = respond(String.valueOf(form.get("request")), form);
        final JsonObject reply = new JsonObject();
        reply.addProperty("status", response == null ? 0 : 1);
        reply.add("response", response);
        send(exchange, response == null ? 404 : 200, "application/json; charset=utf-8",
                new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The reply's "response" for the action, or null where the action or its subject is unknown.
     */
    private synchronized JsonElement respond(String request, Map<String, String> form) {
        switch (request) {
            case "get_categories": {
                final JsonArray categories = data.getAsJsonArray("categories").deepCopy();
                for (JsonElement category : categories) {
                    for (JsonElement sub : category.getAsJsonObject().getAsJsonArray("subCategoryList")) {
                        final JsonObject item = sub.getAsJsonObject();
                        item.addProperty("imgLink", base + item.get("imgLink").getAsString());
                    }
                }
                return categories;
            }
            case "get_ssub_categories": {
                final JsonElement list = data.getAsJsonObject("ssub_categories").get(form.get("id"));
                if (list == null) {
                    return null;
                }
                final JsonObject result = new JsonObject();
                result.addProperty("extra", base + "pictures/");
                result.add("categories", list);
                return result;
            }
            case "get_product_pictures": {
                final JsonElement links = data.getAsJsonObject("product_pictures").get(form.get("code"));
                if (links == null) {
                    return null;
                }
                final JsonArray pictures = new JsonArray();
                for (JsonElement link : links.getAsJsonArray()) {
                    pictures.add(base + link.getAsString());
                }
                return pictures;
            }
            case "get_cart_count": {
                final JsonElement count = data.getAsJsonObject("cart_counts").get(form.get("token"));
                // A token with no cart has an empty one.
                return count == null ? new JsonPrimitive(0) : count;
            }
            case "set_firebase_token": {
                final String token = form.get("token");
                if (token == null || token.isEmpty()) {
                    return null;
                }
                data.getAsJsonArray("firebase_tokens").add(token);
                return data.getAsJsonArray("firebase_tokens").deepCopy();
            }
            default:
                return null;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        final ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop API stand-in at " + shop.getBaseUrl() + " (-Dtimyapp.base.url=" + shop.getBaseUrl() + ")");
    }
}
