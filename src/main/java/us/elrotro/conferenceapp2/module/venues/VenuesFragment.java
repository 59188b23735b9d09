/*
 * Shows conference venues as coloured pins on a Google map, and for one venue at a time a sliding
 * details panel with navigation, floor plans, partners and a photo. With a venue id in its
 * arguments it pins that single venue. Without one it pins every visible venue of the module, adds
 * a category filter drawer and rebuilds the pins when an EventBus filter event arrives.
 * MapObserver notifications start map creation through initMaps; the async map callback configures
 * the map and builds the markers, and once the tiles load it fits the camera to the stored bounds
 * and hides the progress wheel. The maps field links each Marker to its VenueModel and is shared
 * with the info-window adapter, while selectedMap, viewPosition, showDetails and showingList track
 * the details panel between the show and hide animations.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meetingapplication.play.R;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;
import us.elrotro.conferenceapp2.module.partners.PartnersListFragment;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;

/**
 * Implements Observer so that both ConfigurationManager and MapObserver, registered in onCreate
 * and removed in onDestroy, can call update.
 */
public class VenuesFragment extends BaseNormalFragment implements Observer {

    public static final String TAG = VenuesFragment.class.getName();

    /**
     * Argument key for a single venue id; when it is present the fragment pins only that venue and
     * uses the app-icon action bar mode instead of the filter drawer.
     */
    public static final String EXTRA_VENUE_ID = "venue_id";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out the location request.
     */
    private final int PERMISSIONS_LOCATION_REQUEST_CODE = 6000;

    /**
     * Panel states held in viewPosition: STEP_MAX while details are open, STEP_DISAPEAR after each
     * hide path resets it, so showDetailsFromMarker opens the panel only when it is not already at
     * STEP_MAX.
     */
    private static final int STEP_DISAPEAR = 0;
    private static final int STEP_MAX = 2;

    private View view;
    private ScrollView detailsView;
    private com.melnykov.fab.FloatingActionButton bookingFab;

    private ImageButton mapTerrainBtn;
    private TextView nameTv;
    private TextView addressTv;
    private View progressView;
    private CustomProgressWheel progress;
    private TextView descriptionTv;
    private Button navigationBtn;
    private Button showPlansBtn;
    private View showPlansButtonDivider;
    private TextView showPlansLabelTv;
    private Button showPartnersBtn;
    private View showPartnersButtonDivider;
    private TextView showPartnersLabelTv;
    private ImageView imageIv;
    private GoogleMap mMap;
    private Animation slideFrmBottom;
    private int displayWidth;
    /**
     * Top margin in dp; half of it, converted by getPixels, is where a tapped marker is scrolled
     * to, measured from the top of the screen, when details open.
     */
    private int mMarginTop = 150;
    private int viewPosition = 0;
    /**
     * True between showDetailsFromMarker and hideDetailsView; the back key and the info-window
     * click read it through isDetailsShown.
     */
    private boolean showDetails;
    private VenueModel selectedMap;
    /**
     * Venues pinned in the current build; its size decides whether there is a camera update to
     * apply.
     */
    private List<VenueModel> places = new ArrayList<>();
    /**
     * Marker-to-venue lookup, filled by addMarker or addMarkers and cleared together with the map;
     * it is handed to VenueItemWindowAdapter when the adapter is built and again through
     * updateMaps after each rebuild.
     */
    private HashMap<Marker, VenueModel> maps = new HashMap<Marker, VenueModel>();
    private SupportMapFragment mapFragment;
    private FragmentManager fm;
    private VenueItemWindowAdapter mapItemAdapter;
    /**
     * finishing is true while the fragment is detached, mapShowed becomes true once the async map
     * is ready, and mapCreated becomes true once its tiles have loaded; update starts map creation
     * only when the first two are both false.
     */
    private boolean finishing = false;
    private boolean mapShowed = false;
    private boolean mapCreated = false;

    private View navigationHeaderLayout;
    private TextView navigationHeaderTv;
    private View navigationHeaderBar;

    private View plansHeaderLayout;
    private TextView plansHeaderTv;
    private View plansHeaderBar;

    private View partnersHeaderLayout;
    private TextView partnersHeaderTv;
    private View partnersHeaderBar;

    private TextView descriptionHeaderTv;
    private View descriptionHeaderBar;
    private View descriptionHeaderLayout;
    /**
     * Bounds of the last marker set plus padding. It is kept so that onMapLoaded can apply it when
     * the markers were built before the map finished loading.
     */
    private CameraUpdate cu;
    private String mapId;
    /**
     * Set at the end of setUpDetailsView; while it is true, a touch on the transparent area above
     * the details dismisses the panel.
     */
    private boolean showingList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mapId = args.getString(EXTRA_VENUE_ID);
        }
        // Without a venue id the fragment shows the whole module, so it installs the filter drawer
        // and subscribes to VenueFilterChangeEvent through onEvent.
        if (mapId == null) {
            setUpFiltersDrawer();
            EventBus.getDefault().register(this);
        } else {
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        }
        // Both observers stay registered for the fragment's lifetime and are removed in onDestroy;
        // MapObserver notifications are what start map creation.
        final ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        configurationManager.addObserver(this);
        MapObserver.getInstance().addObserver(this);
    }

    /**
     * Puts a VenuesFilterFragment for the same module into the right drawer; its filter changes
     * come back here as VenueFilterChangeEvent.
     */
    private void setUpFiltersDrawer() {
        actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_MODE_DRAWER);

        final VenuesFilterFragment filterFragment = new VenuesFilterFragment();
        Bundle argsFilter = new Bundle();
        argsFilter.putString("moduleId", mModuleId);
        filterFragment.setArguments(argsFilter);

        actionBarHelper.setDrawerContent(filterFragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The wheel spins until hidePorgress runs from onMapLoaded; when the map was already
        // shown, the overlay is removed straight away.
        if (!mapShowed) {
            progress.setProgress(0);
            progress.spin();
        } else {
            progressView.setVisibility(View.GONE);
            progress.stopSpinning();
            progress.setProgress(0);
        }
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Venues - Map");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.venues_fragment, container, false);
        // listen onBackClicked
        view.setFocusable(true);
        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The panel closes only when the back key is released. The press, every other key,
                // and back while no details are open all return false, so the activity handles
                // them.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        if (isDetailsShown()) {
                            showingList = false;
                            viewPosition = STEP_DISAPEAR;
                            hideDetailsView(false, false);
                            return true;
                        }
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // Child fragment manager, because the map fragment lives inside this fragment's own
        // layout.
        fm = getChildFragmentManager();
        mapFragment = ((SupportMapFragment) fm
                .findFragmentById(R.id.map));
        // A map fragment kept from an earlier view gets a new map with this view, so the old
        // GoogleMap is dropped and onResume asks for the map again.
        if (mapFragment != null) {
            mMap = null;
        }
        detailsView = (ScrollView) view.findViewById(R.id.details_layout);

        navigationHeaderLayout = detailsView.findViewById(R.id.navigation_header_layout);
        navigationHeaderBar = navigationHeaderLayout.findViewById(R.id.header_bar);
        navigationHeaderTv = (TextView) navigationHeaderLayout.findViewById(R.id.header_label);

        descriptionHeaderLayout = detailsView.findViewById(R.id.description_header_layout);
        descriptionHeaderBar = descriptionHeaderLayout.findViewById(R.id.header_bar);
        descriptionHeaderTv = (TextView) descriptionHeaderLayout.findViewById(R.id.header_label);

        plansHeaderLayout = detailsView.findViewById(R.id.plans_header_layout);
        plansHeaderBar = plansHeaderLayout.findViewById(R.id.header_bar);
        plansHeaderTv = (TextView) plansHeaderLayout.findViewById(R.id.header_label);

        partnersHeaderLayout = detailsView.findViewById(R.id.partners_header_layout);
        partnersHeaderBar = partnersHeaderLayout.findViewById(R.id.header_bar);
        partnersHeaderTv = (TextView) partnersHeaderLayout.findViewById(R.id.header_label);

        imageIv = (ImageView) detailsView.findViewById(com.wafel.skald.R.id.image);
        navigationBtn = (Button) detailsView.findViewById(R.id.navigation_button);
        showPlansBtn = (Button) detailsView.findViewById(R.id.plans_button);
        showPlansLabelTv = (TextView) detailsView.findViewById(R.id.plans_txt);
        showPlansButtonDivider = detailsView.findViewById(R.id.plans_divider);
        showPartnersBtn = (Button) detailsView.findViewById(R.id.partners_button);
        showPartnersLabelTv = (TextView) detailsView.findViewById(R.id.partners_txt);
        showPartnersButtonDivider = detailsView.findViewById(R.id.partners_divider);

        nameTv = (TextView) detailsView.findViewById(R.id.name);
        addressTv = (TextView) detailsView.findViewById(R.id.address);
        descriptionTv = (TextView) detailsView.findViewById(R.id.description_txt);
        navigationLabelTv = (TextView) detailsView.findViewById(R.id.navigation_txt);
        progressView = view.findViewById(R.id.progress_container);
        progress = (CustomProgressWheel) view.findViewById(R.id.progress);

        mapTerrainBtn = (ImageButton) view.findViewById(R.id.map_terrain_type_button);
        mapTerrainBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between normal and satellite; any other map type is left unchanged,
                // and taps before the map exists do nothing.
                if (mMap != null) {
                    if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }
        });
        bookingFab = (com.melnykov.fab.FloatingActionButton) view.findViewById(R.id.booking_fab);
        // The button starts hidden. It is shown here only when the map already loaded in an
        // earlier view and the app configuration enables booking; otherwise onMapLoaded shows it
        // later.
        bookingFab.hide();
        if (mapCreated && ConfigModel.getByAppId(String.valueOf(Constant.APP_ID)).getBookingFeature() == 1) {
            setupBookingFab();
        }
        return view;
    }

    private TextView navigationLabelTv;

    /**
     * Called from onMapLoaded, and from onCreateView once the map has loaded, when the app
     * configuration enables the booking feature; the button stays hidden otherwise.
     */
    private void setupBookingFab() {
        bookingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap asks for confirmation first; the positive button opens a fixed web address
                // with ACTION_VIEW and the negative one only cancels the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.looking_for_accomodation_title);
                dialogBuilder.setMessage(getContext().getString(R.string.looking_for_accomodation));

                dialogBuilder.setPositiveButton(R.string.dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.booking.com/?aid=YOUR_AFFILIATE_ID"));
                        startActivity(intent);
                    }
                });

                dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
        bookingFab.show();
    }

    /**
     * Puts a new SupportMapFragment into the map container and requests the GoogleMap
     * asynchronously; a non-null mapFragment means creation has already started, so repeated calls
     * do nothing.
     */
    private void initMaps() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mapFragment == null) {
            // Creation is skipped while the main activity is missing or in the background;
            // mapFragment then stays null, so a later MapObserver update can call this method
            // again.
            if (MainFragmentActivity.getActivity() != null && !MainFragmentActivity.isInBackground()) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
                // Runs the commit immediately instead of on a later pass, so the fragment is
                // already in place when the map is requested.
                fm.executePendingTransactions();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        // newLatLngBounds updates need a map that has been laid out, which is why
                        // cu is applied here, and in addMarker and addMarkers only once mapCreated
                        // is set.
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                mapCreated = true;
                                if (cu != null && places.size() > 0) {
                                    mMap.moveCamera(cu);
                                    // Bounds around a single pin or close pins would zoom in very
                                    // far, so the zoom is capped at 15; for example, one venue
                                    // gives a zero-size box, and the cap brings the zoom back to
                                    // 15.
                                    if (mMap.getCameraPosition().zoom > 15) {
                                        mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                                    }
                                }
                                if (ConfigModel.getByAppId(String.valueOf(Constant.APP_ID)).getBookingFeature() == 1) {
                                    setupBookingFab();
                                }
                                hidePorgress();
                            }
                        });
                        // The adapter must exist before initializeMaps runs, because
                        // refreshMarkers passes the newly built marker lookup to it through
                        // updateMaps.
                        mapItemAdapter = new VenueItemWindowAdapter(getActivity(),
                                imageLoader, maps);
                        initializeMaps();
                        mMap.setInfoWindowAdapter(mapItemAdapter);
                        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                            @Override
                            public boolean onMarkerClick(final Marker marker) {
                                // Returning false keeps the default marker behaviour, which
                                // centres the marker and opens its info window.
                                return false;

                            }
                        });
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                VenueModel mapModel = maps.get(marker);
                                if (mapModel != null) {
                                    // A venue with no description, address or photo and no plans
                                    // has nothing to show in the panel, so the tap goes straight
                                    // to navigation.
                                    if ((mapModel.getDescription() == null || mapModel
                                            .getDescription().equals(""))
                                            && (mapModel.getAddress() == null || mapModel
                                            .getAddress().equals(""))
                                            && (mapModel.getPhotoUrl() == null || mapModel
                                            .getPhotoUrl().equals("")) && !mapModel.isHasPlans()) {
                                        startNavigation(mapModel);
                                    } else {
                                        // The panel opens only while it is closed; another
                                        // info-window tap while it is open is ignored.
                                        if (!isDetailsShown())
                                            showDetailsFromMarker(marker);
                                    }
                                }
                            }
                        });
                        // mapShowed is set as soon as the map object exists, before loading
                        // finishes, which stops later MapObserver updates from building the map
                        // again.
                        mapShowed = true;
                    }
                });
            }
        }
    }

    /**
     * Fades the wheel out and removes its container when the fade ends; the wheel is also reset to
     * zero so that a later spin starts from the beginning.
     */
    private void hidePorgress() {
        AnimationSet progressHide;
        progressHide = CustomAnimationUtils
                .alphaAndHideAnimation();
        progressHide.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                progressView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setProgress(0);
            }
        });
        progress.startAnimation(progressHide);
    }

    /**
     * Reads the screen width used to centre a tapped marker, sets gestures and zoom controls,
     * turns on the my-location layer when a location permission is held, and rebuilds the markers;
     * while mMap is null it only reads the width.
     */
    private void initializeMaps() {

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        displayWidth = size.x;

        if (mMap != null) {
            UiSettings mapSettings;
            // The Map is verified. It is now safe to manipulate the map.
            mapSettings = mMap.getUiSettings();
            mapSettings.setAllGesturesEnabled(true);
            mapSettings.setCompassEnabled(false);
            mapSettings.setZoomControlsEnabled(true);

            // The location layer needs fine or coarse permission. With neither, fine location is
            // requested, and onRequestPermissionsResult runs this method again once it is granted.
            // Enabling the layer without permission throws a SecurityException.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATION_REQUEST_CODE);
            } else {
                mMap.setMyLocationEnabled(true);
            }

            // Enable indoor maps
            mMap.setIndoorEnabled(true);
            mapSettings.setMyLocationButtonEnabled(true);

            refreshMarkers();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_LOCATION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        initializeMaps();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts map creation after resume if the fragment exists but holds no map for this
        // view: restored from saved state, or kept while the view was rebuilt from the back stack.
        // In single-venue mode it also lets MapObserver proceed.
        if (mapFragment != null)
            if (mMap == null) {
                mapFragment = null;
                initMaps();
            }
        if (mapId != null) {
            MapObserver.canInitialize();
        }
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        MapObserver.getInstance().deleteObserver(this);
        EventBus.getDefault().unregister(this);
        if (MainFragmentActivity.getActivity() != null) {
            MainFragmentActivity.clearDrawerContent();
        }
        super.onDestroy();
    }

    private void navigationNotFound() {
        Toast.makeText(getActivity(),
                getString(R.string.venues_navigation_not_found),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a navigation URI from the venue's coordinates; for example, latitude 52.23 and
     * longitude 21.01 give google.navigation:q=52.23,21.01. Any exception from startActivity, such
     * as no app handling the URI, ends in a short toast instead.
     */
    private void startNavigation(VenueModel map) {
        AnalyticsTrackers.getInstance().logEvent("Venues - Map - Navigation", null);
        try {
            Intent navigation = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + map.getLatitude() + ","
                            + map.getLongitude()));

            startActivity(navigation);
        } catch (Exception e) {
            navigationNotFound();
        }
    }

    /**
     * Opens VenuePlansFragment for this venue and module and adds it to the back stack; it is
     * called from hideDetailsView once the panel has slid out.
     */
    private void showPlans(VenueModel map) {
        AnalyticsTrackers.getInstance().logEvent("Venues - Map - Plans", null);
        VenuePlansFragment plansScreenFragment = new VenuePlansFragment();
        Bundle planScreenBundle = new Bundle();
        planScreenBundle.putString("moduleId", mModuleId);
        planScreenBundle.putString("venue_id", map.getId());
        plansScreenFragment.setArguments(planScreenBundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(plansScreenFragment, VenuePlansFragment.TAG, VenuePlansFragment.TAG);
    }

    /**
     * Partners come as a comma-separated id list, and the module of the first partner is used for
     * the list screen; for example, "12,40" looks up partner 12. It is reached only when the list
     * is non-empty, and PartnerModel.get must find that first id.
     */
    private void showPartners(VenueModel map) {
        AnalyticsTrackers.getInstance().logEvent("Venues - Map - Plans", null);
        String contactsIds = map.getPartnersIds();
        String paretnModuleId = PartnerModel.get(contactsIds.split(",")[0]).getModuleId();
        PartnersListFragment partnersListFragment = new PartnersListFragment();
        Bundle planScreenBundle = new Bundle();
        planScreenBundle.putString("moduleId", paretnModuleId);
        planScreenBundle.putString("partners_ids", contactsIds);
        partnersListFragment.setArguments(planScreenBundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(partnersListFragment, PartnersListFragment.TAG, PartnersListFragment.TAG);
    }

    private boolean isDetailsShown() {
        return showDetails;
    }

    /**
     * This function shows marker details from marker click
     */
    private void showDetailsFromMarker(Marker marker) {
        AnalyticsTrackers.getInstance().logEvent("Venues - Map - Details", null);
        marker.hideInfoWindow();
        // The STEP_MAX guard stops a second open while the panel is up; each hide path sets
        // viewPosition back to STEP_DISAPEAR before hiding.
        if (viewPosition != STEP_MAX) {
            // Scrolls the panel back to its top, so a venue opens at its header rather than where
            // the previous one was left.
            detailsView.scrollTo(0, 0);
            viewPosition = STEP_MAX;
            selectedMap = maps.get(marker);
            AnalyticsTrackers.getInstance().logEvent("Venues - Map - Details", null);
            showDetails = true;
            slideFrmBottom = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_in_from_bottom);
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setAnimation(slideFrmBottom);
            slideFrmBottom.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                }
            });

            // Pixel offset that brings the marker to the horizontal centre and to half of
            // mMarginTop from the top. For example, on a 1080 px screen with the marker at (700,
            // 900) and density 2, xOffset is 700 - 540 = 160 and yOffset is 900 - 150 = 750.
            Point point = mMap.getProjection().toScreenLocation(marker.getPosition());
            int markerTop = point.y;
            int xOffset = point.x - displayWidth / 2;
            int yOffset = markerTop - getPixels(mMarginTop / 2);
            mMap.animateCamera(CameraUpdateFactory.scrollBy(xOffset, yOffset), 300, null);

            // selectedMap is null when the marker is not in maps; the panel then slides in without
            // being filled.
            if (selectedMap != null)
                setUpDetailsView();
        }
    }

    /**
     * Fills the details panel for selectedMap. A null description or photo URL counts as empty.
     * The colour must be a string Color.parseColor accepts.
     */
    private void setUpDetailsView() {
        nameTv.setText(selectedMap.getName());
        addressTv.setText(selectedMap.getAddress());

        // Each optional section is shown or hidden as a whole, header and content together, so a
        // panel reused for another venue keeps none of the previous venue's sections.
        if (selectedMap.getDescription() != null && !selectedMap.getDescription().equals("")) {
            descriptionHeaderLayout.setVisibility(View.VISIBLE);
            descriptionTv.setVisibility(View.VISIBLE);
            descriptionTv.setText(selectedMap.getDescription());
            descriptionHeaderTv.setText(getString(R.string.venues_description_label));
            descriptionHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
        } else {
            descriptionHeaderLayout.setVisibility(View.GONE);
            descriptionTv.setVisibility(View.GONE);
        }

        if (selectedMap.isHasPlans()) {
            showPlansBtn.setVisibility(View.VISIBLE);
            showPlansButtonDivider.setVisibility(View.VISIBLE);
            showPlansLabelTv.setVisibility(View.VISIBLE);
            plansHeaderLayout.setVisibility(View.VISIBLE);
            plansHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
            plansHeaderTv.setText(getString(R.string.venues_plans_label));
            showPlansBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plans screen opens only after the slide-out animation ends, through the
                    // showPlans flag of hideDetailsView.
                    showingList = false;
                    viewPosition = STEP_DISAPEAR;
                    hideDetailsView(true, false);
                }
            });

            // Touches on the label are forwarded to the button so that the label acts as part of
            // it; returning false leaves the label's own handling in place.
            showPlansLabelTv.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showPlansBtn.dispatchTouchEvent(event);
                    return false;
                }
            });
            showPlansBtn
                    .setBackground(new PressedEffectDoubleStateListDrawable(
                            GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_plan_01,
                                    getResources().getColor(R.color.gray_color)),
                            GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_plan_02,
                                    getResources().getColor(R.color.gray_color))));
        } else {
            showPlansBtn.setVisibility(View.GONE);
            showPlansButtonDivider.setVisibility(View.GONE);
            showPlansLabelTv.setVisibility(View.GONE);
            plansHeaderLayout.setVisibility(View.GONE);
        }

        if (selectedMap.getPartnersIds() != null && !selectedMap.getPartnersIds().isEmpty()) {
            showPartnersBtn.setVisibility(View.VISIBLE);
            showPartnersButtonDivider.setVisibility(View.VISIBLE);
            showPartnersLabelTv.setVisibility(View.VISIBLE);
            partnersHeaderLayout.setVisibility(View.VISIBLE);
            partnersHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
            partnersHeaderTv.setText(getString(R.string.venues_partners_label));
            showPartnersBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with plans, the panel state is reset first, and hideDetailsView opens the
                    // partners list after the slide-out.
                    showingList = false;
                    viewPosition = STEP_DISAPEAR;
                    hideDetailsView(false, true);
                }
            });

            showPartnersLabelTv.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showPartnersBtn.dispatchTouchEvent(event);
                    return false;
                }
            });
            showPartnersBtn
                    .setBackground(new PressedEffectDoubleStateListDrawable(
                            GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_info_01,
                                    getResources().getColor(R.color.gray_color)),
                            GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_info_02,
                                    getResources().getColor(R.color.gray_color))));
        } else {
            showPartnersBtn.setVisibility(View.GONE);
            showPartnersButtonDivider.setVisibility(View.GONE);
            showPartnersLabelTv.setVisibility(View.GONE);
            partnersHeaderLayout.setVisibility(View.GONE);
        }

        navigationHeaderTv.setText(getString(R.string.venues_navigation_label));

        if (selectedMap.getPhotoUrl() != null && !selectedMap.getPhotoUrl().equals("")) {
            imageIv.setVisibility(View.VISIBLE);
            imageIv.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
            // The venue colour fills the view's background behind the image that imageLoader
            // displays, and a tap opens the photo in ImagePreviewDialog with the same colour.
            imageLoader.displayImage(selectedMap.getPhotoUrl(), imageIv,
                    options, new AnimateImageDisplayListener(true));
            imageIv.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    ImagePreviewDialog backgroundDialog = new ImagePreviewDialog(getActivity(),
                            selectedMap.getPhotoUrl(),
                            Color.parseColor(selectedMap.getColor()));
                    backgroundDialog.show();
                }
            });
        } else {
            imageIv.setVisibility(View.GONE);
        }

        // Unlike the other sections, navigation is never hidden, and its button always targets the
        // currently selected venue.
        navigationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startNavigation(selectedMap);
            }
        });

        navigationLabelTv.setOnTouchListener(new OnTouchListener() {

                                                 @Override
                                                 public boolean onTouch(View v, MotionEvent event) {
                                                     navigationBtn
                                                             .dispatchTouchEvent(event);
                                                     return false;
                                                 }
                                             }
        );
        navigationHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
        navigationBtn
                .setBackground(new PressedEffectDoubleStateListDrawable(
                        GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_navi_01,
                                getResources().getColor(R.color.gray_color)),
                        GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_navi_02,
                                getResources().getColor(R.color.gray_color))));

        final View transparentLayout = detailsView.findViewById(R.id.transparent_layout);

        transparentLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Touches dismiss the panel only while showingList is true; returning false
                // otherwise lets the touch pass through to what lies underneath.
                if (showingList) {
                    showingList = false;
                    viewPosition = STEP_DISAPEAR;
                    hideDetailsView(false, false);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Set last, after all listeners are attached, so the transparent area starts dismissing
        // only once the panel has been filled.
        showingList = true;
    }

    /**
     * Slides the panel out and, when the animation ends, pans the map back to the selected venue
     * and then opens plans or partners if asked; plans take precedence when both flags are true.
     * showDetails is cleared at once, not when the animation ends.
     */
    protected void hideDetailsView(final boolean showPlans, final boolean showPartners) {
        Animation slideToBottom = AnimationUtils.loadAnimation(
                getActivity(), R.anim.slide_out_to_bottom);
        slideToBottom.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (selectedMap != null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedMap
                                    .getLatitude(),
                            selectedMap.getLongitude())),
                            300, null);

                if (showPlans) {
                    showPlans(selectedMap);
                } else if (showPartners) {
                    showPartners(selectedMap);
                }
            }
        });
        detailsView.setAnimation(slideToBottom);
        // The view becomes invisible immediately, while the attached animation still plays the
        // slide-out.
        detailsView.setVisibility(View.INVISIBLE);
        showDetails = false;
    }

    /**
     * Converts dp to pixels using the display density and truncates the result; for example, 75 dp
     * at density 1.5 gives 112.
     */
    public int getPixels(int unit) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit,
                r.getDisplayMetrics());

        return px;
    }

    @Override
    public void onDetach() {
        // Marks the fragment as leaving and forgets that the map was shown, so MapObserver updates
        // are ignored while detached and a later one after the next attach builds the map again.
        finishing = true;
        mapShowed = false;
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        // Clears finishing so that MapObserver updates may start map creation again.
        finishing = false;
        super.onAttach(activity);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else if (mapFragment != null && mMap != null) {
                mMap.clear();
                refreshMarkers();
            }
        } else if (observable instanceof MapObserver) {
            // The tutorial check runs on every call that passes this test, in the same step as
            // initMaps.
            if (!finishing && !mapShowed) {
                // Try to obtain the map from the SupportMapFragment.
                initMaps();

                if (MainUserModel.getInstance().showMapTutorial()) {
                    TutorialDialog helper = TutorialDialog.newInstance("maps_tutorial_type");
                    helper.show(getChildFragmentManager(), TutorialDialog.TAG);
                }
            }
        }
    }

    /**
     * Stores the checked state for the category name, then rebuilds every marker from
     * VenueModel.getAllVisible; without a map, only the state is stored.
     */
    private void refreshVisibleMarkers(VenueCategoryItem data) {
        VenueCategoryModel.setVisibilityForType(data.getName(), data.isChecked());
        if (mMap != null) {
            refreshMarkers();
        }
    }

    /**
     * Rebuilds from scratch: the venue list, the marker lookup and the map's own markers are
     * emptied together, so no Marker keys from an earlier build remain in maps. It requires mMap
     * to be set.
     */
    private void refreshMarkers() {
        places.clear();
        maps.clear();
        mMap.clear();

        if (mapId != null) {
            addMarker();
        } else {
            addMarkers();
        }
    }

    /**
     * Single-venue mode: pins the venue for mapId with the pin image tinted by its category colour
     * and fits the camera to that one point.
     */
    private void addMarker() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        final VenueModel venueModel = VenueModel.getWithColor(mapId);
        places.add(venueModel);

        final Marker marker = mMap.addMarker(new MarkerOptions()
                .position(
                        new LatLng(venueModel.getLatitude(), venueModel
                                .getLongitude()))
                .icon(BitmapDescriptorFactory
                        .fromBitmap(GraphicsUtils
                                .maskingImage(
                                        getResources(),
                                        R.drawable.droid_pin_clean,
                                        R.drawable.droid_pin_mask,
                                        Color.parseColor(VenueCategoryModel
                                                .get(venueModel
                                                        .getCategoryId())
                                                .getColor())))));

        maps.put(marker, venueModel);
        builder.include(marker.getPosition());

        // Bounds of one point; the move here applies them unchanged, while onMapLoaded also caps
        // the zoom at 15.
        cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                (int) getResources().getDimension(R.dimen.map_padding));

        mapItemAdapter.updateMaps(maps);
        if (mapCreated && cu != null) {
            mMap.moveCamera(cu);
        }

        // Posted so that showInfoWindow runs after the current main-thread work, which opens the
        // venue's info window without a tap.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                marker.showInfoWindow();
            }
        });
    }

    /**
     * Walks the visible venues grouped by category in the map's insertion order; each pin uses the
     * icon for the category type from Constant.MAP_CATEGORIES_ICONS, masked and tinted with the
     * category colour.
     */
    private void addMarkers() {
        LinkedHashMap<VenueCategoryModel, ArrayList<VenueModel>> mapCategorieds = VenueModel
                .getAllVisible(mModuleId);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        Iterator<Map.Entry<VenueCategoryModel, ArrayList<VenueModel>>> rows = mapCategorieds
                .entrySet().iterator();
        while (rows.hasNext()) {
            Map.Entry<VenueCategoryModel, ArrayList<VenueModel>> row = rows
                    .next();
            for (VenueModel venueModel : row.getValue()) {

                places.add(venueModel);

                final Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(
                                new LatLng(venueModel.getLatitude(), venueModel
                                        .getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(GraphicsUtils.maskingImage(
                                getResources(), Constant.MAP_CATEGORIES_ICONS.get(row.getKey().getType()),
                                R.drawable.droid_pin_mask, Color.parseColor(row.getKey().getColor())))));

                maps.put(marker, venueModel);
                builder.include(marker.getPosition());
            }
        }

        // LatLngBounds.Builder.build throws when no point was included, so with no visible venues
        // cu keeps its previous value and the checks below skip the camera move.
        if (places.size() > 0) {
            cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    (int) getResources().getDimension(R.dimen.map_padding));
        }

        if (maps.size() > 0) {
            mapItemAdapter.updateMaps(maps);
        }

        // Same fit and zoom cap as onMapLoaded, applied here only once the map has loaded.
        if (mapCreated && places.size() > 0 && cu != null) {
            mMap.moveCamera(cu);
            if (mMap.getCameraPosition().zoom > 15) {
                mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            }
        }
    }

    /**
     * EventBus handler for filter changes from the drawer, matched by its parameter type; it is
     * delivered only when onCreate registered the fragment, which is the all-venues mode.
     */
    public void onEvent(VenueFilterChangeEvent event) {
        refreshVisibleMarkers(event.getItem());
    }
}
