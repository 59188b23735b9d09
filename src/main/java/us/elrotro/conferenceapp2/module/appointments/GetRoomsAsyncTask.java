/*
 * Loads the rooms list for the configured app and passes the response body to
 * JSONParser.parseRooms, reporting only success or failure to a listener. The callback is taken
 * from the first execution parameter, and onPostExecute hands it the Boolean result.
 */
package us.elrotro.conferenceapp2.module.appointments;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Async task used for getting the rooms list
 */
public class GetRoomsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

	/**
	 * Task tag
	 */
	public static final String TAG = "us.elrotro.conferenceapp2.module.appointments.GetRoomsAsyncTask";

	/**
	 * Callback
	 */
	private AsyncTaskListener callback = null;

	public GetRoomsAsyncTask() {
		super(TAG);
	}

	/**
	 * Returns true only for a non-null 200 or 201 response whose body parses. A JSONException or
	 * cancellation returns false; no wider catch is present here, so other exceptions are not
	 * turned into false.
	 */
	@Override protected Boolean doInBackground(AsyncTaskListener... params) {

			if (params != null) {
				callback = params[0];
			}
			if (!isCancelled()) {
				ServerManager serverConnection = ServerManager.getInstance();
				// The query is appended to the rooms constant; for example, an APP_ID of 5 gives
				// "<rooms url>?app_id=5".
				String url = Constant.CONFIGURATION_APPOINTMENTS_ROOMS + "?app_id=" + String.valueOf(Constant.APP_ID);
				ServerResponseModel response = serverConnection.loadPageWithBasicAuthentication(url, "");
				if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
					try {
						JSONParser.parseRooms(response.getBody());
					} catch (JSONException e) {
						return false;
					}
					return true;
				}
			}

		return false;
	}

	@Override protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onTaskFinished(result);
		}
	}
}
