/*
 * Sends a photo message to one user and reports the created message to a listener. The caller sets
 * componentId, toUserId, umidok and fileUrl first. doInBackground passes them to
 * ServerManager.sendPhotoMessage with the path CONFIGURATION_NETWORKING + "/" + componentId +
 * "/messages/direct/" + toUserId + "/file". It parses a 200 or 201 body into a single MessageModel
 * with JSONParser.parseDirectMessage. The listener, taken from the first execute argument,
 * receives that model from onPostExecute. It receives null instead after cancellation, a missing
 * response, another status or a parse error.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendDirectPhotoMessageAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, MessageModel> {

    /**
     * Uses the fully qualified class name, while the thread-loading tasks use the simple name.
     */
    public static final String TAG = SendDirectPhotoMessageAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String componentId;
    private String toUserId;
    private String umidok;
    private String fileUrl;

    public SendDirectPhotoMessageAsyncTask() {
        super(TAG);
    }

    public SendDirectPhotoMessageAsyncTask(boolean suppressErrorReporting) {
        super(TAG, suppressErrorReporting);
    }

    public SendDirectPhotoMessageAsyncTask(boolean longOperation, boolean suppressErrorReporting) {
        super(TAG, longOperation, suppressErrorReporting);
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getUmidok() {
        return umidok;
    }

    public void setUmidok(String umidok) {
        this.umidok = umidok;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MessageModel doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }

        // A task cancelled before sending returns null without contacting the server.
        if (isCancelled())
            return null;

        // componentId goes into the path and is also passed as a separate argument. Example:
        // componentId "12" and toUserId "7" give CONFIGURATION_NETWORKING +
        // "/12/messages/direct/7/file".
        ServerResponseModel responseModel = ServerManager.getInstance().sendPhotoMessage(Constant.CONFIGURATION_NETWORKING + "/" + componentId + "/messages/direct/" + toUserId + "/file", componentId, umidok, fileUrl);

        if (isCancelled() || responseModel == null)
            return null;

        // Both 200 and 201 count as success here, while the thread-loading tasks accept only 200.
        if (responseModel != null && (responseModel.getStatusCode() == 200 || responseModel.getStatusCode() == 201)) {
            MessageModel list = null;
            try {
                list = JSONParser.parseDirectMessage(responseModel.getBody());
            } catch (JSONException e) {
                // The stack trace is printed and the task still completes, reporting null to the
                // listener.
                e.printStackTrace();
            }
            return list;
        }

        return null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(MessageModel messageModel) {
        super.onPostExecute(messageModel);

        if (callback != null)
            callback.onTaskFinished(messageModel);
    }
}
