/*
 * Shows the photo booth screen for a module. launch picks an action mode from the actionType
 * parameter and requires a non-empty id. It then shows a PhotoBoothGridFragment, given the feature
 * list and the module id, through the fragment manager's back stack. setFeature is how feature
 * codes get into that list before launch.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

public class PhotoBoothModule extends BaseModule {
    public static final String TAG = "photo_booth";
    public static final int ACTION_MODE_SAMPLE = 1;
    public static final int FEATURE_SAMPLE = 100;
    /**
     * Maps actionType values to action mode numbers; "default" is the only entry and maps to 0.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("default", 0);
    }});
    public static final List<String> ALLOWED_FEATURES = Collections.unmodifiableList(new ArrayList<String>() {{
    }});
    int actionMode = 0;

    public PhotoBoothModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // An empty id is rejected the same as a null one, both with a NullPointerException.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String query) {
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        String actionMode = actionParams.get("actionType");
        if (actionMode != null) {
            // A missing key and an unlisted value both give 0: "default" gives 0, and any other
            // text also gives 0 because it is not in the map.
            this.actionMode = ALLOWED_ACTION_MODES.get(actionMode) == null ? 0 : ALLOWED_ACTION_MODES.get(actionMode);
        }
        // launch checks the id itself instead of relying on prepareModule having run; an empty id
        // also fails here.
        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }
        PhotoBoothGridFragment photoBoothGridFragment = new PhotoBoothGridFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("features", this.features);
        args.putString("moduleId", id);
        photoBoothGridFragment.setArguments(args);
        // The module's tag and id go with the fragment; launched is set only after this call
        // returns.
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(photoBoothGridFragment, this.tag, this.id);
        launched = true;

        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        boolean retVal = false;
        // Only FEATURE_SAMPLE (100) is handled; any other code adds nothing and returns false.
        switch (feature) {
            case FEATURE_SAMPLE:
                retVal = setSampleFeature();
                break;
            default:
                break;
        }
        return retVal;
    }

    private boolean setSampleFeature() {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }
}
