/*
 * Exposes eight controllers, each typed by one of MapView's nested controller interfaces, so one
 * object gives access to every area of map control.
 */
package com.galrivo.android.map.sdk.view

/**
 * The controllers through which a map view is driven.
 */
interface MapViewControlProvider {
    val selection: MapView.SelectionController
    val touch: MapView.TouchController
    val navigation: MapView.NavigationController
    val position: MapView.PositionController
    val camera: MapView.CameraController
    val marker: MapView.MarkerController
    val displayController: MapView.DisplayController
    val calibration: MapView.CalibrationController
}
