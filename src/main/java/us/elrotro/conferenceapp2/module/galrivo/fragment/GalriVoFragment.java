/*
 * Drives a floor-by-floor indoor map. loadMap loads the entry of galrivoMapModels at currentFloor,
 * and its load-completed callback does one of two things: it jumps to a partner tag requested by
 * the host, stepping through floors with loadNextFloor until the tag is found, or it reselects the
 * last chosen object if that object is on the new floor. Choosing an object fills the partner
 * strip and routes from the user's location. That location comes from a scanned QR code or from
 * the host's stored list. Scan results reach onActivityResult through update(), and a flag set
 * there is consumed in onResume.
 */
package us.elrotro.conferenceapp2.module.galrivo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivo.android.common.sdk.listeners.generic.Action0;
import com.galrivo.android.common.sdk.listeners.generic.Action1;
import com.galrivo.android.common.sdk.model.Coordinates;
import com.galrivo.android.common.sdk.model.GalrivoMap;
import com.galrivo.android.common.sdk.model.GalrivoObjectParameters;
import com.galrivo.android.map.sdk.listeners.OnObjectSelectedListener;
import com.galrivo.android.map.sdk.view.GalrivoMapView;
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType;
import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.galrivo.GalriVoCurrentLocationListener;
import us.elrotro.conferenceapp2.module.galrivo.MyMapViewConfig;
import us.elrotro.conferenceapp2.module.galrivo.db.GalriVoDbHelper;
import us.elrotro.conferenceapp2.module.galrivo.model.CurrentLocation;
import us.elrotro.conferenceapp2.module.galrivo.model.GalrivoMapModel;
import us.elrotro.conferenceapp2.module.partners.PartnerDetailsFragment;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.GalriVoUtils;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.UIUtils;

/**
 * Shows Galrivo floor maps for one module, lets the user pick a partner object and navigates
 * from the user's scanned QR location to it. The host activity must implement
 * GalriVoCurrentLocationListener, and this fragment also observes configuration changes and
 * forwarded activity results.
 */
public class GalriVoFragment extends BaseProgressFragment implements Observer, GalriVoPartnersAdapter.OnExhibitorLocationClickListener {

    /**
     * Request code shared by both camera permission requests, the one in the QR check handler and
     * the one in the my-location handler.
     */
    public static final int PERMISSIONS_CAMERA_REQUEST_CODE = 123;

    /**
     * Bundle keys for the floor index and target object id, written in onSaveInstanceState and
     * read back in onViewCreated.
     */
    private static final String KEY_CURRENT_FLOOR = "key_current_floor";
    private static final String KEY_DESIRED_LOCATION_ID = "KEY_DESIRED_LOCATION_ID";
    /**
     * Floor index used as the restore fallback and as the wrap-around target in loadNextFloor.
     */
    private static final int DEFAULT_FLOOR = 0;

    private TextView floorName;
    private ViewStub emptyView;
    private ImageView back;
    private ImageView forward;
    private View myLocation;
    private View partnerQrCheck;
    private RecyclerView partnersList;
    private View partnerListContainer;

    /**
     * Created in onViewCreated, so it is null before then; loadMap, onActivityResult and
     * hidePartnerInfo check for null before using it.
     */
    GalrivoMapView galrivoMapView;
    /**
     * The user's position, set from a fresh scan in onActivityResult or from the host's list in
     * updateCurrentLocation; startNavigation needs its coordinates.
     */
    private CurrentLocation currentLocation;
    /**
     * Id of the object that navigation targets; set by selection or by a tag lookup, and kept
     * across recreation.
     */
    private String desiredLocationId;
    /**
     * Raised when result code 167 arrives with request 19, and cleared again by the first onResume
     * that sees it.
     */
    private boolean shouldShowPartners;
    /**
     * Used directly as an index into galrivoMapModels, so it must stay between 0 and size - 1; the
     * arrows and loadNextFloor change it by one at a time.
     */
    private int currentFloor;
    /**
     * Number of floors loadNextFloor has tried while searching for a requested tag; it is reset to
     * 0 on a hit or when every floor has been tried.
     */
    private int loopCounter;

    /**
     * Objects of the map loaded most recently, replaced on each load; the lookup helpers iterate
     * it, so they work only after the first load completes.
     */
    private List<GalrivoObjectParameters> objectParametersList;
    private GalriVoPartnersAdapter galriVoPartnersAdapter;
    private GalriVoCurrentLocationListener galriVoCurrentLocationListener;
    /**
     * One entry per floor, read once in onCreate; floor order is list order.
     */
    private List<GalrivoMapModel> galrivoMapModels;
    /**
     * Last selected object. It is kept across floor changes so it can be reselected when a map
     * containing it loads again.
     */
    private GalrivoObjectParameters savedObjectParameters;

    /**
     * The inflated layout. onCreateView returns the base class's view instead, and this one is
     * installed later by setContentView.
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement GalriVoCurrentLocationListener, or this cast throws
        // ClassCastException when the fragment attaches.
        galriVoCurrentLocationListener = (GalriVoCurrentLocationListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search icon opens the partner list with false, whereas the flag path in onResume
        // passes true.
        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH_ICON);
        actionBarHelper.setOnSearchIconClickedListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showPartners(false);
                return true;
            }
        });

        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);

        // Read once here, before any view exists; loadMap later indexes this list with
        // currentFloor.
        galrivoMapModels = GalriVoDbHelper.getAllMaps();
        OnActivityResultObserver.getInstance().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_indoor_way, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(view);
        setContentShown(true);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        setupEmptyView(emptyView, getString(R.string.events_agenda_empty), R.drawable.empty_standard);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up on the inflated layout held in this.view, because the view parameter
        // is the base class's own view.
        back = (ImageView) this.view.findViewById(R.id.fragment_indoor_way_arrow_left);
        forward = (ImageView) this.view.findViewById(R.id.fragment_indoor_way_arrow_right);
        floorName = (TextView) this.view.findViewById(R.id.fragment_indoor_way_floor);
        partnersList = (RecyclerView) this.view.findViewById(R.id.fragment_indoor_way_partner_container_list);
        partnerListContainer = this.view.findViewById(R.id.fragment_indoor_way_partner_container);
        myLocation = this.view.findViewById(R.id.fragment_indoor_way_my_location);
        partnerQrCheck = this.view.findViewById(R.id.fragment_indoor_way_qr_check);

        FrameLayout mapContainer = (FrameLayout) this.view.findViewById(R.id.map_container);
        // The map view is built in code and added to the container, so everything that uses
        // galrivoMapView runs after this line.
        galrivoMapView = new GalrivoMapView(getActivity(), new MyMapViewConfig(getContext()));
        mapContainer.addView(galrivoMapView);

        // optional listeners
        galrivoMapView.setOnMapLoadCompletedListener(new Action1<GalrivoMap>() {
            @Override
            public void onAction(GalrivoMap galrivoMap) {
                // The object list is replaced before the delayed task runs, so its lookups see the
                // floor that just loaded.
                objectParametersList = galrivoMap.getObjects();
                Handler mHandler = new Handler();
                // Work is deferred 300 ms on a Handler bound to the looper of the thread running
                // this callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A tag requested by the host takes precedence over restoring the previous
                        // selection.
                        String selectedTag = galriVoCurrentLocationListener.getDesiredLocationTag();
                        if (selectedTag != null) {
                            // Example with floors A, B and C and the tag not on A: the id is null,
                            // so loadNextFloor loads B, and this callback runs again for B, and so
                            // on.
                            desiredLocationId = GalriVoUtils.getIdFromTag(galrivoMap, selectedTag);
                            if (desiredLocationId != null) {
                                // Only tags containing "partner:" are acted on; any other tag is
                                // found but stays requested in the host.
                                if (isTagACorrectPlace(selectedTag)) {
                                    showPartnerInfo(Arrays.asList(new String[]{selectedTag}));
                                    if (getCoordinatesFromTag(selectedTag) != null) {
                                        galrivoMapView.getSelection().selectObject(desiredLocationId);
                                        galrivoMapView.getCamera().setPosition(getCoordinatesFromTag(selectedTag));
                                        galrivoMapView.getCamera().setScale(10f, ScaleFactorType.PERCENTAGE);
                                        savedObjectParameters = getObjectParametersFromId(desiredLocationId);
                                        loopCounter = 0;
                                        // Clearing the host's request ends the search, so later
                                        // loads take the reselect branch instead.
                                        galriVoCurrentLocationListener.updateDesiredLocation(null);
                                    }
                                }
                            } else {
                                loadNextFloor();
                            }
                        } else if (savedObjectParameters != null && isSavedObjectOnCurrentFloor()) {
                            showInfoForSelectedObject(savedObjectParameters);
                            galrivoMapView.getSelection().selectObject(savedObjectParameters.getId());
                        }
                    }
                }, 300);
            }
        });

        galrivoMapView.setOnMapLoadFailedListener(new Action0() {
            @Override
            public void onAction() {
                Toast.makeText(getContext(), getString(R.string.loading_map_error), Toast.LENGTH_SHORT).show();
            }
        });

        galrivoMapView.getSelection().setOnObjectSelectedListener(new OnObjectSelectedListener() {
            @Override
            public boolean canObjectBeSelected(final GalrivoObjectParameters galrivoObjectParameters) {
                // Objects whose type is "inaccessible" cannot be selected; every other type can.
                return !"inaccessible".equals(galrivoObjectParameters.getType());
            }

            @Override
            public void onObjectSelected(final GalrivoObjectParameters galrivoObjectParameters) {
                showInfoForSelectedObject(galrivoObjectParameters);
                // showInfoForSelectedObject has already stored this object, so the assignment
                // repeats the same value.
                savedObjectParameters = galrivoObjectParameters;
            }

            @Override
            public void onSelectionCleared() {
                hidePartnerInfo();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running route is stopped before switching floors. loadMap hides this arrow
                // on the first floor, so taps cannot push currentFloor below 0.
                galrivoMapView.getNavigation().stop();
                currentFloor--;
                loadMap();
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadMap hides this arrow on the last floor, so taps cannot push currentFloor
                // past the end of the list.
                galrivoMapView.getNavigation().stop();
                currentFloor++;
                loadMap();
            }
        });

        partnerQrCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When QR is disabled, the fragment is detached and reattached, and a synthetic
                // result (19, 167) is sent first. The result sets shouldShowPartners
                // synchronously, and the queued reattach then reaches onResume, which opens the
                // partner list with true.
                if (GalriVoDbHelper.getGalriVoComponent().getQrVisibility()) {

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                    } else {
                        // The scan is started on the activity, so its result arrives at the
                        // activity; update() forwards ActivityResult notifications from
                        // OnActivityResultObserver to onActivityResult.
                        IntentIntegrator.initiateScan(getActivity(), null, null, null, getString(R.string.background_text), true);
                    }

                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().detach(GalriVoFragment.this).attach(GalriVoFragment.this).commit();
                    onActivityResult(19, 167, null);
                }
            }
        });

        // The my-location button is shown and wired only when the component enables QR.
        if (GalriVoDbHelper.getGalriVoComponent().getQrVisibility()) {
            myLocation.setVisibility(View.VISIBLE);
            myLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                    } else {
                        IntentIntegrator.initiateScan(getActivity(), null, null, null, getString(R.string.background_text), true);
                    }
                }
            });
        } else {
            myLocation.setVisibility(View.GONE);
        }

        // The restored floor and target id take effect in the loadMap call that follows.
        if (savedInstanceState != null) {
            currentFloor = savedInstanceState.getInt(KEY_CURRENT_FLOOR, DEFAULT_FLOOR);
            desiredLocationId = savedInstanceState.getString(KEY_DESIRED_LOCATION_ID);
        }
        loadMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 19 is handled, and a cancelled result is ignored. Result code 167 only
        // raises the partner flag; any other result is parsed as a scan.
        if (requestCode == 19) {
            if (resultCode != Activity.RESULT_CANCELED) {

                if (resultCode == 167) {
                    shouldShowPartners = true;
                } else {
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        String contents = result.getContents();
                        if (contents != null) {
                            CurrentLocation currentLocation = new CurrentLocation();
                            currentLocation.setComponentId(mModuleId);
                            // The scanned text is reduced to an id, which is looked up as a stored
                            // QR code; that code's own id becomes the location's QR value.
                            currentLocation.setQr(String.valueOf(GalriVoDbHelper.getQrCode(GalriVoUtils.getIdFromUrl(contents)).getId()));
                            if (galrivoMapView != null) {
                                // The location is adjusted against the map currently loaded and
                                // passed to the host before navigation starts.
                                this.currentLocation = GalriVoUtils.adjustLocationData(galrivoMapView.getCurrentMap(), currentLocation);
                                galriVoCurrentLocationListener.updateCurrentLocation(this.currentLocation);
                            }
                            startNavigation();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // After a configuration change, a missing module triggers the deleted-content dialog.
        // Otherwise onResume is called directly so a pending partner flag is handled.
        if (observable instanceof ConfigurationManager) {

            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                onResume();
            }

        } else if (observable instanceof OnActivityResultObserver && o instanceof ActivityResult) {
            ActivityResult activityResult = (ActivityResult) o;
            onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the partner list opens, so the list opens only once per
        // raise.
        if (shouldShowPartners) {
            shouldShowPartners = false;
            showPartners(true);
        }
    }

    @Override
    public void onDestroy() {
        // Both observer registrations made in onCreate are removed here.
        ConfigurationManager.getInstance().deleteObserver(this);
        OnActivityResultObserver.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_FLOOR, currentFloor);
        // Stored with putSerializable, but since the value is a String, the getString call in
        // onViewCreated reads it back.
        outState.putSerializable(KEY_DESIRED_LOCATION_ID, desiredLocationId);
    }

    private void showInfoForSelectedObject(GalrivoObjectParameters galrivoObjectParameters) {
        // The target id is set before startNavigation so that the route goes to this object.
        desiredLocationId = galrivoObjectParameters.getId();
        Set<String> tags = galrivoObjectParameters.getTags();
        List<String> listTags = new ArrayList<>();
        for (String tag : tags) {
            // Matching is by substring, so any tag containing "partner:" anywhere passes.
            if (tag.contains("partner:")) { // save only partners objects
                listTags.add(tag);
            }
        }
        savedObjectParameters = galrivoObjectParameters;
        showPartnerInfo(listTags);
        startNavigation();
    }

    private void loadNextFloor() {
        // Stops the search when there is at most one floor or every floor has been tried. Example
        // with 3 floors starting on floor 1: floor 2 (counter 1), floor 0 (counter 2), floor 1
        // (counter 3), then the next call resets the counter and loads nothing.
        if ((galrivoMapModels.size() <= 1) || (loopCounter >= galrivoMapModels.size())) {
            loopCounter = 0;
        } else {
            if (currentFloor < galrivoMapModels.size() - 1) {
                currentFloor++;
            } else {
                currentFloor = DEFAULT_FLOOR;
            }
            loopCounter++;
            loadMap();
        }
    }

    private boolean isTagACorrectPlace(String tag) {
        return tag.contains("partner:");
    }


    /**
     * Returns the first coordinate of the first object whose tags contain the tag, or null if no
     * object has it.
     */
    private Coordinates getCoordinatesFromTag(String tag) {
        for (GalrivoObjectParameters objectParameters : objectParametersList) {
            if (objectParameters.getTags().contains(tag)) {
                return objectParameters.getCoordinates().get(0);
            }
        }
        return null;
    }

    /**
     * Linear search of the loaded floor's objects; returns null when the id is not on this floor.
     */
    private GalrivoObjectParameters getObjectParametersFromId(String id) {
        for (GalrivoObjectParameters objectParameters : objectParametersList) {
            if (objectParameters.getId().equals(id)) {
                return objectParameters;
            }
        }
        return null;
    }

    private void showPartnerInfo(List<String> tags) {
        if (tags != null && !tags.isEmpty()) {
            List<PartnerModel> exhibitors = new ArrayList<>();
            for (String tag : tags) {
                // Takes the text after the first colon, so "partner:42" looks up "42". Partners
                // that are not found are skipped.
                PartnerModel exhibitorModel = PartnerModel.getById(tag.substring(tag.indexOf(':') + 1));
                if (exhibitorModel != null) {
                    exhibitors.add(exhibitorModel);
                }
            }

            // If no tag resolves to a stored partner, the strip is hidden as if there were no
            // tags.
            if (!exhibitors.isEmpty()) {
                partnerListContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) partnerListContainer.getLayoutParams();
                // The strip gets the taller height only when more than one partner matched.
                layoutParams.height = getResources().getDimensionPixelSize(exhibitors.size() > 1 ? R.dimen.exhibitors_list_item_height_big : R.dimen.exhibitors_list_item_height);
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                partnerListContainer.setLayoutParams(layoutParams);
                partnersList.setLayoutManager(new LinearLayoutManager(getContext()));
                partnersList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));

                // One adapter is created once and reused; each call only swaps its partner list.
                if (galriVoPartnersAdapter == null) {
                    galriVoPartnersAdapter = new GalriVoPartnersAdapter(getContext(), new ArrayList<PartnerModel>(), this);
                }
                partnersList.setAdapter(galriVoPartnersAdapter);
                galriVoPartnersAdapter.setExhibitors(exhibitors);

                // Moves the my-location button above the strip; hidePartnerInfo restores
                // bottom-right anchoring.
                RelativeLayout.LayoutParams qrParams = (RelativeLayout.LayoutParams) myLocation.getLayoutParams();
                qrParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                qrParams.addRule(RelativeLayout.ABOVE, R.id.fragment_indoor_way_partner_container);
                myLocation.setLayoutParams(qrParams);
            } else {
                hidePartnerInfo();
            }
        } else {
            hidePartnerInfo();
        }
    }

    @Override
    public void onExhibitorDetailsClicked(PartnerModel exhibitor) {
        showExhibitorPartnerDetails(exhibitor);
    }

    private void hidePartnerInfo() {
        // This acts only while the strip is visible, so repeated calls do nothing. Hiding the
        // strip also stops any route.
        if (partnerListContainer.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myLocation.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            myLocation.setLayoutParams(layoutParams);
            myLocation.invalidate();

            partnerListContainer.setVisibility(View.GONE);

            if (galrivoMapView != null) {
                galrivoMapView.getNavigation().stop();
            }
        }
    }


    private void loadMap() {
        // This does nothing until both the floor list and the map view exist, so calls made before
        // onViewCreated are no-ops.
        if (galrivoMapModels != null && galrivoMapView != null) {
            // Arrow visibility follows position: a single floor hides both arrows, the first floor
            // hides back, the last floor hides forward, and middle floors show both.
            if (galrivoMapModels.size() == 1) {
                back.setVisibility(View.INVISIBLE);
                forward.setVisibility(View.INVISIBLE);
            } else if (currentFloor == 0) {
                back.setVisibility(View.INVISIBLE);
                forward.setVisibility(View.VISIBLE);
            } else if (currentFloor == (galrivoMapModels.size() - 1)) {
                back.setVisibility(View.VISIBLE);
                forward.setVisibility(View.INVISIBLE);
            } else {
                back.setVisibility(View.VISIBLE);
                forward.setVisibility(View.VISIBLE);
            }

            if (!galrivoMapModels.isEmpty()) {
                GalrivoMapModel galrivoMapModel = galrivoMapModels.get(currentFloor);
                floorName.setText(galrivoMapModel.getName());
                // The old selection is cleared before the new floor loads; the load callback may
                // then reselect the saved object.
                galrivoMapView.getSelection().deselect();
                galrivoMapView.loadMap(galrivoMapModel.getGalrivoBuildingId(), galrivoMapModel.getGalrivoMapId());
            }
        }
    }

    private void showExhibitorPartnerDetails(PartnerModel model) {
        // Opens details only for a partner with a non-null id, passing the module id and partner
        // id as arguments.
        if (model != null && model.getId() != null) {
            PartnerDetailsFragment fragment = new PartnerDetailsFragment();
            Bundle args = new Bundle();
            args.putString("moduleId", mModuleId);
            args.putString("partner_id", model.getId());
            fragment.setArguments(args);

            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, PartnerDetailsFragment.TAG, PartnerDetailsFragment.TAG);
        }
    }

    private void showPartners(boolean b) {
        // The partner list always uses the partners component of the first Galrivo component,
        // whichever module this fragment shows.
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(GalriVoPartnersListFragment.create(mModuleId, GalriVoDbHelper.getFirstGalriVoComponent().getPartnersComponentId(), b), GalriVoPartnersListFragment.TAG, GalriVoPartnersListFragment.TAG);
    }

    /**
     * Compares by id against the loaded floor's objects; the caller checks that
     * savedObjectParameters is not null first.
     */
    private boolean isSavedObjectOnCurrentFloor() {
        for (GalrivoObjectParameters objectParameters : objectParametersList) {
            if (objectParameters.getId().equals(savedObjectParameters.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The location is refreshed from the host first. A route starts only when coordinates, a
     * target id and the map view are all present.
     */
    private void startNavigation() {
        updateCurrentLocation();
        if (currentLocation != null && currentLocation.getCoordinates() != null && desiredLocationId != null && galrivoMapView != null) {
            galrivoMapView.getNavigation().start(currentLocation.getCoordinates(), desiredLocationId);
        }
    }

    private void updateCurrentLocation() {
        if (galriVoCurrentLocationListener != null) {
            List<CurrentLocation> locationList = galriVoCurrentLocationListener.getLocations();
            if (locationList != null) {
                for (CurrentLocation location : locationList) {
                    // The loop does not break, so when several entries match this module, the last
                    // one wins.
                    if (location.getComponentId().equals(mModuleId)) {
                        currentLocation = GalriVoUtils.adjustLocationData(galrivoMapView.getCurrentMap(), location);
                    }
                }
            }
        }
    }

    /**
     * Returns a new instance with no arguments set.
     */
    public static GalriVoFragment create() {
        return new GalriVoFragment();
    }
}
