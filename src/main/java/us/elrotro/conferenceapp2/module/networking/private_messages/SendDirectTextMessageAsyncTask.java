/*
 * Sends one direct text message to another user in a background task and passes the parsed reply
 * to a listener. Callers set the recipient, text, umidok and component id before executing, and
 * pass the listener as the first execute argument. On any failure the listener receives null.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendDirectTextMessageAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, MessageModel> {


	public static final String TAG = SendDirectTextMessageAsyncTask.class.getName();
	private String toUserId;
	private String text;
	private String umidok;
	private String componentId;
	/**
	 * Taken from the first execute argument and read on the UI thread in onPostExecute; stays null
	 * when no listener was passed, and then the result is dropped.
	 */
	private AsyncTaskListener callback = null;


	public SendDirectTextMessageAsyncTask() {
		super(TAG);
	}

	public SendDirectTextMessageAsyncTask(boolean shouldBeQueued) {
		super(TAG, shouldBeQueued);
	}


	public SendDirectTextMessageAsyncTask(boolean shouldBeQueued, boolean stopAllCurrentTasks) {
		super(TAG, shouldBeQueued, stopAllCurrentTasks);
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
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
	protected MessageModel doInBackground(AsyncTaskListener... params) {
		if (params != null) {
			callback = params[0];
		}
		// Cancellation is checked before building the body, after building it and after the
		// network call, so a cancelled task returns null at the next check.
		if (isCancelled())
			return null;


		String jsonString;
		try {
			jsonString = ServerManager.prepareJSONDataString(prepareJSONObject());
		} catch (JSONException e) {
			return null;
		}
		if (isCancelled())
			return null;

		// Concatenation turns a null componentId or toUserId into the literal text null inside the
		// path.
		ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_NETWORKING + "/" + componentId + "/messages/direct/" + toUserId, jsonString, true);


		if (isCancelled() || response == null)
			return null;

		// Only 200 and 201 count as success; any other status returns null without reading the
		// body.
		if (response.getStatusCode() == 200 || response.getStatusCode() == 201) {
			try {
				return JSONParser.parseDirectMessage(response.getBody());
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		} else
			return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(MessageModel result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onTaskFinished(result);
		}
	}


	/**
	 * from_id is read from the signed-in user singleton when the body is built. JSONObject.put
	 * with a null value removes the key, so an unset umidok or text is left out.
	 */
	private JSONObject prepareJSONObject() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("app_id", Constant.APP_ID);
		object.put("component_id", componentId);
		object.put("from_id", MainUserModel.getInstance().getId());
		object.put("umidok", umidok);
		object.put("text", text);

		return object;
	}

}
