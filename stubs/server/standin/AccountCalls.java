// Stand-in for the conference server's account calls, which can't be had: it keeps the accounts
// that a test or the start gives it (addAccount) and those that register, checks their passwords,
// asks for consent to the terms ("99") until a login carries gdpr_compliant=true, refuses an e-mail
// off the whitelist that a test gives where the conference's login type is "whitelist" (error 202
// on a login, 102 on a registration), issues access and refresh tokens with an expiry, answers 401
// to an expired or unknown access token, 404 to the details of an unknown user, and keeps what the
// app sends: subscriptions to apps, password resets, profile changes, uploaded photos
// (served back under /photos/), social sign-ins and connections. ConferenceServer hands it the
// calls under /auth, /me, /users and /apps/{id}/users/me. Under /twitter/ it also stands in for
// Twitter's OAuth 1.0a sign-in (request token, the authorize page with its verifier, access token)
// and its users/show call, for the Twitter user that a test or the start signs in (signInTwitter);
// twitter4j reaches it through its own settings (pointTwitter4jAt).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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
    private final Map<String, String> socialIds = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> passwordResets = new CopyOnWriteArrayList<>();
    private final Map<String, String> twitterVerifiers = new ConcurrentHashMap<>();
    private final Map<String, String> twitterAccessTokens = new ConcurrentHashMap<>();
    private volatile JsonObject twitterUser;
    private final Set<String> whitelist = ConcurrentHashMap.newKeySet();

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
     * A sign-in service (facebook, google, linkedin, twitter) vouches that this token is its user
     * socialUserId: a social login with the token signs in the account whose profile has that id
     * (e.g. "facebook_user_id"), and connecting the service gives the account that id.
     */
    public void addSocialToken(String service, String token, String socialUserId) {
        socialIds.put(service + ":" + token, socialUserId);
    }

    /** These e-mails are on the whitelist of a conference whose login type is "whitelist". */
    public void addToWhitelist(String... emails) {
        whitelist.addAll(List.of(emails));
    }

    /** The person signs in on Twitter's page as this Twitter user (a numeric id). */
    public void signInTwitter(String id, String screenName, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("id", Long.parseLong(id));
        user.addProperty("id_str", id);
        user.addProperty("screen_name", screenName);
        user.addProperty("name", name);
        user.addProperty("followers_count", 0);
        user.addProperty("profile_image_url", server.url() + "images/twitter/" + id + "_normal.png");
        twitterUser = user;
    }

    /** twitter4j's own settings (system properties): Twitter's OAuth and REST addresses, at this server. */
    public static void pointTwitter4jAt(String serverUrl) {
        System.setProperty("twitter4j.oauth.requestTokenURL", serverUrl + "twitter/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", serverUrl + "twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", serverUrl + "twitter/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", serverUrl + "twitter/1.1/");
    }

    /** Ends the life of every access token of the account, as time would. */
    public void expireAccessTokens(String email) {
        Account account = accounts.get(email);
        accessTokens.values().stream().filter(t -> t.account == account).forEach(t -> t.expiresAt = 0);
    }

    /** The account's profile as the server keeps it, or null. */
    public JsonObject account(String email) {
        Account account = accounts.get(email);
        if (account == null) return null;
        synchronized (account.profile) {
            return account.profile.deepCopy();
        }
    }

    /** Every account's profile as the server keeps it. */
    public List<JsonObject> profiles() {
        List<JsonObject> profiles = new ArrayList<>();
        accounts.values().forEach(account -> {
            synchronized (account.profile) {
                profiles.add(account.profile.deepCopy());
            }
        });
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
                || path.startsWith("/users/details/") || path.startsWith("/photos/") || path.startsWith("/twitter/")
                || (method.equals("DELETE") && path.matches("/apps/[^/]+/users/me"));
    }

    void handle(HttpExchange exchange, String method, String path) throws IOException {
        calls.add(method + " " + path);
        if (method.equals("GET") && path.startsWith("/photos/")) {
            byte[] photo = photos.get(path.substring("/photos/".length()));
            send(exchange, photo == null ? 404 : 200, photo, "image/jpeg");
            return;
        }
        if (path.startsWith("/twitter/")) {
            twitter(exchange, path.substring("/twitter".length()));
            return;
        }
        if (method.equals("POST") && path.equals("/auth/login")) {
            JsonObject body = json(exchange);
            Account account = accounts.get(text(body, "email"));
            // An account made through a social sign-up has no password.
            if (account == null || account.password == null || !account.password.equals(text(body, "password"))) {
                error(exchange, 400, 201, "Wrong e-mail or password");
            } else {
                signIn(exchange, account, body, 200);
            }
        } else if (method.equals("POST") && path.startsWith("/auth/login_")) {
            JsonObject body = json(exchange);
            String service = path.substring("/auth/login_".length());
            String socialId = socialIds.get(service + ":" + text(body, "token"));
            Account account = accounts.values().stream().filter(a -> socialId != null && a.profile.has(socialField(service))
                    && socialId.equals(a.profile.get(socialField(service)).getAsString())).findFirst().orElse(null);
            if (account == null) {
                error(exchange, 404, 100, "No account is connected to this profile");
            } else {
                signIn(exchange, account, body, 200);
            }
        } else if (method.equals("POST") && path.equals("/auth/register")) {
            JsonObject body = json(exchange);
            String email = text(body, "email");
            if (email == null || email.isEmpty()) {
                error(exchange, 400, 100, "An e-mail is required");
                return;
            }
            if (accounts.containsKey(email)) {
                error(exchange, 400, 101, "An account with this e-mail already exists");
                return;
            }
            if (offTheWhitelist(exchange, email)) {
                error(exchange, 403, 102, "This e-mail is not on the conference's whitelist");
                return;
            }
            addAccount(email, text(body, "password"), text(body, "name"));
            // The register form tells that registering accepts the terms.
            Account account = accounts.get(email);
            synchronized (account.profile) {
                for (String field : new String[]{"organization", "organization_role", "photo_url", "photo_thumb_url", "bio",
                        "facebook_user_id", "facebook_profile_url", "facebook_friends_counter", "twitter_user_id", "twitter_profile_url",
                        "twitter_followers_counter", "linkedin_user_id", "linkedin_profile_url", "linkedin_connections_counter",
                        "google_plus_user_id", "google_plus_profile_url", "google_plus_followers_counter"}) {
                    if (body.has(field)) account.profile.add(field, body.get(field));
                }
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

    /** Twitter's calls: the request token, its authorize page, the access token and users/show. */
    private void twitter(HttpExchange exchange, String path) throws IOException {
        JsonObject user = twitterUser;
        if (path.equals("/oauth/request_token")) {
            String token = UUID.randomUUID().toString();
            twitterVerifiers.put(token, "");
            send(exchange, 200, ("oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (path.equals("/oauth/authorize")) {
            // The page that shows the verifier once the person has signed in and allowed the app.
            String token = LoopbackServer.query(exchange).get("oauth_token");
            if (user == null || token == null || !twitterVerifiers.containsKey(token)) {
                send(exchange, 401, "<html><body>Sign in to Twitter</body></html>".getBytes(StandardCharsets.UTF_8), "text/html");
                return;
            }
            String verifier = String.valueOf(1000000 + Math.abs(token.hashCode() % 9000000));
            twitterVerifiers.put(token, verifier);
            socialIds.put("twitter:" + token, user.get("id_str").getAsString());
            send(exchange, 200, ("<html><body><div id=\"oauth_pin\">Enter this PIN: <code>" + verifier
                    + "</code></div></body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
        } else if (path.equals("/oauth/access_token")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String token = oauthParameter(authorization, "oauth_token");
            String verifier = oauthParameter(authorization, "oauth_verifier");
            if (verifier == null) {
                // twitter4j sends it as a form parameter.
                String form = LoopbackServer.body(exchange);
                verifier = form.contains("oauth_verifier=") ? form.replaceAll(".*oauth_verifier=([^&]*).*", "$1") : null;
            }
            if (user == null || verifier == null || !verifier.equals(twitterVerifiers.get(token))) {
                send(exchange, 401, "Invalid verifier".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            String accessToken = UUID.randomUUID().toString();
            twitterAccessTokens.put(accessToken, user.get("id_str").getAsString());
            send(exchange, 200, ("oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id="
                    + user.get("id_str").getAsString() + "&screen_name=" + user.get("screen_name").getAsString())
                    .getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (path.equals("/1.1/users/show.json") && user != null
                && twitterAccessTokens.containsKey(String.valueOf(oauthParameter(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")), "oauth_token")))
                && user.get("id_str").getAsString().equals(LoopbackServer.query(exchange).get("user_id"))) {
            send(exchange, 200, user.toString());
        } else {
            send(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
        }
    }

    private static String oauthParameter(String authorization, String name) {
        int start = authorization.indexOf(name + "=\"");
        if (start < 0) return null;
        start += name.length() + 2;
        return java.net.URLDecoder.decode(authorization.substring(start, authorization.indexOf('"', start)), StandardCharsets.UTF_8);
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
            synchronized (account.profile) {
                for (String field : PROFILE_FIELDS) {
                    if (data.has(field)) account.profile.add(field, data.get(field));
                }
            }
            send(exchange, 200, account.profile.toString());
        } else if (method.equals("POST") && path.equals("/users/global/photo")) {
            byte[] photo = multipartFile(exchange, "photo");
            if (photo == null) {
                error(exchange, 400, 100, "No photo");
                return;
            }
            String url = keepPhoto(photo);
            synchronized (account.profile) {
                account.profile.addProperty("photo_url", url);
                account.profile.addProperty("photo_thumb_url", url);
            }
            send(exchange, 201, account.profile.toString());
        } else if (method.equals("GET") && path.startsWith("/users/details/")) {
            // /users/details/{user}/{app}: the details of the user named, whoever asks
            Account named = accounts.values().stream().filter(a -> a.profile.get("id").getAsString().equals(path.split("/")[3])).findFirst().orElse(null);
            if (named == null) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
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
            String socialId = socialIds.get(service + ":" + text(json(exchange), "token"));
            if (socialId == null) {
                error(exchange, 400, 100, "The service does not know this token");
                return;
            }
            JsonObject user = twitterUser;
            synchronized (account.profile) {
                account.profile.addProperty(socialField(service), socialId);
                if (service.equals("twitter") && user != null && socialId.equals(user.get("id_str").getAsString())) {
                    // Twitter's user, known by the token, gives the profile's address too.
                    account.profile.addProperty("twitter_profile_url", "https://twitter.com/" + user.get("screen_name").getAsString());
                }
            }
            send(exchange, 200, tokens(account).toString());
        } else if (method.equals("DELETE")) {
            account.apps.remove(path.split("/")[2]);
            send(exchange, 200, "{\"status\":true}");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The profile's field of a service's user id. */
    private static String socialField(String service) {
        return (service.equals("google") ? "google_plus" : service) + "_user_id";
    }

    /** Whether the conference of the call (its AppId) signs in only its whitelist, and the e-mail is off it. */
    private boolean offTheWhitelist(HttpExchange exchange, String email) {
        return "whitelist".equals(((ConferenceServer) server).loginType(exchange.getRequestHeaders().getFirst("AppId")))
                && !whitelist.contains(email);
    }

    /**
     * Signs the account in, refuses it off a whitelist ("202"), or asks for consent ("99") while it
     * has not accepted the terms.
     */
    private void signIn(HttpExchange exchange, Account account, JsonObject body, int status) throws IOException {
        if (offTheWhitelist(exchange, text(account.profile, "email"))) {
            error(exchange, 403, 202, "This e-mail is not on the conference's whitelist");
            return;
        }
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
    static byte[] multipartFile(HttpExchange exchange, String name) throws IOException {
        return multipart(exchange).get(name);
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundaryValue = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        List<Integer> starts = new ArrayList<>();
        for (int i = indexOf(body, boundary, 0); i >= 0; i = indexOf(body, boundary, i + boundary.length)) {
            starts.add(i);
        }
        for (int p = 0; p + 1 < starts.size(); p++) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), starts.get(p));
            String head = new String(body, starts.get(p), headEnd - starts.get(p), StandardCharsets.ISO_8859_1);
            int nameAt = head.indexOf("name=\"") + 6;
            byte[] part = new byte[starts.get(p + 1) - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, part, 0, part.length);
            parts.put(head.substring(nameAt, head.indexOf('"', nameAt)), part);
        }
        return parts;
    }

    /** Keeps an uploaded photo, served back under /photos/, and answers its address. */
    String keepPhoto(byte[] photo) {
        String name = UUID.randomUUID() + ".jpg";
        photos.put(name, photo);
        return server.url() + "photos/" + name;
    }

    /** The profile of the account whose live access token the call carries, or null. */
    JsonObject signedIn(HttpExchange exchange) {
        Account account = authorised(exchange);
        return account == null ? null : account.profile;
    }

    /** The profile of the account of this id, or null. */
    JsonObject profile(String id) {
        return accounts.values().stream().map(a -> a.profile).filter(p -> p.get("id").getAsString().equals(id)).findFirst().orElse(null);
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
