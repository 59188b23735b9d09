/*
 * Fetches an event's current rate from the schedule server. Callers must set the component and
 * event ids before execute, because both are read only when doInBackground builds the URL. The
 * first execute argument becomes the listener, which onPostExecute calls with the parsed event or
 * null. An OK or Error analytics event records each request.
 */
package us.elrotro.conferenceapp2.module.events;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Task responsible for downloading the current rate of an event. The listener gets the stored
 * event with the new rate sum and count, or null.
 */
public class GetEventRateAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, EventModel> {
    public static final String TAG = GetEventRateAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String eventId;
    private String componentId;

    public GetEventRateAsyncTask() {
        super(TAG);
    }

    public GetEventRateAsyncTask(boolean fullProgress) {
        super(TAG, fullProgress);
    }

    public GetEventRateAsyncTask(boolean fullProgress, boolean showToast) {
        super(TAG, fullProgress, showToast);
    }

    @Override
    protected EventModel doInBackground(AsyncTaskListener... params) {
        // Only the first listener argument is kept; any further ones are ignored.
        if (params != null) {
            this.callback = params[0];
        }
        if (!isCancelled()) {
            // For component "7" and event "12" the path is the schedule base +
            // "/7/events/12/vote", sent with an empty second argument.
            ServerResponseModel serverResponse = ServerManager.getInstance().loadPageWithBasicAuthentication(
                    Constant.CONFIGURATION_SCHEDULE + "/" + componentId + "/events/" + eventId + "/vote", "");
            // Only status 200 counts as success; any other status, or no response at all, falls
            // through to the Error log.
            if (serverResponse != null && serverResponse.getStatusCode() == 200) {
                AnalyticsTrackers.getInstance().logEvent("Query Get Event Rate", "OK");
                try {
                    return JSONParser.parseEventRate(serverResponse.getBody());
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        // Reached when the task was cancelled, or when the response was null or not 200.
        AnalyticsTrackers.getInstance().logEvent("Query Get Event Rate", "Error");
        return null;
    }

    @Override
    protected void onPostExecute(EventModel result) {
        super.onPostExecute(result);
        // With no listener the result is dropped after the base class has handled it.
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
