package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.meetingapplication.play.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.AppTestSupport.windows;

/** Signs a user in through the app's own login screen, as a person does; for any module's tests. */
public final class SignIn {

    private static ActivityController<AccountActivity> login;

    private SignIn() {
    }

    /**
     * Starts the program, waits for its splash to end and signs in with this account unless a user
     * is signed in already; gives back the running program.
     */
    public static ActivityController<MainFragmentActivity> startSignedIn(String email, String password) {
        ActivityController<MainFragmentActivity> program = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        waitUntil(() -> !SplashScreen.getInstance().isShowing());
        if (!MainUserModel.getInstance().isLogged()) {
            asUser(program.get(), email, password);
        }
        return program;
    }

    /**
     * Signs in with this e-mail and password (an account that the server was given and that has
     * accepted the terms) and closes the signed-in dialog; gives back the profile editor's intent,
     * which the app opens next.
     */
    public static Intent asUser(MainFragmentActivity activity, String email, String password) {
        AccountActivity account = openLogin(activity);
        enter(account, email, password);
        waitUntil(() -> authorizationDialog() != null && authorizationDialog().findViewById(R.id.skip_button).getVisibility() == View.VISIBLE);
        authorizationDialog().findViewById(R.id.skip_button).performClick();
        Intent editor = nextStartedActivity(MainUserEditProfileActivity.class);
        // The login, finished, goes as Android ends it.
        login.pause().stop().destroy();
        return editor;
    }

    /**
     * The onboarding that the app opened, or else the one that the menu's header opens, launched
     * and turned to its login page.
     */
    public static AccountActivity openLogin(MainFragmentActivity activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            activity.findViewById(R.id.user_profile).performClick();
            intent = nextStartedActivity(AccountActivity.class);
        }
        login = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        AccountActivity account = login.get();
        View skip = account.findViewById(R.id.skip_button);
        if (skip.getVisibility() == View.VISIBLE) {
            skip.performClick();
        }
        waitUntil(() -> loginScreen(account) != null);
        return account;
    }

    /** Turns the device on the login screen: Android builds it again from its saved state. */
    public static AccountActivity turnLogin() {
        return login.recreate().get();
    }

    /** The login page of the onboarding once it shows. */
    public static AccountLoginFragment loginScreen(AccountActivity account) {
        for (Fragment fragment : account.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountLoginFragment && fragment.isResumed() && fragment.getView() != null) {
                return (AccountLoginFragment) fragment;
            }
        }
        return null;
    }

    /** Types the e-mail and password into the login page and taps its send button. */
    public static void enter(AccountActivity account, String email, String password) {
        View login = loginScreen(account).getView();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.send).performClick();
    }

    /** The root view of the sign-in progress and result dialog while it shows, or null. */
    public static View authorizationDialog() {
        for (View root : windows()) {
            if (root.findViewById(R.id.share_button) != null && root.findViewById(R.id.result_text) != null && root.isShown()) {
                return root;
            }
        }
        return null;
    }

    /** Waits for the app to start an activity of this class, and takes its intent. */
    public static Intent nextStartedActivity(Class<?> activityClass) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activityClass.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
