/*
 * Runs the login screen, with email and password sign-in plus Facebook, LinkedIn and Google Plus
 * sign-in that go through per-network helpers and background tasks. Each sign-in path starts a
 * task, shows the shared AuthorizationDialog, and on success starts a SubscribeUserToAppAsyncTask
 * whose outcome is posted as an authentication event. Results come back to the activity over
 * EventBus: SocialMediaConnectedEvent starts a social sign-in and AuthorizationResultEvent picks
 * the next step (edit profile, share, cancel or retry). The fields loggedUserType and socialUsers
 * record which network was used last and with which account, so a retry can replay the same
 * sign-in.
 */
package us.elrotro.conferenceapp2.module.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.linkedin.platform.LISessionManager;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.module.login.twitter.GetTwitterTokenAsyncTask;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginHelper;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectStateListDrawable;

/**
 * Activity that owns every login task it starts and cancels any still running when it is destroyed
 * or when the dialog reports a cancel.
 */
@SuppressWarnings(value = {"unchecked", "deprecation"})
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

    // Read from the launching intent and passed on to both the edit profile screen and the account
    // screen.
    private boolean notify = false;
    private ConfigModel config;
    // Hex color string used to tint the authorization dialog and the send button, taken from the
    // stored config or a fixed fallback.
    private String color;
    // Code of the last sign-in method: 1 Facebook, 2 Twitter, 3 LinkedIn, 4 Google Plus, 5 email,
    // 0 none; a retry event uses it to choose which login to run again.
    private int loggedUserType = 0;

    @BindView(R.id.socials)
    LinearLayout socials;

    // Connected social accounts keyed by the same type codes, so a second tap on a network button
    // reuses the account instead of connecting again.
    private SparseArray<SocialMediaUser> socialUsers = new SparseArray<>();

    //views
    private View facebookLoginIv;
    private View gPlusLoginIv;
    private View linkedInLoginIv;
    private TextView forgotPasswordTv;
    private EditText emailEt;
    private EditText passwordEt;
    private Button sendBtn;

    //helpers
    private FacebookLoginHelper facebookLogin;
    // Receives the prefetched Twitter token task and its token once it arrives.
    private TwitterLoginHelper twitterLogin;
    private LinkedInLoginHelper linkedinLogin;

    //asynctasks
    private EmailLoginAsyncTask mailLoginTask;
    // Fetches the Twitter token during setup, before any Twitter login is asked for.
    private GetTwitterTokenAsyncTask twTask;
    private RegisterAsyncTask facebookLoginTask;
    private TwitterLoginAsyncTask twitterLoginTask;
    private RegisterAsyncTask googlePlusLoginTask;
    private LinkedInLoginAsyncTask linkedInLoginTask;
    private ForgotPasswordAsyncTask forgotPasswordTask;
    private SubscribeUserToAppAsyncTask subscribeTask;

    // Passed on unchanged to AccountActivity when the user goes back.
    private boolean isSkippable;
    private String twToken, lnToken;

    // Inflates the layout, binds views, registers for events, reads intent extras and the dialog
    // color, then wires the listeners in setUp; setUp must run after setContentView so
    // findViewById finds the views.
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent status bar is only set on API 19 and above.
        if(Build.VERSION.SDK_INT >= 19){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.authorization_login_activity_layout);
        ButterKnife.bind(this);

        ConfigModel configApp = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // A social login value of 0, or no stored config, hides the whole social buttons row.
        socials.setVisibility(configApp != null && configApp.getSocialLogin() != 0 ? View.VISIBLE : View.GONE);

        getActionBar().setTitle(getString(R.string.auth_login_title));
        // Registering here means the onEvent methods below start receiving events; unregistering
        // happens in onDestroy.
        EventBus.getDefault().register(this);

        // Without extras the defaults stay: notify and isSkippable false, loggedUserType 0.
        if(getIntent().getExtras() != null) {
            notify = getIntent().getExtras().getBoolean("notify");
            isSkippable = getIntent().getExtras().getBoolean("is_skippable");
            loggedUserType = getIntent().getExtras().getInt("logged_user_type", 0);
        }

        //initialize dialog
        this.config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // Without a stored config the fallback color is used; Color.parseColor throws
        // IllegalArgumentException if the stored secondary color is not a valid color string.
        if(config != null) {
            this.color = this.config.getSecondaryColor();
        } else {
            this.color = "#119dda";
        }

        // The dialog is set up once here; later code reaches it through
        // AuthorizationDialog.getInstance() and calls show on it, so this must run before any
        // login starts.
        AuthorizationDialog.initialize(this, Color.parseColor(this.color), 1);

        //setup all features
        setUp();
    }

    // Logs the screen view to analytics each time the activity becomes visible.
    @Override public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Auth - Login");
        super.onStart();
    }

    @Override public void onResume() {
        super.onResume();

        // The Facebook helper is created in setUp during onCreate, so it is already set when
        // onResume runs.
        this.facebookLogin.onResume();
    }

    // Each task is cancelled only if it is still RUNNING; finished or never-started tasks are left
    // alone, and then the EventBus registration is removed.
    @Override protected void onDestroy() {
        if(this.mailLoginTask != null && this.mailLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mailLoginTask.cancelTask(); this.mailLoginTask = null;
        }

        if(this.twTask != null && this.twTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.twTask.cancelTask(); this.twTask = null;
        }

        if(this.facebookLoginTask != null && this.facebookLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.facebookLoginTask.cancelTask(); this.facebookLoginTask = null;
        }

        if(this.twitterLoginTask != null && this.twitterLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.twitterLoginTask.cancelTask(); this.twitterLoginTask = null;
        }

        if(this.googlePlusLoginTask != null && this.googlePlusLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.googlePlusLoginTask.cancelTask(); this.googlePlusLoginTask = null;
        }

        if(this.linkedInLoginTask != null && this.linkedInLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.linkedInLoginTask.cancelTask(); this.linkedInLoginTask = null;
        }

        if(this.forgotPasswordTask != null && this.forgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.forgotPasswordTask.cancelTask(); this.forgotPasswordTask = null;
        }

        if(this.subscribeTask != null && this.subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.subscribeTask.cancelTask(); this.subscribeTask = null;
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    // Sends the user to AccountActivity before the default back handling.
    @Override public void onBackPressed() {
        this.backToAccount();
        super.onBackPressed();
    }

    // The home button in the action bar leads back to the account screen the same way as the back
    // key.
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                this.backToAccount();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Passes every activity result to the shared observer and to the LinkedIn session manager,
    // which completes the LinkedIn SDK sign-in from the result.
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        OnActivityResultObserver.setActivityResult(new ActivityResult(requestCode, resultCode, data));
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    // Creates the login helpers, looks up the views, attaches click listeners and styles, and
    // starts the Twitter token prefetch last.
    private void setUp() {
        //helper initialization
        this.facebookLogin = new FacebookLoginHelper(this);
        this.twitterLogin = new TwitterLoginHelper(this);
        this.linkedinLogin = new LinkedInLoginHelper(this);

        //initialize views
        this.facebookLoginIv = this.findViewById(R.id.login_facebook);
        this.gPlusLoginIv = this.findViewById(R.id.login_gplus);
        this.linkedInLoginIv = this.findViewById(R.id.login_linkedin);
        this.forgotPasswordTv = (TextView)this.findViewById(R.id.forgot_password);
        this.emailEt = (EditText)this.findViewById(R.id.email);
        this.passwordEt = (EditText)this.findViewById(R.id.password);
        this.sendBtn = (Button)this.findViewById(R.id.send);

        //listeners
        this.facebookLoginIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //analytics
                AnalyticsTrackers.getInstance().logEvent("Auth - Login - Social Media Login", "Facebook");
                if(socialUsers.get(1) != null) {
                    socialLogin(socialUsers.get(1));
                } else {
                    facebookLogin.login();
                }
            }
        });

        // LinkedIn button: reuses a stored LinkedIn account (key 3), otherwise starts the LinkedIn
        // connect flow.
        this.linkedInLoginIv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                //analytics
                AnalyticsTrackers.getInstance().logEvent("Auth - Login - Social Media Login", "LinkedIn");
                if(socialUsers.get(3) != null) {
                    socialLogin(socialUsers.get(3));
                } else {
                    linkedinLogin.login(true);
                }
            }
        });

        //forgot password click listener and color changing
        this.forgotPasswordTv.setTextColor(GraphicsUtils.createTextColorSelector(LoginActivity.this.getResources(), Color.WHITE));
        this.forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });

        // setBackground exists only from API 16; older versions use setBackgroundDrawable with the
        // same pressed-effect drawable.
        if(Build.VERSION.SDK_INT >= 16) {
            this.sendBtn.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), color)));
        } else {
            this.sendBtn.setBackgroundDrawable(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), color)));
        }
        //setup send button
        this.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //analytics
                AnalyticsTrackers.getInstance().logEvent("Auth - Login - Login Click", null);
                if(NetworkUtils.isNetworkAvailable()) {
                    // Set before validation, so a failed check still leaves the last method as
                    // email.
                    loggedUserType = 5;

                    // Clears earlier errors so only the first failing field shows one.
                    emailEt.setError(null); passwordEt.setError(null);
                    // Fields are trimmed first, so an email of only spaces counts as empty and
                    // gets the empty-field error before the format check runs.
                    if(emailEt.getText().toString().trim().equals("")) {
                        emailEt.setError(getString(R.string.common_empty_field_error));
                    } else if(passwordEt.getText().toString().trim().equals("")) {
                        passwordEt.setError(getString(R.string.common_empty_field_error));
                    } else if(!emailEt.getText().toString().trim().matches("^[_A-Za-z0-9-\\+.]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9oles-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailEt.setError(getString(R.string.common_invalid_email_format));
                    } else {
                        loginWithEmail(true);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
                }
                // getCurrentFocus can return null when no view has focus; the resulting exception
                // is swallowed so the click still completes.
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch(Exception e) { }
            }
        });

        this.executeTokensTasks();
    }

    // Starts the email login task with the trimmed email and password and shows the dialog when
    // asked; a retry passes false.
    private void loginWithEmail(boolean showDialog) {
        this.mailLoginTask = new EmailLoginAsyncTask();
        this.mailLoginTask.setEmail(this.emailEt.getText().toString().trim());
        this.mailLoginTask.setPassword(this.passwordEt.getText().toString().trim());
        this.mailLoginTask.executeTask(new AsyncTaskListener() {
            @Override public void onTaskFinished(Object data) {
                AuthenticationResult result = (AuthenticationResult)data;
                // Success goes on to subscribing the user to the app, and the boolean result of
                // that step becomes a success or failure event.
                if(result.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(
                            new AsyncTaskListener() {
                                @Override
                                public void onTaskFinished(Object data) {
                                    AuthenticationUtils.postSimpleAuthenticationEvent(((boolean) data) ? AuthenticationStatus.AUTHENTICATION_SUCCESS : AuthenticationStatus.AUTHENTICATION_FAILED);
                                }
                            }
                    );
                } else if(result.getStatus() == AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD) {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD);
                } else if(result.getStatus() == AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST) {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST);
                } else {
                    AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
                }
            }
        });

        // The dialog is shown after the task has started, not when the task ends.
        if(showDialog) {
            AuthorizationDialog.getInstance().show();
        }
    }

    // Links the token task to the Twitter helper and stores the token on both the activity and the
    // helper when the task finishes.
    private void executeTokensTasks(){
        //obtaining twitter token in advance so it is ready for the twitter login
        this.twTask = new GetTwitterTokenAsyncTask();
        this.twTask.setActivity(this);
        this.twitterLogin.setTask(this.twTask);
        this.twTask.setCallback(new AsyncTaskListener() {
            @Override public void onTaskFinished(Object data) {
                twToken = (String)data;
                twitterLogin.setTwToken(twToken);
            }
        });
        this.twTask.executeTask();
    }

    // Delivered by EventBus once a social network connects; the account goes to socialLogin.
    public void onEvent(SocialMediaConnectedEvent event) {
        this.socialLogin(event.getSocialUser());
    }

    // Result 2 opens edit profile, 3 shares then opens edit profile, 1 cancels every running login
    // task and resets the method to 0, and 4 repeats the last login without showing the dialog
    // again.
    public void onEvent(AuthorizationResultEvent event) {
        if(event.getResult() == 2) {
            this.showEditProfile();
        } else if(event.getResult() == 3) {
            this.share();
        } else if(event.getResult() == 1) {
            // Resetting to 0 means a later retry event matches no login branch.
            this.loggedUserType = 0;
            if(this.mailLoginTask != null && this.mailLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.mailLoginTask.cancelTask();
                this.mailLoginTask = null;
            }

            if(this.facebookLoginTask != null && this.facebookLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.facebookLoginTask.cancelTask();
                this.facebookLoginTask = null;
            }

            if(this.twitterLoginTask != null && this.twitterLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.twitterLoginTask.cancelTask();
                this.twitterLoginTask = null;
            }

            if(this.googlePlusLoginTask != null && this.googlePlusLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.googlePlusLoginTask.cancelTask();
                this.googlePlusLoginTask = null;
            }

            if(this.linkedInLoginTask != null && this.linkedInLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.linkedInLoginTask.cancelTask();
                this.linkedInLoginTask = null;
            }
        } else if(event.getResult() == 4) {
            // Each retry reads the stored account of the same type; for email it reads the current
            // field contents again.
            if(this.loggedUserType == 5) {
                this.loginWithEmail(false);
            } else if(this.loggedUserType == 1) {
                this.loginWithFacebook(this.socialUsers.get(1), false);
            } else if(this.loggedUserType == 4) {
                this.loginWithGooglePlus(this.socialUsers.get(4), false);
            } else if(this.loggedUserType == 3) {
                this.loginWithLinkedIn(this.socialUsers.get(3), false);
            } else if(this.loggedUserType == 2) {
            }
        }
    }

    // Dismisses the dialog, builds a share text from the app name, website and hashtag, opens edit
    // profile and then a chooser for the share.
    private void share() {
        if(AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        // The config is read again here instead of using the one stored in onCreate.
        this.config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // A missing website or hashtag is replaced by an empty string so the format text never
        // shows the word null.
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.auth_share_after_reg_label), this.config.getName(),
                this.config.getWebsite() != null ? this.config.getWebsite() : "",
                this.config.getHashtag() != null ? this.config.getHashtag() : ""
        ));

        //show edit profile activity
        showEditProfile();

        //start intent
        startActivity(Intent.createChooser(shareIntent, getString(R.string.auth_share_dialog_title)));
    }

    // Needs a network and a non-null account; it records the account type as the last method,
    // caches the account by type and starts the matching login.
    private void socialLogin(SocialMediaUser socialUser) {
        if(NetworkUtils.isNetworkAvailable()) {
            if(socialUser != null){
                // Types other than 1 to 4 fall through all branches and do nothing.
                if(socialUser.getType() == 1) {
                    this.loggedUserType = 1;
                    this.socialUsers.put(1, socialUser);
                    this.loginWithFacebook(socialUser, true);
                } else if(socialUser.getType() == 2) {
                    this.loggedUserType = 2;
                    this.socialUsers.put(2, socialUser);
                    // TODO : implement loginWithTwitter
                } else if(socialUser.getType() == 3) {
                    this.loggedUserType = 3;
                    this.socialUsers.put(3, socialUser);
                    this.loginWithLinkedIn(socialUser, true);
                } else if(socialUser.getType() == 4) {
                    this.loggedUserType = 4;
                    this.socialUsers.put(4, socialUser);
                    this.loginWithGooglePlus(socialUser, true);
                }
            } else {
                Toast.makeText(this, getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
        }
    }

    // Sends the Facebook profile data to the register task, and on success subscribes the user to
    // the app.
    private void loginWithFacebook(SocialMediaUser user, boolean showDialog) {
        this.facebookLoginTask = new RegisterAsyncTask();
        this.facebookLoginTask.setFacebookUserId(user.getProfileId());
        this.facebookLoginTask.setFacebookProfileUrl(user.getProfileUrl());
        this.facebookLoginTask.setFacebookFriendsCounter(user.getConnectionsCounter());
        this.facebookLoginTask.setName(user.getName());
        this.facebookLoginTask.setEmail(user.getEmail());
        this.facebookLoginTask.setPhotoUrl(user.getPhotoUrl());
        this.facebookLoginTask.setPhotoThumbUrl(user.getPhotoThumbUrl());
        this.facebookLoginTask.setOrganization(user.getCompany());
        this.facebookLoginTask.setOrganizationRole(user.getPosition());
        // On failure the full result is posted as a sticky AuthorizationCompletedEvent, not as a
        // simple status event.
        this.facebookLoginTask.executeTask(
                new AsyncTaskListener() {
                    @Override public void onTaskFinished(Object data) {
                        AuthenticationResult result = (AuthenticationResult)data;
                        if(result.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {
                            subscribeTask = new SubscribeUserToAppAsyncTask();
                            subscribeTask.executeTask(
                                    new AsyncTaskListener() {
                                        @Override
                                        public void onTaskFinished(Object data) {
                                            AuthenticationUtils.postSimpleAuthenticationEvent(((boolean) data) ? AuthenticationStatus.AUTHENTICATION_SUCCESS : AuthenticationStatus.AUTHENTICATION_FAILED);
                                        }
                                    }
                            );
                        } else {
                            EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(result));
                        }
                    }
                }
        );

        if(showDialog) AuthorizationDialog.getInstance().show();
    }

    // Asks for an email in a dialog and starts the reset task, showing a cancelable progress
    // dialog while it runs.
    @SuppressLint("NewApi")
    private void showForgotPasswordDialog() {
        // The Holo light dialog theme is applied by wrapping the context, because the builder
        // takes no theme here.
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        alert.setMessage(R.string.auth_forgot_password_message);

        // The input tint and hint color are set in code, since this view is created here and not
        // inflated from a layout.
        final EditText input = new EditText(this);
        input.getBackground().setColorFilter(getResources().getColor(R.color.divider_color), PorterDuff.Mode.SRC_IN);
        input.setHintTextColor(getResources().getColor(R.color.white_edittext_hint_color));
        // This later call replaces the hint color set on the line above, so the hint ends up light
        // gray.
        input.setHintTextColor(Color.LTGRAY);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int whichButton) {
                input.setError(null);

                // Only an empty input is rejected here, and it shows the invalid format toast; any
                // other text is sent without a format check.
                if(!input.getText().toString().equals("")) {
                    // Cancelling the progress dialog cancels the reset task if it is still
                    // running.
                    UIUtils.showProgressCancelableDialog(
                            LoginActivity.this,
                            LoginActivity.this.getString(R.string.auth_checking_msg),
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    if(forgotPasswordTask != null && forgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
                                        forgotPasswordTask.cancelTask();
                                        forgotPasswordTask = null;
                                    }
                                }
                            }
                    );

                    forgotPasswordTask = new ForgotPasswordAsyncTask();
                    forgotPasswordTask.setEmail(input.getText().toString());
                    forgotPasswordTask.executeTask(
                            new AsyncTaskListener(){
                                @Override
                                public void onTaskFinished(Object data) {
                                    // The progress dialog is closed first, whatever the result,
                                    // and then a success or failure toast is shown.
                                    UIUtils.closeProgressDialog();

                                    if ((boolean) data) {
                                        Toast.makeText(LoginActivity.this, R.string.auth_reset_password_success_title, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(LoginActivity.this, getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                    );
                } else {
                    Toast.makeText(LoginActivity.this, R.string.common_invalid_email_format, Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    // Same flow as the Facebook login, with the Google Plus id, profile URL and connection count
    // sent in place of the Facebook fields.
    private void loginWithGooglePlus(SocialMediaUser user, boolean showDialog) {
        this.googlePlusLoginTask = new RegisterAsyncTask();
        this.googlePlusLoginTask.setGooglePlusUserId(user.getProfileId());
        this.googlePlusLoginTask.setGooglePlusProfileUrl(user.getProfileUrl());
        this.googlePlusLoginTask.setGooglePlusFriendsCounter(user.getConnectionsCounter());
        this.googlePlusLoginTask.setName(user.getName());
        this.googlePlusLoginTask.setEmail(user.getEmail());
        this.googlePlusLoginTask.setPhotoUrl(user.getPhotoUrl());
        this.googlePlusLoginTask.setPhotoThumbUrl(user.getPhotoThumbUrl());
        this.googlePlusLoginTask.setOrganization(user.getCompany());
        this.googlePlusLoginTask.setOrganizationRole(user.getPosition());
        this.googlePlusLoginTask.executeTask(
                new AsyncTaskListener() {
                    @Override public void onTaskFinished(Object data) {
                        AuthenticationResult result = (AuthenticationResult)data;
                        if(result.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {
                            subscribeTask = new SubscribeUserToAppAsyncTask();
                            subscribeTask.executeTask(
                                    new AsyncTaskListener() {
                                        @Override
                                        public void onTaskFinished(Object data) {
                                            AuthenticationUtils.postSimpleAuthenticationEvent(((boolean) data) ? AuthenticationStatus.AUTHENTICATION_SUCCESS : AuthenticationStatus.AUTHENTICATION_FAILED);
                                        }
                                    }
                            );
                        } else {
                            // Non-success results are posted as a sticky event carrying the full
                            // result, the same as the Facebook path.
                            EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(result));
                        }
                    }
                }
        );

        if(showDialog){
            AuthorizationDialog.getInstance().show();
        }
    }

    // Sends only the email and profile id, and the task returns a boolean instead of an
    // AuthenticationResult.
    private void loginWithLinkedIn(SocialMediaUser user, boolean showDialog) {
        this.linkedInLoginTask = new LinkedInLoginAsyncTask();
        this.linkedInLoginTask.setEmail(user.getEmail());
        this.linkedInLoginTask.setProfileId(user.getProfileId());
        this.linkedInLoginTask.executeTask(
                new AsyncTaskListener() {
                    @Override public void onTaskFinished(Object data) {
                        // A false result from either the login or the subscribe step becomes an
                        // AUTHENTICATION_FAILED event.
                        if ((boolean) data) {
                            subscribeTask = new SubscribeUserToAppAsyncTask();
                            subscribeTask.executeTask(
                                    new AsyncTaskListener() {
                                        @Override
                                        public void onTaskFinished(Object data) {
                                            if ((boolean) data) {
                                                AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_SUCCESS);
                                                // Only this path closes the login screen itself
                                                // right after a successful subscribe.
                                                finish();
                                            } else {
                                                AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
                                            }
                                        }
                                    }
                            );
                        } else {
                            AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
                        }
                    }
                }
        );

        if(showDialog){
            AuthorizationDialog.getInstance().show();
        }
    }

    // Dismisses the dialog, marks the main user as authorized and announces the profile change,
    // then replaces this screen with the edit profile screen.
    private void showEditProfile() {
        if(AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        MainUserModel.getInstance().authorize();
        // Posted sticky so subscribers that register afterwards, such as the edit profile screen,
        // still receive the latest profile change.
        EventBus.getDefault().postSticky(new ProfileChangedEvent());

        Intent intent = new Intent(this, MainUserEditProfileActivity.class);
        intent.putExtra("notify", notify);
        startActivity(intent);
        finish();
    }

    // Hides the keyboard only when a view has focus, then opens AccountActivity with the skip and
    // notify flags and closes this screen.
    private void backToAccount() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if(focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("is_skippable", isSkippable);
        intent.putExtra("notify", notify);
        startActivity(intent);
        finish();
    }
}
