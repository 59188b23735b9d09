// Stand-in for betterpickers' time picker dialog (the served aar's resources need a library that no
// registry serves): the platform TimePickerDialog in a support DialogFragment.
package com.doomonafireball.betterpickers.timepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

public class TimePickerDialogFragment extends DialogFragment {

    /** Told the picked time: the builder's reference, the hour (0-23) and the minute. */
    public interface TimePickerDialogHandler {
        void onDialogTimeSet(int reference, int hourOfDay, int minute);
    }

    private int reference;
    private int themeResId;
    private List<TimePickerDialogHandler> handlers;

    static TimePickerDialogFragment newInstance(int reference, int themeResId, List<TimePickerDialogHandler> handlers) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.reference = reference;
        fragment.themeResId = themeResId;
        fragment.handlers = handlers;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // The dialog always opens at the current time in 24-hour form, whatever the device's clock
        // setting, whereas betterpickers follows that setting.
        return new TimePickerDialog(getActivity(), themeResId, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (handlers != null) {
                    for (TimePickerDialogHandler handler : handlers) {
                        handler.onDialogTimeSet(reference, hourOfDay, minute);
                    }
                }
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }
}
