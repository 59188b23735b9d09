/*
 * Formats dates and times by device settings: the system date pattern if set, else the medium date
 * format, plus a 24- or 12-hour clock, all fixed at construction.
 */
package com.galrivo.android.common.modules.view.formatter

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class DateFormatter {

    internal val context: Context?
    internal val dateFormat: DateFormat?
    internal val timeFormat: SimpleDateFormat?

    constructor(context: Context) {
        this.context = context
        val pattern = Settings.System.getString(context.contentResolver, Settings.System.DATE_FORMAT)
        // An empty or null pattern falls back to the context's medium date format.
        dateFormat = if (!TextUtils.isEmpty(pattern)) {
            SimpleDateFormat(pattern, Locale.getDefault())
        } else {
            android.text.format.DateFormat.getMediumDateFormat(context)
        }
        // In an English locale, 14:05 prints as "14:05" or as "2:05 PM".
        timeFormat = if (android.text.format.DateFormat.is24HourFormat(context)) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("h:mm a", Locale.getDefault())
        }
    }

    /**
     * Leaves every format null for subclasses, so the base methods then return empty strings.
     */
    protected constructor() {
        context = null
        dateFormat = null
        timeFormat = null
    }

    open fun formatDateTime(date: Date): String {
        // Joins the date and time with a comma; with null formats this yields just ", ".
        return String.format("%s, %s", formatDate(date), formatTime(date))
    }

    open fun formatDate(date: Date): String {
        return if (dateFormat != null) dateFormat.format(date) else ""
    }

    /**
     * Gets the time of day only (hours and minutes)
     * @param date the date used to get the time of day
     * @return time of day as a `String`
     */
    open fun formatTime(date: Date): String {
        return if (timeFormat != null) timeFormat.format(date) else ""
    }
}
