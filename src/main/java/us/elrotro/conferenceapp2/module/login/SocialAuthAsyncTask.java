/*
 * Signs a user in with a social network access token and picks the login endpoint from the account
 * type. The constructor copies the token, the GDPR flag and the mapped channel from a
 * SocialMediaUser. doInBackground posts the token and gdpr_compliant to that channel's login URL.
 * On a 200 or 201 reply it parses the tokens, then fetches and parses the current user's profile.
 * Every outcome, including a separate GDPR result, becomes an AuthenticationResult that
 * onPostExecute passes to the listener given to execute.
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

public class SocialAuthAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, AuthenticationResult> {

    public static final String TAG = SocialAuthAsyncTask.class.getName();
    private AsyncTaskListener mCallback = null;

    /**
     * These channel ids belong to this task and differ from SocialMediaUser types. For example,
     * type 4 maps to SOCIAL_CHANNEL_GOOGLE_PLUS, which is 2.
     */
    public static final int SOCIAL_CHANNEL_FACEBOOK = 1;
    public static final int SOCIAL_CHANNEL_GOOGLE_PLUS = 2;
    public static final int SOCIAL_CHANNEL_LINKEDIN = 3;

    private int mSocialChannel;
    private String mToken;
    private Boolean isGDPR;

    /**
     * Private, so every task must be built from a SocialMediaUser.
     */
    private SocialAuthAsyncTask() {
        super(TAG);
    }

    public SocialAuthAsyncTask(SocialMediaUser socialAccount) {
        super(TAG);
        // Maps the social media user type to this task's channel id
        if (socialAccount.getType() == 1) {
            mSocialChannel = SOCIAL_CHANNEL_FACEBOOK;
        } else if (socialAccount.getType() == 4) {
            mSocialChannel = SOCIAL_CHANNEL_GOOGLE_PLUS;
        } else if (socialAccount.getType() == 3) {
            mSocialChannel = SOCIAL_CHANNEL_LINKEDIN;
        }
        // Any type other than 1, 3 or 4 leaves mSocialChannel at 0, and getChannelUrlSufix then
        // falls back to /register.
        mToken = socialAccount.getToken();
        isGDPR = socialAccount.getGDPR();
    }

    /**
     * Returns the path appended to the authorisation base. For example, channel 3 gives
     * /login_linkedin and an unmapped channel 0 gives /register.
     */
    private String getChannelUrlSufix() {
        String urlSufix = "/register";

        if (mSocialChannel == SOCIAL_CHANNEL_FACEBOOK) {
            urlSufix = "/login_facebook";
        } else if (mSocialChannel == SOCIAL_CHANNEL_GOOGLE_PLUS) {
            urlSufix = "/login_google";
        } else if (mSocialChannel == SOCIAL_CHANNEL_LINKEDIN) {
            urlSufix = "/login_linkedin";
        }

        return urlSufix;
    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", mToken);
        // isGDPR is copied from the SocialMediaUser, and a null value makes org.json drop the key.
        jsonObject.put("gdpr_compliant", isGDPR);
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
        // A reply already received is discarded as FAILED if the task was cancelled during the
        // post.
        if (isCancelled()) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }
        if (response == null || (response.getStatusCode() != 201 && response.getStatusCode() != 200)) {
            // A failed reply whose body text contains the characters 99 anywhere is reported as
            // AUTHENTICATION_GDPR. This is checked as plain text, before any JSON error parsing.
            if (response != null && response.getBody().contains("99")) {
                return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_GDPR);
            }
            if (response != null) {
                // Otherwise the error JSON is mapped by AuthenticationUtils, and an unparsable
                // body falls through to the generic FAILED.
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
            // Tokens are parsed before the profile request. A parse error skips the fetch and is
            // caught below as FAILED.
            JSONParser.parseMainUserTokens(response.getBody());
            response = ServerManager.getInstance().loadPage(Constant.CONFIGURATION_ME);
            if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
                try {
                    // Success is returned only after the profile from the me endpoint parses.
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
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(AuthenticationResult socialAuthResult) {
        super.onPostExecute(socialAuthResult);
        if (mCallback != null) {
            mCallback.onTaskFinished(socialAuthResult);
        }
    }

}
