/*
 * Every drawn figure has a string id and answers a point hit test.
 */
package com.galrivo.android.map.renderer.figures

/**
 * A shape that a GL program draws; [contains] tests a point in world units.
 */
interface GLFigure {
    val id: String

    fun contains(x: Float, y: Float): Boolean
}
