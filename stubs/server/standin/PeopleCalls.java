// Part of the conference server's stand-in (ConferenceServer hands it the calls about people): the
// attendee list, built from the accounts that the server keeps (AccountCalls), with an ETag and
// 304 while the app's copy is current, and the blocks between users, which it keeps and shows in
// the list as each user's blocked_from.
// The caller is known by the user-ID header that the app sends once signed in.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PeopleCalls {

    public static final String USERS = "/users/global/";

    private final AccountCalls accounts;
    /** Who blocked each user: the user's id to the ids of those who blocked them. */
    private final Map<String, Set<String>> blockedFrom = new ConcurrentHashMap<>();

    PeopleCalls(AccountCalls accounts) {
        this.accounts = accounts;
    }

    /** Answers the call if it is about people; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        String caller = String.valueOf(exchange.getRequestHeaders().getFirst("user-ID"));
        String[] parts = path.split("/");
        if (method.equals("GET") && path.matches(USERS + "\\d+")) {
            String list = users().toString();
            String etag = "\"" + Integer.toHexString(list.hashCode()) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            // The whole If-None-Match header must equal this one tag, so a list of tags, a weak W/
            // tag or "*" never gives 304 here, though HTTP's rules would answer 304 for any of
            // them.
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                LoopbackServer.send(exchange, 304, null, null);
            } else {
                LoopbackServer.send(exchange, 200, list);
            }
        } else if (method.equals("POST") && path.startsWith(USERS + "block/")) {
            blockedFrom.computeIfAbsent(parts[4], id -> ConcurrentHashMap.newKeySet()).add(caller);
            LoopbackServer.send(exchange, 200, "{}");
        } else if (method.equals("PUT") && path.startsWith(USERS + "unblock/")) {
            blockedFrom.getOrDefault(parts[4], ConcurrentHashMap.newKeySet()).remove(caller);
            LoopbackServer.send(exchange, 200, "{}");
        } else {
            return false;
        }
        return true;
    }

    /** Whether the user blocked the other one. */
    public boolean blocked(String userId, String otherId) {
        return blockedFrom.getOrDefault(otherId, Set.of()).contains(userId);
    }

    private JsonArray users() {
        JsonArray users = new JsonArray();
        for (JsonObject profile : accounts.profiles()) {
            String id = profile.get("id").getAsString();
            JsonArray blockers = new JsonArray();
            blockedFrom.getOrDefault(id, Set.of()).forEach(blocker -> blockers.add(Integer.parseInt(blocker)));
            profile.add("blocked_from", blockers);
            users.add(profile);
        }
        return users;
    }
}
