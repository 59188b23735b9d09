/*
 * Starts a LinkedIn session through LISessionManager for the given activity and turns the outcome
 * into app events. On success it builds a SocialMediaUser that holds only the access token, type 3
 * and the isGDPR flag. Login screens receive that user as a sticky SocialMediaConnectedEvent.
 * Profile editors instead link the user to the signed-in account with SocialConnectAsyncTask and
 * post the result as AuthorizationCompletedEvent. A failure shows a toast and posts nothing, and
 * the progress dialog is opened only for logins but closed in both callbacks.
 */
package us.elrotro.conferenceapp2.module.login.linkedin;

import android.app.Activity;
import android.widget.Toast;

import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.login.AuthenticationResult;
import us.elrotro.conferenceapp2.module.login.AuthorizationCompletedEvent;
import us.elrotro.conferenceapp2.module.login.LoginType;
import us.elrotro.conferenceapp2.module.login.SocialConnectAsyncTask;
import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

/**
 * LinkedInLoginHelper class contains business logic for user login via LinkedIn service. The
 * session's access token goes to the conference server, which reads the profile with it.
 */
public class LinkedInLoginHelper {

    private Activity activity;
    /**
     * Only loginGDPR sets this and nothing here clears it, so later calls to login on the same
     * helper also send true.
     */
    private boolean isGDPR = false;

    /**
     * Creates instance of {@link LinkedInLoginHelper} object
     *
     * @param activity Parent activity.
     */
    public LinkedInLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Signs in with LinkedIn. The login screens (isLogin) get the user (SocialMediaConnectedEvent)
     * and show a progress dialog meanwhile; the profile editors connect the account to the signed-in
     * user (SocialConnectAsyncTask), as Facebook's connectToChannel does.
     */
    public void login(final boolean isLogin) {
        // Without a network the user sees the internet error dialog, no session is started and no
        // dialog is left open.
        if (!NetworkUtils.isNetworkAvailable()) {
            UIUtils.showOkDialogWithText(StringUtils.getInternetError());
            return;
        }
        // Only logins get a progress dialog; the profile-editor path has none.
        if (isLogin) {
            UIUtils.showProgressDialog(activity);
        }
        // Asks for the basic profile and email address scopes.
        LISessionManager.getInstance(activity.getApplicationContext()).init(activity,
                Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        // Closes the login dialog before any event is posted or any task is
                        // started.
                        UIUtils.closeProgressDialog();
                        AnalyticsTrackers.getInstance().logEvent("Query Connect Social LinkedIn", "OK");
                        // The token is read from the session right after success, when the session
                        // holds the newly granted access token.
                        String token = LISessionManager.getInstance(activity.getApplicationContext())
                                .getSession().getAccessToken().getValue();
                        // Type 3 marks LinkedIn in the SocialMediaUser codes, the profile fields
                        // are left as empty strings, and isGDPR is read at callback time, not when
                        // login was called.
                        SocialMediaUser socialUser = new SocialMediaUser("", "", "", "", "", "", "", "", 3, 0, token, isGDPR);
                        if (isLogin) {
                            // Posted as a sticky event, so a login screen that registers after
                            // this callback still receives the user.
                            EventBus.getDefault().postSticky(new SocialMediaConnectedEvent(socialUser, LoginType.LINKEDIN_LOGIN));
                        } else {
                            // For profile editors the account is linked to the current user
                            // instead. The cast needs SocialConnectAsyncTask to report an
                            // AuthenticationResult, or it throws ClassCastException.
                            new SocialConnectAsyncTask(socialUser).executeTask(new AsyncTaskListener() {
                                @Override
                                public void onTaskFinished(Object result) {
                                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent((AuthenticationResult) result));
                                }
                            });
                        }
                    }

                    @Override
                    public void onAuthError(LIAuthError error) {
                        UIUtils.closeProgressDialog();
                        AnalyticsTrackers.getInstance().logEvent("Query Connect Social LinkedIn", "Error");
                        // Errors show only a toast and post no event, so a screen waiting for
                        // SocialMediaConnectedEvent gets nothing.
                        Toast.makeText(activity, activity.getString(R.string.auth_social_media_account_connection_problem),
                                Toast.LENGTH_SHORT).show();
                    }
                }, true);
    }

    /**
     * Used once the user has agreed to the terms. It sets the flag first so the success callback
     * builds the user with true, then always runs as a login with the progress dialog.
     */
    public void loginGDPR() {
        isGDPR = true;
        login(true);
    }
}
