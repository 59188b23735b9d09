/*
 * Fetches a survey's scores from the server in the background and reports whether that worked. The
 * caller sets the component and survey ids, then runs the task with a listener as the first
 * parameter. doInBackground requests CONFIGURATION_SURVEYS/componentId/scores/surveyId and hands a
 * 200 response body to JSONParser.parseSurveyScores. onPostExecute then passes the boolean outcome
 * to that listener.
 */
package us.elrotro.conferenceapp2.module.survey;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetSurveyScoresAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = GetSurveyScoresAsyncTask.class.getName();
    /**
     * Taken from the first execute argument inside doInBackground and read in onPostExecute; while
     * it stays null, no one is told the result.
     */
    private AsyncTaskListener callback = null;
    /**
     * Both ids are joined into the request path as text, so they must be set before the task runs.
     */
    private String surveyId;
    private String componentId;

    public GetSurveyScoresAsyncTask() {

        super(TAG);

    }

    public GetSurveyScoresAsyncTask(boolean serial) {

        super(TAG, serial);

    }

    public GetSurveyScoresAsyncTask(boolean serial, boolean isCancelable) {

        super(TAG, serial, isCancelable);

    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {

        if (params != null) {
            // Only the first listener is kept; any further arguments are ignored.
            callback = params[0];
        }
        Boolean success = false;


        // Cancellation is checked before the request and again after it, so a task cancelled
        // during the network call never parses a body or reports true.
        if (!this.isCancelled()) {

            ServerResponseModel response = ServerManager.getInstance().loadPage(Constant.CONFIGURATION_SURVEYS + "/" + this.componentId + "/scores/" + this.surveyId);

            // Success needs all three: a non-null response, status exactly 200 and a body the
            // parser accepts; anything else leaves success false.
            if (!this.isCancelled() && response != null && response.getStatusCode() == 200) {
                try {

                    JSONParser.parseSurveyScores(response.getBody());

                    success = true;

                } catch (JSONException e) {

                    // unparsable body counts as a failed request
                }

            }

        }


        return success;
    }

    @Override
    protected void onProgressUpdate(String... args) {

        super.onProgressUpdate(args);

    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        // With no listener the result is dropped silently.
        if (this.callback != null) {
            this.callback.onTaskFinished(result);
        }

    }
}
