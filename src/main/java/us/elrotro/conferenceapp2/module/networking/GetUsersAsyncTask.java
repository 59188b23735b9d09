package us.elrotro.conferenceapp2.module.networking;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * GetUsersAsyncTask class.
 */
public class GetUsersAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    /**
     * GetUsersAsyncTask's TAG.
     */
    public static final String TAG = GetUsersAsyncTask.class.getSimpleName();

    private AsyncTaskListener callback = null;

    private String componentId;

    /**
     * Instantiates a new Get users async task.
     */
    public GetUsersAsyncTask() {
        super(TAG);
    }

    /**
     * Instantiates a new Get users async task.
     *
     * @param isNetworkRequired the is network required
     */
    public GetUsersAsyncTask(boolean isNetworkRequired) {
        super(TAG, isNetworkRequired);
    }

    /**
     * Instantiates a new Get users async task.
     *
     * @param isNetworkRequired               the is network required
     * @param isParallelShouldBlockCallingTask the is parallel should block calling task
     */
    public GetUsersAsyncTask(boolean isNetworkRequired,
                             boolean isParallelShouldBlockCallingTask) {
        super(TAG, isNetworkRequired, isParallelShouldBlockCallingTask);
    }

    /**
     * Gets component id.
     *
     * @return the component id
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * Sets component id.
     *
     * @param componentId the component id
     */
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }

        if (!isCancelled()) {

            SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance();
            // The stored ETag is sent with the request; an empty string is used on the first
            // download.
            String etag = sharedPrefManager.getString("PREF_LAST_USERS_DOWNLOAD_", "");
            ServerResponseModel response = ServerManager.getInstance()
                    .loadPageWithBasicAuthentication(Constant.CONFIGURATION_USERS + "/global/" + Constant.APP_ID, etag);

            // Checks cancellation again after the network call, so a task cancelled during the
            // request neither saves the ETag nor parses the users.
            if (!isCancelled() && response != null && response.getStatusCode() == 200) {
                try {
                    String newEtag = response.getEtag();
                    // Parses only when the ETag changed or the server sent none; an identical ETag
                    // returns false, so false can mean "nothing new" as well as a failure.
                    if (newEtag == null || !newEtag.equals(etag)) {

                        // The new ETag is saved after parsing, so if parsing throws, the next run
                        // parses again; a null newEtag is stored as is.
                        JSONParser.parseUsers(response.getBody());

                        sharedPrefManager.set("PREF_LAST_USERS_DOWNLOAD_", newEtag);

                        return true;
                    }
                } catch (JSONException e) {
                    // A malformed body is reported as false, the same as no change, so the
                    // listener cannot tell the two cases apart.
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            // The listener is called on the UI thread with the result of doInBackground, including
            // false for cancellations and unchanged data.
            callback.onTaskFinished(result);
        }
    }
}
