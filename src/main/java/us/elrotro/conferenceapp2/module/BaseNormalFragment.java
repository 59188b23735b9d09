/*
 * Serves as a base fragment that reads its module id and feature list from its arguments. It
 * builds an ActionBarHelper with a menu icon, a text title and no right-hand control, and titles
 * it with the module's name. It forwards options menu events to the helper and closes the
 * activity's drawer after activity creation and on activity results. It also offers preset image
 * loader option sets for subclasses and records whether it is attached.
 */
package us.elrotro.conferenceapp2.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;

public class BaseNormalFragment extends BaseFragment {

	/**
	 * Starts as "" but is overwritten by parseFromBundle whenever arguments exist, and
	 * Bundle.getString gives null if the key is absent.
	 */
	protected String mModuleId = "";
	protected ArrayList<Integer> mFeatures;
	protected ActionBarHelper actionBarHelper;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows transparent placeholders while loading, for empty URIs and on failure. Each preset
	 * fades in over 250 ms only for images loaded from the network, and decodes to RGB_565 (2
	 * bytes per pixel, no alpha) at the exact target size.
	 */
	protected DisplayImageOptions optionsTransparent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
	.displayer(new FadeInBitmapDisplayer(250, true, false, false)).showImageForEmptyUri(android.R.color.transparent)
	.showImageOnFail(android.R.color.transparent).showImageOnLoading(android.R.color.transparent).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * The same as the transparent preset but with white placeholders.
	 */
	protected DisplayImageOptions optionsWhite = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
	.displayer(new FadeInBitmapDisplayer(250, true, false, false))
	.showImageForEmptyUri(R.color.white)
	.showImageOnLoading(R.color.white)
	.showImageOnFail(R.color.white)
	.bitmapConfig(Bitmap.Config.RGB_565).build();


	/**
	 * Has no placeholders, so the view keeps whatever it showed until the image arrives.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
	.displayer(new FadeInBitmapDisplayer(250, true, false, false))
	.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * resetViewBeforeLoading clears the view before each load, so a reused list row does not
	 * briefly show its previous image.
	 */
	protected DisplayImageOptions listOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
	.displayer(new FadeInBitmapDisplayer(250, true, false, false))
	.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();

	/**
	 * Both memory and disk caching are off, so every display loads the image again.
	 */
	protected DisplayImageOptions noCacheoptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
	.displayer(new FadeInBitmapDisplayer(250, true, false, false))
	.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Set true in onAttach and false at the end of onDetach.
	 */
	private boolean isAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the title lookup below, which depends on mModuleId.
		parseFromBundle();

		actionBarHelper = new ActionBarHelper(MainFragmentActivity.getActivity());
		actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_MENU_ICON);
		actionBarHelper.setCentralFlag(ActionBarHelper.CENTRAL_MODE_TEXTVIEW);
		actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_NONE);

		// Any exception from the module lookup or getName is printed and swallowed, so the helper
		// is still created, only without a title.
		try {
			actionBarHelper.setTitle(ModuleModel.get(mModuleId).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Called after the three flags and the title are set.
		actionBarHelper.onCreate();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actionBarHelper.hideActionBarProgress();

		// Closes the drawer 100 ms later, on the looper of the thread that calls
		// onActivityCreated.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);				
			}
		}, 100);

	}

	/**
	 * Leaves both fields unchanged when there are no arguments; subclasses may override it, and
	 * onCreate calls it first.
	 */
	protected void parseFromBundle() {
		final Bundle args = getArguments();

		if (args != null) {
			mFeatures = args.getIntegerArrayList(BaseModule.FEATURES);
			mModuleId =  args.getString(BaseModule.MODULE_ID);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// The helper adds its items before the superclass call.
		actionBarHelper.onCreateOptionsMenu(menu, inflater);
		super.onCreateOptionsMenu(menu,inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true whatever the helper does, which marks every item as handled so it is
		// not passed to later fragments.
		actionBarHelper.onOptionsItemSelected(item);
		return true;
	}


	public boolean isAttached() {
		return isAttached;
	}


	@Override
	public void onDetach() {
		// The progress indicator is hidden while the helper can still reach the activity, before
		// the superclass detaches.
		actionBarHelper.hideActionBarProgress();
		super.onDetach();
		isAttached = false;
	}
	
	@Override
	public void onDestroyView() {
		// The search view is hidden before the fragment's view is torn down.
		actionBarHelper.hideSearchView();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}


	public String getmModuleId() {
		return mModuleId;
	}

}
