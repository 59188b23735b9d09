/*
 * Downloads the current user's appointments in the background and passes the response body to
 * JSONParser.parseAppointments, which is where the data ends up. Only a Boolean comes back to the
 * listener given as the first parameter. It is true only for a non-null 200 or 201 response whose
 * body parses; cancellation, any other status, a JSON error or any other exception gives false.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.util.Log;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Retrieve all appointments
 */
public class GetAppointmentsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

	public static String TAG = "us.elrotro.conferenceapp2.module.appointments.GetAppointmentsAsyncTask";
	private AsyncTaskListener callback = null;

	public GetAppointmentsAsyncTask() {
		super(TAG);
	}

	/**
	 * The whole body sits inside a catch of Exception, so even an empty params array, where
	 * params[0] throws, ends as false and not as a crash.
	 */
	@Override protected Boolean doInBackground(AsyncTaskListener... params) {
		try {
			if (params != null) {
				callback = params[0];
			}
			if (!isCancelled()) {
				ServerManager serverConnection = ServerManager.getInstance();
				// The URL is the configured domain plus "users/<current user
				// id>/appointments?app_id=<APP_ID>".
				String url = Constant.CONFIGURATION_DOMAIN + "users/" + MainUserModel.getInstance().getUser().getId() + "/appointments?app_id=" + String.valueOf(Constant.APP_ID);
				ServerResponseModel response = serverConnection.loadPageWithBasicAuthentication(url, "");
				if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
					try {
						JSONParser.parseAppointments(response.getBody());
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
					// Logging happens only after a successful parse.
					Log.d(TAG, response.getBody());
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Reports the Boolean from doInBackground to the stored listener, if one was given.
	 */
	@Override protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onTaskFinished(result);
		}
	}
}
