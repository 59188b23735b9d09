/*
 * Gives the fragment code one eagerly created instance. Today it only hands out map fragment
 * settings backed by shared preferences.
 */
package com.galrivo.android.fragments;

import com.galrivo.android.common.CommonFactory;
import com.galrivo.android.common.sdk.tools.settings.source.SharedPreferencesSettingsStorage;
import com.galrivo.android.fragments.modules.settings.GalrivoMapFragmentSettings;

/**
 * Holds the fragments' shared parts. Reached as {@code FragmentsFactory.instance} from Kotlin
 * and {@code FragmentsFactory.getInstance()} from either language.
 */
public final class FragmentsFactory {

    public static final FragmentsFactory instance = new FragmentsFactory();

    private FragmentsFactory() {
    }

    public static FragmentsFactory getInstance() {
        return instance;
    }

    /**
     * Builds a new settings object on every call, each over the "galrivo_map_fragment" preferences
     * file. CommonFactory must already hold a context.
     */
    public GalrivoMapFragmentSettings getGalrivoMapFragmentSettings() {
        return new GalrivoMapFragmentSettings(new SharedPreferencesSettingsStorage(CommonFactory.getInstance().getContext(), "galrivo_map_fragment"));
    }
}
