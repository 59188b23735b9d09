/*
 * Declares an empty module contract that has no members.
 */
package com.galrivo.android.common.modules.sdk.controller

interface SdkControllersModule
