/*
 * Logs in with email and password on a background thread and turns the outcome into an
 * AuthenticationResult. It posts a JSON body to the login endpoint. On HTTP 200 or 201 it stores
 * the returned tokens, then loads and parses the user profile. Error bodies are mapped to specific
 * statuses. The result goes to the listener given as the first execute() argument, and setEmail
 * and setPassword must be called before execute().
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class EmailLoginAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, AuthenticationResult> {

    public static final String TAG = EmailLoginAsyncTask.class.getName();

    private AsyncTaskListener 	callback 		= null;

    private String email;
    private String password;

    /**
     * Sent as gdpr_compliant. No setter is shown, so the value stays false unless package code
     * changes this field.
     */
    Boolean isGDPR = false;

    public EmailLoginAsyncTask() {
        super(TAG);
    }

    public EmailLoginAsyncTask(boolean isSerial) {
        super(TAG, isSerial);
    }

    public EmailLoginAsyncTask(boolean isSerial, boolean isRemovable) {
        super(TAG, isSerial, isRemovable);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected AuthenticationResult doInBackground(AsyncTaskListener... params) {
        // Only the first listener passed to execute() is kept. A null array leaves callback null,
        // and the result is then dropped.
        if (params != null) {
            callback = params[0];
        }

        String json;
        // Cancellation is checked before building the body and again before the network call. A
        // cancelled task skips both and returns FAILED.
        if (!isCancelled()) {
            try {
                JSONObject jsonObject = prepareJSONObject();
                json = jsonObject.toString();
            } catch (JSONException e) {
                // A failure to build the body returns null, not a FAILED result, so the listener
                // must handle a null result.
                return null;
            }

            if (!isCancelled()) {
                ServerResponseModel responseModel = ServerManager.getInstance().postJSONToServer(
                        Constant.CONFIGURATION_AUTHORISATION + "/login", json, true);
                if (responseModel != null && (responseModel.getStatusCode() == 200 || responseModel.getStatusCode() == 201)) {
                    try {
                        // Tokens are stored before the profile request. A profile failure after
                        // this point still returns FAILED even though the tokens were already
                        // parsed.
                        JSONParser.parseMainUserTokens(responseModel.getBody());
                        responseModel = ServerManager.getInstance().loadPage(Constant.CONFIGURATION_ME);
                        if (responseModel != null && (responseModel.getStatusCode() == 200 || responseModel.getStatusCode() == 201)) {
                            try {
                                JSONParser.parseMainUserProfile(responseModel.getBody());
                                return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_SUCCESS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
                            }
                        }else {
                            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
                    }

                }else if(responseModel != null && responseModel.getBody().contains("99")){
                    return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_GDPR);
                }
                else if (responseModel != null) {
                    try {
                        // If the error body cannot be parsed, the exception is only logged and
                        // control falls through to the FAILED return below.
                        return AuthenticationUtils.getAuthenticationErrorResult(JSONParser.parseErrorResponse(responseModel.getBody()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached on cancellation, on a null response, or on an unparseable error body.
        return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(AuthenticationResult result) {
        super.onPostExecute(result);
        if(callback != null){
            callback.onTaskFinished(result);
        }
    }

    /**
     * The field order in the body does not matter to JSONObject. A null email or password is
     * omitted by put(), so the server would see a missing key.
     */
    private JSONObject prepareJSONObject() throws JSONException{
        JSONObject object = new JSONObject();
        object.put ("email", this.email);
        object.put ("password", this.password);
        object.put ("gdpr_compliant", this.isGDPR);
        return object;
    }
}
