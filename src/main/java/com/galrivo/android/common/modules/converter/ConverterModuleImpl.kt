/*
 * The converter comes from provideSingleton, given a lambda that builds a GeometryConverterImpl;
 * that delegate decides when it is built and how often.
 */
package com.galrivo.android.common.modules.converter

import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.converter.geometry.GeometryConverter
import com.galrivo.android.common.modules.converter.geometry.GeometryConverterImpl

class ConverterModuleImpl : ConverterModule {
    override val geometryConverter: GeometryConverter by provideSingleton { GeometryConverterImpl() }
}
