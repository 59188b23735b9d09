/*
 * Posts the signed-in user's vote on a question and returns the server's RateModel, or null, to
 * the listener given as the first execute argument. Callers set rateModel and componentId before
 * running; the fragment adds the returned model to the adapter's vote list.
 */
package us.elrotro.conferenceapp2.module.events;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class RateQuestionAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, RateModel> {
    public static final String TAG = RateQuestionAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String componentId;
    private String eventId;
    private RateModel rateModel;

    public RateQuestionAsyncTask() {
        super(TAG);
    }

    public RateQuestionAsyncTask(boolean fullProgress) {
        super(TAG, fullProgress);
    }

    public RateQuestionAsyncTask(boolean fullProgress, boolean showToast) {
        super(TAG, fullProgress, showToast);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected RateModel doInBackground(AsyncTaskListener... params) {
        // One Gson is used for both directions, so snake_case names match each way: a field named
        // questionId would be written and read as question_id.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // The listener must be the first execute argument; onPostExecute passes the result to it.
        if (params != null) this.callback = params[0];
        if (!isCancelled()) {
            // The vote is wrapped in DataObject before serializing. For componentId "7" the post
            // goes to the questions base followed by /7/votes. A task cancelled first skips the
            // request and returns null.
            ServerResponseModel serverResponse = ServerManager.getInstance().postJSONToServer(
                    Constant.CONFIGURATION_QUESTIONS + "/" + componentId + "/votes", gson.toJson(new DataObject(rateModel)), true);
            // Only a 200 or 201 body is parsed. Any other status, a parse failure or a missing
            // response gives null, which the caller treats as a failed vote.
            if (serverResponse != null && (serverResponse.getStatusCode() == 200 || serverResponse.getStatusCode() == 201)) {
                try {
                    return gson.fromJson(serverResponse.getBody(), RateModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(RateModel result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public RateModel getRateModel() {
        return rateModel;
    }

    public void setRateModel(RateModel rateModel) {
        // Must be set before the task runs, because doInBackground serializes it into the request.
        this.rateModel = rateModel;
    }
}
