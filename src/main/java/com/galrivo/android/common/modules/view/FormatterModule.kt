/*
 * Declares a module contract through which callers obtain a DateFormatter.
 */
package com.galrivo.android.common.modules.view

import com.galrivo.android.common.modules.view.formatter.DateFormatter

interface FormatterModule {
    val dateFormatter: DateFormatter
}
