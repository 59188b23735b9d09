/*
 * Shows the floor plans of one venue in a zoomable PhotoView, with an action bar spinner for
 * choosing a plan when there are several. onCreate reads the venue id from the "venue_id"
 * argument, registers with ConfigurationManager and loads the plans through configurePlans.
 * onCreateView only inflates the layout into view; onActivityCreated then installs it, finds the
 * image and empty views, and fills the spinner adapter with plan names. On a configuration change,
 * update reloads the plans and refreshes the adapter and visibility, or shows a content-deleted
 * dialog if the module is gone. The plans list is shared by all these steps, and a spinner
 * position indexes straight into it.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;

/**
 * Venue Plans fragment used in Venues Module
 */
public class VenuePlansFragment extends BaseProgressFragment implements Observer {

    public static final String TAG =
            VenuePlansFragment.class.getName();

    private View view;
    private ViewStub emptyView;
    private PhotoView planView;
    private List<VenuePlanModel> plans;
    private String venueId;
    private String[] planNames;
    private ArrayAdapter<String> planAdapter;

    /**
     * position is an index into plans as last loaded. The image is set only once planView has been
     * found in onActivityCreated, so an earlier call does nothing.
     */
    public void setCurrentPlan(int position) {

        if (planView != null)
            planView.setImageBitmap(plans.get(position).getImage());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Venues - Plans");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The image view and the empty view are switched so that only one shows, depending on
        // whether any plans were loaded.
        if (planView != null && plans.size() > 0) {
            planView.setVisibility(View.VISIBLE);
            setEmptyShown(false);
        } else {
            planView.setVisibility(View.GONE);
            setEmptyShown(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null){

            venueId = bundle.getString("venue_id");
        }

        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        // This registration is paired with deleteObserver in onDestroy; without that, the
        // singleton would keep notifying a destroyed fragment.
        ConfigurationManager.getInstance().addObserver(this);
        configurePlans();
    }

    private void configurePlans(){

        // plans is loaded only when a venue id was supplied, and the later steps read plans, so
        // the fragment depends on the venue_id argument.
        if (venueId != null) {

            plans = VenuePlanModel.getAllForVenue(venueId);
            // several plans get a spinner, otherwise a plain title is shown
            if (plans.size() > 1){
                actionBarHelper.setCentralFlag(ActionBarHelper.CENTRAL_MODE_SPINNER);
            } else if (plans.size() == 1){
                actionBarHelper.setCentralFlag(ActionBarHelper.CENTRAL_MODE_TEXTVIEW);
                actionBarHelper.setTitle(plans.get(0).getName());
            } else {
                actionBarHelper.setCentralFlag(ActionBarHelper.CENTRAL_MODE_TEXTVIEW);
                // With no plans, the title falls back to the name of the module this fragment
                // belongs to.
                actionBarHelper.setTitle(ModuleModel.get(mModuleId).getName());
            }
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view was inflated in onCreateView and is handed to the progress base class here, which
        // relies on the fragment lifecycle calling onCreateView first.
        setContentView(view);
        setContentShown(true);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        planView = (PhotoView) view.findViewById(R.id.plan_image);
        setupEmptyView(emptyView, getString(R.string.common_no_items_label),
                R.drawable.droid_empty_data);

        if (plans.size() < 1) {
            planView.setVisibility(View.GONE);
            setEmptyShown(true);
        } else {
            planView.setVisibility(View.VISIBLE);
            setEmptyShown(false);
        }

        // While the plans are shown, rotation follows the user's setting; onDetach locks the
        // activity back to portrait.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_USER);

        // planNames is built in the same order as plans, so spinner position i names plans.get(i).
        planNames = new String[plans.size()];
        for (int i = 0; i < plans.size(); i++) {
            planNames[i] = plans.get(i).getName();
        }

        planAdapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item,
                        new ArrayList<String>(Arrays.asList(planNames)));

        actionBarHelper.setmCentralSpinnerAdapter(planAdapter,
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int i, long l) {
                        // The spinner position is used directly as an index into plans, which
                        // holds because the adapter was filled from planNames in the same order.
                        AnalyticsTrackers.getInstance().logEvent(
                                "Venues - Plans - Plan Change",
                                plans.get(i).getName());
                        setCurrentPlan(i);
                        return false;
                    }
                });

        // With exactly one plan, the action bar shows a title instead of the spinner, so the only
        // image is set here directly.
        if (plans.size() == 1) {
            setCurrentPlan(0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view is kept in a field for onActivityCreated, while the base class's view is returned
        // as the fragment's root.
        view = inflater.inflate(R.layout.venue_plans_fragment_layout, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {

        // The orientation is reset before super.onDetach, while getActivity() still returns the
        // activity.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onDetach();
    }

    @Override
    public void update(Observable observable, Object data) {

        if (observable instanceof ConfigurationManager){

            // A module missing from the database after a configuration change means its content
            // was removed, so a dialog is shown instead of reloading.
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                configurePlans();
                if (plans.size() < 1) {
                    planView.setVisibility(View.GONE);
                } else {
                    planView.setVisibility(View.VISIBLE);
                }
                planNames = new String[plans.size()];
                for (int i = 0; i < plans.size(); i++) {
                    planNames[i] = plans.get(i).getName();
                }
                // planAdapter is null until onActivityCreated has run, so a notification that
                // arrives earlier only reloads the plans and names.
                if (planAdapter != null){
                    planAdapter.clear();
                    planAdapter.addAll(planNames);
                }
                if (plans.size() == 1) {
                    setCurrentPlan(0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
