package com.galrivo.android.map.sdk.view.drawable.figures

/**
 * A shape that an app draws on a markers layer; the id identifies it on that layer.
 */
abstract class DrawableFigure(val id: String)
