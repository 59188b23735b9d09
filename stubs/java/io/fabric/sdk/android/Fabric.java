/*
 * Stand-in for Fabric (crash reporting, not served by the registry): keeps the kits that the app
 * starts; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = Collections.synchronizedList(new ArrayList<Kit>());

    public static void with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
    }
}
