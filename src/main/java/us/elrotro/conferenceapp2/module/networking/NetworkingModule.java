/*
 * Opens the networking shoutbox. launch turns actionParams into an action mode and a parameter
 * map, starts an AuthorisationModule with those parameters, and only once that module reports its
 * action finished builds a ShoutboxFragment and pushes it through CustomFragmentManager. The
 * switch in the callback has only a default branch, so every action mode opens the same fragment.
 * setFeature recognises only FEATURE_SAMPLE.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.networking.shoutbox.ShoutboxFragment;

public final class NetworkingModule extends BaseModule {


    public static final String TAG = "networking";

    public static final int ACTION_MODE_SAMPLE = 1;
    public static final int FEATURE_SAMPLE = 100;

    /**
     * Maps actionType strings to mode numbers. Only "default" maps to 0, and launch treats any
     * unknown string as 0 as well.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;

    public static final List<String> ALLOWED_FEATURES;

    static {
        Map<String, Integer> modes = new HashMap<>();
        modes.put("default", 0);
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(modes);

        List<String> features = new ArrayList<>();
        ALLOWED_FEATURES = Collections.unmodifiableList(features);
    }


    private int actionMode = 0;

    public NetworkingModule(String id, Map<String, String> params) {
        super(TAG, id, params);
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // Both an empty id and a null id end in a NullPointerException.
        if(this.id.equals("") || id == null){
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String id) {

    }


    @Override
    public boolean launch() throws ModuleNotPreparedException {
        if(actionParams.get("actionType") != null) {
            // An actionType missing from ALLOWED_ACTION_MODES falls back to mode 0 rather than
            // leaving the previous mode in place.
            this.actionMode = ALLOWED_ACTION_MODES.get(actionParams.get("actionType")) == null ? 0 : ALLOWED_ACTION_MODES.get(actionParams.get("actionType"));
        }
        // The action mode has already been set when an empty id stops the launch with
        // ModuleNotPreparedException.
        if(this.id.equals("") || id == null){
            throw new ModuleNotPreparedException("id cannot be null");
        }

        final Map<String, String> params = new HashMap<String, String>();
        if(actionParams.get("menuType")!=null){
            // Only the exact string "true" adds is_menu_type; any other menuType value is dropped.
            if(actionParams.get("menuType").equals("true")){
                params.put("is_menu_type", "true");
            }
        }

        if(actionParams.get("user_id") != null){
            // A user_id of "0" counts as no user, so it is not forwarded, and the fragment later
            // gets no user_id argument.
            if(!actionParams.get("user_id").equals(String.valueOf(0)))
                params.put("user_id", actionParams.get("user_id"));
        }

        if(actionParams.get("menu_row_position")!=null){
            params.put("menu_row_position", actionParams.get("menu_row_position"));
        }

        params.put("default", "1");
        AuthorisationModule authorisationModule = new AuthorisationModule(tag, id, params);
        // Work continues in this callback rather than after launch returns. launch returns true
        // straight away, and launched becomes true only when the AuthorisationModule calls
        // onModuleActionFinished.
        authorisationModule.prepareModule(new ModuleListener() {
            @Override
            public void onModuleActionFinished() {

                switch (actionMode) {

                    default:
                        ShoutboxFragment articleFragment = new ShoutboxFragment();
                        Bundle bundleA = new Bundle();
                        bundleA.putIntegerArrayList("features", features);
                        if (params.containsKey("user_id")) {
                            // The fragment receives a user_id only if one survived the "0" filter
                            // above.
                            bundleA.putString("user_id", params.get("user_id"));
                        }
                        bundleA.putString("moduleId", id);

                        articleFragment.setArguments(bundleA);


                        CustomFragmentManager.getInstance().replaceAndAddToBackStack(articleFragment, tag, id);

                }

                launched = true;
            }
        });
        authorisationModule.launch();
        return true;
    }

    @Override
    public boolean setFeature(int features) {
        // Any value other than FEATURE_SAMPLE is rejected with false and nothing is added.
        switch(features)
        {
            case FEATURE_SAMPLE:
                return this.setSampleFeature();
            default:
                return false;
        }
    }

    private boolean setSampleFeature() {
        this.getFeatures().add(FEATURE_SAMPLE);
        return true;
    }

}
