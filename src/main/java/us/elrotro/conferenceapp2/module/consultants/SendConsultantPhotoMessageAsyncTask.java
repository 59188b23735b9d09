/*
 * Uploads a photo message to one consultant and returns the created message parsed from the reply.
 * Callers set componentId, consultantId, umidok and fileUrl; the background step hands them with a
 * photo endpoint URL to ServerManager.sendConsultantPhotoMessage. The listener given to execute is
 * kept in a field and gets the result, or null on any failure, in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.consultants;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendConsultantPhotoMessageAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, ConsultantMessageModel> {
    public static final String TAG = SendConsultantPhotoMessageAsyncTask.class.getCanonicalName();

    private String componentId;
    private String consultantId;
    private String umidok;
    private String fileUrl;

    /**
     * Filled from the first execute argument in doInBackground and used only in onPostExecute.
     */
    private AsyncTaskListener callback = null;

    public SendConsultantPhotoMessageAsyncTask() {
        super(TAG);
    }


    public SendConsultantPhotoMessageAsyncTask(boolean forbidParallelExecution) {
        super(TAG, forbidParallelExecution);
    }

    public SendConsultantPhotoMessageAsyncTask(boolean forbidParallelExecution, boolean showProgress) {
        super(TAG, forbidParallelExecution, showProgress);
    }


    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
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

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns null when cancelled before or after the upload, when no response arrives, when the
     * status is neither 200 nor 201, or when the body fails to parse.
     */
    protected ConsultantMessageModel doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            this.callback = params[0];
        }
        if (isCancelled()) return null;
        ConsultantMessageModel consultantMessageModel = null;
        // Example: component "7" posts to CONFIGURATION_CONSULTANTS + "/7/messages/photo";
        // componentId is also passed as its own argument besides being in the URL.
        ServerResponseModel serverResponseModel = ServerManager.getInstance().
                sendConsultantPhotoMessage(Constant.CONFIGURATION_CONSULTANTS + "/" + componentId + "/" + "messages" + "/" + "photo",
                        componentId,
                        consultantId,
                        umidok,
                        fileUrl);
        // The cancel check after the call drops a result that arrives for a task cancelled during
        // the upload.
        if (isCancelled() || serverResponseModel == null) return consultantMessageModel;
        if (serverResponseModel.getStatusCode() == 200 || serverResponseModel.getStatusCode() == 201) {//success
            try {
                // Returning the parsed message here skips the null local, which stays null on
                // every other path.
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


}
