// Stand-in for the conference server's service calls, which can't be had. It keeps the unread
// counts of the components that it is given (the news and inbox badges, GET /counters/{appId});
// who reported online (POST /users/global/online) and when, answering with the attendees seen in
// the last five minutes, with the profiles that it is given; and the favourites that the app adds
// (POST /favourites, each given an id of its own) and removes (DELETE
// /favourites/{componentId}/{id}). It keeps, for each of these calls, the headers it came with.
// ConferenceServer hands it these calls.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.LoopbackServer.body;
import static standin.LoopbackServer.send;

public class ServiceCalls {

    /** How long a report keeps an attendee online. */
    public static final long ONLINE_MS = 5 * 60 * 1000;

    private final Map<String, JsonObject> counters = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<Integer, JsonObject> favourites = new ConcurrentHashMap<>();
    private final AtomicInteger favouriteIds = new AtomicInteger(5000);
    private final List<Map<String, List<String>>> headers = new CopyOnWriteArrayList<>();

    /** The unread count of a component (its id and name, e.g. "social_feed" or "inbox"). */
    public void setCounter(String componentId, String componentName, int count) {
        JsonObject counter = new JsonObject();
        counter.addProperty("component_id", componentId);
        counter.addProperty("component_name", componentName);
        counter.addProperty("counter", count);
        counters.put(componentId, counter);
    }

    /** The profile (with its "id") that the online list shows for an attendee. */
    public void addProfile(JsonObject profile) {
        profiles.put(profile.get("id").getAsString(), profile.deepCopy());
    }

    /** An attendee reports online now, as the app does from another device. */
    public void reportOnline(String userId) {
        lastSeen.put(userId, System.currentTimeMillis());
        reports.add(userId);
    }

    /** The user ids of the online reports received, in order. */
    public List<String> onlineReports() {
        return reports;
    }

    /** The favourites held, by their id: each as the app sent it. */
    public Map<Integer, JsonObject> favourites() {
        return favourites;
    }

    /** The headers of each service call received, in order. */
    public List<Map<String, List<String>>> headers() {
        return headers;
    }

    boolean handles(String method, String path) {
        return (method.equals("GET") && path.startsWith("/counters/")) || path.equals("/users/global/online")
                || path.equals("/favourites") || path.startsWith("/favourites/");
    }

    void handle(HttpExchange exchange, String method, String path) throws IOException {
        headers.add(Map.copyOf(exchange.getRequestHeaders()));
        if (method.equals("GET") && path.startsWith("/counters/")) {
            JsonArray answer = new JsonArray();
            counters.values().forEach(answer::add);
            send(exchange, 200, answer.toString());
        } else if (method.equals("POST") && path.equals("/users/global/online")) {
            reportOnline(data(exchange).get("user_id").getAsString());
            JsonArray online = new JsonArray();
            long now = System.currentTimeMillis();
            lastSeen.forEach((id, seen) -> {
                if (now - seen < ONLINE_MS) {
                    JsonObject profile = profiles.containsKey(id) ? profiles.get(id).deepCopy() : new JsonObject();
                    profile.addProperty("id", id);
                    online.add(profile);
                }
            });
            send(exchange, 200, online.toString());
        } else if (method.equals("POST") && path.equals("/favourites")) {
            JsonObject favourite = data(exchange);
            int id = favouriteIds.incrementAndGet();
            favourites.put(id, favourite);
            JsonObject answer = favourite.deepCopy();
            answer.addProperty("id", id);
            send(exchange, 201, answer.toString());
        } else if (method.equals("DELETE") && path.matches("/favourites/[^/]+/\\d+")) {
            JsonObject removed = favourites.remove(Integer.valueOf(path.substring(path.lastIndexOf('/') + 1)));
            send(exchange, removed == null ? 404 : 200, removed == null ? "{\"error\":\"no such favourite\"}" : "{\"status\":true}");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The "data" object of a posted body. */
    private static JsonObject data(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(body(exchange)).getAsJsonObject().getAsJsonObject("data");
    }
}
