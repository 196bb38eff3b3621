// Stand-in for the app's backend and its ad service: a small server on this machine (JDK HttpServer, Gson).
// The backend takes and answers bodies encoded as the native stand-in does (Base64, gzip first when the
// URL asks "?gzip") in the envelope {status, msg, fields}, from its own store of accounts and tokens.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StubServer {
    private final HttpServer server;
    private final File dataDir;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(10000);

    /** One backend call: the decoded request, answered with {status, msg, fields}. */
    private interface Api {
        JsonObject call(JsonObject request) throws IOException;
    }

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v4/ad/adDetail.do", this::adDetail);
        server.createContext("/img/", this::file);
        api("v4/user/regist.do", this::register);
        api("v4/user/login.do", this::login);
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

    private void api(String path, Api api) {
        server.createContext("/" + path, exchange -> {
            boolean gzip = "gzip".equals(exchange.getRequestURI().getQuery());
            JsonObject reply;
            try {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                reply = api.call(new JsonParser().parse(decode(body, gzip)).getAsJsonObject());
            } catch (RuntimeException e) {
                reply = envelope(-100, "bad request: " + e, null);
            }
            send(exchange, 200, encode(gson.toJson(reply), gzip).getBytes(StandardCharsets.UTF_8));
        });
    }

    static JsonObject envelope(int status, String msg, JsonObject fields) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        reply.add("fields", fields == null ? new JsonObject() : fields);
        return reply;
    }

    private JsonObject register(JsonObject request) {
        String openId = request.get("openId").getAsString();
        JsonObject account = new JsonObject();
        account.addProperty("userId", nextUserId.incrementAndGet());
        account.addProperty("openId", openId);
        account.addProperty("password", request.get("password").getAsString());
        account.addProperty("vip", false);
        account.addProperty("vipEndTime", 0L);
        if (accounts.putIfAbsent(openId, account) != null) {
            return envelope(-130, "account already registered", null);
        }
        return envelope(1, "ok", null);
    }

    private JsonObject login(JsonObject request) {
        JsonObject account = accounts.get(request.get("openId").getAsString());
        if (account == null) {
            return envelope(-1, "account not registered", null);
        }
        if (!account.get("password").getAsString().equals(request.get("password").getAsString())
                && !request.get("password").getAsString().equals(tokenOf(account))) {
            return envelope(-2, "wrong password", null);
        }
        account.addProperty("token", UUID.randomUUID().toString());
        JsonObject fields = new JsonObject();
        for (String key : new String[]{"userId", "openId", "token", "vip", "vipEndTime"}) {
            fields.add(key, account.get(key));
        }
        return envelope(1, "ok", fields);
    }

    private static String tokenOf(JsonObject account) {
        return account.has("token") ? account.get("token").getAsString() : null;
    }

    static String encode(String text, boolean gzip) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
                zip.write(bytes);
            }
            bytes = out.toByteArray();
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    static String decode(String base64, boolean gzip) throws IOException {
        byte[] bytes = Base64.getDecoder().decode(base64.trim());
        if (gzip) {
            bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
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
