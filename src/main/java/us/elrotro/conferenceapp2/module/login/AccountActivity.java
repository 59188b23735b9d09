/*
 * Shows the sign-in entry screen: a pager of onboarding pages that ends in a login page, with
 * buttons to log in, register, skip ahead, or leave without signing up. Launch extras decide
 * whether the user may skip and whether to notify. They are read in onCreate, handed to the pager
 * adapter, and forwarded to LoginActivity or RegisterActivity. A shared-preference marker makes
 * the onboarding pages start from the beginning only on the first launch; later launches jump to
 * the last page. Page changes switch the skip and not-now buttons, and back press either posts a
 * sticky login-status event or records the skipped registration.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.linkedin.platform.LISessionManager;
import com.meetingapplication.play.R;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomParalaxViewPager;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconManager;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.BuildConfig;

public class AccountActivity extends BaseActivity {

    private AccountViewPagerAdapter adapter;
    /**
     * Preference key: an empty value means onboarding was never shown, and any stored value means
     * it was.
     */
    public static final String IS_FIRST_TIME_SHOWN = "is_first_time_shown";
    public static final String EXTRA_NOTIFY = "notify";
    public static final String EXTRA_IS_SKIPPABLE = "is_skippable";
    public static final String EXTRA_LOGGED_USER_TYPE = "logged_user_type";
    private boolean isSkippable;
    private boolean notify=false;
    private Button notNowButton;

    private Button skipButton;

    private CustomParalaxViewPager customViewPager;

    /**
     * When true, the adapter reports a single page and the bottom button bar is hidden. It starts
     * from the build configuration.
     */
    public static Boolean mHideBoardingAndSocial = BuildConfig.HIDE_BOARDING;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag exists only from KitKat on, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.authorization_account_activity_layout);
		// Without extras both flags stay false, so the screen is not skippable and passes notify
		// as false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			isSkippable = bundle.getBoolean(EXTRA_IS_SKIPPABLE);
            notify = bundle.getBoolean(EXTRA_NOTIFY);
        }

        // On API 21 and above, beacon scanning is stopped before the screen is built.
        if(Build.VERSION.SDK_INT >= 21)
            BeaconManager.getInstance().stop();

        setUp();
    }

    private void setUp(){
        Button loginButton = (Button) findViewById(R.id.login_button);
		skipButton = (Button) findViewById(R.id.skip_button);
		notNowButton = (Button) findViewById(R.id.not_now);
		Button registerButton = (Button) findViewById(R.id.register_button);
		customViewPager = (CustomParalaxViewPager) findViewById(R.id.pager);
        RelativeLayout bottomContainer  = (RelativeLayout) findViewById(R.id.bottomContainer);

        // The adapter must exist before the first-launch check below, because that check reads its
        // page count.
        adapter = new AccountViewPagerAdapter(getSupportFragmentManager(), isSkippable, notify, this, getIntent().getStringExtra("action"));
        customViewPager.setAdapter(adapter);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);

        titleIndicator.setViewPager(customViewPager);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Authorization - Login Click", null);
                showLoginScreen();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the last page, which the adapter fills with the login fragment in every
                // configuration.
                customViewPager.setCurrentItem(adapter.getCount() - 1);
            }
        });

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Authorization - Sign Up Click", null);
                // Marks registration as skipped, then closes this screen without opening login or
                // registration.
                skipRegistration();
                AccountActivity.this.finish();
            }
        });

        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance();
        String isFirstTimeShown = sharedPrefManager.getString(IS_FIRST_TIME_SHOWN, "");

        // On the first launch it stores a marker and leaves the pager on page 0. Later launches
        // start on the last page; for example, three image pages give a count of 4, so a returning
        // user lands on index 3.
        if (isFirstTimeShown.equals("")){
            sharedPrefManager.set(IS_FIRST_TIME_SHOWN, "false");
        } else {
            skipButton.setVisibility(View.GONE);
            customViewPager.setCurrentItem(adapter.getCount() - 1);
        }

        bottomContainer.setVisibility(mHideBoardingAndSocial? View.GONE : View.VISIBLE);
        // Sets the initial buttons from the starting page. The page listener is attached only
        // further down, so it does not fire for the setCurrentItem call above.
        if (customViewPager.getCurrentItem() == 0){
            skipButton.setVisibility(View.VISIBLE);
            notNowButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.GONE);
            notNowButton.setVisibility(View.VISIBLE);
        }

        // A non-skippable screen never offers not-now, and this overrides the choice just made.
        if (!isSkippable){
            notNowButton.setVisibility(View.GONE);
        }

        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

        if (configModel != null){
            // Both buttons are tinted with the app's secondary colour only when a config exists;
            // otherwise the layout's own backgrounds remain.
            registerButton.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), configModel.getSecondaryColor())));
            loginButton.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), configModel.getSecondaryColor())));
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Auth - Authorization - Skip Click", null);
                showRegisterScreen();
            }
        });

        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // If skippable, skip shows on every page before the last and not-now on the last.
                // If not skippable, only skip toggles, and not-now stays hidden as set in setUp.
                if (isSkippable) {
                    if (position < (adapter.getCount() - 1)) {
                        skipButton.setVisibility(View.VISIBLE);
                        notNowButton.setVisibility(View.GONE);
                    } else {
                        skipButton.setVisibility(View.GONE);
                        notNowButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (position == (adapter.getCount() - 1)) {
                        skipButton.setVisibility(View.GONE);
                    } else {
                        skipButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    private void skipRegistration(){
        // Stores true under the skipped-registration preference key, so the key spelling must
        // match wherever it is read.
        SharedPrefManager.getInstance().set("PREF_IS_REGISTRAION_SKIPPED", Boolean.valueOf(true));
    }

    private void showLoginScreen(){
        // Forwards both launch flags so the next screen behaves the same way, and finishes this
        // one so back does not return here.
        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
        intent.putExtra(EXTRA_IS_SKIPPABLE, isSkippable);
        intent.putExtra(EXTRA_NOTIFY, notify);
        startActivity(intent);
        finish();
    }

    private void showRegisterScreen(){
        Intent intent =  new Intent(AccountActivity.this, RegisterActivity.class);
        intent.putExtra(EXTRA_IS_SKIPPABLE, isSkippable);
        intent.putExtra(EXTRA_NOTIFY, notify);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Auth - Authorization");
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // If not skippable, it posts a sticky LoginStatusEvent with false and the notify flag, so
        // a subscriber that registers later still receives it. If skippable, it saves the skip
        // flag and finishes. The default back handling runs in both cases.
        if (!isSkippable){
            EventBus.getDefault().postSticky(new LoginStatusEvent(false, notify));
        }
        else {
            skipRegistration();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Publishes the result to OnActivityResultObserver, then hands it to the LinkedIn SDK
        // session manager, which needs it to complete its sign-in flow.
        OnActivityResultObserver.setActivityResult(new ActivityResult(requestCode, resultCode, data));
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
