/*
 * Runs an action once every listed runtime permission is held; otherwise it asks only for the
 * missing ones under the caller's request code. The action does not run after that request, so the
 * component's permission-result callback must handle the answer, where allGranted and anyDenied
 * check the results array. Below API 23 the action runs at once, since permissions are granted at
 * install time.
 */
package com.galrivo.android.common.extensions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * An empty results array counts as not granted, so an interrupted request never reads as success.
 */
fun IntArray.allGranted(): Boolean {
    if (isEmpty()) return false
    return all { it == PackageManager.PERMISSION_GRANTED }
}

/**
 * Mirrors allGranted: an empty array is treated as denied.
 */
fun IntArray.anyDenied(): Boolean {
    if (isEmpty()) return true
    return any { it == PackageManager.PERMISSION_DENIED }
}

fun Collection<Int>.allGranted(): Boolean {
    if (isEmpty()) return false
    return all { it == PackageManager.PERMISSION_GRANTED }
}

fun Collection<Int>.anyDenied(): Boolean {
    if (isEmpty()) return true
    return any { it == PackageManager.PERMISSION_DENIED }
}

fun Activity.withPermissions(requestCode: Int, permissions: Array<String>, action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val resultFlags = permissions.map { checkSelfPermission(it) }
        if (resultFlags.allGranted()) {
            action()
        } else {
            // Each permission is checked again here, so only those still missing are requested.
            val permissionsToRequest = permissions.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            requestPermissions(permissionsToRequest.toTypedArray(), requestCode)
        }
    } else {
        action()
    }
}

fun Fragment.withPermissions(requestCode: Int, permissions: Array<String>, action: () -> Unit) {
    val context = activity // this can be called only if the Fragment is attached to an Activity
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val resultFlags = permissions.map { context.checkSelfPermission(it) }
        if (resultFlags.allGranted()) {
            action()
        } else {
            val permissionsToRequest = permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            // The check uses the host activity, but the request goes through the Fragment, so the
            // Fragment's own result callback receives the answer.
            requestPermissions(permissionsToRequest.toTypedArray(), requestCode)
        }
    } else {
        action()
    }
}

/**
 * The caller passes the request function, so whichever component owns it receives the result.
 */
fun Context.request(requestCode: Int, requestPermissions: (Array<String>, Int) -> Unit, action: () -> Unit, vararg permissions: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val resultFlags = permissions.map { checkSelfPermission(it) }
        if (resultFlags.allGranted()) {
            action()
        } else {
            val permissionsToRequest = permissions.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            requestPermissions(permissionsToRequest.toTypedArray(), requestCode)
        }
    } else {
        action()
    }
}
