/*
 * Lazily created singleton that represents the device's current user through SharedPrefManager
 * keys rather than fields of its own. Identity is the MAIN_USER_ID preference once login stores
 * it, with a not-logged id, written on first construction, passed as the fallback; each profile
 * getter re-reads that id and looks the UserModel up again, returning an empty string, 0 or a
 * default colour when no row is found. login, authorize and the tutorial methods only write
 * preferences. logout clears session preferences and user data, relaunches the default menu
 * module, posts sticky events and drops the singleton so the next getInstance builds a fresh one.
 */
package us.elrotro.conferenceapp2.model;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.login.LogOutUserEvent;
import us.elrotro.conferenceapp2.module.login.ProfileChangedEvent;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.CustomLog;

public class MainUserModel {

    /**
     * Set to null again by logout, which makes the next getInstance run the constructor once more.
     */
    private static MainUserModel instance = null;

    /**
     * Only a handle to the preference store; every user value is read from it on each call.
     */
    private SharedPrefManager mPrefManager;

    private MainUserModel() {

        mPrefManager = SharedPrefManager.getInstance();

        // For first starts create the "NOT LOGGED" id
        if (mPrefManager.getString("MAIN_USER_NOTLOGGED_ID", null) == null) {
            // Written only when the key is absent, so later constructions keep the value already
            // stored.
            String idNotLoggedUser = "1234567890";
            mPrefManager.set("MAIN_USER_NOTLOGGED_ID", idNotLoggedUser);
        }

        CustomLog.debug("MAIN USER", "Creating with UUID: " + getId());
    }


    public static MainUserModel getInstance() throws NullPointerException{
        // Returns the cached instance; the constructor runs only while instance is null.
        if (instance != null) return instance;

        instance = new MainUserModel();


        return instance;
    }


    // LOGIC
    public Boolean isLogged() {
        // Login state depends solely on whether MAIN_USER_ID is stored, independent of the
        // AUTHORISED flag.
        String mainUserId = mPrefManager.getString("MAIN_USER_ID", null);
        return mainUserId != null;
    }

    public Boolean isAuthorised() {
        return mPrefManager.getBoolean("AUTHORISED", false);
    }

    public String getNotLoggedId() {
        return mPrefManager.getString("MAIN_USER_NOTLOGGED_ID", null);
    }

    public String getId() {
        // The not-logged id is passed as the default, so after login("42") this returns "42" and
        // after logout removes MAIN_USER_ID it returns the not-logged id.
        String mainUserId = mPrefManager.getString("MAIN_USER_ID", mPrefManager.getString("MAIN_USER_NOTLOGGED_ID", null));
        return mainUserId;
    }


    public static String getUserId() {
        // Same lookup as getId, done statically so callers need no instance and the constructor
        // does not run.
        String mainUserId = SharedPrefManager.getInstance().getString("MAIN_USER_ID", SharedPrefManager.getInstance().getString("MAIN_USER_NOTLOGGED_ID", null));
        return mainUserId;
    }


    public String getName() {
        // Every profile getter repeats this database lookup, so reading several fields queries
        // several times.
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getName();
    }

    public String getPhotoUrl() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getPhotoUrl();
    }

    public String getPhotoThumbUrl() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getPhotoThumbUrl();
    }

    public String getMail() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getMail();
    }

    public String getRole() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getRole();
    }

    public String getColor() {
        UserModel user = UserModel.get(getId());
        // Unlike the text getters, a missing user yields this fixed colour instead of an empty
        // string.
        return (user == null) ? "#00aeef" : user.getColor();
    }

    public String getOrganization() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getOrganization();
    }

    public String getStatus() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getStatus();
    }

    public UserModel getUser() {
        return UserModel.get(getId());
    }

    public String getFacebookProfileUrl() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getFacebookProfileUrl();
    }

    public String getTwitterProfileUrl() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getTwitterProfileUrl();
    }

    public String getLinkedInProfileUrl() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getLinkedInProfileUrl();
    }

    public String getGooglePlusProfileUrl() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getGooglePlusProfileUrl();
    }

    public String getFacebookId() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getFacebookId();
    }

    public String getTwitterId() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getTwitterId();
    }

    public String getLinkedInId() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getLinkedInId();
    }

    public String getGooglePlusId() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? "" : user.getGooglePlusId();
    }

    public int getFacebookFriendsCounter() {
        UserModel user = UserModel.get(getId());
        // Counter getters fall back to 0 when no user row exists.
        return (user == null) ? 0 : user.getFacebookFriendsCounter();
    }

    public int getTwitterFollowersCounter() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? 0 : user.getTwitterFollowersCounter();
    }

    public int getLinkedInConnectionsCounter() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? 0 : user.getLinkedInConnectionsCounter();
    }

    public int getGooglePlusFriendsCounter() {
        UserModel user = UserModel.get(getId());
        return (user == null) ? 0 : user.getGooglePlusFriendsCounter();
    }

    public List<EventModel>getFavourites(){
        return EventModel.getMyFavoritesEvents();
    }


    // COMMAND

    public void updateFavouritesAfterLogin(){

        // Moves favourites saved under the not-logged id to the current id; call it after login,
        // since before it getId equals the not-logged id and each match is saved back unchanged.
        String notLogged = getNotLoggedId();
        if(notLogged != null){

            List<FavouriteModel>list = FavouriteModel.getAll();

            for(FavouriteModel model: list){
                if(model.getUserId().equals(notLogged)){
                    model.setUserId(getId());
                    model.save();
                }
            }
        }

    }

    private void updateFavouritesAfterLogout(){

        String userId = getId();
        String notLogged = getNotLoggedId();
        if(userId != null){

            List<FavouriteModel>list = FavouriteModel.getAll();

            for(FavouriteModel model: list){
                if(model.getUserId().equals(userId)){
                    model.setUserId(notLogged);
                    model.save();
                }
            }
        }
    }

    public void authorize() {
        mPrefManager.set("AUTHORISED", true);
    }

    public void login(String user_id) {
        // Only stores the id; the AUTHORISED flag is set separately by authorize.
        mPrefManager.set("MAIN_USER_ID", user_id);
    }

    // FIRST USAGE   networking onboarding, map onboarding,gamification onboarding,photobooth onboarding,

    public boolean showNetworkingTutorial(){
        // Defaults to true, so each tutorial shows until its store method writes false under the
        // same key.
        return mPrefManager.getBoolean("PREF_NETWORKING_ONBOARDING_SHOWED", true);
    }

    public boolean showMapTutorial(){
        return mPrefManager.getBoolean("PREF_MAP_ONBOARDING_SHOWED", true);
    }

    public boolean showPhotoBoothTutorial(){
        return mPrefManager.getBoolean("PREF_PHOTOBOOTH_ONBOARDING_SHOWED", true);
    }

    public boolean showGamificationTutorial(){
        return mPrefManager.getBoolean("PREF_GAMIFICATION_ONBOARDING_SHOWED", true);
    }

    public boolean showScanningChallengeTutorial(){
        // This key ends in SHOW rather than SHOWED; storeScanningChallengeTutorialShow writes the
        // same key.
        return mPrefManager.getBoolean("PREF_SCANNINGCHALLENGE_ONBOARDING_SHOW", true);
    }


    public void storeNetworkingTutorialShowed(){
        mPrefManager.set("PREF_NETWORKING_ONBOARDING_SHOWED", false);
    }

    public void storeMapTutorialShowed(){
        mPrefManager.set("PREF_MAP_ONBOARDING_SHOWED", false);
    }

    public void storePhotoBoothTutorialShowed(){
        mPrefManager.set("PREF_PHOTOBOOTH_ONBOARDING_SHOWED", false);
    }

    public void storeGamificationTutorialShowed(){
        mPrefManager.set("PREF_GAMIFICATION_ONBOARDING_SHOWED", false);
    }

    public void storeScanningChallengeTutorialShow(){
        mPrefManager.set("PREF_SCANNINGCHALLENGE_ONBOARDING_SHOW", false);
    }

    public void logout(Context context) {

        // Runs before MAIN_USER_ID is removed, so the topic, "/topics/user-" plus APP_ID, a dash
        // and the id, names the logged-in id; it is skipped when the enableFirebase resource is
        // false.
        if (getId() != null && context.getResources().getBoolean(R.bool.enableFirebase)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/user-" + Constant.APP_ID + "-" + getInstance().getId());
        }

        // Resets authorisation, the GDPR approval flag and the loading flag, and drops the stored
        // user id and access code.
        mPrefManager.set("AUTHORISED", false);
        mPrefManager.remove("MAIN_USER_ID");
        mPrefManager.set("IS_GDPR_APPROVED",false);
        mPrefManager.set("IS_LOADING_EVENT",true);
        mPrefManager.remove("ACCESS_CODE");

        // Clear user Data from database
        Database.getInstance().clearUserData();

        // Relaunch root option
        MenuModel menu = MenuModel.getDefaultMenuRow();
        // Relaunches the module of the default menu row so the screen leaves views tied to the old
        // user.
        ModuleManager.getInstance().launchModuleAndFindSelection(menu.getAction());

        // Post to all listeners info about profile changing
        EventBus.getDefault().postSticky(new ProfileChangedEvent());
        // Both events are posted sticky, so subscribers that register after logout still receive
        // the latest one.
        EventBus.getDefault().postSticky(new LogOutUserEvent());

        clearTokens();

        // Existing references keep working against the same preferences; only the next getInstance
        // creates a new object.
        instance = null;
    }


    public static String getAccessToken() {
        // Returns an empty string when no token has been stored.
        String accessToken = SharedPrefManager.getInstance().getString("ACCESS_TOKEN", "");
        return accessToken;
    }

    public static String getRefreshToken() {
        String refreshToken = SharedPrefManager.getInstance().getString("REFRESH_TOKEN", "");
        return refreshToken;
    }

    /**
     * Static so it can run without an instance; logout calls it after the events are posted.
     */
    public static void clearTokens(){
        SharedPrefManager pref = SharedPrefManager.getInstance();
        pref.remove("ACCESS_TOKEN");
        pref.remove("REFRESH_TOKEN");
        pref.remove("TOKEN_EXPIRATION_DATE");
    }
}
