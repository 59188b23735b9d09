/*
 * Sends the details of a photo booth upload to the server as JSON and parses the reply into a
 * PhotoBoothPhotoModel, working off the main thread. The caller sets componentId, uploadPhotoId
 * and description before executing and passes an AsyncTaskListener as the execute argument.
 * doInBackground keeps that listener, builds and posts the JSON, and returns the parsed photo.
 * onPostExecute then hands the result to the listener; the result stays null when building the
 * JSON, the request or the parsing fails.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendUserPhotoDataAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, PhotoBoothPhotoModel> {
	public static final String TAG = SendUserPhotoDataAsyncTask.class.getName();

    /**
     * Set only by a successful parse; every failure path returns it unchanged.
     */
    private PhotoBoothPhotoModel takenPhoto = null;
	private AsyncTaskListener callback = null;
	private String componentId;
	private int uploadPhotoId;
	private String description;


	public SendUserPhotoDataAsyncTask() {
        super(TAG);
    }

	public SendUserPhotoDataAsyncTask(boolean showDialog) {
        super(TAG, showDialog);
    }

	public SendUserPhotoDataAsyncTask(boolean showDialog, boolean resumeOnError) {
		super(TAG, showDialog, resumeOnError);
	}


	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}


	public void setDescription(String description) {
		this.description = description;
	}

	public int getUploadPhotoId() {
		return uploadPhotoId;
	}

	public void setUploadPhotoId(int uploadPhotoId) {
		this.uploadPhotoId = uploadPhotoId;
	}

	public void setUser(UserModel userModel) {}


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PhotoBoothPhotoModel doInBackground(AsyncTaskListener ... callback) {
	    if (callback != null && callback.length > 0) {
		    this.callback = callback[0];
	    }

        // Cancellation is checked before the JSON is built and again before the network call, so a
        // cancelled task skips the post.
        if (!isCancelled()) {
            String jsonData;

            try {
                JSONObject jsonObject = prepareJSONObject();
                jsonData = ServerManager.prepareJSONDataString(jsonObject);
            } catch (JSONException e) {
                // application error
                return takenPhoto;
            }

            if (!isCancelled()) {
	            ServerResponseModel serverResponse = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_PHOTO_BOOTH + "/" + componentId, jsonData, true);
                // A null response or any status other than 200 or 201 counts as failure.
                if (serverResponse == null || !(serverResponse.getStatusCode() == 200 || serverResponse.getStatusCode() == 201)) {
                    // server error
                    return takenPhoto;
                }

                try {
                    takenPhoto = JSONParser.parseUserPhoto(serverResponse.getBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return takenPhoto;
                }
            }
        }

        return takenPhoto;
    }



    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(PhotoBoothPhotoModel result) {
        super.onPostExecute(result);

	    if (callback != null) {
		    callback.onTaskFinished(result);
	    }
    }


    /**
     * Uses the values from the setters plus the app id and the current user's id. uploadPhotoId is
     * 0 if never set. JSONObject.put with a null value drops the key, so an unset componentId or
     * description is left out of the payload.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("app_id", Constant.APP_ID);
	    jsonObject.put("component_id", componentId);
	    jsonObject.put("upload_id", uploadPhotoId);
	    jsonObject.put("description", description);
	    jsonObject.put("user_id", MainUserModel.getInstance().getId());

        return jsonObject;
    }

}
