/*
 * Posts a search query as JSON on a background thread to the multi-event search endpoint for the
 * app id in BuildConfig. It hands the parsed conference list to the listener passed to execute.
 * setQuery must be called before execute, because prepareJSONObject reads the field in the
 * background. doInBackground returns null when the body cannot be built, when there is no
 * response, when the status is not 200 or 201, or when parsing fails. onPostExecute forwards that
 * null result to the callback the same way.
 */
package us.elrotro.conferenceapp2.mother;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceappdemo.BuildConfig;

public class QueryConferenceAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Object> {

    public static final String TAG = QueryConferenceAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String query;

    public QueryConferenceAsyncTask() {
        super(TAG);
    }

    public QueryConferenceAsyncTask(boolean isHttp) {
        super(TAG, isHttp);
    }

    public QueryConferenceAsyncTask(boolean isHttp, boolean isRemote) {
        super(TAG, isHttp, isRemote);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(AsyncTaskListener... params) {

        // The first listener argument becomes the callback that onPostExecute calls on the main
        // thread.
        if (params != null)
            this.callback = params[0];

        String jsonData = null;
        try {
            jsonData = ServerManager.prepareJSONDataString(prepareJSONObject());
        } catch (JSONException e) {
            return null;
        }

        // The URL is built as MULTIEVENTS_GET, then the MOTHER_APP_ID, then "/search".
        ServerResponseModel result = ServerManager.getInstance().postJSONToServer(Constant.MULTIEVENTS_GET + "/" + BuildConfig.MOTHER_APP_ID + "/search", jsonData, true);

        // Both 200 and 201 count as success; any other status, or a null response, falls through
        // to return null.
        if (result != null && (result.getStatusCode() == 201 || result.getStatusCode() == 200)) {

            try {
                return JSONParser.parseMotherConferences(result.getBody());
            } catch (IOException e) {
                return null;
            }

        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Runs on the main thread; a null result here means the request or the parsing failed.
        if (callback != null)
            callback.onTaskFinished(result);

    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("query", this.query);

        return obj;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
