/*
 * Downloads and parses the app configuration on a background thread and returns true only when
 * parsing succeeds. The caller's finish listener comes in as the single execute parameter.
 * doInBackground keeps it, and onPostExecute calls it after the base class has run its own
 * listeners and unregistered the task.
 */
package us.elrotro.conferenceapp2.configuration;

import android.content.Context;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Asynchronous task, which queries configuration service to download configuration
 */
public class DownloadConfigurationAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = "us.elrotro.conferenceapp2.configuration.DownloadConfigurationAsyncTask";
    private SharedPrefManager _prefManager;
    private AsyncTaskListener callback = null;
    private Context context;

    public DownloadConfigurationAsyncTask(Context context) {
        super(TAG);
        this.context = context;
        _prefManager = SharedPrefManager.getInstance();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }

        // The tag saved after the last successful parse is sent with the request. It is replaced
        // only when parsing succeeds, so after a failed parse the next request sends the older tag
        // again.
        String lastDownloadTag = _prefManager.getString("PREF_LAST_CONF_DOWNLOAD_", "");

        ConfigurationResponse response = ServerManager.getInstance().get(Constant.CONFIGURATION_MAIN + Constant.APP_ID, lastDownloadTag, context);
        if (response != null) {

            // The parser gets this task as an argument, and the client is closed once parsing
            // returns.
            boolean isDownloadAndProcessingSuccessful = JSONParser.parseConfiguration(response.getStream(), this);
            response.getClient().close();

            if (isDownloadAndProcessingSuccessful) {
                _prefManager.set("PREF_LAST_CONF_DOWNLOAD_", response.getEtag());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // super runs the listeners added through executeWhenFinished, marks the task finished and
        // unregisters it from AsyncTaskManager, all before the callback below runs.
        super.onPostExecute(aBoolean);
        if (callback != null) {
            callback.onTaskFinished(aBoolean);
        }
    }
}
