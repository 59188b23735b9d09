/*
 * A singleton HTTP gateway to the app's backend: each public method builds one request, stamps it
 * with the same identity headers, sends it and wraps the status and body in a ServerResponseModel
 * (or, for get, a ConfigurationResponse). Three client stacks are used: AndroidHttpClient for the
 * streamed configuration download, the HttpRequest wrapper for page loads and form POST/PUT (all
 * finished by readResponse), and a new DefaultHttpClient per call for JSON bodies and multipart
 * photo uploads. State shared across calls is the singleton instance, the SharedPrefManager
 * captured at construction, and the cookies string, which only get() writes and the request
 * methods echo back. Most failures surface as a null return instead of an exception.
 */
package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Base64;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationResponse;
import us.elrotro.conferenceapp2.configuration.UpdateDownloadingProgressEvent;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.login.RefreshAccessTokenAsyncTask;
import us.elrotro.conferenceappdemo.BuildConfig;

public class ServerManager
{
	/**
	 * Created by initialize(), directly or through getInstance(); nothing here clears it, so one
	 * object serves every caller for the life of the process.
	 */
	private static ServerManager instance;
	/**
	 * The login and the password below feed the basic-auth variants, either through
	 * HttpRequest.basic or by hand-building "Basic " plus Base64 of "login:password" for the
	 * Apache requests.
	 */
	private static final String BASIC_AUTH_LOGIN = "YOUR_BASIC_AUTH_LOGIN";
	private static final String BASIC_AUTH_PASSWORD = "YOUR_BASIC_AUTH_PASSWORD";
	/**
	 * Captured once in the constructor; read for the "device_id" string (empty string when unset)
	 * and the "IS_LOADING_EVENT" flag.
	 */
	private SharedPrefManager _prefManager;
	/**
	 * Holds only the value of the last Set-Cookie header seen by get(); it is null until get() has
	 * received one, and every other method sends whatever value it holds at the time.
	 */
	private String cookies;

	/**
	 * Milliseconds, so 10000 is 10 seconds, applied to both connect and read timeouts; being
	 * public, static and non-final, a change affects every later request. The photo uploads ignore
	 * it and use their own 30000 connect timeout with no socket limit.
	 */
	public static int CONNECTION_TIMEOUT = 10000;

	/**
	 * Sets up the process-wide cookie handling that HttpURLConnection-based clients such as
	 * HttpRequest consult, then creates the singleton if it does not exist yet.
	 */
	public static void initialize()
	{
		// This runs before the null check, so each call to initialize() installs a fresh
		// CookieManager as the default and drops whatever cookies the previous one held, even when
		// the instance already exists.
		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);

		if (instance == null)
		{
			instance = new ServerManager();
		}
	}

	/**
	 * Lazy accessor; the first call goes through initialize(), so the default CookieManager is
	 * installed before any request is made through this class.
	 */
	public static ServerManager getInstance()
	{
		if (instance == null)
		{
			initialize();
		}

		return instance;
	}

	/**
	 * Private so that instances come only from initialize(); SharedPrefManager must be usable by
	 * the time the first instance is built.
	 */
	private ServerManager()
	{
		_prefManager = SharedPrefManager.getInstance();
	}

	/**
	 * Conditional GET of a configuration resource using the caller's ETag. On status 200 the open
	 * client, the unread content stream and the response ETag are handed to a
	 * ConfigurationResponse, and the client is not closed here. On any other status, a 304
	 * included, a sticky progress event of 100 is posted and null is returned; an IOException
	 * aborts the request and also yields null. Example: currentETag equals the server's tag, the
	 * server answers 304, so the caller gets null together with a progress event of 100.
	 */
	public ConfigurationResponse get(String link, String currentETag, Context context)
	{
		AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance("Android");
		HttpGet httpGet = new HttpGet(link);
		// Stays empty when the response carries no Etag header, so the ConfigurationResponse then
		// receives "" rather than null.
		String etag = "";

		try
		{
			httpGet.addHeader("APPLICATION_VERSION", "ANDROID-173");
			httpGet.addHeader("gdprcompliant", "true");
			httpGet.addHeader("Accept-Language", Constant.APP_LANGUAGE);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Cookie", cookies);
			httpGet.addHeader("Accept-Encoding", "gzip,deflate");
			// Lets the server reply 304 when its current ETag matches, which the status check
			// below treats like any non-200 result.
			httpGet.addHeader("If-None-Match", currentETag);

			// User headers need both a logged-in user and the "IS_LOADING_EVENT" preference set to
			// false; the preference defaults to true, so when it was never stored no user-ID or
			// AccessToken header is sent.
			if (MainUserModel.getInstance().isLogged())
			{
				if (!_prefManager.getBoolean("IS_LOADING_EVENT", true))
				{
					httpGet.addHeader("user-ID", MainUserModel.getInstance().getId());

					// The token is attached only when non-null and non-empty, which keeps an empty
					// AccessToken header off the request.
					if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
					{
						httpGet.addHeader("AccessToken", MainUserModel.getAccessToken());
					}
				}
			}

			httpGet.addHeader("AppId", String.valueOf(Constant.APP_ID));

			HttpResponse response = androidHttpClient.execute(httpGet);
			int responseStatusCode = response.getStatusLine().getStatusCode();

			// getFirstHeader is called once for the null check and again for the value; both calls
			// return the same header object.
			if (response.getFirstHeader("Etag") != null)
			{
				etag = response.getFirstHeader("Etag").getValue();
			}

			// Only the last Set-Cookie header is kept, so when one response sets several cookies,
			// only the last one's value is sent on later requests.
			if (response.getLastHeader("Set-Cookie") != null)
			{
				cookies = response.getLastHeader("Set-Cookie").getValue();
			}

			// The sticky event reaches subscribers that register after it was posted, so a
			// download progress display can still learn that loading has ended even though no
			// content stream follows.
			if (responseStatusCode != 200)
			{
				EventBus.getDefault().postSticky(new UpdateDownloadingProgressEvent(100));
				androidHttpClient.close();
				return null;
			}
			else
			{
				// The client is left open on this path so that the returned content stream can
				// still be read after this method returns.
				return new ConfigurationResponse(androidHttpClient, response.getEntity().getContent(), etag);
			}

		}
		catch (IOException e)
		{
			// Aborting first releases the connection held by the request before the client itself
			// is shut down.
			httpGet.abort();
			androidHttpClient.close();
			return null;
		}
	}

	/**
	 * Plain GET with gzip accepted and decompressed, 10-second timeouts, language, cookie and
	 * device-id headers. user-ID is added only for a logged-in user, but AccessToken is added
	 * whenever a non-empty token exists, even without a login. An HttpRequestException raised
	 * while the request is being set up gives null; errors during sending are handled in
	 * readResponse.
	 */
	public ServerResponseModel loadPage(String url)
	{
		try
		{
			HttpRequest request = HttpRequest.get(url).acceptGzipEncoding().uncompress(true)
					.readTimeout(CONNECTION_TIMEOUT)
					.connectTimeout(CONNECTION_TIMEOUT)
					.header("Accept-Language", Constant.APP_LANGUAGE)
					.header("Cookie", cookies)
					.header("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			return null;
		}
	}

	/**
	 * Same as loadPage(url) plus If-None-Match, so an unchanged resource comes back as a 304 that
	 * readResponse marks as not modified instead of carrying a fresh body.
	 */
	public ServerResponseModel loadPage(String url, String etag)
	{
		try
		{
			HttpRequest request = HttpRequest.get(url).acceptGzipEncoding().uncompress(true)
					.readTimeout(CONNECTION_TIMEOUT)
					.connectTimeout(CONNECTION_TIMEOUT)
					.ifNoneMatch(etag)
					.header("Accept-Language", Constant.APP_LANGUAGE)
					.header("Cookie", cookies)
					.header("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			return null;
		}
	}

	/**
	 * Conditional GET with the class's basic-auth credentials; unlike both loadPage overloads it
	 * sends no Accept-Language header.
	 */
	public ServerResponseModel loadPageWithBasicAuthentication(String url, String etag)
	{
		try
		{
			String deviceId = _prefManager.getString("device_id", "");

			HttpRequest request = HttpRequest.get(url)
					.acceptGzipEncoding()
					.uncompress(true)
					.readTimeout(CONNECTION_TIMEOUT)
					.connectTimeout(CONNECTION_TIMEOUT)
					.basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
					.ifNoneMatch(etag)
					.header("Cookie", cookies)
					.header("X-appswithus-device-id", deviceId);

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			return null;
		}
	}

	/**
	 * Form POST: when map is non-null its entries become a form-encoded body, and a null map sends
	 * a POST without a body. Unlike the GETs it sends neither Accept-Language nor the device-id
	 * header, and the exception's stack trace is printed before null is returned.
	 */
	public ServerResponseModel postToPage(String url, Map<String, String> map)
	{
		try
		{
			HttpRequest request;
			if (map != null)
			{
				request = HttpRequest.post(url)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.form(map)
						.header("Cookie", cookies);
			}
			else
			{
				request = HttpRequest.post(url)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.header("Cookie", cookies);
			}

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Form POST with the class's basic-auth credentials; it adds the gdprcompliant and
	 * APPLICATION_VERSION headers that the plain postToPage omits.
	 */
	public ServerResponseModel postToPageWithBasicAuthentication(String url, Map<String, String> map)
	{
		try
		{
			HttpRequest request;

			if (map != null)
			{
				request = HttpRequest.post(url)
						.basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.form(map)
						.header("Cookie", cookies);
			}
			else
			{
				request = HttpRequest.post(url)
						.basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.header("Cookie", cookies);
			}

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));
			request.header("gdprcompliant", "true");
			request.header("APPLICATION_VERSION", "ANDROID-173");

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as the two-argument overload, except that the caller supplies the basic-auth username
	 * and password.
	 */
	public ServerResponseModel postToPageWithBasicAuthentication(String url, Map<String, String> map, String username, String password)
	{
		try
		{
			HttpRequest request;

			if (map != null)
			{
				request = HttpRequest.post(url)
						.basic(username, password)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.form(map)
						.header("Cookie", cookies);
			}
			else
			{
				request = HttpRequest.post(url)
						.basic(username, password)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.header("Cookie", cookies);
			}

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			request.header("gdprcompliant", "true");
			request.header("APPLICATION_VERSION", "ANDROID-173");

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Form PUT with the same null-map rule as postToPage, and with the gdprcompliant and
	 * APPLICATION_VERSION headers attached after the identity headers.
	 */
	public ServerResponseModel putToPage(String url, Map<String, String> map)
	{
		try
		{
			HttpRequest request;

			if (map != null)
			{
				request = HttpRequest.put(url)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.form(map)
						.header("Cookie", cookies);
			}
			else
			{
				request = HttpRequest.put(url)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.header("Cookie", cookies);
			}

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			request.header("gdprcompliant", "true");
			request.header("APPLICATION_VERSION", "ANDROID-173");

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Form PUT signed with the class's basic-auth credentials.
	 */
	public ServerResponseModel putToPageWithBasicAuthentication(String url, Map<String, String> map)
	{
		try
		{
			HttpRequest request;

			if (map != null)
			{
				request = HttpRequest.put(url)
						.basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.form(map)
						.header("Cookie", cookies);
			}
			else
			{
				request = HttpRequest.put(url)
						.basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.header("Cookie", cookies);
			}

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			request.header("gdprcompliant", "true");
			request.header("APPLICATION_VERSION", "ANDROID-173");

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Form PUT signed with caller-supplied basic-auth credentials.
	 */
	public ServerResponseModel putToPageWithBasicAuthentication(String url, Map<String, String> map, String username, String password)

	{
		try
		{
			HttpRequest request;

			if (map != null)
			{
				request = HttpRequest.put(url)
						.basic(username, password)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.form(map)
						.header("Cookie", cookies);
			}
			else
			{
				request = HttpRequest.put(url)
						.basic(username, password)
						.readTimeout(CONNECTION_TIMEOUT)
						.connectTimeout(CONNECTION_TIMEOUT)
						.header("Cookie", cookies);
			}

			if (MainUserModel.getInstance().isLogged())
			{
				request.header("user-ID", MainUserModel.getInstance().getId());
			}

			request.header("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				request.header("AccessToken", MainUserModel.getAccessToken());
			}

			request.header("gdprcompliant", "true");
			request.header("APPLICATION_VERSION", "ANDROID-173");

			return readResponse(request);
		}
		catch (HttpRequest.HttpRequestException exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared finisher for every HttpRequest-based call. Reading the ETag header is what sends the
	 * request; the body is then read in full, and the status is taken from that same exchange.
	 * notModified() is true only for status 304, and it is stored inverted as "modified". Example:
	 * a 304 gives statusCode 304, the tag echoed by the server and modified false. Any exception,
	 * including a failed connection, gives null.
	 */
	private ServerResponseModel readResponse(HttpRequest request)
	{
		try
		{
			String eTag = request.eTag();
			String result = request.body();
			int responseStatusCode = request.code();
			boolean isNotModified = request.notModified();

			ServerResponseModel response = new ServerResponseModel(responseStatusCode, result);
			response.setEtag(eTag);
			response.setModified(!isNotModified);

			// Outside production builds the request path and the full response body are written to
			// the verbose log.
			if (!BuildConfig.IN_PRODUCTION)
			{
				Log.v("REQUEST", request.url().getPath());
				Log.v("RESPONSE", response.getBody());
			}

			return response;

		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * POSTs a raw JSON string as a UTF-8 body. The Authorization header, and user-ID for a
	 * logged-in user, are added only when needAuthorization is true, while AccessToken goes out
	 * whenever a token exists. Any status, error codes included, is returned as a model; only
	 * exceptions give null.
	 */
	public ServerResponseModel postJSONToServer(String url, String jsonObj, boolean needAuthorization)
	{
		HttpPost httppost = new HttpPost(url);
		HttpEntity ht = null;
		StringBuilder builder = new StringBuilder();

		try
		{
			StringEntity se = new StringEntity(jsonObj, HTTP.UTF_8);
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

			if (needAuthorization)
			{
				// NO_WRAP keeps Base64 from appending a line break, which would otherwise end up
				// inside the header value.
				String authHeader = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN + ":" + BASIC_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
				httppost.setHeader("Authorization", authHeader);

				if (MainUserModel.getInstance().isLogged())
				{
					httppost.addHeader("user-ID", MainUserModel.getInstance().getId());
				}
			}

			httppost.addHeader("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				httppost.addHeader("AccessToken", MainUserModel.getAccessToken());
			}

			httppost.addHeader("APPLICATION_VERSION", "ANDROID-173");
			httppost.addHeader("gdprcompliant", "true");
			httppost.addHeader("Accept", "application/json");
			// setHeader replaces any earlier Accept-Language header, whereas addHeader calls add
			// duplicates.
			httppost.setHeader("Accept-Language", Constant.APP_LANGUAGE);
			httppost.addHeader("Accept-Charset", "UTF-8");
			httppost.addHeader("Cookie", cookies);
			httppost.addHeader("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			httppost.setEntity(se);

			// A new client is built for each call, so no connection pool or client-side cookie
			// store is shared between calls; session continuity comes only from the cookies field.
			HttpClient httpClient = new DefaultHttpClient();

			HttpConnectionParams.setSoTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);

			HttpResponse response = httpClient.execute(httppost);

			ht = response.getEntity();
			InputStream input = ht.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = "";
			// readLine strips line terminators and nothing is re-inserted, so a body of
			// "{\n\"a\":1\n}" is stored as "{\"a\":1}". This keeps JSON intact, but it changes any
			// text that relies on line breaks.
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}

			ServerResponseModel responseModel = new ServerResponseModel(response.getStatusLine().getStatusCode(), builder.toString());
			return responseModel;

		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * JSON PUT built like postJSONToServer, except that a 401 response is turned into a token
	 * refresh and a null result.
	 */
	public ServerResponseModel putJSONToServer(String url, String jsonObj, boolean needAuthorization)
	{
		HttpPut httpput = new HttpPut(url);
		HttpEntity ht;
		StringBuilder builder = new StringBuilder();

		try
		{
			StringEntity se = new StringEntity(jsonObj, HTTP.UTF_8);
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

			if (needAuthorization)
			{
				String authHeader = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN + ":" + BASIC_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
				httpput.setHeader("Authorization", authHeader);

				if (MainUserModel.getInstance().isLogged())
				{
					httpput.addHeader("user-ID", MainUserModel.getInstance().getId());
				}
			}

			httpput.addHeader("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				httpput.addHeader("AccessToken", MainUserModel.getAccessToken());
			}

			httpput.addHeader("APPLICATION_VERSION", "ANDROID-173");
			httpput.addHeader("gdprcompliant", "true");
			httpput.addHeader("Accept", "application/json");
			httpput.addHeader("Accept-Language", Constant.APP_LANGUAGE);
			httpput.addHeader("Accept-Charset", "UTF-8");
			httpput.addHeader("Cookie", cookies);
			httpput.addHeader("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			httpput.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);

			HttpResponse response = httpClient.execute(httpput);

			ht = response.getEntity();

			InputStream input = ht.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(input));

			String line;

			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}

			ServerResponseModel responseModel = new ServerResponseModel(response.getStatusLine().getStatusCode(), builder.toString());

			// An expired access token triggers a refresh; the caller gets no result for this request
			if (responseModel.getStatusCode() == 401)
			{
				// The method returns null right after starting the task, and the listener only
				// logs the refresh result, so nothing in this method resends the PUT with the new
				// token.
				RefreshAccessTokenAsyncTask asyncTask = new RefreshAccessTokenAsyncTask(false);
				asyncTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener()
				{
					@Override
					public void onTaskFinished(Object result)
					{
						Log.d(MainFragmentActivity.LOG_TAG, "Refresh token result: " + result);
					}
				}});

				return null;
			}

			return responseModel;
		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * DELETE that carries a JSON body. The request type is HttpDeleteWithBody because Apache's
	 * HttpDelete has no setEntity and cannot send a body. Headers and response handling match
	 * postJSONToServer, with wihAuthorization deciding whether Authorization and user-ID are sent.
	 */
	public ServerResponseModel deleteJSONToServer(String url, String jsonObj, boolean wihAuthorization)
	{
		HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(url);
		HttpEntity entity = null;

		StringBuilder builder = new StringBuilder();

		try
		{
			StringEntity se = new StringEntity(jsonObj, HTTP.UTF_8);
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

			if (wihAuthorization)
			{
				String authHeader = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN + ":" + BASIC_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
				httpDelete.setHeader("Authorization", authHeader);

				if (MainUserModel.getInstance().isLogged())
				{
					httpDelete.addHeader("user-ID", MainUserModel.getInstance().getId());
				}
			}

			httpDelete.addHeader("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				httpDelete.addHeader("AccessToken", MainUserModel.getAccessToken());
			}

			httpDelete.addHeader("APPLICATION_VERSION", "ANDROID-173");
			httpDelete.addHeader("gdprcompliant", "true");
			httpDelete.addHeader("Accept", "application/json");
			httpDelete.addHeader("Accept-Language", Constant.APP_LANGUAGE);
			httpDelete.addHeader("Accept-Charset", "UTF-8");
			httpDelete.addHeader("Cookie", cookies);
			httpDelete.addHeader("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			httpDelete.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);

			HttpResponse response = httpClient.execute(httpDelete);

			entity = response.getEntity();


			InputStream input = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}

			ServerResponseModel responseModel = new ServerResponseModel(response.getStatusLine().getStatusCode(), builder.toString());
			return responseModel;

		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * Body-less DELETE using the standard HttpDelete, with the same header set and response
	 * reading as the JSON variants.
	 */
	public ServerResponseModel deleteJSONToServer(String url, boolean needAuthorization)
	{
		HttpDelete httpDelete = new HttpDelete(url);
		HttpEntity entity = null;

		StringBuilder builder = new StringBuilder();

		try
		{
			if (needAuthorization)
			{
				String authHeader = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN + ":" + BASIC_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
				httpDelete.setHeader("Authorization", authHeader);

				if (MainUserModel.getInstance().isLogged())
				{
					httpDelete.addHeader("user-ID", MainUserModel.getInstance().getId());
				}
			}

			httpDelete.addHeader("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				httpDelete.addHeader("AccessToken", MainUserModel.getAccessToken());
			}

			httpDelete.addHeader("APPLICATION_VERSION", "ANDROID-173");
			httpDelete.addHeader("gdprcompliant", "true");
			httpDelete.addHeader("Accept", "application/json");
			httpDelete.addHeader("Accept-Language", Constant.APP_LANGUAGE);
			httpDelete.addHeader("Accept-Charset", "UTF-8");
			httpDelete.addHeader("Cookie", cookies);
			httpDelete.addHeader("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);

			HttpResponse response = httpClient.execute(httpDelete);
			entity = response.getEntity();
			InputStream input = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}

			ServerResponseModel responseModel = new ServerResponseModel(response.getStatusLine().getStatusCode(), builder.toString());
			return responseModel;

		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * Multipart upload of the file at imagePath as the "photo" part, with AppId and an optional
	 * user_id as text parts. Basic auth is sent unconditionally. A missing or unreadable file only
	 * fails once the request body is written, and that exception is caught and returned as null.
	 */
	public ServerResponseModel postImageToServer(String url, String id, String imagePath)
	{
		HttpPost httpPost = new HttpPost(url);
		HttpEntity ht = null;

		StringBuilder sb = new StringBuilder();

		try
		{
			MultipartEntity multipartEntity = new MultipartEntity();
			// AppId goes out both as a form part here and as a header further down.
			multipartEntity.addPart("AppId", new StringBody(String.valueOf(Constant.APP_ID)));

			if (id != null)
			{
				multipartEntity.addPart("user_id", new StringBody(id));
			}

			multipartEntity.addPart("photo", new FileBody(new File(imagePath)));

			String authHeader = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN + ":" + BASIC_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
			httpPost.setHeader("Authorization", authHeader);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Accept-Language", Constant.APP_LANGUAGE);
			httpPost.addHeader("Accept-Charset", "UTF-8");
			httpPost.addHeader("Cookie", cookies);
			httpPost.addHeader("gdprcompliant", "true");
			httpPost.addHeader("APPLICATION_VERSION", "ANDROID-173");

			if (MainUserModel.getInstance().isLogged())
			{
				httpPost.addHeader("user-ID", MainUserModel.getInstance().getId());
			}

			httpPost.addHeader("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				httpPost.addHeader("AccessToken", MainUserModel.getAccessToken());
			}

			httpPost.addHeader("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			httpPost.setEntity(multipartEntity);

			HttpClient httpclient = new DefaultHttpClient();
			// A socket timeout of 0 means reads have no time limit, so a slow upload or a slow
			// reply is not cut off; only connecting is limited, to 30000 ms, which is 30 seconds.
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 0);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);

			HttpResponse response = httpclient.execute(httpPost);
			ht = response.getEntity();

			InputStream input = ht.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = "";

			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}

			ServerResponseModel responseModel = new ServerResponseModel(response.getStatusLine().getStatusCode(), sb.toString());
			return responseModel;

		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * Photo upload built with MultipartEntityBuilder, using the field names app_id, component_id,
	 * umidok and file; component_id and umidok are omitted when null. The image is labelled
	 * image/jpeg whatever its actual format, and its file name on disk is sent as the upload name.
	 */
	public ServerResponseModel sendPhotoMessage(String url, String caseId, String token, String imagePath)
	{
		HttpPost httpPost = new HttpPost(url);
		HttpEntity entity = null;

		StringBuilder builder = new StringBuilder();

		try
		{
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
			multipartEntityBuilder.addPart("app_id", new StringBody(String.valueOf(Constant.APP_ID)));
			if (caseId != null)
			{
				multipartEntityBuilder.addPart("component_id", new StringBody(caseId));
			}

			if (token != null)
			{
				multipartEntityBuilder.addPart("umidok", new StringBody(token));
			}

			File file = new File(imagePath);
			multipartEntityBuilder.addBinaryBody("file", file, ContentType.create("image/jpeg"), file.getName());

			String authHeader = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN + ":" + BASIC_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
			httpPost.setHeader("Authorization", authHeader);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Accept-Language", Constant.APP_LANGUAGE);
			httpPost.addHeader("Accept-Charset", "UTF-8");
			httpPost.addHeader("Cookie", cookies);
			httpPost.addHeader("gdprcompliant", "true");
			httpPost.addHeader("APPLICATION_VERSION", "ANDROID-173");

			if (MainUserModel.getInstance().isLogged())
			{
				httpPost.addHeader("user-ID", MainUserModel.getInstance().getId());
			}

			httpPost.addHeader("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				httpPost.addHeader("AccessToken", MainUserModel.getAccessToken());
			}

			httpPost.addHeader("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			httpPost.setEntity(multipartEntityBuilder.build());

			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 0);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);

			HttpResponse response = httpclient.execute(httpPost);
			entity = response.getEntity();

			InputStream input = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = "";

			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}

			ServerResponseModel responseModel = new ServerResponseModel(response.getStatusLine().getStatusCode(), builder.toString());
			return responseModel;

		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * Consultant variant of the photo upload: it always sends the current user's id as user_id,
	 * the given consultant_id, and the fixed sender value "user". The image goes as a "photo"
	 * part, as in postImageToServer.
	 */
	public ServerResponseModel sendConsultantPhotoMessage(String url, String caseId, String idConsultant, String token, String imagePath)
	{
		HttpPost httpPost = new HttpPost(url);
		HttpEntity ht = null;

		StringBuilder builder = new StringBuilder();

		try
		{
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("AppId", new StringBody(String.valueOf(Constant.APP_ID)));
			if (caseId != null)
			{
				multipartEntity.addPart("component_id", new StringBody(caseId));
			}

			if (token != null)
			{
				multipartEntity.addPart("umidok", new StringBody(token));
			}

			multipartEntity.addPart("user_id", new StringBody(MainUserModel.getInstance().getId()));
			multipartEntity.addPart("photo", new FileBody(new File(imagePath)));
			multipartEntity.addPart("consultant_id", new StringBody(idConsultant));
			multipartEntity.addPart("sender", new StringBody("user"));

			String authHeader = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN + ":" + BASIC_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
			httpPost.setHeader("Authorization", authHeader);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Accept-Language", Constant.APP_LANGUAGE);
			httpPost.addHeader("Accept-Charset", "UTF-8");
			httpPost.addHeader("Cookie", cookies);
			httpPost.addHeader("gdprcompliant", "true");
			httpPost.addHeader("APPLICATION_VERSION", "ANDROID-173");

			if (MainUserModel.getInstance().isLogged())
			{
				httpPost.addHeader("user-ID", MainUserModel.getInstance().getId());
			}

			httpPost.addHeader("AppId", String.valueOf(Constant.APP_ID));

			if ((MainUserModel.getAccessToken() != null) && (MainUserModel.getAccessToken().length() > 0))
			{
				httpPost.addHeader("AccessToken", MainUserModel.getAccessToken());
			}

			httpPost.addHeader("X-appswithus-device-id", _prefManager.getString("device_id", ""));

			httpPost.setEntity(multipartEntity);

			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 0);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);

			HttpResponse response = httpclient.execute(httpPost);
			ht = response.getEntity();

			InputStream input = ht.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = "";

			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}

			ServerResponseModel responseModel = new ServerResponseModel(response.getStatusLine().getStatusCode(), builder.toString());
			return responseModel;

		}
		catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * Wraps any value under a single "data" key and serialises it, so the string "abc" becomes
	 * {"data":"abc"}. A null obj removes the key and yields "{}". JSONObject.put throws
	 * JSONException for NaN or infinite numbers, and that exception is passed on to the caller.
	 */
	public static String prepareJSONDataString(Object obj) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("data", obj);
		return jsonObject.toString();
	}
}
