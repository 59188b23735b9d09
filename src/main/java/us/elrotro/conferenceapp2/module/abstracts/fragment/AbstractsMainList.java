/*
 * Lists the current module's abstracts grouped by category, read from Realm, with a search box
 * that filters by name. onCreateView inflates the layout into mView. onActivityCreated places it
 * in the base progress container, binds the expandable list, builds the groups through
 * findAbstracts() and right-aligns the group indicator. Each search text change and each
 * ConfigurationChangedEvent rebuilds the groups and the adapter. Tapping an abstract opens
 * AbstractDetailsFragment for it.
 */
package us.elrotro.conferenceapp2.module.abstracts.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import io.realm.Case;
import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.abstracts.adapter.AbstractsExpandableListAdapter;
import us.elrotro.conferenceapp2.module.abstracts.event.ConfigurationChangedEvent;
import us.elrotro.conferenceapp2.module.abstracts.model.Abstract;
import us.elrotro.conferenceapp2.module.abstracts.model.AbstractsOfCategory;
import us.elrotro.conferenceapp2.module.abstracts.model.Category;

public class AbstractsMainList extends BaseProgressFragment {

    public static final String TAG = AbstractsMainList.class.getName();
    private View mView;
    private ExpandableListView mListView;
    private AbstractsExpandableListAdapter mListAdapter;
    /**
     * The category groups behind the adapter. findAbstracts() clears and refills this same list,
     * and click handling indexes into it.
     */
    private List<AbstractsOfCategory> mAbstracts;
    private ViewStub mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);

        // Registration spans onCreate to onDestroy, so configuration events are received for the
        // fragment's whole lifetime rather than per view.
        EventBus.getDefault().register(this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The drawer is cleared only while the activity is still available.
        if (MainFragmentActivity.getActivity() != null)
            MainFragmentActivity.clearDrawerContent();

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mView, inflated in onCreateView, becomes the content of the base progress container and
        // is shown at once.
        setContentView(mView);
        setContentShown(true);

        mListView = (ExpandableListView) mView.findViewById(R.id.listView);
        mEmptyView = (ViewStub) mView.findViewById(R.id.emptyView);
        setupEmptyView(mEmptyView, getString(R.string.abstracts_no_abstracts), R.drawable.empty_standard);

        // setup the adapter
        mAbstracts = new ArrayList<>();
        mListAdapter = new AbstractsExpandableListAdapter(getActivity(), mAbstracts);
        findAbstracts(null);
        mListView.setAdapter(mListAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // The group position indexes the category list, and the child position indexes
                // that category's abstracts, in the order the adapter was built from. Returning
                // true marks the click as handled.
                Abstract abstractSelected = mAbstracts.get(i).getAbstracts().get(i1);
                showAbstractDetailsFragment(abstractSelected);
                return true;
            }
        });

        // Places the group indicator in a 40 dp strip at the right edge. For example, a 1080 px
        // width at density 3 gives 120 px, so the bounds are 960 to 1080. The relative setter
        // exists only from API 18, hence the version split.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        if (Build.VERSION.SDK_INT < 18) {
            mListView.setIndicatorBounds(width - this.getDipsFromPixel(40), width);
        } else {
            mListView.setIndicatorBoundsRelative(width - this.getDipsFromPixel(40), width);
        }

        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                findAbstracts(s.trim());
                return false;
            }
        });

    }

    @SuppressWarnings("unused")
    public void onEvent(ConfigurationChangedEvent event) {
        findAbstracts(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.abstracts_list_fragment, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void showAbstractDetailsFragment(Abstract a) {
        if (a != null) {
            AbstractDetailsFragment fragment = new AbstractDetailsFragment();

            Bundle args = new Bundle();
            // The detail fragment receives the module id under "moduleId" and the abstract id
            // under its extra key, and loads the abstract itself from that id.
            args.putString("moduleId", mModuleId);
            args.putInt(AbstractDetailsFragment.EXTRA_ABSTRACT_ID, a.getId());
            fragment.setArguments(args);

            // Added to the back stack, so going back returns to this list.
            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, AbstractDetailsFragment.TAG, AbstractDetailsFragment.TAG);
        }
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param pixels A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    private void findAbstracts(String query) {

        // Categories and abstracts are both sorted by order, then by name, ascending. A category
        // gets a group only when it has at least one abstract in this module, so empty categories
        // never appear. getmModuleId() must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        Realm realm = Realm.getDefaultInstance();
        String[] a_fields = {"order", "name"};
        String[] c_fields = {"order", "name"};
        Sort[] sorting = {Sort.ASCENDING, Sort.ASCENDING};
        List<Category> categories;

        mAbstracts.clear();

        // A null or empty query takes the unfiltered branch. The two branches differ only by the
        // case-insensitive name filter.
        if (query != null && query.length() != 0) {
            categories = realm.where(Category.class).findAllSorted(c_fields, sorting);

            for (Category category : categories) {

                // A search matches names in any letter case, among this module's abstracts.
                List<Abstract> fAbstracts = realm.where(Abstract.class)
                        .contains("name", query, Case.INSENSITIVE)
                        .equalTo("category_id", category.getId())
                        .equalTo("component_id", Integer.parseInt(getmModuleId())).findAllSorted(a_fields, sorting);

                if (fAbstracts.size() > 0) {
                    AbstractsOfCategory a = new AbstractsOfCategory(category, fAbstracts);
                    mAbstracts.add(a);
                }
            }

        } else {
            categories = realm.where(Category.class).findAllSorted(c_fields, sorting);

            for (Category category : categories) {

                List<Abstract> fAbstracts = realm.where(Abstract.class)
                        .equalTo("category_id", category.getId())
                        .equalTo("component_id", Integer.parseInt(getmModuleId()))
                        .findAllSorted(a_fields, sorting);

                if (fAbstracts.size() > 0) {
                    AbstractsOfCategory a = new AbstractsOfCategory(category, fAbstracts);
                    mAbstracts.add(a);
                }
            }
        }

        // A fresh adapter is built over the refilled list on every call and replaces the previous
        // one on the list view.
        mListAdapter = new AbstractsExpandableListAdapter(getActivity(), mAbstracts);
        mListView.setAdapter(mListAdapter);

        // While searching, all groups are expanded so matches are visible without extra taps.
        if (query != null && query.length() > 0) {
            for (int i = 0; i < mListAdapter.getGroupCount(); i++)
                mListView.expandGroup(i);
        }
        // The empty view shows whenever no category holds a matching abstract, both for a search
        // and for the full list.
        if (mAbstracts.size() == 0) {
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }

    }
}
