/*
 * Finds shown text in the view tree and taps it as a user would, first waiting through
 * AppTestSupport.waitUntil until the text appears. withText searches one root depth-first and
 * skips hidden subtrees. topmost repeats that search over the windows from last to first, so a
 * dialog wins over the activity beneath it. click decides how a found label is tapped, climbing
 * its parents to a list row or a clickable view. It then idles the main looper, so the work the
 * tap posted has run on return.
 */
package us.elrotro.conferenceapp2;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.AppTestSupport.windows;

/** Taps on what the screen shows, as a user does. */
public final class Taps {

    private Taps() {
    }

    /** The screen in the content frame. */
    public static Fragment screen(MainFragmentActivity activity) {
        // Null when the content frame holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the content frame holds this screen. */
    public static <T extends Fragment> T waitForScreen(MainFragmentActivity activity, Class<T> type) {
        waitUntil(() -> type.isInstance(screen(activity)));
        // Reads the frame again after the wait. The cast holds because the wait only ends once the
        // fragment is of this type.
        return type.cast(screen(activity));
    }

    /** The shown view under root with this text, or null. */
    public static TextView withText(View root, String text) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, cuts off its whole subtree from
        // the search.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text, exactly, with case: "Poster" does not match "Poster
        // hall".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this text under root, once it shows; in a list, its row. */
    public static void tap(View root, String text) {
        waitUntil(() -> withText(root, text) != null);
        click(withText(root, text));
    }

    /** Clicks the view, or else the first ancestor that takes clicks: a list's row, a clickable view. */
    private static void click(View view) {
        // The view itself is the first candidate. The climb stops at the hierarchy's top, where
        // the parent is no longer a View.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            // A clickable view that is a list's direct child is left to the branch below, so the
            // list's item listener fires rather than the row's own click.
            if (row.isClickable() && !(row.getParent() instanceof AdapterView)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                // The position and id come from the list itself, as a real tap on that row would
                // give them.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when nothing up to the root took clicks; the found view is then clicked
        // itself.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with this text in the topmost window that shows it (a dialog before the activity). */
    public static void tap(String text) {
        waitUntil(() -> topmost(text) != null);
        click(topmost(text));
    }

    private static TextView topmost(String text) {
        List<View> windows = windows();
        // Searches from the last window back to the first, so the window shown latest wins.
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView found = withText(windows.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
