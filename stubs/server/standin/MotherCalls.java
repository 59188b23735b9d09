// Stand-in for the conference server's calls of a mother build (part of ConferenceServer): a
// search of a mother app's conferences by name or login, and the conference that a login (the
// code of a QR code) names, both answered from the mother apps' lists of conferences.json. It
// keeps the queries and logins that it is sent.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class MotherCalls {

    private final JsonObject conferences;
    private final String server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private final List<String> logins = new CopyOnWriteArrayList<>();

    /** The mother apps' lists ("apps" of each mother app's id), and the url that "{server}" stands for. */
    MotherCalls(JsonObject conferences, String server) {
        this.conferences = conferences;
        this.server = server;
    }

    /** The queries searched for, in order. */
    public List<String> queries() {
        return queries;
    }

    /** The logins asked for, in order. */
    public List<String> logins() {
        return logins;
    }

    /** True when this is a mother call: POST multievents/{mother app}[/search]. */
    boolean handles(String method, String path) {
        return method.equals("POST") && path.startsWith(ConferenceServer.CONFERENCES);
    }

    /** Answers POST {"data":{"query":..}} to .../search, and POST {"data":{"login":..}}. */
    void handle(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring(ConferenceServer.CONFERENCES.length()).split("/");
        JsonObject data = JsonParser.parseString(LoopbackServer.body(exchange)).getAsJsonObject().getAsJsonObject("data");
        JsonElement list = conferences.get(parts[0]);
        if (list == null) {
            LoopbackServer.send(exchange, 404, "{\"error\":\"no such mother app\"}");
            return;
        }
        JsonArray apps = list.getAsJsonObject().getAsJsonArray("apps");
        if (parts.length > 1 && parts[1].equals("search")) {
            String query = data.has("query") ? data.get("query").getAsString() : "";
            queries.add(query);
            JsonArray found = new JsonArray();
            for (JsonElement app : apps) {
                if (contains(app, "name", query) || contains(app, "login", query)) {
                    found.add(app);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("counter", found.size());
            answer.add("apps", found);
            LoopbackServer.send(exchange, 200, answer.toString().replace("{server}", server));
            return;
        }
        String login = data.has("login") ? data.get("login").getAsString() : "";
        logins.add(login);
        for (JsonElement app : apps) {
            JsonObject conference = app.getAsJsonObject();
            if (conference.has("login") && conference.get("login").getAsString().equals(login)) {
                LoopbackServer.send(exchange, 200, conference.toString().replace("{server}", server));
                return;
            }
        }
        LoopbackServer.send(exchange, 404, "{\"error\":\"no conference with this code\"}");
    }

    private static boolean contains(JsonElement app, String field, String query) {
        JsonElement value = app.getAsJsonObject().get(field);
        return value != null && value.getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }
}
