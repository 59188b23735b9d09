/*
 * Module entry point that checks its id and opens PartnersListFragment for it. launch maps the
 * "actionType" parameter to a mode through ALLOWED_ACTION_MODES; unknown or missing types leave
 * mode 0. Every mode takes the same branch, which passes the features and module id to the
 * fragment and adds it to the back stack. setFeature accepts only FEATURE_SAMPLE.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;

public class PartnersModule extends BaseModule {
    public static final String TAG = "partners";
    public static final int FEATURE_SAMPLE = 100;
    public static final int ACTION_MODE_SAMPLE = 1;

    /**
     * Maps actionType names to modes; only "default" exists, mapped to 0, and the unmodifiable
     * wrapper blocks changes after static init.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    public static final List<String> ALLOWED_FEATURES;

    static {
        Map<String, Integer> allowedActionModes = new HashMap<>();
        allowedActionModes.put("default", 0);
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(allowedActionModes);

        List<String> allowedFeatures = new ArrayList<>();
        ALLOWED_FEATURES = Collections.unmodifiableList(allowedFeatures);
    }

    /**
     * Kept from the last launch; stays 0 when no actionType is given.
     */
    int actionMode = 0;

    public PartnersModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }


    @Override
    protected void prepareModule() throws NullPointerException {
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String eventName) {

    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        // actionParams is read without a null check. For example, an actionType of "list" is not
        // in the map, so the mode becomes 0.
        String actionType = actionParams.get("actionType");
        if (actionType != null) {
            actionMode = ALLOWED_ACTION_MODES.get(actionType) == null ? 0 : ALLOWED_ACTION_MODES.get(actionType);
        }

        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }

        // With no case labels, every mode, including 0, takes the default branch.
        switch (actionMode) {
            default:
                BaseProgressFragment fragment = new PartnersListFragment();
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("features", features);
                bundle.putString("moduleId", id);
                fragment.setArguments(bundle);
                CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
                break;
        }
        // Set only after the fragment has been handed to the fragment manager.
        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        switch (feature) {
            case FEATURE_SAMPLE: {
                return setSampleFeature();
            }

            default:
                return false;
        }
    }

    private boolean setSampleFeature() {
        boolean result = false;
        getFeatures().add(FEATURE_SAMPLE);
        result = true;
        return result;
    }
}
