/*
 * Singleton that receives router callbacks and launches modules. Each entry point gets a parameter
 * map, either directly or by resolving an action URL through Router, and passes it to launch.
 * launch builds the module through ModuleFactory, prepares it and starts it. The FindSelection
 * variants then look up the menu entry whose action matches and highlight its row in MenuManager.
 * Some variants clear the fragment back stack before launching.
 */
package us.elrotro.conferenceapp2.module;

import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.utils.CustomLog;

public final class ModuleManager extends Router.RouterCallback {
	private static final String LOG_TAG = ModuleManager.class.getCanonicalName();
	/** Singleton instance. */
	private static ModuleManager instance;
	private String launchedId;
	
	private static void initialize() {
		if (instance == null) {
			instance = new ModuleManager();
			CustomLog.debug(LOG_TAG, "Initialized.");
		} else {
			CustomLog.debug(LOG_TAG, "Already initialized.");
		}
	}
	
	/**
	 * Check whether this class is initialized.
	 * @return True if class is initialized, false otherwise.
	 */
	public static boolean isInitialized() {
		return instance != null;
	}
	
	private ModuleManager() {
		// Empty constructor.
	}
	
	/**
	 * Retrieve instance of the class, creating it if needed.
	 * 
	 * @return Returns the singleton instance.
	 */
	public static ModuleManager getInstance() {
		// Created lazily on the first request.
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	public class ModuleNotFoundException extends Exception {
		private static final long serialVersionUID = 6867747433833167004L;
		public ModuleNotFoundException(String string) {
			super(string);
		}
	}
	
	public boolean launchModule(Map<String, String> params) {
		return launch(params);
	}

	/**
	 * Example: with no "action_id", {moduleType=7} builds the action "moduleType/7/"; with several
	 * entries, the key order follows the map's iteration order. Networking entries are launched
	 * but not highlighted.
	 */
	public boolean launchModuleAndFindSelection(Map<String, String> params) {
		boolean launch = launch(params);
		if (launch) {
			String action = "";
			if (params.containsKey("action_id")) {
				action = params.get("action_id");
			} else {
				for (Map.Entry<String, String> para : params.entrySet()) {
					action = action + para.getKey() + "/" + para.getValue() + "/";
				}
			}
			CustomLog.debug(LOG_TAG, "Created action: " + action);
			List<MenuModel> list = MenuModel.getByAction(action);
			if (list.size() > 0 && !list.get(0).getAction().contains("networking")) {
				// The row position is the menu id minus one, so id 3 selects row 2; only the first
				// matching entry is used.
				MenuManager.getInstance().setSelectedMenuRowPosition(list.get(0).getId() - 1);
				MenuManager.getInstance().getListAdapter().notifyDataSetChanged();
			}
		}
		return launch;
	}
	
	public boolean launchExternalyModuleAndFindSelection(Map<String, String> params) {
		// The stack is cleared even when the launch then fails.
		CustomFragmentManager.getInstance().clearStack();
		boolean launch = launch(params);
		if (launch) {
			// This variant requires "action_id"; a missing value makes startsWith throw
			// NullPointerException. Short prefixes are rewritten into menu actions: for example,
			// "sf/4" with moduleType "9" becomes "social_feed/9".
			String action = params.get("action_id");
			if (action.startsWith("sf/")) {
				action = "social_feed/" + params.get("moduleType");
			} else if (action.startsWith("s/")) {
				action = "surveys/" + params.get("moduleType");
			} else if (action.startsWith("bm/")) {
				action = "appointments/" + params.get("moduleType");
			} else if (action.startsWith("m/")){
				action = "inbox/" + params.get("moduleType");
			}
			List<MenuModel> list = MenuModel.getByAction(action);
			if (list.size() > 0) {
				MenuManager.getInstance().setSelectedMenuRowPosition(list.get(0).getId() - 1);
				MenuManager.getInstance().getListAdapter().notifyDataSetChanged();
			}
		}
		return launch;
	}

	public boolean launchModule(String action) {
		try {
            // An unknown route is caught and reported as false.
            Map<String, String> params = Router.sharedRouter().paramsForUrl(action).openParams;
			return launch(params);
		} catch (Router.RouteNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean launchModuleAndFindSelection(String action) {
		try {
			Map<String, String> params = Router.sharedRouter().paramsForUrl(action).openParams;
			List<MenuModel> menuModels = MenuModel.getByAction(action);
			// The stack is kept when the first matching menu entry is a networking action; when
			// nothing matches, it is cleared.
			if (menuModels.isEmpty() || !menuModels.get(0).getAction().contains("networking")) {
				CustomFragmentManager.getInstance().clearStack();
			}
			boolean launch = launch(params);
			
			if (launch && menuModels.size() > 0 && !menuModels.get(0).getAction().contains("networking")) {
				MenuManager.getInstance().setSelectedMenuRowPosition(menuModels.get(0).getId() - 1);
				MenuManager.getInstance().getListAdapter().notifyDataSetChanged();
			}
			return launch;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean launch(Map<String, String> params) {
		String actionId = params.get("action_id");
		// A launch is skipped only when an action id is present and equals launchedId; without an
		// action id every call goes through.
		if (actionId == null || launchedId == null || !launchedId.equals(actionId)) {
			BaseModule module = ModuleFactory.getModule(params);
			if (module != null) {
				try {
					// prepareModule runs before launch; an exception from either is printed, and
					// the result is false.
					module.prepareModule();
					return module.launch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public String getLaunchedId() {
		return launchedId;
	}

	@Override
	public void run(Map<String, String> params) {
		launchModuleAndFindSelection(params);
	}
}
