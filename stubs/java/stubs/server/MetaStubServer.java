/*
 * Stands in for the offer-wall SDK's backend (the service behind ApiClient's base URLs), on this
 * machine only. It answers the SDK's API by path, speaking AppMetaInterceptor's "aesgzip" both
 * ways with the keys of src/main/assets/metasdk_service.txt, keeps users by partner id with their
 * offer statuses and reward balance, counts reported events, redirects click URLs to the store and
 * counts tracking hits. Advertisers come from stubs/advertisers.json. Paths are relative to the
 * module directory.
 */
package stubs.server;

import com.app.meta.sdk.core.util.CryptoUtil;
import com.app.meta.sdk.core.util.GzipUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MetaStubServer {

    private static final String INIT = "init";
    private static final String FINISHED = "finished";

    private final String keyId;
    private final String keyValue;
    private final JsonArray advertisers;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> trackCounts = new HashMap<>();
    private final Map<String, JsonObject> aesRequests = new HashMap<>();
    private final Map<String, Integer> eventCounts = new HashMap<>();
    private volatile long clockOffset;
    private HttpServer server;

    /**
     * One user's state; offer keys are "advertiserId/offerId".
     */
    private static class User {
        final String userId;
        final Map<String, String> status = new HashMap<>();
        final Map<String, Long> completeTime = new HashMap<>();
        long balance;

        User(String userId) {
            this.userId = userId;
        }
    }

    public MetaStubServer() throws IOException {
        this("stubs/advertisers.json");
    }

    /**
     * Serves the advertisers of the given JSON file, in the form of stubs/advertisers.json.
     */
    public MetaStubServer(String advertisersFile) throws IOException {
        JsonObject keys = JsonParser.parseString(Files.readString(Paths.get("src/main/assets/metasdk_service.txt"))).getAsJsonObject();
        keyId = keys.get("appmeta_id").getAsString();
        keyValue = keys.get("appmeta_value").getAsString();
        advertisers = JsonParser.parseString(Files.readString(Paths.get(advertisersFile))).getAsJsonArray();
    }

    /**
     * Binds an ephemeral port on the loopback address.
     */
    public MetaStubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Sets how far the server's clock runs ahead of this machine's (negative: behind).
     */
    public void setClockOffset(long millis) {
        clockOffset = millis;
    }

    /**
     * Reported events, keyed by name, advertiser id and request tracking id, e.g.
     * "advertiser_imp/101/abc".
     */
    public synchronized Map<String, Integer> eventCounts() {
        return new HashMap<>(eventCounts);
    }

    /**
     * Hits per click or tracking URL, keyed by path and query, e.g. "/track/imp?adv=101".
     */
    public synchronized Map<String, Integer> trackCounts() {
        return new HashMap<>(trackCounts);
    }

    /**
     * The last body that came in "aesgzip" on an API path, as read after decrypting it.
     */
    public synchronized JsonObject lastAesRequest(String path) {
        return aesRequests.get(path);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path.startsWith("/click/") || path.startsWith("/track/")) {
                trackCounts.merge(path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""), 1, Integer::sum);
                if (path.startsWith("/click/")) {
                    click(exchange, path.substring("/click/".length()));
                } else {
                    exchange.sendResponseHeaders(204, -1);
                }
                return;
            }
            boolean aes = "aesgzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("x-ssp-ce"));
            JsonObject request;
            try {
                byte[] raw = exchange.getRequestBody().readAllBytes();
                String text = new String(aes ? GzipUtil.gunzip(CryptoUtil.decrypt(raw, keyId, keyValue)) : raw, StandardCharsets.UTF_8);
                request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                if (aes) {
                    aesRequests.put(path, request);
                }
            } catch (Exception e) {
                send(exchange, 400, "text/plain", ("bad request body: " + e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = api(path, request);
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            if (aes) {
                out = CryptoUtil.encrypt(GzipUtil.gzip(reply.toString()), keyId, keyValue);
                exchange.getResponseHeaders().set("x-ssp-ce", "aesgzip");
            }
            send(exchange, 200, "application/json", out);
        } finally {
            exchange.close();
        }
    }

    private JsonObject api(String path, JsonObject request) {
        String partnerId = text(request, "partner_user_id");
        User user = users.get(partnerId);
        if (path.equals("/api/v1/user/set_user_id")) {
            if (partnerId.isEmpty()) {
                return error(400, "partner_user_id is empty");
            }
            if (user == null) {
                user = new User("u" + (users.size() + 1));
                users.put(partnerId, user);
            }
            JsonObject data = new JsonObject();
            data.addProperty("user_id", user.userId);
            return ok(data);
        }
        // The wall and advertisers are open to all; a caller not registered sees nothing started.
        boolean registered = user != null;
        if (!registered) {
            user = new User("");
        }
        switch (path) {
            case "/api/v1/user/get_asset": {
                if (!registered) {
                    return error(401, "user not registered: " + partnerId);
                }
                JsonObject data = new JsonObject();
                data.addProperty("amount", user.balance);
                return ok(data);
            }
            case "/api/v1/common/get_server_time":
                return ok(new JsonPrimitive(now()));
            case "/api/v1/offerwall/get_offerwall": {
                if (number(request, "page_size") < 1 || number(request, "page_index") < 0) {
                    return error(400, "bad page: " + number(request, "page_index") + "/" + number(request, "page_size"));
                }
                // The status filter is a comma-separated list; empty means every status.
                List<String> statuses = Arrays.asList(text(request, "status").split(","));
                String rtId = UUID.randomUUID().toString();
                List<JsonObject> matching = new ArrayList<>();
                for (JsonElement element : advertisers) {
                    JsonObject advertiser = advertiserFor(user, element.getAsJsonObject(), rtId);
                    if (text(request, "status").isEmpty() || statuses.contains(advertiser.get("status").getAsString())) {
                        matching.add(advertiser);
                    }
                }
                JsonArray page = page(matching, request);
                JsonObject data = new JsonObject();
                data.addProperty("timestamp", now());
                data.addProperty("offerwall_id", text(request, "offerwall_id"));
                data.addProperty("rt_id", rtId);
                data.addProperty("count", page.size());
                data.addProperty("total_count", matching.size());
                data.add("advertisers", page);
                return ok(data);
            }
            case "/api/v1/offerwall/get_advertiser": {
                JsonObject advertiser = findAdvertiser(number(request, "advertiser_id"));
                if (advertiser == null) {
                    return error(404, "advertiser not found: " + number(request, "advertiser_id"));
                }
                return ok(advertiserFor(user, advertiser, text(request, "rt_id")));
            }
            case "/api/v1/offerwall/get_offer_record": {
                if (!registered) {
                    return error(401, "user not registered: " + partnerId);
                }
                // The user's started offers, each with its advertiser (without the offer list).
                List<String> statuses = Arrays.asList(text(request, "status").split(","));
                List<JsonObject> records = new ArrayList<>();
                for (JsonElement element : advertisers) {
                    JsonObject advertiser = advertiserFor(user, element.getAsJsonObject(), null);
                    JsonArray offers = advertiser.remove("offers").getAsJsonArray();
                    for (JsonElement offerElement : offers) {
                        JsonObject offer = offerElement.getAsJsonObject();
                        String status = offer.get("status").getAsString();
                        if (!status.equals(INIT) && (text(request, "status").isEmpty() || statuses.contains(status))) {
                            offer.add("advertiser", advertiser);
                            records.add(offer);
                        }
                    }
                }
                JsonArray page = page(records, request);
                JsonObject data = new JsonObject();
                data.addProperty("count", page.size());
                data.addProperty("total_count", records.size());
                data.add("offers", page);
                return ok(data);
            }
            case "/api/v1/event/report": {
                String key = text(request, "name") + "/" + number(request, "advertiser_id") + "/" + text(request, "rt_id");
                JsonObject data = new JsonObject();
                data.addProperty("name", text(request, "name"));
                data.addProperty("count", eventCounts.merge(key, 1, Integer::sum));
                return ok(data);
            }
            case "/api/v1/offer/report_finish": {
                if (!registered) {
                    return error(401, "user not registered: " + partnerId);
                }
                long advertiserId = number(request, "advertiser_id");
                JsonObject offer = findOffer(findAdvertiser(advertiserId), number(request, "offer_id"));
                if (offer == null) {
                    return error(404, "offer not found: " + advertiserId + "/" + number(request, "offer_id"));
                }
                String key = advertiserId + "/" + offer.get("id").getAsLong();
                // A repeated report changes nothing, so the reward is credited once.
                if (!FINISHED.equals(user.status.get(key))) {
                    user.status.put(key, FINISHED);
                    user.completeTime.put(key, now());
                    user.balance += offer.get("asset_amount").getAsLong();
                }
                JsonObject data = new JsonObject();
                data.addProperty("amount", user.balance);
                return ok(data);
            }
            default:
                return null;
        }
    }

    /**
     * Redirects an advertiser's click URL to its Play Store page; an unknown id gets a JSON error.
     */
    private void click(HttpExchange exchange, String advertiserId) throws IOException {
        JsonObject advertiser = advertiserId.matches("\\d+") ? findAdvertiser(Long.parseLong(advertiserId)) : null;
        if (advertiser == null) {
            send(exchange, 200, "application/json", error(404, "unknown advertiser: " + advertiserId).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Location", "https://play.google.com/store/apps/details?id=" + advertiser.get("package_name").getAsString());
        exchange.sendResponseHeaders(302, -1);
    }

    /**
     * A copy of the advertiser with this user's offer statuses and times, its own status (finished
     * when every offer is, ongoing when some is, else init) and its total reward.
     */
    private JsonObject advertiserFor(User user, JsonObject source, String rtId) {
        JsonObject advertiser = source.deepCopy();
        long advertiserId = advertiser.get("advertiser_id").getAsLong();
        JsonArray offers = advertiser.getAsJsonArray("offers");
        int finished = 0;
        float total = 0;
        for (JsonElement element : offers) {
            JsonObject offer = element.getAsJsonObject();
            String key = advertiserId + "/" + offer.get("id").getAsLong();
            String status = user.status.getOrDefault(key, INIT);
            long time = user.completeTime.getOrDefault(key, 0L);
            offer.addProperty("status", status);
            offer.addProperty("complete_timestamp_ms", time);
            offer.addProperty("asset_timestamp_ms", time);
            finished += FINISHED.equals(status) ? 1 : 0;
            total += offer.get("asset_amount").getAsFloat();
        }
        advertiser.addProperty("status", finished == offers.size() ? FINISHED : finished > 0 ? "ongoing" : INIT);
        advertiser.addProperty("total_asset", total);
        advertiser.addProperty("rt_id", rtId);
        advertiser.addProperty("timestamp", now());
        return advertiser;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private JsonObject findAdvertiser(long advertiserId) {
        for (JsonElement element : advertisers) {
            if (element.getAsJsonObject().get("advertiser_id").getAsLong() == advertiserId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findOffer(JsonObject advertiser, long offerId) {
        if (advertiser != null) {
            for (JsonElement element : advertiser.getAsJsonArray("offers")) {
                if (element.getAsJsonObject().get("id").getAsLong() == offerId) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Page page_index (from 0) of page_size items.
     */
    private static JsonArray page(List<JsonObject> items, JsonObject request) {
        int size = (int) number(request, "page_size");
        int from = (int) number(request, "page_index") * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(items.size(), from + size); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int subCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("sub_code", subCode);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long number(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
