/*
 * Asks the server for an event's attachments and records locally that the request was made.
 * Callers set componentId and eventId; doInBackground builds a JSON body with the current user id,
 * posts it to the event's attachments endpoint and on success creates an EventAttachmentsModel
 * entry for the user and event. The listener given to execute receives true or false in
 * onPostExecute.
 */
package us.elrotro.conferenceapp2.module.events;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class AskForAttachmentsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = AskForAttachmentsAsyncTask.class.getCanonicalName();


    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    private String componentId;

    /**
     * Filled from the first execute argument in doInBackground and used only in onPostExecute.
     */
    private AsyncTaskListener callback = null;

    public AskForAttachmentsAsyncTask() {
        super(TAG);
    }

    public AskForAttachmentsAsyncTask(boolean forbidParallelExecution) {
        super(TAG, forbidParallelExecution);
    }

    public AskForAttachmentsAsyncTask(boolean forbidParallelExecution, boolean showProgress) {
        super(TAG, forbidParallelExecution, showProgress);
    }


    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns false when the body cannot be built, when cancelled before posting, when no response
     * arrives, or when the status is neither 200 nor 201.
     */
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            this.callback = params[0];
        }
        String data;
        try {
            data = ServerManager.prepareJSONDataString(prepareJSONObject());
        } catch (JSONException e) {
            return false;
        }

        if(isCancelled())return false;
        // Example: component "7" and event "42" post to CONFIGURATION_SCHEDULE +
        // "/7/events/42/attachments".
        ServerResponseModel serverResponseModel = ServerManager.getInstance().
                postJSONToServer(Constant.CONFIGURATION_SCHEDULE + "/" + componentId + "/events/" + eventId + "/attachments", data, true);
        if (serverResponseModel == null) return false;
        if (serverResponseModel.getStatusCode() == 200 || serverResponseModel.getStatusCode() == 201) {//success
            // The local record is made only after a 200 or 201, so a failed request leaves nothing
            // stored; the reply body is not read.
            EventAttachmentsModel.create(MainUserModel.getInstance().getId(), eventId);
            return true;
        }
        return false;
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("app_id", Constant.APP_ID);
        object.put("component_id", componentId);
        object.put("event_id", eventId);
        object.put("user_id", MainUserModel.getInstance().getId());
        return object;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    private String eventId;
}
