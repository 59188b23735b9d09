package us.elrotro.conferenceapp2.module.favourites;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * Universal class for module.
 * Allows to handle user's interaction with the module and launch it.
 */
public class FavoritesModule extends BaseModule {

    /**
     * Unique module tag
     */
    public static final String TAG = "favorites";

    /**
     * Unique feature identifier (number) and corresponding action mode identifier.
     */
    public static final int FEATURE_SAMPLE = 100;
    /**
     * Only "default" (0) is registered in ALLOWED_ACTION_MODES, so these constants are never
     * selected by launch().
     */
    public static final int ACTION_MODE_SAMPLE = 1;
    public static final int ACTION_MODE_EVENT_DETAILS = 2;

    /**
     * Specific action modes for the module
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    static {
        Map<String, Integer> aMap = new HashMap<String, Integer>();
        aMap.put("default", 0);
        // A missing or unknown actionType keeps the mode at 0.
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
    }

    /**
     * Contains all features available within this module
     */
    public static final List<String> ALLOWED_FEATURES;

    static {
        List<String> aList = new ArrayList<String>();
        // Left empty, so the list of allowed features holds nothing.
        ALLOWED_FEATURES = Collections.unmodifiableList(aList);
    }

    /**
     * @param moduleId Unique module id
     * @param params   Action parameters for the specific module (format: "actionParameter": "value")
     */
    public FavoritesModule(String moduleId, Map<String, String> params) {
        super(TAG, moduleId, params);
        // The sample feature is always added when the module is built.
        setSampleFeature();
    }

    /**
     * Checks that the module id is set
     */
    @Override
    protected void prepareModule() {
        // An empty id is rejected the same way as a null one.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String id) {
    }

    /**
     * Launches the module's main fragment
     *
     * @return <code>true</code> if the module was launched and <code>false</code> otherwise
     * @throws ModuleNotPreparedException
     */
    @Override
    public boolean launch() throws ModuleNotPreparedException {
        int aMode = 0;
        Bundle data;
        String actionType = actionParams.get("actionType");
        if (actionType != null && ALLOWED_ACTION_MODES.get(actionType) != null) {
            // aMode is computed but not passed on to the fragment.
            aMode = ALLOWED_ACTION_MODES.get(actionType);
        }

        if (id == null || id.equals("")) {
            // Checked again at launch because prepareModule(String) performs no validation.
            throw new ModuleNotPreparedException("id cannot be null");
        }

        FavoritesListFragment fragment = new FavoritesListFragment();
        data = new Bundle();
        data.putIntegerArrayList("features", features);
        data.putString("moduleId", id);
        fragment.setArguments(data);

        // The module id serves as the back stack name.
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        launched = true;

        return true;
    }

    /**
     * Sets and processes all features available for this module
     *
     * @param feature Desired feature's id
     * @return <code>true</code> if the feature was successfully set and <code>false</code> otherwise
     */
    @Override
    public boolean setFeature(int feature) {
        switch (feature) {
            case FEATURE_SAMPLE:
                return setSampleFeature();
            default:
                return false;
        }
    }

    /**
     * Adds the sample feature to this module's features
     *
     * @return <code>true</code>
     */
    private boolean setSampleFeature() {
        // Calling this twice adds FEATURE_SAMPLE twice, since nothing checks for duplicates.
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }

}
