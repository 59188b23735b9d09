/*
 * Opens the gamification top list behind an authorisation step. launch checks the module id,
 * copies a chosen subset of its action parameters into a fresh map and hands them to a new
 * AuthorisationModule. Only when that module reports its action finished is a
 * GamificationTopListFragment pushed onto the back stack with the module id and the enabled
 * feature ids, and launched is set. setFeature records optional features for that fragment.
 * getApiService lazily builds one Retrofit ApiService shared by all callers.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.abstracts.ApiService;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;

public class GamificationModule extends BaseModule {

    public static final String TAG = "gamification";

    public static final int FEATURE_SAMPLE      = 100;

    /**
     * Created on the first getApiService call and reused for the rest of the process.
     */
    private static ApiService mApiService;

    private int actionMode                      = 0;

    /**
     * Maps actionType values to modes; it holds only "default", mapped to 0, and ALLOWED_FEATURES
     * is left empty.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    public static final List<String> ALLOWED_FEATURES;

    static {
        final Map<String, Integer> actionModes = new HashMap<>();
        actionModes.put("default"                   , 0);
        ALLOWED_ACTION_MODES                        = Collections.unmodifiableMap(actionModes);
        final List<String> features                 = new ArrayList<>();
        ALLOWED_FEATURES                            = Collections.unmodifiableList(features);
    }

    public GamificationModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // An empty id is rejected as well as a null one, both with a NullPointerException.
        if(this.id == null || this.id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String token){}

    @Override
    public boolean launch() throws ModuleNotPreparedException
    {
        // This reads the field; a local map declared further down shadows that name, which is why
        // later lookups spell out this.actionParams.
        String actionMode = actionParams.get("actionType");

        if(actionMode != null)
        {
            // An unknown or absent actionType falls back to mode 0, so with the current map the
            // mode is always 0.
            this.actionMode = ALLOWED_ACTION_MODES.get(actionMode) == null ? 0 : ALLOWED_ACTION_MODES.get(actionMode);
        }

        if(this.id == null || this.id.equals(""))
        {
            throw new ModuleNotPreparedException("id cannot be null");
        }

        int currentMode = this.actionMode;

        Map<String, String> actionParams = new HashMap<>();

        if(this.actionParams.get("menuType") != null && this.actionParams.get("menuType").equals("true"))
        {
            actionParams.put("is_menu_type", "true");
        }

        // A user id of "0" is treated as no user and is not passed on.
        if(this.actionParams.get("user_id") != null && !this.actionParams.get("user_id").equals(String.valueOf(0)))
        {
            actionParams.put("user_id", this.actionParams.get("user_id"));
        }

        if(this.actionParams.get("menu_row_position") != null)
        {
            actionParams.put("menu_row_position", this.actionParams.get("menu_row_position"));
        }

        // Always added, whatever the incoming parameters hold.
        actionParams.put("default", "1");

        AuthorisationModule authorisationModule = new AuthorisationModule(tag, this.id, actionParams);

        // The listener has to be registered before launch below, because the fragment is shown
        // only from this callback.
        authorisationModule.prepareModule(new ModuleListener() {
            @Override
            public void onModuleActionFinished() {

                GamificationTopListFragment fragment = new GamificationTopListFragment();
                Bundle args = new Bundle();
                args.putString("moduleId", id);
                args.putIntegerArrayList("features", features);
                fragment.setArguments(args);
                CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
                launched = true;
            }
        });

        authorisationModule.launch();

        // Returns true as soon as authorisation starts, before the fragment appears; launched is
        // set later, in the callback.
        return true;
    }

    @Override
    public boolean setFeature(int featureId)
    {
        boolean result = false;

        // Only FEATURE_SAMPLE is recognised; any other id leaves the feature list unchanged and
        // returns false.
        switch (featureId)
        {
            case FEATURE_SAMPLE:
                result = setSampleFeature();
                break;
        }

        return result;
    }

    private boolean setSampleFeature()
    {
        getFeatures().add(FEATURE_SAMPLE);

        return true;
    }

    public static ApiService getApiService() {
        if (mApiService == null) {
            HomeApplication app = (HomeApplication) HomeApplication.getContext();

            mApiService = app.getRetrofit().create(ApiService.class);
        }

        return mApiService;
    }
}
