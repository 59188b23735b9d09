/*
 * Fetches one page of messages between the current user and one consultant, older or newer than a
 * timestamp, using an etag cache. Callers set componentId, consultantId, timestamp and loadMore
 * before execution; the listener passed to execute is stored in the background step and is called
 * from onPostExecute with the list. The etag is shared through SharedPrefManager under a key built
 * from componentId only, so every consultant, timestamp and direction in one component reads and
 * replaces the same stored value.
 */
package us.elrotro.conferenceapp2.module.consultants;

import java.util.List;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetConsultantsMessagesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, List<ConsultantMessageModel>> {
    public static final String TAG = GetConsultantsMessagesAsyncTask.class.getSimpleName();

    private String componentId;

    private String consultantId;
    private long timestamp;

    /**
     * true maps to the "older" path segment and false to "later".
     */
    private boolean loadMore;//false = load newer messages

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Set in doInBackground from the first execute argument and read in onPostExecute, so the
     * listener stays null until the task runs.
     */
    private AsyncTaskListener callback = null;

    public GetConsultantsMessagesAsyncTask() {
        super(TAG);
    }

    public GetConsultantsMessagesAsyncTask(boolean forbidParallelExecution) {
        super(TAG, forbidParallelExecution);
    }

    public GetConsultantsMessagesAsyncTask(boolean forbidParallelExecution, boolean showProgress) {
        super(TAG, forbidParallelExecution, showProgress);
    }


    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns null when cancelled, when there is no response, when the status is anything but 200,
     * when the etag is unchanged, or when parsing fails. A list is returned only for a 200 with a
     * new etag and a body that parses.
     */
    protected List<ConsultantMessageModel> doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            this.callback = params[0];
        }
        if (isCancelled()) return null;
        List<ConsultantMessageModel> consultantMessageModelList = null;
        // An empty string is sent when no etag is stored for this component, which is the case on
        // the first load.
        String etag = SharedPrefManager.getInstance().getString("PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_" + componentId, "");
        // Example: component "7", consultant "3", user "12", timestamp 1000 and loadMore true give
        // CONFIGURATION_CONSULTANTS + "/7/messages/3/12/1000/older".
        ServerResponseModel serverResponseModel = ServerManager.getInstance().loadPageWithBasicAuthentication(Constant.CONFIGURATION_CONSULTANTS + "/" +
                componentId + "/" + "messages" + "/" + consultantId + "/" + MainUserModel.getInstance().getId() + "/" + timestamp+ "/"+(loadMore ? "older" : "later"), etag);
        if (isCancelled() || serverResponseModel == null) return consultantMessageModelList;
        // Only 200 counts here; a 201 falls through and returns null.
        if (serverResponseModel.getStatusCode() == 200) {//success
            try {
                etag = serverResponseModel.getEtag();
                // A null etag never matches, so the body is parsed and null is then stored as the
                // etag.
                if (etag != null && etag.equals(SharedPrefManager.getInstance().getString("PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_" + componentId, ""))) {
                    //Same etag, that means that there is no need of update
                } else {
                    // The etag is saved after parsing, so a body that fails to parse is asked for
                    // again next time.
                    consultantMessageModelList = JSONParser.parseConsultantsMessages(serverResponseModel.getBody());
                    SharedPrefManager.getInstance().set("PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_" + componentId, etag);

                }
            } catch (JSONException e) {
                return consultantMessageModelList;
            }

        }
        return consultantMessageModelList;
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(List<ConsultantMessageModel> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    public String getComponentId() {
        return componentId;
    }

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
