/*
 * Opens the scanning-challenge top list after authorisation. launch resolves an action mode,
 * rejects a null or empty id, and in mode 0 builds a parameter map from actionParams for an
 * AuthorisationModule. It registers a listener on that module and then launches it. The listener
 * builds ScanningChallengeTopListFragment with the module id and features, pushes it, and only
 * then sets launched. A Retrofit ApiService is created lazily and shared statically.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge;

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

public class ScanningChallengeModule extends BaseModule {

	public static final String TAG = "challenges";

	public static final int FEATURE_SAMPLE = 100;


	public static final Map<String, Integer> ALLOWED_ACTION_MODES;

	static {
		Map<String, Integer> aMap = new HashMap<>();
		aMap.put("default", 0);

		ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
	}

	public static final List<String> ALLOWED_FEATURES;

	static {
		List<String> list = new ArrayList<String>();

		ALLOWED_FEATURES = Collections.unmodifiableList(list);
	}

	/**
	 * Created on the first getApiService call and then shared by every instance.
	 */
	private static ApiService mApiService;
	/**
	 * Kept between launches, so a later launch without actionType reuses the mode from the
	 * previous one.
	 */
	private int actionMode = 0;

	public ScanningChallengeModule(String tag, Map<String, String> ap) {
		// TAG goes first, and the tag argument goes where other modules pass id.
		super(TAG, tag, ap);
	}

	@Override
	protected void prepareModule() throws NullPointerException {
		if (id == null || id.equals("")) {
			throw new NullPointerException("id cannot be null");
		}
	}

	@Override
	public boolean launch() throws ModuleNotPreparedException {

		String actionType = actionParams.get("actionType");
		if (actionType != null) {
			// An actionType not in ALLOWED_ACTION_MODES resets the mode to 0.
			actionMode = ALLOWED_ACTION_MODES.get(actionType) == null ? 0 : ALLOWED_ACTION_MODES.get(actionType);
		}

		if (id == null || id.equals("")) {
			throw new ModuleNotPreparedException("id cannot be null");
		}

		// Only mode 0 has a case. Any other mode launches nothing, yet launch still returns true.
		switch (actionMode) {
			case 0:
				Map<String, String> map = new HashMap<String, String>();

				if(actionParams.get("menuType") != null) {
					String isMenuType = actionParams.get("menuType");
					// The flag is copied only when the value is exactly "true"; for example,
					// "TRUE" is dropped.
					if (isMenuType.equals("true")) {
						map.put("is_menu_type", "true");
					}
				}

				if(actionParams.get("user_id")!=null){
					// A user_id of "0" is left out of the map, as if it were absent.
					if(!actionParams.get("user_id").equals(String.valueOf(0))){
						map.put("user_id", actionParams.get("user_id"));
					}
				}

				if (actionParams.get("menu_row_position") != null) {
					String menuTabPosition = actionParams.get("menu_row_position");
					map.put("menu_row_position", menuTabPosition);
				}

				// This entry is added on every launch, whatever actionParams holds.
				map.put("default","1");


				final AuthorisationModule authorisationModule = new AuthorisationModule(tag, id, map);
				// The listener is registered before authorisationModule.launch(), so the fragment
				// is created only when authorisation reports it has finished.
				authorisationModule.prepareModule(new ModuleListener() {
					@Override
					public void onModuleActionFinished() {
						ScanningChallengeTopListFragment scanningChallengeTopListFragment = new ScanningChallengeTopListFragment();

						Bundle bundle = new Bundle();
						bundle.putString("moduleId", id);
						bundle.putIntegerArrayList("features", features);
						scanningChallengeTopListFragment.setArguments(bundle);
						// launch the fragment
						CustomFragmentManager.getInstance().replaceAndAddToBackStack(scanningChallengeTopListFragment, tag, id);
						// This runs in the callback, so launch has already returned true when
						// launched becomes true.
						launched = true;
					}
				});
				authorisationModule.launch();
				break;
		}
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

	@Override
	protected void prepareModule(String baseUrl) {

	}

	public static ApiService getApiService (){
		if (mApiService == null) {
			// Requires the application context to be a HomeApplication, or the cast throws
			// ClassCastException.
			mApiService = ((HomeApplication) HomeApplication.getContext()).getRetrofit().create(ApiService.class);
		}
		return mApiService;
	}

}
