/*
 * Exposes three persisted entries through getters. LocationFactory builds one per factory instance
 * over the "galrivo_proximity" preferences file.
 */
package com.galrivo.android.location.modules.proximity.background.settings;

import com.galrivo.android.common.sdk.tools.settings.Settings;
import com.galrivo.android.common.sdk.tools.settings.source.SettingsStorage;

/**
 * The known beacons' pattern (from the last synchronisation), whether background scanning is on,
 * and the dashboard regions that the user is in.
 */
public class ProximitySettings extends Settings {

    /**
     * Each key is the name under which the Settings base class stores the entry. Renaming a key
     * loses the values already stored.
     */
    private final StringEntry beaconRegex = new StringEntry("beacon_regex");
    private final BooleanEntry backgroundEnabled = new BooleanEntry("background_enabled");
    /**
     * Holds a set of strings, so adding a region that is already present changes nothing.
     */
    private final StringSetEntry activeRegions = new StringSetEntry("active_regions");

    public ProximitySettings(SettingsStorage settingsStorage) {
        super(settingsStorage);
    }

    public StringEntry getBeaconRegex() {
        return beaconRegex;
    }

    public BooleanEntry getBackgroundEnabled() {
        return backgroundEnabled;
    }

    public StringSetEntry getActiveRegions() {
        return activeRegions;
    }
}
