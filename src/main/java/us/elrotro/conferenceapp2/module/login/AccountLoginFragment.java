/*
 * Runs the login screen: email and password sign-in and, when the app config enables it, Facebook
 * and LinkedIn sign-in, with a Twitter token fetched in the background during setup. Each login
 * starts an async authentication task. On success a subscribe task follows and its boolean result
 * is posted as an authentication event; a GDPR status opens a consent dialog whose answer returns
 * through areTermsAgreed and reruns the login in its consent variant. The fragment registers on
 * the default EventBus in onCreateView and unregisters in onDestroyView. In between it receives
 * social connection events and AuthorizationResultEvent codes that lead to profile editing,
 * sharing, cancelling or a silent retry, all sharing loggedUserType, mSocialUser and the task
 * fields.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomButton;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.module.login.twitter.GetTwitterTokenAsyncTask;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginHelper;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;

/**
 * Implements IsGDPRApproved so that GDPRDialog, built with this fragment, can report the user's
 * consent back through areTermsAgreed along with the login type that asked for it.
 */
public class AccountLoginFragment extends Fragment implements IsGDPRApproved {
    public static final String TAG = MainUserProfileFragment.class.getName();

    private ConfigModel config;
    private EditText passwordEt;
    private EditText emailEt;
    /**
     * Read from the "notify" argument and forwarded unchanged to the edit profile, account and
     * sign-up screens.
     */
    private boolean needNotify = false;

    /**
     * Last user delivered by SocialMediaConnectedEvent; kept even when the fragment is hidden so
     * that a code 4 retry can reuse it.
     */
    private SocialMediaUser mSocialUser;
    private TwitterLoginHelper twitterLogin;
    /**
     * The task fields are kept so that onDestroyView and the cancel paths can stop whichever task
     * is still running.
     */
    private GetTwitterTokenAsyncTask twTask;
    private EmailLoginAsyncTask mailLoginTask;
    private SocialAuthAsyncTask mSocialAuthTask;
    private ForgotPasswordAsyncTask forgotPasswordTask;
    private SubscribeUserToAppAsyncTask subscribeTask;
    /**
     * Besides the click handler and the "logged_user_type" argument, result code 1 resets this to
     * 0, and the retry path also accepts 4, which it sends down the Facebook route.
     */
    private int loggedUserType = 0;// 1 - fb, 3 - in, 5 - just email
    private boolean isSkippable;
    private FacebookLoginHelper facebookLogin;
    private LinkedInLoginHelper linkedinLogin;
    private String twToken;
    /**
     * Keyed by 1 for Facebook and 3 for LinkedIn in the click handlers; a present entry skips the
     * provider SDK and goes straight to backend authentication.
     */
    private SparseArray<SocialMediaUser> socialUsers = new SparseArray<>();

    /**
     * Container for the social buttons, shown only when the config's social login value is
     * non-zero.
     */
    @BindView(R.id.socials) LinearLayout socials;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent status bar is requested only from API 19 (KitKat) upward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View fragment_view = inflater.inflate(R.layout.authorization_login_activity_layout, container, false);
        // Binding must come before the socials field is used just below, otherwise it is still
        // null.
        ButterKnife.bind(this, fragment_view);

        ConfigModel socialConfig = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // A missing config hides the social buttons, the same as a zero social login value.
        if (socialConfig != null && socialConfig.getSocialLogin() != 0) {
            socials.setVisibility(View.VISIBLE);
        } else {
            socials.setVisibility(View.GONE);
        }

        // Registration here is paired with unregister in onDestroyView; the onEvent handlers only
        // run while both are in effect.
        EventBus.getDefault().register(this);

        // Without arguments the fields keep their defaults: false, false and 0.
        if (getArguments() != null) {
            needNotify = getArguments().getBoolean("notify");
            isSkippable = getArguments().getBoolean("is_skippable");
            loggedUserType = getArguments().getInt("logged_user_type", 0);
        }

        config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // Fallback color used when no config is stored for this app id.
        String color = "#119dda";
        if (config != null) {
            color = config.getSecondaryColor();
        }

        // The shared dialog is set up here because loginWithEmail and loginWithSocial call
        // AuthorizationDialog.getInstance().show().
        AuthorizationDialog.initialize(getActivity(), Color.parseColor(color), 1);

        // setUp creates the login helpers, so it has to run before onResume, which uses
        // facebookLogin.
        setUp(fragment_view);

        return fragment_view;
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Auth - Login");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        facebookLogin.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each call cancels only a task that is still running; null or finished tasks are left
        // alone.
        destroyTask(mailLoginTask);
        destroyTask(twTask);
        destroyTask(mSocialAuthTask);
        destroyTask(forgotPasswordTask);
        destroyTask(subscribeTask);

        // Unregistering stops event delivery to a fragment whose view is gone.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Only RUNNING tasks are cancelled; a null task, or one PENDING or FINISHED, is ignored.
     */
    private void destroyTask(AsyncTaskBase task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancelTask();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is consumed here and returns true; any other item is left to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            backToAccount();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void setUp(View v1) {
        CustomTextView tvLoginTitle = (CustomTextView) v1.findViewById(R.id.loginTitle);
        tvLoginTitle.setFont(9);

        CustomTextView tvNoAccount = (CustomTextView) v1.findViewById(R.id.noAccount);
        tvNoAccount.setFont(2);
        CustomTextView tvGoSignUp = (CustomTextView) v1.findViewById(R.id.goSignUp);
        tvGoSignUp.setFont(1);
        // OR-ing the flag keeps the existing paint flags and adds underlining.
        tvGoSignUp.setPaintFlags(tvGoSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvGoSignUp.setOnClickListener(new OnClickListener() {
            public void onClick(View v1) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Authorization - Skip Click", null);
                backToSignUp();
            }
        });
        // The helpers must exist before executeTokensTasks runs at the end of setUp, because it
        // hands the Twitter task to twitterLogin.
        facebookLogin = new FacebookLoginHelper(getActivity());
        twitterLogin = new TwitterLoginHelper(getActivity());
        linkedinLogin = new LinkedInLoginHelper(getActivity());

        View fb = v1.findViewById(R.id.login_facebook);
        v1.findViewById(R.id.login_gplus);
        View in = v1.findViewById(R.id.login_linkedin);
        CustomTextView forgot_password = (CustomTextView) v1.findViewById(R.id.forgot_password);
        emailEt = (EditText) v1.findViewById(R.id.email);
        passwordEt = (EditText) v1.findViewById(R.id.password);
        CustomButton send = (CustomButton) v1.findViewById(R.id.send);

        forgot_password.setFont(2);
        forgot_password.setPaintFlags(forgot_password.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        fb.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                AnalyticsTrackers.getInstance().logEvent("Auth - Login - Social Media Login", "Facebook");

                // A cached Facebook user (key 1) goes straight to socialLogin; otherwise the
                // Facebook helper starts its own login flow.
                if (socialUsers.get(1) != null) {
                    socialLogin(socialUsers.get(1), LoginType.FACEBOOK_LOGIN);
                } else {
                    facebookLogin.login();
                }
            }
        });

        in.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Login - Social Media Login", "LinkedIn");

                // Same pattern for LinkedIn under key 3.
                if (socialUsers.get(3) != null) {
                    socialLogin(socialUsers.get(3), LoginType.LINKEDIN_LOGIN);
                } else {
                    linkedinLogin.login(true);
                }
            }
        });

        // The selector derives the pressed and normal text colors from white.
        forgot_password.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), Color.WHITE));
        forgot_password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });
        send.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Login - Login Click", null);

                // Offline, the fields are not validated at all and only a toast is shown.
                if (NetworkUtils.isNetworkAvailable()) {
                    // Set before validation so that a later code 4 retry takes the email path even
                    // if this attempt fails validation.
                    loggedUserType = 5;
                    // Old errors are cleared so only the current problem is marked.
                    emailEt.setError(null);
                    passwordEt.setError(null);

                    if (emailEt.getText().toString().trim().equals("")) {
                        emailEt.setError(getString(R.string.common_empty_field_error));
                    } else if (passwordEt.getText().toString().trim().equals("")) {
                        passwordEt.setError(getString(R.string.common_empty_field_error));
                    } else if (!emailEt.getText().toString().trim().matches("^[_A-Za-z0-9-\\+.]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9oles-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailEt.setError(getString(R.string.common_invalid_email_format));
                    } else {
                        loginWithEmail(true);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
                }
                // getCurrentFocus can return null, which makes the chained call throw; the catch
                // swallows that so a missing focus only means the keyboard stays open.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        });

        // Starts the Twitter token fetch as soon as the screen is built.
        executeTokensTasks();
    }


    /**
     * Sends the trimmed email and password and maps the result. Success starts the subscribe task,
     * whose boolean becomes a SUCCESS or FAILED event. GDPR opens the consent dialog, while bad
     * credentials and not-on-whitelist are posted as they are and every other status becomes
     * FAILED.
     */
    private void loginWithEmail(boolean isNeedShowDialog) {
        mailLoginTask = new EmailLoginAsyncTask();
        mailLoginTask.setEmail(emailEt.getText().toString().trim());
        mailLoginTask.setPassword(passwordEt.getText().toString().trim());
        mailLoginTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                AuthenticationResult res = (AuthenticationResult) result;
                if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {

                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            AuthenticationUtils.postSimpleAuthenticationEvent((Boolean) result ? AuthenticationStatus.AUTHENTICATION_SUCCESS : AuthenticationStatus.AUTHENTICATION_FAILED);
                        }
                    }});

                    // The approval flag is stored as soon as the subscribe task starts, without
                    // waiting for its result.
                    SharedPrefManager.getInstance().set("IS_GDPR_APPROVED", true);
                } else if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_GDPR) {
                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // Any existing fragment tagged "dialog" is removed in the same transaction
                        // so only one consent dialog is shown.
                        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        // Putting the transaction on the back stack lets Back dismiss the consent
                        // dialog.
                        ft.addToBackStack(null);
                        DialogFragment dialogFragment = new GDPRDialog(AccountLoginFragment.this, LoginType.MAIL_LOGIN);
                        dialogFragment.show(ft, "dialog");
                    } catch (IllegalStateException e) {
                        Log.d("GDPR_Dialog", "Exception", e);
                        AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
                    }
                } else if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD) {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD);
                } else if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST) {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST);
                } else {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
                }
            }
        }});

        // Retries pass false because the progress dialog from the first attempt is already on
        // screen.
        if (isNeedShowDialog) {
            AuthorizationDialog.getInstance().show();
        }
    }

    /**
     * Consent variant of loginWithEmail. It marks the request with isGDPR and stores the approval
     * flag whatever status comes back.
     */
    private void loginWithEmailGDPR(boolean isNeedShowDialog) {
        mailLoginTask = new EmailLoginAsyncTask();
        mailLoginTask.setEmail(emailEt.getText().toString().trim());
        mailLoginTask.setPassword(passwordEt.getText().toString().trim());
        mailLoginTask.isGDPR = true;
        mailLoginTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // Set before the status is checked, so failed, bad-password and repeat-GDPR
                // results also record approval.
                SharedPrefManager.getInstance().set("IS_GDPR_APPROVED", true);
                AuthenticationResult res = (AuthenticationResult) result;
                if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {

                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            AuthenticationUtils.postSimpleAuthenticationEvent((Boolean) result ? AuthenticationStatus.AUTHENTICATION_SUCCESS : AuthenticationStatus.AUTHENTICATION_FAILED);
                        }
                    }});

                } else if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_GDPR) {
                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        DialogFragment dialogFragment = new GDPRDialog(AccountLoginFragment.this, LoginType.MAIL_LOGIN);
                        dialogFragment.show(ft, "dialog");
                    } catch (IllegalStateException e) {
                        Log.d("GDPR_Dialog", "Exception", e);
                        AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
                    }
                } else if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD) {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD);
                } else if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST) {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST);
                } else {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
                }
            }
        }});

        if (isNeedShowDialog) {
            AuthorizationDialog.getInstance().show();
        }
    }

    /**
     * Fetches the Twitter token. The same task is handed to twitterLogin, and the callback copies
     * the token into this fragment and the helper.
     */
    private void executeTokensTasks() {

        twTask = new GetTwitterTokenAsyncTask();
        twTask.setActivity(getActivity());
        twitterLogin.setTask(twTask);

        twTask.setCallback(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                twToken = (String) result;
                twitterLogin.setTwToken(twToken);
            }
        });
        // No listeners are passed; the callback set above is where the result is handled here.
        twTask.executeTask(new AsyncTaskListener[0]);
    }

    /**
     * Stores the connected user every time but starts the backend login only while the fragment is
     * visible.
     */
    public void onEvent(SocialMediaConnectedEvent event) {
        mSocialUser = event.getSocialUser();
        if (isVisible()) {
            socialLogin(mSocialUser, event.getLoginType());
        }
    }

    /**
     * Result codes: 2 goes to profile editing, 3 shares and then edits the profile, 1 resets the
     * login type and cancels running login tasks, and 4 repeats the last login silently. Any other
     * code is ignored.
     */
    public void onEvent(AuthorizationResultEvent event) {
        if (event.getResult() == 2) {
            showEditProfile();
        } else if (event.getResult() == 3) {
            share();
        } else if (event.getResult() == 1) {
            loggedUserType = 0;
            // Tasks are nulled after cancelling so later checks don't see a cancelled task.
            if (mailLoginTask != null && mailLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                mailLoginTask.cancelTask();
                mailLoginTask = null;
            }
            if (mSocialAuthTask != null && mSocialAuthTask.getStatus() == AsyncTask.Status.RUNNING) {
                mSocialAuthTask.cancelTask();
                mSocialAuthTask = null;
            }
        } else if (event.getResult() == 4) {
            // The retry chooses its path from loggedUserType; with 0 or an unknown value nothing
            // happens. It reuses mSocialUser for the social types and the current field text for
            // email.
            if (loggedUserType == 5) {
                loginWithEmail(false);
            } else if (loggedUserType == 1) {
                loginWithSocial(mSocialUser, false, LoginType.FACEBOOK_LOGIN);
            } else if (loggedUserType == 4) {
                loginWithSocial(mSocialUser, false, LoginType.FACEBOOK_LOGIN);
            } else if (loggedUserType == 3) {
                loginWithSocial(mSocialUser, false, LoginType.LINKEDIN_LOGIN);
            }
        }
    }

    /**
     * Builds a plain-text share message from the app config. showEditProfile finishes the activity
     * before the chooser is started from this fragment.
     */
    private void share() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // The format string gets three values: the config name, and the website and hashtag, each
        // replaced by an empty string when null.
        share.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.auth_share_after_reg_label), new Object[]{
                config.getName(), config.getWebsite() != null ? config.getWebsite() : "", config.getHashtag() != null ? config.getHashtag() : ""}));

        showEditProfile();

        startActivity(Intent.createChooser(share, getString(R.string.auth_share_dialog_title)));
    }

    /**
     * Checks network first, then a null user; each failure shows its own toast and starts no task.
     */
    private void socialLogin(SocialMediaUser socialUser, LoginType loginType) {
        if (NetworkUtils.isNetworkAvailable()) {
            if (socialUser != null) {
                loginWithSocial(socialUser, true, loginType);
            } else {
                Toast.makeText(getActivity(), getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void areTermsAgreed(boolean agreed, LoginType loginType) {
        if (agreed) {
            switch (loginType) {
                case FACEBOOK_LOGIN:
                    facebookLogin.loginGDPR();
                    break;
                case LINKEDIN_LOGIN:
                    linkedinLogin.loginGDPR();
                    break;
                case MAIL_LOGIN:
                    loginWithEmailGDPR(true);
                    break;
            }
        } else {
            Snackbar.make(getView(), R.string.gdpr_please_accept_terms_of_service, Snackbar.LENGTH_LONG).show();
            AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
        }
    }

    /**
     * Authenticates the social user with the same success and GDPR handling as email login, with
     * two differences: an exception while showing the consent dialog is only printed, and any
     * other status is posted whole in an AuthorizationCompletedEvent.
     */
    private void loginWithSocial(SocialMediaUser socialUser, final boolean isNeedShowDialog, final LoginType loginType) {
        mSocialAuthTask = new SocialAuthAsyncTask(socialUser);
        mSocialAuthTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                AuthenticationResult res = (AuthenticationResult) result;
                if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {

                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            AuthenticationUtils.postSimpleAuthenticationEvent((Boolean) result ? AuthenticationStatus.AUTHENTICATION_SUCCESS : AuthenticationStatus.AUTHENTICATION_FAILED);
                        }
                    }});

                    SharedPrefManager.getInstance().set("IS_GDPR_APPROVED", true);
                } else if (res.getStatus() == AuthenticationStatus.AUTHENTICATION_GDPR) {
                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        // Passes the caller's login type through, so areTermsAgreed reruns the
                        // right provider.
                        DialogFragment dialogFragment = new GDPRDialog(AccountLoginFragment.this, loginType);
                        dialogFragment.show(ft, "dialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Sticky posting keeps the event so that subscribers registering later still
                    // receive it.
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(res));
                }
            }
        }});


        if (isNeedShowDialog) {
            AuthorizationDialog.getInstance().show();
        }

    }

    /**
     * Shows a reset dialog with one email field. OK with text shows a cancelable progress dialog
     * and starts the reset task, and the task's boolean picks the success or error toast.
     */
    private void showForgotPasswordDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        dialog.setMessage(R.string.auth_forgot_password_message);
        final EditText input = new EditText(getActivity());
        // Tints the field's underline with the divider color.
        input.getBackground().setColorFilter(getResources().getColor(R.color.divider_color), PorterDuff.Mode.SRC_IN);
        input.setHintTextColor(Color.LTGRAY);
        input.setHint(getString(R.string.auth_register_email_hint));
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        dialog.setView(input);

        dialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                input.setError(null);
                // Only an empty field is rejected; the text is not trimmed or checked against the
                // email pattern, so a blank space is sent as typed.
                if (!input.getText().toString().equals("")) {
                    // Cancelling the progress dialog stops a running reset task and clears the
                    // field, so a late result is not expected.
                    UIUtils.showProgressCancelableDialog(getContext(), getString(R.string.auth_checking_msg), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (forgotPasswordTask != null && forgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
                                forgotPasswordTask.cancelTask();
                                forgotPasswordTask = null;
                            }
                        }
                    });
                    forgotPasswordTask = new ForgotPasswordAsyncTask();
                    forgotPasswordTask.setEmail(input.getText().toString());
                    forgotPasswordTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            // The progress dialog is closed before the outcome toast is shown.
                            UIUtils.closeProgressDialog();
                            if ((Boolean) result) {
                                Toast.makeText(getActivity(), R.string.auth_reset_password_success_title, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }});
                } else {
                    Toast.makeText(getActivity(), R.string.common_invalid_email_format, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dismisses the progress dialog, marks the main user as authorized and posts a sticky
     * ProfileChangedEvent. It then opens the profile editor with the notify flag and the "action"
     * argument and finishes this activity.
     */
    private void showEditProfile() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        MainUserModel.getInstance().authorize();
        EventBus.getDefault().postSticky(new ProfileChangedEvent());

        Intent intent = new Intent(getActivity(), MainUserEditProfileActivity.class);
        intent.putExtra("notify", needNotify);
        intent.putExtra("action", getArguments().getString("action"));
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Hides the keyboard only when a view holds focus.
     */
    private void backToAccount() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        // Carries is_skippable and notify back to the account screen; finishing removes the login
        // activity from the stack.
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        intent.putExtra("is_skippable", isSkippable);
        intent.putExtra("notify", needNotify);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Swaps the register fragment into login_frame with the same notify and skippable flags.
     */
    private void backToSignUp() {
        AccountRegisterFragment accountFragment = new AccountRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("notify", needNotify);
        bundle.putBoolean("is_skippable", isSkippable);
        accountFragment.setArguments(bundle);
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction supportFragmentTransaction = supportFragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
        // other way.
        supportFragmentTransaction.setCustomAnimations(R.anim.fragment_slide_top_enter, R.anim.fragment_slide_top_exit, R.anim.fragment_slide_bottom_enter, R.anim.fragment_slide_bottom_exit);
        supportFragmentTransaction.replace(R.id.login_frame, accountFragment, AccountRegisterFragment.TAG);
        // Back returns from sign-up to this login fragment.
        supportFragmentTransaction.addToBackStack(null);
        // Allowing state loss lets the commit go through after the activity has saved its state,
        // where a plain commit would throw.
        supportFragmentTransaction.commitAllowingStateLoss();
    }


}
