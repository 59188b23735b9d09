/*
 * Downloads an event's questions from the questions server. The component and event ids must be
 * set before execute, because doInBackground reads them to build the URL. The first execute
 * argument becomes the listener, which receives the parsed QuestionsModel or null in
 * onPostExecute.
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

/**
 * Downloads the questions asked about an event, with their authors, and hands the listener the
 * parsed QuestionsModel, or null.
 */
public class GetQuestionsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, QuestionsModel> {
    public static final String TAG = GetQuestionsAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String componentId;
    private String eventId;

    public GetQuestionsAsyncTask() {
        super(TAG);
    }

    public GetQuestionsAsyncTask(boolean fullProgress) {
        super(TAG, fullProgress);
    }

    public GetQuestionsAsyncTask(boolean fullProgress, boolean showToast) {
        super(TAG, fullProgress, showToast);
    }

    @Override
    protected QuestionsModel doInBackground(AsyncTaskListener... params) {
        // The same naming policy as the question and vote requests.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Only the first listener argument is kept.
        if (params != null) this.callback = params[0];
        if (!isCancelled()) {
            // For component "7" and event "12" the path is the questions base + "/7/event/12".
            ServerResponseModel serverResponse = ServerManager.getInstance().loadPageWithBasicAuthentication(
                    Constant.CONFIGURATION_QUESTIONS + "/" + componentId + "/event/" + eventId, "");
            if (serverResponse != null && serverResponse.getStatusCode() == 200) {
                try {
                    // The naming policy maps JSON keys such as "app_id" or "photo_thumb_url" onto
                    // the fields appId and photoThumbUrl.
                    return gson.fromJson(serverResponse.getBody(), QuestionsModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // Reached on cancellation, on a null response, or on any status other than 200.
        return null;
    }

    @Override
    protected void onPostExecute(QuestionsModel result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
