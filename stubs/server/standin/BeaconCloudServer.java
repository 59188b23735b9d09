// Stand-in for the beacon cloud and its secure-packet resolver, which can't be had: it keeps the
// apps, beacon tags, attachments and secure payloads that it is given, answers the proximity
// SDK's calls from them (signed with a known app's id and token), and keeps the analytics,
// usage metrics and telemetry that the SDK posts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconCloudServer extends LoopbackServer {

    private static final int PAGE_SIZE = 100;

    private final Map<String, String> appTokens = new ConcurrentHashMap<>();
    private final Map<String, String> deviceTags = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Map<String, String>> attachments = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JsonObject> securePayloads = new ConcurrentHashMap<>();
    private final List<String> decryptRequests = new CopyOnWriteArrayList<>();
    private final List<String> usageMetrics = new CopyOnWriteArrayList<>();
    private final List<JsonObject> analyticsEvents = new CopyOnWriteArrayList<>();
    private final List<JsonObject> telemetry = new CopyOnWriteArrayList<>();
    private volatile boolean answering = true;

    public BeaconCloudServer(int port) throws IOException {
        super(port);
    }

    public void addApp(String appId, String appToken) {
        appTokens.put(appId, appToken);
    }

    /** A beacon holds one tag; tagging it again replaces the old tag. */
    public void tagDevice(String deviceId, String tag) {
        deviceTags.put(deviceId, tag);
    }

    public void attach(String deviceId, String key, String value) {
        attachments.computeIfAbsent(deviceId, id -> new LinkedHashMap<>()).put(key, value);
    }

    /** The beacon whose secure packets carry this payload (hexadecimal) once decrypted. */
    public void addSecurePayload(String payloadHex, String deviceId, int measuredPower, int channel, float protocolVersion) {
        JsonObject packet = new JsonObject();
        packet.addProperty("frame_type", "location");
        packet.addProperty("protocol_version", protocolVersion);
        packet.addProperty("measured_power", measuredPower);
        packet.addProperty("adv_channel", channel);
        packet.addProperty("public_id", deviceId);
        securePayloads.put(payloadHex, packet);
    }

    /** While false, every call fails as a cloud out of reach would. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public List<String> decryptRequests() {
        return decryptRequests;
    }

    public List<String> usageMetrics() {
        return usageMetrics;
    }

    public List<JsonObject> analyticsEvents() {
        return analyticsEvents;
    }

    public List<JsonObject> telemetry() {
        return telemetry;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!answering) {
            send(exchange, 503, "{\"error\":\"unavailable\"}");
            return;
        }
        if (!signedByKnownApp(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        if (method.equals("GET") && path.equals("/v3/tags/devices")) {
            send(exchange, 200, tagDevices(query.get("name")));
        } else if (method.equals("GET") && path.equals("/v3/attachments")) {
            send(exchange, 200, attachmentsPage(Integer.parseInt(query.getOrDefault("page", "1"))));
        } else if (method.equals("GET") && path.equals("/v1/decrypt")) {
            String payload = query.getOrDefault("ef", "");
            decryptRequests.add(payload);
            JsonObject packet = securePayloads.get(payload);
            if (packet == null) {
                send(exchange, 404, "{\"error\":\"unknown payload\"}");
            } else {
                JsonObject answer = new JsonObject();
                answer.add("data", packet);
                send(exchange, 200, answer.toString());
            }
        } else if (method.equals("GET") && path.matches("/v2/devices/[^/]+/zones_bounds")) {
            usageMetrics.add(path.split("/")[3]);
            send(exchange, 200, "{}");
        } else if (method.equals("POST") && path.equals("/v3/analytics/track_events")) {
            keep(analyticsEvents, body(exchange));
            send(exchange, 201, "{}");
        } else if (method.equals("POST") && path.equals("/v3/telemetry")) {
            keep(telemetry, body(exchange));
            send(exchange, 201, "{}");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private boolean signedByKnownApp(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return false;
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && Objects.equals(appTokens.get(credentials[0]), credentials[1]);
    }

    private String tagDevices(String tag) {
        JsonArray identifiers = new JsonArray();
        synchronized (deviceTags) {
            deviceTags.forEach((deviceId, deviceTag) -> {
                if (deviceTag.equals(tag)) identifiers.add(deviceId);
            });
        }
        JsonObject data = new JsonObject();
        data.add("identifiers", identifiers);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer.toString();
    }

    private String attachmentsPage(int page) {
        List<Map.Entry<String, Map<String, String>>> all;
        synchronized (attachments) {
            all = new ArrayList<>(attachments.entrySet());
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            JsonObject payload = new JsonObject();
            all.get(i).getValue().forEach(payload::addProperty);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", i + 1);
            attachment.add("payload", payload);
            attachment.addProperty("identifier", all.get(i).getKey());
            data.add(attachment);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("total", all.size());
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("data", data);
        return answer.toString();
    }

    private static void keep(List<JsonObject> list, String body) {
        JsonArray items = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data");
        items.forEach(item -> list.add(item.getAsJsonObject()));
    }
}
