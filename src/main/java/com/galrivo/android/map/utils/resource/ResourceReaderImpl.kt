/*
 * Reads a raw resource as text, using the context obtained from CommonFactory.
 */
package com.galrivo.android.map.utils.resource

import android.content.res.Resources

import com.galrivo.android.common.CommonFactory

import java.io.IOException

/**
 * Class used in order to read resources.
 */
internal class ResourceReaderImpl : ResourceReader {

    private val context = CommonFactory.getInstance().context

    override fun readTextFileFromResource(resourceId: Int): String {
        return try {
            // use closes the reader even if reading fails. Joining the lines with "\n" normalizes
            // line endings and drops any trailing newline. Both error types are rethrown as
            // RuntimeException naming the resource id.
            context.resources.openRawResource(resourceId)
                .bufferedReader()
                .use {
                    it.readLines()
                }
                .joinToString("\n")
        } catch (ioExc: IOException) {
            throw RuntimeException("Could not open resource: $resourceId", ioExc)
        } catch (notFoundExc: Resources.NotFoundException) {
            throw RuntimeException("Resource not found: $resourceId", notFoundExc)
        }
    }
}
