/*
 * Refreshes the signed-in user's tokens off the main thread. doInBackground keeps an optional
 * listener, then postRefreshToken sends an empty JSON POST whose headers carry the app id and the
 * stored refresh token. On a 200 or 201 reply, the response body is handed to
 * JSONParser.parseMainUserTokens. Any network failure, other status or parse error yields false,
 * so the Boolean result is the only success signal.
 */
package us.elrotro.conferenceapp2.module.login;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;

public class RefreshAccessTokenAsyncTask extends
		AsyncTaskBase<AsyncTaskListener, String, Boolean> {

	public final static String TAG = EmailLoginAsyncTask.class.getName();
	private AsyncTaskListener callback = null;

	public RefreshAccessTokenAsyncTask(boolean isVisibleProgressDialog) {
		super(TAG, isVisibleProgressDialog);
	}

	public RefreshAccessTokenAsyncTask(boolean isVisibleProgressDialog, boolean isCancelable) {
		super(TAG, isVisibleProgressDialog, isCancelable);
	}


	@Override
	protected Boolean doInBackground(AsyncTaskListener... params) {

		if(params != null) {
			// Only the first listener passed in is kept.
			callback = params[0];
		}
		
		// A task cancelled before this point skips the network call and reports false.
		if(!isCancelled()) {
			ServerResponseModel result = postRefreshToken();
			
			// Both 200 and 201 count as success; any other status, or the null returned when the
			// request failed, falls through to false.
			if(result != null && (result.getStatusCode() == HttpStatus.SC_OK || result.getStatusCode() == HttpStatus.SC_CREATED)) {
                try {
                    Log.d(MainFragmentActivity.LOG_TAG, "Refresh token result received");
                    // A malformed body throws JSONException and turns the result into false.
                    JSONParser.parseMainUserTokens(result.getBody());
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
			}
            return false;
		}
		
		return Boolean.FALSE;
	}
	
	private ServerResponseModel postRefreshToken() {
		
		HttpPost request = new HttpPost(Constant.CONFIGURATION_AUTHORISATION + "/refresh_token");

		StringBuilder builder = new StringBuilder();
		try {
			
			// The body is empty because the refresh token travels in a header instead.
			StringEntity loginEntity = new StringEntity("", HTTP.UTF_8);
			
			loginEntity.setContentType("application/json;charset=UTF-8");
			loginEntity.setContentEncoding(new BasicHeader(
					HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

			request.addHeader("AppId", String.valueOf(Constant.APP_ID));
			// The token is read from MainUserModel at send time, so the request uses whatever
			// value is stored when the task runs.
			request.addHeader("RefreshToken", MainUserModel.getRefreshToken());
			request.addHeader("Accept", "application/json");

			// Request Header "Accept-Language".
			request.setHeader("Accept-Language", Constant.APP_LANGUAGE);
			// Request Header "Accept-Charset".
			request.addHeader("Accept-Charset", HTTP.UTF_8);

			request.setEntity(loginEntity);
			
			HttpClient httpClient = new DefaultHttpClient();
			// Read and connect timeouts are both 10000 ms, so each stage can wait up to ten
			// seconds.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

			// Execute the HTTP POST request and read the response body
			HttpResponse response = httpClient.execute(request);
			InputStream inputStream = response.getEntity().getContent();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			// readLine drops line breaks, so a multi-line body is joined into one string.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			return new ServerResponseModel(response.getStatusLine()
					.getStatusCode(), builder.toString());
		} catch (Exception e) {
			// Any failure is reported as a missing response
		}
		return null;
	}
	
}
