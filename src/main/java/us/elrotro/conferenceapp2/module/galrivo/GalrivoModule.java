/*
 * Opens the map screen for this module: launch reads an optional actionType, rejects a null or
 * empty id, then puts the module id and the feature list into a Bundle for a new GalriVoFragment.
 * CustomFragmentManager replaces the current fragment with it, adds it to the back stack and
 * launch sets launched. The three-argument constructor adds FEATURE_SAMPLE at once; setFeature can
 * add it later.
 */
package us.elrotro.conferenceapp2.module.galrivo;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.galrivo.fragment.GalriVoFragment;

public class GalrivoModule extends BaseModule {

    public static final String TAG = "interactive_maps";
    private static final int FEATURE_SAMPLE = 100;

    /**
     * Maps actionType strings to mode numbers; only "default" maps to 0. The map is wrapped
     * unmodifiable, so a later put throws UnsupportedOperationException.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    static {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put("default", 0);
        // a mapping for each mode of this module

        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
    }

    public static final List<String> ALLOWED_FEATURES;
    static {
        List<String> list = new ArrayList<String>();
        // list of allowed features

        ALLOWED_FEATURES = Collections.unmodifiableList(list);
    }

    /**
     * Passes the fixed TAG first and this constructor's tag argument where the three-argument form
     * passes id. It adds no sample feature.
     */
    public GalrivoModule(String tag, Map<String, String> ap) {
        super(TAG, tag, ap);
    }

    public GalrivoModule(String tag, String id, Map<String, String> ap) {
        super(tag, id, ap);
        setSampleFeature();
    }

    @Override
    protected void prepareModule(){
        // An empty id is rejected the same way as null.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {

        String actionType = actionParams.get("actionType");
        int actionMode = 0;
        // A missing actionType, or one not in ALLOWED_ACTION_MODES, leaves the mode at 0.
        if(actionType != null && ALLOWED_ACTION_MODES.get(actionType) != null) {
            actionMode = ALLOWED_ACTION_MODES.get(actionType);
        }

        // This check runs before any fragment is built, so a missing id pushes nothing onto the
        // back stack.
        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }

        GalriVoFragment galriVoFragment = new GalriVoFragment();

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("features", features);
        bundle.putString("moduleId", id);

        galriVoFragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(galriVoFragment, tag, id);
        launched = true;

        return true;
    }

    @Override
    public boolean setFeature(int feature){
        switch (feature){
            case FEATURE_SAMPLE: return setSampleFeature();
        }
        return false;
    }

    private boolean setSampleFeature(){
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }

    @Override
    protected void prepareModule(String baseUrl) {

    }
}
