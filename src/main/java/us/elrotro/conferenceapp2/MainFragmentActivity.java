/*
 * Hosts the app's main screen: a drawer layout with a menu fragment on the left and a swappable
 * content fragment on the right, plus the startup flow that reuses a cached configuration or
 * downloads one, asks for an access code when the configuration requires it, checks login, and
 * launches the default module. Static fields hold the activity, context, fragment manager, drawer
 * and Pusher client, so other classes reach them through the static getters once onCreate has set
 * them. Each resume reconnects Pusher to the channel "app-<APP_ID>", refreshes unread counters,
 * replays queued favourite changes, polls online users, and acts on push "action" and beacon
 * extras in the current intent. onCreate must set the context and activity before
 * initializeManagers, and must create the preference manager, drawer layout and popup manager
 * before launchConfigurationCheck, because later steps read all of them.
 */
package us.elrotro.conferenceapp2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.linkedin.platform.LISessionManager;
import com.meetingapplication.play.R;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.configuration.NoConfigurationObserver;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.customviews.CustomDrawerLayout;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.module.CounterObject;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.UpdateCountersAsyncTask;
import us.elrotro.conferenceapp2.module.abstracts.AbstractsModule;
import us.elrotro.conferenceapp2.module.appointments.GetRoomsAsyncTask;
import us.elrotro.conferenceapp2.module.banners.PopupManager;
import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;
import us.elrotro.conferenceapp2.module.beacons.fragment.BeaconDialogFragment;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconModel;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconShown;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconManager;
import us.elrotro.conferenceapp2.module.events.AddFavouriteAsyncTask;
import us.elrotro.conferenceapp2.module.events.CheckUserFavouritesAsyncTask;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.RemoveFavouriteAsyncTask;
import us.elrotro.conferenceapp2.module.inbox.InboxCounterChangeEvent;
import us.elrotro.conferenceapp2.module.galrivo.GalriVoCurrentLocationListener;
import us.elrotro.conferenceapp2.module.galrivo.model.CurrentLocation;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.login.AuthorisationObserver;
import us.elrotro.conferenceapp2.module.login.LogOutUserEvent;
import us.elrotro.conferenceapp2.module.login.LoginStatusEvent;
import us.elrotro.conferenceapp2.module.login.RefreshAccessTokenAsyncTask;
import us.elrotro.conferenceapp2.module.login.SendAccessCodeAsyncTask;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceapp2.module.networking.NewChannelMessageEvent;
import us.elrotro.conferenceapp2.module.networking.OnlineUsersChangeEvent;
import us.elrotro.conferenceapp2.module.networking.WhoIsOnlineAsyncTask;
import us.elrotro.conferenceapp2.module.news.NewsCounterChangeEvent;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.module.partners.PartnerDetailsFragment;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;
import us.elrotro.conferenceapp2.module.survey.SurveyFragment;
import us.elrotro.conferenceapp2.module.survey.SurveyModel;
import us.elrotro.conferenceapp2.module.venues.MapObserver;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.notifications.local.LocalNotificationManager;
import us.elrotro.conferenceapp2.notifications.push.NotificationModel;
import us.elrotro.conferenceapp2.plurals.PluralResources;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.FileUtils;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * Registers as an Observer of ConfigurationManager and NoConfigurationObserver in
 * initializeManagers, answers location queries through GalriVoCurrentLocationListener, and runs
 * beacon actions when the beacon dialog's button is pressed.
 */
public class MainFragmentActivity extends BaseActivity implements Observer, GalriVoCurrentLocationListener,
        BeaconDialogFragment.BeaconsDialogClickListener {

    public static final String LOG_TAG = "MainFragmentActivity";

    /**
     * Bundle key under which currentLocations is written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String KET_CURRENT_LOCATIONS = "KEY_CURRENT_LOCATIONS";
    public final static String POPUP_COUNTER_VIEW = "popupCounterView";
    /**
     * Built by preparePlurals in onCreate; it stays null if the PluralResources constructor throws
     * SecurityException or NoSuchMethodException.
     */
    public static PluralResources pluralResources;

    /**
     * Assigned in onCreate after initializeManagers; setDrawerContent and clearDrawerContent
     * commit through it, but only while isRunning is true.
     */
    private static FragmentManager fm;

    /**
     * These static references are overwritten on every onCreate, so they always point at the most
     * recently created instance.
     */
    private static MainFragmentActivity activity;
    private static Context context;
    private static CustomDrawerLayout drawerLayout;
    private static Fragment drawerContent;
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Set true in onCreate and onResume and false in onDestroy; it gates drawer fragment
     * transactions and the online-users polling.
     */
    private static boolean isRunning;

    private MenuFragment menu;

    /**
     * Replaced with a new client in every initializeManagers call; onPause disconnects it and
     * onResume reconnects it through connectPusher.
     */
    private static Pusher pusher;
    /**
     * True from onPause until the next onResume; continueAfterConfigCheck shows or dismisses
     * screens only while this is false.
     */
    private static boolean inBackground;
    private SharedPrefManager _prefManager;
    private PopupManager popupManager;

    /**
     * Holds one entry per component id, merged by updateCurrentLocation; it is created on first
     * use and survives recreation through the saved Bundle.
     */
    private ArrayList<CurrentLocation> currentLocations;

    private String desiredLocationTag;

    private View leftDrawerView;
    private View rightDrawerView;

    /**
     * Both fields are created after each online-users response; onPause removes the pending
     * runnable so polling stops while the screen is hidden.
     */
    private Runnable whoIsOnlineRunnable;
    private Handler handler;

    /**
     * Set from a completed LoginStatusEvent and consumed once at the next onResume, which then
     * calls AuthorisationObserver.setUpContent and clears it.
     */
    private boolean startAuthContent = false;
    /**
     * True while the first configuration download runs; it blocks a second download, the
     * resume-time configuration check and the beacon permission prompt until the download's
     * callback clears it.
     */
    private boolean downloadingConfiguration = false;
    /**
     * Opens a 2000 ms window in onKeyUp within which a second back press finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private boolean isStart = false;
    /**
     * Set when a drawer finishes opening; the close callback subtracts it from the current time to
     * log how long the menu stayed open.
     */
    private long menuOpenedTimestamp;
    /**
     * In-memory list of beacons whose action already ran, seeded from BeaconDbHelper in onCreate
     * so an action is not repeated while the activity lives.
     */
    private ArrayList<BeaconShown> _shownBeaconEvents = new ArrayList<>();

    public static boolean isInBackground() {
        return MainFragmentActivity.inBackground;
    }

    private void setInBackground(boolean backgroundStatus) {
        MainFragmentActivity.inBackground = backgroundStatus;
    }

    public static Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public static MainFragmentActivity getActivity() {
        return activity;
    }

    private void setActivity(MainFragmentActivity activity) {
        this.activity = activity;
    }

    public static DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public static void setDrawerLayout(CustomDrawerLayout layout) {
        drawerLayout = layout;
    }

    public static Fragment getDrawerContent() {
        return drawerContent;
    }

    /**
     * Always remembers the fragment, but commits the replacement only while the activity runs;
     * commitAllowingStateLoss lets the commit proceed after onSaveInstanceState instead of
     * throwing.
     */
    public static void setDrawerContent(Fragment content) {
        drawerContent = content;
        if (isRunning()) {

            fm.beginTransaction()
                    .replace(R.id.drawer_content, content)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Removes the fragment from the drawer but keeps the drawerContent reference, so
     * getDrawerContent still returns it afterwards.
     */
    public static void clearDrawerContent() {
        if (isRunning()) {
            if (drawerContent != null) {
                fm.beginTransaction().remove(drawerContent).commitAllowingStateLoss();
            }
        }
    }

    public static ActionBarDrawerToggle getmDrawerToggle() {
        return drawerToggle;
    }

    public static void setmDrawerToggle(ActionBarDrawerToggle mDrawerToggle) {
        MainFragmentActivity.drawerToggle = mDrawerToggle;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setRunning(boolean status) {
        isRunning = status;
    }

    public static Pusher getPusher() {
        return pusher;
    }

    public static void setPusher(Pusher pusher) {
        MainFragmentActivity.pusher = pusher;
    }

    /**
     * True only when the client has a channel with that name and the channel reports itself
     * subscribed; a channel that exists but is still pending counts as not subscribed.
     */
    public static boolean isSubscribedToChannel(String channelName) {
        return MainFragmentActivity.getPusher().getChannel(channelName) != null && MainFragmentActivity.getPusher().getChannel(channelName).isSubscribed();
    }

    /**
     * Passes a null listener, so the caller gets no completion callback for the check.
     */
    public static void reloadConfiguration(){
        ConfigurationManager.getInstance().updateApplicationIfNewConfigurationAvailable(null, MainFragmentActivity.context);
    }

    /**
     * Order matters: the preference manager must exist before createDeviceId and
     * launchConfigurationCheck read it, and getContext and getActivity must already have been set
     * by onCreate because the database, notifications and both screens are initialized from them.
     */
    private void initializeManagers() {
        _prefManager = SharedPrefManager.getInstance();
        // The same port from Constant is used for both plain and secure WebSocket connections, and
        // the encryption flag picks between them.
        MainFragmentActivity.pusher = new Pusher("YOUR_PUSHER_APP_KEY", new PusherOptions().setHost(Constant.PUSHER_HOST).setWsPort(Constant.PUSHER_PORT).setWssPort(Constant.PUSHER_PORT).setEncrypted(Constant.PUSHER_ENCRYPTED));
        Database.initialize(this.getContext());
        LocalNotificationManager.initialize(this.getContext());
        CustomFragmentManager.initialize();
        // Registering here is what lets EventBus deliver LoginStatusEvent and LogOutUserEvent to
        // the onEvent methods below; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Both observables call update(), which tells them apart with instanceof.
        ConfigurationManager.getInstance().addObserver(this);
        NoConfigurationObserver.getInstance().addObserver(this);
        MenuManager.initialize();

        NoConfigurationScreen.initialize(MainFragmentActivity.getActivity());
        SplashScreen.initialize(MainFragmentActivity.getActivity());
    }

    /**
     * Writes the ANDROID_ID under "device_id" only when nothing is stored yet, so the first value
     * read is kept for later launches.
     */
    private void createDeviceId() {
        if (_prefManager.getString("device_id", "").equals("")) {
            _prefManager.set("device_id", Settings.Secure.getString(this.getContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultObserver.setActivityResult(new ActivityResult(requestCode, resultCode, data));
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle was created in onCreate, so it must update its indicator after a
        // rotation or other configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Crash reporting starts first so failures in the rest of onCreate are captured;
        // requestWindowFeature has to run before setContentView adds any content.
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The static activity is set before super.onCreate so code running during the base class's
        // creation can already reach it.
        setActivity(this);
        super.onCreate(savedInstanceState);

        // Restores locations only when a previous instance saved a non-null list under
        // KET_CURRENT_LOCATIONS.
        if (savedInstanceState != null)
            if (savedInstanceState.getParcelableArrayList(KET_CURRENT_LOCATIONS) != null)
                currentLocations = savedInstanceState.getParcelableArrayList(KET_CURRENT_LOCATIONS);

        _shownBeaconEvents.addAll(BeaconDbHelper.getAllBeaconsShown());

        setTitle(com.wafel.skald.R.string.app_name);

        // Must precede initializeManagers, which passes getContext() to Database and
        // LocalNotificationManager.
        setContext(this);
        setRunning(true);

        // A transparent drawable as the action bar icon hides the icon while keeping the drawer
        // indicator.
        getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(getContext(),
                                                android.R.color.transparent)));
        // In IS_MOTHER builds the app id comes from the launching intent; getInt returns 0 when
        // "extra_app_id" is missing.
        if (BuildConfig.IS_MOTHER) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Constant.setAPP_ID(extras.getInt("extra_app_id"));
            }
        }
        Constant.setAPP_LANGUAGE(Locale.getDefault().getLanguage());
        // Initialize Object's
        initializeManagers();

        // An empty "PREF_LAST_CONF_DOWNLOAD_" means no configuration has ever been downloaded, so
        // the splash covers the screen while launchConfigurationCheck fetches one.
        if (_prefManager.getString("PREF_LAST_CONF_DOWNLOAD_", "").equals("")) {
            SplashScreen.getInstance().show();
        }

        fm = getSupportFragmentManager();

        prepareActionBar();
        prepareBugsense();
        preparePlurals();

        setContentView(R.layout.content_frame);

        leftDrawerView = findViewById(R.id.menu_fragment);
        rightDrawerView = findViewById(R.id.drawer_content);

        // The drawer layout must be stored before prepareDrawerToggle, which builds the toggle
        // around it.
        setDrawerLayout((CustomDrawerLayout) findViewById(R.id.drawer_layout));

        menu = new MenuFragment();
        // The left drawer always gets a fresh MenuFragment; its lastSelectedItem is read later
        // when a login is abandoned.
        fm.beginTransaction().replace(R.id.menu_fragment, menu).commitAllowingStateLoss();

        // Must run before onPostCreate and onConfigurationChanged, which both use drawerToggle.
        prepareDrawerToggle();

        createDeviceId();

        // Created before launchConfigurationCheck because continueAfterConfigCheck calls
        // showBanner, which uses popupManager.
        popupManager = new PopupManager(this, fm);
        popupManager.updateEntranceCounterForPopup();

        // Either launches the cached default module or starts the first configuration download.
        launchConfigurationCheck();

        // Refresh access token if there is one

        if (MainUserModel.getRefreshToken() != null &&
                MainUserModel.getRefreshToken().length() > 0 &&
                MainUserModel.getInstance().isAuthorised()) {

            // The result is ignored; this only tries to renew the access token in the background
            // when a refresh token exists and the user is authorised.
            RefreshAccessTokenAsyncTask task = new RefreshAccessTokenAsyncTask(false);
            task.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object isSuccessfull) {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        MainFragmentActivity.setRunning(false);
        Crouton.cancelAllCroutons();
        ConfigurationManager.getInstance().deleteObserver(this);
        NoConfigurationObserver.getInstance().deleteObserver(this);

        EventBus.getDefault().unregister(this);

        String channelName = "app" + "-" + Constant.APP_ID;

        if (MainFragmentActivity.isSubscribedToChannel(channelName)) {
            MainFragmentActivity.getPusher().unsubscribe(channelName);
        }

        // Beacon monitoring is started only on API 21 and above, so it is only stopped there too.
        if (Build.VERSION.SDK_INT >= 21) {
            BeaconManager.getInstance().stop();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        setInBackground(true);
        if (this.handler != null && this.whoIsOnlineRunnable != null) {
            this.handler.removeCallbacks(this.whoIsOnlineRunnable);
        }

        if (MainFragmentActivity.getPusher() != null) {
            MainFragmentActivity.getPusher().disconnect();
        }

        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        setInBackground(false);
        setRunning(true);

        if (this.startAuthContent) {
            AuthorisationObserver.setUpContent();
            this.startAuthContent = false;
        }

        // The resume-time configuration check runs only when online, when the no-configuration
        // screen is not shown, and when no first download is in progress.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!NoConfigurationScreen.getInstance().isShowing() &&
                    !downloadingConfiguration) {
                AbstractsModule.getConfiguration();
                ConfigurationManager.getInstance().updateApplicationIfNewConfigurationAvailable(null, MainFragmentActivity.context);
            }
        }
        checkCounters();

        super.onResume();

        //If we don't have conf check we will do that in launchConfigurationCheck()
        if (!downloadingConfiguration) {
            updateFavourites();
            updateWhoIsOnlineStatus();
            setUpPush();
            setUpBeaconsActions();
            updateUser();
            showBanner();
        }

        connectPusher();
        clearNotifications();

        // Prompts for beacon permission on API 21+ when a configuration exists and either
        // monitoring is stopped and "is_first_time_shown" has a value, or the login type is
        // "none".
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (configModel != null && Build.VERSION.SDK_INT >= 21 &&
                (
                        (!BeaconManager.getInstance().isRunning() && !_prefManager.getString("is_first_time_shown", "").equals(""))
                                ||
                                configModel.getLoginType().equals("none")
                )) {
            askForBeaconPermission(getApplicationContext());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        setUpPush();
    }

    /**
     * Prompts only when no download is running, a beacon database exists, no prompt is already
     * open, the API level is 21+, and "should_ask_for_beacon_permission" is still true (its
     * default). On success monitoring starts; on unmet requirements or an error the preference is
     * set false, so later resumes do not prompt again. Every outcome clears the asking flag.
     */
    private void askForBeaconPermission(final Context context) {

        final BeaconManager beaconManager = BeaconManager.getInstance();

        if (!downloadingConfiguration) {
            if (BeaconDbHelper.exists() && !beaconManager.isAskingForPermission() && Build.VERSION.SDK_INT >= 21) {
                if (_prefManager.getBoolean("should_ask_for_beacon_permission", true)) {
                    beaconManager.setAskingForPermission(true);

                    RequirementsWizardFactory.createEstimoteRequirementsWizard()
                            .fulfillRequirements(this,
                                    () -> {
                                        beaconManager.start(context);
                                        beaconManager.setAskingForPermission(false);
                                        return null;
                                    },
                                    requirements -> {
                                        beaconManager.setAskingForPermission(false);
                                        _prefManager.set("should_ask_for_beacon_permission", false);
                                        return null;
                                    },
                                    throwable -> {
                                        beaconManager.setAskingForPermission(false);
                                        _prefManager.set("should_ask_for_beacon_permission", false);
                                        return null;
                                    });
                }
            }
        }
    }

    /**
     * Loads banners only for an existing configuration, and only when "is_first_time_shown" has a
     * value or the login type is "open" or "none"; each load also advances the popup entrance
     * counter.
     */
    private void showBanner() {
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.getAPP_ID()));
        if (configModel != null) { // condition that don't show banner if it's private app if not logged or it was logged and now it's logged out
            if (!_prefManager.getString("is_first_time_shown", "").equals("") || configModel.getLoginType().equals("open")
                    || configModel.getLoginType().equals("none")) {
                popupManager.updateEntranceCounterForPopup();
                popupManager.loadBanners();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Workaround for Android bug 19917

        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);

        if (currentLocations != null)
            outState.putParcelableArrayList(KET_CURRENT_LOCATIONS, currentLocations);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the toggle that drives the action bar's drawer indicator and reacts to both drawers
     * opening and closing.
     */
    private void prepareDrawerToggle() {
        setmDrawerToggle(new ActionBarDrawerToggle(this, drawerLayout, R.drawable.custom_ico_nav_menu, R.string.common_drawer_open, R.string.common_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // Logs elapsed milliseconds since the drawer opened; for example, opening at 10000
                // and closing at 13500 logs 3500. Closing either drawer logs a value.
                AnalyticsTrackers.getInstance().logTime(
                        System.currentTimeMillis() - menuOpenedTimestamp,
                        "Time - Menu Open");
                MapObserver.canInitialize();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View view) {

                // Log time when menu was opened
                menuOpenedTimestamp = System.currentTimeMillis();

                // If there is open keyboard

                try {
                    // Any failure here, such as no focused view to take a window token from, is
                    // caught and ignored, so opening a drawer never crashes on the keyboard step.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {

                }

                // If left drawer is open and we click right drawer
                if (view.equals(leftDrawerView) && drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                // If right drawer is open and we click left drawer
                else if (view.equals(rightDrawerView) && drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }

        });
        // The toggle has to be the drawer listener for the open and close callbacks above to run.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Only the first key-up of the back key is handled here; other keys and auto-repeats go to the
     * default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return super.onKeyUp(keyCode, event);
        }

        // Close keyboard
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }

        // With more than one fragment on the custom stack, the top entry is dropped and the
        // default back handling still runs.
        if (CustomFragmentManager.getInstance().getLocalStackCount() > 1) {
            CustomFragmentManager.getInstance().clearLastItemFromStack();
            return super.onKeyUp(keyCode, event);
        } else {
            // With one or no fragment on the stack, back first closes an open left menu, and
            // otherwise enters the double-press exit logic.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            } else {
                // A second press while the flag is still set finishes the activity; the first
                // press sets the flag, shows the hint, and schedules its reset.
                if (this.doubleBackToExitPressedOnce) {
                    this.finish();
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.common_double_back_press_to_exit, Toast.LENGTH_SHORT).show();
                // Clears the flag 2000 ms later, so two presses more than two seconds apart do not
                // exit.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
                return true;
            }
        }
    }

    /**
     * Runs on every resume: cancels all of this app's status bar notifications and deletes every
     * stored NotificationModel.
     */
    private void clearNotifications() {
        // Clear notifications if we opened push notification
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        NotificationModel.deleteAll();
    }

    /**
     * Returns early when already connected. Otherwise it connects with a listener for all state
     * changes, subscribes to "app-<APP_ID>" on each transition to CONNECTED if not already
     * subscribed, and binds the "update" and "new-channel-message" events.
     */
    private void connectPusher() {
        if (MainFragmentActivity.getPusher().getConnection().getState().equals(ConnectionState.CONNECTED)) {
            return;
        }
        MainFragmentActivity.getPusher().connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(final ConnectionStateChange change) {
                if (change.getCurrentState().equals(ConnectionState.CONNECTED)) {
                    if (!MainFragmentActivity.isSubscribedToChannel("app-" + Constant.APP_ID)) {
                        try {

                            MainFragmentActivity.getPusher().subscribe("app-" + Constant.APP_ID, new ChannelEventListener() {
                                @Override
                                public void onEvent(String channelName, String eventName, final String data) {
                                    // Pusher delivers events off the main thread, so parsing and
                                    // menu updates are posted to the UI thread. An "update"
                                    // payload is parsed as the new configuration layout before the
                                    // configuration and menu observers are notified.
                                    if (eventName.equals("update")) {
                                        AnalyticsTrackers.getInstance().logEvent("Pusher New Layout", null);
                                        MainFragmentActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONParser.parseConfigurationLayout(data);
                                                    ConfigurationManager.update();
                                                    MenuObserver.update();
                                                } catch (JSONException e) {
                                                }
                                            }
                                        });
                                    } else if (eventName.equals("new-channel-message") && MainUserModel.getInstance().isLogged()) {
                                        MainFragmentActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    String channelId = JSONParser.parseShoutboxChannelNewMessage(data);

                                                    // A null or empty channel id from the parser posts
                                                    // nothing; JSON errors are dropped silently.
                                                    if (channelId != null && !channelId.equals("")) {
                                                        EventBus.getDefault().postSticky(new NewChannelMessageEvent(channelId));
                                                    }
                                                } catch (JSONException e) {
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onSubscriptionSucceeded(String channelName) {
                                }
                            }, "update", "new-channel-message");
                        } catch (Exception e) {
                            // Subscription failures are logged and leave the channel unsubscribed
                            // until the next CONNECTED transition.
                            Log.e(LOG_TAG, e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(String message, String code, Exception e) {
                // On any error the client reconnects without a listener, so this listener's
                // subscription logic runs only for state changes on the original connect call.
                MainFragmentActivity.getPusher().connect();
            }
        }, ConnectionState.ALL);
    }

    /**
     * Fetches unread counters and turns each into a sticky event by type: "social_feed" feeds the
     * news counter and "inbox" the inbox counter; other types and a null result are ignored.
     */
    private void checkCounters() {
        UpdateCountersAsyncTask asyncTask = new UpdateCountersAsyncTask();
        asyncTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object output) {
                List<CounterObject> counterObjectList = (List<CounterObject>) output;
                if (counterObjectList != null) {
                    for (CounterObject object : counterObjectList) {
                        if (object.getType().equals("social_feed")) {
                            EventBus.getDefault().postSticky(new NewsCounterChangeEvent(object.getCounter(), object.getModuleId()));
                        } else if (object.getType().equals("inbox")) {
                            EventBus.getDefault().postSticky(new InboxCounterChangeEvent(object.getCounter(), object.getModuleId()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the first "/" segment of a push action to the numeric code dispatched in setUpPush; for
     * example "timetables/12" gives 24 and "m/x/y/z" gives 23, while an unknown prefix gives 0,
     * which setUpPush ignores.
     */
    private int getActionCode(String action) {
        switch (action.split("/")[0]) {
            case "c":
                return 27;
            case "m":
                return 23;
            case "bm":
                return 28;
            case "s":
                return 25;
            case "sf":
                return 26;
            case "timetables":
                return 24;
            default:
                return 0;
        }
    }

    /**
     * Reloads the menu, then handles the push "action" extra at most once per intent, because the
     * extra is removed as soon as it is read. It is called from onResume, startActivity and
     * checkAccount.
     */
    private void setUpPush() {

        MenuManager.getInstance().reloadMenuRows();

        MenuObserver.update();

        String action = getIntent().getStringExtra("action");
        getIntent().removeExtra("action");


        if (action == null)
            return;


        // The cases index segments 2 and 3 directly (an event reminder's "timetables/<moduleId>"
        // segment 1) and throw ArrayIndexOutOfBoundsException when the path has fewer segments.
        switch (getActionCode(action)) {

            // Inbox message: needs a loaded user id. For "m/a/b/c" it passes moduleType "b",
            // user_id "c" and action_id "inbox/b" to the module manager.
            case 23:

                if (MainUserModel.getInstance().getId() != null) {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("moduleType", action.split("/")[2]);
                    parameters.put("user_id", action.split("/")[3]);
                    parameters.put("action_id", "inbox" + "/" + action.split("/")[2]);
                    ModuleManager.getInstance().launchExternalyModuleAndFindSelection(parameters);
                }

                dismissSplashScreen();
                getIntent().removeExtra("user_id");
                break;

            // Survey: the survey id is segment 3 and the module type is segment 2, and the whole
            // action string becomes action_id.
            case 25:
                String surveyId = action.split("/")[3];
                if (surveyId != null) {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("moduleType", action.split("/")[2]);
                    parameters.put("survey_id", surveyId);
                    parameters.put("action_id", action);
                    ModuleManager.getInstance().launchExternalyModuleAndFindSelection(parameters);
                }

                dismissSplashScreen();
                getIntent().removeExtra("survey_id");
                break;

            // Social feed: skipped when the news list is already the top fragment, in which case
            // the splash is also left as is.
            case 26:

                if (!CustomFragmentManager.getInstance().getLastFragmentTag().equals(NewsListFragment.TAG)) {
                    HashMap<String, String> parameters1 = new HashMap<String, String>();
                    parameters1.put("moduleType", action.split("/")[2]);
                    parameters1.put("action_id", action);
                    ModuleManager.getInstance().launchExternalyModuleAndFindSelection(parameters1);

                    dismissSplashScreen();
                }
                break;

            // Event reminder: acts only when the "event_id" extra names an event stored locally.
            // Over the timetable it pushes the details; over an existing details screen it
            // replaces that screen; elsewhere the module manager opens the timetable module at the
            // event.
            case 24:

                String eventId = getIntent().getStringExtra("event_id");

                if (eventId != null) {
                    if (EventModel.get(eventId) != null) {

                        if (CustomFragmentManager.getInstance().getLastFragmentTag().equals("timetables")) {
                            EventDetailsFragment cf = new EventDetailsFragment();

                            Bundle args = new Bundle();

                            args.putString("moduleId", action.split("/")[1]);
                            args.putString("event_id", eventId);

                            cf.setArguments(args);

                            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(cf, EventDetailsFragment.TAG, EventDetailsFragment.TAG);

                        } else if (CustomFragmentManager.getInstance().getLastFragmentTag().equals(EventDetailsFragment.TAG)) {
                            CustomFragmentManager.getInstance().remove(CustomFragmentManager.getInstance().getLastFragment());

                            EventDetailsFragment cf = new EventDetailsFragment();

                            Bundle args = new Bundle();

                            args.putString("moduleId", action.split("/")[1]);
                            args.putString("event_id", eventId);

                            cf.setArguments(args);

                            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(cf, EventDetailsFragment.TAG, EventDetailsFragment.TAG);


                        } else {
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("moduleType", action.split("/")[1]);
                            parameters.put("event_id", eventId);
                            parameters.put("action_id", action);
                            ModuleManager.getInstance().launchExternalyModuleAndFindSelection(parameters);
                        }

                        dismissSplashScreen();
                        getIntent().removeExtra("event_id");
                    }
                }
                break;

            // Consultant: the id comes from the "consultant_id" extra rather than from the path;
            // the module type is segment 2.
            case 27:
                String consultantId = getIntent().getStringExtra("consultant_id");
                if (consultantId != null) {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("moduleType", action.split("/")[2]);
                    parameters.put("consultant_id", consultantId);
                    parameters.put("action_id", action);
                    ModuleManager.getInstance().launchExternalyModuleAndFindSelection(parameters);
                }

                dismissSplashScreen();
                getIntent().removeExtra("consultant_id");
                break;
            // Invitation: segment 3 is read as the invitation id, but only the module type from
            // segment 2 and the full action reach the module manager.
            case 28:

                String invitationId = action.split("/")[3];
                String moduleTypeForInvitation = action.split("/")[2];
                if (invitationId != null) {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("moduleType", moduleTypeForInvitation);
                    parameters.put("action_id", action);
                    ModuleManager.getInstance().launchExternalyModuleAndFindSelection(parameters);
                }

                dismissSplashScreen();
                getIntent().removeExtra("invitation_id");

                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the splash only if it is showing; every handled push case calls this so the target
     * screen becomes visible.
     */
    private void dismissSplashScreen() {
        if (SplashScreen.getInstance().isShowing()) {
            SplashScreen.getInstance().dismiss();
        }
    }

    /**
     * Enables the home-as-up indicator that the drawer toggle uses and hides the indeterminate
     * progress spinner requested in onCreate.
     */
    private void prepareActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Network monitoring is disabled before the Mint session starts, so only crash and extra data
     * reporting stay active.
     */
    private void prepareBugsense() {
        Mint.disableNetworkMonitoring();
        Mint.initAndStartSession(this, Constant.BUGSENSE_KEY);
    }

    private void preparePlurals() {
        try {
            MainFragmentActivity.pluralResources = new PluralResources(this.getResources());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            Toast.makeText(this, R.string.configuration_update_msg, Toast.LENGTH_SHORT).show();
        } else if (observable instanceof NoConfigurationObserver) {
            launchConfigurationCheck();
        }
    }

    /**
     * If login ended incomplete, apps with "close" or "whitelist" login are left (back to the
     * mother app in IS_MOTHER builds, otherwise finished); any other login type relaunches the
     * menu row last selected in the menu fragment. If login completed, the flag for setting up
     * auth content at the next resume is stored.
     */
    public void onEvent(LoginStatusEvent event) {
        if (!event.isComplete()) {
            ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
            if (configModel != null) {
                if (configModel.getLoginType().equals("close") || configModel.getLoginType().equals("whitelist")) {
                    if (BuildConfig.IS_MOTHER) {
                        MenuFragment.returnToMother(MainFragmentActivity.getActivity());
                    } else {
                        finish();
                    }
                } else {
                    List<MenuModel> rows = MenuManager.getInstance().getMenuRows();
                    MenuManager.getInstance().launchMenuRow(rows.get(menu.lastSelectedItem));
                }
            }
        } else {
            this.startAuthContent = event.isNotifyAuthorisationModule();
        }
    }


    /**
     * With a cached configuration the default menu row is launched directly, and keys and account
     * are checked only if its module is supported. Without one, a single download starts; its
     * callback clears the flag, reloads the menu, marks the first row as default when a successful
     * download left none, and then either asks for the access code or continues.
     */
    private void launchConfigurationCheck() {
        if (!_prefManager.getString("PREF_LAST_CONF_DOWNLOAD_", "").equals("")) {
            MenuManager.getInstance().reloadMenuRows();
            MenuObserver.update();
            MenuModel menuModel = MenuModel.getDefaultMenuRow();
            if (menuModel != null) {
                boolean isSupported = ModuleManager.getInstance().launchModuleAndFindSelection(menuModel.getAction());
                if (isSupported) {
                    setUpKeys();
                    checkAccount();
                }
            }
        } else {
            AbstractsModule.getConfiguration();

            if (!downloadingConfiguration) {
                this.downloadingConfiguration = true;
                ConfigurationManager.getInstance().downloadConfiguration(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object output) {
                        boolean isSuccess = (boolean) output;
                        MainFragmentActivity.this.downloadingConfiguration = false;
                        MenuManager.getInstance().reloadMenuRows();
                        if (isSuccess) {
                            if (MenuModel.getDefaultMenuRow() == null) {
                                MenuModel defaultMenuRow = MenuModel.getFirst();
                                defaultMenuRow.setIsDefault(1);
                                defaultMenuRow.save();
                            }
                            MenuObserver.update();
                        }

                        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

                        if (configModel != null && configModel.isAccessCodeRequired()) {
                            askForAccessCode(false);
                        } else {
                            continueAfterConfigCheck();
                        }
                    }
                }, MainFragmentActivity.getContext());
            }
        }
        // Rooms are fetched on both paths, even while the download is still running.
        checkForAppointmentsRooms();
    }

    /**
     * Launches the default module. On success it subscribes keys, sets the mother logo, and, only
     * in the foreground, dismisses the splash or no-configuration screen, opens the menu the first
     * time, and may load banners and prompt for beacons. On failure, and only in the foreground,
     * it swaps the splash for a freshly reset no-configuration screen.
     */
    private void continueAfterConfigCheck() {


        // Resets the loading flag before any module launch runs.
        _prefManager.set("IS_LOADING_EVENT", false);
        MenuModel menuModel = MenuModel.getDefaultMenuRow();
        if (menuModel != null && ModuleManager.getInstance().launchModuleAndFindSelection(menuModel.getAction())) {
            setUpKeys();
            if (BuildConfig.IS_MOTHER) {
                ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.getAPP_ID()));
                menu.setConferenceImage(FileUtils.getBitmapFromFile(String.valueOf(configModel.getLogoUrl().hashCode()), 1, 32));
            }

            if (!MainFragmentActivity.isInBackground()) {
                // Account, favourites and first-time menu checks run only when the splash was
                // still up, that is, on the first pass after startup.
                if (SplashScreen.getInstance().isShowing()) {
                    SplashScreen.getInstance().dismiss();
                    showMenuForFirstTime();
                    checkAccount();
                    checkForFavourites();
                }
                if (NoConfigurationScreen.getInstance().isShowing()) {
                    NoConfigurationScreen.getInstance().dismiss();
                    showMenuForFirstTime();
                }

                showBanner();

                ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
                if (configModel != null && Build.VERSION.SDK_INT >= 21 && !BeaconManager.getInstance().isRunning() &&
                        (!_prefManager.getString("is_first_time_shown", "").equals("") || configModel.getLoginType()
                                .equals("none"))) {
                    askForBeaconPermission(getApplicationContext());
                }
            }
        } else {
            if (!MainFragmentActivity.isInBackground()) {
                NoConfigurationScreen.getInstance().reset();
                NoConfigurationScreen.getInstance().show();
                SplashScreen.getInstance().dismiss();
            }
        }
    }

    /**
     * Subscribes to the Firebase topic "/topics/app-<appId>" only when the enableFirebase boolean
     * resource is true, and tags crash reports with the app name.
     */
    private void setUpKeys() {
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (configModel != null) {


            if (MainFragmentActivity.getContext().getResources().getBoolean(R.bool.enableFirebase)) {
                FirebaseMessaging.getInstance().subscribeToTopic("/topics/app" + "-" + configModel.getAppId());
            }
            Mint.addExtraData("app_name", configModel.getName());
        }
    }

    /**
     * Does nothing when the selected menu row is labelled "feedwall". Closed and whitelist apps
     * require login for unauthorised users; open apps start login with its second argument true
     * unless registration was skipped. In every other case a logged user without
     * "IS_GDPR_APPROVED" is logged out, then pending push and beacon intents are handled.
     */
    private void checkAccount() {
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (configModel != null) {
            if (!MenuManager.getInstance().getSelectedMenuRow().getLabel().equals("feedwall")) {
                if (
                        (configModel.getLoginType().equals("close")
                                || configModel.getLoginType().equals("whitelist"))
                                && !MainUserModel.getInstance().isAuthorised()) {
                    AuthorisationModule.startLogin(this.getActivity(), false, false);
                } else if (configModel.getLoginType().equals("open")
                        && !_prefManager.getBoolean("PREF_IS_REGISTRAION_SKIPPED", false)
                        && !MainUserModel.getInstance().isAuthorised()) {
                    AuthorisationModule.startLogin(this.getActivity(), true, false);
                } else {
                    if (MainUserModel.getInstance().isLogged() && !_prefManager.getBoolean("IS_GDPR_APPROVED", false)) {
                        logoutUser();
                    }
                    setUpPush();
                    setUpBeaconsActions();
                }
            }
        }
    }


    /**
     * With a stored code, the code is verified behind a progress dialog; without one, a
     * non-cancelable input dialog asks for it, and its message switches to the invalid-code text
     * when isFromInput is true. A failed check calls this method again with isFromInput true, and
     * a successful one continues the startup flow.
     */
    public void askForAccessCode(final boolean isFromInput) {
        final SendAccessCodeAsyncTask sendCodeTask = new SendAccessCodeAsyncTask();
        final MaterialDialog.Builder progressDlgBuilder = new MaterialDialog.Builder(this)
                .title(R.string.configuration_authorization_code_title)
                .content(getString(R.string.configuration_code_sending_message))
                .progress(true, 0);

        // A missing key yields null and a stored empty string is treated the same way, both
        // leading to the input dialog.
        String appCode = _prefManager.contains("ACCESS_CODE")
                ? _prefManager.getString("ACCESS_CODE", "")
                : null;

        if ((appCode == null || appCode.length() <= 0)) {
            MaterialDialog.Builder inputBuilder = new MaterialDialog.Builder(this)
                    .title(R.string.configuration_authorization_code_title)
                    .content(isFromInput ? R.string.configuration_code_invalid : R.string.configuration_authorization_code_info)
                    .positiveText(R.string.configuration_authorization_submit)
                    .cancelable(false)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input(getString(R.string.configuration_code_placeholder), null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            if (input.length() > 0) {
                                final MaterialDialog dialog2 = progressDlgBuilder.show();
                                sendCodeTask.setCode(input.toString());
                                sendCodeTask.executeTask(new AsyncTaskListener() {
                                    @Override
                                    public void onTaskFinished(Object output) {
                                        dialog2.dismiss();
                                        if (((boolean) output)) {
                                            // Only a code the server accepted is stored, so later
                                            // launches verify it without showing the input dialog.
                                            _prefManager.set("ACCESS_CODE", input.toString());
                                            continueAfterConfigCheck();
                                        } else {
                                            askForAccessCode(true);
                                        }
                                    }
                                });
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            logoutUser();
                        }
                    });
            // The cancel button, whose callback logs the user out, is added only in IS_MOTHER
            // builds; other builds offer no way out of the dialog.
            if (BuildConfig.IS_MOTHER) {
                inputBuilder.negativeText(R.string.configuration_authorization_cancel);
            }
            inputBuilder.show();
        } else {
            final MaterialDialog dialog = progressDlgBuilder.show();
            sendCodeTask.setCode(appCode);
            sendCodeTask.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object output) {
                    dialog.dismiss();
                    if (((boolean) output)) {
                        continueAfterConfigCheck();
                    } else {
                        askForAccessCode(true);
                    }
                }
            });
        }
    }

    /**
     * Logs out a logged user and clears "is_first_time_shown", which turns off banners and beacon
     * prompts that depend on it. Mother builds then return to the mother app; otherwise an app
     * that requires an access code asks for it again.
     */
    public void logoutUser() {
        if (MainUserModel.getInstance().isLogged()) {
            MainUserModel.getInstance().logout(MainFragmentActivity.getContext());
        }
        SharedPrefManager.getInstance().remove("is_first_time_shown");
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.getAPP_ID()));

        if (BuildConfig.IS_MOTHER) {
            MenuFragment.returnToMother(MainFragmentActivity.getActivity());
        } else if (configModel != null && configModel.isAccessCodeRequired()) {
            askForAccessCode(true);
        }
    }

    /**
     * After logout the configuration check runs again, which on the cached path relaunches the
     * default module and re-checks the account.
     */
    public void onEvent(LogOutUserEvent event) {
        launchConfigurationCheck();
    }

    /**
     * Opens the menu once per install; the "menu first show" preference then stays false.
     */
    public void showMenuForFirstTime() {
        if (_prefManager.getBoolean("menu first show", true)) {
            showMenu();
            _prefManager.set("menu first show", false);
        }
    }

    /**
     * Opens the left drawer 1500 ms after the call instead of at once.
     */
    private void showMenu() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.START);
            }
        }, 1500);
    }

    /**
     * Runs only when a "favorites" module exists; the null listener means the result is not
     * handled here.
     */
    private void checkForFavourites() {
        ModuleModel module = ModuleModel.getByType("favorites");
        if (module != null) {
            CheckUserFavouritesAsyncTask task = new CheckUserFavouritesAsyncTask();
            task.setComponentId(module.getId());
            task.executeTask((AsyncTaskListener) null);
        }
    }

    private void checkForAppointmentsRooms() {
        GetRoomsAsyncTask task = new GetRoomsAsyncTask();
        task.executeTask((AsyncTaskListener) null);
    }

    /**
     * Replays favourite changes queued while offline, only when online and a favourites module
     * exists. Type 1 adds a favourite; any other type removes one using the stored event's
     * favourite request id. Each queue entry is deleted only after its request succeeds, so
     * failures are retried on a later resume, and removals whose event is missing stay queued.
     */
    private void updateFavourites() {
        if (NetworkUtils.isNetworkAvailable()) {
            ModuleModel module = ModuleModel.getByType("favorites");
            if (module != null) {
                List<PendingRequestModel> list = PendingRequestModel.getAll();
                for (final PendingRequestModel p : list) {
                    if (p.getObjectType().equals("event")) {
                        if (p.getType() == 1) {
                            AddFavouriteAsyncTask task = new AddFavouriteAsyncTask(false);
                            task.setComponentId(module.getId());
                            task.setObjectId(p.getObjectId());
                            task.setObjectType("event");
                            task.executeTask(new AsyncTaskListener() {
                                @Override
                                public void onTaskFinished(Object output) {
                                    boolean isSuccess = (boolean) output;
                                    if (isSuccess) {
                                        PendingRequestModel.delete(p.getId());
                                    }
                                }
                            });
                        } else {
                            EventModel event = EventModel.get(p.getObjectId());
                            if (event != null) {
                                RemoveFavouriteAsyncTask task = new RemoveFavouriteAsyncTask(false);
                                task.setComponentId(module.getId());
                                task.setId(event.getFavouriteRequestId());
                                task.executeTask(new AsyncTaskListener() {
                                    @Override
                                    public void onTaskFinished(Object output) {
                                        boolean isSuccess = (boolean) output;
                                        if (isSuccess) {
                                            PendingRequestModel.delete(p.getId());
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls online users for logged-in users while the activity runs in the foreground. Each
     * response, successful or not, schedules the next poll 120000 ms (two minutes) later on a new
     * Handler, and the runnable re-checks the foreground state before polling again.
     */
    private void updateWhoIsOnlineStatus() {
        if (MainFragmentActivity.isRunning() && !MainFragmentActivity.isInBackground()) {
            if (MainUserModel.getInstance().isLogged()) {
                WhoIsOnlineAsyncTask task = new WhoIsOnlineAsyncTask();
                task.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object output) {
                        boolean isSuccess = (boolean) output;
                        if (isSuccess) {
                            EventBus.getDefault().postSticky(new OnlineUsersChangeEvent());
                        }

                        // The fields are replaced each round, so they always hold the one pending
                        // poll that onPause removes.
                        MainFragmentActivity.this.handler = new Handler();
                        MainFragmentActivity.this.whoIsOnlineRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (MainFragmentActivity.isRunning() && !MainFragmentActivity.isInBackground()) {
                                    updateWhoIsOnlineStatus();
                                }
                            }
                        };
                        MainFragmentActivity.this.handler.postDelayed(MainFragmentActivity.this.whoIsOnlineRunnable, 120000L);
                    }
                });
            }
        }
    }

    @Override
    public void updateCurrentLocation(CurrentLocation currentLocation) {

        if (currentLocations != null) {
            for (CurrentLocation currentLoc : currentLocations) {
                if (currentLoc.getComponentId().equals(currentLocation.getComponentId())) {
                    currentLoc.setCoordinates(currentLocation.getCoordinates());
                    currentLoc.setPartner(currentLocation.getPartner());
                    currentLoc.setQr(currentLocation.getQr());
                    return;
                }
            }
            currentLocations.add(currentLocation);
        } else {
            currentLocations = new ArrayList<>();
            currentLocations.add(currentLocation);
        }
    }

    @Override
    public void updateDesiredLocation(String tag) {
        if (tag == null) {
            if (this.desiredLocationTag != null) {
                this.desiredLocationTag = null;
            }
        } else {
            this.desiredLocationTag = tag;
        }
    }

    @Override
    public String getDesiredLocationTag() {
        return this.desiredLocationTag;
    }

    @Override
    public List<CurrentLocation> getLocations() {
        return currentLocations;
    }

    /**
     * Beacons
     */

    private void setUpBeaconsActions() {
        MenuManager.getInstance().reloadMenuRows();

        MenuObserver.update();

        if (getIntent().getIntExtra("ACTION_BEACONS", -1) == 29) {
            BeaconEvent beaconEvent = getIntent().getParcelableExtra("BEACON_MODEL");
            BeaconModel baconModel = BeaconDbHelper.getBeaconById(String.valueOf(beaconEvent.getBeaconId()));

            BeaconShown beaconShown = new BeaconShown(baconModel.getId(), baconModel.getUuid().toLowerCase());

            if (getIntent().getBooleanExtra("IS_NOTIFICATION", false)
                    && !BeaconDbHelper.containsShown(baconModel.getId(), baconModel.getUuid())) {
                BeaconDialogFragment.show(getSupportFragmentManager(), beaconEvent);
            } else {
                if (!_shownBeaconEvents.contains(beaconShown)) {
                    BeaconDbHelper.updateShown(baconModel.getId(), baconModel.getUuid());
                    _shownBeaconEvents.add(beaconShown);
                    onBeaconsDialogButtonClicked(beaconEvent);
                }
            }
        }
    }

    /**
     * Runs the beacon's action; also the action of the beacon dialog's button.
     */
    @Override
    public void onBeaconsDialogButtonClicked(BeaconEvent beaconEvent) {
        // Other action types do nothing.
        switch (beaconEvent.getActionTypeObject()) {
            case survey:
                showSurvey(beaconEvent);
                break;

            case partners:
                showExhibitor(beaconEvent);
                break;

            case event:
                showEventDetails(beaconEvent);
                break;

            case component:
                showComponent(beaconEvent);
                break;
        }
    }

    /**
     * Opens the event's details if it exists locally; unlike the other beacon targets it uses the
     * non-animated replace.
     */
    private void showEventDetails(BeaconEvent beaconEvent) {
        EventDetailsFragment cf = new EventDetailsFragment();

        EventModel model = EventModel.get(String.valueOf(beaconEvent.getTargetEventId()));
        if (model != null) {
            Bundle args = new Bundle();

            args.putString("moduleId", model.getModuleId());
            args.putString("event_id", model.getId());

            cf.setArguments(args);

            CustomFragmentManager.getInstance().replaceAndAddToBackStack(cf, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
        }
    }

    /**
     * Opens the survey only if it exists locally, passing its module id and survey id.
     */
    private void showSurvey(BeaconEvent beaconEvent) {
        SurveyFragment cf = new SurveyFragment();

        SurveyModel model = SurveyModel.get(String.valueOf(beaconEvent.getTargetSurveyId()));
        if (model != null) {
            Bundle args = new Bundle();

            args.putString("moduleId", model.getModuleId());
            args.putString("survey_id", model.getId());

            cf.setArguments(args);

            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(cf, SurveyFragment.TAG, SurveyFragment.TAG);
        }
    }

    /**
     * Opens the partner details only if the partner exists locally.
     */
    private void showExhibitor(BeaconEvent beaconEvent) {
        PartnerDetailsFragment cf = new PartnerDetailsFragment();

        PartnerModel model = PartnerModel.get(String.valueOf(beaconEvent.getTargetExhibitorId()));
        if (model != null) {
            Bundle args = new Bundle();

            args.putString("moduleId", model.getModuleId());
            args.putString("partner_id", model.getId());

            cf.setArguments(args);

            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(cf, PartnerDetailsFragment.TAG, PartnerDetailsFragment.TAG);

        }
    }

    /**
     * Launches the first menu row whose module id equals the target component id as a string; no
     * match leaves the screen unchanged.
     */
    private void showComponent(BeaconEvent beaconEvent) {
        MenuManager manager = MenuManager.getInstance();
        List<MenuModel> rows = manager.getMenuRows();
        for (MenuModel moduleModel : rows) {
            if (moduleModel.getModuleId().equals(String.valueOf(beaconEvent.getTargetComponentId()))) {
                manager.launchMenuRow(moduleModel);
                break;
            }
        }
    }

    public boolean isStart() {
        return isStart;
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    private void updateUser() {
    }


}
