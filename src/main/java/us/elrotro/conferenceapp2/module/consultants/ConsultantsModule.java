/*
 * Launches the consultants screen for one module id. launch maps the "actionType" parameter to an
 * action mode, builds the list fragment with the module id, features and an optional
 * "consultant_id", and shows it through CustomFragmentManager. Only the FEATURE_SAMPLE feature is
 * accepted, and preparation only checks that the id is present.
 */
package us.elrotro.conferenceapp2.module.consultants;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;

public class ConsultantsModule extends BaseModule {
    public static final String TAG = "consultants";

    public static final int FEATURE_SAMPLE = 100;
    public static final int ACTION_MODE_SAMPLE = 1;
    /**
     * Maps actionType strings to modes; "default" is the only key, mapped to 0.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;

    static {
        Map<String, Integer> aMap = new HashMap<String, Integer>();
        aMap.put("default", 0);
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
    }

    /**
     * Empty and unmodifiable, so no feature names are listed here.
     */
    public static final List<String> ALLOWED_FEATURES;
    static {
        List<String> aList = new ArrayList<String>();
        ALLOWED_FEATURES = Collections.unmodifiableList(aList);
    }
    int actionMode = 0;

    public ConsultantsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        // A missing actionType keeps the current mode; an unknown one falls back to mode 0.
        String actionParam = actionParams.get("actionType");
        if(actionParam != null) {
            Integer tempActionMode = ALLOWED_ACTION_MODES.get(actionParam);
            actionMode = (tempActionMode == null) ? 0 : tempActionMode;
        }
        // Checked after the mode lookup but before any fragment is built, so a missing id launches
        // nothing.
        if (id == null || id.equals(""))
            throw new ModuleNotPreparedException("id cannot be null");
        BaseProgressFragment fragment;
        // Every mode reaches the default branch, so the list fragment is always the one shown.
        switch (actionMode) {

            default: {
                fragment = new ConsultantsListFragment();
            }
        }
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList("features", features);
        arguments.putString("moduleId", id);
        // May be null; the list fragment reads it in onCreate to jump straight to that
        // consultant's chat.
        arguments.putString("consultant_id", actionParams.get("consultant_id"));
        fragment.setArguments(arguments);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        launched = true;
        return true;
    }

    /**
     * Accepts only FEATURE_SAMPLE, which it adds to the feature list; any other value returns
     * false and changes nothing.
     */
    @Override
    public boolean setFeature(int feature) {
        switch (feature) {
            case FEATURE_SAMPLE:
                return setSampleFeature();
        }
        return false;
    }

    private boolean setSampleFeature() {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }

    /**
     * Notification data is ignored; this module needs no preparation from it.
     */
    @Override
    protected void prepareModule(String notyficationData) {

    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // A null or empty id is reported as a NullPointerException.
        if (id == null || id.equals(""))
            throw new NullPointerException("id cannot be null");
    }
}
