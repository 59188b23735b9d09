/*
 * Sends a new status for one appointment to the server in the background and reports the outcome
 * to a listener. Callers set the public appointment and newStatus fields before executing and pass
 * the listener as the first parameter. doInBackground posts the JSON, lets JSONParser handle the
 * response and returns whether both steps succeeded. onPostExecute then hands that boolean to the
 * listener.
 */
package us.elrotro.conferenceapp2.module.appointments;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class ChangeInvitationStatusAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static String TAG = "us.elrotro.conferenceapp2.module.appointments.ChangeInvitationStatusAsyncTask";
    private AsyncTaskListener callback = null;
    public AppointmentModel appointment;
    public String newStatus;

    public ChangeInvitationStatusAsyncTask() {
        super(TAG);
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // Only the first listener is kept.
        if (params != null) {
            callback = params[0];
        }

        // A task cancelled before the request starts returns false without contacting the server.
        if (!isCancelled()) {

            String data = null;
            try {
                data = prepareJSONObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For an appointment whose id is 42, this posts to the configuration domain followed
            // by appointments/42/change_status.
            String url = Constant.CONFIGURATION_DOMAIN + "appointments/" + appointment.getId() + "/change_status";
            ServerResponseModel response = ServerManager.getInstance().postJSONToServer(url, data, true);

            // Only status 200 or 201 counts as success, and only if the body also parses. A null
            // response, any other code or a JSON error yields false.
            if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
                try {
                    JSONParser.parseAfterChangingInvitationStatus(response.getBody());
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (this.callback != null) this.callback.onTaskFinished(success);
    }

    /**
     * The body sends the appointment's venue id as the selected venue together with the requested
     * status, so both appointment and its venue must be set.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("selected_appointment_venue_id", appointment.getAppointmentVenue().getId());
        json.put("status", newStatus);
        return json;
    }
}
