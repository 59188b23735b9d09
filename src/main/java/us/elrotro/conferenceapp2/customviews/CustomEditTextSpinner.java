/*
 * Spinner that reports every one-argument setSelection call to a separate listener, even when that
 * position is already selected.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class CustomEditTextSpinner extends Spinner {

    AdapterView.OnItemSelectedListener listener;

    public CustomEditTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (listener != null) {
            // The listener gets null for parent and view and 0 for id, so it can rely only on
            // position. It is independent of any listener set through setOnItemSelectedListener.
            listener.onItemSelected(null, null, position, 0);
        }
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

}
