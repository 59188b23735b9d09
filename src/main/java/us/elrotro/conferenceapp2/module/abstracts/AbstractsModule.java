/*
 * Entry point of the abstracts module. launch checks the module id and reads an optional
 * actionType from the action parameters. It then opens an AbstractsMainList fragment, passing the
 * feature list and module id as arguments, pushes it onto the back stack and marks the module
 * launched. setFeature accepts only the sample feature code. A single shared Retrofit ApiService
 * is created lazily for the module's network calls.
 */
package us.elrotro.conferenceapp2.module.abstracts;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.abstracts.fragment.AbstractsMainList;

public class AbstractsModule extends BaseModule {

    //region Constants
    public static final String TAG = "abstract";

    /**
     * setSampleFeature adds the literal 100 to the feature list, which matches this code.
     */
    public static final int FEATURE_SAMPLE = 100;

    /**
     * Maps an "actionType" string to a mode code; the only entry is "default" mapped to 0, and the
     * map cannot be modified.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    //endregion
    static {
        Map<String, Integer> aMap = new HashMap<>();

        aMap.put("default", 0);

        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
    }

    /**
     * Shared by all instances and created on the first getApiService call.
     */
    private static ApiService mApiService;

    /**
     * Standard Module constructor.
     *
     * @param id           unique identifier of module in app
     * @param actionParams action parameters
     */
    public AbstractsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule() {
        // A null or empty id is rejected with a NullPointerException.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    public boolean launch()
            throws ModuleNotPreparedException {
        // Stays 0 when "actionType" is absent or is not a key in ALLOWED_ACTION_MODES.
        int actionType = 0;

        if (actionParams.get("actionType") != null &&
                ALLOWED_ACTION_MODES.get(actionParams.get("actionType")) != null) {
            actionType =
                    ALLOWED_ACTION_MODES.get(actionParams.get("actionType"));
        }
        // Unlike prepareModule, launch reports a missing id as ModuleNotPreparedException.
        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }
        AbstractsMainList fragment = new AbstractsMainList();
        Bundle args = new Bundle();

        // The fragment reads the feature codes under "features" and the module id under
        // "moduleId".
        args.putIntegerArrayList("features",
                features);
        args.putString("moduleId", id);
        fragment.setArguments(args);
        // The fragment is added to the back stack, so Back returns to the previous screen.
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        // Unknown feature codes return false and leave the feature list unchanged.
        switch (feature) {
            case FEATURE_SAMPLE:
                return setSampleFeature();
            default:
                return false;
        }
    }

    /**
     * Set sample feature.
     *
     * @return true if accepted
     */
    private boolean setSampleFeature() {
        getFeatures().
                add(100);

        return true;
    }

    /**
     * Prepare module.
     *
     * @param id Separate module ID
     */
    @Override
    protected void prepareModule(String id) {
        if (this.id == null || this.id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }


    public static void getConfiguration() {
    }

    public static ApiService getApiService() {
        // Built from the application's Retrofit instance on the first call and reused afterwards.
        if(mApiService == null) {
            mApiService = ((HomeApplication)HomeApplication.getContext()).getRetrofit().create(ApiService.class);
        }

        return mApiService;
    }
}
