// Stand-in for the indoor map platform, which can't be had: it answers the map SDK's calls for a
// building's map (rooms, outline and path nodes as GeoJSON), for the icon sprite sheets and for
// their images, from the data kept in map-data/ (expo.json, in the API's shape), and only for the
// traffic tokens it is given.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapApiServer extends LoopbackServer {

    /** The data folder, relative to the project's folder. */
    public static final Path DATA = Paths.get("stubs", "server", "standin", "map-data");

    private static final Pattern MAP = Pattern.compile("/buildings/([^/]+)/maps/([^/]+)");
    private static final Pattern SPRITE = Pattern.compile("/sprites/([\\w.-]+\\.png)");

    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public MapApiServer(int port) throws IOException {
        super(port);
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("expo.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** An account's traffic token that the platform accepts. */
    public void addToken(String token) {
        tokens.add(token);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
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
}
