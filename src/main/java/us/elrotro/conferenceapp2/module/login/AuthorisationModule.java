/*
 * A menu module that opens the account screen when the user must sign in. If the user is already
 * logged and authorised, it instead clears the fragment stack, selects its menu row and calls
 * runListnener. prepareModule checks that an id is set and registers the sample feature. launch
 * repeats the id check, reads the menu row position from the action parameters and makes that
 * decision. Each AuthorisationObserver notification makes the same decision again, and a push
 * action stored by setPushAction is forwarded to the login screen.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.menu.MenuManager;

public class AuthorisationModule extends BaseModule implements Observer {

    public static final int FEATURE_SAMPLE = 100;
    private String pushAction;
	private int menuRowPosition;
	public static final String IS_MODULE = "is_module";
	public static final String IS_MENU_TYPE = "is_menu_type";

	/**
	 * Only the "default" action type is known. Both collections are unmodifiable, and the feature
	 * list starts empty.
	 */
	public static final Map<String, Integer> ALLOWED_ACTION_MODES;
	public static final List<Integer> ALLOWED_FEATURES;

	public static final String TAG = "AuthorisationModule";

	static {
		Map<String, Integer> actionModes = new HashMap<>();
		actionModes.put("default", 0);
		ALLOWED_ACTION_MODES = Collections.unmodifiableMap(actionModes);
		List<Integer> features = new ArrayList<>();

		ALLOWED_FEATURES = Collections.unmodifiableList(features);
	}

	public AuthorisationModule(String id, String name, Map<String , String> map) {
		super(TAG, name, map);
		// Registering with the shared AuthorisationObserver makes this instance repeat the login
		// decision on each notification it sends.
		AuthorisationObserver.getInstance().addObserver(this);
	}

	/**
	 * Launch this module's main screen
	 *
	 * @param activity Activity with which to launch
	 */
	public static void startLogin(Activity activity, boolean isSkippable, boolean notify) {
		// This helper passes the caller's flags through unchanged, unlike runLogin, which always
		// opens a non-skippable screen that notifies.
		Intent intent = new Intent(activity, AccountActivity.class);
		intent.putExtra(AccountActivity.EXTRA_IS_SKIPPABLE, isSkippable);
		intent.putExtra(AccountActivity.EXTRA_NOTIFY, notify);
		activity.startActivity(intent);
	}

	@Override
	protected void prepareModule() {
		// An empty id is rejected the same way as null, with a NullPointerException.
		if (id == null || id.equals(""))
			throw new NullPointerException("id cannot be null");
		setSampleFeature();
	}

    @Override
    public void prepareModule(ModuleListener moduleListener) {
        mlistener = moduleListener;
        prepareModule();
    }

    @Override
    protected void prepareModule(String strAct)
    {
		prepareModule();
	}

	@Override
	public boolean launch() throws ModuleNotPreparedException {
		String strActType = actionParams.get("actionType");
		if (strActType != null && ALLOWED_ACTION_MODES.get(strActType) != null ){
			int actId = ALLOWED_ACTION_MODES.get(strActType);
		}
		if (id != null && !id.equals("")) {
			if (actionParams.get("menu_row_position") != null){
				// Integer.parseInt throws NumberFormatException if the parameter is not a whole
				// number. The stored value is later used by runContent.
				menuRowPosition = Integer.parseInt(actionParams.get("menu_row_position"));
			}
			authorisationModeStart();
			// launched is set only after the login decision has started.
			launched = true;
			return true;
		}
		else throw new ModuleNotPreparedException("id cannot be null");
	}

	@Override
	public boolean setFeature(int feature) {
		switch (feature){
			case FEATURE_SAMPLE:
				return setSampleFeature();
				default:
					return false;
		}
	}

	private void authorisationModeStart() {
		if (isLoginNecessary()){
			runLogin();
		}else {
			CustomFragmentManager.getInstance().clearStack();
			runContent();
		}
	}

	private boolean isLoginNecessary() {
		// Uses the non-short-circuit &, so both getters are always called. Login is needed unless
		// the user is both logged and authorised.
		return !(MainUserModel.getInstance().isLogged() & MainUserModel.getInstance().isAuthorised());
	}

	public void setPushAction(String action){
		this.pushAction = action;
	}

	private void runLogin() {
		Intent loginIntent = new Intent(MainFragmentActivity.getActivity(), AccountActivity.class);
		// Login started from here cannot be skipped, always notifies, and carries the push action
		// when one was set.
		loginIntent.putExtra(AccountActivity.EXTRA_IS_SKIPPABLE, false);
		loginIntent.putExtra(AccountActivity.EXTRA_NOTIFY, true);
		if (pushAction != null){
			loginIntent.putExtra("action", pushAction);
		}
		MainFragmentActivity.getActivity().startActivity(loginIntent);
	}

	private void runContent(){
		MenuManager.getInstance().setSelectedMenuRowPosition(menuRowPosition);
		runListnener();
	}


	private boolean setSampleFeature() {
		getFeatures().add(FEATURE_SAMPLE);
		return true;
	}
	@Override
	public void update(Observable observable, Object o) {
		// Notifications from any other Observable are ignored.
		if (observable instanceof AuthorisationObserver){
			authorisationModeStart();
		}
	}
}
