/*
 * Module that opens the news list for its id. launch maps the actionType parameter to an action
 * mode and requires a non-empty id. It then opens a NewsListFragment with the features and module
 * id as arguments, and adds it to the back stack. setFeature accepts only FEATURE_SAMPLE, which
 * adds it to the feature list passed on at launch.
 */
package us.elrotro.conferenceapp2.module.news;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

public class NewsModule extends BaseModule{
    public static final String TAG = "social_feed";
    public static final int FEATURE_SAMPLE = 100;
    public static final int ACTION_MODE_SAMPLE = 1;
    /**
     * Only "default" is mapped, to mode 0.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES =
            Collections.unmodifiableMap(
                new HashMap<String, Integer>() {
                    {   put("default", 0);
                    }
                }
            );

    public static final List<String> ALLOWED_FEATURES =
            Collections.unmodifiableList(
                    new ArrayList<String>() {

                    }
            );

    /**
     * Kept between launches: when actionType is absent, the previous mode stays.
     */
    int actionMode = 0;
    public NewsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);

    }

    @Override
    protected void prepareModule(String code) {

    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // An empty id is rejected in the same way as null.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        String action = actionParams.get("actionType");
        if (action != null) {
            // An unknown action name falls back to mode 0.
            actionMode = ALLOWED_ACTION_MODES.get(action) == null ? 0 : ALLOWED_ACTION_MODES.get(action);
        }
        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }
        // Every mode takes the default branch, which opens the list fragment on the back stack
        // under this module's tag and id.
        switch (actionMode) {
            default:
                NewsListFragment fragment = new NewsListFragment();
                Bundle args = new Bundle();
                args.putIntegerArrayList("features",features);
                args.putString("moduleId",id);
                fragment.setArguments(args);
                CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment,tag,id);
                launched = true;
                return true;
        }

    }

    @Override
    public boolean setFeature(int feature) {
        switch (feature) {
            case FEATURE_SAMPLE: {
                return setSampleFeature();
            } default: {
                return false;
            }
        }
    }

    /**
     * Adds 100 to the features list, which launch passes to the fragment under "features".
     */
    private boolean setSampleFeature() {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }
}
