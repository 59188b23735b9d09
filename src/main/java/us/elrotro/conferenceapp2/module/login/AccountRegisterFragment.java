/*
 * Drives the sign-up page. A registration starts either from the form's send button or from a
 * SocialMediaConnectedEvent sent after a Facebook or LinkedIn login. Either way it goes to
 * register, which runs RegisterAsyncTask and, on success, SubscribeUserToAppAsyncTask, reporting
 * the outcome over EventBus. The authorization dialog then answers with an
 * AuthorizationResultEvent that cancels, retries or opens profile editing. loggedUserType and
 * socialUser remember the last attempt so that a retry can repeat it. Both tasks are cancelled and
 * the EventBus registration is dropped when the view is destroyed.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomButton;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.CustomClickableSpan;

/**
 * The sign-up page of the account screen: an account made from a name, an email and a password,
 * or from a Facebook or LinkedIn profile, then subscribed to this conference.
 */
public class AccountRegisterFragment extends Fragment {
    public static final String TAG = AccountRegisterFragment.class.getName();

    /**
     * needNotify and isSkippable come from the fragment arguments. They are only handed on to
     * MainUserEditProfileActivity in showEditProfile.
     */
    private boolean needNotify = false;
    private boolean isSkippable;
    private int loggedUserType = 0; // 1 - fb, 3 - in, 5 - just email
    /**
     * The last social profile that connected, kept so that a retry from the dialog can register it
     * again.
     */
    private SocialMediaUser socialUser;
    private FacebookLoginHelper facebookLogin;
    private LinkedInLoginHelper linkedinLogin;
    /**
     * Both tasks are kept so that onDestroyView, and a cancel from the dialog, can stop one that
     * is still running.
     */
    private RegisterAsyncTask registerTask;
    private SubscribeUserToAppAsyncTask subscribeTask;
    private EditText nameEt;
    private EditText emailEt;
    private EditText passwordEt;

    @BindView(R.id.socials) LinearLayout socials;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.authorization_register_activity_layout, container, false);
        ButterKnife.bind(this, fragmentView);

        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // The social buttons show only when a config is stored for this app id and its social
        // login value is not 0.
        socials.setVisibility(config != null && config.getSocialLogin() != 0 ? View.VISIBLE : View.GONE);

        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this);

        // Without arguments both flags stay false.
        if (getArguments() != null) {
            needNotify = getArguments().getBoolean("notify");
            isSkippable = getArguments().getBoolean("is_skippable");
        }

        // Uses the default colour when no config is stored.
        AuthorizationDialog.initialize(getActivity(), Color.parseColor(config != null ? config.getSecondaryColor() : "#119dda"), 2);

        setUp(fragmentView);
        return fragmentView;
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Auth - Registration");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // facebookLogin is created in setUp, which onCreateView calls, so it already exists by the
        // time onResume runs.
        facebookLogin.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only a task in the RUNNING state is cancelled; pending or finished tasks are left alone.
        if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING) {
            registerTask.cancelTask();
        }
        if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeTask.cancelTask();
        }
        facebookLogin.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void setUp(View view) {
        ((CustomTextView) view.findViewById(R.id.loginTitle)).setFont(9);
        ((CustomTextView) view.findViewById(R.id.haveAccount)).setFont(2);
        CustomTextView goLogInTv = (CustomTextView) view.findViewById(R.id.goLogIn);
        goLogInTv.setFont(1);
        goLogInTv.setPaintFlags(goLogInTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        goLogInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        facebookLogin = new FacebookLoginHelper(getActivity());
        linkedinLogin = new LinkedInLoginHelper(getActivity());

        view.findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Registration - Social Media Registration", "Facebook");
                facebookLogin.login();
            }
        });
        view.findViewById(R.id.login_linkedin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Registration - Social Media Registration", "LinkedIn");
                linkedinLogin.login(true);
            }
        });

        nameEt = (EditText) view.findViewById(R.id.name);
        emailEt = (EditText) view.findViewById(R.id.email);
        passwordEt = (EditText) view.findViewById(R.id.password);

        CustomTextView termsAndPrivacyTv = (CustomTextView) view.findViewById(R.id.terms_and_privacy_text);
        termsAndPrivacyTv.setFont(1);
        String message = getString(R.string.auth_register_terms_and_privacy_msg);
        SpannableString spanned = new SpannableString(message);
        setLink(spanned, message, getString(R.string.auth_privacy_policy), getString(R.string.common_privacy_policy_url));
        setLink(spanned, message, getString(R.string.auth_terms_of_service), getString(R.string.common_terms_of_use_url));
        termsAndPrivacyTv.setText(spanned);
        termsAndPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());

        CustomButton sendBtn = (CustomButton) view.findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Registration - Login Click", null);
                if (NetworkUtils.isNetworkAvailable()) {
                    // Marks the attempt as a form registration before validating it, so a later
                    // retry from the dialog takes the form path again.
                    loggedUserType = 5;
                    // Errors left from an earlier tap are cleared. The fields are then checked in
                    // the order name, email, password, email format, and only the first failure is
                    // marked.
                    nameEt.setError(null);
                    emailEt.setError(null);
                    passwordEt.setError(null);
                    if (nameEt.getText().toString().trim().equals("")) {
                        nameEt.setError(getString(R.string.common_empty_field_error));
                    } else if (emailEt.getText().toString().trim().equals("")) {
                        emailEt.setError(getString(R.string.common_empty_field_error));
                    } else if (passwordEt.getText().toString().trim().equals("")) {
                        passwordEt.setError(getString(R.string.common_empty_field_error));
                    } else if (!emailEt.getText().toString().trim()
                            .matches("^[_A-Za-z0-9-\\+.]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailEt.setError(getString(R.string.common_invalid_email_format));
                    } else {
                        register(null, true);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
                }
                // Hides the keyboard after every tap, whatever the outcome. A null activity or
                // focus ends in the catch.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Makes the link text within the message open the url, followed by the app id.
     */
    private void setLink(SpannableString spanned, String message, String linkText, final String url) {
        // Spans only the first occurrence of linkText. The translated message must contain it,
        // because indexOf otherwise returns -1 and setSpan rejects a negative start.
        int start = message.indexOf(linkText);
        spanned.setSpan(new CustomClickableSpan(Color.WHITE) {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + Constant.APP_ID)));
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void onEvent(SocialMediaConnectedEvent event) {
        // Ignored while this page is not visible, or when the event carries no profile.
        if (isVisible() && event.getSocialUser() != null) {
            socialUser = event.getSocialUser();
            // The profile's type replaces the form type, so a retry resends this profile rather
            // than re-reading the form.
            loggedUserType = socialUser.getType();
            register(socialUser, true);
        }
    }

    /**
     * Result codes of the authorization dialog: 1 cancels the registration, 2 opens the profile
     * editing, 3 shares and then opens it, 4 tries the last registration again.
     */
    public void onEvent(AuthorizationResultEvent event) {
        if (event.getResult() == 2) {
            showEditProfile();
        } else if (event.getResult() == 3) {
            share();
        } else if (event.getResult() == 1) {
            // With the type reset to 0, a later retry result does nothing until a new attempt sets
            // the type again.
            loggedUserType = 0;
            if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING) {
                registerTask.cancelTask();
                // Cleared so onDestroyView has nothing left to cancel.
                registerTask = null;
            }
        } else if (event.getResult() == 4) {
            // A retry reuses the last attempt without showing the dialog again: type 5 re-reads
            // the form, and any other non-zero type resends the stored profile.
            if (loggedUserType == 5) {
                register(null, false);
            } else if (loggedUserType != 0 && socialUser != null) {
                register(socialUser, false);
            }
        }
    }

    /**
     * Registers the social user, or, for none, the user of the form; then subscribes the new user
     * to the conference.
     */
    private void register(SocialMediaUser user, boolean showDialog) {
        // Each call replaces registerTask, so only the latest task can be cancelled later.
        registerTask = new RegisterAsyncTask();
        if (user == null) {
            // The name is sent as typed, while email and password are trimmed the same way the
            // send button's checks trimmed them.
            registerTask.setName(nameEt.getText().toString());
            registerTask.setEmail(emailEt.getText().toString().trim());
            registerTask.setPassword(passwordEt.getText().toString().trim());
        } else {
            registerTask.setName(user.getName());
            registerTask.setEmail(user.getEmail());
            // Only types 1 and 3 add network ids, urls and counters; any other type still sends
            // the name, email, photos and job details.
            if (user.getType() == 1) {
                registerTask.setFacebookUserId(user.getProfileId());
                registerTask.setFacebookProfileUrl(user.getProfileUrl());
                registerTask.setFacebookFriendsCounter(user.getConnectionsCounter());
            } else if (user.getType() == 3) {
                registerTask.setLinkedinUserId(user.getProfileId());
                registerTask.setLinkedinProfileUrl(user.getProfileUrl());
                registerTask.setLinkedInConnectionsCounter(user.getConnectionsCounter());
            }
            registerTask.setPhotoUrl(user.getPhotoUrl());
            registerTask.setPhotoThumbUrl(user.getPhotoThumbUrl());
            registerTask.setOrganization(user.getCompany());
            registerTask.setOrganizationRole(user.getPosition());
        }
        // After a successful registration the user is subscribed to this app, and that step's
        // outcome is posted as a simple authentication event. A failed registration instead posts
        // the full result as a sticky AuthorizationCompletedEvent.
        registerTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object value) {
                AuthenticationResult result = (AuthenticationResult) value;
                if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object subscribed) {
                            // The subscribe task delivers a Boolean; true maps to success and
                            // false to failure.
                            AuthenticationUtils.postSimpleAuthenticationEvent((Boolean) subscribed
                                    ? AuthenticationStatus.AUTHENTICATION_SUCCESS : AuthenticationStatus.AUTHENTICATION_FAILED);
                        }
                    });
                } else {
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(result));
                }
            }
        });
        // Retries pass false because they come from the dialog's own result event.
        if (showDialog) {
            AuthorizationDialog.getInstance().show();
        }
    }

    private void share() {
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // A missing website or hashtag becomes an empty string in the shared text.
        share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.auth_share_after_reg_label),
                config.getName(), config.getWebsite() != null ? config.getWebsite() : "",
                config.getHashtag() != null ? config.getHashtag() : ""));
        // Profile editing is started before the share chooser.
        showEditProfile();
        startActivity(Intent.createChooser(share, getString(R.string.auth_share_dialog_title)));
    }

    private void showEditProfile() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }
        // The sticky ProfileChangedEvent stays on EventBus, so subscribers that register after
        // this call still receive it.
        MainUserModel.getInstance().authorize();
        EventBus.getDefault().postSticky(new ProfileChangedEvent());

        Intent intent = new Intent(getActivity(), MainUserEditProfileActivity.class);
        intent.putExtra("notify", needNotify);
        intent.putExtra("is_skippable", isSkippable);
        startActivity(intent);
        // Finishing the host activity keeps the account screen from being returned to by going
        // back from profile editing.
        getActivity().finish();
    }
}
