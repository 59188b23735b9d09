/*
 * Runs the registration screen, which signs a user up either from a name/email/password form or
 * from a social profile (type 1 Facebook, 2 Twitter, 3 LinkedIn, 4 Google Plus, with 5 marking the
 * form). Social helpers deliver profiles as SocialMediaConnectedEvent. The activity caches each
 * profile in socialUsers and passes it to register(). That method runs RegisterAsyncTask and, on
 * success, SubscribeUserToAppAsyncTask, then posts the outcome on the EventBus.
 * AuthorizationResultEvent then decides the next step: open profile editing, share, cancel, or
 * retry. A retry uses loggedUserType to pick which source to resend.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.linkedin.platform.LISessionManager;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.gplus.GooglePlusLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.module.login.twitter.GetTwitterTokenAsyncTask;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginHelper;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.CustomClickableSpan;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;

/**
 * Most view fields are assigned in setUp(), which onCreate() calls before any lifecycle callback
 * or click handler can read them.
 */
public class RegisterActivity extends BaseActivity {
	private CustomTextView titleTv;
	private CustomTextView haveAccountTv;
	private CustomTextView goLogInTv;
	private CustomTextView termsAndPrivacyTv;
    private View facebookLoginIv;
	private View gPlusLoginIv;
	private View linkedInLoginIv;

	private EditText nameEt;
	private EditText emailEt;
	private EditText passwordEt;
	private Button sendBtn;

    private ConfigModel config;
	private String color;
	
	private boolean isSkippable;
	private boolean notify = false;
	
	/**
	 * Kept in a field so onDestroy() can cancel the Twitter token request if it is still running.
	 */
	private GetTwitterTokenAsyncTask twTask ;
	
	private TwitterLoginHelper twitterLogin;
	private String twToken;
	private FacebookLoginHelper facebookLogin;
	private LinkedInLoginHelper linkedinLogin;
	@BindView(R.id.socials) LinearLayout socials;

	/**
	 * Zero until a social profile arrives or the form is sent. A retry (result 4) with the value
	 * still zero matches no branch and does nothing.
	 */
	private int loggedUserType = 0;

	private RegisterAsyncTask register;
	private SubscribeUserToAppAsyncTask subscribeTask;

    /**
     * Keyed by social type. A second tap on the Facebook or LinkedIn button reuses the cached
     * profile instead of starting that provider's login again.
     */
    private SparseArray<SocialMediaUser> socialUsers = new SparseArray<>();
    private String lnToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // On KitKat and later the status bar is made translucent so the layout can draw behind it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

		// Window features must be requested before setContentView(); Android throws if the order
		// is reversed.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.authorization_register_activity_layout);
		// Binding has to follow setContentView(), because the @BindView field socials is read on
		// the next line.
		ButterKnife.bind(this);

		// When no config row exists yet, the social buttons stay hidden.
		ConfigModel appConfig = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		// A config row with a social-login value of zero also hides the buttons.
		socials.setVisibility(appConfig != null && appConfig.getSocialLogin() != 0 ? View.VISIBLE : View.GONE);

		// Registration enables both onEvent methods. It is balanced by the unregister call in
		// onDestroy().
		EventBus.getDefault().register(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// Missing extras read as false. Both flags are passed on again when leaving for
			// AccountActivity or the edit-profile screen.
			notify = extras.getBoolean("notify");
			isSkippable = extras.getBoolean("is_skippable");
		}

		config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

		if (config != null) {
			color = config.getSecondaryColor();
		} else {
			// Fallback accent colour when no config row exists. A config colour string that
			// Color.parseColor cannot read would throw on the next line.
			color = "#119dda";
		}

		// The dialog has to be initialized here because register() and the result handlers later
		// reach it through AuthorizationDialog.getInstance().
		AuthorizationDialog.initialize(this, Color.parseColor(color), 2);
		
		// setUp() creates facebookLogin, so onResume(), which always runs after onCreate(), finds
		// it non-null.
		setUp();
	}

	@Override
	public void onStart() {
		AnalyticsTrackers.getInstance().logScreen("Auth - Registration");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		facebookLogin.onResume();
    }

	@Override
	protected void onDestroy() {
		// Only tasks still in RUNNING state are cancelled; finished or pending tasks are left as
		// they are.
		if (register != null &&  register.getStatus() == AsyncTask.Status.RUNNING) {
			register.cancelTask();
			register = null;
		}	
		if (twTask != null && twTask.getStatus() == AsyncTask.Status.RUNNING) {
			twTask.cancelTask();
			twTask = null;
		}
		if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
			subscribeTask.cancelTask();
			subscribeTask = null;
		}

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// AccountActivity is started with the same flags before the default back handling runs.
		backToAccount();
		super.onBackPressed();
	}

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// The action-bar Home item returns to the account screen like Back, and returning
	        	// true marks the item as handled.
	        	backToAccount();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        super.onActivityResult(requestCode, resultCode, data);
        // The result is published for observers first, then forwarded to the LinkedIn SDK session
        // manager, which needs it to complete a LinkedIn sign-in.
        OnActivityResultObserver.setActivityResult(new ActivityResult(requestCode, resultCode, data));
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Types 1, 3 and 4 register at once with the progress dialog. Twitter (type 2) first asks for
     * an email through a dialog. For example, a LinkedIn profile sets loggedUserType to 3, caches
     * it under key 3 and calls register with showDialog true. Any other type changes nothing.
     */
    public void onEvent(SocialMediaConnectedEvent event) {
        SocialMediaUser socialUser = event.getSocialUser();

        if (socialUser.getType() == 1) {
            loggedUserType = 1;
            socialUsers.put(1, socialUser);
            register(socialUser, socialUser.getName(), socialUser.getEmail(), null, true);
        } else if (socialUser.getType() == 2) {
            loggedUserType = 2;
            socialUsers.put(2, socialUser);
            showTwitterEmailRequestDialog(socialUser);
        } else if (socialUser.getType() == 3) {
            loggedUserType = 3;
            socialUsers.put(3, socialUser);
            register(socialUser, socialUser.getName(), socialUser.getEmail(), null, true);
        } else if (socialUser.getType() == 4) {
            loggedUserType = 4;
            socialUsers.put(4, socialUser);
            register(socialUser, socialUser.getName(), socialUser.getEmail(), null, true);
        }
    }

	/**
	 * Result 2 opens profile editing, 3 shares and then opens editing, 1 cancels a running
	 * registration, and 4 re-sends the last attempt without the dialog.
	 */
	public void onEvent(AuthorizationResultEvent event) {
		if (event.getResult() == 2) {
            showEditProfile();
		} else if (event.getResult() == 3) {
		    share();
		} else if (event.getResult() == 1) {
		    if (register != null &&  register.getStatus() == AsyncTask.Status.RUNNING) {
				register.cancelTask();
				register = null;
			}
		} else if (event.getResult() == 4) {
		    if (loggedUserType == 5) {
			    // A form retry rereads the fields as they are now, trimming email and password but
			    // not the name.
			    register(null, nameEt.getText().toString(), emailEt.getText().toString().trim(), passwordEt.getText().toString().trim(), false);
            } else if (loggedUserType == 1) {
                SocialMediaUser user = socialUsers.get(1);
                register(user, user.getName(), user.getEmail(), null, false);
            } else if (loggedUserType == 4) {
                SocialMediaUser user = socialUsers.get(4);
                register(user, user.getName(), user.getEmail(), null, false);
            } else if (loggedUserType == 3) {
                SocialMediaUser user = socialUsers.get(3);
                register(user, user.getName(), user.getEmail(), null, false);
            } else if (loggedUserType == 2) {
                // The cached Twitter user holds the email typed into the request dialog, so a
                // retry sends that address.
                SocialMediaUser user = socialUsers.get(2);
                register(user, user.getName(), user.getEmail(), null, false);
            }
		}
	}

	/**
	 * Goes back to the account screen and passes on the same flags. The keyboard is hidden only
	 * when a view holds focus.
	 */
	private void backToAccount() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}

		Intent intent = new Intent(this, AccountActivity.class);
		intent.putExtra("is_skippable", isSkippable);
		intent.putExtra("notify", notify);
		startActivity(intent);
		// Finishing removes this screen, so Back from the account screen does not return here.
		finish();
	}
	
    /**
     * Background login for existing account.
     * 
     * @param lastLoggedUser
     * 			{@link UserModel}
     */
    private void backgroundLoginForExistingAccount(UserModel lastLoggedUser) {
		// Stored social ids are checked in a fixed order: Facebook, Google Plus, LinkedIn, then
		// Twitter. The first non-null, non-empty id starts a background login and returns, and the
		// other ids are ignored.
		if (lastLoggedUser != null) {

			if (lastLoggedUser.getFacebookId() != null && !lastLoggedUser.getFacebookId().equals("")) {
				FacebookLoginAsyncTask facebookLoginTask = new FacebookLoginAsyncTask();
				facebookLoginTask.setProfileId(lastLoggedUser.getFacebookId());
				facebookLoginTask.executeTask(new BackgroundLoginTaskListener());
				return;

			} else if (lastLoggedUser.getGooglePlusId() != null && !lastLoggedUser.getGooglePlusId().equals("")) {
				GooglePlusLoginAsyncTask googlePlusLoginTask = new GooglePlusLoginAsyncTask();
				googlePlusLoginTask.setProfileId(lastLoggedUser.getGooglePlusId());
				googlePlusLoginTask.executeTask(new BackgroundLoginTaskListener());
				return;
			} else if (lastLoggedUser.getLinkedInId() != null && !lastLoggedUser.getLinkedInId().equals("")) {
				LinkedInLoginAsyncTask linkedInLoginTask = new LinkedInLoginAsyncTask();
				linkedInLoginTask.setProfileId(lastLoggedUser.getLinkedInId());
				linkedInLoginTask.executeTask(new BackgroundLoginTaskListener());
				return;
			} else if (lastLoggedUser.getTwitterId() != null && !lastLoggedUser.getTwitterId().equals("")) {
				TwitterLoginAsyncTask twitterLoginTask = new TwitterLoginAsyncTask();
				twitterLoginTask.setProfileId(lastLoggedUser.getTwitterId());
				twitterLoginTask.executeTask(new BackgroundLoginTaskListener());
				return;
			}
            // Reached only when the stored user has no social id, so the exists status is posted
            // for listeners.
            AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_USER_EXISTS);
		} else {
            AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
		}
	}

	/**
	 * Executes the Twitter token task.
	 */
	private void executeTokensTasks() {
		// twitterLogin must already exist; setUp() creates it before calling this method.
		twTask = new GetTwitterTokenAsyncTask();
		twTask.setActivity(this);

		twitterLogin.setTask(twTask);


		twTask.setCallback(new AsyncTaskListener() {
			
			@Override
			public void onTaskFinished(Object result) {
				// The fetched token is kept here and also handed to the Twitter helper for its
				// later login.
				twToken = (String) result;

				twitterLogin.setTwToken(twToken);
			}
		});

		twTask.executeTask();
	}

    /**
     * Password is set only for form sign-up; social callers pass null. Social fields are filled by
     * provider type, while photo, company and position are copied for any social user.
     */
    private void register(final SocialMediaUser socialUser, String name, String email, String password, boolean showDialog) {
        // Each call replaces the field, so onDestroy() and result 1 act on the most recent
        // registration task.
        register = new RegisterAsyncTask();
        register.setEmail(email);
        register.setName(name);

        if (password != null) {
            register.setPassword(password);
        }

		if (socialUser != null) {
			if (socialUser.getType() == 1) {
				register.setFacebookUserId(socialUser.getProfileId());
				register.setFacebookProfileUrl(socialUser.getProfileUrl());
				register.setFacebookFriendsCounter(socialUser.getConnectionsCounter());
			} else if (socialUser.getType() == 2) {
				register.setTwitterUserId(socialUser.getProfileId());
				register.setTwitterProfileUrl(socialUser.getProfileUrl());
				register.setTwitterFollowersCounter(socialUser.getConnectionsCounter());
			} else if (socialUser.getType() == 3) {
				register.setLinkedinUserId(socialUser.getProfileId());
				register.setLinkedinProfileUrl(socialUser.getProfileUrl());
				register.setLinkedInConnectionsCounter(socialUser.getConnectionsCounter());
			} else if (socialUser.getType() == 4) {
				register.setGooglePlusUserId(socialUser.getProfileId());
				register.setGooglePlusProfileUrl(socialUser.getProfileUrl());
				register.setGooglePlusFriendsCounter(socialUser.getConnectionsCounter());
			}

			register.setPhotoUrl(socialUser.getPhotoUrl());
			register.setPhotoThumbUrl(socialUser.getPhotoThumbUrl());
			register.setOrganization(socialUser.getCompany());
			register.setOrganizationRole(socialUser.getPosition());
		}

        register.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object value) {
                AuthenticationResult result = (AuthenticationResult)value;
                // Only a successful registration triggers the app subscription; the final event
                // reports whether that subscription succeeded.
                if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object value) {
                            boolean result = (boolean) value;
                            AuthenticationUtils.postSimpleAuthenticationEvent(result ?
                                    AuthenticationStatus.AUTHENTICATION_SUCCESS :
                                    AuthenticationStatus.AUTHENTICATION_FAILED);
                        }
                    });
                } else if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST) {
                    // The whitelist result is posted sticky as is, not wrapped in
                    // AuthorizationCompletedEvent.
                    EventBus.getDefault().postSticky(result);
                } else if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_USER_EXISTS) {
                    // The locally stored user under key "-1" is used as the last logged user. When
                    // it exists, registration falls back to logging in with its social id.
                    UserModel lastLoggedUser = UserModel.get("-1");

                    if (lastLoggedUser == null) {
                        EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(result));
                    } else {
                        backgroundLoginForExistingAccount(lastLoggedUser);
                    }
                } else {
                    // Sticky posts stay on the bus, so a subscriber that registers later still
                    // receives the outcome.
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(result));
                }
            }
        });

	    // Social connection, form send and the Twitter email dialog pass true; the retry from
	    // result 4 passes false so the dialog is not shown again.
	    if(showDialog){
           AuthorizationDialog.getInstance().show();
        }
    }
	
	/**
	 * Sets view content. Sets fonts. Sets listeners.
	 */
	private void setUp() {
		titleTv = (CustomTextView)findViewById(R.id.loginTitle);
		titleTv.setFont(9);
		
		haveAccountTv = (CustomTextView) findViewById(R.id.haveAccount);
		haveAccountTv.setFont(2);
		
		goLogInTv = (CustomTextView) findViewById(R.id.goLogIn);
		goLogInTv.setFont(1);
		// The existing paint flags are ORed with the underline flag so the current flags are kept.
		goLogInTv.setPaintFlags(goLogInTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		goLogInTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link logs a skip event and only finishes this screen; no other screen is
				// started.
				AnalyticsTrackers.getInstance().logEvent("Auth - Authorization - Skip Click", null);
				finish();
			}
		});

		facebookLogin = new FacebookLoginHelper(this);
		twitterLogin = new TwitterLoginHelper(this);
		linkedinLogin = new LinkedInLoginHelper(this);

		facebookLoginIv = findViewById(R.id.login_facebook);
		gPlusLoginIv = findViewById(R.id.login_gplus);
		linkedInLoginIv = findViewById(R.id.login_linkedin);

		nameEt = (EditText) findViewById(R.id.name);
		emailEt = (EditText) findViewById(R.id.email);
		passwordEt = (EditText) findViewById(R.id.password);
		sendBtn = (Button) findViewById(R.id.send);

		facebookLoginIv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				AnalyticsTrackers.getInstance().logEvent("Auth - Registration - Social Media Registration", "Facebook");

                // A cached Facebook profile goes straight to registration; otherwise the helper's
                // login posts a SocialMediaConnectedEvent later.
                SocialMediaUser user = socialUsers.get(1);
                if (user != null) {
                    register(user, user.getName(), user.getEmail(), null, true);
                } else {
                    facebookLogin.login();
                }
	        }
	    });
	
	    linkedInLoginIv.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				AnalyticsTrackers.getInstance().logEvent("Auth - Registration - Social Media Registration", "LinkedIn");

                SocialMediaUser user = socialUsers.get(3);
                if (user != null) {
                    register(user, user.getName(), user.getEmail(), null, true);
                } else {
                    linkedinLogin.login(true);
                }
		    }
		});
		
		termsAndPrivacyTv = (CustomTextView) findViewById(R.id.terms_and_privacy_text);
		termsAndPrivacyTv.setFont(1);

		String termsAndPrivacyMessage = getString(R.string.auth_register_terms_and_privacy_msg);
		SpannableString termsAndPrivacyMessageSpanned = new SpannableString(termsAndPrivacyMessage);
		String privacyPolicy = getString(R.string.auth_privacy_policy);
		String termsOfService = getString(R.string.auth_terms_of_service);

		//Privacy policy clickable span
		ClickableSpan privacyPolicyClickableSpan = new CustomClickableSpan(Color.WHITE) {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The privacy URL is the base string with the app id appended.
				intent.setData(Uri.parse(getString(R.string.common_privacy_policy_url) + Constant.APP_ID));
				startActivity(intent);
			}
		};
		// The message must contain the link text, because indexOf gives the span bounds. For
		// example, with the message "By signing up you accept Terms and Privacy" and link text
		// "Privacy", the span covers 35 to 42. A missing link text yields -1 and invalid bounds.
		termsAndPrivacyMessageSpanned.setSpan(privacyPolicyClickableSpan, termsAndPrivacyMessage.indexOf(privacyPolicy), 
			termsAndPrivacyMessage.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		//Terms of service  clickable span
		ClickableSpan termsOfServiceClickableSpan = new CustomClickableSpan(Color.WHITE) {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.common_terms_of_use_url) + Constant.APP_ID));

				startActivity(intent);
			}
		};
		termsAndPrivacyMessageSpanned.setSpan(termsOfServiceClickableSpan, termsAndPrivacyMessage.indexOf(termsOfService), 
			termsAndPrivacyMessage.indexOf(termsOfService) + termsOfService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		//Enlarged text for the privacy policy and terms of service links
		RelativeSizeSpan privacyPolicyRelativeSizeSpan = new RelativeSizeSpan(1.2f);
		// The size spans reuse the same bounds as the clickable spans, so the enlarged text
		// matches the tappable text.
		termsAndPrivacyMessageSpanned.setSpan(privacyPolicyRelativeSizeSpan, termsAndPrivacyMessage.indexOf(privacyPolicy), 
			termsAndPrivacyMessage.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		RelativeSizeSpan termsOfServiceRelativeSizeSpan = new RelativeSizeSpan(1.2f);
		termsAndPrivacyMessageSpanned.setSpan(termsOfServiceRelativeSizeSpan, termsAndPrivacyMessage.indexOf(termsOfService), 
			termsAndPrivacyMessage.indexOf(termsOfService) + termsOfService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsAndPrivacyTv.setText(termsAndPrivacyMessageSpanned);

		// Without LinkMovementMethod the ClickableSpans receive no taps.
		termsAndPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsTrackers.getInstance().logEvent("Auth - Registration - Login Click", null);

				if (NetworkUtils.isNetworkAvailable()) {
					// Form mode is recorded before validation, so a later retry (result 4) resends
					// the form even after a failed check.
					loggedUserType = 5;

					// Old errors are cleared first; the chain then flags only the first failing
					// check, in the order name, email, password, email format.
					emailEt.setError(null);
					passwordEt.setError(null);
					nameEt.setError(null);
					
					if (nameEt.getText().toString().trim().equals("")) {
						nameEt.setError(getString(R.string.common_empty_field_error));
					} else if (emailEt.getText().toString().trim().equals("")) {
						emailEt.setError(getString(R.string.common_empty_field_error));
					} else if (passwordEt.getText().toString().trim().equals("")) {
						passwordEt.setError(getString(R.string.common_empty_field_error));
					} else if (!emailEt.getText().toString().trim()
						.matches("^[_A-Za-z0-9-\\+.]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9oles-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
						emailEt.setError(getString(R.string.common_invalid_email_format));
					} else {
						register(null, nameEt.getText().toString(), emailEt.getText().toString().trim(), passwordEt.getText().toString().trim(), true);
					}					
				} else {
					Toast.makeText(RegisterActivity.this, getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
				}
				
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// getCurrentFocus() returns null when no view has focus; the empty catch
					// ignores the resulting exception.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {}
			}
		});
		
		// Started last, after twitterLogin exists, so the token callback can hand the result to
		// the helper.
		executeTokensTasks();

	}

    /**
     * Share app on FB, Twitter, etc. and calls {@link #showEditProfile()}
     */
    private void share() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        // Config is reloaded here and must be non-null, since its name is read without a check. A
        // null website or hashtag becomes an empty string in the share text.
        config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.auth_share_after_reg_label),
                config.getName(),
                config.getWebsite() != null ? config.getWebsite() : "",
                config.getHashtag() != null ? config.getHashtag() : ""));

        // Profile editing is started and this activity finished before the share chooser is
        // launched.
        showEditProfile();

        startActivity(Intent.createChooser(intent, getString(R.string.auth_share_dialog_title)));
    }

    /**
     * Makes user authorized, posts {@link ProfileChangedEvent ProfileChangedEvent} in event bus, opens profile editing and calls {@link #finish() finish}.
     */
    private void showEditProfile() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        // The user is authorized before the sticky event is posted, so subscribers reacting to
        // ProfileChangedEvent read the authorized state.
        MainUserModel.getInstance().authorize();
        EventBus.getDefault().postSticky(new ProfileChangedEvent());

        Intent intent = new Intent(RegisterActivity.this, MainUserEditProfileActivity.class);
        intent.putExtra("notify", notify);
        startActivity(intent);
        finish();
    }
	
	/**
	 * Shows email request dialog for Twitter login.
	 */
	private void showTwitterEmailRequestDialog(final SocialMediaUser user) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
		builder.setMessage(R.string.auth_twitter_email_request_dialog_msg);

		// The email field is not validated; whatever is typed, even an empty string, is sent to
		// registration.
		final EditText input = new EditText(RegisterActivity.this);
		input.setHint(getString(R.string.auth_register_email_hint));
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		builder.setView(input);
		
		builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            String value = input.getText().toString();
	            // The email is stored on the cached Twitter profile so a retry from result 4
	            // reuses it.
	            socialUsers.get(2).setEmail(value);
	            register(user, user.getName(), value, null, true);
	        }
	    });
	
	    builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // Cancelling only closes the dialog; the Twitter profile stays cached and
	            // loggedUserType stays 2.
	            dialog.dismiss();
	        }
	    });
	
	    builder.show();
	}
	
	/**
	 * Shared by the four background login tasks. On success it subscribes the user to the app,
	 * posts the outcome, and finishes this activity only when both steps succeed, unlike the
	 * registration path.
	 */
	private class BackgroundLoginTaskListener implements AsyncTaskListener {
		@Override
		public void onTaskFinished(Object value) {
			boolean result = (boolean) value;

			if (result) {
				subscribeTask = new SubscribeUserToAppAsyncTask();
				subscribeTask.executeTask(new AsyncTaskListener() {
					@Override
					public void onTaskFinished(Object value) {
						boolean result = (boolean) value;
						if (result) {
							AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_SUCCESS);
							finish();
						} else {
							AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
						}
					}
				});
			} else {
				AuthenticationUtils.postSimpleAuthenticationEvent(AuthenticationStatus.AUTHENTICATION_FAILED);
			}
		}
	}
}
