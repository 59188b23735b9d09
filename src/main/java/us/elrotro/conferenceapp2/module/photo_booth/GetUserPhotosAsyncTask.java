/*
 * The work runs in a fixed order: read the stored ETag for this component, fetch the gallery with
 * it, and only when the reply is 200 with a different ETag collect the liked photos, delete the
 * component's rows, parse the body, and finally save the new ETag. The Boolean result reaches the
 * listener in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import org.json.JSONException;

import java.util.HashMap;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Downloads the photo booth gallery of one component and replaces the stored photos when the
 * server ETag changed; the photos this user liked stay liked.
 */
public class GetUserPhotosAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = GetUserPhotosAsyncTask.class.getName();
    /**
     * Must be set before the task runs; it is part of both the preference key and the URL, and a
     * null id would become the text null in both.
     */
    private String componentId;
    private AsyncTaskListener callback = null;

    public GetUserPhotosAsyncTask() {
        super(TAG);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... listeners) {
        if (listeners != null && listeners.length > 0) {
            this.callback = listeners[0];
        }

        if (!isCancelled()) {
            SharedPrefManager pref = SharedPrefManager.getInstance();
            // One key for each component, so component 12 uses PREF_LAST_PHOTO_BOOTH_DOWNLOAD_12
            // and galleries never share an ETag; the default is an empty string when nothing has
            // been saved yet.
            String lastEtag = pref.getString("PREF_LAST_PHOTO_BOOTH_DOWNLOAD_" + componentId, "");
            ServerResponseModel response = ServerManager.getInstance().loadPageWithBasicAuthentication(Constant.CONFIGURATION_PHOTO_BOOTH + "/" + componentId, lastEtag);

            // Any reply other than 200, a 304 among them, ends in false and leaves the stored
            // photos as they are.
            if (!isCancelled() && response != null && response.getStatusCode() == 200) {
                String etag = response.getEtag();
                // A reply without an ETag always counts as changed, so the photos are rebuilt
                // every time.
                if (etag == null || !etag.equals(lastEtag)) {
                    try {
                        // Read before the rows go, so the parser can mark them liked again.
                        HashMap<String, PhotoBoothPhotoModel> likedPhotos = PhotoBoothPhotoModel.getAllLiked(componentId);
                        PhotoBoothPhotoModel.deleteWithModuleId(componentId);
                        JSONParser.parseUsersPhotos(response.getBody(), likedPhotos);
                        // Saved only after parsing succeeded, so a JSONException keeps the old
                        // ETag and the next run downloads the gallery again.
                        pref.set("PREF_LAST_PHOTO_BOOTH_DOWNLOAD_" + componentId, etag);
                    } catch (JSONException e) {
                        return false;
                    }
                }
                // Also true when the ETag is unchanged and nothing was rewritten, so the listener
                // learns only that the server answered 200.
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
