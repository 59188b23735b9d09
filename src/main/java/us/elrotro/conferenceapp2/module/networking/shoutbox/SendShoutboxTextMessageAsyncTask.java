/*
 * Posts a text message to a shoutbox channel in the background and delivers the message parsed
 * from the reply to a listener. Callers set componentId, channelId, text and umidok, then execute
 * with the listener as first argument. doInBackground builds a JSON body with prepareJSONObject,
 * serialises it with ServerManager.prepareJSONDataString, posts it to the channel path and parses
 * a 200 or 201 reply. onPostExecute passes the result, or null, on to the listener.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.MessageWithUserObject;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendShoutboxTextMessageAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, MessageWithUserObject> {

    public static final String TAG = SendShoutboxTextMessageAsyncTask.class.getCanonicalName();

    private AsyncTaskListener callback = null;
    private String componentId;
    private String channelId;
    private String text;
    private String umidok;

    public SendShoutboxTextMessageAsyncTask() {
        super(TAG);
    }

    public SendShoutboxTextMessageAsyncTask(boolean mustBeSerialized) {
        super(TAG, mustBeSerialized);
    }

    public SendShoutboxTextMessageAsyncTask(boolean mustBeSerialized, boolean useThreadPool) {
        super(TAG, mustBeSerialized, useThreadPool);
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUmidok() {
        return umidok;
    }

    public void setUmidok(String umidok) {
        this.umidok = umidok;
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

    @Override
    protected MessageWithUserObject doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener passed to execute is kept; onPostExecute reads it later.
            callback = params[0];
        }
        if (!isCancelled()) {
            JSONObject postData = null;
            String postDataString;
            // Building or serialising the body can throw JSONException; the task then returns null
            // at once without contacting the server.
            try {
                postData = prepareJSONObject();
                postDataString = ServerManager.prepareJSONDataString(postData);
            } catch (JSONException e) {
                return null;
            }

            if (!isCancelled()) {
                // Example path: componentId "7" and channelId "3" give CONFIGURATION_NETWORKING +
                // "/7/messages/channel/3"; the serialised JSON string is the request body.
                ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_NETWORKING + "/" + componentId + "/messages/channel/" + channelId, postDataString, true);
                // A second cancellation check after the blocking post discards the reply, so a
                // cancelled task returns null even if the server stored the message.
                if (!isCancelled()) {
                    if (response != null) {
                        // Both 200 and 201 are parsed; any other code or a null response gives
                        // null.
                        if (response.getStatusCode() == 200 || response.getStatusCode() == 201) {
                            try {
                                return JSONParser.parseShoutboxChannelMessage(response.getBody());
                            } catch (JSONException e) {
                                // A malformed reply body is logged and falls through to return
                                // null, the same result the listener sees for a failed request.
                                e.printStackTrace();
                            }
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
    protected void onPostExecute(MessageWithUserObject result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    /**
     * Fields sent are app_id from Constant, component_id, from_id read from the MainUserModel
     * singleton at call time, umidok and text. With org.json, putting a null value removes the
     * key, so an unset text or umidok is left out of the body rather than sent as null.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_id", Constant.APP_ID);
        jsonObject.put("component_id", componentId);
        jsonObject.put("from_id", MainUserModel.getInstance().getId());
        jsonObject.put("umidok", umidok);
        jsonObject.put("text", text);
        return jsonObject;
    }
}
