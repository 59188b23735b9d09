/*
 * Fetches one user's favourite events from the favourites server. The component and user ids must
 * be set before execute, because they are read only while the URL is built. The first execute
 * argument becomes the listener, which onPostExecute calls with the parsed string or null.
 */
package us.elrotro.conferenceapp2.module.events;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Downloads another user's favourites and hands the listener their event ids as a quoted comma
 * list (see JSONParser.parseUserFavourites), or null.
 */
public class GetUserFavoritesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, String> {

    /**
     * For a top-level class the canonical name equals the plain class name, so the tag has the
     * same form as in the other tasks.
     */
    public static final String TAG = GetUserFavoritesAsyncTask.class.getCanonicalName();

    private AsyncTaskListener callback = null;

    private String componentId;
    private String userId;

    public GetUserFavoritesAsyncTask() {
        super(TAG);
    }

    protected String doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            this.callback = params[0];
        }
        // A task cancelled before it starts returns null without making a request.
        if (isCancelled())
            return null;
        ServerResponseModel serverResponseModel = ServerManager.getInstance().
                loadPageWithBasicAuthentication(Constant.CONFIGURATION_FAVOURITES + "/" + componentId + "/" + userId, "");
        if (serverResponseModel == null)
            return null;
        // Both 200 and 201 are accepted. Every other status, like a parse failure, yields null.
        if (serverResponseModel.getStatusCode() == 200 || serverResponseModel.getStatusCode() == 201) {//success
            try {
                return JSONParser.parseUserFavourites(serverResponseModel.getBody());
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
