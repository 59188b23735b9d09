/*
 * Serves as the launch screen that decides which conference to open. On create it rebuilds a
 * conference saved in shared preferences and, if one exists, hands off to MainFragmentActivity at
 * once. Otherwise it builds the search UI, and dedicated builds also download the conference list
 * behind a splash screen. A single conference found by a query, a QR scan or a list tap goes to
 * startConferenceActivity, which saves it so the next launch skips this screen. Downloaded or
 * queried lists pass through setUpConferences, which splits them into upcoming and past groups
 * before the adapter shows them, and EventBus events drive the download failure and retry path.
 */
package us.elrotro.conferenceapp2.mother;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * Lets the user find a conference by search or QR code and opens it.
 *
 * @see ConferenceObject
 * @see MotherListAdapter
 */
public class MotherActivity extends BaseActivity {

    /**
     * Duration in milliseconds shared by both property animations in buttonsAnimation, so the
     * buttons and the logo finish together.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * Queries sent through query() from the demo menu item; the device language picks which one.
     */
    private static final String DEMO_QUERY_PL = "system-demo-pl";
    private static final String DEMO_QUERY_EN = "system-demo-en";

    /**
     * The list of items shown on the list.
     */
    private List<Object> conferences;
    private ListView conferenceList;
    private MotherListAdapter adapter;
    private EditText searchEt;
    private View emptyView;
    private ImageView logo;
    private EditText listSearchEt;
    private View buttonsView;
    /**
     * Set on the first focus of searchEt, so buttonsAnimation runs at most once per activity
     * instance.
     */
    private boolean animationStarted = false;

    private CustomTextView qrTitleTv;
    private CustomTextView qrSubtitleTv;

    /**
     * Snapshot of the active network, taken once at the end of onCreate and null when no network
     * is active. query and getAppByLogin read this snapshot, not the current state.
     */
    private NetworkInfo NInfo;
    /**
     * These statics are set to the newly created instance in onCreate and read through
     * getContext() and getActivity(), so they hold the most recently created MotherActivity.
     */
    private static Context context;
    private static Activity activity;

    /**
     * Request code passed to requestPermissions by both QR scan buttons.
     */
    private final int PERMISSIONS_CAMERA_REQUEST_CODE = 1000;

    @SuppressWarnings("TypeMayBeWeakened")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        setContentView(R.layout.mother_activity_layout);
        setContext(this);
        // Undone in onDestroy; the onEvent methods below receive events only between these two
        // calls.
        EventBus.getDefault().register(this);
        setActivity(this);

        // A saved conference skips this screen entirely.
        final ConferenceObject conference = getConferenceFromPreferences();
        // startConferenceActivity finishes this activity, and setUpViews is not called on this
        // branch, so the view fields stay null here.
        if (conference != null) {
            // A non-null "action" extra means a push launch, so it is forwarded to the
            // conference screen (when Firebase is enabled).
            startConferenceActivity(conference, false, getIntent().getStringExtra("action") != null);
        } else {
            if (BuildConfig.IS_DEDICATED_MOTHER) {
                if (getActionBar() != null)
                    getActionBar().setDisplayShowHomeEnabled(true);

                // Both screens must be initialized before getConferences runs, because its
                // callback and the onEvent handlers reach them through getInstance().
                SplashScreen.initialize(getContext());
                NoConfigurationScreen.initialize(getContext());
                SplashScreen.getInstance().show();

                getConferences();
            } else {
                if (getActionBar() != null)
                    getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (getActionBar() != null)
                    getActionBar().setDisplayShowHomeEnabled(false);
            }
            if (getActionBar() != null)
                getActionBar().hide();
            setUpViews();
        }

        NInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Dedicated builds get a menu without the add-event and demo items that the other branch
        // of onOptionsItemSelected handles.
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            inflater.inflate(R.menu.dedicated_mother_menu, menu);
        } else {
            inflater.inflate(R.menu.mother_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            switch (item.getItemId()) {
                case R.id.about:
                    startActivity(new Intent(this, MotherAboutActivity.class));
                    return true;
            }
        } else {
            switch (item.getItemId()) {
                case R.id.add_event:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.mother_add_event_url)));
                    startActivity(intent);
                    return true;
                case R.id.about:
                    startActivity(new Intent(this, MotherAboutActivity.class));
                    return true;
                case R.id.demo:
                    // Any language code containing "pl" picks the Polish demo; every other
                    // language gets the English one.
                    if (Locale.getDefault().getLanguage().contains("pl")) {
                        query(DEMO_QUERY_PL);
                    } else {
                        query(DEMO_QUERY_EN);
                    }
                    return true;
            }
        }
        // Item ids not matched above fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the dedicated download. A single ConferenceObject result is opened and saved at once. A
     * List result is split and sorted by setUpConferences, kept as the conferences field, and the
     * overlay screens are dismissed.
     */
    private void getConferences() {
        new GetDedicatedConferencesAsyncTask().executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (result instanceof ConferenceObject) {
                    final ConferenceObject conferenceObject = (ConferenceObject) result;
                    if (SplashScreen.getInstance().isShowing())
                        SplashScreen.getInstance().dismiss();
                    if (NoConfigurationScreen.getInstance().isShowing())
                        NoConfigurationScreen.getInstance().dismiss();
                    startConferenceActivity(conferenceObject, true, false);
                } else if (result instanceof List) {
                    final List<Object> conferences = (List<Object>) result;
                    MotherActivity.this.conferences = setUpConferences(conferences);
                    if (SplashScreen.getInstance().isShowing())
                        SplashScreen.getInstance().dismiss();
                    if (NoConfigurationScreen.getInstance().isShowing())
                        NoConfigurationScreen.getInstance().dismiss();
                } else {
                    // Any other result, null included, counts as failure. The sticky event is
                    // delivered to onEvent(CannotDownloadEvent) while this activity is registered.
                    EventBus.getDefault().postSticky(new CannotDownloadEvent());
                }
            }
        });
    }

    /**
     * Resets the no-configuration screen before showing it, then hides the splash so the failure
     * screen is the one visible.
     */
    public void onEvent(CannotDownloadEvent event) {
        NoConfigurationScreen.getInstance().reset();
        NoConfigurationScreen.getInstance().show();
        SplashScreen.getInstance().dismiss();
    }

    /**
     * Repeats the same download that onCreate starts in dedicated builds.
     */
    public void onEvent(RetryDownloadEvent event) {
        getConferences();
    }

    public static Context getContext() {
        return context;
    }

    private void setContext(final Context context) {
        MotherActivity.context = context;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Wires every view of the search screen for both build types. It runs only when no conference
     * was saved, so the rest of the class can use these fields only after this point.
     */
    @SuppressWarnings("unused")
    private void setUpViews() {
        // Fresh empty list handed to the adapter; it is filled later by the download or by the
        // search paths.
        conferences = new ArrayList<>();
        qrTitleTv = (CustomTextView) findViewById(R.id.scan_qrcode_title);
        qrSubtitleTv = (CustomTextView) findViewById(R.id.scan_qrcode_subtitle);
        qrTitleTv.setFont(9);
        qrSubtitleTv.setFont(1);
        conferenceList = (ListView) findViewById(R.id.conference_list);
        emptyView = findViewById(R.id.empty_layout);
        buttonsView = findViewById(R.id.buttons_layout);
        final View qrScan = findViewById(R.id.qr_scan);
        searchEt = (EditText) findViewById(R.id.search);
        logo = (ImageView) findViewById(R.id.logo);

        adapter = new MotherListAdapter(this, conferences);
        final ViewGroup header = (ViewGroup) getLayoutInflater().inflate(
                R.layout.mother_activity_list_header, conferenceList, false);
        final View listQrScan = header.findViewById(R.id.list_qr_scan);
        listSearchEt = (EditText) header.findViewById(R.id.list_search);
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            listQrScan.setVisibility(View.GONE);
            qrScan.setVisibility(View.GONE);
            qrTitleTv.setVisibility(View.GONE);
            qrSubtitleTv.setVisibility(View.GONE);
        } else {
            qrScan.setVisibility(View.VISIBLE);
            listQrScan.setVisibility(View.VISIBLE);
        }
        // Russian locale overrides the title font and enlarges the title to 65 dip.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            qrTitleTv.setFont(1);
            qrTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65);
        }
        // The header is added as non-selectable with no data, so taps on it never reach the item
        // click listener below.
        conferenceList.addHeaderView(header, null, false);
        conferenceList.setAdapter(adapter);
        conferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int pPosition,
                                    long pId) {
                // getItemAtPosition goes through the list's header-aware adapter, so pPosition
                // counts the header row and the returned item is still the right conference.
                final ConferenceObject conference = (ConferenceObject) adapterView.getItemAtPosition(pPosition);
                startConferenceActivity(conference, true, false);
            }
        });
        listQrScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without camera permission a tap only asks for it; the scan starts only on a tap
                // made once the permission is granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                } else {
                    IntentIntegrator.initiateScan(MotherActivity.this);
                }
            }
        });

        // Dedicated builds show the list at once. Other builds show the logo and buttons until the
        // search field first gains focus.
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            logo.setVisibility(View.GONE);
            buttonsView.setVisibility(View.GONE);
            conferenceList.setVisibility(View.VISIBLE);
        } else {
            buttonsView.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            conferenceList.setVisibility(View.GONE);
            searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && !animationStarted) {
                        animationStarted = true;
                        buttonsAnimation();
                    }
                }
            });
            qrScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                    } else {
                        IntentIntegrator.initiateScan(MotherActivity.this);
                    }
                }
            });
        }
        // Dedicated builds filter the downloaded list locally on every keystroke. Other builds
        // query the server only when the keyboard's search action fires.
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            listSearchEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start,
                                              final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start,
                                          final int before, final int count) {
                    findConferences(s.toString());
                }

                @Override
                public void afterTextChanged(final Editable s) {

                }
            });
        } else {
            listSearchEt
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(final TextView v, final int actionId,
                                                      final KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                // Queries need at least three characters: "abc" is sent, while
                                // "ab" shows a toast and empties the list. An empty list passed to
                                // setUpConferences gets no past-section header.
                                if (listSearchEt.getText().toString().length() > 2) {
                                    query(listSearchEt.getText().toString());
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.mother_toast_characters),
                                            Toast.LENGTH_SHORT).show();
                                    emptyView.setVisibility(View.GONE);
                                    setUpConferences(new ArrayList<Object>());
                                }
                            }
                            // The keyboard is hidden for any editor action, not only search.
                            // Returning false leaves the event to default handling.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            return false;
                        }
                    });
        }

        // The Handler is created on the main thread, so showGuideView runs there about one second
        // after setup.
        if (!BuildConfig.IS_DEDICATED_MOTHER) {
            // Start the logo guide animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideView();
                }
            }, 1000);
        }
    }

    /**
     * Gives the logo one pulse. The hide animation runs first, and its end listener starts the
     * matching show animation, both built with the same 0.3f and 400 arguments.
     */
    private void showGuideView() {
        final AnimationSet fadeOut = CustomAnimationUtils.customAlphaAndHideAnimation(0.3f, 400);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final AnimationSet fadeIn = CustomAnimationUtils.customAlphaAndShowAnimation(0.3f, 400);
                logo.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logo.startAnimation(fadeOut);
    }

    /**
     * Moves the buttons block up to the top-margin dimension while the logo fades to transparent,
     * both over ANIMATION_DURATION. When the move ends, the list replaces the buttons. When the
     * fade ends, the logo and QR texts are removed from layout.
     */
    private void buttonsAnimation() {
        buttonsView.animate()
                .y(getResources().getDimension(R.dimen.mother_buttons_top_margin))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        conferenceList.setVisibility(View.VISIBLE);
                        buttonsView.setVisibility(View.GONE);
                        if (getActionBar() != null)
                            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
                                    .getColor(R.color.mother_actionbar_color)));
                        if (getActionBar() != null)
                            getActionBar().setDisplayShowHomeEnabled(true);
                        // Carries text already typed in the first search field into the list
                        // header field and focuses it, so typing continues there.
                        listSearchEt.setText(searchEt.getText().toString());
                        listSearchEt.requestFocus();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).setDuration(ANIMATION_DURATION);

        // Starts together with the buttons animation above, since each ViewPropertyAnimator starts
        // by itself.
        logo.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                logo.setVisibility(View.GONE);
                qrTitleTv.setVisibility(View.GONE);
                qrSubtitleTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * An empty string restores the full conferences list as it is, with no re-sort. Otherwise the
     * match is a case-insensitive substring test on the name, lowercased with the default locale.
     * Example: "Dev" matches "Web Dev Days". Entries that are not ConferenceObject, such as the
     * past-section row, are skipped.
     */
    private void findConferences(final String pConfN) {
        if (pConfN.equals("")) {
            emptyView.setVisibility(View.GONE);
            adapter.setConferences(conferences);
        } else {
            final String searchText = pConfN.toLowerCase();
            final List<Object> adapterData = new ArrayList<>();
            for (Object conference : conferences) {
                if (conference instanceof ConferenceObject) {
                    ConferenceObject conf = (ConferenceObject) conference;
                    if (conf.getName().toLowerCase().contains(searchText)) {
                        adapterData.add(conf);
                    }
                }
            }
            // The empty view appears only when a non-empty search finds nothing.
            if (adapterData.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The matches are sorted and grouped like a fresh download, and may get their own past
            // header, but the conferences field itself is left unchanged.
            setUpConferences(adapterData);
        }
    }

    /**
     * Sends a text query to the server, with a progress dialog that the callback closes. A single
     * conference opens directly, and a list replaces the adapter contents. Any other result shows
     * a toast chosen by the network snapshot and a server reachability check.
     */
    private void query(final String pQuery) {
        if (NetworkUtils.isNetworkAvailable()) {
            UIUtils.showProgressDialog(this, getString(R.string.mother_downloading_msg));
            final QueryConferenceAsyncTask task = new QueryConferenceAsyncTask();
            task.setQuery(pQuery);
            task.execute(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(final Object result) {
                    UIUtils.closeProgressDialog();
                    if (result instanceof ConferenceObject) {
                        final ConferenceObject app = (ConferenceObject) result;
                        startConferenceActivity(app, true, false);
                    } else if (result instanceof List) {
                        final List<Object> appsList = (List<Object>) result;
                        // The returned list is reordered in place for display only; the
                        // conferences field is not replaced, so a later local filter still uses
                        // the older list.
                        setUpConferences(appsList);
                        if (appsList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // if there is connection
                        if (NInfo != null && NInfo.isConnectedOrConnecting()) {
                            // This waits for a network call from the listener thread.
                            if (isConnectedToServer()) {
                                Toast.makeText(MotherActivity.this,
                                        R.string.mother_no_conference_results, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.common_no_internet_txt,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MotherActivity.this,
                                    R.string.mother_no_conference_results, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.common_no_internet_txt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when connect() finishes without throwing.
     */
    private boolean isConnectedToServer() {
        boolean resultVal = false;
        try {
            final URL myUrl = new URL(Constant.CONFIGURATION_DOMAIN);
            final URLConnection connection = myUrl.openConnection();
            // The connect timeout is 20 ms, so a slow but working connection can still count as
            // unreachable. Any exception, including a timeout, yields false. The connect runs on a
            // worker thread, as Android refuses network calls on the main thread, and this waits.
            connection.setConnectTimeout(20);
            FutureTask<Void> connect = new FutureTask<>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    connection.connect();
                    return null;
                }
            });
            new Thread(connect).start();
            // get() blocks until the worker finishes and rethrows any connect failure as an
            // ExecutionException, which the catch below turns into false.
            connect.get();
            resultVal = true;
        } catch (Exception e) {
            resultVal = false;
        }
        return resultVal;
    }

    /**
     * Looks up a conference by the login taken from a QR code. A null result with a connected
     * snapshot and a reachable server marks the list search field with an invalid-code error. An
     * unreachable server gives a no-internet toast. When the snapshot is null or disconnected,
     * nothing is shown.
     */
    private void getAppByLogin(final String pLogin) {
        if (NetworkUtils.isNetworkAvailable()) {
            UIUtils.showProgressDialog(this, getString(R.string.mother_downloading_msg));
            final GetByLoginConferenceAsyncTask task = new GetByLoginConferenceAsyncTask();
            task.setLogin(pLogin);
            task.execute(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(final Object result) {
                    UIUtils.closeProgressDialog();
                    // A null result passes this cast and is handled by the null check that
                    // follows.
                    final ConferenceObject conference = (ConferenceObject) result;
                    if (conference != null) {
                        startConferenceActivity(conference, true, false);
                    } else {
                        if (NInfo != null && NInfo.isConnectedOrConnecting()) {
                            if (isConnectedToServer()) {
                                listSearchEt
                                        .setError(getString(R.string.mother_invalid_conference_code));
                            } else {
                                Toast.makeText(getActivity(), R.string.common_no_internet_txt,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.common_no_internet_txt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the conference screen for the given conference id, and saves the conference first when
     * saveToSP is true. The push "action" extra is copied only when launchFromPush is true and the
     * enableFirebase resource is on. It is then removed from this activity's intent together with
     * "module_action".
     */
    private void startConferenceActivity(final ConferenceObject conference, final boolean saveToSP, boolean launchFromPush) {
        final Intent startConference = new Intent(this, MainFragmentActivity.class);
        startConference.putExtra("extra_app_id", conference.getId());
        if (saveToSP) {
            saveConferenceInPreferences(conference);
        }
        if (launchFromPush && getContext().getResources().getBoolean(R.bool.enableFirebase)) {
            startConference.putExtra("action", getIntent().getStringExtra("action"));
            getIntent().removeExtra("action");
            getIntent().removeExtra("module_action");
        }
        startActivity(startConference);
        // Finishing removes this screen from the back stack, so going back from the conference
        // screen does not return here.
        finish();
    }

    /**
     * A stored id of -1, or no id at all, means nothing is saved and null is returned. Missing
     * text fields default to empty strings and missing timestamps to 0.
     */
    private ConferenceObject getConferenceFromPreferences() {
        final SharedPrefManager mgr = SharedPrefManager.getInstance();
        final int id = mgr.getInt("pref_conf_id", -1);
        if (id != -1) {
            final String name = mgr.getString("pref_conf_name", "");
            final String logoUrl = mgr.getString("pref_conf_logo_url", "");
            final String place = mgr.getString("pref_conf_place", "");
            final String date = mgr.getString("pref_conf_date", "");
            final String time = mgr.getString("pref_conf_time", "");
            final String bannerUrl = mgr.getString("pref_conf_banner_url", "");
            final String iconUrl = mgr.getString("pref_conf_icon_url", "");
            // Read a second time with default 0. The key is known to exist here, so this gives the
            // same value as id.
            final int confId = mgr.getInt("pref_conf_id", 0);
            final long timestamp = mgr.getLong("pref_conf_timestamp", 0L);
            final long startTimestamp = mgr.getLong("pref_conf_start_timestamp", 0L);
            final long endTimestamp = mgr.getLong("pref_conf_end_timestamp", 0L);
            return new ConferenceObject(name, logoUrl, place, date, time, bannerUrl, iconUrl, confId, timestamp, startTimestamp, endTimestamp);
        }
        return null;
    }

    /**
     * The keys must match the ones getConferenceFromPreferences reads. pref_conf_id is the key it
     * checks to decide that a conference is saved.
     */
    private void saveConferenceInPreferences(final ConferenceObject conference) {
        final SharedPrefManager mgr = SharedPrefManager.getInstance();
        mgr.set("pref_conf_name", conference.getName());
        mgr.set("pref_conf_place", conference.getPlace());
        mgr.set("pref_conf_date", conference.getDate());
        mgr.set("pref_conf_time", conference.getTime());
        mgr.set("pref_conf_banner_url", conference.getBannerUrl());
        mgr.set("pref_conf_logo_url", conference.getLogoUrl());
        mgr.set("pref_conf_icon_url", conference.getIconUrl());
        mgr.set("pref_conf_id", Integer.valueOf(conference.getId()));
        mgr.set("pref_conf_timestamp", Long.valueOf(conference.getTimestamp()));
        mgr.set("pref_conf_start_timestamp", Long.valueOf(conference.getStartTimestamp()));
        mgr.set("pref_conf_end_timestamp", Long.valueOf(conference.getEndTimeStamp()));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 19 is treated as a scan result. Any other request code, and any result
        // other than RESULT_OK, shows the scan-failure toast.
        if (requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                final IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, data);

                if (result != null) {
                    final String link = result.getContents();
                    try {
                        // The login is the text between the first and second "qr/". Example:
                        // "x/qr/abc" splits into "x/" and "abc", giving "abc". Contents without
                        // "qr/" give a one-element array, so index 1 throws, and null contents
                        // throw too; both land in the catch as an invalid code.
                        final String login = link.split("qr/")[1];
                        getAppByLogin(login);
                    } catch (Exception e) {
                        final Toast toast = Toast.makeText(MotherActivity.this,
                                R.string.mother_invalid_conference_code, Toast.LENGTH_SHORT);
                        // A text toast has no view on newer platforms; it shows with the
                        // platform's own layout then.
                        final TextView messageView = toast.getView() == null ? null : (TextView) toast.getView()
                                .findViewById(android.R.id.message);
                        if (messageView != null) {
                            messageView.setGravity(Gravity.CENTER);
                        }
                        toast.show();
                    }
                } else {
                    Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        MotherActivity.activity = activity;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so a destroyed instance stops receiving
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reorders the given list in place and returns that same list, which also becomes the
     * adapter's data. Upcoming conferences come first, then a past-section header, then past ones.
     * Every element is cast to ConferenceObject.
     */
    private List<Object> setUpConferences(List<Object> conferences) {
        // Current time in whole seconds, compared with each end timestamp. Example: with now at
        // 1000, an end of 999 is past, while an end of 1000 still counts as upcoming because the
        // test is strictly less than.
        long timestamp = (long) (System.currentTimeMillis() / 1000);
        List<Object> pastConferences = new ArrayList<Object>();
        List<Object> futureConferences = new ArrayList<Object>();
        for (Object app : conferences) {
            if (((ConferenceObject) app).getEndTimeStamp() < timestamp) {
                pastConferences.add(app);
            } else {
                futureConferences.add(app);
            }
        }
        // Clearing the input is safe because every element is already held in one of the two group
        // lists.
        conferences.clear();

        sort(futureConferences);
        // Upcoming conferences show the soonest first.
        Collections.reverse(futureConferences);
        sort(pastConferences);

        conferences.addAll(futureConferences);
        // The header row is added only when at least one past conference exists.
        if (pastConferences.size() > 0)
            conferences.add(new SectionObject(getString(R.string.mother_list_section_past)));
        conferences.addAll(pastConferences);
        adapter.setConferences(conferences);
        return conferences;
    }

    /**
     * Sorts in place by getTimestamp(), most recent first. The cast in the comparator means the
     * list may hold only ConferenceObject entries.
     */
    private void sort(List<Object> apps) {
        Collections.sort(apps, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ConferenceObject conferenceObject1 = (ConferenceObject) lhs;
                // rhs is read first: the result is descending order by getTimestamp(), the most
                // recent first. Example: timestamps 10 and 20 sort as 20, 10.
                long timestamp1 = ((ConferenceObject) rhs).getTimestamp();
                long timestamp2 = conferenceObject1.getTimestamp();
                return timestamp1 < timestamp2 ? -1 : timestamp1 == timestamp2 ? 0 : 1;
            }
        });
    }
}
