/*
 * Shows a module's partners as category rows of logos in a scroll view, in one of two modes picked
 * by the component's layout name. In "exhibitors" mode it listens on the EventBus, installs a
 * filter drawer and a search listener, and each search or filter change rebuilds the list by
 * merging levels 1 to 3 and keeping only visible categories. In any other mode each level is built
 * separately, optionally limited to the partner ids passed in the arguments. Configuration changes
 * rebuild whichever list is showing, and scroll offsets taken in onPause are restored in onResume.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomPartnersView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class PartnersListFragment extends BaseProgressFragment implements Observer {
    public static final String TAG = PartnersListFragment.class.getName();
    /**
     * Argument key for a partner-id string; when it is present, sponsors mode queries only those
     * ids and the left action-bar button switches to the app icon.
     */
    public static final String EXTRA_PARTNERS_IDS = "partners_ids";
    /**
     * Bundle key read back into listViewScrollPosition when exhibitors mode is recreated from
     * saved state.
     */
    private static final String KEY_SCROLL_POSITION = "KEY_SCROLL_POSITION";

    /**
     * Inflated in onCreateView and passed to setContentView in onActivityCreated, so it must exist
     * before the second callback runs.
     */
    private View view;
    /**
     * Container that receives every category row; the setUp methods only append to it, so it is
     * cleared before each rebuild.
     */
    private ViewGroup sponsorsLayout;
    private ScrollView scrollView;
    /**
     * Scroll offsets as {x, y}; null until the first onPause, which keeps onResume from scrolling
     * on first display.
     */
    private int[] position;
    /**
     * Null means every partner of the module is listed; otherwise the string goes unchanged to the
     * ids-based category query.
     */
    private String partnersIds;
    private ViewStub emptyView;

    private List<PartnerModel> partners = new ArrayList<>();
    private List<CategoryPartnersObject> categoryPartners = new ArrayList<>();

    private int listViewScrollPosition;
    private static final int DEFAULT_POSITION = 0;

    /**
     * Layout name from the component; the value "exhibitors" selects the searchable, filterable
     * mode, and anything else selects sponsors mode. It is compared with equals, so it must be
     * non-null.
     */
    private String partnersLayout;
    private LayoutInflater inflater;

    private PartnersComponentModel partnersComponent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView and every later callback read partnersLayout set from this component, and
        // Android runs onCreate before onCreateView.
        partnersComponent = PartnersComponentModel.getByModuleId(mModuleId);
        partnersLayout = partnersComponent.getLayout();
        partnersIds = getArguments().getString(EXTRA_PARTNERS_IDS);
        if (partnersIds != null) {
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        }
        // Both branches create the inflater; only exhibitors mode registers with the EventBus,
        // matching the conditional unregister in onDestroy, and installs the filter drawer.
        if (partnersLayout.equals("exhibitors")) {
            EventBus.getDefault().register(this);
            inflater = LayoutInflater.from(getActivity());
            setUpFiltersDrawer();

        } else {
            inflater = LayoutInflater.from(getActivity());
        }
        // Removed again in onDestroy so configuration changes stop reaching a destroyed fragment.
        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);
    }

    /**
     * Adds a right action-bar flag and sets a PartnersFilterFragment, given this module's id, as
     * the drawer content; filter changes come back to this fragment through onEvent.
     */
    private void setUpFiltersDrawer() {
        actionBarHelper.addRightFlag(9);

        PartnersFilterFragment partnersFilterFragment = new PartnersFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", mModuleId);
        partnersFilterFragment.setArguments(bundle);

        actionBarHelper.setDrawerContent(partnersFilterFragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(view);
        setContentShown(true);
        // The empty view is prepared before either list is built, because both build paths call
        // setEmptyShown.
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);

        if (partnersLayout.equals("exhibitors")) {
            scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
            sponsorsLayout = (ViewGroup) view.findViewById(R.id.sponsors_layout);
            // Every keystroke reruns findPartners and rebuilds the list; returning false leaves
            // the SearchView's default handling in place.
            actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    findPartners(query);
                    return false;
                }
            });
            // A null argument makes generateExhibitorsList load all three levels itself.
            generateExhibitorsList(null);
            listViewScrollPosition = savedInstanceState != null ? savedInstanceState.getInt(KEY_SCROLL_POSITION, DEFAULT_POSITION) : DEFAULT_POSITION;
        } else {
            scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
            sponsorsLayout = (ViewGroup) view.findViewById(R.id.sponsors_layout);
            generateSponsorsList();
        }
    }

    /**
     * Row width is the screen width minus the side margin, for example 1080 px minus 32 px gives
     * 1048 px. Levels 1, 2 and 3 are queried in that order and appended in that order.
     */
    private void generateSponsorsList() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = (int) (size.x - getResources().getDimension(R.dimen.main_side_margin));


        // The empty map created here is always replaced by the query result on the next lines.
        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles =
                new LinkedHashMap<>();
        if (partnersIds != null) {
            categoriesAndPartnersTitles = PartnersCategoryModel.getByLevelWithPartnersForIds(1, partnersIds);
        } else {
            categoriesAndPartnersTitles = PartnersCategoryModel.getByLevelWithPartners(mModuleId, 1);
        }
        setUpFirstLevelPartnersCategories(categoriesAndPartnersTitles, width);

        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles2 =
                new LinkedHashMap<>();
        if (partnersIds != null) {
            categoriesAndPartnersTitles2 = PartnersCategoryModel.getByLevelWithPartnersForIds(2, partnersIds);
        } else {
            categoriesAndPartnersTitles2 = PartnersCategoryModel.getByLevelWithPartners(mModuleId, 2);
        }
        setUpSecondLevelPartnersCategories(categoriesAndPartnersTitles2, width);


        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles3 =
                new LinkedHashMap<>();
        if (partnersIds != null) {
            categoriesAndPartnersTitles3 = PartnersCategoryModel.getByLevelWithPartnersForIds(3, partnersIds);
        } else {
            categoriesAndPartnersTitles3 = PartnersCategoryModel.getByLevelWithPartners(mModuleId, 3);
        }
        setUpThirdLevelPartnersCategories(categoriesAndPartnersTitles3, width);


        // The empty view appears only when all three levels return no categories.
        if (categoriesAndPartnersTitles.isEmpty() && categoriesAndPartnersTitles2.isEmpty() && categoriesAndPartnersTitles3.isEmpty()) {
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }

    }

    /**
     * Turns each category that has at least one partner into a row: an uppercase category name
     * above a CustomPartnersView drawn at level 1. The level and setUp methods differ only in the
     * level number passed.
     */
    private void setUpFirstLevelPartnersCategories(LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles, int width) {
        final Iterator partnersTypeIterator = categoriesAndPartnersTitles.entrySet().iterator();
        while (partnersTypeIterator.hasNext()) {
            final Map.Entry pairs = (Map.Entry) partnersTypeIterator.next();
            final ArrayList<PartnerModel> partnerTitles = (ArrayList<PartnerModel>) pairs.getValue();
            // Categories with an empty partner list produce no row.
            if (partnerTitles.size() > 0) {

                // Inflated without a parent and attached to sponsorsLayout at the end of the loop.
                View view = inflater.inflate(R.layout.partners_level_layout, null);

                final CustomTextView typeName = (CustomTextView) view.findViewById(R.id.category_name);
                typeName.setFont(9);
                // Uppercasing uses the default locale, and the category name must be non-null.
                typeName.setText(((PartnersCategoryModel) pairs.getKey()).getName().toUpperCase());

                final LinearLayout logoLayout = (LinearLayout) view.findViewById(R.id.logo_layout);
                final CustomPartnersView customPartnersView = new CustomPartnersView(getActivity(), partnerTitles,
                        1, imageLoader, options, mModuleId, width, partnersLayout);
                logoLayout.addView(customPartnersView);

                sponsorsLayout.addView(view);
            }
        }
    }

    /**
     * Besides sponsors mode, exhibitors mode also calls this method, so every exhibitor row is
     * drawn at level 2 whatever the category's real level.
     */
    private void setUpSecondLevelPartnersCategories(LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles, int width) {
        final Iterator partnersTypeIterator = categoriesAndPartnersTitles.entrySet().iterator();
        while (partnersTypeIterator.hasNext()) {
            final Map.Entry pairs = (Map.Entry) partnersTypeIterator.next();
            final ArrayList<PartnerModel> partnerTitles = (ArrayList<PartnerModel>) pairs.getValue();
            if (partnerTitles.size() > 0) {

                View view = inflater.inflate(R.layout.partners_level_layout, null);

                final CustomTextView typeName = (CustomTextView) view.findViewById(R.id.category_name);
                typeName.setFont(9);
                typeName.setText(((PartnersCategoryModel) pairs.getKey()).getName().toUpperCase());

                final LinearLayout logoLayout = (LinearLayout) view.findViewById(R.id.logo_layout);
                final CustomPartnersView customPartnersView = new CustomPartnersView(getActivity(), partnerTitles,
                        2, imageLoader, options, mModuleId, width, partnersLayout);
                logoLayout.addView(customPartnersView);

                sponsorsLayout.addView(view);
            }
        }
    }

    /**
     * Same as the level-1 method, but it passes level 3 to CustomPartnersView.
     */
    private void setUpThirdLevelPartnersCategories(LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles, int width) {
        final Iterator partnersTypeIterator = categoriesAndPartnersTitles.entrySet().iterator();
        while (partnersTypeIterator.hasNext()) {
            final Map.Entry pairs = (Map.Entry) partnersTypeIterator.next();
            final ArrayList<PartnerModel> partnerTitles = (ArrayList<PartnerModel>) pairs.getValue();
            if (partnerTitles.size() > 0) {

                View view = inflater.inflate(R.layout.partners_level_layout, null);

                final CustomTextView typeName = (CustomTextView) view.findViewById(R.id.category_name);
                typeName.setFont(9);
                typeName.setText(((PartnersCategoryModel) pairs.getKey()).getName().toUpperCase());

                final LinearLayout logoLayout = (LinearLayout) view.findViewById(R.id.logo_layout);
                final CustomPartnersView customPartnersView = new CustomPartnersView(getActivity(), partnerTitles,
                        3, imageLoader, options, mModuleId, width, partnersLayout);
                logoLayout.addView(customPartnersView);

                sponsorsLayout.addView(view);
            }
        }
    }

    /**
     * Clears the container and redraws it from the given map, or from all three levels merged when
     * the map is null. Because putAll keeps a key's first insertion position, a category found at
     * several levels stays where it first appeared and holds the list from the last level.
     */
    private void generateExhibitorsList(LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles) {
        sponsorsLayout.removeAllViews();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = (int) (size.x - getResources().getDimension(R.dimen.main_side_margin));

        if (categoriesAndPartnersTitles == null) {
            categoriesAndPartnersTitles = new LinkedHashMap<>();
            LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles2 =
                    PartnersCategoryModel.getByLevelWithPartners(mModuleId, 1);
            LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles3 =
                    PartnersCategoryModel.getByLevelWithPartners(mModuleId, 2);
            LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles4 =
                    PartnersCategoryModel.getByLevelWithPartners(mModuleId, 3);
            categoriesAndPartnersTitles.putAll(categoriesAndPartnersTitles2);
            categoriesAndPartnersTitles.putAll(categoriesAndPartnersTitles3);
            categoriesAndPartnersTitles.putAll(categoriesAndPartnersTitles4);

        }

        // Only categories whose isVisible is true are kept, so the filter drawer's choices apply
        // to both full reloads and search results.
        if (!categoriesAndPartnersTitles.isEmpty()) {
            LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> filteredCategoriesAndPartnersTitles =
                    new LinkedHashMap<>();
            Iterator it = categoriesAndPartnersTitles.keySet().iterator();

            while (it.hasNext()) {
                PartnersCategoryModel category = (PartnersCategoryModel) it.next();
                if (category.isVisible()) {
                    filteredCategoriesAndPartnersTitles.put(category,
                            categoriesAndPartnersTitles.get(category));
                }
            }
            setUpSecondLevelPartnersCategories(filteredCategoriesAndPartnersTitles, width);
            setEmptyShown(false);
        } else {
            // The empty view is set up again before it is shown, because this path can run long
            // after onActivityCreated.
            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
            setEmptyShown(true);
        }

    }

    /**
     * Opens the detail screen for one partner, passing the module id and the partner's id, and
     * adds it to the back stack with an animation.
     */
    private void showExhibitorPartnerDetails(PartnerModel partner) {
        PartnerDetailsFragment fragment = new PartnerDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", mModuleId);
        bundle.putString("partner_id", partner.getId());
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, PartnerDetailsFragment.TAG, PartnerDetailsFragment.TAG);
    }


    @Override
    public void onResume() {
        super.onResume();
        // post delays the scroll until the scroll view has been laid out; scrolling earlier could
        // be clamped to a shorter content height.
        if (position != null && scrollView != null) {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.scrollTo(position[0], position[1]);
                }
            });
        }

    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Partners - Partners List");
        super.onStart();
    }

    /**
     * Reloads all three levels on each call. An empty query keeps every category. Otherwise a
     * partner matches when its lowercased name contains the trimmed, lowercased query, so " acme "
     * matches "ACME Corp", and categories with no match are left out.
     */
    private void findPartners(String constraint) {

        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> allCategoriesAndPartnersTitles =
                new LinkedHashMap<>();
        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles1 =
                PartnersCategoryModel.getByLevelWithPartners(mModuleId, 1);
        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles2 =
                PartnersCategoryModel.getByLevelWithPartners(mModuleId, 2);
        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles3 =
                PartnersCategoryModel.getByLevelWithPartners(mModuleId, 3);
        allCategoriesAndPartnersTitles.putAll(categoriesAndPartnersTitles1);
        allCategoriesAndPartnersTitles.putAll(categoriesAndPartnersTitles2);
        allCategoriesAndPartnersTitles.putAll(categoriesAndPartnersTitles3);

        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> filteredCategoriesAndPartnersTitles =
                new LinkedHashMap<>();
        if (constraint.equals("")) {
            filteredCategoriesAndPartnersTitles.clear();
            filteredCategoriesAndPartnersTitles.putAll(allCategoriesAndPartnersTitles);
        } else {
            Iterator it = allCategoriesAndPartnersTitles.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> categoriesAndPartnersTitles = new LinkedHashMap<>();

                ArrayList<PartnerModel> partnerTitles = (ArrayList<PartnerModel>) pair.getValue();
                partnerTitles.forEach((partner) -> {
                    if (partner.getName().toLowerCase(Locale.getDefault()).contains(constraint.toLowerCase(Locale.getDefault()).trim())) {
                        // The first match of a category gets a new ArrayList copy of
                        // Arrays.asList, because the fixed-size list that Arrays.asList returns
                        // would throw on later add calls.
                        if (filteredCategoriesAndPartnersTitles.containsKey(pair.getKey())) {
                            filteredCategoriesAndPartnersTitles.get(pair.getKey()).add(partner);
                        } else {
                            filteredCategoriesAndPartnersTitles.put((PartnersCategoryModel) pair.getKey(), new ArrayList<>(Arrays.asList(partner)));
                        }

                    }

                });

            }
        }

        // A non-null map is passed, so no reload happens there; an empty result shows the empty
        // view.
        generateExhibitorsList(filteredCategoriesAndPartnersTitles);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (scrollView != null) {
            // Offsets are taken in onPause so that onResume can restore them after returning from
            // another screen.
            position = new int[]{scrollView.getScrollX(), scrollView.getScrollY()};
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both branches inflate the same layout into view; the view returned to Android comes from
        // the base class.
        if (partnersLayout.equals("exhibitors")) {
            view = inflater.inflate(R.layout.partners_sponsors_list_fragment_layout, container, false);
        } else {
            view = inflater.inflate(R.layout.partners_sponsors_list_fragment_layout, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
        // If the module is gone from the configuration, a deleted-content dialog is shown instead
        // of a rebuild. Sponsors mode clears the container first because generateSponsorsList only
        // appends, while generateExhibitorsList clears the container itself.
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                if (partnersLayout.equals("exhibitors")) {
                    generateExhibitorsList(null);
                } else {
                    sponsorsLayout.removeAllViews();
                    generateSponsorsList();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (partnersLayout.equals("exhibitors")) {
            EventBus.getDefault().unregister(this);
        }

        // The drawer is cleared only while a main activity instance exists.
        if (MainFragmentActivity.getActivity() != null) {
            MainFragmentActivity.clearDrawerContent();
        }

        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * The greenrobot EventBus calls this onEvent method when a filter changes. Closing the search
     * view first drops any active query before the full list is rebuilt.
     */
    public void onEvent(PartnerFilterChangeEvent event) {
        actionBarHelper.closeSearchView();
        refreshPartners(event.getItem());
    }

    private void refreshPartners(PartnerFilterItem item) {
        // Stores the checked state for the type name, then reloads all levels so that the
        // isVisible filter in generateExhibitorsList picks up the new setting.
        PartnersCategoryModel.setVisibilityForType(item.getName(), item.isChecked());
        generateExhibitorsList(null);
    }

    /**
     * Replaces the partners list with the module's visible partners, after clearing the previous
     * list.
     */
    private void getPartners() {
        partners.clear();
        partners = PartnerModel.getAllVisible(mModuleId);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
