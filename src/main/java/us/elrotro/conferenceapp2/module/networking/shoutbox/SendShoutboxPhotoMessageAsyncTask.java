/*
 * Uploads a photo message to a shoutbox channel in the background and delivers the message parsed
 * from the server's reply to a listener. Callers set componentId, channelId, umidok and fileUrl,
 * then execute with the listener as first argument. doInBackground passes these fields to
 * ServerManager.sendPhotoMessage and parses the reply. onPostExecute hands the
 * MessageWithUserObject, or null, to the listener.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.MessageWithUserObject;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendShoutboxPhotoMessageAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, MessageWithUserObject> {

    public static final String TAG = SendShoutboxPhotoMessageAsyncTask.class.getCanonicalName();

    private AsyncTaskListener callback = null;
    private String componentId;
    private String channelId;
    private String umidok;
    private String fileUrl;

    public SendShoutboxPhotoMessageAsyncTask() {
        super(TAG);
    }

    public SendShoutboxPhotoMessageAsyncTask(boolean mustBeSerialized) {
        super(TAG, mustBeSerialized);
    }

    public SendShoutboxPhotoMessageAsyncTask(boolean mustBeSerialized, boolean useThreadPool) {
        super(TAG, mustBeSerialized, useThreadPool);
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

    public String getUmidok() {
        return umidok;
    }

    public void setUmidok(String umidok) {
        this.umidok = umidok;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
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
            // The path ends in "/file": componentId "7" and channelId "3" give
            // CONFIGURATION_NETWORKING + "/7/messages/channel/3/file". componentId is also sent as
            // its own argument alongside umidok and fileUrl.
            ServerResponseModel response = ServerManager.getInstance().sendPhotoMessage(Constant.CONFIGURATION_NETWORKING + "/" + componentId + "/messages/channel/" + channelId + "/file", componentId, umidok, fileUrl);
            // A cancellation during the upload discards the reply and returns null, even when the
            // server accepted the photo.
            if (!isCancelled()) {
                if (response != null) {
                    // Both 200 and 201 count as success; any other status code or a null response
                    // leads to null.
                    if (response.getStatusCode() == 200 || response.getStatusCode() == 201) {
                        try {
                            return JSONParser.parseShoutboxChannelMessage(response.getBody());
                        } catch (JSONException e) {
                            // A malformed body is logged and the method falls through to return
                            // null, so the listener gets the same null as for a failed request.
                            e.printStackTrace();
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
}
