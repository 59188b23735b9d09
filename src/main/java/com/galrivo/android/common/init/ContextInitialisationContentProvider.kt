/*
 * Content provider used only to hand the application context to the SDK when Android creates it at
 * app startup; every data operation throws IllegalAccessException instead of serving data.
 */
package com.galrivo.android.common.init

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.galrivo.android.common.sdk.GalrivoSdk

class ContextInitialisationContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // The application context outlives any single component, so the SDK can keep it; the
        // system attaches a context before onCreate runs.
        val applicationContext = context!!.applicationContext
        GalrivoSdk.initContext(applicationContext)
        return true
    }

    override fun insert(uri: Uri?, values: ContentValues?): Uri {
        throw exception
    }

    override fun query(uri: Uri?, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        throw exception
    }

    override fun update(uri: Uri?, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw exception
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<String>?): Int {
        throw exception
    }

    override fun getType(uri: Uri?): String {
        throw exception
    }

    /**
     * Defined as a getter, so each throw builds a fresh exception with its own stack trace.
     */
    private val exception: IllegalAccessException
        get() = IllegalAccessException("${javaClass.name} is used only for context initialisation")
}
