/*
 * Links a social network account using its token and picks the connect endpoint from the account
 * type. The constructor maps the SocialMediaUser type to a channel and copies its token.
 * doInBackground builds the body and posts it to the authorisation base plus /connect and the
 * network name. On a 200 or 201 reply it parses the returned tokens, then fetches and parses the
 * current user's profile. For Twitter, the body comes from request token values held in
 * SharedPrefManager rather than from the account. Every outcome reaches the listener through
 * onPostExecute as an AuthenticationResult.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SocialConnectAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, AuthenticationResult> {

    public static final String TAG = SocialConnectAsyncTask.class.getName();
    private AsyncTaskListener mCallback = null;

    /**
     * Task-local channel ids. SocialMediaUser type 2 maps to SOCIAL_CHANNEL_TWITTER, which is 4,
     * and type 4 maps to SOCIAL_CHANNEL_GOOGLE_PLUS, which is 2.
     */
    public static final int SOCIAL_CHANNEL_FACEBOOK = 1;
    public static final int SOCIAL_CHANNEL_GOOGLE_PLUS = 2;
    public static final int SOCIAL_CHANNEL_LINKEDIN = 3;
    public static final int SOCIAL_CHANNEL_TWITTER = 4;

    private int mSocialChannel;
    private String mToken;

    private SocialConnectAsyncTask() {
        super(TAG);
    }

    public SocialConnectAsyncTask(SocialMediaUser socialAccount) {
        super(TAG);
        // Maps the social media user type to this task's channel id
        if (socialAccount.getType() == 1) {
            mSocialChannel = SOCIAL_CHANNEL_FACEBOOK;
        } else if (socialAccount.getType() == 4) {
            mSocialChannel = SOCIAL_CHANNEL_GOOGLE_PLUS;
        } else if (socialAccount.getType() == 3) {
            mSocialChannel = SOCIAL_CHANNEL_LINKEDIN;
        } else if (socialAccount.getType() == 2) {
            mSocialChannel = SOCIAL_CHANNEL_TWITTER;
        }
        // A type other than 1, 2, 3 or 4 leaves mSocialChannel at 0, so the URL stays plain
        // /connect. The token is copied for every type, but it is not sent for Twitter.
        mToken = socialAccount.getToken();
    }

    /**
     * Builds the path by appending to /connect. For example, channel 4 yields /connect/twitter and
     * channel 2 yields /connect/google.
     */
    private String getChannelUrlSufix() {
        String urlSufix = "/connect";

        if (mSocialChannel == SOCIAL_CHANNEL_FACEBOOK) {
            urlSufix += "/facebook";
        } else if (mSocialChannel == SOCIAL_CHANNEL_GOOGLE_PLUS) {
            urlSufix += "/google";
        } else if (mSocialChannel == SOCIAL_CHANNEL_LINKEDIN) {
            urlSufix += "/linkedin";
        } else if (mSocialChannel == SOCIAL_CHANNEL_TWITTER) {
            urlSufix += "/twitter";
        }

        return urlSufix;
    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // For Twitter, the body is the request token pair stored in SharedPrefManager under
        // requestToken and requestTokenSecret. A missing entry reads as null, and org.json then
        // leaves that key out.
        if (mSocialChannel == SOCIAL_CHANNEL_TWITTER) {
            String requestTokenSecret = SharedPrefManager.getInstance().getString("requestTokenSecret", null);
            String requestToken = SharedPrefManager.getInstance().getString("requestToken", null);
            jsonObject.put("token", requestToken);
            jsonObject.put("token_secret", requestTokenSecret);
        } else {
            jsonObject.put("token", mToken);
        }

        return jsonObject;
    }

    @Override
    protected AuthenticationResult doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            mCallback = params[0];
        }

        if (isCancelled()) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }

        String parametersJSON;
        try {
            parametersJSON = prepareJSONObject().toString();
        } catch (JSONException e) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }

        ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_AUTHORISATION + getChannelUrlSufix(), parametersJSON, true);
        // A cancel during the post discards the reply as FAILED.
        if (isCancelled()) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }
        if (response == null || (response.getStatusCode() != 201 && response.getStatusCode() != 200)) {
            // Error bodies are mapped by AuthenticationUtils, and an unparsable body falls back to
            // FAILED. Unlike SocialAuthAsyncTask, this task has no GDPR text check.
            if (response != null) {
                try {
                    AuthenticationResult result = AuthenticationUtils.getAuthenticationErrorResult(JSONParser.parseErrorResponse(response.getBody()));
                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }
        try {
            // The tokens in the connect reply are parsed before the profile fetch. A parse error
            // ends in the outer catch as FAILED.
            JSONParser.parseMainUserTokens(response.getBody());
            response = ServerManager.getInstance().loadPage(Constant.CONFIGURATION_ME);
            if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
                try {
                    // Success is returned only once the profile from the me endpoint parses.
                    JSONParser.parseMainUserProfile(response.getBody());
                    return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
                }
            } else {
                return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
            }
        } catch (JSONException e) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }

    }

    @Override
    protected void onPostExecute(AuthenticationResult result) {
        super.onPostExecute(result);
        if (mCallback != null) {
            mCallback.onTaskFinished(result);
        }
    }
}
