// Part of the conference server's stand-in (ConferenceServer hands it the appointments' calls): it
// serves the meeting rooms of conference/appointments.json, keeps the invitations that users send
// one another (each with its proposed room, and date given back in ISO 8601) and the changes of their status (accepted,
// rejected, cancelled...), and answers a user's appointments, sent and received, with the
// profiles of the other users.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AppointmentCalls {

    public static final String ROOMS = "/appointments/rooms";

    private final AccountCalls accounts;
    private final List<JsonObject> appointments = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1);

    AppointmentCalls(AccountCalls accounts) {
        this.accounts = accounts;
    }

    /** Answers the call if it is an appointments call; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        String[] p = path.split("/");
        if (method.equals("GET") && path.equals(ROOMS)) {
            LoopbackServer.send(exchange, 200, ConferenceServer.read("appointments.json").get("rooms").toString());
        } else if (path.matches("/users/[^/]+/appointments") && method.equals("POST")) {
            // An invitation from the user of the path, its venue proposed
            JsonObject sent = AgendaCalls.data(exchange).getAsJsonObject("appointment");
            JsonObject venue = sent.getAsJsonArray("appointment_venues_attributes").get(0).getAsJsonObject();
            JsonObject appointment = new JsonObject();
            int id = ids.getAndIncrement();
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            appointment.addProperty("id", id);
            appointment.addProperty("status", "sent");
            appointment.add("message", sent.get("message"));
            appointment.addProperty("source_user_id", p[2]);
            appointment.add("target_user_id", sent.get("target_user_id"));
            appointment.add("component_id", sent.get("component_id"));
            appointment.addProperty("created_at", now);
            appointment.addProperty("updated_at", now);
            venue.addProperty("id", ids.getAndIncrement());
            venue.addProperty("date", iso(venue.get("date").getAsLong()));
            venue.addProperty("appointment_id", id);
            venue.addProperty("selected", false);
            JsonArray venues = new JsonArray();
            venues.add(venue);
            appointment.add("appointment_venues", venues);
            appointments.add(appointment);
            LoopbackServer.send(exchange, 201, appointment.toString());
        } else if (path.matches("/users/[^/]+/appointments") && method.equals("GET")) {
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            JsonArray users = new JsonArray();
            for (JsonObject appointment : appointments) {
                if (appointment.get("source_user_id").getAsString().equals(p[2]) || appointment.get("target_user_id").getAsString().equals(p[2])) {
                    list.add(appointment);
                }
            }
            accounts.profiles().forEach(users::add);
            answer.add("appointments", list);
            answer.add("users", users);
            LoopbackServer.send(exchange, 200, answer.toString());
        } else if (path.matches("/appointments/\\d+/change_status") && method.equals("POST")) {
            JsonObject change = AgendaCalls.data(exchange);
            JsonObject appointment = appointment(p[2]);
            if (appointment == null) {
                LoopbackServer.send(exchange, 404, "{\"error\":\"no such appointment\"}");
                return true;
            }
            appointment.add("status", change.get("status"));
            appointment.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
            appointment.getAsJsonArray("appointment_venues").get(0).getAsJsonObject().addProperty("selected", true);
            LoopbackServer.send(exchange, 200, appointment.toString());
        } else {
            return false;
        }
        return true;
    }

    /** Keeps an invitation that another user sent, as the create call does. */
    public JsonObject invite(String fromId, String toId, String component, String room, long date, String message) {
        JsonObject appointment = new JsonObject();
        int id = ids.getAndIncrement();
        appointment.addProperty("id", id);
        appointment.addProperty("status", "sent");
        appointment.addProperty("message", message);
        appointment.addProperty("source_user_id", fromId);
        appointment.addProperty("target_user_id", toId);
        appointment.addProperty("component_id", component);
        appointment.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        appointment.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject venue = new JsonObject();
        venue.addProperty("id", ids.getAndIncrement());
        venue.addProperty("appointment_id", id);
        venue.addProperty("selected", false);
        venue.addProperty("room", room);
        venue.addProperty("date", iso(date));
        JsonArray venues = new JsonArray();
        venues.add(venue);
        appointment.add("appointment_venues", venues);
        appointments.add(appointment);
        return appointment;
    }

    /** The appointments kept, as the server answers them. */
    public List<JsonObject> appointments() {
        return appointments;
    }

    /** A time in seconds as the server gives its dates, in ISO 8601 and UTC. */
    private static String iso(long seconds) {
        return Instant.ofEpochSecond(seconds).toString().replace("Z", ".000Z");
    }

    private JsonObject appointment(String id) {
        return appointments.stream().filter(a -> a.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }
}
