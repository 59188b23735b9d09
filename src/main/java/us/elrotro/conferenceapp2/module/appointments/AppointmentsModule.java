/*
 * Launches the appointments feature. It checks the module id and forwards selected action
 * parameters to an AuthorisationModule. Once that module reports its action finished, it opens an
 * AppointmentsFragment for this id on the back stack and marks itself launched. The static tables
 * define the accepted action modes and features; setFeature recognizes only FEATURE_SAMPLE.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;

public class AppointmentsModule extends BaseModule {
    public static final String TAG = "appointments";
    public static final int FEATURE_SAMPLE = 100;
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    public static final List<String> ALLOWED_FEATURES;
    public static final int ACTION_MODE_SAMPLE = 1;
    public static int moduleId;

    static {
        // Only "default" maps to a mode, 0, and the feature list stays empty. Both are wrapped
        // unmodifiable so no entries can be added later.
        Map<String, Integer> aMap = new HashMap<String, Integer>();
        aMap.put("default", 0);
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);

        List<String> aList = new ArrayList<String>();
        ALLOWED_FEATURES = Collections.unmodifiableList(aList);
    }

    public AppointmentsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule(String menuRowPosition) {

    }

    @Override
    protected void prepareModule() {
        if (this.id.equals("") || this.id == null)
            throw new NullPointerException("id cannot be null");
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        // An actionType that is absent or not in ALLOWED_ACTION_MODES leaves the mode at 0, the
        // same as "default".
        int actionMode = 0;
        if (this.actionParams.get("actionType") != null
                && ALLOWED_ACTION_MODES.get(this.actionParams.get("actionType")) != null) {
            actionMode = (ALLOWED_ACTION_MODES.get(this.actionParams.get("actionType")));
        }

        if (this.id.equals("") || this.id == null)
            throw new ModuleNotPreparedException("id cannot be null");

        // Only three parameters pass to the authorisation step: is_menu_type when menuType is
        // exactly "true", user_id unless it is missing or "0", and menu_row_position when present.
        Map<String, String> params = new HashMap<String, String>();
        if (this.actionParams.get("menuType") != null
                && this.actionParams.get("menuType").equals("true"))
            params.put("is_menu_type", "true");
        if (this.actionParams.get("user_id") != null
                && !this.actionParams.get("user_id").equals(String.valueOf(0)))
            params.put("user_id", this.actionParams.get("user_id"));
        if (this.actionParams.get("menu_row_position") != null)
            params.put("menu_row_position", this.actionParams.get("menu_row_position"));

        AuthorisationModule authModule = new AuthorisationModule(this.tag, this.id, params);
            // The fragment is created only inside this callback, so nothing opens and launched
            // stays unset until the authorisation module reports its action finished.
            authModule.prepareModule(new ModuleListener() {
                @Override
                public void onModuleActionFinished() {
                    Bundle args = new Bundle();
                    args.putString("moduleId", AppointmentsModule.this.id);
                    args.putIntegerArrayList("features", AppointmentsModule.this.features);

                    AppointmentsFragment newFragment = new AppointmentsFragment();
                    newFragment.setArguments(args);
                    // The field is set as well as the argument because AppointmentsFragment reads
                    // mModuleId and restores it from saved state only when it is null.
                    newFragment.mModuleId = AppointmentsModule.this.id;
                    CustomFragmentManager.getInstance().replaceAndAddToBackStack(
                            newFragment, AppointmentsModule.this.tag, AppointmentsModule.this.id);
                    AppointmentsModule.this.launched = true;
                }
            });
            authModule.launch();
        // True is returned regardless of whether the listener has run yet.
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
        this.getFeatures().add(FEATURE_SAMPLE);
        return true;
    }
}
