/*
 * Sends the user's app rating to the server off the main thread and reports whether it was
 * accepted. The caller sets the rate with setRate before executing, and passes an
 * AsyncTaskListener as the execute argument. doInBackground builds a JSON body, posts it to the
 * vote endpoint and logs an analytics event. onPostExecute then hands the Boolean result to the
 * stored listener.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class RateAppAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = RateAppAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private Context context;

    /**
     * Sent as the "rate" field of the request body; stays 0 if setRate is never called before
     * execute.
     */
    private int rate;

    public RateAppAsyncTask() {
        super(TAG);
    }

    public RateAppAsyncTask(boolean ignoreIsDataLoading) {
        super(TAG, ignoreIsDataLoading);
    }

    public RateAppAsyncTask(boolean ignoreIsDataLoading, boolean ignoreDismissDialog) {
        super(TAG, ignoreIsDataLoading, ignoreDismissDialog);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getRate() {
        return rate;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // Only the first listener passed to execute is kept; with a null argument array no
        // listener is stored and the result is dropped later.
        if (params != null) {
            callback = params[0];
        }
        // Cancellation is checked here and again before the network call, so a cancelled task
        // skips the post and ends on the error event below.
        if (!isCancelled()) {
            String jsonData = null;
            try {
                jsonData = ServerManager.prepareJSONDataString(prepareJSONObject());
            } catch (JSONException e) {
                // A JSON build failure returns false straight away, so no analytics event is
                // logged for it.
                return false;
            }

            if (!isCancelled()) {
                // The target path is CONFIGURATION_ABOUTS + "/" + APP_ID + "/vote".
                ServerResponseModel response = ServerManager.getInstance()
                        .postJSONToServer(us.elrotro.conferenceapp2.Constant.CONFIGURATION_ABOUTS +
                                "/" +
                                us.elrotro.conferenceapp2.Constant.APP_ID  +
                                "/" +
                                "vote", jsonData, true);
                // Only status 200 or 201 counts as success; a null response or any other status
                // falls through to the error path.
                if (response != null && (response.getStatusCode() == 200 || response.getStatusCode()==201)) {
                    AnalyticsTrackers.getInstance().logEvent("Query Rate Event", "OK");
                    return true;
                }
            }
        }
        // Reached after cancellation or a missing or unsuccessful response.
        AnalyticsTrackers.getInstance().logEvent("Query Rate Event", "Error");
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
            callback.onTaskFinished(result);
        }
    }

    /**
     * Produces a body such as {"app_id": APP_ID, "rate": 4}.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("app_id", us.elrotro.conferenceapp2.Constant.APP_ID);
        parameters.put("rate", rate);

        return parameters;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

}
