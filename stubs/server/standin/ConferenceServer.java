// Stand-in for the conference server, which can't be had: it serves each conference's
// configuration (gzipped JSON with an ETag, and 304 while the client's copy is still current) and
// a mother build's list of conferences, both from the data files in conference/, checks the
// access codes that it is given, hands the account calls to AccountCalls, and answers a plain placeholder image or page for the addresses
// that the data names on this server. It also stands in for the QR-code image service, drawing the QR
// code of the data that it is asked for (with zxing). A test can swap
// the configuration, and switch the server off: it then drops every connection unanswered, as a
// server out of reach would. All the calls are routed in handle(); run main() to serve on a port.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class ConferenceServer extends LoopbackServer {

    /** The data files, from the project's root. */
    public static final Path DATA = Paths.get("stubs", "server", "standin", "conference");

    // The calls' paths: the app's Constant puts them under its base URL, this server's url().
    public static final String CONFIGURATION = "/configuration/";
    public static final String CONFERENCES = "/multievents/";
    public static final String IMAGES = "/images/";
    public static final String PAGES = "/pages/";
    public static final String ACCESS_CODE = "/access_code";
    /** The QR-code image service's call, under the app's setting "qrcode.server.url". */
    public static final String QR_CODE = "/v1/create-qr-code/";

    /** Stands for this server's url() in the data's addresses. */
    private static final String SERVER = "{server}";
    private static final int IMAGE_SIZE = 64;
    private static final int QR_CODE_SIZE = 200;

    private final Map<String, String> configurations = new ConcurrentHashMap<>();
    private final Map<String, String> accessCodes = new ConcurrentHashMap<>();
    private final List<Integer> configurationAnswers = new CopyOnWriteArrayList<>();
    private final JsonObject conferences;
    private final MotherCalls mother;
    private volatile boolean answering = true;
    private final ContentCalls content;
    private final AccountCalls accounts = new AccountCalls(this);
    private final ServiceCalls services = new ServiceCalls();
    private final EngagementCalls engagement = new EngagementCalls(accounts);
    private final FeedWallCalls feedWall = new FeedWallCalls(accounts, this);
    /** The agenda's calls: votes, attachment requests, questions and the favourites' check. */
    public final AgendaCalls agenda = new AgendaCalls(accounts, services);
    /** The calls about people: the attendee list and blocks. */
    public final PeopleCalls people = new PeopleCalls(accounts);
    /** The message calls: channels, direct chats and consultants' chats. */
    public final MessageCalls messages = new MessageCalls(accounts);
    /** The appointments' calls: rooms, invitations and their status. */
    public final AppointmentCalls appointments = new AppointmentCalls(accounts);

    public ConferenceServer(int port) throws IOException {
        super(port);
        setConfiguration(read("configuration.json"));
        conferences = read("conferences.json");
        mother = new MotherCalls(conferences, url());
        content = new ContentCalls(read("content.json"), url(), configurations.keySet());
    }

    /** The mother build's search and login calls, and what they were sent. */
    public MotherCalls mother() {
        return mother;
    }

    /** The content calls: the lists that it serves and what it was sent. */
    public ContentCalls content() {
        return content;
    }

    /** A data file of conference/, read afresh, so that a test may change it before serving it. */
    public static JsonObject read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(DATA.resolve(name))).getAsJsonObject();
    }

    /** Serves this configuration under its app's id; its ETag changes with its content. */
    public void setConfiguration(JsonObject configuration) {
        String appId = configuration.getAsJsonObject("app").get("id").getAsString();
        configurations.put(appId, configuration.toString().replace(SERVER, url()));
    }

    /** The login type ("open", "close", "whitelist") of the conference of this id, or null. */
    String loginType(String appId) {
        String json = appId == null ? null : configurations.get(appId);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("app")
                .getAsJsonObject("login").get("login_type").getAsString();
    }

    /** The code that opens a conference which asks for one (code_authorization_required). */
    public void setAccessCode(String appId, String code) {
        accessCodes.put(appId, code);
    }

    /** The account calls: a test or the start adds its accounts there. */
    public AccountCalls accounts() {
        return accounts;
    }

    /** The service calls (counters, who is online, favourites): a test gives them their state. */
    public ServiceCalls services() {
        return services;
    }

    /** While false, every call goes unanswered, as when the server is out of reach. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** The feed wall's calls, and the threads, comments, likes and attachments they were sent. */
    public FeedWallCalls feedWall() {
        return feedWall;
    }

    /** The surveys', quiz's, abstracts' and engagement modules' calls, and what they were sent. */
    public EngagementCalls engagement() {
        return engagement;
    }

    /** The status of each answer to the configuration call, in order (200, 304, 404). */
    public List<Integer> configurationAnswers() {
        return configurationAnswers;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!answering) {
            // Closing the exchange before any answer drops the connection.
            return;
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.startsWith(CONFIGURATION)) {
            configuration(exchange, path.substring(CONFIGURATION.length()));
        } else if (method.equals("GET") && path.startsWith(CONFERENCES)) {
            JsonElement list = conferences.get(path.substring(CONFERENCES.length()));
            if (list == null) {
                send(exchange, 404, "{\"error\":\"no such mother app\"}");
            } else {
                sendJson(exchange, 200, list.toString().replace(SERVER, url()));
            }
        } else if (method.equals("GET") && path.startsWith(IMAGES)) {
            send(exchange, 200, image(path), "image/png");
        } else if (method.equals("GET") && path.equals(QR_CODE)) {
            byte[] code = qrCode(exchange.getRequestURI().getRawQuery());
            send(exchange, code == null ? 400 : 200, code, "image/png");
        } else if (method.equals("POST") && path.equals(ACCESS_CODE)) {
            // The code is checked against the one of the conference named by the AppId header.
            String code = JsonParser.parseString(body(exchange)).getAsJsonObject().get("code").getAsString();
            String appCode = accessCodes.get(String.valueOf(exchange.getRequestHeaders().getFirst("AppId")));
            send(exchange, 200, "{\"status\":" + (appCode != null && appCode.equals(code)) + "}");
        } else if (method.equals("GET") && path.startsWith(PAGES)) {
            String title = path.substring(PAGES.length());
            send(exchange, 200, ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else if (mother.handles(method, path)) {
            mother.handle(exchange, path);
        } else if (content.handle(exchange)) {
            return;
        } else if (agenda.handle(exchange, method, path) || people.handle(exchange, method, path)) {
            return;
        } else if (services.handles(method, path)) {
            services.handle(exchange, method, path);
        } else if (accounts.handles(method, path)) {
            accounts.handle(exchange, method, path);
        } else if (feedWall.handles(path)) {
            feedWall.handle(exchange, method, path);
        } else if (engagement.handle(exchange, method, path)) {
            // answered by the engagement calls
        } else if (messages.handle(exchange, method, path) || appointments.handle(exchange, method, path)) {
            return;
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private void configuration(HttpExchange exchange, String appId) throws IOException {
        String json = configurations.get(appId);
        if (json == null) {
            configurationAnswers.add(404);
            send(exchange, 404, "{\"error\":\"no such conference\"}");
            return;
        }
        String etag = "\"" + sha1(json) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            configurationAnswers.add(304);
            send(exchange, 304, null, null);
            return;
        }
        // A client without a session gets one; the app sends the cookie back on every call.
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("session=")) {
            exchange.getResponseHeaders().set("Set-Cookie", "session=" + UUID.randomUUID());
        }
        configurationAnswers.add(200);
        sendJson(exchange, 200, json);
    }

    /** JSON, gzipped when the client accepts gzip (the app always asks for it). */
    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted == null || !accepted.contains("gzip")) {
            send(exchange, status, json);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        send(exchange, status, out.toByteArray(), "application/json; charset=utf-8");
    }

    /**
     * A square of one colour, picked by the path, so that different images tell apart; a banner's
     * (not a pop-up's) is a banner's wide, low shape, three times as wide as high.
     */
    private static byte[] image(String path) throws IOException {
        int width = path.contains("banner") && !path.contains("-popup") ? IMAGE_SIZE * 3 : IMAGE_SIZE;
        int[] pixels = new int[width * IMAGE_SIZE];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xFF) / 256f, 0.5f, 0.8f));
        BufferedImage image = new BufferedImage(width, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, IMAGE_SIZE, pixels, 0, width);
        return png(image);
    }

    /** The QR code of the query's "data", black on white, as a PNG; null without data. */
    private static byte[] qrCode(String query) throws IOException {
        String data = "";
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("data=")) {
                data = URLDecoder.decode(parameter.substring("data=".length()), StandardCharsets.UTF_8);
            }
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        BufferedImage image = new BufferedImage(QR_CODE_SIZE, QR_CODE_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < QR_CODE_SIZE; y++) {
            for (int x = 0; x < QR_CODE_SIZE; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves on the port given (8090 by default) until killed. */
    public static void main(String[] args) throws Exception {
        ConferenceServer server = new ConferenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Conference server stand-in at " + server.url());
        Thread.currentThread().join();
    }
}
