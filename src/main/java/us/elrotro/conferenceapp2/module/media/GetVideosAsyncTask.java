/*
 * Refreshes the stored videos of one media category from the server, using an ETag to avoid
 * reparsing unchanged data. Callers set componentId and categoryId before execute and pass the
 * listener as the execute argument. doInBackground loads
 * CONFIGURATION_MEDIA/componentId/videos/categoryId and sends the last ETag saved under the videos
 * key for that component. On a 200 response whose ETag is new or missing, it replaces the
 * category's VideoModel rows through JSONParser.parseMediaVideos and then saves the ETag. The
 * method returns true for any 200 response and false in every other case. onPostExecute forwards
 * the result to the listener.
 */
package us.elrotro.conferenceapp2.module.media;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetVideosAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = GetPhotosAsyncTask.class.getName();
    /**
     * Last path segment of the request, and the category whose VideoModel rows are cleared before
     * parsing.
     */
    private String categoryId;
    /**
     * Part of the URL and of the videos preference key, so one ETag is kept per component for
     * videos, separate from photos and sounds.
     */
    private String componentId;
    private AsyncTaskListener callback = null;

    public GetVideosAsyncTask() {
        // Logger TAG
        super(TAG);
    }

    public GetVideosAsyncTask(boolean canRunInParallel) {
        // Logger TAG
        super(TAG, canRunInParallel);
    }

    public GetVideosAsyncTask(boolean noNetworkNeeded, boolean insideConference) {
        // Logger TAG
        super(TAG, noNetworkNeeded, insideConference);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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
    protected Boolean doInBackground(AsyncTaskListener... listeners) {
        if (listeners != null) {
            this.callback = listeners[0];
        }

        // Checked before and after the network call, so a cancel that arrives during the request
        // leaves the database untouched.
        if (!isCancelled()) {
            SharedPrefManager pref = SharedPrefManager.getInstance();
            // The ETag from the last successful videos parse is sent with the request.
            String lastEtag = pref.getString("PREF_LAST_MEDIA_VIDEOS_DOWNLOAD_" + componentId, "");
            ServerResponseModel response = ServerManager.getInstance().loadPageWithBasicAuthentication(Constant.CONFIGURATION_MEDIA + "/" + componentId + "/videos/" + categoryId, lastEtag);

            if (!isCancelled()) {
                if (response != null && response.getStatusCode() == 200) {
                    try {
                        String etag = response.getEtag();
                        // A response with no ETag is always reparsed. One equal to the saved value
                        // skips the delete and the parse but still returns true.
                        if (etag == null || !etag.equals(lastEtag)) {
                            // Old rows for the category are deleted before parsing; a
                            // JSONException after this returns false with them already gone, and
                            // the ETag unsaved, so the next run loads them again.
                            VideoModel.deleteWithCategoryId(categoryId);
                            String sJsonObj = response.getBody();
                            JSONParser.parseMediaVideos(sJsonObj);
                            // Stored only after parseMediaVideos completes without an exception.
                            pref.set("PREF_LAST_MEDIA_VIDEOS_DOWNLOAD_" + componentId, etag);
                            return true;
                        }
                        return true;
                    } catch (JSONException e) {
                        return false;
                    }
                }
            }
        }
        // Returned when the task is cancelled, the response is null, or the status code is not
        // 200.
        return false;
    }

    @Override
    protected void onProgressUpdate(String... progressData) {
        super.onProgressUpdate(progressData);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The callback runs only if a listener was given to execute.
            callback.onTaskFinished(result);
        }
    }
}
