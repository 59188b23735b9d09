/*
 * Holds no state or logic; each subclass fixes the icon map, fallback icons and background as
 * resource ids for the menu to read.
 */
package us.elrotro.conferenceapp2.module.menu.themes;

import java.util.Map;

/**
 * A side-menu theme: for each icon name of the configuration the normal and the selected
 * drawable, the icons of a row whose name is unknown, and the menu's background.
 */
public abstract class BaseTheme {

    public abstract Map<String, int[]> getMenuIcons();

    public abstract int[] getMenuDefaultIcon();

    public abstract int getMenuBackground();
}
