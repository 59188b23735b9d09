/*
 * Fetches one page of shoutbox messages for a channel in the background and hands the parsed list
 * to a listener. Callers set componentId, channelId, timestamp and loadMore before executing, and
 * pass the listener as the first execute argument. doInBackground builds the request path from
 * those fields and parses a 200 reply. onPostExecute then forwards the MessageListWithUsersObject,
 * or null when the request or parsing failed, to that listener.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.MessageListWithUsersObject;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetShoutboxMessagesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, MessageListWithUsersObject> {

    public static final String TAG = GetShoutboxMessagesAsyncTask.class.getSimpleName();

    private AsyncTaskListener callback = null;
    private String channelId;
    private String componentId;
    /**
     * Anchor for paging, sent as a path segment; loadMore picks whether messages before or after
     * it are requested.
     */
    private long timestamp;
    private boolean loadMore;

    public GetShoutboxMessagesAsyncTask() {
        super(TAG);
    }

    public GetShoutboxMessagesAsyncTask(boolean mustBeSerialized) {
        super(TAG, mustBeSerialized);
    }

    public GetShoutboxMessagesAsyncTask(boolean mustBeSerialized, boolean useThreadPool) {
        super(TAG, mustBeSerialized, useThreadPool);
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MessageListWithUsersObject doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener passed to execute is kept; it is read again in onPostExecute
            // on completion.
            callback = params[0];
        }
        // Cancellation is checked before and after the blocking request, so a task cancelled
        // during the call skips parsing and returns null; under AsyncTask rules a cancelled task
        // does not reach onPostExecute, so the listener is not told.
        if (!isCancelled()) {
            // With componentId "7", channelId "3", timestamp 1000 and loadMore true the path is
            // CONFIGURATION_NETWORKING + "/7/messages/channel/3/1000/older"; with loadMore false
            // it ends in "/later".
            ServerResponseModel response = ServerManager.getInstance().loadPageWithBasicAuthentication(Constant.CONFIGURATION_NETWORKING + "/" + componentId + "/messages/channel/" + channelId + "/" + timestamp + "/" + (loadMore ? "older" : "later"), null);
            if (!isCancelled()) {
                if (response != null) {
                    // Only status 200 is parsed; any other code, a null response or a
                    // JSONException falls through to return null.
                    if (response.getStatusCode() == 200) {
                        try {
                            return JSONParser.parseShoutboxChannelMessages(response.getBody());
                        } catch (JSONException e) {
                            // ignore
                        }
                    }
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
    protected void onPostExecute(MessageListWithUsersObject result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
