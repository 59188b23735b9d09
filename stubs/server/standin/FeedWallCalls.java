// Stand-in for the conference server's feed wall calls (part of ConferenceServer, which can't be
// had): it keeps the threads, comments, likes and attachments that signed-in users send, and
// answers the wall's pages, a thread's comments and the attachments' files from them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedWallCalls {

    private final AccountCalls accounts;
    private final LoopbackServer server;
    private final AtomicInteger ids = new AtomicInteger(5000);
    /** The threads, the newest last; each has its feed wall's id, and its likers and comments. */
    private final List<JsonObject> threads = new CopyOnWriteArrayList<>();
    private final Map<Integer, Set<String>> likes = new ConcurrentHashMap<>();
    private final Map<Integer, List<JsonObject>> comments = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> attachments = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> files = new ConcurrentHashMap<>();

    FeedWallCalls(AccountCalls accounts, LoopbackServer server) {
        this.accounts = accounts;
        this.server = server;
    }

    /** The threads that were posted, the newest last. */
    public List<JsonObject> threads() {
        return threads;
    }

    /** The ids of the users who like the thread. */
    public Set<String> likes(int threadId) {
        return likes.getOrDefault(threadId, Set.of());
    }

    public List<JsonObject> comments(int threadId) {
        return comments.getOrDefault(threadId, List.of());
    }

    /** The bytes of an uploaded attachment. */
    public byte[] file(int attachmentId) {
        return files.get(attachmentId);
    }

    boolean handles(String path) {
        return path.matches("/feedwalls/\\d+/threads") || path.startsWith("/threads") || path.startsWith("/attachments");
    }

    void handle(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (method.equals("GET") && parts[0].equals("attachments") && parts.length == 2) {
            byte[] file = files.get(Integer.parseInt(parts[1]));
            LoopbackServer.send(exchange, file == null ? 404 : 200, file, "image/jpeg");
            return;
        }
        JsonObject user = accounts.signedIn(exchange);
        if (user == null) {
            LoopbackServer.send(exchange, 401, "{\"error\":\"Expired or unknown access token\"}");
            return;
        }
        String userId = user.get("id").getAsString();
        if (method.equals("GET") && parts[0].equals("feedwalls")) {
            Map<String, String> query = LoopbackServer.query(exchange);
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
            JsonArray page = new JsonArray();
            List<JsonObject> wall = threads.stream().filter(t -> t.get("feedwall_id").getAsString().equals(parts[1])).toList();
            for (int i = wall.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
                page.add(view(wall.get(i), userId));
            }
            LoopbackServer.send(exchange, 200, page.toString());
        } else if (method.equals("POST") && path.equals("/attachments")) {
            byte[] file = AccountCalls.multipartFile(exchange, "file");
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", ids.incrementAndGet());
            attachment.addProperty("file_url", server.url() + "attachments/" + attachment.get("id").getAsInt());
            attachment.addProperty("file_content_type", "image/jpeg");
            files.put(attachment.get("id").getAsInt(), file);
            attachments.put(attachment.get("id").getAsInt(), attachment);
            LoopbackServer.send(exchange, 201, attachment.toString());
        } else if (method.equals("POST") && path.equals("/threads")) {
            JsonObject post = JsonParser.parseString(LoopbackServer.body(exchange)).getAsJsonObject();
            JsonObject thread = entry(userId, post.get("content").getAsString());
            thread.add("feedwall_id", post.get("feedwall_id"));
            JsonArray files = new JsonArray();
            if (post.has("attachment_ids") && post.get("attachment_ids").isJsonArray()) {
                for (JsonElement id : post.getAsJsonArray("attachment_ids")) {
                    files.add(attachments.get(id.getAsInt()));
                }
            }
            thread.add("attachments", files);
            threads.add(thread);
            LoopbackServer.send(exchange, 201, view(thread, userId).toString());
        } else {
            JsonObject thread = parts.length == 3 ? threads.stream().filter(t -> t.get("id").getAsString().equals(parts[1])).findFirst().orElse(null) : null;
            int threadId = Integer.parseInt(parts.length == 3 ? parts[1] : "0");
            if (thread == null) {
                LoopbackServer.send(exchange, 404, "{\"error\":\"not found\"}");
            } else if (method.equals("POST") && (parts[2].equals("like") || parts[2].equals("unlike"))) {
                Set<String> likers = likes.computeIfAbsent(threadId, id -> ConcurrentHashMap.newKeySet());
                if (parts[2].equals("like")) {
                    likers.add(userId);
                } else {
                    likers.remove(userId);
                }
                JsonArray answer = new JsonArray();
                answer.add(view(thread, userId));
                LoopbackServer.send(exchange, 200, answer.toString());
            } else if (method.equals("GET") && parts[2].equals("comments")) {
                JsonArray answer = new JsonArray();
                comments(threadId).forEach(answer::add);
                LoopbackServer.send(exchange, 200, answer.toString());
            } else if (method.equals("POST") && parts[2].equals("comments")) {
                JsonObject comment = entry(userId, JsonParser.parseString(LoopbackServer.body(exchange)).getAsJsonObject().get("content").getAsString());
                comments.computeIfAbsent(threadId, id -> new CopyOnWriteArrayList<>()).add(comment);
                LoopbackServer.send(exchange, 201, comment.toString());
            } else {
                LoopbackServer.send(exchange, 404, "{\"error\":\"not found\"}");
            }
        }
    }

    private JsonObject entry(String userId, String content) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", ids.incrementAndGet());
        entry.addProperty("user_id", Integer.parseInt(userId));
        entry.addProperty("content", content);
        entry.addProperty("created_at", Instant.now().toString().replaceAll("\\.\\d+Z$", "Z"));
        return entry;
    }

    /** The thread as this user sees it: its likes, comments and last comments. */
    private JsonObject view(JsonObject thread, String userId) {
        JsonObject view = thread.deepCopy();
        int id = thread.get("id").getAsInt();
        view.addProperty("likes_counter", likes(id).size());
        view.addProperty("liked_by_me", likes(id).contains(userId));
        view.addProperty("comments_counter", comments(id).size());
        JsonArray last = new JsonArray();
        comments(id).stream().skip(Math.max(0, comments(id).size() - 2)).forEach(last::add);
        view.add("last_comments", last);
        return view;
    }
}
