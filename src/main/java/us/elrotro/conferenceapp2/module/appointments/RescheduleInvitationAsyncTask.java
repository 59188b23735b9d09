/*
 * Posts one appointment invitation for the signed-in user to the server in the background, then
 * reports a Boolean to a listener. Callers set the target user, component, message, room and date
 * through the setters before running the task. doInBackground builds a nested JSON body with
 * prepareJSONObject, posts it to the user's appointments endpoint and hands a 200 or 201 body to
 * JSONParser. The listener passed as the first task argument is kept in a field so that
 * onPostExecute can call it on the main thread.
 */
package us.elrotro.conferenceapp2.module.appointments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Async task responsible for sending invitation
 * appointment[target_user_id]
 * appointment[component_id]
 * appointment[message]
 * appointment[appointment_venues_attributes][0][room]
 * appointment[appointment_venues_attributes][0][date]
 */

public class RescheduleInvitationAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = RescheduleInvitationAsyncTask.class.getName();

    /**
     * These request values stay null until their setters run, and JSONObject.put with a null value
     * drops that key from the body.
     */
    private String message, componentId, targetUserId, room;
    private String date;

    public RescheduleInvitationAsyncTask() {
        super(TAG);
    }

    /**
     * Set from the first execute argument in doInBackground and read in onPostExecute, so the
     * listener is carried from the worker thread to the main thread.
     */
    private AsyncTaskListener callback = null;

    @Override
    protected Boolean doInBackground(AsyncTaskListener... listeners) {
        if (listeners != null) {
            callback = listeners[0];
        }

        // Cancellation is checked both before and after building the body, so a cancelled task
        // skips the network call and ends with false.
        if (isCancelled()) {
            return false;
        }

        String jsonString;

        try {
            JSONObject data = prepareJSONObject();
            jsonString = data.toString();
        } catch (JSONException e) {
            return null;
        }

        if (isCancelled()) {
            return false;
        }

        ServerManager sm = ServerManager.getInstance();

        // The endpoint is per user, with the signed-in user's id placed between "users/" and
        // "/appointments".
        String url = Constant.CONFIGURATION_DOMAIN
                + "users/"
                + MainUserModel.getInstance().getId()
                + "/appointments";

        ServerResponseModel serverResponse = sm.postJSONToServer(url, jsonString, true);

        // Only 200 and 201 count as success. A null response, any other status, or a body that
        // JSONParser cannot parse all lead to false.
        if (serverResponse != null &&
                (serverResponse.getStatusCode() == 200 || serverResponse.getStatusCode() == 201)) {
            // success

            try {
                JSONParser.parseResponseAfterSentInvitation(serverResponse.getBody());
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Builds {"appointment": {target_user_id, component_id, message,
     * appointment_venues_attributes: [{room, date}]}}, a one-element venues array matching the
     * bracketed field names in the class comment.
     */
    private JSONObject prepareJSONObject() throws JSONException {

        JSONObject appointmentVenue = new JSONObject();
        appointmentVenue.put("room", room);
        appointmentVenue.put("date", date);

        JSONArray venuesArray = new JSONArray();
        venuesArray.put(appointmentVenue);

        JSONObject appointment = new JSONObject();
        appointment.put("target_user_id", targetUserId);
        appointment.put("component_id", componentId);
        appointment.put("message", message);
        appointment.put("appointment_venues_attributes", venuesArray);

        JSONObject parameters = new JSONObject();
        parameters.put("appointment", appointment);

        return parameters;
    }
}
