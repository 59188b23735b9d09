/*
 * Drives Facebook sign-in for an Activity through the SimpleFacebook library and turns the outcome
 * into EventBus events. The constructor configures SimpleFacebook and subscribes to
 * OnActivityResultObserver, and onDestroy unsubscribes. onResume must run before login,
 * connectToChannel or logout, because all three do nothing while mSimpleFacebook is null. After
 * login, the profile and the friends list are fetched and a SocialMediaUser is built from them.
 * That user is then either posted in a sticky SocialMediaConnectedEvent or, when connecting to a
 * channel, passed to a SocialConnectAsyncTask whose result is posted as an
 * AuthorizationCompletedEvent. Activity results reach SimpleFacebook through update.
 */
package us.elrotro.conferenceapp2.module.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Work;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.wafel.skald.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.login.AuthenticationResult;
import us.elrotro.conferenceapp2.module.login.AuthorizationCompletedEvent;
import us.elrotro.conferenceapp2.module.login.LoginType;
import us.elrotro.conferenceapp2.module.login.SocialConnectAsyncTask;
import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaDisconnectEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

/**
 * FacebookLoginHelper class contains business logic for user login via Facebook service.
 */
public class FacebookLoginHelper implements Observer {

    /**
     * Supplies the configuration strings and the context for the failure toasts, and is held for
     * the helper's whole lifetime.
     */
    private Activity activity;
    /**
     * Holds the most recent channel-connect task; each connectToSocial call replaces it with a new
     * one.
     */
    private SocialConnectAsyncTask mSocialConnectAuthTask;
    /**
     * Null until onResume is called; every Facebook call checks it first.
     */
    private SimpleFacebook mSimpleFacebook;
    /**
     * Set by loginGDPR and copied into each SocialMediaUser built after login. Nothing in this
     * class sets it back to false.
     */
    private Boolean isGDPR = false;

    /**
     * Creates instance of {@link FacebookLoginHelper} object
     *
     * @param activity Parent activity.
     */
    public FacebookLoginHelper(Activity activity) {
        this.activity = activity;

        // The permissions requested from the user at login, set alongside the app id and namespace
        // taken from string resources.
        Permission[] permissions = new Permission[]{Permission.USER_PHOTOS, Permission.EMAIL,
                Permission.PUBLIC_PROFILE, Permission.USER_FRIENDS, Permission.USER_ABOUT_ME
        };
        SimpleFacebookConfiguration configuration =
                new SimpleFacebookConfiguration.Builder().setAppId(
                        activity.getString(com.meetingapplication.play.R.string.facebook_id))
                        .setNamespace(activity.getString(R.string.app_name))
                        .setPermissions(permissions).build();
        // Set through a static method, before any SimpleFacebook instance is obtained in onResume.
        SimpleFacebook.setConfiguration(configuration);
        // Registering here routes every observed activity result into update. onDestroy must
        // remove the observer, or the observer singleton keeps a reference to this helper and its
        // activity.
        OnActivityResultObserver.getInstance().addObserver(this);
    }

    /**
     * Gets activity that is associated with this facebook login helper.
     */
    public Activity getActivity() {

        return activity;

    }

    public void onResume() {
        // Fetched again on every resume. Until the first call, login, connectToChannel and logout
        // silently do nothing.
        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
    }

    public void onDestroy() {
        OnActivityResultObserver.getInstance().deleteObserver(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before onResume has run are dropped.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login() {

        // Each public entry point checks connectivity first and, when offline, shows the same
        // dialog without touching Facebook.
        boolean isOnline = NetworkUtils.isNetworkAvailable();

        if (!isOnline) {

            UIUtils.showOkDialogWithText(StringUtils.getInternetError());
        } else {
            signInWithFacebook(false);
        }
    }

    public void loginGDPR() {
        // The flag stays set for any later login made through this helper.
        isGDPR = true;
        login();
    }

    public void connectToChannel() {

        boolean isOnline = NetworkUtils.isNetworkAvailable();

        if (!isOnline) {
            UIUtils.showOkDialogWithText(StringUtils.getInternetError());
        } else {
            // Passing true sends the fetched user through SocialConnectAsyncTask instead of
            // posting a plain connected event.
            signInWithFacebook(true);
        }
    }

    public void logout() {

        boolean isOnline = NetworkUtils.isNetworkAvailable();

        if (!isOnline) {
            UIUtils.showOkDialogWithText(StringUtils.getInternetError());
        } else if (mSimpleFacebook != null) {
            mSimpleFacebook.logout(new OnLogoutListener() {
                @Override
                public void onLogout() {
                    // The disconnect event carries an empty user with source 1, connection count 0
                    // and the GDPR flag false, whatever isGDPR holds.
                    EventBus.getDefault()
                            .postSticky(new SocialMediaDisconnectEvent(new SocialMediaUser(
                                    //USER
                                    "",
                                    //LINK
                                    "",
                                    //Name
                                    "",
                                    //Big photo
                                    "",
                                    //small photo
                                    "",
                                    //mail
                                    "",
                                    //org
                                    "",
                                    //position
                                    "",
                                    //source
                                    1,
                                    //connections
                                    0,
                                    //token
                                    "",
                                    //gdpr
                                    false)));
                }
            });
        }
    }

    /**
     * Log in using Facebook service. The method add required permission and call
     * {@code login} method of {@code FacebookInstance} object.
     *
     * @param connectToChannel whether the user is connected to the social channel after login
     */
    private void signInWithFacebook(final boolean connectToChannel) {

        // With mSimpleFacebook null this method does nothing at all, not even show a toast.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.login(new OnLoginListener() {
                @Override
                public void onLogin(String accessToken, List<Permission> acceptedPermissions,
                        List<Permission> declinedPermissions) {

                    // Checked again inside the callback. If the field is null here, the progress
                    // dialog is closed and no event is posted.
                    if (mSimpleFacebook != null) {
                        // The id, first and last name, email, link and work read below are among
                        // the requested fields.
                        Profile.Properties properties = new Profile.Properties.Builder()
                                .add(Profile.Properties.ID)
                                .add(Profile.Properties.FIRST_NAME)
                                .add(Profile.Properties.LAST_NAME)
                                .add(Profile.Properties.EMAIL)
                                .add(Profile.Properties.LINK)
                                .add(Profile.Properties.COVER)
                                .add(Profile.Properties.WORK)
                                .add(Profile.Properties.EDUCATION)
                                .add(Profile.Properties.PICTURE)
                                .build();

                        mSimpleFacebook.getProfile(properties, new OnProfileListener() {
                            @Override
                            public void onComplete(Profile profile) {
                                // The dialog is closed first, on both the null-profile and the
                                // valid-profile paths.
                                UIUtils.closeProgressDialog();

                                if (profile != null) {

                                    AnalyticsTrackers.getInstance()
                                            .logEvent("Query Connect Social Facebook", "OK");

                                    String employer = "";
                                    String position = "";
                                    // The last work entry is used. For a list of three jobs, index
                                    // 2 supplies the employer and position, and each defaults to
                                    // "" when missing.
                                    if (profile.getWork() != null && profile.getWork().size() > 0) {

                                        Work work =
                                                profile.getWork().get(profile.getWork().size() - 1);
                                        if (work != null) {
                                            employer = work.getEmployer() != null ? work.getEmployer().getName() : "";
                                            position = work.getPosition() != null ? work.getPosition() : "";

                                        }
                                    }
                                    String name = profile.getFirstName() + " " + profile.getLastName();
                                    // The single name field replaces the joined first and last
                                    // name only when both parts are null.
                                    if (profile.getFirstName() == null && profile.getLastName() == null) {
                                        name = profile.getName();
                                    }
                                    String profileUrl = profile.getLink();
                                    // When there is no link, a profile URL is built from the
                                    // Facebook host and the profile id.
                                    if (profileUrl == null)
                                        profileUrl = "https://www.facebook.com/" + profile.getId();
                                    // Both photo URLs are built from the profile id with square
                                    // size parameters: 720 for the big photo and 180 for the small
                                    // one.
                                    String profileBigPhotoUrl =
                                            "http://graph.facebook.com/" + profile.getId()
                                                    + "/picture?type=large&height=720&width=720";
                                    String profileSmallPhotoUrl =
                                            "http://graph.facebook.com/" + profile.getId()
                                                    + "/picture?type=large&height=180&width=180";
                                    // Source is 1 and the connection count starts at 0, so the
                                    // friends failure paths below deliver the user with 0
                                    // connections.
                                    final SocialMediaUser socialUser =
                                            new SocialMediaUser(profile.getId(), profileUrl, name,
                                                    profileBigPhotoUrl, profileSmallPhotoUrl,
                                                    profile.getEmail(), employer, position, 1, 0,
                                                    accessToken,
                                                    isGDPR);

                                    mSimpleFacebook.getFriends(new OnFriendsListener() {
                                        @Override
                                        public void onComplete(List<Profile> list) {
                                            // For example, a friends list of 250 profiles sets the
                                            // counter to 250 before the event is posted or the
                                            // connect task starts.
                                            socialUser.setConnectionsCounter(list.size());
                                            // All three friends callbacks end the same way, so the
                                            // user is delivered whether or not the friends call
                                            // succeeds.
                                            if (connectToChannel) {
                                                connectToSocial(socialUser, true);
                                            } else {
                                                EventBus.getDefault()
                                                        .postSticky(new SocialMediaConnectedEvent(
                                                                socialUser,
                                                                LoginType.FACEBOOK_LOGIN));
                                            }
                                        }

                                        @Override
                                        public void onException(Throwable throwable) {
                                            if (connectToChannel) {
                                                connectToSocial(socialUser, true);
                                            } else {
                                                EventBus.getDefault()
                                                        .postSticky(new SocialMediaConnectedEvent(
                                                                socialUser,
                                                                LoginType.FACEBOOK_LOGIN));
                                            }
                                        }

                                        @Override
                                        public void onFail(String s) {
                                            if (connectToChannel) {
                                                connectToSocial(socialUser, true);
                                            } else {
                                                EventBus.getDefault()
                                                        .postSticky(new SocialMediaConnectedEvent(
                                                                socialUser,
                                                                LoginType.FACEBOOK_LOGIN));
                                            }
                                        }
                                    });

                                } else {
                                    // A null profile posts a connected event with a null user,
                                    // even when connecting to a channel, so subscribers receive
                                    // null here.
                                    AnalyticsTrackers.getInstance()
                                            .logEvent("Query Connect Social Facebook", "Error");
                                    EventBus.getDefault().postSticky(
                                            new SocialMediaConnectedEvent(null,
                                                    LoginType.FACEBOOK_LOGIN));

                                }
                            }
                        });
                    } else {
                        UIUtils.closeProgressDialog();
                    }
                }

                @Override
                public void onException(Throwable throwable) {

                    // Exceptions and failures show the same short toast and post no event.
                    Toast.makeText(activity,
                            activity.getString(com.meetingapplication.play.R.string.auth_facebook_connection_failed),
                            Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFail(String s) {

                    Toast.makeText(activity,
                            activity.getString(com.meetingapplication.play.R.string.auth_facebook_connection_failed),
                            Toast.LENGTH_SHORT).show();
                }

                // A cancelled login is silent: no toast and no event.
                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * The user is sent through a new SocialConnectAsyncTask, and its result is posted as a sticky
     * AuthorizationCompletedEvent.
     */
    private void connectToSocial(SocialMediaUser user, boolean isConnectOnly) {
        mSocialConnectAuthTask = new SocialConnectAsyncTask(user);

        mSocialConnectAuthTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The listener result must be an AuthenticationResult, or this cast throws.
                AuthenticationResult res = (AuthenticationResult) result;

                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(res));
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only ActivityResult payloads coming from OnActivityResultObserver are forwarded;
        // anything else is ignored.
        if (observable instanceof OnActivityResultObserver) {
            if (data instanceof ActivityResult) {
                ActivityResult result = (ActivityResult) data;
                onActivityResult(result.requestCode, result.resultCode, result.intent);
            }
        }
    }
}
