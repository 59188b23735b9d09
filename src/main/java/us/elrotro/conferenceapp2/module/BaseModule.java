/*
 * Gives modules a shared base that holds a tag, an id, a map of action parameters, a feature list
 * and menu-related flags. Constructing any module clears the stack kept by the
 * CustomFragmentManager singleton. Subclasses supply launch, the two prepareModule variants and
 * setFeature. A caller can register a ModuleListener with the public prepareModule, and subclasses
 * notify it through runListnener.
 */
package us.elrotro.conferenceapp2.module;

import java.util.ArrayList;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;

public abstract class BaseModule {

	private static final String LOG_TAG = BaseModule.class.getName();

	/**
	 * Set only by prepareModule(listener) and may be null, so runListnener checks it before
	 * calling.
	 */
	protected ModuleListener mlistener;

	protected boolean defaultModule;
	protected boolean includedInMenu;

	/**
	 * Starts empty in the constructor, and getFeatures hands out this same list rather than a
	 * copy.
	 */
	protected ArrayList<Integer> features;
	
	protected String tag;
	protected String id;

	protected boolean hasAction;

	/**
	 * Changes only through setLaunched; no code in this class sets it on its own.
	 */
	protected boolean launched;

	/**
	 * A non-static inner class, so each instance belongs to an enclosing BaseModule; launch
	 * declares it in its throws clause.
	 */
	public class ModuleNotPreparedException extends Exception {
		private static final long serialVersionUID = 7553492867188962249L;

		public ModuleNotPreparedException(String detailMessage) {
			super(detailMessage);
		}
	}

	public static final int ACTION_MODE_DEFAULT = 0;

	/**
	 * BaseNormalFragment.parseFromBundle reads the MODULE_ID and FEATURES keys from its arguments
	 * bundle.
	 */
	public static final String MODULE_ID = "moduleId";
	public static final String FEATURES = "features";
	public static final String ACTION_TYPE = "actionType";
	protected Map<String, String> actionParams;

	public static final String MODULE_TYPE = "moduleType";
	public static final String MENU_TYPE = "menuType";

	public BaseModule(String tag, String id, Map<String, String> args) {
		this.tag = tag;
		this.id = id;
		this.actionParams = args;
		features = new ArrayList<Integer>();
		// A side effect of every module construction is that the fragment stack is cleared before
		// the subclass constructor body runs.
		CustomFragmentManager.getInstance().clearStack();
	}

	public boolean isLaunched() {
		return launched;
	}

	public void setLaunched(boolean launched) {
		this.launched = launched;
	}

	public abstract boolean launch() throws ModuleNotPreparedException;

	public interface ModuleListener {
		public void onModuleActionFinished();
	}

	/**
	 * Only stores the listener; the preparation work itself is done in the abstract no-argument
	 * and objId overloads.
	 */
	public void prepareModule(final ModuleListener listener) {
		mlistener = listener;
	}

	protected void runListnener() {
		if (mlistener != null)
			mlistener.onModuleActionFinished();
	}

	protected abstract void prepareModule();

	protected abstract void prepareModule(String objId);
	
	
	
	public boolean isDefaultModule() {
		return defaultModule;
	}

	public void setDefaultModule(boolean defaultModule) {
		this.defaultModule = defaultModule;
	}

	public boolean isIncludedInMenu() {
		return includedInMenu;
	}

	public void setIncludedInMenu(boolean includedInMenu) {
		this.includedInMenu = includedInMenu;
	}

	public String getTag() {
		return tag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<Integer> getFeatures() {
		return features;
	}

	public abstract boolean setFeature(int feature);

	/**
	 * Reads the ACTION_TYPE entry from the map passed to the constructor, so a null map makes this
	 * throw NullPointerException. For example, with {actionType: "0"} it returns "0" and hasAction
	 * is true; without the key it returns null and hasAction is false.
	 */
	public String getActionMode() {
		return actionParams.get(ACTION_TYPE);
	}

	public boolean hasAction() {
		return getActionMode() != null;
	}



}
