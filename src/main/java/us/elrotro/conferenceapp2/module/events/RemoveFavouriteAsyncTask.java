/*
 * Sends a delete request to the server for one favourite and reports whether the server accepted
 * it. The favourite is addressed by a component id and a numeric id that the caller sets before
 * running the task. The listener passed to execute is captured in the background step and is
 * called with the Boolean result once the task finishes.
 */
package us.elrotro.conferenceapp2.module.events;

import java.net.HttpURLConnection;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class RemoveFavouriteAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean>
{
    public static final String TAG = RemoveFavouriteAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    /**
     * componentId and id form the last two path segments of the request, so both must be set
     * before execute. An unset id becomes the text "null" in the path through string
     * concatenation.
     */
    private String componentId;
    private Integer id;

    public RemoveFavouriteAsyncTask()
    {
        super(TAG);
    }
    public RemoveFavouriteAsyncTask(boolean addToQueue)
    {
        super(TAG, addToQueue);
    }
    public RemoveFavouriteAsyncTask(boolean addToQueue, boolean beforeRest)
    {
        super(TAG, addToQueue, beforeRest);
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params)
    {
        // The first argument is kept as the callback so that onPostExecute can report to it; any
        // further arguments are ignored.
        if(params != null) callback = params[0];
        if(isCancelled()) return false;

        // For example, componentId "c7" and id 12 give the path CONFIGURATION_FAVOURITES +
        // "/c7/12".
        ServerResponseModel responseModel = ServerManager.getInstance().deleteJSONToServer(Constant.CONFIGURATION_FAVOURITES + "/" + componentId + "/" + id, true);

        // Both 200 and 201 count as success; a null response or any other status returns false.
        if(responseModel != null &&
                (responseModel.getStatusCode() == HttpURLConnection.HTTP_OK ||
                responseModel.getStatusCode() == HttpURLConnection.HTTP_CREATED))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean responseModel)
    {
        super.onPostExecute(responseModel);

        if (callback != null) callback.onTaskFinished(responseModel);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
