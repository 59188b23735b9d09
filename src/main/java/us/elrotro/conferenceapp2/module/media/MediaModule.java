/*
 * Opens the media category screen as a module. launch reads an optional action type, checks the
 * module id, and pushes a MediaCategoryFragment carrying that id onto the back stack through
 * CustomFragmentManager. setFeature accepts only FEATURE_CONTEST.
 */
package us.elrotro.conferenceapp2.module.media;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;

public final class MediaModule extends BaseModule {

    public static final String TAG = "media";

    /**
     * Starts at 0. launch sets it from ALLOWED_ACTION_MODES, and prepareModule(String) sets it to
     * 69 when the argument is not empty.
     */
    int actionMode = 0;
    public static final int ACTION_MODE_SAMPLE = 1;
    /**
     * The only mapping is "default" to 0, and the map cannot be modified.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    static {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put("default", 0);
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
    }
    public static final int FEATURE_CONTEST = 60;
    public static final int FEATURE_SAMPLE = 100;
    /**
     * This list is empty and cannot be modified.
     */
    public static final List<String> ALLOWED_FEATURES;
    static {
        List<String> temp_list = new ArrayList<>();
        ALLOWED_FEATURES = Collections.unmodifiableList(temp_list);
    }

    public MediaModule(String id, Map<String, String> params) {
        super(TAG, id, params);
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        if(id == null || id.equals("")) throw new NullPointerException("id cannot be null");
    }

    @Override
    protected void prepareModule(String id) {
        // Both branches run prepareModule(), which checks the id field and not this argument. The
        // argument only decides whether actionMode is changed.
        if(!id.equals("")) {
            prepareModule();
            this.actionMode = 69;
        } else {
            prepareModule();
        }
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {

        // Check whether there is an action to run:
        String actionType = this.actionParams.get("actionType");
        // An unknown action type falls back to 0, and a missing one leaves actionMode as it was.
        if (actionType != null) this.actionMode = ALLOWED_ACTION_MODES.get(actionType) == null ? 0 : ALLOWED_ACTION_MODES.get(actionType);

        // The id is checked before any fragment is built, so a null or empty id leads to no
        // navigation.
        if(id == null || id.equals("")) throw new ModuleNotPreparedException("id cannot be null");

        Bundle bundle = new Bundle();
        BaseProgressFragment fragment = new MediaCategoryFragment();

        // Pass the module id to the fragment:
        bundle.putString("moduleId", this.id);
        fragment.setArguments(bundle);

        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, this.tag, id);

        this.launched = true;
        return true;

    }

    @Override
    public boolean setFeature(int featureCode) {
        switch (featureCode) {
            case FEATURE_CONTEST: return this.setContestFeature();
            default: return false;
        }
    }

    /**
     * Adds FEATURE_CONTEST to the collection returned by getFeatures and always reports success.
     */
    private boolean setContestFeature() {
        this.getFeatures().add(FEATURE_CONTEST);
        return true;
    }

}
