/*
 * Uploads one photo file to the server's photo booth endpoint in a background task. It passes the
 * parsed PhotoBoothObject, or null, to the AsyncTaskListener given as the first execute argument.
 * setFileUrl must be called before the task runs, because doInBackground reads fileUrl.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class UploadUserPhotoAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, PhotoBoothObject> {

    public static final String TAG = UploadUserPhotoAsyncTask.class.getName();
    private AsyncTaskListener callback = null;

    /**
     * Path of the photo to post; doInBackground reads it, so it must be set before execution.
     */
    String fileUrl;

    public UploadUserPhotoAsyncTask() {
        super(TAG);
    }

    public UploadUserPhotoAsyncTask(boolean autoRun) {
        super(TAG, autoRun);
    }

    public UploadUserPhotoAsyncTask(boolean autoRun, boolean useThreadPool) {
        super(TAG, autoRun, useThreadPool);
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
    protected PhotoBoothObject doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener is kept; onPostExecute uses it to deliver the result.
            callback = params[0];
        }
        if (!isCancelled()) {
            ServerResponseModel serverResponseModel = ServerManager.getInstance()
                    .postImageToServer(Constant.CONFIGURATION_UPLOAD + "/photo_booth", null, fileUrl);
            // Checked again after the blocking request, so a task cancelled during the upload
            // returns null without parsing.
            if (!isCancelled()) {
                if (serverResponseModel != null) {
                    if (serverResponseModel.getStatusCode() == 201 || serverResponseModel.getStatusCode() == 200) {
                        try {
                            return JSONParser.parseUserPhotoUpload(serverResponseModel.getBody());
                        } catch (JSONException e) {
                            return null;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(PhotoBoothObject result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
