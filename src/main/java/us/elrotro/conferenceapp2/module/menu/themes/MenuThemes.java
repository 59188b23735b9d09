/*
 * Holds a read-only registry of menu themes by name, built once at class load.
 */
package us.elrotro.conferenceapp2.module.menu.themes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MenuThemes class.
 */
public final class MenuThemes {

    /**
     * Menu themes.
     */
    public static final Map<String, BaseTheme> THEMES;

    static {
        Map<String, BaseTheme> themeMap = new HashMap<String, BaseTheme>();
        // Separate MainTheme instances, so "default" and "main" give equal results but not the
        // same object.
        themeMap.put("default", new MainTheme());
        themeMap.put("main", new MainTheme());
        THEMES = Collections.unmodifiableMap(themeMap);
    }

}
