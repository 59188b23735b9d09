// Part of the conference server's stand-in: the content calls of the news, media, photo booth and
// about modules. It serves the lists of conference/content.json (keyed by the call's path, as
// news/15 or media/16/photos/701) with an ETag and a 304 while the client's copy is current, and
// keeps what it is sent: the app's rating votes and feedback texts (answered 404 for a conference
// that the server doesn't serve), photo likes, uploaded photos and the photo booth posts, which
// later calls answer from.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentCalls {

    /** One call that the server was sent: its method, path and body (a form, JSON or multipart). */
    public record Call(String method, String path, String body) {
    }

    private final Map<String, JsonArray> lists = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final String url;
    /** The ids of the conferences that the server serves. */
    private final Set<String> conferences;

    ContentCalls(JsonObject data, String url, Set<String> conferences) {
        this.url = url;
        this.conferences = conferences;
        for (Map.Entry<String, JsonElement> list : data.entrySet()) {
            lists.put(list.getKey(), JsonParser.parseString(list.getValue().toString().replace("{server}", url)).getAsJsonArray());
        }
    }

    /** The calls that changed something (POSTs), in order. */
    public List<Call> calls() {
        return calls;
    }

    /** The list that a call of this path answers, as it is now. */
    public JsonArray list(String path) {
        return lists.get(path);
    }

    /** Each answer to a list call, as "status path" ("200 news/15", "304 news/15"). */
    public List<String> answers() {
        return answers;
    }

    /** Answers the call if it is one of these; false if not. */
    boolean handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        if (method.equals("GET") && lists.containsKey(path)) {
            list(exchange, path);
        } else if (method.equals("GET") && path.startsWith("uploads/") && uploads.containsKey(id(path, 1))) {
            LoopbackServer.send(exchange, 200, uploads.get(id(path, 1)), "image/jpeg");
        } else if (method.equals("POST") && path.matches("abouts/\\d+/vote|api2/apps/add_about/.*")) {
            calls.add(new Call(method, path, LoopbackServer.body(exchange)));
            // The conference is the vote's second part, the feedback's last.
            String conference = path.split("/")[path.startsWith("abouts/") ? 1 : 3];
            LoopbackServer.send(exchange, conferences.contains(conference) ? 200 : 404, "{}");
        } else if (method.equals("POST") && path.matches("photo_booth/\\d+/\\d+/likes")) {
            like(exchange, path);
        } else if (method.equals("POST") && path.equals("upload/photo_booth")) {
            upload(exchange, path);
        } else if (method.equals("POST") && path.matches("photo_booth/\\d+")) {
            post(exchange, path);
        } else {
            return false;
        }
        return true;
    }

    private void list(HttpExchange exchange, String path) throws IOException {
        String json = lists.get(path).toString();
        String etag = "\"" + sha1(json) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            answers.add("304 " + path);
            LoopbackServer.send(exchange, 304, null, null);
        } else {
            answers.add("200 " + path);
            LoopbackServer.send(exchange, 200, json);
        }
    }

    /** A like adds the likes that it carries to the photo, an unlike takes them back. */
    private void like(HttpExchange exchange, String path) throws IOException {
        String body = LoopbackServer.body(exchange);
        calls.add(new Call("POST", path, body));
        JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
        JsonObject photo = find(lists.get(path.substring(0, path.indexOf('/', "photo_booth/".length()))), id(path, 2));
        if (photo == null) {
            LoopbackServer.send(exchange, 404, "{\"error\":\"no such photo\"}");
            return;
        }
        int likes = data.get("likes").getAsInt();
        photo.addProperty("likes", photo.get("likes").getAsInt() + (data.get("like").getAsBoolean() ? likes : -likes));
        LoopbackServer.send(exchange, 200, photo.toString());
    }

    /** Keeps the multipart body's photo (its last part) and answers its id and address. */
    private void upload(HttpExchange exchange, String path) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int part = text.lastIndexOf("name=\"photo\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        int id = 5000 + uploads.size();
        uploads.put(id, java.util.Arrays.copyOfRange(body, start, end));
        calls.add(new Call("POST", path, text.substring(0, start)));
        LoopbackServer.send(exchange, 200, "{\"id\":" + id + ",\"photo_url\":\"" + url + "uploads/" + id + "\"}");
    }

    /** A photo booth post: the uploaded photo joins the component's photos. */
    private void post(HttpExchange exchange, String path) throws IOException {
        String body = LoopbackServer.body(exchange);
        calls.add(new Call("POST", path, body));
        JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
        int upload = data.get("upload_id").getAsInt();
        if (!uploads.containsKey(upload)) {
            LoopbackServer.send(exchange, 404, "{\"error\":\"no such upload\"}");
            return;
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("id", upload);
        photo.addProperty("component_id", path.substring("photo_booth/".length()));
        photo.addProperty("photo_url", url + "uploads/" + upload);
        photo.addProperty("photo_thumb_url", url + "uploads/" + upload);
        photo.addProperty("photo_uniq_url", url + "uploads/" + upload);
        photo.addProperty("description", data.has("description") ? data.get("description").getAsString() : "");
        photo.addProperty("ratio", 1.0);
        photo.addProperty("likes", 0);
        lists.computeIfAbsent(path, p -> new JsonArray()).add(photo);
        LoopbackServer.send(exchange, 201, photo.toString());
    }

    private static JsonObject find(JsonArray list, int id) {
        for (JsonElement item : list == null ? new JsonArray() : list) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static int id(String path, int index) {
        return Integer.parseInt(path.split("/")[index]);
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
