/*
 * Opens the speakers list screen for a module id. launch maps the optional actionType parameter to
 * an action mode, with unknown or missing values becoming 0. It throws when the id is null or
 * empty, then replaces the current fragment with a SpeakersListFragment carrying the module's
 * features and id. setFeature accepts only FEATURE_SAMPLE.
 */
package us.elrotro.conferenceapp2.module.speakers;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;

public final class SpeakersModule extends BaseModule{
	
	public static final String TAG = "speakers";
	
    public static final int ACTION_MODE_SAMPLE     = 1;

    public static final int FEATURE_SAMPLE     = 100;


    /**
     * Empty and unmodifiable, so this module declares no allowed feature names.
     */
    public static final List<String> ALLOWED_FEATURES = Collections.unmodifiableList(new ArrayList<String>());

    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
	  
	static {
		Map<String, Integer> modes = new HashMap<String, Integer>();
		// "default" is the only recognized actionType and maps to mode 0.
		modes.put("default", 0);
		ALLOWED_ACTION_MODES = Collections.unmodifiableMap(modes);
    }
	
	int actionMode = 0;

	public SpeakersModule(String id, Map<String, String> actionParams) {
		super(TAG, id, actionParams);
	}

    @Override
    public boolean launch() throws ModuleNotPreparedException{
        String actionType = actionParams.get("actionType");
		if(actionType != null){
			// An actionType not in the map, for example "list", gives mode 0; a missing actionType
			// leaves actionMode at its initial 0.
			this.actionMode = ALLOWED_ACTION_MODES.get(actionType) != null ? ALLOWED_ACTION_MODES.get(actionType) : 0;
		}
        if(id == null || id.equals("")) throw new ModuleNotPreparedException("id cannot be null");
    	// default and case 0 share one body, so every mode value opens the list fragment.
    	switch (actionMode) {
           //Implement actions here
    	default:
    	case 0:
                BaseProgressFragment speakersListFragment = new SpeakersListFragment();
                Bundle args = new Bundle();
                args.putIntegerArrayList("features", features);
                args.putString("moduleId", id);
                speakersListFragment.setArguments(args);
            CustomFragmentManager.getInstance().replaceAndAddToBackStack(speakersListFragment, tag, id);
                break;
		}
        launched = true;
		return true;
	}

    @Override
    protected void prepareModule() throws NullPointerException{
        if(id == null || id.equals("")) throw new NullPointerException("id cannot be null");
    }

	/**
	 * Unused prepareModule()
	 */
    @Override
	protected void prepareModule(String objectId){
	}
	@Override
	public boolean setFeature(int feature) {
		
		// Only FEATURE_SAMPLE (100) is recognized; any other value returns false and leaves the
		// features unchanged.
		switch (feature) {
		case FEATURE_SAMPLE:
			return setSampleFeature();
		}
		return false;
	}


	/**
    * You can provide as many different hardcoded feature blocks
    * which will can launched from module
    */
   private boolean setSampleFeature(){
	   this.getFeatures().add(FEATURE_SAMPLE);
       return true;
   }


}
