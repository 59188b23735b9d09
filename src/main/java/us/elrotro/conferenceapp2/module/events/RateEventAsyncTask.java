/*
 * Posts one rating for an event and returns the parsed event. The caller sets componentId, eventId
 * and rate, then runs the task with a listener as its first parameter. doInBackground builds the
 * JSON body, posts it to the schedule path for that component and event, and parses the reply.
 * onPostExecute hands the result, or null, to the listener. Server outcomes are logged to
 * analytics as OK or Error.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Task responsible for sending the event rate
 */
public class RateEventAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, EventModel> {
    public static final String TAG = RateEventAsyncTask.class.getName();

    /**
     * Taken from the execute parameters; when none are given it stays null and the result is
     * dropped.
     */
    private AsyncTaskListener callback = null;
    private Context context;

    private String eventId;
    private String componentId;
    /**
     * Stays 0 when setRate is never called.
     */
    private int rate;

    public RateEventAsyncTask() {
        super(TAG);
    }

    public RateEventAsyncTask(boolean fullProgress) {
        super(TAG, fullProgress);
    }

    public RateEventAsyncTask(boolean fullProgress, boolean showToast) {
        super(TAG, fullProgress, showToast);
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected EventModel doInBackground(AsyncTaskListener... params) {
        // The listener must be the first execute argument; it is stored for onPostExecute.
        if (params != null) {
            this.callback = params[0];
        }
        String bodyJson;
        try {
            bodyJson = ServerManager.prepareJSONDataString(prepareJSONObject());
        } catch (JSONException e) {
            return null;
        }
        // A task cancelled before this point skips the request and ends in the Error branch below.
        if (!isCancelled()) {
            ServerResponseModel serverResponse = ServerManager.getInstance().postJSONToServer(
                    Constant.CONFIGURATION_SCHEDULE + "/" + componentId + "/events/" + eventId + "/vote", bodyJson, true);
            if (serverResponse == null) {
                AnalyticsTrackers.getInstance().logEvent("Query Rate Event", "Error");
                return null;
            }
            // Only 200 and 201 count as success; other codes fall through to the Error log. A
            // success body that fails to parse still logs OK but returns null.
            if (serverResponse.getStatusCode() == 200||serverResponse.getStatusCode() == 201) {
                AnalyticsTrackers.getInstance().logEvent("Query Rate Event", "OK");
                try {
                    return JSONParser.parseEventRate(serverResponse.getBody());
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        AnalyticsTrackers.getInstance().logEvent("Query Rate Event", "Error");
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * With componentId "7", eventId "12" and rate 4 this yields
     * {"component_id":"7","event_id":"12","rate":4}; org.json drops any key whose value is null.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("component_id", componentId);
        jsonObject.put("event_id", eventId);
        jsonObject.put("rate", rate);
        return jsonObject;
    }

    @Override
    protected void onPostExecute(EventModel result) {
        super.onPostExecute(result);
        // The listener receives null for any failure, so it must check before use.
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

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
