/*
 * Sends the signed-in user's edited profile to the server as a JSON PUT on a background thread and
 * reports success as a Boolean. The caller fills the fields through the setters before execution.
 * doInBackground then reads them through prepareJSONObject, serialises the object with
 * ServerManager, sends it, and hands the response body plus staticPhotoUrl to JSONParser. The
 * listener passed as the first execute argument is kept in callback and receives the Boolean in
 * onPostExecute. A cancellation check, a serialisation error, a missing response, a status other
 * than 200 or 201, or a parse error all end the task with false.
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

public class UpdateUserProfileAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    /**
     * Passed as the tag to every superclass constructor below, so every instance of this task uses
     * the class name.
     */
    public static final String TAG = UpdateUserProfileAsyncTask.class.getName();
    /**
     * Set from the first doInBackground argument and read in onPostExecute. It stays null when no
     * listener is passed, and the result is then not reported to anyone.
     */
    private AsyncTaskListener callback = null;

    // Data
    String staticPhotoUrl;
    /**
     * photoUrl is sent as photo_url only when it is non-null and non-empty. staticPhotoUrl,
     * declared just above, never goes into the request body and is only handed to the response
     * parser.
     */
    String photoUrl;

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

    /**
     * Each count is sent beside its network's user id, but only when that user id is non-empty;
     * otherwise 0 is sent whatever value is stored here.
     */
    int facebookFriendsCounter;
    int twitterFollowersCounter;
    int linkedInConnectionsCounter;
    int googlePlusFriendsCounter;

    public String getOrganization() {
        return organization;
    }

    public String getStaticPhotoUrl() {
        return staticPhotoUrl;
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

    /**
     * Like photoUrl, this is sent as photo_thumb_url only when it is non-null and non-empty, so an
     * empty value leaves the key out of the body.
     */
    String photoThumbUrl;

    public void setStaticPhotoUrl(String staticPhotoUrl) {
        this.staticPhotoUrl = staticPhotoUrl;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * organization and role are put without any check; role goes under the organization_role key.
     */
    String organization;
    String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBio() {
        return bio;
    }

    /**
     * bio and name are likewise put without any check.
     */
    String bio;
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * For each network, a null or empty profile URL or user id is sent as an empty string, so
     * every social key is present in the body, unlike the photo keys.
     */
    String facebookUserId;
    String facebookProfileUrl;

    String twitterUserId;
    String twitterProfileUrl;

    String linkedinUserId;
    String linkedinProfileUrl;

    String googlePlusUserId;
    String googlePlusProfileUrl;


    /**
     * Each constructor only forwards TAG and the thread-pool flags; what the flags mean is decided
     * in AsyncTaskBase.
     */
    public UpdateUserProfileAsyncTask() {
        super(TAG);

    }

    public UpdateUserProfileAsyncTask(boolean isThreadPool) {
        super(TAG, isThreadPool);

    }

    public UpdateUserProfileAsyncTask(boolean isThreadPool, boolean isForThreadPool) {
        super(TAG, isThreadPool, isForThreadPool);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * If the task result is needed, you can pass an AsyncTaskListener.
     *
     * @see us.elrotro.conferenceapp2.asynctask.AsyncTaskBase#doInBackground(Object...)
     */
    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {

        // Get the results callback
        if (params != null && params.length > 0) {
            // Only the first argument is kept and any further listeners are ignored. An empty
            // argument list leaves callback null.
            this.callback = params[0];
        }

        // If the task has been canceled
        if (isCancelled()) {

            // Checked before the body is built, so a task cancelled by now makes no network call.
            return false;

        }

        // Stays null only when serialisation fails, and that path returns before the request is
        // made.
        String requestBody = null;

        // A JSONException from building or serialising the body ends the task with false before
        // anything is sent.
        try {
            JSONObject json = prepareJSONObject();
            requestBody = ServerManager.prepareJSONDataString(json);

        } catch (JSONException e) {

            return false;
        }

        // PUT to the users base path plus /profile/ with the serialised body. The meaning of the
        // final true flag lies in ServerManager.
        ServerResponseModel responseObject = ServerManager.getInstance()
                .putJSONToServer(Constant.CONFIGURATION_GLOBAL_USERS + "/profile/", requestBody,
                        true);

        // If the task has been canceled
        if (isCancelled()) {

            // A cancellation noticed after the request returns false and never reaches the parser,
            // although the update has already been sent.
            return false;

        }

        // Only 200 and 201 count as success. A null response or any other status, 204 included,
        // returns false.
        if (responseObject == null || (responseObject.getStatusCode() != 201
                && responseObject.getStatusCode() != 200)) {

            return false;

        }

        // Parse the response
        try {

            // Reached only after a 200 or 201 status. The body and staticPhotoUrl are passed to
            // the parser, and a JSONException here turns the already-accepted update into a false
            // result.
            JSONParser.parseUpdateMainUserProfile(responseObject.getBody(), staticPhotoUrl);

        } catch (JSONException e) {

            return false;

        }


        // return successfully result
        return true;
    }

    @Override
    protected void onProgressUpdate(String... someValues) {
        super.onProgressUpdate(someValues);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener, if any, receives the same Boolean that doInBackground returned, which is
        // false for every failure path above.
        super.onPostExecute(result);

        // Callback. Notify the result
        if (callback != null) {

            callback.onTaskFinished(result);

        }

    }

    /**
     * Prepares the JSONObject sent as the request body.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        // A new object is built on every call, so the body reflects the field values at the moment
        // doInBackground runs, not when the setters were called.
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("bio", bio);
        object.put("organization", organization);
        object.put("organization_role", role);
        // A photo key is added only for a non-empty URL. For example, photoUrl "" with
        // photoThumbUrl set yields only photo_thumb_url.
        if (photoUrl != null && !photoUrl.equals(""))
            object.put("photo_url", photoUrl);
        if (photoThumbUrl != null && !photoThumbUrl.equals(""))
            object.put("photo_thumb_url", photoThumbUrl);
        // Profile URLs and user ids are checked separately, so a stored profile URL is still sent
        // when the matching user id is empty.
        if (facebookProfileUrl != null && !facebookProfileUrl.equals("")) {
            object.put("facebook_profile_url", facebookProfileUrl);
        } else {
            object.put("facebook_profile_url", "");
        }
        // The counter is tied to the user id. With facebookUserId "" and facebookFriendsCounter
        // 120, the body carries facebook_user_id "" and facebook_friends_counter 0.
        if (facebookUserId != null && !facebookUserId.equals("")) {
            object.put("facebook_user_id", facebookUserId);
            object.put("facebook_friends_counter", facebookFriendsCounter);
        } else {
            object.put("facebook_user_id", "");
            object.put("facebook_friends_counter", 0);
        }
        if (twitterProfileUrl != null && !twitterProfileUrl.equals("")) {
            object.put("twitter_profile_url", twitterProfileUrl);
        } else {
            object.put("twitter_profile_url", "");
        }
        if (twitterUserId != null && !twitterUserId.equals("")) {
            object.put("twitter_user_id", twitterUserId);
            object.put("twitter_followers_counter", twitterFollowersCounter);
        } else {
            object.put("twitter_user_id", "");
            object.put("twitter_followers_counter", 0);
        }
        if (linkedinProfileUrl != null && !linkedinProfileUrl.equals("")) {
            object.put("linkedin_profile_url", linkedinProfileUrl);
        } else {
            object.put("linkedin_profile_url", "");
        }
        if (linkedinUserId != null && !linkedinUserId.equals("")) {
            object.put("linkedin_user_id", linkedinUserId);
            object.put("linkedin_connections_counter", linkedInConnectionsCounter);
        } else {
            object.put("linkedin_user_id", "");
            object.put("linkedin_connections_counter", 0);
        }
        if (googlePlusProfileUrl != null && !googlePlusProfileUrl.equals("")) {
            object.put("google_plus_profile_url", googlePlusProfileUrl);
        } else {
            object.put("google_plus_profile_url", "");
        }
        // The Google+ count goes out under a followers key but is read from
        // googlePlusFriendsCounter; the same rule of zeroing the count when there is no id
        // applies.
        if (googlePlusUserId != null && !googlePlusUserId.equals("")) {
            object.put("google_plus_user_id", googlePlusUserId);
            object.put("google_plus_followers_counter", googlePlusFriendsCounter);
        } else {
            object.put("google_plus_user_id", "");
            object.put("google_plus_followers_counter", 0);
        }
        return object;
    }
}
