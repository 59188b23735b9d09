package com.galrivo.android.common.sdk

/**
 * The configured SDK; a new instance is made whenever the token changes.
 */
class GalrivoSdkInstance
