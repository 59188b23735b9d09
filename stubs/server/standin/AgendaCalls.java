// Part of the conference server's stand-in (ConferenceServer hands it the agenda's calls): it keeps
// the events' votes, the requests for attachments and the questions (and their +1s, one a user)
// that it is sent, and answers the later calls from them: an event's rate sum and count, an
// event's questions with their authors, and a user's favourites, those that ServiceCalls keeps
// (with an ETag, 304 while the app's copy is current). A favourite added signed in carries its
// user's id; one without is the visitor's.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AgendaCalls {

    public static final String SCHEDULE = "/timetables/";
    public static final String FAVOURITES = "/favourites";
    public static final String QUESTIONS = "/questions";

    private final AccountCalls accounts;
    private final ServiceCalls services;
    private final List<JsonObject> questions = new CopyOnWriteArrayList<>();
    private final Map<Integer, Set<Integer>> questionVotes = new ConcurrentHashMap<>();

    private final Map<String, int[]> votes = new ConcurrentHashMap<>();
    private final List<JsonObject> attachmentRequests = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1);

    AgendaCalls(AccountCalls accounts, ServiceCalls services) {
        this.accounts = accounts;
        this.services = services;
    }

    /** Answers the call if it is an agenda call; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.split("/");
        if (path.startsWith(SCHEDULE) && parts.length == 6 && parts[3].equals("events")) {
            // /timetables/{component}/events/{event}/vote or /attachments
            String event = parts[4];
            if (parts[5].equals("vote") && method.equals("POST")) {
                int rate = data(exchange).get("rate").getAsInt();
                votes.merge(event, new int[]{rate, 1}, (a, b) -> new int[]{a[0] + b[0], a[1] + b[1]});
                sendRate(exchange, event);
            } else if (parts[5].equals("vote") && method.equals("GET")) {
                sendRate(exchange, event);
            } else if (parts[5].equals("attachments") && method.equals("POST")) {
                attachmentRequests.add(data(exchange));
                LoopbackServer.send(exchange, 201, "{}");
            } else {
                return false;
            }
        } else if (path.startsWith(FAVOURITES + "/") && method.equals("GET") && parts.length >= 3) {
            // /favourites/{component}[/{user}]: the user's, else the visitor's favourites
            String owner = parts.length > 3 ? parts[3] : null;
            JsonArray list = new JsonArray();
            services.favourites().forEach((id, favourite) -> {
                JsonElement user = favourite.get("user_id");
                if (favourite.get("component_id").getAsString().equals(parts[2]) && (owner == null ? user == null : user != null && user.getAsString().equals(owner))) {
                    JsonObject answer = favourite.deepCopy();
                    answer.addProperty("id", id);
                    list.add(answer);
                }
            });
            String etag = "\"" + Integer.toHexString(list.toString().hashCode()) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                LoopbackServer.send(exchange, 304, null, null);
            } else {
                LoopbackServer.send(exchange, 200, list.toString());
            }
        } else if (path.startsWith(QUESTIONS + "/") && method.equals("GET") && parts.length == 5 && parts[3].equals("event")) {
            // /questions/{component}/event/{event}: the questions and their authors
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            JsonArray users = new JsonArray();
            for (JsonObject question : questions) {
                if (question.get("object_id").getAsString().equals(parts[4])) {
                    list.add(question);
                    for (JsonObject user : accounts.profiles()) {
                        if (user.get("id").getAsString().equals(question.get("user_id").getAsString())) {
                            if (!user.has("color")) {
                                user.addProperty("color", "#8d9697");
                            }
                            users.add(user);
                        }
                    }
                }
            }
            answer.add("questions", list);
            answer.add("users", users);
            LoopbackServer.send(exchange, 200, answer.toString());
        } else if (path.equals(QUESTIONS) && method.equals("POST")) {
            LoopbackServer.send(exchange, 201, addQuestion(data(exchange)).toString());
        } else if (path.startsWith(QUESTIONS + "/") && path.endsWith("/votes") && method.equals("POST")) {
            // /questions/{component}/votes: one +1 a user and question
            JsonObject vote = data(exchange);
            int id = vote.get("question_id").getAsInt();
            if (questionVotes.computeIfAbsent(id, q -> ConcurrentHashMap.newKeySet()).add(vote.get("user_id").getAsInt())) {
                questions.stream().filter(q -> q.get("id").getAsInt() == id).forEach(q -> q.addProperty("votes", q.get("votes").getAsInt() + 1));
                LoopbackServer.send(exchange, 201, vote.toString());
            } else {
                LoopbackServer.send(exchange, 422, "{\"error\":\"already voted\"}");
            }
        } else {
            return false;
        }
        return true;
    }

    /** Keeps a question (app_id, component_id, object_type, object_id, lang, user_id, question). */
    public JsonObject addQuestion(JsonObject question) {
        question.addProperty("id", ids.getAndIncrement());
        question.addProperty("timestamp", System.currentTimeMillis() / 1000);
        question.addProperty("votes", 0);
        questions.add(question);
        return question;
    }

    /** The questions kept, as sent, with their id, time and votes. */
    public List<JsonObject> questions() {
        return questions;
    }

    /** Keeps a favourite of this user, or of the visitor when the user is null, as the app adds it. */
    public void addFavourite(String userId, String componentId, String objectId) {
        JsonObject favourite = new JsonObject();
        favourite.addProperty("app_id", 1);
        favourite.addProperty("component_id", componentId);
        favourite.addProperty("object_id", objectId);
        favourite.addProperty("object_type", "event");
        if (userId != null) {
            favourite.addProperty("user_id", userId);
        }
        services.favourites().put(ids.getAndIncrement(), favourite);
    }

    /** The votes that each event got: its rate sum and count. */
    public int[] votes(String eventId) {
        return votes.getOrDefault(eventId, new int[2]);
    }

    /** The requests for an event's attachments by e-mail, as sent. */
    public List<JsonObject> attachmentRequests() {
        return attachmentRequests;
    }

    private void sendRate(HttpExchange exchange, String event) throws IOException {
        int[] rate = votes(event);
        LoopbackServer.send(exchange, 200, "{\"id\":" + event + ",\"rate_sum\":" + rate[0] + ",\"rate_counter\":" + rate[1] + "}");
    }

    /** A JSON call's body, or its "data" object when the app wraps it in one. */
    static JsonObject data(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(LoopbackServer.body(exchange)).getAsJsonObject();
        return body.has("data") ? body.getAsJsonObject("data") : body;
    }
}
