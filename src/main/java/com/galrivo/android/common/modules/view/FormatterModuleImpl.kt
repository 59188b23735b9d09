/*
 * Supplies the DateFormatter through provideSingleton, building it from the context held by the
 * CommonFactory instance.
 */
package com.galrivo.android.common.modules.view

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.view.formatter.DateFormatter

internal class FormatterModuleImpl : FormatterModule {
    override val dateFormatter by provideSingleton {
        DateFormatter(CommonFactory.getInstance().context)
    }
}
