// Stand-in for the indoor map platform, which can't be had: it answers the map SDK's calls for a
// building's map (rooms, outline and path nodes as GeoJSON), for the icon sprite sheets and for
// their images, for the beacons' id pattern, the dashboard's proximity events and the radio maps
// (one beacon a line: id latitude longitude building map, as the native core stand-in reads them),
// from the data kept in map-data/ (expo.json, in the API's shape), and only for the traffic tokens
// it is given. It signs in the visitors it is given (a wrong password is refused), registers
// visitors, and stands in for the tracking queue service (SQS's GetQueueUrl and SendMessage),
// keeping the messages sent to each queue.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapApiServer extends LoopbackServer {

    /** The data folder, relative to the project's folder. */
    public static final Path DATA = Paths.get("stubs", "server", "standin", "map-data");

    private static final Pattern MAP = Pattern.compile("/buildings/([^/]+)/maps/([^/]+)");
    private static final Pattern SPRITE = Pattern.compile("/sprites/([\\w.-]+\\.png)");
    private static final Pattern RADIO_MAP = Pattern.compile("/radio-maps/([^/]+)");
    private static final Pattern QUEUE = Pattern.compile("/queue/(.*)");

    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Signed-up visitors by application id and email: their password, id and the app's token. */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final List<JsonObject> visitors = new ArrayList<>();
    private final Map<String, List<String>> queues = new ConcurrentHashMap<>();

    public MapApiServer(int port) throws IOException {
        super(port);
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("expo.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** An account's traffic token that the platform accepts. */
    public void addToken(String token) {
        tokens.add(token);
    }

    /** A visitor of an application who signs in with this email and password. */
    public void addUser(String applicationId, String email, String password, String token) {
        users.put(applicationId + "/" + email, new String[]{password, "visitor-" + users.size(), token});
    }

    /** The visitors registered so far, as they were posted with the ids given to them. */
    public synchronized List<JsonObject> visitors() {
        return new ArrayList<>(visitors);
    }

    /** The bodies of the messages sent to a queue so far. */
    public List<String> messages(String queueName) {
        return new ArrayList<>(queues.getOrDefault(queueName, new ArrayList<>()));
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/visitors/sign-in")) {
            signIn(exchange);
            return;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // Every form-encoded POST is taken as an SQS query call, whatever its path, and no request
        // signature is checked; SQS itself refuses requests that are not signed with valid
        // credentials.
        if (exchange.getRequestMethod().equals("POST") && contentType.startsWith("application/x-www-form-urlencoded")) {
            queueService(exchange, path, form(body(exchange)));
            return;
        }
        Matcher sprite = SPRITE.matcher(path);
        if (exchange.getRequestMethod().equals("GET") && sprite.matches()) {
            Path image = DATA.resolve(sprite.group(1));
            if (Files.exists(image)) {
                send(exchange, 200, Files.readAllBytes(image), "image/png");
            } else {
                send(exchange, 404, "{\"error\":\"no such image\"}");
            }
            return;
        }
        if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("x-traffic-token")))) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        Matcher map = MAP.matcher(path);
        if (exchange.getRequestMethod().equals("GET") && map.matches()) {
            JsonObject mapData = findMap(map.group(1), map.group(2));
            if (mapData == null) {
                send(exchange, 404, "{\"error\":\"no such map\"}");
            } else {
                send(exchange, 200, mapData.toString());
            }
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/logos/sprite-sheets")) {
            send(exchange, 200, spriteSheets(query(exchange)).toString());
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/beacon-types")) {
            JsonObject beaconTypes = new JsonObject();
            beaconTypes.add("bssidRegex", data.get("beaconRegex"));
            send(exchange, 200, beaconTypes.toString());
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/proximity-events")) {
            send(exchange, 200, data.getAsJsonArray("proximityEvents").toString());
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/radio-maps")) {
            JsonArray list = new JsonArray();
            for (JsonElement radioMap : data.getAsJsonArray("radioMaps")) {
                JsonObject identifier = radioMap.getAsJsonObject().deepCopy();
                identifier.remove("beacons");
                list.add(identifier);
            }
            send(exchange, 200, list.toString());
        } else if (exchange.getRequestMethod().equals("GET") && RADIO_MAP.matcher(path).matches()) {
            String radioMap = radioMap(path.substring("/radio-maps/".length()));
            if (radioMap == null) {
                send(exchange, 404, "{\"error\":\"no such radio map\"}");
            } else {
                send(exchange, 200, radioMap.getBytes(StandardCharsets.UTF_8), "application/octet-stream");
            }
        } else if (exchange.getRequestMethod().equals("POST") && path.equals("/visitors")) {
            JsonObject visitor = JsonParser.parseString(body(exchange)).getAsJsonObject();
            synchronized (this) {
                visitor.addProperty("id", "visitor-" + (users.size() + visitors.size()));
                visitors.add(visitor);
            }
            send(exchange, 200, visitor.toString());
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The map with its building's uuid and name, as the map call returns it. */
    private JsonObject findMap(String buildingUuid, String mapUuid) {
        for (JsonElement building : data.getAsJsonArray("buildings")) {
            JsonObject b = building.getAsJsonObject();
            if (!b.get("uuid").getAsString().equals(buildingUuid)) continue;
            for (JsonElement map : b.getAsJsonArray("maps")) {
                if (map.getAsJsonObject().get("uuid").getAsString().equals(mapUuid)) {
                    JsonObject answer = map.getAsJsonObject().deepCopy();
                    JsonObject owner = new JsonObject();
                    owner.add("uuid", b.get("uuid"));
                    owner.add("name", b.get("name"));
                    answer.add("building", owner);
                    return answer;
                }
            }
        }
        return null;
    }

    /** The sprite sheets made for the asked icon size, each with the address of its image. */
    private JsonArray spriteSheets(Map<String, String> query) {
        JsonArray answer = new JsonArray();
        String size = query.getOrDefault("size", "");
        for (JsonElement sheet : data.getAsJsonArray("spriteSheets")) {
            JsonObject s = sheet.getAsJsonObject();
            if (!s.get("size").getAsString().equals(size)) continue;
            JsonObject spriteSheet = new JsonObject();
            spriteSheet.addProperty("url", url() + "sprites/" + s.get("image").getAsString());
            spriteSheet.add("arrangement", s.get("arrangement"));
            answer.add(spriteSheet);
        }
        return answer;
    }

    /** The beacons of a radio map, one a line, in the native core's format. */
    private String radioMap(String uuid) {
        for (JsonElement radioMap : data.getAsJsonArray("radioMaps")) {
            JsonObject r = radioMap.getAsJsonObject();
            if (!r.get("uuid").getAsString().equals(uuid)) continue;
            StringBuilder lines = new StringBuilder();
            for (JsonElement beacon : r.getAsJsonArray("beacons")) {
                JsonObject b = beacon.getAsJsonObject();
                lines.append(b.get("id").getAsString()).append(' ').append(b.get("lat").getAsString()).append(' ')
                        .append(b.get("lon").getAsString()).append(' ').append(r.get("buildingUuid").getAsString()).append(' ')
                        .append(r.get("mapUuid").getAsString()).append('\n');
            }
            return lines.toString();
        }
        return null;
    }

    private void signIn(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String[] user = users.get(request.get("applicationId").getAsString() + "/" + request.get("email").getAsString());
        if (user == null || !user[0].equals(request.get("password").getAsString())) {
            send(exchange, 401, "{\"error\":\"wrong email or password\"}");
            return;
        }
        tokens.add(user[2]);
        JsonObject visitor = new JsonObject();
        visitor.addProperty("id", user[1]);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", user[2]);
        answer.add("visitor", visitor);
        send(exchange, 200, answer.toString());
    }

    /** SQS's query protocol: a queue's address, and sending a message to a queue. */
    private void queueService(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        String action = form.getOrDefault("Action", "");
        Matcher queue = QUEUE.matcher(path);
        if (action.equals("GetQueueUrl")) {
            String name = form.getOrDefault("QueueName", "");
            // GetQueueUrl creates the queue when the name is new, so every name gets an address
            // here, whereas SQS answers AWS.SimpleQueueService.NonExistentQueue for a queue that
            // does not exist.
            queues.putIfAbsent(name, new ArrayList<>());
            sendXml(exchange, "<GetQueueUrlResponse><GetQueueUrlResult><QueueUrl>" + url() + "queue/" + name
                    + "</QueueUrl></GetQueueUrlResult></GetQueueUrlResponse>");
        } else if (action.equals("SendMessage") && queue.matches() && queues.containsKey(queue.group(1))) {
            String body = form.getOrDefault("MessageBody", "");
            List<String> messages = queues.get(queue.group(1));
            synchronized (messages) {
                messages.add(body);
            }
            // MD5OfMessageAttributes is always sent, and with no attributes it holds the MD5 of no
            // bytes at all, whereas SQS includes this element only when the message carried
            // attributes.
            sendXml(exchange, "<SendMessageResponse><SendMessageResult><MessageId>" + UUID.randomUUID() + "</MessageId>"
                    + "<MD5OfMessageBody>" + md5(body.getBytes(StandardCharsets.UTF_8)) + "</MD5OfMessageBody>"
                    + "<MD5OfMessageAttributes>" + attributesMd5(form) + "</MD5OfMessageAttributes>"
                    + "</SendMessageResult></SendMessageResponse>");
        } else {
            // Only GetQueueUrl and SendMessage are served here; any other action, such as
            // ReceiveMessage or DeleteMessage, gets this NonExistentQueue error, while SQS carries
            // those actions out.
            send(exchange, 400, "<ErrorResponse><Error><Code>AWS.SimpleQueueService.NonExistentQueue</Code></Error></ErrorResponse>".getBytes(StandardCharsets.UTF_8), "text/xml");
        }
    }

    private static void sendXml(HttpExchange exchange, String xml) throws IOException {
        send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml");
    }

    /** The string attributes' checksum as SQS computes it: sorted by name, each part length-prefixed. */
    private static String attributesMd5(Map<String, String> form) throws IOException {
        Map<String, String[]> attributes = new TreeMap<>();
        // Only each attribute's StringValue enters the checksum here, with transport byte 1; SQS
        // also covers binary attributes, which it hashes from their BinaryValue bytes with
        // transport byte 2.
        for (int i = 1; form.containsKey("MessageAttribute." + i + ".Name"); i++) {
            String prefix = "MessageAttribute." + i + ".";
            attributes.put(form.get(prefix + "Name"), new String[]{form.get(prefix + "Value.DataType"), form.get(prefix + "Value.StringValue")});
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, String[]> attribute : attributes.entrySet()) {
            for (String part : new String[]{attribute.getKey(), attribute.getValue()[0]}) {
                byte[] utf8 = part.getBytes(StandardCharsets.UTF_8);
                out.writeInt(utf8.length);
                out.write(utf8);
            }
            byte[] value = attribute.getValue()[1].getBytes(StandardCharsets.UTF_8);
            out.writeByte(1);
            out.writeInt(value.length);
            out.write(value);
        }
        return md5(bytes.toByteArray());
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
