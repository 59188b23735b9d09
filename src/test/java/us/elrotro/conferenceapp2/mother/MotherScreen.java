/*
 * Reads the conference list the way a user sees it. rows turns the ListView's laid-out children
 * into the texts they show, and emptyView finds the empty-state view beside the list. Both work on
 * views only, not on the adapter, so they see only the rows that are laid out on screen.
 */
package us.elrotro.conferenceapp2.mother;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.List;

/** What the mother's conference list shows. */
final class MotherScreen {

    private MotherScreen() {
    }

    /** The names of the conferences and the sections that the list shows, in order. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View content = row.findViewById(R.id.content_layout);
            if (content == null) {
                continue; // the header
            }
            // A conference row shows content_layout and takes its text from name; a section row
            // hides it and takes its text from section_name, as with the Past events heading.
            int text = content.getVisibility() == View.VISIBLE ? R.id.name : R.id.section_name;
            rows.add(((TextView) row.findViewById(text)).getText().toString());
        }
        return rows;
    }

    /** The list's empty state, beside the list (its rows have views of the same id). */
    static View emptyView(ListView list) {
        ViewGroup screen = (ViewGroup) list.getParent();
        // Precondition: the list's parent holds a child with the id empty_layout, because the loop
        // has no other exit.
        for (int i = 0; ; i++) {
            if (screen.getChildAt(i).getId() == R.id.empty_layout) {
                return screen.getChildAt(i);
            }
        }
    }
}
