// Stand-in for the app's backend and its ad service: a small server on this machine (JDK HttpServer, Gson).
// The ad service answers v4/ad/adDetail.do with the ads of data/ads.json for the requested positions;
// images are served from data/img. Start: java ... stubserver.StubServer [port] [data folder].
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {
    private final HttpServer server;
    private final File dataDir;
    private final Gson gson = new Gson();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v4/ad/adDetail.do", this::adDetail);
        server.createContext("/img/", this::file);
        server.start();
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** The address the app and the ad SDK are pointed at, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private JsonElement data(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private void adDetail(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (!request.has("edition") || request.get("edition").getAsString().isEmpty()) {
            reply.addProperty("status", -2);
            reply.addProperty("msg", "edition required");
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray positions = request.getAsJsonArray("position");
        JsonArray ads = new JsonArray();
        for (JsonElement ad : data("ads.json").getAsJsonArray()) {
            if (positions.contains(ad.getAsJsonObject().get("position"))) {
                for (JsonElement content : ad.getAsJsonObject().getAsJsonArray("info")) {
                    JsonArray urls = new JsonArray();
                    for (JsonElement img : content.getAsJsonObject().getAsJsonArray("imgUrls")) {
                        urls.add(url() + img.getAsString());
                    }
                    content.getAsJsonObject().add("imgUrls", urls);
                }
                ads.add(ad);
            }
        }
        JsonObject fields = new JsonObject();
        fields.add("ad", ads);
        reply.addProperty("status", 1);
        reply.add("fields", fields);
        send(exchange, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("stub server at " + stub.url());
    }
}
