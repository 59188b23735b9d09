// Stand-in for betterpickers' TimePickerBuilder (see TimePickerDialogFragment): shows the picker
// dialog with the given style for the handlers added.
package com.doomonafireball.betterpickers.timepicker;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class TimePickerBuilder {

    private FragmentManager manager;
    private int styleResId;
    private final List<TimePickerDialogFragment.TimePickerDialogHandler> handlers = new ArrayList<>();

    public TimePickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public TimePickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public TimePickerBuilder addTimePickerDialogHandler(TimePickerDialogFragment.TimePickerDialogHandler handler) {
        handlers.add(handler);
        return this;
    }

    public void show() {
        // The reference passed on is always 0 here; betterpickers passes the value given to
        // setReference.
        TimePickerDialogFragment.newInstance(0, styleResId, handlers).show(manager, "time_dialog");
    }
}
