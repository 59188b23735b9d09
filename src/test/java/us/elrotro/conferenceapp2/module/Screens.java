/*
 * Static helpers that let the modules' tests act on what the windows from AppTestSupport.windows
 * show. They find views by a predicate, tap list rows, action-bar items and the back key, catch
 * the next started activity, and let animations finish. find walks each window depth-first, skips
 * hidden subtrees, and throws an AssertionError instead of returning null. Apart from settle,
 * these helpers act at once without idling the main looper, so callers wait for the results
 * themselves, usually with AppTestSupport.waitUntil.
 */
package us.elrotro.conferenceapp2.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.function.Predicate;

import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.login.AccountActivity;

import static org.robolectric.Shadows.shadowOf;

/** Finds what the modules' tests tap on screen. */
public final class Screens {

    private Screens() {
    }

    /** The first shown view, in the windows on screen, that matches. */
    public static View find(Predicate<View> match) {
        // Windows are taken in the order that windows() gives them, the reverse of the order in
        // Taps.topmost.
        for (View root : AppTestSupport.windows()) {
            View found = find(root, match);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not on screen");
    }

    /** The shown text view of this text. */
    public static TextView text(String text) {
        // The predicate accepts only TextView instances, so the cast of the result holds.
        return (TextView) find(view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text));
    }

    /** Taps the row of a list (an AdapterView) that shows this text, as a user would. */
    public static void tapRow(String text) {
        // Waits for the text first, because text() does not wait and throws while the list is
        // still loading.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts().contains(text));
        View row = text(text);
        // Climbs to the list's direct child, the row view whose position getPositionForView can
        // give.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the screen's own action of the action bar (the favourite star of an event). */
    public static void tapFavourite(MainFragmentActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // A fresh RoboMenu is filled by the activity's own panel callbacks on each call, so it
        // holds the items of the screen shown now.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Preparing the panel lets the screen set its items' current state before the click.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        ((RoboMenuItem) menu.findItem(R.id.action_custom)).click();
    }

    /** Taps the item of this title in the activity's options menu (the action bar). */
    public static void tapMenu(Activity activity, String title) {
        // Titles are compared as strings through String.valueOf, so a null title reads as "null"
        // and matches nothing real.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Waits for the next activity that the app starts, and takes its intent; the onboarding that
     * the app opens over a visitor's screens (until they sign in or skip it) is passed over.
     */
    public static Intent started(Activity activity) {
        // A one-element array lets the lambda store the result, because a captured local variable
        // must be effectively final.
        Intent[] started = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            // Each poll takes the next intent off the shadow's queue, so a skipped AccountActivity
            // intent is dropped and not seen again.
            started[0] = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as an implicit tel: or send intent, is always
            // accepted.
            return started[0] != null && (started[0].getComponent() == null
                    || !started[0].getComponent().getClassName().equals(AccountActivity.class.getName()));
        });
        return started[0];
    }

    /**
     * Lets the screen's animations (a drawer's slide, a panel's) run to their end: time passes and
     * the windows draw their frames, as a display would.
     */
    public static void settle() {
        // Four frames of 400 ms each let 1600 ms of main-looper time pass in all.
        for (int frame = 0; frame < 4; frame++) {
            for (View root : AppTestSupport.windows()) {
                // Windows not yet laid out are skipped, because Bitmap.createBitmap rejects a zero
                // width or height.
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    // Drawing into a bitmap that is then thrown away runs the draw pass, as a
                    // display frame would.
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                    animate(root);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /** Steps the views' own animations on, as the display's drawing time moves them. */
    private static void animate(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            // An animation on a view that was never drawn is not yet initialized; initializing it
            // needs the view's size and its parent's.
            if (!animation.isInitialized()) {
                View parent = (View) view.getParent();
                animation.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
            }
            // getTransformation at the current animation time moves the animation on, and ends it
            // once its duration has passed; the Transformation itself is discarded.
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                animate(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Opens the screen's drawer on this side (Gravity.START: the menu; END: the filters). */
    public static void openDrawer(int gravity) {
        // false opens the drawer without animating, so it is open as soon as the call returns.
        MainFragmentActivity.getDrawerLayout().openDrawer(gravity, false);
    }

    /** The back key, pressed and let go. */
    public static void back(Activity activity) {
        // Sends both the press and the release, so back handling runs whether it acts on one or
        // the other.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The view of this id nearest to the given one: in it, or in the nearest of its parents. */
    public static View near(View view, int id) {
        // findViewById searches a view and its descendants, so the climb stops at the first
        // ancestor whose subtree holds the id. The first match in that subtree is returned.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static View find(View view, Predicate<View> match) {
        // A view that is not VISIBLE hides its subtree, so none of its children can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
