// Stand-in for Pusher's service, which can't be had: a WebSocket server on this machine's loopback
// address that speaks the protocol of the Pusher client the app uses (pusher-java-client 1.8). It
// greets each connection with pusher:connection_established and its socket id, keeps the channels
// that each connection subscribes to (pusher:subscribe, answered by
// pusher_internal:subscription_succeeded; pusher:unsubscribe), answers pusher:ping with
// pusher:pong, and hands each event published on a channel to that channel's subscribers. The
// WebSocket framing is the one that the Pusher client itself ships (com.pusher:java-websocket).
// Run main() to serve on a port.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PusherServer extends WebSocketServer implements AutoCloseable {

    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger sockets = new AtomicInteger();

    /** Serves on the port given, and returns once the port takes connections. */
    public PusherServer(int port) throws IOException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        start();
        for (int tries = 0; ; tries++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                if (tries == 500) throw e;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    public String url() {
        return "ws://localhost:" + getPort() + "/";
    }

    /** True while a client is subscribed to the channel. */
    public boolean isSubscribed(String channel) {
        return subscriptions.values().stream().anyMatch(channels -> channels.contains(channel));
    }

    /** Sends the event, with its data (a JSON text), to the channel's subscribers; gives their count. */
    public int publish(String channel, String event, String data) {
        int sent = 0;
        for (Map.Entry<WebSocket, Set<String>> client : subscriptions.entrySet()) {
            if (client.getValue().contains(channel) && client.getKey().isOpen()) {
                send(client.getKey(), event, channel, data);
                sent++;
            }
        }
        return sent;
    }

    @Override
    public void onOpen(WebSocket client, ClientHandshake handshake) {
        subscriptions.put(client, ConcurrentHashMap.newKeySet());
        int socket = sockets.incrementAndGet();
        JsonObject established = new JsonObject();
        established.addProperty("socket_id", socket + "." + socket);
        established.addProperty("activity_timeout", 120);
        send(client, "pusher:connection_established", null, established.toString());
    }

    @Override
    public void onMessage(WebSocket client, String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        // Only subscribe, unsubscribe and ping are acted on, and every other event is dropped,
        // including client events (names starting "client-"), which Pusher's service relays to the
        // other subscribers of a private or presence channel.
        String event = json.get("event").getAsString();
        JsonObject data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : new JsonObject();
        Set<String> channels = subscriptions.get(client);
        if (event.equals("pusher:subscribe")) {
            String channel = data.get("channel").getAsString();
            channels.add(channel);
            // Any channel is subscribed at once, with no check of the "auth" field that Pusher's
            // service requires for private- and presence- channels, and a presence channel gets
            // "{}" here rather than the member list that Pusher sends in this event's data.
            send(client, "pusher_internal:subscription_succeeded", channel, "{}");
        } else if (event.equals("pusher:unsubscribe")) {
            channels.remove(data.get("channel").getAsString());
        } else if (event.equals("pusher:ping")) {
            send(client, "pusher:pong", null, "{}");
        }
    }

    @Override
    public void onClose(WebSocket client, int code, String reason, boolean remote) {
        subscriptions.remove(client);
    }

    @Override
    public void onError(WebSocket client, Exception e) {
        if (client != null) {
            subscriptions.remove(client);
        }
    }

    /** A Pusher message: its data is always a string, holding JSON. */
    private static void send(WebSocket client, String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) message.addProperty("channel", channel);
        message.addProperty("data", data);
        client.send(message.toString());
    }

    @Override
    public void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Serves on the port given (8093 by default) until killed. */
    public static void main(String[] args) throws Exception {
        PusherServer server = new PusherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("Pusher stand-in at " + server.url());
        Thread.currentThread().join();
    }
}
