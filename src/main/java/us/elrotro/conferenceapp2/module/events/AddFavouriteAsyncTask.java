/*
 * Marks one object as a favourite on the server and reports success as a Boolean. Callers set
 * componentId, objectId and objectType; doInBackground builds a JSON body, posts it to the
 * favourites endpoint and hands the reply to JSONParser.parseAddFavourites. The listener given to
 * execute is stored and receives true or false in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.events;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class AddFavouriteAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = AddFavouriteAsyncTask.class.getCanonicalName();

    private String objectId;

    private String objectType;

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    private String componentId;

    /**
     * Assigned from the first execute argument in doInBackground and read in onPostExecute.
     */
    private AsyncTaskListener callback = null;

    public AddFavouriteAsyncTask() {
        super(TAG);
    }

    public AddFavouriteAsyncTask(boolean forbidParallelExecution) {
        super(TAG, forbidParallelExecution);
    }

    public AddFavouriteAsyncTask(boolean forbidParallelExecution, boolean showProgress) {
        super(TAG, forbidParallelExecution, showProgress);
    }


    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns false when the body cannot be built, when cancelled before posting, when no response
     * arrives, when the status is neither 200 nor 201, or when the reply fails to parse.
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
        // No cancel check follows this call, so a reply that arrives after cancellation is still
        // parsed.
        ServerResponseModel serverResponseModel = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_FAVOURITES, data, true);
        if (serverResponseModel == null) return false;
        if (serverResponseModel.getStatusCode() == 200 || serverResponseModel.getStatusCode() == 201) {//success
            try {
                // The parser's output is not kept; only whether it throws decides between true and
                // false.
                JSONParser.parseAddFavourites(serverResponseModel.getBody());
            } catch (JSONException e) {
                return false;
            }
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
        object.put("object_id", objectId);
        object.put("object_type", objectType);
        // user_id is added only for a logged-in user, so a guest's request goes out without it.
        if(MainUserModel.getInstance().isLogged()){
            object.put("user_id", MainUserModel.getInstance().getId());
        }
        return object;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

}
