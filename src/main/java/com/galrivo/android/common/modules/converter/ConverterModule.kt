/*
 * Module that exposes the geometry converter.
 */
package com.galrivo.android.common.modules.converter

import com.galrivo.android.common.modules.converter.geometry.GeometryConverter

interface ConverterModule {
    val geometryConverter: GeometryConverter
}
