/*
 * Fetches the counter configuration for this app from the server in the background, parses its
 * JSON body into CounterObject items and passes them to a listener when done. The listener is the
 * first argument passed to execute. It is captured in doInBackground and used in onPostExecute. A
 * missing or unmodified response, or unparsable JSON, yields a null result, which is handed to the
 * listener in the same way as a list.
 */
package us.elrotro.conferenceapp2.module;

import java.util.List;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class UpdateCountersAsyncTask extends AsyncTaskBase <AsyncTaskListener, String, List<CounterObject>> {
	
	public final static String TAG = UpdateCountersAsyncTask.class.getName();
	
	/**
	 * Set on the background thread and read in onPostExecute. It stays null when execute got no
	 * listener, and then the result is passed to no one.
	 */
	private AsyncTaskListener callback = null;
	private List<CounterObject> counters;
	
	public UpdateCountersAsyncTask() {
		super(TAG);
	}
	
	public UpdateCountersAsyncTask(boolean showMessageOnNetworkFailure) {
		super(TAG, showMessageOnNetworkFailure);
	}
	
	public UpdateCountersAsyncTask(boolean showMessageOnNetworkFailure, boolean doNotRunIfTaskActive) {
		super(TAG, showMessageOnNetworkFailure, doNotRunIfTaskActive);
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
	
	@Override
	protected List<CounterObject> doInBackground(AsyncTaskListener... params) {
		// Only the first listener is kept. Calling with no arguments gives an empty array, and
		// then no listener is set.
		if(params != null && params.length > 0) {
    		callback  = params[0];
    	}
		
		ServerManager serverManager;
		
    	// Checked before the request, so a task cancelled by now makes no network call.
    	if(isCancelled()) {
    		return null;
    	}
    	else {
    		serverManager = ServerManager.getInstance();
    	}
    	
    	// load data
        ServerResponseModel imagerier = serverManager.loadPageWithBasicAuthentication(Constant.CONFIGURATION_COUNTERS + "/" + Constant.APP_ID, null);
        
        // Only a response whose isModified() is true is parsed. Otherwise the result is null, so
        // null covers both no new data and a parse failure.
        if(imagerier != null && imagerier.isModified()) {
	        try {
	        	// The parsed list is also kept in the counters field.
	        	counters = JSONParser.parseCounters(imagerier.getBody());
	        	return counters;
			} catch (JSONException e) {
				return null;
			}
        }
		return null;
	}
	
	@Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }
	
	@Override
    protected void onPostExecute(List<CounterObject> result)  {
        super.onPostExecute(result);
        
        if(callback != null) {
        	callback.onTaskFinished(result);
        }
	}
}
