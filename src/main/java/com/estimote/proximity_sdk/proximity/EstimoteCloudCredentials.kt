/*
 * Pairs an app id with an app token, and equality compares both.
 */
package com.estimote.proximity_sdk.proximity

data class EstimoteCloudCredentials(val appId: String, val appToken: String)
