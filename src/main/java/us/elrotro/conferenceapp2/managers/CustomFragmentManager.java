/*
 * Wraps the support FragmentManager of MainFragmentActivity so screens are added, replaced and
 * removed in the content_frame container, and mirrors each add or replace in a local list of
 * tag/id entries. Every add and replace transaction is committed with commitAllowingStateLoss and
 * put on the real back stack. Entries from the add methods and replaceWithoutAddingToBackStack are
 * flagged false, and those from the replace...AndAddToBackStack methods are flagged true. Most
 * methods do nothing unless the activity reports running and not in background. getLastFragmentTag
 * and getLastFragmentId read the local list, while getLastFragment and getBackStackEntryCount
 * query the real FragmentManager.
 */
package us.elrotro.conferenceapp2.managers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.utils.CustomLog;

public class CustomFragmentManager {

    /**
     * Process-wide singleton. Both initialize and getInstance create it on demand, so getInstance
     * works without a prior initialize.
     */
    private static CustomFragmentManager instance;

    /**
     * Local record of transactions in commit order, newest last. Only methods of this class change
     * it, so a back press handled elsewhere leaves it unchanged and its size can differ from
     * getBackStackEntryCount.
     */
    private List<FragmentIdent> stack;

    private static final String LOG_TAG = CustomFragmentManager.class.getName();

    /**
     * Unlike getInstance, it logs whether it created the instance; calling it twice is harmless.
     */
    public static void initialize() {
        if (instance == null) {
            instance = new CustomFragmentManager();
            CustomLog.debug(LOG_TAG, "Initialized.");
        } else {
            CustomLog.debug(LOG_TAG, "Already initialized.");
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static CustomFragmentManager getInstance() {
        if (instance == null) {
            instance = new CustomFragmentManager();
        }
        return instance;
    }

    private CustomFragmentManager() {
        stack = new ArrayList<>();
    }

    /**
     * One local stack entry: the tag the fragment was committed with, a caller-chosen id, and
     * whether it came from one of the replace...AndAddToBackStack methods. The flag is read only
     * by clearLastItemFromStack.
     */
    private class FragmentIdent {
        private String mTag;
        private boolean isInBackStack;
        private String mId;

        FragmentIdent(String tag, String id, boolean isInBackStack) {
            setTag(tag);
            setId(id);
            setInBackStack(isInBackStack);
        }

        public String getTag() {
            return mTag;
        }

        public void setTag(String mTag) {
            this.mTag = mTag;
        }

        public boolean isInBackStack() {
            return isInBackStack;
        }

        public void setInBackStack(boolean isInBackStack) {
            this.isInBackStack = isInBackStack;
        }

        public String getId() {
            return mId;
        }

        public void setId(String mId) {
            this.mId = mId;
        }
    }

    /**
     * Removes the fragment, pops the top back stack entry and drops the top local entry.
     * clearLastItemFromStack may then dispatch a back key press if the new top entry is flagged
     * false. popBackStack is asynchronous, so the pop runs after this method returns.
     */
    public void remove(Fragment fragmentToBeRemoved) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragmentToBeRemoved)
                    .commitAllowingStateLoss();
            MainFragmentActivity.getActivity().getSupportFragmentManager().popBackStack();
            clearLastItemFromStack();
        }
    }

    /**
     * Performs the same removal and pop as remove but leaves the local stack untouched, so the
     * local entry for the removed fragment stays on top.
     */
    public void removeWithoutClear(Fragment fragmentToBeRemoved) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragmentToBeRemoved)
                    .commitAllowingStateLoss();
            MainFragmentActivity.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * removeStack chooses remove, which also drops the top local entry and may send a back press,
     * or removeWithoutClear. The new fragment is then added over content_frame with a back stack
     * entry and recorded locally, flagged false. Example: with A flagged true and local [A, B],
     * removing B with removeStack true gives [A] and then [A, C]; with removeStack false it gives
     * [A, B, C].
     */
    public void addAndRemove(Fragment fragmentToBeAdded, Fragment fragmentToBeRemoved,
                             String tag, String id, boolean removeStack) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            if (removeStack) {
                remove(fragmentToBeRemoved);
            } else {
                removeWithoutClear(fragmentToBeRemoved);
            }
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addFragment: " + tag);
        }
    }

    /**
     * Removes the current fragment, pops once and drops the top local entry. It then shows
     * replacement with args through replaceAndAddToBackStack, using tag as both the tag and the id
     * of the new local entry.
     */
    public void refreshFragment(Fragment fragmentToBeRemoved, Fragment replacement,
                                String tag, Bundle args) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragmentToBeRemoved)
                    .commitAllowingStateLoss();
            MainFragmentActivity.getActivity().getSupportFragmentManager().popBackStack();
            clearLastItemFromStack();
            // setArguments has to come before the commit below, because a fragment that is already
            // active rejects new arguments.
            replacement.setArguments(args);
            CustomFragmentManager.getInstance().replaceAndAddToBackStack(replacement, tag, tag);
        }
    }

    /**
     * Follows the same flow as addAndRemove, with slide-top and slide-bottom animations. The last
     * two animations run when this entry is popped.
     */
    public void addAndRemoveWithVerticalAnimation(Fragment fragmentToBeAdded,
                                                  Fragment fragmentToBeRemoved,
                                                  String tag, String id,
                                                  boolean removeStack) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            if (removeStack) {
                remove(fragmentToBeRemoved);
            } else {
                removeWithoutClear(fragmentToBeRemoved);
            }
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fragment_slide_top_enter, R.anim.fragment_slide_top_exit,
                            R.anim.fragment_slide_bottom_enter, R.anim.fragment_slide_bottom_exit)
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addWithVerticalAnimationFragment: " + tag);
        }
    }

    /**
     * Horizontal counterpart of the vertical variant. It uses the left slides for the forward
     * transaction and the right slides for pops.
     */
    public void addAndRemoveWithHorizontalAnimation(Fragment fragmentToBeAdded,
                                                    Fragment fragmentToBeRemoved,
                                                    String tag, String id,
                                                    boolean removeStack) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            if (removeStack) {
                remove(fragmentToBeRemoved);
            } else {
                removeWithoutClear(fragmentToBeRemoved);
            }
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addWithHorizontalAnimationFragment: " + tag);
        }
    }

    /**
     * The two-argument setCustomAnimations sets only enter and exit animations, so popping this
     * entry runs no custom animation.
     */
    public void addAndRemoveWithAnimation(Fragment fragmentToBeAdded,
                                          Fragment fragmentToBeRemoved,
                                          String tag, String id,
                                          boolean removeStack) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            if (removeStack) {
                remove(fragmentToBeRemoved);
            } else {
                removeWithoutClear(fragmentToBeRemoved);
            }
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.transition_in_anim, R.anim.transition_out_anim)
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addWithHorizontalAnimationFragment: " + tag);
        }
    }

    /**
     * add keeps the current fragment in content_frame underneath the new one, and
     * addToBackStack(null) lets the back key undo the add. The local entry is flagged false.
     */
    public void add(Fragment fragmentToBeAdded, String tag, String id) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addFragment: " + tag);
        }
    }

    /**
     * Vertical slide version of add; pops use the bottom slides.
     */
    public void addWithVerticalAnimation(Fragment fragmentToBeAdded, String tag, String id) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fragment_slide_top_enter, R.anim.fragment_slide_top_exit,
                            R.anim.fragment_slide_bottom_enter, R.anim.fragment_slide_bottom_exit)
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addWithVerticalAnimationFragment: " + tag);
        }
    }

    /**
     * Horizontal slide version of add, with right slides on pop.
     */
    public void addWithHorizontalAnimation(Fragment fragmentToBeAdded, String tag, String id) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addWithHorizontalAnimationFragment: " + tag);
        }
    }

    /**
     * Version of add with only enter and exit animations.
     */
    public void addWithAnimation(Fragment fragmentToBeAdded, String tag, String id) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.transition_in_anim, R.anim.transition_out_anim)
                    .add(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "addWithHorizontalAnimationFragment: " + tag);
        }
    }

    /**
     * Replaces whatever is in content_frame, and the transaction is still put on the back stack
     * under tag. The local entry is flagged false, which makes clearLastItemFromStack send a back
     * press when this entry becomes the top.
     */
    public void replaceWithoutAddingToBackStack(Fragment fragmentToBeAdded, String tag, String id) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "replaceWithoutAddingToBackStack: " + tag);
        }
    }

    /**
     * Same as replaceWithoutAddingToBackStack but checks only isRunning, so it also commits while
     * the activity is in background. commitAllowingStateLoss avoids the exception a normal commit
     * throws after state has been saved.
     */
    public void replaceWithoutAddingToBackStackInBackground(Fragment fragmentToBeAdded,
                                                            String tag, String id) {
        if (MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, false));
            CustomLog.debug(LOG_TAG, "replaceWithoutAddingToBackStack: " + tag);
        }
    }

    /**
     * Replaces content_frame, names the back stack entry by tag and flags the local entry true.
     * clearLastItemFromStack therefore sends no back press when this entry becomes the top again.
     */
    public void replaceAndAddToBackStack(Fragment fragmentToBeAdded, String tag, String id) {
        if (MainFragmentActivity.isRunning() || !MainFragmentActivity.isInBackground()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, true));
            CustomLog.debug(LOG_TAG, "replaceAndAddToBackStack: " + tag);
        }
    }

    /**
     * Vertical slide version of replaceAndAddToBackStack, guarded by running and not in
     * background.
     */
    public void replaceWithVerticalAnimationAndAddToBackStack(Fragment fragmentToBeAdded,
                                                              String tag, String id) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fragment_slide_top_enter, R.anim.fragment_slide_top_exit,
                            R.anim.fragment_slide_bottom_enter, R.anim.fragment_slide_bottom_exit)
                    .replace(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, true));
            CustomLog.debug(LOG_TAG, "replaceWithVerticalAnimationAndAddToBackStack: " + tag);
        }
    }

    /**
     * Horizontal slide version; the local entry is flagged true.
     */
    public void replaceWithHorizontalAnimationAndAddToBackStack(Fragment fragmentToBeAdded,
                                                                String tag, String id) {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                    .replace(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, true));
            CustomLog.debug(LOG_TAG, "replaceWithHorizontalAnimationAndAddToBackStack: " + tag);
        }
    }

    /**
     * Replace with only enter and exit animations; the local entry is flagged true.
     */
    public void replaceWithAnimationAndAddToBackStack(Fragment fragmentToBeAdded, String tag, String id) {
        if (!MainFragmentActivity.isInBackground() || MainFragmentActivity.isRunning()) {
            MainFragmentActivity.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.transition_in_anim, R.anim.transition_out_anim)
                    .replace(R.id.content_frame, fragmentToBeAdded, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            stack.add(new FragmentIdent(tag, id, true));
            CustomLog.debug(LOG_TAG, "replaceWithHorizontalAnimationAndAddToBackStack: " + tag);
        }
    }

    /**
     * Reads the local stack, not the FragmentManager. It returns an empty string when the stack is
     * empty, whereas getLastFragmentId returns null.
     */
    public String getLastFragmentTag() {
        if (stack.size() > 0) {
            return stack.get(stack.size() - 1).getTag();
        }
        return "";
    }

    /**
     * Returns the fragment currently shown in the content frame. Returns null when the back stack
     * is empty.
     */
    public Fragment getLastFragment() {
        // The count comes from the real back stack, so a fragment sitting in content_frame with no
        // back stack entries still yields null.
        int stackCount =
                MainFragmentActivity.getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (stackCount > 0) {
            return MainFragmentActivity.getActivity().getSupportFragmentManager().findFragmentById(
                    R.id.content_frame);
        }
        return null;
    }

    /**
     * Looks up the tag given at add or replace time; it returns null if no fragment has that tag.
     */
    public Fragment getFragmentByTag(String tag) {
        return MainFragmentActivity.getActivity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    public String getLastFragmentId() {
        if (stack.size() > 0) {
            return stack.get(stack.size() - 1).getId();
        }
        return null;
    }

    /**
     * Returns the real back stack size and logs it on every call; removeLastElement uses it in its
     * guard.
     */
    public int getBackStackEntryCount() {
        int stackCount =
                MainFragmentActivity.getActivity().getSupportFragmentManager().getBackStackEntryCount();
        CustomLog.debug(LOG_TAG, "Items in Back Stack: " + stackCount);
        return stackCount;
    }

    public int getLocalStackCount() {
        CustomLog.debug(LOG_TAG, "Items in Local Stack: " + stack.size());
        return stack.size();
    }

    /**
     * popBackStackImmediate runs each pop synchronously, so the count drops on every pass and the
     * loop ends at zero.
     */
    public void clearStack() {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning()) {
            FragmentManager fragmentManager = MainFragmentActivity.getActivity().getSupportFragmentManager();
            while (fragmentManager.getBackStackEntryCount() != 0) {
                fragmentManager.popBackStackImmediate();
            }
        }
        // The local list is cleared even when the activity is not running or is in background.
        // Afterwards it can be empty while the real back stack still has entries.
        if (stack.size() > 0) {
            try {
                stack.clear();
            }catch(UnsupportedOperationException e) {
                CustomLog.debug(LOG_TAG, "Cannot clear stack!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Pops the last back stack entry and drops the top local entry to keep the two in step.
     */
    public void removeLastElement() {
        if (!MainFragmentActivity.isInBackground() && MainFragmentActivity.isRunning() && getBackStackEntryCount() > 0) {
            MainFragmentActivity.getActivity().getSupportFragmentManager().popBackStack();
            // The local stack may already be empty, so the size check avoids an
            // IndexOutOfBoundsException.
            if (stack.size() > 0) {
                stack.remove(stack.size() - 1);
            }
        }
    }

    /**
     * Drops the top local entry without touching the FragmentManager. If an entry remains and it
     * is flagged false, a back key down and up pair is dispatched to the activity so its back
     * handling runs once more. Example: [A(true), B(false), C(true)] becomes [A, B], and because B
     * is false a back press is sent; [A(true), C] becomes [A] and nothing is sent. An empty stack
     * does nothing.
     */
    public void clearLastItemFromStack() {
        if (stack.size() > 0) {
            stack.remove(stack.size() - 1);
            if (stack.size() != 0 && !stack.get(stack.size() - 1).isInBackStack()) {
                MainFragmentActivity.getActivity().dispatchKeyEvent(
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                MainFragmentActivity.getActivity().dispatchKeyEvent(
                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
    }
}
