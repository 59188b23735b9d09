/*
 * Launches the feed wall. It reads the action parameters, builds a parameter map, and first runs
 * an AuthorisationModule. Only when that module reports its action finished does it build a
 * FeedWallFragment, pass it the selected features, an optional user id and the module id, and push
 * it onto the back stack. setFeature records optional features that the fragment later receives. A
 * single ApiService for the wall is created lazily from the application's Retrofit instance and
 * shared through a static accessor.
 */
package us.elrotro.conferenceapp2.module.feedwall;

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

public class FeedWallModule extends BaseModule {
    public static final String TAG = "feedwall";
    public static final int FEATURE_SAMPLE = 100;
    /**
     * Maps an actionType parameter to a mode number. It holds only "default" mapped to 0, so every
     * action type currently resolves to 0.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    public static final List<String> ALLOWED_FEATURES;
    private static ApiService mApiService;
    /**
     * Left at 0 unless launch finds a known actionType.
     */
    private int actionMode = 0;

    static {
        final Map<String, Integer> mAllowedActionModes = new HashMap<>();
        mAllowedActionModes.put("default", 0); // default
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(mAllowedActionModes);

        final List<String> mAllowedFeatures = new ArrayList<>();
        ALLOWED_FEATURES = Collections.unmodifiableList(mAllowedFeatures);
    }


    public FeedWallModule(String id, Map<String, String> params) {
        super(TAG, id, params);
    }


    @Override
    protected void prepareModule() throws NullPointerException {
        // Null and empty ids are both rejected with the same exception.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String s) {
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        String mActionType = actionParams.get("actionType");
        if (mActionType != null) {
            // An unknown value such as "grid" finds no entry and falls back to 0, as does
            // "default".
            actionMode = (ALLOWED_ACTION_MODES.get(mActionType) == null ? 0 : ALLOWED_ACTION_MODES.get(mActionType));
        }

        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }
        final Map<String, String> params = new HashMap<>();

        // Only the exact string "true" sets the menu flag; "TRUE" or "1" are ignored.
        if (actionParams.get("menuType") != null && actionParams.get("menuType").equals("true"))
            params.put("is_menu_type", "true");
        // A user_id of "0" counts as no user and is not forwarded, so the fragment gets no user_id
        // argument.
        if (actionParams.get("user_id") != null && !(actionParams.get("user_id").equals(String.valueOf(0))))
            params.put("user_id", actionParams.get("user_id"));
        if (actionParams.get("menu_row_position") != null) {
            params.put("menu_row_position", actionParams.get("menu_row_position"));
        }

        params.put("default", "1");
        // Authorisation runs first; the fragment is created only inside its finish callback, so
        // launched stays false until that callback fires.
        AuthorisationModule authModule = new AuthorisationModule(tag, id, params);
        authModule.prepareModule(new ModuleListener() {
            @Override
            public void onModuleActionFinished() {
                FeedWallFragment mFeedWallFragment = new FeedWallFragment();
                Bundle args = new Bundle();
                args.putIntegerArrayList("features", features);
                if (params.containsKey("user_id"))
                    args.putString("user_id", params.get("user_id"));
                args.putString("moduleId", id);
                mFeedWallFragment.setArguments(args);
                CustomFragmentManager.getInstance().replaceAndAddToBackStack(mFeedWallFragment, tag, id);
                launched = true;
            }
        });
        // Returns true once authorisation has been started, whether or not the fragment has been
        // shown yet.
        authModule.launch();

        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        // FEATURE_SAMPLE is the only recognised feature; any other value returns false and changes
        // nothing.
        switch (feature) {
            case FEATURE_SAMPLE: {
                return setSampleFeature();
            }
        }
        return false;
    }

    private boolean setSampleFeature() {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }

    /**
     * Created on the first call and then reused by every caller, including
     * WallPresenter.getUserData.
     */
    public static ApiService getApiService() {
        if (mApiService == null)
            mApiService = ((HomeApplication) HomeApplication.getContext()).getRetrofit().create(ApiService.class);
        return mApiService;
    }


}
