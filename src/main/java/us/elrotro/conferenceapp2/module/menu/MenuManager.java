package us.elrotro.conferenceapp2.module.menu;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.menu.themes.BaseTheme;
import us.elrotro.conferenceapp2.module.menu.themes.MenuThemes;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * This class holds the menu and handles menu specific operations.
 * <p/>
 * <ul>
 * <li>It also holds the {@link us.elrotro.conferenceapp2.module.menu.MenuAdapter adapter}
 * used to match {@link us.elrotro.conferenceapp2.module.menu.MenuModel} instances to rows
 * in a List View.
 * </ul>
 */
public class MenuManager implements Observer {

    // Log identifier
    private static final String LOG_TAG = MenuManager.class.getName();
    public static final String MENU_ROW_POSITION = "menu_row_position";

    /**
     * class instance
     */
    private static MenuManager instance;

    // cached menu rows
    private List<MenuModel> menuRows;

    /**
     * the list view adapter
     */
    private MenuAdapter listAdapter;

    /**
     * theme instance
     */
    public BaseTheme theme;

    /**
     * the select menu row position
     */
    private int selectedMenuRowPosition;

    /**
     * The private constructor of the class.
     * <ul>
     * <li>Initializes the theme.
     * <li>Loads the menu rows.
     * <li>Creates an list view adapter instance.
     * </ul>
     */
    private MenuManager() {
        // The manager observes configuration changes and reloads its rows on every change notified
        // by ConfigurationManager.
        ConfigurationManager.getInstance().addObserver(this);

        // initialize the theme
        theme = MenuThemes.THEMES.get("default");

        // load menu rows from the database
        reloadMenuRows();

        // create an adapter
        listAdapter = new MenuAdapter();
    }

    /**
     * Repeated calls keep the existing instance; getInstance also creates one lazily, so this only
     * controls when the creation happens.
     */
    public static void initialize() {
        if (instance == null) {
            instance = new MenuManager();
            CustomLog.debug(LOG_TAG, "Initialized.");
        } else {
            CustomLog.debug(LOG_TAG, "Already initialized.");
        }
    }

    /**
     * Returns the class instance.
     *
     * @return the class instance
     */
    public static MenuManager getInstance() {
        // This lazy creation is not synchronized, so it relies on being called from a single
        // thread.
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            reloadMenu();
        }
    }

    /**
     * Launches a menu row.
     *
     * @param row the row to launch
     */
    public boolean launchMenuRow(MenuModel row) {
        // set the selected menu row, but only if not networking

        if (!row.getAction().contains("networking")) {
            // set the selected menu row
            setSelectedMenuRowPosition(row.getId()-1);

            // clear fragments stack
            CustomFragmentManager.getInstance().clearStack();
        }

        Map<String, String> params;

        // launch the menu row
        try {
            // The open params returned by the router are changed in place here to mark this as a
            // menu launch and to pass the row position on.
            params = Router.sharedRouter().paramsForUrl(row.getAction()).openParams;
            params.put("menuType", "true");
            params.put(MENU_ROW_POSITION, String.valueOf(row.getId()-1));
            boolean reseted = ModuleManager.getInstance().launchModule(params);
            if (reseted) {
                return true;
            }
        } catch (Router.RouteNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    //-------------------------------------------------------------------------
    // ADAPTER MX
    //-------------------------------------------------------------------------

    /**
     * Reloads the menu rows from database and refreshes the list adapter.
     */
    private void reloadMenu() {
        reloadMenuRows();
        // The adapter is told of the change after the rows are reloaded so it never draws from the
        // old list.
        listAdapter.notifyDataSetChanged();
    }

    public void refreshBadges() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the selected row.
     *
     * @return the selected row
     */
    public MenuModel getSelectedMenuRow() {
        // This throws while the profile header is selected, since the selected position is then
        // -1.
        return getMenuRows().get(selectedMenuRowPosition);
    }

    /**
     * Reloads all menu rows from database.
     */
    public void reloadMenuRows() {
        menuRows = MenuModel.getAll();
    }

    /**
     * Returns all menu rows. If none, they are reloaded from the database.
     *
     * @return all menu rows
     */
    public List<MenuModel> getMenuRows() {
        if (menuRows == null) {
            reloadMenuRows();
        }
        return menuRows;
    }

    /**
     * Returns the position of the selected menu row.
     *
     * @return the position of the selected menu row
     */
    public int getSelectedMenuRowPosition() {
        return selectedMenuRowPosition;
    }


    /**
     * Sets the position the selected menu row.
     *
     * @param selectedMenuRowPosition the position of the row to set as selected
     */
    public void setSelectedMenuRowPosition(int selectedMenuRowPosition) {
        this.selectedMenuRowPosition = selectedMenuRowPosition;
        // Every selection change redraws the list so the highlighted row follows the new position.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the adapter used to match all {@link us.elrotro.conferenceapp2.module.menu.MenuModel}
     * instances to List View rows
     *
     * @return the list adapter
     */
    public MenuAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Sets the adapter used to match all {@link us.elrotro.conferenceapp2.module.menu.MenuModel}
     * instances to List View rows
     *
     * @param listAdapter the list adapter
     */
    public void setListAdapter(MenuAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }
}
