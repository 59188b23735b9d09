/*
 * Downloads the news of one component in the background and stores it through
 * JSONParser.parseNews. doInBackground takes an optional listener, requests CONFIGURATION_NEWS
 * plus "/" plus componentId, and passes along the value saved under PREF_LAST_NEWS_DOWNLOAD_ plus
 * componentId, which is the ETag kept from the last successful parse. The outcome goes to the
 * listener in onPostExecute, and setComponentId must be called before the task runs because both
 * the path and the preference key use it.
 */
package us.elrotro.conferenceapp2.module.news;

import org.json.JSONArray;
import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/*
This class is responsible for downloading data from server and parsing it.
 */

public class UpdateNewsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

  public static final String TAG = UpdateNewsAsyncTask.class.getName();
  private String componentId;
  private AsyncTaskListener callback = null;

  public UpdateNewsAsyncTask() {
    super(TAG);
  }

  public UpdateNewsAsyncTask(boolean useProgressBar) {
    super(TAG, useProgressBar);
  }

  public UpdateNewsAsyncTask(boolean useProgressBar, boolean cancellable) {
    super(TAG, useProgressBar, cancellable);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Boolean doInBackground(AsyncTaskListener... params) {
    // Only the first listener passed to execute is kept; with none, the result is just not
    // reported.
    if (params!=null && params.length > 0) callback = params[0];


    if (isCancelled()) return false;

    SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance();

    String path= Constant.CONFIGURATION_NEWS+"/"+componentId;
    // On the first run for a component nothing is stored yet, so the default "" is sent.
    ServerResponseModel result = ServerManager.getInstance().loadPageWithBasicAuthentication(path, sharedPrefManager.getString("PREF_LAST_NEWS_DOWNLOAD_" + componentId, ""));

    // Checked again after the network call so that a cancelled task neither parses nor overwrites
    // the stored ETag.
    if (isCancelled()) return false;

    if (result != null) {
      //update parsing
      try {
        JSONParser.parseNews(new JSONArray(result.getBody()));
        // The ETag is saved only after parsing succeeds, so a JSONException or a null response
        // leaves the old value and the next run asks again with it.
        sharedPrefManager.set("PREF_LAST_NEWS_DOWNLOAD_" + componentId, result.getEtag());
        return true;
      } catch (JSONException e) {
        e.printStackTrace();
        return false;
      }
    }
    else {
      return false;
    }
  }

  @Override
  protected void onProgressUpdate(String... values) {
    super.onProgressUpdate(values);
  }

  public String getComponentId() {
    return componentId;
  }

  public void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  @Override
  protected void onPostExecute(Boolean postExecuteResult) {
    super.onPostExecute(postExecuteResult);
    // Reports true only when the response was parsed and its ETag stored; cancelled, empty or
    // malformed runs report false.
    if (callback != null) callback.onTaskFinished(postExecuteResult);
  }
}
