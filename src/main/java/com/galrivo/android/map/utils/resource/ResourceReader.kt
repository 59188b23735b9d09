/*
 * Turns a resource id into the text of that resource.
 */
package com.galrivo.android.map.utils.resource

interface ResourceReader {
    fun readTextFileFromResource(resourceId: Int): String
}
