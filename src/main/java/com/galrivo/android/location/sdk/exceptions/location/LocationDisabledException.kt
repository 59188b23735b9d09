package com.galrivo.android.location.sdk.exceptions.location

/**
 * No location provider is on.
 */
class LocationDisabledException : Exception()
