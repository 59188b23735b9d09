/*
 * Launches the survey feature for one module id by picking which fragment to show and handing it
 * to CustomFragmentManager. launch first maps the actionType parameter to an action mode, then
 * checks the id. It then picks a fragment from how many surveys the module has, and for a single
 * survey from whether it is solved and shows results. Every fragment receives the module id and
 * the feature list in its arguments, and setFeature adds accepted feature codes to that list.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

public class SurveyModule extends BaseModule {
    public static final String TAG = "surveys";

    int actionMode = 0;

    public static final int ACTION_MODE_SAMPLE = 1;
    /**
     * Maps actionType strings to modes; "default", mapped to 0, is the only entry.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    static {
        Map<String, Integer> actionModesMap = new HashMap<>();
        actionModesMap.put("default", 0);

        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(actionModesMap);
    }

    public static final int FEATURE_SAMPLE = 100;
    /**
     * Built from an empty list and wrapped read-only, so it never holds any entries.
     */
    public static final List<String> ALLOWED_FEATURES;

    static {
        List<String> tmpList = new ArrayList<>();

        ALLOWED_FEATURES = Collections.unmodifiableList(tmpList);
    }

    public SurveyModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    /**
     * An empty id gets the same NullPointerException as a null one.
     */
    @Override
    protected void prepareModule() throws NullPointerException {
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String token) {
        // Nothing
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        if (actionParams.get("actionType") != null) {
            // An unknown actionType falls back to mode 0, as does a missing one, e.g. "default"
            // gives 0 and any other string also gives 0.
            actionMode = ALLOWED_ACTION_MODES.get(actionParams.get("actionType")) == null ? 0 : ALLOWED_ACTION_MODES.get(actionParams.get("actionType"));
        }

        if (id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }

        Fragment fragment = null;

        Bundle bundle = new Bundle();

        // case 0 and default share one branch, so every mode reaches the same code.
        switch (actionMode){
            case 0 :
            default:
                // A module with exactly one survey opens that survey directly; zero or several
                // surveys open the list. getByModuleId runs its query a second time on the next
                // line.
                if (SurveyModel.getByModuleId(id).size() == 1) {
                    SurveyModel survey = SurveyModel.getByModuleId(id).get(0);
                    // Solved state comes from the solved_survey store; a solved survey shows
                    // scores when show_results is set, otherwise the empty screen.
                    if (survey.isSolved()) {
                        if (survey.isShowResults()) {

                            // launch scores
                            fragment = new SurveyScoresFragment();
                            bundle.putString("survey_id", survey.getId());
                            bundle.putBoolean("is_single", true);
                            bundle.putBoolean("survey_download_data", true);
                        } else {
                            // Launch empty
                            fragment = new SurveyEmptyFragment();
                            bundle.putString("survey_id", survey.getId());
                            bundle.putBoolean("is_single", true);
                        }
                    } else {
                        // launch survey
                        fragment = new SurveyFragment();
                        // Only this branch changes the tag handed to the fragment manager; the
                        // other branches leave tag as it was.
                        tag = SurveyFragment.TAG;
                        bundle.putString("survey_id", survey.getId());
                        bundle.putBoolean("is_single", true);
                    }
                } else {
                    // launch list
                    if (actionParams.get("survey_id") != null && !actionParams.get("survey_id").equals(String.valueOf(0))) {
                        bundle.putString("survey_id", actionParams.get("survey_id"));
                    }
                    fragment = new SurveyListFragment();
                }
                bundle.putIntegerArrayList("features", features);
                bundle.putString("moduleId", id);
                fragment.setArguments(bundle);
                // fragment cannot be null here, since every branch above assigns one.
                CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        }

        launched = true;
        return true;
    }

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
}
