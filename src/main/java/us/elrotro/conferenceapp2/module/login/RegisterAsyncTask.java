/*
 * Registers a new account from the profile fields set on the task, then signs the user in with the
 * tokens the server returns. Callers fill the fields through the setters before calling execute.
 * doInBackground turns the fields into a JSON body and posts it to the authorisation register
 * endpoint. On a 200 or 201 reply it parses the returned tokens, then fetches the current user's
 * profile from the me endpoint and parses that too. Every failure, cancellation or parse error
 * becomes an AuthenticationResult, which onPostExecute hands to the listener passed to execute.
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

public class RegisterAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, AuthenticationResult> {

    public static final String TAG = RegisterAsyncTask.class.getName();
    private AsyncTaskListener callback;

    /**
     * Request fields, read only by prepareJSONObject. That method runs inside doInBackground, so
     * set these before execute is called.
     */
    String email;
    String password;
    /**
     * Sent as gdpr_compliant, and every constructor starts it at false.
     */
    Boolean isGDPR;
    String facebookUserId;
    String facebookProfileUrl;
    String photoUrl;
    String photoThumbUrl;
    String twitterUserId;
    String twitterProfileUrl;
    String linkedinUserId;
    String linkedinProfileUrl;
    String googlePlusUserId;
    String googlePlusProfileUrl;
    String name;
    String bio;
    String organization;
    String organizationRole;
    /**
     * The four counters are always sent as JSON numbers, and a counter that was never set is sent
     * as 0. The Google Plus counter goes out under the key google_plus_followers_counter, not a
     * friends key.
     */
    int facebookFriendsCounter;
    int googlePlusFriendsCounter;
    int twitterFollowersCounter;
    int linkedInConnectionsCounter;

    /**
     * The three constructors differ only in what they pass to AsyncTaskBase. Each one starts with
     * no listener and with isGDPR false.
     */
    public RegisterAsyncTask() {
        super(TAG);
        callback = null;
        isGDPR = false;
    }

    public RegisterAsyncTask(boolean multiThreadRequest) {
        super(TAG, multiThreadRequest);
        callback = null;
        isGDPR = false;
    }

    public RegisterAsyncTask(boolean multiThreadRequest, boolean cancelable) {
        super(TAG, multiThreadRequest, cancelable);
        callback = null;
        isGDPR = false;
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

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getFacebookProfileUrl() {
        return facebookProfileUrl;
    }

    public void setFacebookProfileUrl(String facebookProfileUrl) {
        this.facebookProfileUrl = facebookProfileUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getTwitterUserId() {
        return twitterUserId;
    }

    public void setTwitterUserId(String twitterUserId) {
        this.twitterUserId = twitterUserId;
    }

    public String getTwitterProfileUrl() {
        return twitterProfileUrl;
    }

    public void setTwitterProfileUrl(String twitterProfileUrl) {
        this.twitterProfileUrl = twitterProfileUrl;
    }

    public String getLinkedinUserId() {
        return linkedinUserId;
    }

    public void setLinkedinUserId(String linkedinUserId) {
        this.linkedinUserId = linkedinUserId;
    }

    public String getLinkedinProfileUrl() {
        return linkedinProfileUrl;
    }

    public void setLinkedinProfileUrl(String linkedinProfileUrl) {
        this.linkedinProfileUrl = linkedinProfileUrl;
    }

    public String getGooglePlusUserId() {
        return googlePlusUserId;
    }

    public void setGooglePlusUserId(String googlePlusUserId) {
        this.googlePlusUserId = googlePlusUserId;
    }

    public String getGooglePlusProfileUrl() {
        return googlePlusProfileUrl;
    }

    public void setGooglePlusProfileUrl(String googlePlusProfileUrl) {
        this.googlePlusProfileUrl = googlePlusProfileUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganizationRole() {
        return organizationRole;
    }

    public void setOrganizationRole(String organizationRole) {
        this.organizationRole = organizationRole;
    }

    public int getFacebookFriendsCounter() {
        return facebookFriendsCounter;
    }

    public void setFacebookFriendsCounter(int facebookFriendsCounter) {
        this.facebookFriendsCounter = facebookFriendsCounter;
    }

    public int getTwitterFollowersCounter() {
        return twitterFollowersCounter;
    }

    public void setTwitterFollowersCounter(int twitterFollowersCounter) {
        this.twitterFollowersCounter = twitterFollowersCounter;
    }

    public int getLinkedInConnectionsCounter() {
        return linkedInConnectionsCounter;
    }

    public void setLinkedInConnectionsCounter(int linkedInConnectionsCounter) {
        this.linkedInConnectionsCounter = linkedInConnectionsCounter;
    }

    public int getGooglePlusFriendsCounter() {
        return googlePlusFriendsCounter;
    }

    public void setGooglePlusFriendsCounter(int googlePlusFriendsCounter) {
        this.googlePlusFriendsCounter = googlePlusFriendsCounter;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AuthenticationResult doInBackground(AsyncTaskListener... params) {
        if (params != null && params.length > 0) {
            // Only the first listener is kept; when none is passed the result is dropped.
            callback = params[0];
        }

        // A cancel before any work returns FAILED without building the body or contacting the
        // server.
        if (isCancelled()) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }

        String parametersJSON;
        // A JSONException while building the body also yields FAILED with no request made.
        try {
            parametersJSON = prepareJSONObject().toString();
        } catch (JSONException e) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }

        // The URL is the authorisation base with /register appended.
        ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_AUTHORISATION + "/register", parametersJSON, true);
        // Cancellation is checked again after the post, so a reply that arrives after a cancel is
        // discarded as FAILED, even if it was a success.
        if (isCancelled()) {
            return new AuthenticationResult(AuthenticationStatus.AUTHENTICATION_FAILED);
        }
        // Only 200 and 201 count as success. A null response, or any other code such as 409, takes
        // the error path.
        if (response == null || (response.getStatusCode() != 201 && response.getStatusCode() != 200)) {
            // When there is a reply, its error JSON is mapped to a specific result by
            // AuthenticationUtils. If that body can't be parsed, control falls through to the
            // generic FAILED below.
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
            // The token reply is parsed before the profile request is made. A JSONException here
            // skips the profile fetch and ends in the outer catch as FAILED.
            JSONParser.parseMainUserTokens(response.getBody());
            // The reused response variable now holds the profile reply from the me endpoint, and
            // that reply must also be 200 or 201.
            response = ServerManager.getInstance().loadPage(Constant.CONFIGURATION_ME);


            if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {

                try {
                    // Success is reported only once the profile parses. A profile parse error
                    // gives FAILED even though the register call itself returned 200 or 201.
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
    protected void onPostExecute(AuthenticationResult result) {
        // Forwards the result unchanged to the listener captured in doInBackground, or skips
        // delivery when callback is null.
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    /**
     * Optional profile fields are sent as "" when null so the keys are always present, and the
     * counters as numbers; email and name are put as-is, and org.json drops a key whose value is
     * null.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", email);
        jsonObject.put("name", name);
        jsonObject.put("photo_url", photoUrl != null ? photoUrl : "");
        jsonObject.put("photo_thumb_url", photoThumbUrl != null ? photoThumbUrl : "");
        jsonObject.put("organization", organization != null ? organization : "");
        jsonObject.put("organization_role", organizationRole != null ? organizationRole : "");
        jsonObject.put("bio", bio != null ? bio : "");
        jsonObject.put("facebook_user_id", facebookUserId != null ? facebookUserId : "");
        jsonObject.put("facebook_profile_url", facebookProfileUrl != null ? facebookProfileUrl : "");
        // Counters are put as int rather than converted to text, so a value such as 42 serialises
        // as the number 42 and not "42".
        jsonObject.put("facebook_friends_counter", facebookFriendsCounter);
        jsonObject.put("twitter_user_id", twitterUserId != null ? twitterUserId : "");
        jsonObject.put("twitter_profile_url", twitterProfileUrl != null ? twitterProfileUrl : "");
        jsonObject.put("twitter_followers_counter", twitterFollowersCounter);
        jsonObject.put("linkedin_user_id", linkedinUserId != null ? linkedinUserId : "");
        jsonObject.put("linkedin_profile_url", linkedinProfileUrl != null ? linkedinProfileUrl : "");
        jsonObject.put("linkedin_connections_counter", linkedInConnectionsCounter);
        jsonObject.put("google_plus_user_id", googlePlusUserId != null ? googlePlusUserId : "");
        jsonObject.put("google_plus_profile_url", googlePlusProfileUrl != null ? googlePlusProfileUrl : "");
        jsonObject.put("google_plus_followers_counter", googlePlusFriendsCounter);
        // isGDPR is a Boolean object, so it is written as a JSON true or false.
        jsonObject.put("gdpr_compliant", isGDPR);

        // The password key is added only for a non-empty value. A null or "" password therefore
        // leaves the key out of the body entirely, instead of sending "" the way the optional
        // profile fields do.
        if (password != null && !password.equals("")) {
            jsonObject.put("password", password);
        }

        return jsonObject;
    }
}
