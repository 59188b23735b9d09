// Stand-in for the conference server's engagement calls (part of ConferenceServer, which can't be
// had): survey responses and the scores counted from them, abstracts' ratings, the challenges'
// scans (the codes and their points are in conference/challenge-codes.json) and their top list,
// the gamification's players' codes and their conversation games, which give each player of a
// finished game GAME_POINTS, and the users' details. It keeps what it is sent and answers the later calls from it; the calls
// of a signed-in user are checked against the account calls' tokens.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngagementCalls {

    /** Every survey answer that the app sent: surveys_question_id, survey_id, surveys_answer_id, text_response. */
    private final List<JsonObject> surveyResponses = new CopyOnWriteArrayList<>();
    /** The rates of each abstract, by "component/abstract". */
    private final Map<String, List<Integer>> abstractRates = new HashMap<>();
    /** The codes of each challenges module and their points. */
    private final JsonObject challengeCodes;
    /** Each challenges module's scans: the user's id and the code, in order. */
    private final Map<String, List<String[]>> scans = new ConcurrentHashMap<>();
    private final AccountCalls accounts;
    private static final String[] USER_DETAILS = {"name", "photo_url", "photo_thumb_url", "organization", "organization_role", "bio",
            "facebook_profile_url", "google_plus_profile_url", "linkedin_profile_url", "facebook_user_id", "google_plus_user_id", "linkedin_user_id"};
    /** Points for each player of a finished conversation game. */
    public static final int GAME_POINTS = 10;
    /** Each player's code in the gamification, by the user's id. */
    private final Map<String, String> playerCodes = new ConcurrentHashMap<>();
    /** The games: the two players' ids, and whether the game has finished. */
    private final List<String[]> games = new CopyOnWriteArrayList<>();

    EngagementCalls(AccountCalls accounts) throws IOException {
        this.accounts = accounts;
        challengeCodes = ConferenceServer.read("challenge-codes.json");
    }

    public List<JsonObject> surveyResponses() {
        return surveyResponses;
    }

    /** The codes that were scanned in a challenges module, by the user's id and the code. */
    public List<String[]> scans(String componentId) {
        return scans.getOrDefault(componentId, List.of());
    }

    /** The conversation games: the player who scanned, the other, and "started" or "finished". */
    public List<String[]> games() {
        return games;
    }

    /** A player's code in the gamification, the one that the app shows as a QR code. */
    public String playerCode(String userId) {
        return playerCodes.computeIfAbsent(userId, id -> "player-" + id + "-" + Integer.toHexString(id.hashCode() * 31 + 7));
    }

    public synchronized List<Integer> abstractRates(int componentId, int abstractId) {
        return abstractRates.getOrDefault(componentId + "/" + abstractId, List.of());
    }

    /** Answers the call if it is one of these; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (parts[0].equals("surveys") && parts.length == 4) {
            if (method.equals("POST") && parts[2].equals("responses")) {
                for (JsonElement answer : JsonParser.parseString(LoopbackServer.body(exchange)).getAsJsonObject().getAsJsonArray("data")) {
                    surveyResponses.add(answer.getAsJsonObject());
                }
                LoopbackServer.send(exchange, 201, scores(parts[3]).toString());
            } else if (method.equals("GET") && parts[2].equals("scores")) {
                LoopbackServer.send(exchange, 200, scores(parts[3]).toString());
            } else {
                return false;
            }
        } else if (parts[0].equals("abstracts") && parts.length == 4 && parts[3].equals("rate")) {
            List<Integer> rates;
            synchronized (this) {
                rates = abstractRates.computeIfAbsent(parts[1] + "/" + parts[2], key -> new CopyOnWriteArrayList<>());
            }
            if (method.equals("POST")) {
                rates.add(Integer.parseInt(form(exchange).get("rate")));
            }
            JsonObject rate = new JsonObject();
            rate.addProperty("rate_sum", rates.stream().mapToInt(Integer::intValue).sum());
            rate.addProperty("rate_count", rates.size());
            LoopbackServer.send(exchange, 200, rate.toString());
        } else if (parts[0].equals("challenges") || parts[0].equals("gamification") || (parts[0].equals("users") && path.equals("/users/details"))) {
            signedInCall(exchange, method, parts);
        } else {
            return false;
        }
        return true;
    }

    private void signedInCall(HttpExchange exchange, String method, String[] parts) throws IOException {
        JsonObject user = accounts.signedIn(exchange);
        if (parts[0].equals("users")) {
            // The ids come as a repeated query parameter.
            JsonArray users = new JsonArray();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                JsonObject profile = accounts.profile(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
                if (pair.startsWith("ids=") && profile != null) {
                    // The details that the profile has not are empty.
                    JsonObject details = profile.deepCopy();
                    for (String field : USER_DETAILS) {
                        if (!details.has(field)) {
                            details.addProperty(field, "");
                        }
                    }
                    users.add(details);
                }
            }
            LoopbackServer.send(exchange, 200, users.toString());
        } else if (user == null) {
            LoopbackServer.send(exchange, 401, "{\"error\":\"Expired or unknown access token\"}");
        } else if (parts[0].equals("gamification")) {
            gamification(exchange, method, parts[3], user.get("id").getAsString(), parts[2]);
        } else if (method.equals("GET") && parts.length == 4 && parts[3].equals("top_list")) {
            LoopbackServer.send(exchange, 200, topList(parts[2]).toString());
        } else if (method.equals("POST") && parts.length == 3 && parts[2].equals("scan")) {
            String code = form(exchange).get("qr_token");
            JsonObject codes = challengeCodes.getAsJsonObject(parts[1]);
            List<String[]> moduleScans = scans.computeIfAbsent(parts[1], key -> new CopyOnWriteArrayList<>());
            String userId = user.get("id").getAsString();
            if (codes == null || code == null || !codes.has(code)) {
                LoopbackServer.send(exchange, 404, "{\"error\":\"Unknown code\"}");
            } else if (moduleScans.stream().anyMatch(scan -> scan[0].equals(userId) && scan[1].equals(code))) {
                LoopbackServer.send(exchange, 422, "{\"error\":\"Already scanned\"}");
            } else {
                moduleScans.add(new String[]{userId, code});
                LoopbackServer.send(exchange, 200, "{\"current_points\":" + codes.get(code).getAsInt() + "}");
            }
        } else {
            LoopbackServer.send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The gamification's calls (the module's id is that of the only gamification module). */
    private void gamification(HttpExchange exchange, String method, String call, String userId, String componentId) throws IOException {
        if (method.equals("GET") && call.equals("my_token")) {
            LoopbackServer.send(exchange, 200, "{\"token\":\"" + playerCode(userId) + "\"}");
            return;
        } else if (method.equals("GET") && call.equals("top_list")) {
            Map<String, Integer> points = new TreeMap<>();
            for (String[] game : games) {
                if (game[2].equals("finished")) {
                    points.merge(game[0], GAME_POINTS, Integer::sum);
                    points.merge(game[1], GAME_POINTS, Integer::sum);
                }
            }
            LoopbackServer.send(exchange, 200, topList(points, componentId).toString());
            return;
        }
        String code = form(exchange).get("qr_token");
        String other = playerCodes.entrySet().stream().filter(e -> e.getValue().equals(code)).map(Map.Entry::getKey).findFirst().orElse(null);
        String[] game = games.stream().filter(g -> (g[0].equals(userId) && g[1].equals(other)) || (g[0].equals(other) && g[1].equals(userId)))
                .findFirst().orElse(null);
        if (other == null) {
            LoopbackServer.send(exchange, 404, "{\"error\":\"Unknown code\"}");
        } else if (other.equals(userId)) {
            LoopbackServer.send(exchange, 400, "{\"error\":\"That is your own code\"}");
        } else if (call.equals("start") && game != null) {
            // 2: these two have met already; 4: their game is on.
            LoopbackServer.send(exchange, 200, "{\"status\":" + (game[2].equals("finished") ? 2 : 4) + "}");
        } else if (call.equals("start")) {
            games.add(new String[]{userId, other, "started"});
            LoopbackServer.send(exchange, 200, "{\"status\":1}");
        } else if (call.equals("stop") && game != null && game[2].equals("started")) {
            game[2] = "finished";
            LoopbackServer.send(exchange, 200, "{\"status\":1}");
        } else {
            LoopbackServer.send(exchange, 422, "{\"error\":\"No game is on\"}");
        }
    }

    /** The players of a challenges module with their points, the highest first. */
    private JsonArray topList(String componentId) {
        Map<String, Integer> points = new TreeMap<>();
        JsonObject codes = challengeCodes.getAsJsonObject(componentId);
        for (String[] scan : scans(componentId)) {
            points.merge(scan[0], codes.get(scan[1]).getAsInt(), Integer::sum);
        }
        return topList(points, componentId);
    }

    private static JsonArray topList(Map<String, Integer> points, String componentId) {
        JsonArray list = new JsonArray();
        points.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(entry -> {
            JsonObject player = new JsonObject();
            player.addProperty("user_id", entry.getKey());
            player.addProperty("points", entry.getValue());
            player.addProperty("component_id", Integer.parseInt(componentId));
            list.add(player);
        });
        return list;
    }

    /** How many times each answer of the survey was chosen. */
    private JsonArray scores(String surveyId) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject response : surveyResponses) {
            if (response.get("survey_id").getAsString().equals(surveyId)) {
                counts.merge(response.get("surveys_answer_id").getAsString(), 1, Integer::sum);
            }
        }
        JsonArray scores = new JsonArray();
        counts.forEach((answerId, count) -> {
            JsonObject score = new JsonObject();
            score.addProperty("surveys_answer_id", answerId);
            score.addProperty("score", count);
            scores.add(score);
        });
        return scores;
    }

    /** A form-encoded body's fields. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : LoopbackServer.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
