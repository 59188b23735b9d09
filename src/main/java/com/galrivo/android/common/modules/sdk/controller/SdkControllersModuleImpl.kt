/*
 * Implements the empty controllers contract and holds nothing.
 */
package com.galrivo.android.common.modules.sdk.controller

class SdkControllersModuleImpl : SdkControllersModule
