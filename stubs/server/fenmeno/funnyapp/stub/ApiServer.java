// Stand-in for the app's web API, which can't be had here (see README.md).
package fenmeno.funnyapp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Serves the four endpoints of APIInterface from a JSON data file, PAGE_SIZE items a page, and
 * the images under the data file's folder. Settings (system properties): stub.port (8089, the
 * app's default) and stub.data (stubs/data.json). Paths in the data that start with "/" are given
 * this server's address.
 */
public class ApiServer {
    static final int PAGE_SIZE = 4;

    private final HttpServer server;
    private final JsonObject data;
    private final File folder;
    private final String address;

    private ApiServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath())) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        folder = dataFile.getAbsoluteFile().getParentFile();
        address = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start() throws IOException {
        ApiServer apiServer = new ApiServer(Integer.getInteger("stub.port", 8089),
                new File(System.getProperty("stub.data", "stubs/data.json")));
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        String route = String.join("/", path);
        JsonArray images = data.getAsJsonArray("images");
        JsonElement body = null;
        try {
            if (path.length == 3 && route.startsWith("Page/Pages/")) {
                body = page("pages", images, path[2]);
            } else if (path.length == 4 && route.startsWith("Page/Category/")) {
                JsonArray inCategory = new JsonArray();
                for (JsonElement image : images) {
                    if (path[2].equals(image.getAsJsonObject().get("category").getAsString())) {
                        inCategory.add(image);
                    }
                }
                body = page("pages", inCategory, path[3]);
            } else if (route.equals("Category")) {
                body = data.get("categories");
            } else if (path.length == 3 && route.startsWith("Video/Page/")) {
                body = page("videos", data.getAsJsonArray("videos"), path[2]);
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, route);
        if (body != null) {
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path[0].equals("images") && file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Page number page (1-based) of items, under key, with the page count as "totalpage". */
    private JsonObject page(String key, JsonArray items, String page) {
        int first = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        JsonArray slice = new JsonArray();
        for (int i = Math.max(first, 0); i < items.size() && i < first + PAGE_SIZE; i++) {
            JsonObject item = items.get(i).getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                if (field.getValue().getAsString().startsWith("/")) {
                    field.setValue(new JsonPrimitive(address + field.getValue().getAsString()));
                }
            }
            slice.add(item);
        }
        JsonObject result = new JsonObject();
        result.add(key, slice);
        result.addProperty("totalpage", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
