/*
 * Shows the partners stored in PartnerModel as a searchable list and lets the user pick one as
 * either the current or the desired location, then closes itself. onCreate loads the full list and
 * registers with ConfigurationManager, and onCreateView inflates the layout and builds the
 * adapter. onActivityCreated then installs the content, the empty view and the search listener,
 * and each query change runs filterPartners, which hands a filtered list to the adapter. A row
 * click reports the choice to the hosting activity through GalriVoCurrentLocationListener and pops
 * the back stack. The create arguments decide which of the two locations a pick sets.
 */
package us.elrotro.conferenceapp2.module.galrivo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.SearchView;

import com.meetingapplication.play.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;
import us.elrotro.conferenceapp2.module.galrivo.GalriVoCurrentLocationListener;
import us.elrotro.conferenceapp2.module.galrivo.model.CurrentLocation;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;
import us.elrotro.conferenceapp2.utils.GalriVoUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class GalriVoPartnersListFragment extends BaseProgressFragment implements Observer {

    public static final String TAG = EventsListFragment.class.getName();

    private final static String VIEWS_COUNTER = "GalriVoPartnersListViewsCounter";

    private RecyclerView recyclerView;

    private View view;

    private GalriVoPartnersListAdapter _adapter;

    private ViewStub emptyView;

    private final static String KEY_COMPONENT_ID = "KEY_COMPONENT_ID";
    private final static String KEY_IS_CURRENT_LOCATION_MODE = "KEY_IS_CURRENT_LOCATION_MODE";

    private List<PartnerModel> partnerModels;

    private GalriVoCurrentLocationListener galriVoCurrentLocationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);
        // Registered here and removed in onDestroy, so configuration changes reach update for the
        // whole fragment lifetime, also while no view exists.
        ConfigurationManager.getInstance().addObserver(this);

        setHasOptionsMenu(true);

        // Copies the map's values once; this full list stays unchanged and every search filters
        // from it, while the adapter receives the filtered lists.
        partnerModels = new ArrayList<>(PartnerModel.getAllAsMap().values());
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement GalriVoCurrentLocationListener, or the cast throws
        // ClassCastException on attach.
        galriVoCurrentLocationListener = (GalriVoCurrentLocationListener)context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view was inflated and wired in onCreateView, which runs before this callback, so it is
        // non-null here.
        setContentView(view);
        setContentShown(true);

        emptyView = ((ViewStub) view.findViewById(R.id.empty_view));
        setupEmptyView(emptyView, getString(R.string.events_agenda_empty), R.drawable.empty_standard);

        // Only text changes filter; submit returns false, leaving the default handling to the
        // search view.
        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterPartners(newText);
                return false;
            }
        });

    }

    @Override
    public void update(Observable observable, Object o) {
        if(observable instanceof ConfigurationManager){
            // A module that is missing after a configuration change gets the content-deleted
            // dialog; otherwise the fragment calls its own onResume again.
            if(ModuleModel.get(mModuleId) == null){
                UIUtils.showContentDeletedDialog();
            }else {
                onResume();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_galrivo_partners_list, container, false);

        setupRecyclerView();

        // The base class's view is returned; the inflated layout is kept in view for
        // setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //OPEN SEARCH VIEW AFTER 0,5 SEC.
        (new Handler()).postDelayed(() -> {
            actionBarHelper.openSearchView();
        }, 500L);
    }

    private void setupRecyclerView() {

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_indoor_way_partners_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        _adapter = new GalriVoPartnersListAdapter(getContext(), partnerModels, partnerModel -> {

            CurrentLocation currentLocation = new CurrentLocation();
            currentLocation.setComponentId(mModuleId);
            currentLocation.setPartner(partnerModel.getId());

            // A missing flag counts as current-location mode.
            boolean isCurrentLocationMode = getArguments().getBoolean(KEY_IS_CURRENT_LOCATION_MODE, true);

            // Current-location mode passes the CurrentLocation object itself; otherwise only the
            // tag GalriVoUtils derives from it is sent as the desired location.
            if(isCurrentLocationMode){

                galriVoCurrentLocationListener.updateCurrentLocation(currentLocation);

            } else {

                galriVoCurrentLocationListener.updateDesiredLocation(GalriVoUtils.getLocationTag(currentLocation));
            }

            // The entry is cleared from CustomFragmentManager before the fragment manager pops
            // this screen and returns to the previous one.
            CustomFragmentManager.getInstance().clearLastItemFromStack();

            getActivity().getSupportFragmentManager().popBackStack();

        });

        recyclerView.setAdapter(_adapter);
    }

    /**
     * Filter partner list after changed query.
     *
     * @param query change partner list according to this query value
     */
    private void filterPartners(String query) {

        if (partnerModels != null) {

            List<PartnerModel> filteredAgendaList = new ArrayList<>();
            // An empty query shows every partner again; a non-empty one keeps partners whose
            // normalized name or subname contains the normalized query, so "cafe" matches "Café
            // Nord".
            if (query.equals("")) {
                filteredAgendaList.addAll(partnerModels);
            } else {
                query = toLowerCaseWithoutAccents(query);

                for (PartnerModel partnerModel : partnerModels) {
                    if (toLowerCaseWithoutAccents(partnerModel.getName()).contains(query)
                            || toLowerCaseWithoutAccents(partnerModel.getSubname()).contains(query)) {
                        filteredAgendaList.add(partnerModel);
                    }
                }
            }

            // The empty view follows the filtered size, so a query with no match shows it and
            // clearing the query hides it again when partners exist.
            if (filteredAgendaList.size() == 0) {
                setEmptyShown(true);
            } else {
                setEmptyShown(false);
            }

            _adapter.update(filteredAgendaList);
        }
    }

    public static GalriVoPartnersListFragment create(String moduleId, Integer mModuleComponentId, boolean isCurrentLocationMode){
        final GalriVoPartnersListFragment galriVoPartnersListFragment = new GalriVoPartnersListFragment();

        Bundle args = new Bundle();
        args.putString("moduleId", moduleId);
        // The component id is stored as text; a null Integer becomes the string "null".
        args.putString(KEY_COMPONENT_ID, String.valueOf(mModuleComponentId));
        args.putBoolean(KEY_IS_CURRENT_LOCATION_MODE, isCurrentLocationMode);

        galriVoPartnersListFragment.setArguments(args);
        return galriVoPartnersListFragment;
    }

    private String toLowerCaseWithoutAccents(String inputString) {
        // NFD splits accented letters into a base letter plus combining marks, and the pattern
        // below strips those marks, so "Café" becomes "cafe".
        String nfdNormalizedString = Normalizer.normalize(inputString.toLowerCase(), Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        // ł has no NFD decomposition, so it is mapped to l separately; lowercasing runs first, so
        // "Ł" is covered too.
        return pattern.matcher(nfdNormalizedString).replaceAll("").replaceAll("ł", "l");
    }

}
