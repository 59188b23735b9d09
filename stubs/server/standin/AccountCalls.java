// Stand-in for the conference server's account calls, which can't be had: it keeps the accounts
// that a test or the start gives it (addAccount) and those that register, checks their passwords,
// asks for consent to the terms ("99") until a login carries gdpr_compliant=true, issues access
// and refresh tokens with an expiry, answers 401 to an expired or unknown access token, and keeps
// what the app sends: subscriptions to apps, password resets, profile changes, uploaded photos
// (served back under /photos/), social sign-ins and connections. ConferenceServer hands it the
// calls under /auth, /me, /users and /apps/{id}/users/me.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.LoopbackServer.send;

public class AccountCalls {

    /** How long an access token lasts. */
    public static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;

    private static final String[] PROFILE_FIELDS = {"name", "bio", "organization", "organization_role", "photo_url",
            "photo_thumb_url", "facebook_user_id", "facebook_profile_url", "facebook_friends_counter", "twitter_user_id",
            "twitter_profile_url", "twitter_followers_counter", "linkedin_user_id", "linkedin_profile_url",
            "linkedin_connections_counter", "google_plus_user_id", "google_plus_profile_url", "google_plus_followers_counter"};

    private static final class Account {
        final JsonObject profile = new JsonObject();
        volatile String password;
        volatile boolean termsAccepted;
        final Set<String> apps = ConcurrentHashMap.newKeySet();
    }

    private static final class Token {
        final Account account;
        volatile long expiresAt;

        Token(Account account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    private final LoopbackServer server;
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> socialTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> passwordResets = new CopyOnWriteArrayList<>();

    AccountCalls(LoopbackServer server) {
        this.server = server;
    }

    /**
     * Adds an account that can sign in with this e-mail and password and has accepted the terms;
     * gives back its id.
     */
    public String addAccount(String email, String password, String name) {
        Account account = new Account();
        account.termsAccepted = true;
        String id = String.valueOf(ids.incrementAndGet());
        account.profile.addProperty("id", id);
        account.profile.addProperty("email", email);
        account.profile.addProperty("name", name);
        account.password = password;
        accounts.put(email, account);
        return id;
    }

    /** The account has not consented to the terms yet: its next login is asked to ("99"). */
    public void requireConsent(String email) {
        accounts.get(email).termsAccepted = false;
    }

    /** Sets a field of the account's profile (e.g. "organization"), as the server's data has it. */
    public void setProfile(String email, String field, String value) {
        accounts.get(email).profile.addProperty(field, value);
    }

    /** Puts the account in a group of the conference (GET /users/details). */
    public void setGroup(String email, String group) {
        accounts.get(email).profile.addProperty("group", group);
    }

    /**
     * A sign-in service (facebook, google, linkedin, twitter) vouches for the account with this
     * token: a social login with it signs the account in, and its profile gets the service's id.
     */
    public void addSocialToken(String service, String token, String email) {
        socialTokens.put(service + ":" + token, accounts.get(email));
    }

    /** Ends the life of every access token of the account, as time would. */
    public void expireAccessTokens(String email) {
        Account account = accounts.get(email);
        accessTokens.values().stream().filter(t -> t.account == account).forEach(t -> t.expiresAt = 0);
    }

    /** The account's profile as the server keeps it, or null. */
    public JsonObject account(String email) {
        Account account = accounts.get(email);
        return account == null ? null : account.profile.deepCopy();
    }

    /** Every account's profile as the server keeps it. */
    public List<JsonObject> profiles() {
        List<JsonObject> profiles = new ArrayList<>();
        accounts.values().forEach(account -> profiles.add(account.profile.deepCopy()));
        return profiles;
    }

    /** The app ids that the account is subscribed to. */
    public Set<String> apps(String email) {
        return accounts.get(email).apps;
    }

    /** The e-mails that a password reset was sent to. */
    public List<String> passwordResets() {
        return passwordResets;
    }

    /** Every account call received, as "METHOD path". */
    public List<String> calls() {
        return calls;
    }

    /** The bytes of an uploaded photo by its url's last part. */
    public byte[] photo(String name) {
        return photos.get(name);
    }

    boolean handles(String method, String path) {
        return path.startsWith("/auth/") || path.equals("/me") || path.startsWith("/users/global/")
                || path.startsWith("/users/details/") || path.startsWith("/photos/")
                || (method.equals("DELETE") && path.matches("/apps/[^/]+/users/me"));
    }

    void handle(HttpExchange exchange, String method, String path) throws IOException {
        calls.add(method + " " + path);
        if (method.equals("GET") && path.startsWith("/photos/")) {
            byte[] photo = photos.get(path.substring("/photos/".length()));
            send(exchange, photo == null ? 404 : 200, photo, "image/jpeg");
            return;
        }
        if (method.equals("POST") && path.equals("/auth/login")) {
            JsonObject body = json(exchange);
            Account account = accounts.get(text(body, "email"));
            if (account == null || !account.password.equals(text(body, "password"))) {
                error(exchange, 400, 201, "Wrong e-mail or password");
            } else {
                signIn(exchange, account, body, 200);
            }
        } else if (method.equals("POST") && path.startsWith("/auth/login_")) {
            JsonObject body = json(exchange);
            Account account = socialTokens.get(path.substring("/auth/login_".length()) + ":" + text(body, "token"));
            if (account == null) {
                error(exchange, 404, 100, "No account is connected to this profile");
            } else {
                signIn(exchange, account, body, 200);
            }
        } else if (method.equals("POST") && path.equals("/auth/register")) {
            JsonObject body = json(exchange);
            String email = text(body, "email");
            if (accounts.containsKey(email)) {
                error(exchange, 400, 101, "An account with this e-mail already exists");
                return;
            }
            addAccount(email, text(body, "password"), text(body, "name"));
            // The register form tells that registering accepts the terms.
            Account account = accounts.get(email);
            for (String field : new String[]{"organization", "organization_role", "photo_url", "photo_thumb_url"}) {
                if (body.has(field)) account.profile.add(field, body.get(field));
            }
            signIn(exchange, account, body, 201);
        } else if (method.equals("POST") && path.equals("/auth/reset_password")) {
            String email = text(json(exchange), "email");
            if (!accounts.containsKey(email)) {
                error(exchange, 404, 100, "There is no account with this e-mail");
            } else {
                passwordResets.add(email);
                send(exchange, 200, "{\"status\":true}");
            }
        } else if (method.equals("POST") && path.equals("/auth/refresh_token")) {
            Account account = refreshTokens.remove(String.valueOf(exchange.getRequestHeaders().getFirst("RefreshToken")));
            if (account == null) {
                error(exchange, 401, 100, "Unknown refresh token");
            } else {
                send(exchange, 200, tokens(account).toString());
            }
        } else {
            Account account = authorised(exchange);
            if (account == null) {
                error(exchange, 401, 100, "Expired or unknown access token");
            } else {
                authorisedCall(exchange, method, path, account);
            }
        }
    }

    /** The calls that need a live access token. */
    private void authorisedCall(HttpExchange exchange, String method, String path, Account account) throws IOException {
        if (method.equals("GET") && path.equals("/me")) {
            send(exchange, 200, account.profile.toString());
        } else if (method.equals("POST") && path.equals("/users/global/subscribe")) {
            account.apps.add(text(json(exchange), "app_id"));
            send(exchange, 200, "{\"status\":true}");
        } else if (method.equals("PUT") && path.equals("/users/global/profile/")) {
            JsonObject data = json(exchange);
            for (String field : PROFILE_FIELDS) {
                if (data.has(field)) account.profile.add(field, data.get(field));
            }
            send(exchange, 200, account.profile.toString());
        } else if (method.equals("POST") && path.equals("/users/global/photo")) {
            byte[] photo = multipartFile(exchange, "photo");
            if (photo == null) {
                error(exchange, 400, 100, "No photo");
                return;
            }
            String name = account.profile.get("id").getAsString() + "-" + UUID.randomUUID() + ".jpg";
            photos.put(name, photo);
            account.profile.addProperty("photo_url", server.url() + "photos/" + name);
            account.profile.addProperty("photo_thumb_url", server.url() + "photos/" + name);
            send(exchange, 201, account.profile.toString());
        } else if (method.equals("GET") && path.startsWith("/users/details/")) {
            // /users/details/{user}/{app}: the details of the user named, whoever asks
            Account named = accounts.values().stream().filter(a -> a.profile.get("id").getAsString().equals(path.split("/")[3])).findFirst().orElse(account);
            JsonObject user = named.profile.deepCopy();
            JsonArray groups = new JsonArray();
            if (named.profile.has("group")) {
                JsonObject group = new JsonObject();
                group.add("name", named.profile.get("group"));
                groups.add(group);
            }
            user.add("groups", groups);
            JsonObject answer = new JsonObject();
            answer.add("user", user);
            send(exchange, 200, answer.toString());
        } else if (method.equals("POST") && path.startsWith("/auth/connect/")) {
            String service = path.substring("/auth/connect/".length());
            JsonObject body = json(exchange);
            socialTokens.put(service + ":" + text(body, "token"), account);
            account.profile.addProperty((service.equals("google") ? "google_plus" : service) + "_user_id", text(body, "token"));
            send(exchange, 200, tokens(account).toString());
        } else if (method.equals("DELETE")) {
            account.apps.remove(path.split("/")[2]);
            send(exchange, 200, "{\"status\":true}");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Signs the account in, or asks for consent ("99") while it has not accepted the terms. */
    private void signIn(HttpExchange exchange, Account account, JsonObject body, int status) throws IOException {
        if (body.has("gdpr_compliant") && body.get("gdpr_compliant").getAsBoolean()) {
            account.termsAccepted = true;
        }
        if (!account.termsAccepted) {
            error(exchange, 403, 99, "Please accept the terms of service");
        } else {
            send(exchange, status, tokens(account).toString());
        }
    }

    private JsonObject tokens(Account account) {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        long expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        accessTokens.put(token, new Token(account, expiresAt));
        refreshTokens.put(refreshToken, account);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("token", token);
        tokens.addProperty("refresh_token", refreshToken);
        tokens.addProperty("expiration_date", String.valueOf(expiresAt / 1000));
        return tokens;
    }

    private Account authorised(HttpExchange exchange) {
        Token token = accessTokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("AccessToken")));
        return token == null || token.expiresAt <= System.currentTimeMillis() ? null : token.account;
    }

    /** The body's JSON object; the app wraps some bodies in "data". */
    private static JsonObject json(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(LoopbackServer.body(exchange)).getAsJsonObject();
        return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body;
    }

    private static String text(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void error(HttpExchange exchange, int status, int errorNo, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_no", errorNo);
        error.addProperty("message", message);
        send(exchange, status, error.toString());
    }

    /** The bytes of the named part of a multipart/form-data body. */
    private static byte[] multipartFile(HttpExchange exchange, String name) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        List<Integer> starts = new ArrayList<>();
        for (int i = indexOf(body, boundary, 0); i >= 0; i = indexOf(body, boundary, i + boundary.length)) {
            starts.add(i);
        }
        for (int p = 0; p + 1 < starts.size(); p++) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), starts.get(p));
            String head = new String(body, starts.get(p), headEnd - starts.get(p), StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"" + name + "\"")) {
                byte[] part = new byte[starts.get(p + 1) - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
