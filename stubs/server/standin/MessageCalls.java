// Part of the conference server's stand-in (ConferenceServer hands it the message calls): it keeps
// the messages that it is sent on the networking channels (the shoutbox), between two users and
// between a user and a consultant, stamps each with an id and the time, and answers the pages of
// older and newer messages around a time, a user's threads (the last message with each other
// user), and the consultant chat with an ETag. Each message kept is also published, as the Pusher
// event "new-message", on the channel the app listens to, when a Pusher stand-in is given. A test
// may post as another user or as a consultant (post, reply), as people on the other side do.
// Photo messages come as multipart uploads; their photos are kept and served under /photos/.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class MessageCalls {

    public static final String NETWORKING = "/networking/";
    public static final String CONSULTANTS = "/consultants/";
    /** The most messages of one page. */
    public static final int PAGE = 10;

    private final AccountCalls accounts;
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    /** Each message gets a later time than the one before, so that pages don't overlap. */
    private final AtomicLong clock = new AtomicLong(System.currentTimeMillis() / 1000);
    private volatile PusherServer pusher;

    MessageCalls(AccountCalls accounts) {
        this.accounts = accounts;
    }

    /** The Pusher stand-in that each new message is published on. */
    public void setPusher(PusherServer pusher) {
        this.pusher = pusher;
    }

    /** Answers the call if it is a message call; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        String[] p = path.split("/");
        String me = String.valueOf(exchange.getRequestHeaders().getFirst("user-ID"));
        if (path.startsWith(NETWORKING) && p.length > 4 && p[3].equals("messages")) {
            // /networking/{component}/messages/channel/{channel}[/{time}/{older|later}]
            // /networking/{component}/messages/direct/threads, /direct/{user}[/{time}/{older|later}]
            String component = p[2];
            boolean channel = p[4].equals("channel");
            if (method.equals("GET") && p.length == 6 && p[5].equals("threads")) {
                Map<String, JsonObject> threads = new LinkedHashMap<>();
                for (JsonObject m : messages) {
                    if (m.has("to_id") && (text(m, "from_id").equals(me) || text(m, "to_id").equals(me))) {
                        threads.put(text(m, "from_id").equals(me) ? text(m, "to_id") : text(m, "from_id"), m);
                    }
                }
                LoopbackServer.send(exchange, 200, page(new ArrayList<>(threads.values())).toString());
            } else if (method.equals("GET") && p.length == 8) {
                Predicate<JsonObject> thread = channel ? m -> text(m, "channel_id").equals(p[5])
                        : m -> m.has("to_id") && (text(m, "from_id") + text(m, "to_id")).matches(me + p[5] + "|" + p[5] + me);
                sendPage(exchange, thread, Long.parseLong(p[6]), p[7].equals("older"), false);
            } else if (method.equals("POST") && (p.length == 6 || p.length == 7 && p[6].equals("file"))) {
                JsonObject message = p.length == 6 ? AgendaCalls.data(exchange) : photo(exchange, "file", "from_id", me);
                message.addProperty("component_id", component);
                if (channel) {
                    message.addProperty("channel_id", p[5]);
                } else {
                    message.addProperty("to_id", p[5]);
                }
                LoopbackServer.send(exchange, 201, keep(message, channel ? "channel-" + p[5] : direct(me, p[5])).toString());
            } else {
                return false;
            }
        } else if (path.startsWith(CONSULTANTS) && p.length > 3 && p[3].equals("messages")) {
            // /consultants/{component}/messages[/{consultant}/{user}/{time}/{older|later}]
            if (method.equals("GET") && p.length == 8) {
                sendPage(exchange, m -> text(m, "consultant_id").equals(p[4]) && text(m, "user_id").equals(p[5]),
                        Long.parseLong(p[6]), p[7].equals("older"), true);
            } else if (method.equals("POST") && (p.length == 4 || p.length == 5 && p[4].equals("photo"))) {
                JsonObject message = p.length == 4 ? AgendaCalls.data(exchange) : photo(exchange, "photo", "user_id", me);
                LoopbackServer.send(exchange, 201, keep(message, consultantChannel(message)).toString());
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /** Another user posts a text on a networking channel, or to a user when the channel is null. */
    public void post(String component, String channelId, String fromId, String toId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("component_id", component);
        message.addProperty("from_id", fromId);
        message.addProperty("text", text);
        message.addProperty("umidok", "server-" + ids.get());
        if (channelId != null) {
            message.addProperty("channel_id", channelId);
        } else {
            message.addProperty("to_id", toId);
        }
        keep(message, channelId != null ? "channel-" + channelId : direct(fromId, toId));
    }

    /** A consultant answers a user. */
    public void reply(String component, String consultantId, String userId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("component_id", component);
        message.addProperty("consultant_id", consultantId);
        message.addProperty("user_id", userId);
        message.addProperty("sender", "consultant");
        message.addProperty("text", text);
        message.addProperty("umidok", "server-" + ids.get());
        keep(message, consultantChannel(message));
    }

    /** The messages kept, in the order received, as sent with their id and time. */
    public List<JsonObject> messages() {
        return messages;
    }

    private JsonObject keep(JsonObject message, String pusherChannel) {
        message.addProperty("id", ids.getAndIncrement());
        message.addProperty("timestamp", clock.incrementAndGet());
        message.addProperty("read", false);
        if (!message.has("file")) {
            message.add("file", new JsonObject());
        }
        messages.add(message);
        JsonObject answer = new JsonObject();
        answer.add("message", message);
        answer.add("user", profile(message.has("from_id") ? text(message, "from_id") : ""));
        if (pusher != null) {
            pusher.publish(pusherChannel, "new-message", answer.toString());
        }
        return answer;
    }

    /**
     * A photo message from a multipart upload: its text parts, and the photo kept by the server
     * under "file" with its address and ratio (width to height); the sender is the caller.
     */
    private JsonObject photo(HttpExchange exchange, String part, String sender, String me) throws IOException {
        Map<String, byte[]> parts = AccountCalls.multipart(exchange);
        JsonObject message = new JsonObject();
        parts.forEach((name, value) -> message.addProperty(name, new String(value, StandardCharsets.UTF_8)));
        message.remove(part);
        message.addProperty(sender, me);
        message.addProperty("text", "");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(parts.get(part)));
        JsonObject file = new JsonObject();
        file.addProperty("file_url", accounts.keepPhoto(parts.get(part)));
        file.addProperty("file_thumb_url", file.get("file_url").getAsString());
        file.addProperty("ratio", (double) image.getWidth() / image.getHeight());
        message.add("file", file);
        return message;
    }

    /** The latest page of the thread's messages before or after the time, oldest first. */
    private void sendPage(HttpExchange exchange, Predicate<JsonObject> thread, long time, boolean older, boolean etag) throws IOException {
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject m : messages) {
            long stamp = m.get("timestamp").getAsLong();
            if (thread.test(m) && (older ? stamp < time : stamp > time)) {
                page.add(m);
            }
        }
        page.sort(Comparator.comparingLong(m -> m.get("timestamp").getAsLong()));
        String body = page(page.subList(Math.max(0, page.size() - PAGE), page.size())).toString();
        if (etag) {
            String tag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
            exchange.getResponseHeaders().set("ETag", tag);
            if (tag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                LoopbackServer.send(exchange, 304, null, null);
                return;
            }
        }
        LoopbackServer.send(exchange, 200, body);
    }

    /** The messages with the profiles of their senders. */
    private JsonObject page(List<JsonObject> list) {
        JsonObject page = new JsonObject();
        JsonArray users = new JsonArray();
        List<String> senders = new ArrayList<>();
        for (JsonObject m : list) {
            for (String field : new String[]{"from_id", "to_id"}) {
                if (m.has(field) && !senders.contains(text(m, field))) {
                    senders.add(text(m, field));
                    users.add(profile(text(m, field)));
                }
            }
        }
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        page.add("messages", array);
        page.add("users", users);
        return page;
    }

    private JsonObject profile(String id) {
        for (JsonObject profile : accounts.profiles()) {
            if (profile.get("id").getAsString().equals(id)) {
                return profile;
            }
        }
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", id);
        return unknown;
    }

    private static String direct(String a, String b) {
        return "direct-" + (Integer.parseInt(a) < Integer.parseInt(b) ? a + "-" + b : b + "-" + a);
    }

    private static String consultantChannel(JsonObject message) {
        return "consultants-" + text(message, "consultant_id") + "-" + text(message, "user_id");
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsString() : "";
    }
}
