// Stand-in for the conference server's engagement calls (part of ConferenceServer, which can't be
// had): survey responses and the scores counted from them, and abstracts' ratings. It keeps what
// it is sent and answers the later calls from it.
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
import java.util.concurrent.CopyOnWriteArrayList;

public class EngagementCalls {

    /** Every survey answer that the app sent: surveys_question_id, survey_id, surveys_answer_id, text_response. */
    private final List<JsonObject> surveyResponses = new CopyOnWriteArrayList<>();
    /** The rates of each abstract, by "component/abstract". */
    private final Map<String, List<Integer>> abstractRates = new HashMap<>();

    public List<JsonObject> surveyResponses() {
        return surveyResponses;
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
        } else {
            return false;
        }
        return true;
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
