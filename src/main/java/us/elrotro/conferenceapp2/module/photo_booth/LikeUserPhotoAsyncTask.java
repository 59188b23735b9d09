/*
 * The caller sets the component, the photo id, like and likes, then runs the task with its
 * listener. doInBackground builds the JSON body from those fields and posts it to the photo's
 * likes URL, and it counts 200 or 201 as success. The Boolean then goes to the listener in
 * onPostExecute.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Posts a like, or the withdrawal of one, of a photo booth photo and reports to the listener
 * whether the server took it.
 */
public class LikeUserPhotoAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = LikeUserPhotoAsyncTask.class.getName();

    private AsyncTaskListener callback = null;
    private String componentId;
    private String uploadPhotoId;
    private boolean like;
    /**
     * Sent exactly as set, and 0 when setLikes was never called.
     */
    private int likes;

    public LikeUserPhotoAsyncTask() {
        super(TAG);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setUploadPhotoId(String uploadPhotoId) {
        this.uploadPhotoId = uploadPhotoId;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null && params.length > 0) {
            callback = params[0];
        }
        if (!isCancelled()) {
            String jsonData;
            try {
                // A failure to build the body ends the task with false before any request is made.
                jsonData = ServerManager.prepareJSONDataString(prepareJSONObject());
            } catch (JSONException e) {
                return false;
            }
            // Checked again so that a task cancelled while the body was being built makes no
            // request.
            if (!isCancelled()) {
                ServerResponseModel response = ServerManager.getInstance().postJSONToServer(
                        Constant.CONFIGURATION_PHOTO_BOOTH + "/" + componentId + "/" + uploadPhotoId + "/likes", jsonData, true);
                // A null response counts as failure, the same as any status other than 200 or 201.
                return response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201);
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

    /**
     * like true adds the given number of likes, false takes them back.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_id", Constant.APP_ID);
        jsonObject.put("component_id", componentId);
        // The user id is read from the MainUserModel singleton when the task runs, not when it was
        // set up.
        jsonObject.put("user_id", MainUserModel.getInstance().getId());
        jsonObject.put("like", like);
        jsonObject.put("likes", likes);
        return jsonObject;
    }
}
