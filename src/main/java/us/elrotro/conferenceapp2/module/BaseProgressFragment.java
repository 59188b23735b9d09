/*
 * Base fragment that shows either an indeterminate progress wheel or a content view inside
 * fragment_progress_layout, with an optional empty-state view inflated from a ViewStub. onCreate
 * reads the module id and features from the arguments, then configures the action bar and sets its
 * title from that module. onViewCreated calls ensureContent, which looks up the progress and
 * content containers and shows the wheel until content exists. Subclasses then call setContentView
 * and setContentShown(true) to swap the wheel for their content, optionally with fade animations.
 * onDestroyView drops the view references so that the next view creation looks the containers up
 * again.
 */
package us.elrotro.conferenceapp2.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;

public class BaseProgressFragment extends BaseFragment {
    /**
     * Which of the two containers is currently meant to be visible; setContentShown compares
     * against it to skip transitions that would change nothing.
     */
    private boolean mContentShown;
    private View mProgressContainer;
    private View mContentContainer;
    private View mContentView;
    private boolean mIsContentEmpty = false;
    private CustomProgressWheel progress;
    private int mEmptyImage;
    private String mEmptyText;
    private View mEmptyIv;
    private CustomTextView mEmptyTv;
    private ViewStub mEmptyViewStub;
    private boolean isAttached;
    private View emptyView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Empty URIs, failures and the loading phase all show transparent, and the target view is
     * cleared before each load. The 250 ms fade applies only to images fetched from the network.
     * RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
     */
    protected DisplayImageOptions optionsTransparent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(android.R.color.transparent)
            .showImageOnFail(android.R.color.transparent).displayer(new FadeInBitmapDisplayer(250, true, false, false)).showImageOnLoading(android.R.color.transparent)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();
    protected String mModuleId = "";
    protected ArrayList<Integer> mFeatures;
    /**
     * Same caching and decoding as optionsTransparent, but it shows white while loading, on
     * failure and for empty URIs, and does not clear the view first.
     */
    protected DisplayImageOptions optionsWhite = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .showImageForEmptyUri(R.color.white).showImageOnLoading(R.color.white).showImageOnFail(R.color.white).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * No placeholders and no reset, so a view keeps its previous image until the new one arrives.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Like options, but it clears the view before loading, so a recycled list row does not briefly
     * show an earlier row's image.
     */
    protected DisplayImageOptions listOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();
    protected ActionBarHelper actionBarHelper;
    /**
     * Progress wheel color, parsed in onCreate and applied by ensureContent, which runs later from
     * onViewCreated.
     */
    private int color;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the action bar is set up so that mModuleId is available for the title
        // lookup.
        parseFromBundle();
        actionBarHelper = new ActionBarHelper(MainFragmentActivity.getActivity());
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_MENU_ICON);
        actionBarHelper.setCentralFlag(ActionBarHelper.CENTRAL_MODE_TEXTVIEW);
        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_NONE);

        // A missing or unknown module id makes the lookup throw; the exception is only printed and
        // the title stays unset.
        try {
            actionBarHelper.setTitle(ModuleModel.get(mModuleId).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        color = Color.parseColor("#119dda");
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
        // A Handler created here is bound to the current (UI) thread's looper, so the drawer close
        // runs on that thread about 100 ms later instead of immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
            }
        }, 100L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureContent();
    }

    /**
     * Release the references to the destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        mContentShown = false;
        actionBarHelper.hideSearchView();
        mIsContentEmpty = false;
        mEmptyTv = null;
        mEmptyIv = null;
        // With the containers nulled, ensureContent looks them up again for the next view, and a
        // null mContentView makes that lookup show the progress wheel first.
        mContentView = null;
        mContentContainer = null;
        mProgressContainer = null;
        mEmptyViewStub = null;
        emptyView = null;
        super.onDestroyView();
    }

    /**
     * Get the content view of this fragment. This may be null if no content
     * view has been set.
     */
    public View getContentView() {
        return mContentView;
    }

    public boolean isContentEmpty() {
        return mIsContentEmpty;
    }

    /**
     * Inflate the given layout and use it as the content view.
     */
    public void setContentView(int layoutResID) {
        // No parent is passed to inflate, so the layout_ attributes of the XML root are not
        // applied; the inflated view then goes through setContentView(View).
        setContentView(LayoutInflater.from(getActivity()).inflate(layoutResID, null));
    }

    /**
     * Only stores what to show; nothing appears until setEmptyShown(true). textResId is resolved
     * to a string immediately, so the fragment must be attached.
     */
    public void setupEmptyView(ViewStub emptyViewStub, int textResId, int drawable) {
        mEmptyViewStub = emptyViewStub;
        mEmptyImage = drawable;
        mEmptyText = getString(textResId);
    }

    public void setupEmptyView(ViewStub emptyViewStub, String emptyText, int drawable) {
        mEmptyViewStub = emptyViewStub;
        mEmptyImage = drawable;
        mEmptyText = emptyText;
    }

    public void setEmptyShown(boolean empty) {
        // Without a prior setupEmptyView call this does nothing and isContentEmpty keeps its old
        // value.
        if (mEmptyViewStub != null) {
            if (empty) {
                // ViewStub.inflate works only once, so the inflated view is cached and reused on
                // later calls.
                if (emptyView == null) {
                    emptyView = mEmptyViewStub.inflate();
                }
                mEmptyIv = (ImageView) emptyView.findViewById(R.id.empty_image);
                mEmptyTv = (CustomTextView) emptyView.findViewById(R.id.empty_text);
                mEmptyTv.setText(mEmptyText);
                ((ImageView) mEmptyIv).setBackgroundResource(mEmptyImage);
                mEmptyTv.setFont(1);
            } else {
                // After inflation the stub passes setVisibility on to the view it inflated, which
                // hides the empty view.
                mEmptyViewStub.setVisibility(View.GONE);
            }
            mIsContentEmpty = empty;
        }
    }

    /**
     * Put the given view into the content container, replacing the current
     * content view if there is one.
     *
     * @param v the new content view
     */
    public void setContentView(View v) {
        // Looks the containers up in case this runs before onViewCreated did. If no view exists
        // yet, mContentContainer stays null, fails the instanceof check, and IllegalStateException
        // is thrown.
        ensureContent();
        if (v == null) {
            throw new IllegalArgumentException("Content view can't be null");
        }
        if (mContentContainer instanceof ViewGroup) {
            ViewGroup contentContainer = (ViewGroup) mContentContainer;
            if (mContentView == null) {
                contentContainer.addView(v);
            } else {
                // The new view takes the old one's child position, so the container's other
                // children keep their order.
                int index = contentContainer.indexOfChild(mContentView);
                contentContainer.removeView(mContentView);
                contentContainer.addView(v, index);
            }
            mContentView = v;
        } else {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
    }

    /**
     * Control whether the content is being displayed. You can make it not
     * displayed if you are waiting for the initial data to show in it. During
     * this time an indeterminant progress indicator will be shown.
     *
     * @param shown If true, the content view is shown; if false, the progress
     *              indicator.
     */
    public void setContentShown(boolean shown) {
        setContentShown(shown, true, false);
    }

    /**
     * The second flag forces the state to be applied even if it has not changed; see the private
     * setContentShown.
     */
    public void setContentShownMultiply(boolean shown, boolean multy) {
        setContentShown(shown, true, multy);
    }

    /**
     * Like {@link #setContentShown(boolean)}, but no animation is used when
     * transition to the otherContentView state.
     */
    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false, false);
    }

    public void setContentShownNoAnimationMultiply(boolean shown, boolean multi) {
        setContentShown(shown, false, multi);
    }

    /**
     * Control whether the content is being displayed. You can make it not
     * displayed if you are waiting for the initial data to show in it. During
     * this time an indeterminant progress indicator will be shown.
     *
     * @param shown   If true, the content view is shown; if false, the progress
     *                indicator is shown.
     * @param animate If true, an animation will be used to transition to the new
     *                state.
     * @param force   If true, the containers are looked up first and the state is
     *                applied even when it has not changed.
     */
    private void setContentShown(boolean shown, boolean animate, boolean force) {
        // Repeats the container lookup so that a forced call also works on a recreated view.
        if (force) {
            ensureContent();
        }
        // Example: after ensureContent, mContentShown is false. A later setContentShown(false)
        // returns here, while setContentShownMultiply(false, true) applies the progress state
        // again.
        if (mContentShown == shown && !force) {
            return;
        }
        // Without a view this call does nothing. Because mContentShown is not updated, a later
        // call can still apply the state.
        if (mProgressContainer == null || mContentContainer == null) {
            return;
        }
        mContentShown = shown;
        if (shown) {
            // The wheel is reset and stopped before it fades out.
            progress.setProgress(0);
            progress.stopSpinning();
            if (animate) {
                // The fade-out runs on the wheel itself. Its end listener then hides the progress
                // container and fades the content container in.
                AnimationSet anim2 = CustomAnimationUtils.alphaAndHideAnimation();
                anim2.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view may be destroyed while the animation runs; onDestroyView nulls
                        // these fields, so the listener stops here.
                        if (mProgressContainer == null || mContentContainer == null) {
                            return;
                        }
                        // Hide the progress container
                        mProgressContainer.setVisibility(View.GONE);
                        progress.stopSpinning();
                        progress.setProgress(0);
                        AnimationSet anim1 = CustomAnimationUtils.alphaAndShowAnimationParent();
                        mContentContainer.startAnimation(anim1);
                        // Show the content view
                        mContentContainer.setVisibility(View.VISIBLE);
                    }
                });
                progress.startAnimation(anim2);
            } else {
                // Stop any running animations, then instantly hide the
                // progress container and show the content view
                progress.clearAnimation();
                mContentContainer.clearAnimation();
                mProgressContainer.setVisibility(View.GONE);
                mContentContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // The wheel restarts from zero at once, before any animation, so it is already
            // spinning when it reappears.
            progress.stopSpinning();
            progress.setProgress(0);
            progress.spin();
            if (animate) {
                // Reverse order: the content container fades out first, and only when that ends is
                // the progress container made visible with the wheel fading in.
                AnimationSet anim3 = CustomAnimationUtils.alphaAndHideAnimationParent();
                anim3.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mProgressContainer == null || mContentContainer == null) {
                            return;
                        }
                        // Hide the content view
                        mContentContainer.setVisibility(View.GONE);
                        progress.stopSpinning();
                        progress.setProgress(0);
                        progress.spin();
                        AnimationSet anim1 = CustomAnimationUtils.alphaAndShowAnimation();
                        progress.startAnimation(anim1);
                        // Show the progress container
                        mProgressContainer.setVisibility(View.VISIBLE);
                    }
                });
                mContentContainer.startAnimation(anim3);
            } else {
                // Stop any running animations, then instantly show the
                // progress container and hide the content view
                progress.clearAnimation();
                mContentContainer.clearAnimation();
                mProgressContainer.setVisibility(View.VISIBLE);
                mContentContainer.setVisibility(View.GONE);
            }
        }
    }

    private void ensureContent() {
        // Once both containers are found, later calls return immediately; onDestroyView clears
        // them so that a new view triggers a fresh lookup.
        if (mContentContainer != null && mProgressContainer != null) {
            return;
        }
        View root = getView();
        // Before onCreateView, or after the view is destroyed, there is nothing to look up.
        if (root == null) {
            return;
        }
        mProgressContainer = root.findViewById(R.id.progress_container);
        progress = (CustomProgressWheel) root.findViewById(R.id.progress);
        mContentContainer = root.findViewById(R.id.content_container);
        // Bar, rim, text and contour all use the single color set in onCreate.
        progress.setBarColor(color);
        progress.setRimColor(color);
        progress.setTextColor(color);
        progress.setContourColor(color);

        // Set to true first so that the following setContentShown(false, false, false) sees a
        // change and does not return early; it then shows the wheel instantly, without animation.
        mContentShown = true;
        progress.setProgress(0);
        progress.spin();
        // Show the progress indicator until a content view is set
        if (mContentView == null) {
            setContentShown(false, false, false);
        }
    }

    /**
     * Protected so subclasses can read more arguments. Without arguments, mModuleId stays empty
     * and mFeatures stays null; a bundle that lacks "moduleId" sets mModuleId to null.
     */
    protected void parseFromBundle() {
        Bundle args = getArguments();
        if (args != null) {
            mFeatures = args.getIntegerArrayList("features");
            mModuleId = args.getString("moduleId");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        actionBarHelper.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper's result is ignored; the return value comes only from the superclass.
        actionBarHelper.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * True between onAttach and onDetach.
     */
    public boolean isAttached() {
        return isAttached;
    }

    @Override
    public void onDetach() {
        // The action bar progress is hidden before the fragment detaches.
        actionBarHelper.hideActionBarProgress();
        super.onDetach();
        isAttached = false;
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
