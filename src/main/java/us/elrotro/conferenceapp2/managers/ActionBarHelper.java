/*
 * Builds and updates the activity's action bar from three mode fields: a left mode (home button
 * and drawer indicator), a central mode (styled title or list-navigation spinner) and right-side
 * bit flags that pick which items of R.menu.actionbar_menu are shown. The setters store icons,
 * titles, listeners and action-view layouts in fields, and apply them at once only if the matching
 * MenuItem already exists. onCreateOptionsMenu inflates the menu and runs createLeftBar,
 * createCentralBar and createRightBar, which read those fields, so values set earlier take effect
 * on the next menu build. onOptionsItemSelected routes clicks to overflow callbacks, the back key,
 * or the start and end drawers. The drawer layout and drawer toggle are reached through
 * MainFragmentActivity.
 */
package us.elrotro.conferenceapp2.managers;

import android.app.ActionBar;
import android.app.SearchManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SearchView;

import com.meetingapplication.play.R;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.utils.CustomTypefaceSpan;

/**
 * A utility class to ease actions bar modifications.
 */
public class ActionBarHelper {

	private static final int MENU_SEARCH = 3;
	private MainFragmentActivity mContext;
	/**
	 * Read by createLeftBar; defaults to the drawer indicator, so the start drawer is unlocked
	 * unless LEFT_MODE_APP_ICON is chosen.
	 */
	private int mLeftSideMode = LEFT_MODE_MENU_ICON;
	/**
	 * Read by createCentralBar and by setmCentralSpinnerAdapter, which ignores its arguments
	 * unless this holds CENTRAL_MODE_SPINNER.
	 */
	private int mCentralSideMode = CENTRAL_MODE_TEXTVIEW;
	/**
	 * A bit set of the RIGHT_MODE_* flags. For example RIGHT_MODE_SEARCH | RIGHT_MODE_SHARE is 1 |
	 * 32 = 33, which shows the search view and the share item. Any value that has the
	 * RIGHT_MODE_NONE bit (4) hides the right-side items whatever else is set.
	 */
	private int mRightSideMode = RIGHT_MODE_NONE;
	private ArrayAdapter mCentralSpinnerAdapter;
	private ActionBar mActionBar;
	private ActionBar.OnNavigationListener mCentralSpinnerListener;
	private Drawable mShareIconDrawable;
	
	public static final int LEFT_MODE_APP_ICON = 1;
	public static final int LEFT_MODE_MENU_ICON = 2;

	private int mShareIcon;

	private String mShareTitle;
	private OnMenuItemClickListener mShareClickListener;
	private Drawable mInfoIconDrawable;
	private int mCustomActionView;
	private int mShareActionView;
	private int mBlockActionView;
	private Drawable mBlockIconDrawable;
	private String mCustomMenuTitle;
	private int mCustomMenuIcon;
	private Drawable mCustomMenuIconDrawable;
	private OnMenuItemClickListener mCustomOnMenuClickListener;

	private String mBlockTitle;
	private int mBlockIcon;

	private SearchView searchView;

	private OnMenuItemClickListener onSearchIconClickListener;

	private MenuItem searchItem;

	public static final int CENTRAL_MODE_TEXTVIEW = 1;
	public static final int CENTRAL_MODE_SPINNER = 2;
	
	/**
	 * Tested as a bit by createRightBar, so it overrides every other flag combined with it.
	 */
	public static final int RIGHT_MODE_NONE = 1 << 2;
	/**
	 * Search view flag : can be combined with {@link #RIGHT_MODE_MENU_ITEMS}
	 */
	public static final int RIGHT_MODE_SEARCH = 1 << 0;
	/**
	 * Menu items flag : can be combined with {@link #RIGHT_MODE_SEARCH}
	 */
	public static final int RIGHT_MODE_MENU_ITEMS = 1 << 1;
	/**
	 * Navigation drawer right opening flag : can be combined with 
	 * {@link #RIGHT_MODE_MENU_ITEMS}, {@link #RIGHT_MODE_SEARCH} 
	 */
	public static final int RIGHT_MODE_DRAWER = 1 << 3;
	/**
	 * Custom menu item : can be combined with {@link #RIGHT_MODE_MENU_ITEMS}, 
	 * {@link #RIGHT_MODE_SEARCH}
	 */
	public static final int RIGHT_CUSTOM_MENU = 1 << 4;
	/**
	 * Share button flag
	 */
	public static final int RIGHT_MODE_SHARE = 1 << 5;
	/**
	 * Block button flag
	 */
	public static final int RIGHT_MODE_BLOCK = 1 << 6;
	/**
	 * Search button flag
	 */
	public static final int RIGHT_MODE_SEARCH_ICON = 1 << 7;
	/**
	 * Info menu item : can be combined with {@link #RIGHT_MODE_MENU_ITEMS}, 
	 * {@link #RIGHT_MODE_SEARCH}
	 */
	public static final int RIGHT_MODE_INFO = 1 << 8;
	private MenuItem mInfoMenuItem;
	private OnMenuItemClickListener mInfoClickListener;
	private MenuItem mBlockItem;
	private MenuItem mCustomMenuItem;
	private MenuItem mShareItem;
	private String mInfoTitle;
	private int mInfoIcon;
	
	public void setLeftFlag(int leftSideMode) {
		mLeftSideMode = 0;
		mLeftSideMode = leftSideMode;
	}

	public void setCentralFlag(int centralSideMode) {
		mCentralSideMode = 0;
		mCentralSideMode = centralSideMode;
	}

	/**
	 * Replaces every right-side flag. The change is shown only after the options menu is rebuilt,
	 * since createRightBar reads this value.
	 */
	public void setRightFlag(int rightSideMode) {
		mRightSideMode = 0;
		mRightSideMode = rightSideMode;
	}
	
	public void addRightFlag(int rightSideMode) {
		mRightSideMode = 0;
		mRightSideMode = mRightSideMode | rightSideMode;
	}
	
	/**
	 * Passes the fragment to MainFragmentActivity's static drawer setter; this helper keeps no
	 * reference to it.
	 */
	public void setDrawerContent(Fragment drawerContent) {
		MainFragmentActivity.setDrawerContent(drawerContent);
	}

	private String mActionbarTitle;

	private int mInfoActionView;

	public void onCreate() {
	}

	public void onActivityCreated() {
	}

	public void onCreateView() {
	}
	
	/**
	 * Requires the activity to have a non-null framework ActionBar. Elevation exists only from API
	 * 21, hence the version check; the white background is set on every version.
	 */
	public ActionBarHelper(MainFragmentActivity context) {
		mContext = context;
		mActionBar = mContext.getActionBar();
		if (Build.VERSION.SDK_INT >= 21) {
			mActionBar.setElevation(20);

		}
		mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
	}

	/**
	 * Order matters: the menu must be inflated before createRightBar looks up its items by id. The
	 * final call re-applies the stored spinner adapter and listener, and it does so only in
	 * spinner mode.
	 */
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_menu, menu);
		createLeftBar();
		createCentralBar();
		createRightBar(inflater, menu);	
		setmCentralSpinnerAdapter(mCentralSpinnerAdapter, mCentralSpinnerListener);
	}

	private SearchView.OnQueryTextListener mOnQueryTextListener;
	
	
	/**
	 * Applies to a search view built earlier; otherwise the listener waits until createRightBar
	 * attaches it while building the search item.
	 */
	public void setmOnQueryTextListener(SearchView.OnQueryTextListener newListener) {
		mOnQueryTextListener = newListener;
		if (searchView != null)
			searchView.setOnQueryTextListener(mOnQueryTextListener);
	}
	
	/**
	 * Only stored; createRightBar attaches it to the search-icon item when RIGHT_MODE_SEARCH_ICON
	 * is set.
	 */
	public void setOnSearchIconClickedListener(OnMenuItemClickListener customListener) {
		onSearchIconClickListener = customListener;
	}
	

	/**
	 * Clearing the drawable matters because createRightBar prefers a non-null drawable over the
	 * resource id. A layout set earlier by another overload stays in effect.
	 */
	public void setUpShare(int resID,String shareTitle,OnMenuItemClickListener shareClicklistener) {
		mShareClickListener = shareClicklistener;
		mShareIcon = resID;
		mShareIconDrawable = null;
		mShareTitle = shareTitle;
		if (mShareItem != null) {
			mShareItem.setIcon(resID);
			mShareItem.setOnMenuItemClickListener(shareClicklistener);
			mShareItem.setTitle(shareTitle);
		}
	}
	
	public void setUpShare(int resID,String shareTitle,OnMenuItemClickListener shareClicklistener,int layoutResID) {
		mShareClickListener = shareClicklistener;
		mShareIcon = resID;
		mShareIconDrawable = null;
		mShareActionView = layoutResID;
		mShareTitle = shareTitle;
		if (mShareItem != null) {
			mShareItem.setIcon(resID);
			mShareItem.setActionView(layoutResID);
			mShareItem.setOnMenuItemClickListener(shareClicklistener);
			mShareItem.setTitle(shareTitle);
		}
	}
	
	/**
	 * Leaves mShareIcon untouched, but the drawable still wins because createRightBar checks it
	 * first.
	 */
	public void setUpShare(Drawable resDrawable,String shareTitle,OnMenuItemClickListener shareClicklistener) {
		mShareClickListener = shareClicklistener;
		mShareIconDrawable = resDrawable;
		mShareTitle = shareTitle;
		if (mShareItem != null) {
			mShareItem.setIcon(resDrawable);
			mShareItem.setOnMenuItemClickListener(shareClicklistener);
			mShareItem.setTitle(shareTitle);
		}
	}
	
	public void setUpShare(Drawable resDrawable,String shareTitle,OnMenuItemClickListener shareClicklistener,int layoutIDDrawable) {
		mShareClickListener = shareClicklistener;
		mShareIconDrawable = resDrawable;
		mShareTitle = shareTitle;
		mShareActionView = layoutIDDrawable;
		if (mShareItem != null) {
			mShareItem.setIcon(resDrawable);
			mShareItem.setActionView(layoutIDDrawable);
			mShareItem.setOnMenuItemClickListener(shareClicklistener);
			mShareItem.setTitle(shareTitle);
		}
	}
		
	/**
	 * mShareItem is assigned only when createRightBar ran with RIGHT_MODE_SHARE, so call this only
	 * after such a menu build.
	 */
	public void updateShareActionView(View newView) {
		mShareItem.setActionView(newView);
	}
	
	public void updateShareActionView(int newResView) {
		mShareItem.setActionView(newResView);
	}

	/**
	 * Same storage rules as setUpShare: the resource id clears any stored drawable, and the item
	 * is updated at once only if it already exists.
	 */
	public void setUpBlock(int resID,String blockTitle,OnMenuItemClickListener blocklistener) {
		mBlockClickListener = blocklistener;
		mBlockIcon = resID;
		mBlockIconDrawable = null;
		mBlockTitle = blockTitle;
		if (mBlockItem != null) {
			mBlockItem.setIcon(resID);
			mBlockItem.setOnMenuItemClickListener(blocklistener);
			mBlockItem.setTitle(blockTitle);
		}
	}
	
	public void setUpBlock(int resID,String blockTitle,OnMenuItemClickListener blocklistener,int layoutRes) {
		mBlockClickListener = blocklistener;
		mBlockIcon = resID;
		mBlockIconDrawable = null;
		mBlockActionView = layoutRes;
		mBlockTitle = blockTitle;
		if (mBlockItem != null) {
			mBlockItem.setIcon(resID);
			mBlockItem.setActionView(layoutRes);
			mBlockItem.setOnMenuItemClickListener(blocklistener);
			mBlockItem.setTitle(blockTitle);
		}
	}
	
	public void setUpBlock(Drawable resDrawable,String blockTitle,OnMenuItemClickListener blocklistener) {
		mBlockClickListener = blocklistener;
		mBlockIconDrawable = resDrawable;
		mBlockTitle = blockTitle;
		if (mBlockItem != null) {
			mBlockItem.setIcon(resDrawable);
			mBlockItem.setOnMenuItemClickListener(blocklistener);
			mBlockItem.setTitle(blockTitle);
		}
	}
	
	public void setUpBlock(Drawable resDrawable,String blockTitle,OnMenuItemClickListener blocklistener,int layoutRes) {
		mBlockClickListener = blocklistener;
		mBlockIconDrawable = resDrawable;
		mBlockTitle = blockTitle;
		mBlockActionView = layoutRes;
		if (mBlockItem != null) {
			mBlockItem.setIcon(resDrawable);
			mBlockItem.setActionView(layoutRes);
			mBlockItem.setOnMenuItemClickListener(blocklistener);
			mBlockItem.setTitle(blockTitle);
		}
	}
		
	/**
	 * Needs mBlockItem, which exists only after a menu build with RIGHT_MODE_BLOCK.
	 */
	public void updateBlockActionView(View newView) {
		mBlockItem.setActionView(newView);
	}
	
	public void updateBlockActionView(int newResView) {
		mBlockItem.setActionView(newResView);
	}
	
	/**
	 * Fields feed the RIGHT_CUSTOM_MENU item in createRightBar; the live item is updated too when
	 * it already exists.
	 */
	public void setUpCustomMenu(int resID,String customMenuTitle,OnMenuItemClickListener customMenuClickListener) {
		mCustomOnMenuClickListener = customMenuClickListener;
		mCustomMenuIcon = resID;
		mCustomMenuIconDrawable = null;
		mCustomMenuTitle = customMenuTitle;
		if (mCustomMenuItem != null) {
			mCustomMenuItem.setIcon(resID);
			mCustomMenuItem.setOnMenuItemClickListener(customMenuClickListener);
			mCustomMenuItem.setTitle(customMenuTitle);
		}
	}
	
	/**
	 * Only stored; createRightBar attaches it when RIGHT_MODE_INFO is set, so a later call has no
	 * effect until the menu is rebuilt.
	 */
	public void setUpInfoMenu(OnMenuItemClickListener infolistener) {
		mInfoClickListener = infolistener;
	}
	
	/**
	 * Does not clear mCustomMenuIconDrawable, so a drawable set earlier still takes priority on
	 * the next menu build.
	 */
	public void setUpCustomMenuIcon(int resID) {
		mCustomMenuIcon = resID;
		if (mCustomMenuItem != null) {
			mCustomMenuItem.setIcon(resID);
		}
	}
	
	public void setUpCustomMenu(int resID,String customMenuTitle,OnMenuItemClickListener customMenuClickListener,int layoutRes) {
		mCustomOnMenuClickListener = customMenuClickListener;
		mCustomMenuIcon = resID;
		mCustomMenuIconDrawable = null;
		mCustomActionView = layoutRes;
		mCustomMenuTitle = customMenuTitle;
		if (mCustomMenuItem != null) {
			mCustomMenuItem.setIcon(resID);
			mCustomMenuItem.setActionView(layoutRes);
			mCustomMenuItem.setOnMenuItemClickListener(customMenuClickListener);
			mCustomMenuItem.setTitle(customMenuTitle);
		}
	}
	
	public void setUpCustomMenu(Drawable resDrawable,String customMenuTitle,OnMenuItemClickListener customMenuClickListener) {
		mCustomOnMenuClickListener = customMenuClickListener;
		mCustomMenuIconDrawable = resDrawable;
		mCustomMenuTitle = customMenuTitle;
		if (mCustomMenuItem != null) {
			mCustomMenuItem.setIcon(resDrawable);
			mCustomMenuItem.setOnMenuItemClickListener(customMenuClickListener);
			mCustomMenuItem.setTitle(customMenuTitle);
		}
	}
	
	public void setUpCustomMenu(Drawable resDrawable,String customMenuTitle,OnMenuItemClickListener customMenuClickListener,int customActionView) {
		mCustomOnMenuClickListener = customMenuClickListener;
		mCustomMenuIconDrawable = resDrawable;
		mCustomMenuTitle = customMenuTitle;
		mCustomActionView = customActionView;
		if (mCustomMenuItem != null) {
			mCustomMenuItem.setIcon(resDrawable);
			mCustomMenuItem.setActionView(customActionView);
			mCustomMenuItem.setOnMenuItemClickListener(customMenuClickListener);
			mCustomMenuItem.setTitle(customMenuTitle);
		}
	}
		
	/**
	 * Needs mCustomMenuItem, which exists only after a menu build with RIGHT_CUSTOM_MENU.
	 */
	public void updateCustomMenuActionView(View newCustomMenuView) {
		mCustomMenuItem.setActionView(newCustomMenuView);
	}
	
	public void updateCustomMenuActionView(int newCustomMenuResView) {
		mCustomMenuItem.setActionView(newCustomMenuResView);
	}

	public ArrayAdapter getmCentralSpinnerAdapter() {
		return mCentralSpinnerAdapter;
	}

	/**
	 * In any mode other than CENTRAL_MODE_SPINNER both arguments are dropped and nothing is
	 * stored. Set the central flag to spinner before calling this.
	 */
	public void setmCentralSpinnerAdapter(ArrayAdapter mspinnerAdapter, ActionBar.OnNavigationListener mspinnerListener) {

		if (mCentralSideMode == CENTRAL_MODE_SPINNER) {
			this.mCentralSpinnerAdapter = mspinnerAdapter;
			this.mCentralSpinnerListener = mspinnerListener;
			mActionBar.setListNavigationCallbacks(mCentralSpinnerAdapter, mCentralSpinnerListener);
		}
	}

	private String mStringMenuTitle;
	/**
	 * A TreeMap keeps keys sorted, which fixes the order in which createRightBar adds the overflow
	 * entries.
	 */
	private SortedMap<String, OnCustomMenuItemSelected> mRightMenuItems = new TreeMap<>();

	/**
	 *
	 * @param menuTitle The title (if any) that the overflow menu will have
	 * @param rightMenuItems A {@link SortedMap} between a {@link String} that will be displayed in the Actionbar for every menu item and an
	 *            {@link OnCustomMenuItemSelected} interface for dealing with click on that Item.
	 */
	public void setOverflowMenu(String menuTitle, TreeMap<String, OnCustomMenuItemSelected> rightMenuItems) {
		mStringMenuTitle = menuTitle;
		// Must not be null when RIGHT_MODE_MENU_ITEMS is set, because createRightBar iterates its
		// keys. Clicks are later matched by item title against these keys.
		mRightMenuItems = rightMenuItems;
	}

	/**
	 * Enable progress indicator on the ActionBar
	 */
	public void showActionBarProgress() {
		// Has a visible effect only if the activity enabled the indeterminate progress window
		// feature.
		mContext.setProgressBarIndeterminateVisibility(true);
	}
	
	/**
	 * Disable the progress indicator on the ActionBar
	 */
	public void hideActionBarProgress() {
		mContext.setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Handles a selected action bar item: overflow items, the home button and the right drawer button.
	 */
	public void onOptionsItemSelected(MenuItem item) {
		// Any item other than the right-drawer button may be an overflow entry or the home button;
		// both checks below run.
		if (item.getItemId() != R.id.action_drawer) {
			// Overflow entries are matched by their title text, not by id, so two entries with the
			// same title cannot be told apart.
			if ((mRightSideMode & RIGHT_MODE_MENU_ITEMS) == RIGHT_MODE_MENU_ITEMS && mRightMenuItems != null && mRightMenuItems.get(item.getTitle().toString()) != null) {
				mRightMenuItems.get(item.getTitle()).onMenuSelected(item);
			}
			if (mContext.getDrawerLayout() != null) {
				// With the drawer indicator off (LEFT_MODE_APP_ICON), home acts as up: a synthetic
				// back key down and up pair is sent to the activity.
				if (!MainFragmentActivity.getmDrawerToggle().isDrawerIndicatorEnabled() && item.getItemId() == android.R.id.home) {
						mContext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						mContext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				} else if (MainFragmentActivity.getmDrawerToggle().isDrawerIndicatorEnabled() && item.getItemId() == android.R.id.home) {
					if (MainFragmentActivity.getDrawerLayout().isDrawerVisible(GravityCompat.START)) {
						MainFragmentActivity.getDrawerLayout().closeDrawer(GravityCompat.START);
					} else {
						MainFragmentActivity.getDrawerLayout().openDrawer(GravityCompat.START);
						if (mContext.getDrawerLayout().isDrawerVisible(GravityCompat.END))
							MainFragmentActivity.getDrawerLayout().closeDrawer(GravityCompat.END);
					}
				} 
			}
		} else if ((mRightSideMode & RIGHT_MODE_DRAWER) == RIGHT_MODE_DRAWER) {
			if (mContext.getDrawerLayout() != null) {
				if (MainFragmentActivity.getDrawerLayout().isDrawerVisible(GravityCompat.END))
					MainFragmentActivity.getDrawerLayout().closeDrawer(GravityCompat.END);
				else {
					MainFragmentActivity.getDrawerLayout().openDrawer(GravityCompat.END);
					if (MainFragmentActivity.getDrawerLayout().isDrawerVisible(GravityCompat.START)) {
						MainFragmentActivity.getDrawerLayout().closeDrawer(GravityCompat.START);
					}
				}
			}
		}
	}

	/**
	 * Either mode changes the drawer only when both the static toggle and the layout exist; the
	 * action bar display flags are set either way.
	 */
	private void createLeftBar() {
		switch (mLeftSideMode) {
		// App-icon mode hides the drawer indicator and locks the start drawer closed, so home acts
		// as up (see onOptionsItemSelected).
		case LEFT_MODE_APP_ICON: {
			if (MainFragmentActivity.getmDrawerToggle() != null && MainFragmentActivity.getDrawerLayout() != null) {
				MainFragmentActivity.getmDrawerToggle().setDrawerIndicatorEnabled(false);
				MainFragmentActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
			}
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

			break;
		// Menu-icon mode shows the drawer indicator and unlocks the start drawer, so home toggles
		// it.
		case ActionBarHelper.LEFT_MODE_MENU_ICON: {
			if (MainFragmentActivity.getmDrawerToggle() != null && MainFragmentActivity.getDrawerLayout() != null) {
				MainFragmentActivity.getmDrawerToggle().setDrawerIndicatorEnabled(true);
				MainFragmentActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
			}
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
		}

			break;
		default:
			break;
		}
	}

	/**
	 * Unknown mode values fall to default and leave the navigation mode unchanged.
	 */
	private void createCentralBar() {
		switch (mCentralSideMode) {
		case CENTRAL_MODE_TEXTVIEW: {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setTitle(mActionbarTitle);
			// A null title (none set yet) skips styling. Otherwise the whole text gets the light
			// Montserrat font from assets and the black_100 color, and the font file is loaded on
			// every call.
			if (mActionBar.getTitle() != null) {
				Typeface Montserrat = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Light.otf");
				SpannableString s = new SpannableString(mActionBar.getTitle());
				s.setSpan(new CustomTypefaceSpan("", Montserrat), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.black_100)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mActionBar.setTitle(s);
			}
		}

			break;
		// Uses whatever adapter and listener were stored by setmCentralSpinnerAdapter, which may
		// still be null at the first build.
		case CENTRAL_MODE_SPINNER: {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setListNavigationCallbacks(mCentralSpinnerAdapter, mCentralSpinnerListener);

		}

			break;
		default:
			break;
		}
	}

	/**
	 * The end drawer is locked closed first and unlocked again only when RIGHT_MODE_DRAWER is set
	 * below, so it can be swiped open only in that mode.
	 */
	private void createRightBar(MenuInflater inflater, final Menu menu) {
		if (mContext.getDrawerLayout() != null)
			mContext.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
				
		if ((mRightSideMode & RIGHT_MODE_NONE) != RIGHT_MODE_NONE) {
			
			MenuItem searchIconItem = null;
			
			// When the search-icon flag is set, the block below is skipped, so the other items are
			// neither shown nor hidden here and keep whatever the inflated menu gives them.
			if ((mRightSideMode & RIGHT_MODE_SEARCH_ICON) == RIGHT_MODE_SEARCH_ICON) {
				searchIconItem = menu.findItem(R.id.action_search_icon);
				searchIconItem.setVisible(true);
				searchItemIcon = searchIconItem;
				if (onSearchIconClickListener != null)
					searchItemIcon.setOnMenuItemClickListener(onSearchIconClickListener);
			} else
				menu.findItem(R.id.action_search_icon).setVisible(false);

			// The search icon mode excludes every other right side item
			if (searchIconItem == null) {
				if ((mRightSideMode & RIGHT_MODE_MENU_ITEMS) == RIGHT_MODE_MENU_ITEMS) {
			
					// The overflow is a submenu with id 5 and order 3, always shown with the
					// overflow icon. Its entries get ids from 4 upward in sorted key order, but
					// clicks are dispatched by title.
					android.view.SubMenu submenu = menu.addSubMenu(0, 5, 3, mStringMenuTitle);

					MenuItem submenuItem = submenu.getItem();
					submenuItem.setIcon(R.drawable.actionbar_overflow);

					int i = 1;
					for (Iterator<String> iter = mRightMenuItems.keySet().iterator(); iter.hasNext();) {
						String element = (String) iter.next();
						submenu.add(0, 3 + i, 0, element);
						i++;
					}
					submenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
				
				// The search view comes from the item's action view declared in the menu resource.
				// It is tied to the activity's searchable configuration and receives the stored
				// query listener.
				if ((mRightSideMode & RIGHT_MODE_SEARCH) == RIGHT_MODE_SEARCH) {
					searchItem = menu.findItem(R.id.action_search);
					
					menu.findItem(R.id.action_search).setVisible(true);
					
					final SearchManager searchManager = (SearchManager) mContext.getSystemService(android.content.Context.SEARCH_SERVICE);
					searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
					searchView.setSearchableInfo(searchManager.getSearchableInfo(mContext.getComponentName()));
					searchView.setOnQueryTextListener(mOnQueryTextListener);
					searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Losing focus collapses the search item and clears the query without
							// submitting it. Gaining focus closes whichever drawer is open on
							// either side.
							if (hasFocus == false) {
								menu.findItem(R.id.action_search).collapseActionView();
								searchView.setQuery("", false);
							}
							else {
								if ((mContext.getmDrawerToggle() != null) && (mContext.getDrawerLayout() != null) 
										&& (mContext.getDrawerLayout().isDrawerVisible(GravityCompat.END) || mContext.getDrawerLayout().isDrawerOpen(GravityCompat.END)))
									mContext.getDrawerLayout().closeDrawer(GravityCompat.END);
								
								if ((mContext.getmDrawerToggle() != null) && (mContext.getDrawerLayout() != null) 
										&& (mContext.getDrawerLayout().isDrawerVisible(GravityCompat.START) || mContext.getDrawerLayout().isDrawerOpen(GravityCompat.START)))
									mContext.getDrawerLayout().closeDrawer(GravityCompat.START);
							}
								
						}
					});
				} else {
					// Collapsing as well as hiding makes sure an expanded search view does not
					// stay open while its item is hidden.
					menu.findItem(R.id.action_search).setVisible(false);
					menu.findItem(R.id.action_search).collapseActionView();
				}
				
				// The custom, share and block items follow one pattern. A stored drawable beats
				// the resource id, a layout id of 0 clears any action view, and the stored
				// listener and title are applied.
				if ((mRightSideMode & RIGHT_CUSTOM_MENU) == RIGHT_CUSTOM_MENU) {
					mCustomMenuItem = menu.findItem(R.id.action_custom);
					mCustomMenuItem.setVisible(true);
					if (mCustomMenuIconDrawable != null)
						mCustomMenuItem.setIcon(mCustomMenuIconDrawable);
					else
						mCustomMenuItem.setIcon(mCustomMenuIcon);
					if (mCustomActionView != 0)
						mCustomMenuItem.setActionView(mCustomActionView);
					else
						mCustomMenuItem.setActionView(null);
					
					mCustomMenuItem.setOnMenuItemClickListener(mCustomOnMenuClickListener);
					mCustomMenuItem.setTitle(mCustomMenuTitle);
				} else
					menu.findItem(R.id.action_custom).setVisible(false);
				
				// The info item always uses the fixed info drawable; only the click listener is
				// configurable, through setUpInfoMenu.
				if ((mRightSideMode & RIGHT_MODE_INFO) == RIGHT_MODE_INFO) {
					mInfoMenuItem = menu.findItem(R.id.action_info);
					mInfoMenuItem.setVisible(true);
					mInfoMenuItem.setIcon(R.drawable.actionbar_info);
					mInfoMenuItem.setOnMenuItemClickListener(mInfoClickListener);
				} else
					menu.findItem(R.id.action_info).setVisible(false);
				
				if ((mRightSideMode & RIGHT_MODE_SHARE) == RIGHT_MODE_SHARE) {
					mShareItem = menu.findItem(R.id.action_share);
					mShareItem.setVisible(true);
					if (mShareIconDrawable != null)
						mShareItem.setIcon(mShareIconDrawable);
					else
						mShareItem.setIcon(mShareIcon);
					if (mShareActionView != 0)
						mShareItem.setActionView(mShareActionView);
					else
						mShareItem.setActionView(null);
					mShareItem.setOnMenuItemClickListener(mShareClickListener);
					mShareItem.setTitle(mShareTitle);
				} else
					menu.findItem(R.id.action_share).setVisible(false);
				
				if ((mRightSideMode & RIGHT_MODE_BLOCK) == RIGHT_MODE_BLOCK) {
					mBlockItem = menu.findItem(R.id.action_block);
					mBlockItem.setVisible(true);
					if (mBlockIconDrawable != null)
						mBlockItem.setIcon(mBlockIconDrawable);
					else
						mBlockItem.setIcon(mBlockIcon);
					if (mBlockActionView != 0)
						mBlockItem.setActionView(mBlockActionView);
					else
						mBlockItem.setActionView(null);
					mBlockItem.setOnMenuItemClickListener(mBlockClickListener);
					mBlockItem.setTitle(mBlockTitle);
				} else
					menu.findItem(R.id.action_block).setVisible(false);
				
				if ((mRightSideMode & RIGHT_MODE_DRAWER) == RIGHT_MODE_DRAWER) {
					if (mContext.getDrawerLayout() != null)
						mContext.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
					menu.findItem(R.id.action_drawer).setVisible(true);
				} else 
					menu.findItem(R.id.action_drawer).setVisible(false);			
			}
		} else {
			// The RIGHT_MODE_NONE branch hides the drawer, search, block, share, custom and
			// search-icon items and collapses the search view.
			menu.findItem(R.id.action_drawer).setVisible(false);
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_block).setVisible(false);
			menu.findItem(R.id.action_share).setVisible(false);
			menu.findItem(R.id.action_custom).setVisible(false);
			
			menu.findItem(R.id.action_search).collapseActionView();
			menu.findItem(R.id.action_search_icon).setVisible(false);
		}
	}
	
	/**
	 * Ignored unless the action bar is in list navigation mode, that is, after a spinner-mode
	 * build.
	 */
	public void selectCentralItem(int position) {
		if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			mActionBar.setSelectedNavigationItem(position);
		}
	}
	
	/**
	 * Returns 0 outside list mode, which looks the same as the first spinner position being
	 * selected.
	 */
	public int getCentralSpinnerSelectedItem() {
		if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			return mActionBar.getSelectedNavigationIndex();
		}
		return 0;
	}
	
	/**
	 * Set by createRightBar when RIGHT_MODE_SEARCH_ICON is on; it is kept separate from
	 * searchItem, which holds the expandable search view.
	 */
	private MenuItem searchItemIcon;
	
	/**
	 * Hides and collapses the item but keeps the query text; closeSearchView clears the text
	 * instead and leaves the item visible.
	 */
	public void hideSearchView() {
		if (searchItem != null) {
			searchItem.setVisible(false);
			searchItem.collapseActionView();
		}
	}
	
	public void closeSearchView() {
		if (searchItem != null && searchView != null) {
			searchItem.collapseActionView();
			searchView.setQuery("", false);
		}
	} 
	
	/**
	 * Expands the item, clears any old query and de-iconifies the view, then requests focus.
	 * Gaining focus triggers the listener that closes both drawers.
	 */
	public void openSearchView() {
		if (searchItem != null && searchView != null) {
			searchItem.expandActionView();
			searchView.setQuery("", false);
			searchView.setFocusable(true);
			searchView.setIconified(false);
		    searchView.requestFocus();
		    searchView.requestFocusFromTouch();
		}
	} 
	
	private OnMenuItemClickListener mBlockClickListener;
	
	/**
	 * Set textview text inside actionbar. Needs function createCentralBar() to
	 * be called to be effective (unless it have been already called).
	 */
	public void setTitle(String title) {
		// Sets the plain text at once; the custom font and color are added only when
		// createCentralBar runs again.
		mActionbarTitle = title;
		mActionBar.setTitle(mActionbarTitle);
	}

	/**
	 * Set textview text inside actionbar. Needs function createCentralBar() to
	 * be called to be effective (unless it have been already called).
	 */
	public void setTitle(int resId) {
		// Only stores the string; unlike setTitle(String) it does not touch the action bar until
		// createCentralBar runs.
		mActionbarTitle = mContext.getResources().getString(resId);
	}

	/**
	 * Implementations are looked up by item title in onOptionsItemSelected and called only while
	 * RIGHT_MODE_MENU_ITEMS is set.
	 */
	public interface OnCustomMenuItemSelected {
		/**
		 * Interface to implement right menu items click behaviors. When
		 * constructing a new instance of this interface, use getItemId() to
		 * perform distinct actions.
		 */
		abstract void onMenuSelected(MenuItem item);
	}
	
}
