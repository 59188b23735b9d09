/*
 * Sends a text message from the current user to one consultant and returns the stored message
 * parsed from the server reply. Callers set componentId, consultantId, text and umidok;
 * doInBackground builds a JSON body from these fields and the current user id, turns it into a
 * string with ServerManager.prepareJSONDataString and posts it to the component's messages
 * endpoint. The listener given to execute is kept in a field and receives the message, or null, in
 * onPostExecute.
 */
package us.elrotro.conferenceapp2.module.consultants;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendConsultantTextMessageAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, ConsultantMessageModel> {
    public static final String TAG = SendConsultantTextMessageAsyncTask.class.getCanonicalName();

    private String componentId;
    private String consultantId;
    private String text;
    private String umidok;

    /**
     * Taken from the first execute argument in doInBackground and used only in onPostExecute.
     */
    private AsyncTaskListener callback = null;

    public SendConsultantTextMessageAsyncTask() {
        super(TAG);
    }

    public SendConsultantTextMessageAsyncTask(boolean forbidParallelExecution) {
        super(TAG, forbidParallelExecution);
    }

    public SendConsultantTextMessageAsyncTask(boolean forbidParallelExecution, boolean showProgress) {
        super(TAG, forbidParallelExecution, showProgress);
    }


    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUmidok() {
        return umidok;
    }

    public void setUmidok(String umidok) {
        this.umidok = umidok;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Cancellation is checked three times: before building the body, before posting and after the
     * reply, so a cancelled task returns null without the network call where it can.
     */
    protected ConsultantMessageModel doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            this.callback = params[0];
        }
        if (isCancelled()) return null;
        ConsultantMessageModel consultantMessageModel = null;
        String data;
        try {
            // A JSONException while building or serialising the body ends the task with a null
            // result and no request.
            data = ServerManager.prepareJSONDataString(prepareJSONObject());
        } catch (JSONException e) {
            return consultantMessageModel;
        }
        if(isCancelled())return consultantMessageModel;
        // Example: component "7" posts to CONFIGURATION_CONSULTANTS + "/7/messages".
        ServerResponseModel serverResponseModel = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_CONSULTANTS+"/"+componentId+"/messages", data, true);
        if (isCancelled() || serverResponseModel == null) return consultantMessageModel;
        // Both 200 and 201 are accepted; any other status gives null.
        if (serverResponseModel.getStatusCode() == 200 || serverResponseModel.getStatusCode() == 201) {//success
            try {
                return JSONParser.parseConsultantMessage(serverResponseModel.getBody());
            } catch (JSONException e) {
                e.printStackTrace();
                return consultantMessageModel;
            }
        }
        return consultantMessageModel;
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(ConsultantMessageModel result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    /**
     * The component and consultant ids appear in the body as well as the URL, and the user id is
     * read from MainUserModel when the task runs, not when it is created.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("app_id", Constant.APP_ID);
        object.put("component_id", componentId);
        object.put("user_id", MainUserModel.getInstance().getId());
        object.put("umidok", umidok);
        object.put("text", text);
        // Marks the message as sent by the user side rather than by the consultant.
        object.put("sender", "user");
        object.put("consultant_id", consultantId);

        return object;
    }

}
