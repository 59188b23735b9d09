/*
 * Downloads the favourites list and hands it to JSONParser.parseMainUserFavourites, reporting
 * success as a Boolean. A logged-in user gets a user-specific URL, while a guest gets the
 * component-wide one. Both use the same stored etag under "PREF_LAST_FAVOURITES_DOWNLOAD", which
 * does not include the component, and the etag is replaced after each successful parse. The
 * listener given to execute receives the result in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.events;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class CheckUserFavouritesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = CheckUserFavouritesAsyncTask.class.getCanonicalName();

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

    public CheckUserFavouritesAsyncTask() {
        super(TAG);
    }

    public CheckUserFavouritesAsyncTask(boolean forbidParallelExecution) {
        super(TAG, forbidParallelExecution);
    }

    public CheckUserFavouritesAsyncTask(boolean forbidParallelExecution, boolean showProgress) {
        super(TAG, forbidParallelExecution, showProgress);
    }


    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            this.callback = params[0];
        }
        if (isCancelled())
            return false;
        SharedPrefManager prefManager = SharedPrefManager.getInstance();
        ServerResponseModel serverResponseModel = null;
        // Example: component "7" and logged-in user "12" load CONFIGURATION_FAVOURITES + "/7/12";
        // a guest loads CONFIGURATION_FAVOURITES + "/7".
        if (MainUserModel.getInstance().isLogged()) {
            serverResponseModel = ServerManager.getInstance().
                    loadPageWithBasicAuthentication(Constant.CONFIGURATION_FAVOURITES + "/" + componentId + "/" + MainUserModel.getInstance().getId(),
                            prefManager.getString("PREF_LAST_FAVOURITES_DOWNLOAD", ""));
        } else {
            serverResponseModel = ServerManager.getInstance().
                    loadPageWithBasicAuthentication(Constant.CONFIGURATION_FAVOURITES + "/" + componentId,
                            prefManager.getString("PREF_LAST_FAVOURITES_DOWNLOAD", ""));
        }
        if (serverResponseModel == null)
            return false;
        // Unlike the consultant messages task, the returned etag is not compared with the stored
        // one, so every 200 or 201 body is parsed.
        if (serverResponseModel.getStatusCode() == 200 || serverResponseModel.getStatusCode() == 201) {//success
            try {
                JSONParser.parseMainUserFavourites(serverResponseModel.getBody());
                // Saved only after a successful parse, so a body that fails to parse keeps the old
                // etag and gives false.
                prefManager.set("PREF_LAST_FAVOURITES_DOWNLOAD", serverResponseModel.getEtag());

            } catch (JSONException e) {
                return false;
            }
            return true;
        }
        // Any other status, a 304 included if the server sends one, gives false even though
        // nothing failed locally.
        return false;
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

}
