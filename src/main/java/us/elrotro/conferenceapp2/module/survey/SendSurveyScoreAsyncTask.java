/*
 * Posts the user's survey answers to the server in the background and reports whether the server
 * accepted them. Before running, the caller sets componentId, surveyId and questionAnswers.
 * doInBackground flattens questionAnswers into a JSON array with prepareJSONArray and wraps it
 * with ServerManager.prepareJSONDataString. It then posts to
 * CONFIGURATION_SURVEYS/componentId/responses/surveyId and treats only a 201 whose body
 * JSONParser.parseSurveyScores accepts as success. onPostExecute passes that boolean to the
 * listener given as the first execute argument.
 */
package us.elrotro.conferenceapp2.module.survey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendSurveyScoreAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = SendSurveyScoreAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String answer;
    private String surveyId;
    private String componentId;
    /**
     * Outer list of groups, each an inner list of answers; prepareJSONArray calls size() on it, so
     * it must be non-null by the time the task runs.
     */
    private List<ArrayList<SurveyScoreObject>> questionAnswers;

    public SendSurveyScoreAsyncTask() {

        super(TAG);

    }

    public SendSurveyScoreAsyncTask(boolean serial) {

        super(TAG, serial);

    }

    public SendSurveyScoreAsyncTask(boolean serial, boolean isCancelable) {

        super(TAG, serial, isCancelable);

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {

        if (params != null) {
            // The listener is captured before any early return, so a failed payload build can
            // still be reported as false.
            callback = params[0];
        }
        Boolean success = false;


        if (!this.isCancelled()) {

            String jsonData;
            try {
                // A JSONException while building the payload ends the task with false before any
                // request is sent.
                jsonData = ServerManager.prepareJSONDataString(this.prepareJSONArray());
            } catch (JSONException e) {
                return false;
            }

            ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_SURVEYS + "/" + this.componentId + "/responses/" + this.surveyId, jsonData, false);

            // Unlike the scores fetch, this accepts only 201; a 200 here counts as failure.
            if (!this.isCancelled() && response != null && response.getStatusCode() == 201) {
                try {

                    // The reply to the post is fed to the same score parser as the fetch task, so
                    // a successful send also runs the scores parse on the returned body.
                    JSONParser.parseSurveyScores(response.getBody());

                    success = true;

                } catch (JSONException e) {

                    // unparsable body counts as a failed request
                }

            }

        }


        return success;
    }

    public List<ArrayList<SurveyScoreObject>> getQuestionAnswers() {
        return questionAnswers;
    }

    public void setQuestionAnswers(List<ArrayList<SurveyScoreObject>> questionAnswers) {
        this.questionAnswers = questionAnswers;
    }

    @Override
    protected void onProgressUpdate(String... args) {

        super.onProgressUpdate(args);

    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        if (this.callback != null) {
            this.callback.onTaskFinished(result);
        }

    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Flattens the nested groups into one array in order, one object per answer: for [[a, b], [c]]
     * the result is [a, b, c]. An empty outer list yields [] and the post still goes out.
     */
    private JSONArray prepareJSONArray() throws JSONException {

        JSONArray jsonData = new JSONArray();

        for (int i = 0; i < questionAnswers.size(); i++) {

            List<SurveyScoreObject> list = questionAnswers.get(i);

            for (SurveyScoreObject surveyScoreObject : list) {

                // org.json drops a key whose value is null, so an answer with no text response is
                // sent without that key.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("surveys_question_id", surveyScoreObject.getSurveysQuestionId());
                jsonObject.put("survey_id", surveyScoreObject.getSurveyId());
                jsonObject.put("surveys_answer_id", surveyScoreObject.getSurveysAnswerId());
                jsonObject.put("text_response", surveyScoreObject.getTextResponse());
                jsonData.put(jsonObject);

            }

        }

        return jsonData;

    }

}
