/*
 * Fetches the list of conferences for this build's mother app id in the background and reports it
 * to a listener. doInBackground keeps the first listener, loads the multi-events page, and parses
 * the body when the status is 200 or 201. Otherwise, or when parsing throws IOException, the
 * result stays null. onPostExecute then hands the result, null included, to the listener.
 */
package us.elrotro.conferenceapp2.mother;

import java.io.IOException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceappdemo.BuildConfig;

public class GetDedicatedConferencesAsyncTask
        extends AsyncTaskBase<AsyncTaskListener, String, Object> {

    public static final String TAG = GetDedicatedConferencesAsyncTask.class.getCanonicalName();

    private AsyncTaskListener callback = null;

    public GetDedicatedConferencesAsyncTask() {
        super(TAG);
    }

    public GetDedicatedConferencesAsyncTask(boolean canHideDialogOnCancel) {
        super(TAG, canHideDialogOnCancel);
    }

    public GetDedicatedConferencesAsyncTask(boolean canHideDialogOnCancel, boolean showDialog) {
        super(TAG, canHideDialogOnCancel, showDialog);
    }


    // PRE EXECUTE
    // Override this method to perform any action immediately before doInBackground function
    // Ex: initialize ui elements
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    // DO IN BACKGROUND
    @Override
    protected Object doInBackground(AsyncTaskListener... params) {
        Object conferences = null;

        // Get callback
        if (params != null) {
            // Only the first listener is kept, and it is the one called when the task ends.
            callback = params[0];
        }

        // Unlike the login lookup, this is a plain page load with no request body.
        ServerResponseModel response = ServerManager.getInstance()
                .loadPage(Constant.MULTIEVENTS_GET + "/" + BuildConfig.MOTHER_APP_ID);

        if (response != null && (response.getStatusCode() == 201
                || response.getStatusCode() == 200)) {

            try {
                conferences = JSONParser.parseMotherConferences(response.getBody());
            } catch (IOException e) {
            }
        }

        return conferences;
    }


    // ON PROGRESS UPDATE
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


    // ON POST EXECUTE
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
