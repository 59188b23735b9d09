/*
 * Stand-in for Crashlytics (crash reporting, not served by the registry): the kit that
 * Fabric.with starts. Crashes are left to the platform's default handler.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
