// Stand-in for the app's backend and its ad service: a small server on this machine (JDK HttpServer, Gson).
// The backend takes and answers bodies encoded as the native stand-in does (Base64, gzip first when the
// URL asks "?gzip") in the envelope {status, msg, fields}, from its own store of accounts and tokens.
// Account changes: bind an e-mail to a guest, forgotten passwords (the 4-character code is written
// to the server's log in place of a mail), password and e-mail changes, logout.
// Coupons: each new account gets those of data/coupons.json.
// VIP: goods come from data/goods.json; PayVerify grants VIP only for a receipt that the billing
// stand-in (com.android.vending.billing.PlayStore) signed, for an unpaid order of the same user.
// Lines come from data/lines.json (all on this machine) with their rule files (data/rules); a
// second listener on 127.0.0.1:61002 answers the lines' /probe; /speedtest sends 2 MiB to time.
// The ad service answers v4/ad/adDetail.do with the ads of data/ads.json for the requested positions;
// images are served from data/img. Start: java ... stubserver.StubServer [port] [data folder].
package stubserver;

import com.android.vending.billing.PlayStore;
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
    private HttpServer lineProbe;
    private final File dataDir;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(10000);
    private final Map<Long, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final AtomicLong nextOrderId = new AtomicLong(500);

    /** One backend call: the decoded request, answered with {status, msg, fields}. */
    private interface Api {
        JsonObject call(JsonObject request) throws IOException;
    }

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v4/ad/adDetail.do", this::adDetail);
        server.createContext("/img/", this::file);
        server.createContext("/rules/", this::file);
        server.createContext("/pages/", this::file);
        server.createContext("/speedtest", this::speedtest);
        try {
            lineProbe = HttpServer.create(new InetSocketAddress("127.0.0.1", 61002), 0);
            lineProbe.createContext("/", this::speedtest);
            lineProbe.start();
        } catch (IOException e) {
            System.err.println("line probe port 61002 is taken: " + e);
        }
        api("v4/invpn/getLines.do", r -> {
            JsonObject lines = data("lines.json").getAsJsonObject();
            for (JsonElement line : lines.getAsJsonArray("lines")) {
                for (String key : new String[]{"ruleUrl", "defaultRuleUrl"}) {
                    line.getAsJsonObject().addProperty(key, url() + line.getAsJsonObject().get(key).getAsString());
                }
            }
            for (JsonElement group : lines.getAsJsonArray("groups")) {
                group.getAsJsonObject().addProperty("iconUrl", url() + group.getAsJsonObject().get("iconUrl").getAsString());
            }
            lines.remove("task");
            return envelope(1, "ok", lines);
        });
        api("v4/invpn/getAuthority.do", r -> withUser(r, a -> {
            JsonObject fields = new JsonObject();
            fields.addProperty("authority", UUID.randomUUID().toString());
            return envelope(1, "ok", fields);
        }));
        api("v4/probe/probe.do", r -> {
            JsonObject fields = new JsonObject();
            JsonArray tasks = data("lines.json").getAsJsonObject().getAsJsonArray("task");
            for (JsonElement task : tasks) {
                String target = task.getAsJsonObject().get("target").getAsString();
                if (target.startsWith("/")) {
                    task.getAsJsonObject().addProperty("target", url() + target.substring(1));
                }
            }
            fields.add("task", tasks);
            return envelope(1, "ok", fields);
        });
        api("v4/user/regist.do", this::register);
        api("v4/user/login.do", this::login);
        api("v4/user/account/bindEmail.do", r -> withUser(r, a -> rename(a, r.get("newAccount").getAsString(), r.get("newPassword").getAsString())));
        api("v4/user/changeAccount.do", r -> withUser(r, a -> a.get("password").getAsString().equals(r.get("password").getAsString())
                ? rename(a, r.get("newAccount").getAsString(), a.get("password").getAsString()) : envelope(-1, "wrong password", null)));
        api("v4/user/updatePassword.do", r -> withUser(r, a -> {
            if (!a.get("password").getAsString().equals(r.get("password").getAsString())) {
                return envelope(-1, "wrong password", null);
            }
            a.add("password", r.get("newPassword"));
            return envelope(1, "ok", null);
        }));
        api("v4/user/forgetPassword.do", r -> {
            String openId = r.get("openId").getAsString();
            if (!accounts.containsKey(openId)) {
                return envelope(-1, "account not registered", null);
            }
            String code = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
            verifyCodes.put(openId, code);
            System.out.println("stub server: verify code for " + openId + " is " + code);
            return envelope(1, "ok", null);
        });
        api("v4/user/forgetUpdatePassword.do", r -> {
            String openId = r.get("openId").getAsString();
            if (!r.get("verificationCode").getAsString().equals(verifyCodes.get(openId))) {
                return envelope(-1, "wrong verify code", null);
            }
            verifyCodes.remove(openId);
            accounts.get(openId).add("password", r.get("newPassword"));
            return envelope(1, "ok", null);
        });
        api("v4/user/logout.do", r -> withUser(r, a -> {
            a.remove("token");
            return envelope(1, "ok", null);
        }));
        api("v4/coupon/list.do", r -> withUser(r, a -> {
            JsonObject fields = new JsonObject();
            fields.add("coupons", a.get("coupons"));
            return envelope(1, "ok", fields);
        }));
        api("v4/user/refresh.do", r -> withUser(r, a -> envelope(1, "ok", userFields(a))));
        api("v4/goods/rootCategory.do", this::rootCategory);
        api("v4/mall/goodsCategory/list.do", this::categoryList);
        api("v4/mall/goods/list.do", this::goodsList);
        api("v4/pay/resource.do", r -> withUser(r, a -> {
            JsonObject fields = new JsonObject();
            fields.addProperty("googlePublicKey", "stand-in-play-store");
            return envelope(1, "ok", fields);
        }));
        api("v4/mall/order/subscription.do", r -> withUser(r, a -> {
            JsonObject fields = new JsonObject();
            fields.add("subscription", a.has("subscription") ? a.get("subscription") : new JsonArray());
            return envelope(a.has("subscription") ? 1 : 0, "ok", fields);
        }));
        api("v4/mall/order.do", this::placeOrder);
        api("v4/pay/payOrder.do", r -> withOrder(r, (a, order) -> {
            JsonObject fields = new JsonObject();
            fields.add("salePrice", order.get("price"));
            fields.addProperty("currencyName", "USD");
            return envelope(1, "ok", fields);
        }));
        api("v4/pay/payVerify.do", this::payVerify);
        api("v4/mall/order/cancel.do", r -> withOrder(r, (a, order) -> {
            if (!"unpaid".equals(order.get("state").getAsString())) {
                return envelope(-20, "order is " + order.get("state").getAsString(), null);
            }
            order.addProperty("state", "cancelled");
            return envelope(1, "ok", null);
        }));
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
        if (lineProbe != null) {
            lineProbe.stop(0);
        }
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
                reply = api.call(body.isEmpty() ? new JsonObject() : new JsonParser().parse(decode(body, gzip)).getAsJsonObject());
            } catch (RuntimeException e) {
                reply = envelope(-100, "bad request: " + e, null);
            }
            send(exchange, 200, encode(gson.toJson(reply), gzip).getBytes(StandardCharsets.UTF_8));
        });
    }

    private interface UserApi {
        JsonObject call(JsonObject account) throws IOException;
    }

    private interface OrderApi {
        JsonObject call(JsonObject account, JsonObject order) throws IOException;
    }

    /** The account of the request's userId and token, or -5 (token invalid). */
    private JsonObject withUser(JsonObject request, UserApi api) throws IOException {
        for (JsonObject account : accounts.values()) {
            if (request.has("userId") && account.get("userId").getAsLong() == request.get("userId").getAsLong()
                    && request.has("token") && request.get("token").getAsString().equals(tokenOf(account))) {
                return api.call(account);
            }
        }
        return envelope(-5, "token invalid", null);
    }

    private JsonObject withOrder(JsonObject request, OrderApi api) throws IOException {
        return withUser(request, account -> {
            JsonObject order = orders.get(request.get("orderId").getAsLong());
            if (order == null || order.get("userId").getAsLong() != account.get("userId").getAsLong()) {
                return envelope(-21, "no such order", null);
            }
            return api.call(account, order);
        });
    }

    /** Whether an account is VIP now: its VIP end time lies ahead. */
    private static JsonObject userFields(JsonObject account) {
        JsonObject fields = new JsonObject();
        for (String key : new String[]{"userId", "openId", "token", "vipEndTime"}) {
            fields.add(key, account.get(key));
        }
        fields.addProperty("vip", account.get("vipEndTime").getAsLong() > System.currentTimeMillis());
        return fields;
    }

    private JsonObject goodsData() throws IOException {
        return data("goods.json").getAsJsonObject();
    }

    private JsonObject rootCategory(JsonObject request) throws IOException {
        JsonObject root = goodsData().getAsJsonObject("rootCategory");
        if (!root.get("code").getAsString().equals(request.get("code").getAsString())) {
            return envelope(-30, "no such category", null);
        }
        JsonObject fields = new JsonObject();
        fields.add("rootCategoryId", root.get("id"));
        return envelope(1, "ok", fields);
    }

    private JsonObject categoryList(JsonObject request) throws IOException {
        JsonArray categorys = new JsonArray();
        for (JsonElement category : goodsData().getAsJsonArray("categorys")) {
            if (category.getAsJsonObject().get("parentCategoryId").equals(request.get("parentCategoryId"))) {
                categorys.add(category);
            }
        }
        JsonObject fields = new JsonObject();
        fields.add("categorys", categorys);
        return envelope(1, "ok", fields);
    }

    private JsonObject goodsList(JsonObject request) throws IOException {
        JsonArray goods = new JsonArray();
        for (JsonElement item : goodsData().getAsJsonArray("goods")) {
            if (item.getAsJsonObject().get("categoryId").equals(request.get("categoryId"))) {
                goods.add(item);
            }
        }
        JsonObject fields = new JsonObject();
        fields.add("goods", goods);
        return envelope(1, "ok", fields);
    }

    private JsonObject findGoods(long goodsId) throws IOException {
        for (JsonElement item : goodsData().getAsJsonArray("goods")) {
            if (item.getAsJsonObject().get("goodsId").getAsLong() == goodsId) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject placeOrder(JsonObject request) throws IOException {
        return withUser(request, account -> {
            JsonObject item = request.getAsJsonArray("goods").get(0).getAsJsonObject();
            JsonObject goods = findGoods(item.get("goodsId").getAsLong());
            if (goods == null) {
                return envelope(-22, "no such goods", null);
            }
            long orderId = nextOrderId.incrementAndGet();
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("orderCode", "O" + orderId);
            order.add("userId", account.get("userId"));
            order.add("goodsId", goods.get("goodsId"));
            order.add("propIds", item.get("propIds"));
            order.add("price", goods.get("discountPrice"));
            order.add("days", goods.get("days"));
            order.addProperty("state", "unpaid");
            orders.put(orderId, order);
            JsonObject fields = new JsonObject();
            fields.add("orderId", order.get("orderId"));
            fields.add("orderCode", order.get("orderCode"));
            return envelope(1, "ok", fields);
        });
    }

    private JsonObject payVerify(JsonObject request) throws IOException {
        return withOrder(request, (account, order) -> {
            String receipt = request.has("verification") ? request.get("verification").getAsString() : null;
            if (!PlayStore.verify(receipt, request.has("sign") ? request.get("sign").getAsString() : null)) {
                return envelope(-23, "purchase not verified", null);
            }
            if (!"unpaid".equals(order.get("state").getAsString())) {
                return envelope(-24, "order is " + order.get("state").getAsString(), null);
            }
            order.addProperty("state", "paid");
            long from = Math.max(System.currentTimeMillis(), account.get("vipEndTime").getAsLong());
            account.addProperty("vipEndTime", from + order.get("days").getAsLong() * 86400000L);
            if (new JsonParser().parse(receipt).getAsJsonObject().get("itemType").getAsString().equals("subs")) {
                JsonArray subscription = account.has("subscription") ? account.getAsJsonArray("subscription") : new JsonArray();
                JsonObject owned = new JsonObject();
                owned.add("goodsId", order.get("goodsId"));
                owned.add("goodsPropIds", order.get("propIds"));
                subscription.add(owned);
                account.add("subscription", subscription);
            }
            return envelope(1, "ok", null);
        });
    }

    static JsonObject envelope(int status, String msg, JsonObject fields) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        reply.add("fields", fields == null ? new JsonObject() : fields);
        return reply;
    }

    private JsonObject register(JsonObject request) throws IOException {
        String openId = request.get("openId").getAsString();
        JsonObject account = new JsonObject();
        account.addProperty("userId", nextUserId.incrementAndGet());
        account.addProperty("openId", openId);
        account.addProperty("password", request.get("password").getAsString());
        account.addProperty("vipEndTime", 0L);
        account.add("coupons", data("coupons.json"));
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
        return envelope(1, "ok", userFields(account));
    }

    /** Moves an account to another e-mail (-130 when that one is taken). */
    private synchronized JsonObject rename(JsonObject account, String openId, String password) {
        if (accounts.containsKey(openId)) {
            return envelope(-130, "e-mail already registered", null);
        }
        accounts.remove(account.get("openId").getAsString());
        account.addProperty("openId", openId);
        account.addProperty("password", password);
        accounts.put(openId, account);
        return envelope(1, "ok", null);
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

    private void speedtest(HttpExchange exchange) throws IOException {
        byte[] block = new byte[64 * 1024];
        new java.util.Random(1).nextBytes(block);
        exchange.sendResponseHeaders(200, 32L * block.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < 32; i++) {
                out.write(block);
            }
        }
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
