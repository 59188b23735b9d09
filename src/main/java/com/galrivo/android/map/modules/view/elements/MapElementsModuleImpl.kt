/*
 * Builds the OpenGL figures that mark the user's location: a heading arrow, an uncertainty area, a
 * position dot, and line outlines for the last two. Every call makes a new figure from the colours
 * and sizes in the passed config, centred on the origin. Each outline method gets its shape by
 * calling the matching polygon method, so the outline follows that polygon's centre and size.
 */
package com.galrivo.android.map.modules.view.elements

import android.graphics.PointF

import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.figures.GLPolygon

class MapElementsModuleImpl : MapElementsModule {
    override fun getHeadingTriangle(mapViewConfig: MapViewConfigInterface): GLPolygon {
        val size = mapViewConfig.headingSize
        // The four points make an arrowhead with a notched back, centred on the origin and
        // pointing toward +y; for a heading size of 8 by 8 the points are (-4,-4), (0,-2), (4,-4),
        // (0,4).
        return GLPolygon(
            "heading",
            mapViewConfig.headingColor,
            listOf(
                PointF(
                    0f - size.x / 2,
                    0f - size.y / 2
                ),
                PointF(0f, 0f - size.y / 4),
                PointF(
                    0f + size.x / 2,
                    0f - size.y / 2
                ),
                PointF(0f, 0f + size.y / 2)
            )
        )
    }

    override fun getUncertaintyIndicator(mapViewConfig: MapViewConfigInterface): GLPolygon {
        return GLPolygon(
            "uncertainty",
            mapViewConfig.positionUncertaintyColor,
            PointF(0f, 0f),
            1f
        )
    }

    override fun getUncertaintyIndicatorOutline(mapViewConfig: MapViewConfigInterface): GLLine {
        return GLLine(
            getUncertaintyIndicator(mapViewConfig),
            mapViewConfig.positionUncertaintyOutlineColor,
            0.02f
        )
    }

    override fun getPositionIndicator(mapViewConfig: MapViewConfigInterface): GLPolygon {
        return GLPolygon(
            "position",
            mapViewConfig.positionDotColor,
            PointF(0f, 0f),
            0.5f
        )
    }

    override fun getPositionIndicatorOutline(mapViewConfig: MapViewConfigInterface): GLLine {
        return GLLine(
            getPositionIndicator(mapViewConfig),
            mapViewConfig.positionDotOutlineColor,
            0.05f
        )
    }
}
