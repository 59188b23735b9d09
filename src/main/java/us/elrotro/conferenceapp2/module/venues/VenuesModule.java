/*
 * Entry point of the Venues module: it checks that a module id is present, then puts
 * VenuesFragment on the back stack with the feature list and the id as arguments. An actionType
 * parameter is looked up in ALLOWED_ACTION_MODES. setFeature accepts only FEATURE_SAMPLE and adds
 * it to the inherited feature list.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * The main class for Venues module.
 */
public class VenuesModule extends BaseModule {

    public static final String TAG                   = "venues";

    public static final int    ACTION_MODE_SAMPLE = 0x01;

    public static final int FEATURE_SAMPLE = 100;

    public static final Map<String, Integer> ALLOWED_ACTION_MODES;

    static {
        Map<String, Integer> actionModes = new HashMap<>();
        actionModes.put("default", 0);
        // Only "default" maps to a mode, with the value 0. The map is unmodifiable, so any later
        // put throws UnsupportedOperationException.
        ALLOWED_ACTION_MODES = Collections.<String, Integer>unmodifiableMap(actionModes);
    }

    public static final List<String> ALLOWED_FEATURES;

    static {
        List<String> features = new ArrayList<>();
        // The feature list starts empty and cannot be modified.
        ALLOWED_FEATURES = Collections.<String>unmodifiableList(features);
    }

    public VenuesModule(String id, Map<String, String> initParams) {
        super(TAG, id, initParams);
    }

    @Override
    protected void prepareModule(String action) {
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // An empty id is rejected in the same way as a null one, with a NullPointerException in
        // both cases.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    public boolean launch() throws BaseModule.ModuleNotPreparedException {
        // action starts at 0 and changes only when actionType names a known mode, so an absent or
        // unknown type falls back to 0.
        int action = 0;
        String actionType = actionParams.get("actionType");
        if (actionType != null) {
            if (ALLOWED_ACTION_MODES.get(actionType) != null) {
                action = ALLOWED_ACTION_MODES.get(actionType);
            }
        }
        // the module id is required
        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }

        //start the fragment that handles the Venues Module
        VenuesFragment venuesFragment = new VenuesFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("features", features);
        // The module id is passed under the key "moduleId".
        bundle.putString("moduleId", id);
        venuesFragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(venuesFragment, tag, id);
        // launched is set only after the fragment replacement has been requested, so an exception
        // thrown above leaves it false.
        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        switch (feature) {
            case FEATURE_SAMPLE:
                return setSampleFeature();
            default:
                return false;
        }
    }

    private boolean setSampleFeature() {
        // FEATURE_SAMPLE is 100; setFeature returns false for any other value and leaves the list
        // unchanged.
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }
}
