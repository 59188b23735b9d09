/*
 * Shows the web-view categories of the current module as a searchable list and opens a
 * WebViewFragment for the tapped category. The layout is inflated in onCreateView but only
 * installed with setContentView in onActivityCreated, after which generateList loads the
 * categories from the database and text changes in the search box feed findWebViewCategories. The
 * full list stays in webViewCategories while the adapter may hold a filtered copy, and
 * ConfigurationManager updates reload the full list unless the module is gone. The fragment
 * registers as an observer in onCreate and removes itself in onDestroy.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class WebViewCategoryListFragment extends BaseProgressFragment implements Observer {

	public final static String TAG = WebViewCategoryListFragment.class.getName();

	private View view;

	/** The ViewStub replacing the empty view. */
	private ViewStub emptyView;

	/** The main list view. */
	private ListView listView;

	private WebViewCategoryListAdapter listAdapter;

	/**
	 * Unfiltered categories of the module; every search filters this list, never the adapter's
	 * current contents, so queries do not narrow each other.
	 */
	private List<WebViewCategoryModel> webViewCategories;
	/** The current list view scroll position. */
	private Parcelable listViewScrollPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigurationManager.getInstance().addObserver(this);
		actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setContentView(view);
		setContentShown(true);

		emptyView = (ViewStub) view.findViewById(R.id.empty_view);
		listView = (ListView) view.findViewById(R.id.listview);

		setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);

		generateList();

		actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String search) {
				findWebViewCategories(search);
				return false;
			}
		});
	}

	/**
	 * Loads the module's categories ordered by sort, shows or hides the empty view, and installs a
	 * new adapter together with its click handler.
	 */
	private void generateList() {
		webViewCategories = WebViewCategoryModel.getByModuleId(mModuleId);

		if (webViewCategories.size() == 0) {
			setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
			setEmptyShown(true);
		} else {
			setEmptyShown(false);
		}

		listAdapter = new WebViewCategoryListAdapter(getActivity(), webViewCategories);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter rather than webViewCategories, so the position maps to
				// the row on screen even while a search filter is active.
				WebViewCategoryModel webViewCategoryModel = listAdapter.getItem(position);
				if (webViewCategoryModel != null) {
					showWebView(webViewCategoryModel);
				}
			}
		});
	}

	/**
	 * Hands the category's URL or HTML, whichever getFinalContent picks, to a new WebViewFragment
	 * marked as not single, and pushes that fragment onto the back stack.
	 */
	private void showWebView(WebViewCategoryModel webViewCategoryModel) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(WebViewFragment.EXTRA_WEBVIEW_CONTENT, webViewCategoryModel.getFinalContent());
		bundle.putString("moduleId", mModuleId);
		bundle.putString(WebViewFragment.EXTRA_WEBVIEW_CATEGORY_ID, webViewCategoryModel.getId());
		bundle.putBoolean(WebViewFragment.EXTRA_IS_SINGLE_WEBVIEW, false);
		fragment.setArguments(bundle);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, WebViewFragment.TAG,
				WebViewFragment.TAG);
	}

	@Override
	public void onStart() {
		AnalyticsTrackers.getInstance().logScreen("WebViews - Category List");
		super.onStart();
	}

	private void findWebViewCategories(String search) {
		AnalyticsTrackers.getInstance()
				.logEvent("WebViews - Category List - Search", search);

		// Keeps categories whose name contains the query, both lower-cased with the default
		// locale; only the query is trimmed. For example "  Maps " becomes "maps" and matches
		// "Venue Maps", and an empty query matches every category, which restores the full list.
		List<WebViewCategoryModel> filteredWebViewCategories = new ArrayList<>();
		for (WebViewCategoryModel userModel : webViewCategories) {
			if (userModel.getName().toLowerCase(Locale.getDefault())
					.contains(search.toLowerCase(Locale.getDefault()).trim())) {
				filteredWebViewCategories.add(userModel);
			}
		}

		if (filteredWebViewCategories.size() == 0) {
			setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
			setEmptyShown(true);
		} else {
			setEmptyShown(false);
		}

		listAdapter.setWebViewCategories(filteredWebViewCategories);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in a field and installed later in onActivityCreated; the
		// base class builds the view that is returned.
		view = inflater.inflate(R.layout.webview_categories_list_layout, container, false);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ConfigurationManager) {
			if (ModuleModel.get(mModuleId) == null) {
				UIUtils.showContentDeletedDialog();
			} else {

				// Reloads from the database into both the field and the adapter, so any active
				// search filter is dropped.
				webViewCategories = WebViewCategoryModel.getByModuleId(mModuleId);
				listAdapter.setWebViewCategories(webViewCategories);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// listView is null until onActivityCreated. The position comes from a field set in
		// onSaveInstanceState, not from the bundle, so it is only restored when this same instance
		// resumes.
		if (listViewScrollPosition != null && listView != null) {
			listView.onRestoreInstanceState(listViewScrollPosition);
		}
	}

	@Override
	public void onDestroy() {
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (listView != null) {
			listViewScrollPosition = listView.onSaveInstanceState();
		}
	}
}
