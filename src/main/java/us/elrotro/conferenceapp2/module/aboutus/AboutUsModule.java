/*
 * Launches the about-us screen as a navigation module. launch reads an optional actionType
 * parameter, requires a non-empty id, then builds an AboutUsFragment with the id and the feature
 * list as arguments and pushes it onto the back stack through CustomFragmentManager. setFeature
 * accepts only FEATURE_SAMPLE.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

public final class AboutUsModule extends BaseModule {

    public static final String TAG = "abouts";

    // ACTION MODES
    public static final int ACTION_MODE_SAMPLE = 1;

    // FEATURES
    public static final int FEATURE_SAMPLE = 100;

    // ALLOWED ACTION MODES
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    /**
     * Only "default" is allowed, and it maps to 0, the same value launch falls back to.
     */
    static
    {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put("default", 0);
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
    }

    // ALLOWED FEATURES
    public static final List<String> ALLOWED_FEATURES;
    /**
     * Wrapped unmodifiable while still empty, so this list always stays empty.
     */
    static
    {
        List<String> aList = new ArrayList<>();
        ALLOWED_FEATURES = Collections.unmodifiableList(aList);
    }

    public AboutUsModule(String rId, Map<String, String> rActionParams) {
        super(TAG, rId, rActionParams);
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // Null and "" are rejected alike.
        if (id == null || id.equals(""))
            throw new NullPointerException("id cannot be null");
    }

    /**
     * Does nothing; its parameter shadows the id field.
     */
    @Override
    protected void prepareModule(String id ){

    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        final String actionTypeStr = actionParams.get("actionType");

        int actionType = 0;
        // An absent or unknown actionType leaves 0, so every case here currently resolves to 0.
        if (actionTypeStr != null && ALLOWED_ACTION_MODES.get(actionTypeStr) != null)
            actionType = ALLOWED_ACTION_MODES.get(actionTypeStr);

        // Same check as prepareModule, but it throws ModuleNotPreparedException instead.
        if (id == null || id.equals(""))
            throw new ModuleNotPreparedException("id cannot be null");

        AboutUsFragment aboutUsFragment = new AboutUsFragment();
        Bundle args = new Bundle();
        // The fragment reads these argument keys, so they must not change here alone.
        args.putString("moduleId", id);
        args.putIntegerArrayList("features", features);
        aboutUsFragment.setArguments(args);

        CustomFragmentManager.getInstance().replaceAndAddToBackStack(aboutUsFragment, tag, id);

        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        switch (feature) {
            case FEATURE_SAMPLE:
                setSampleFeature();
                break;
            default:
                return false;
        }

        return true;
    }

    private boolean setSampleFeature() {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }
}
