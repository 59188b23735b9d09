// Stand-in for the Estimote plugin API (internal_plugins_api, not served): the scanner interface
// that the proximity SDK starts its scans through. Only the members that the SDK calls.
package com.estimote.internal_plugins_api.scanning

interface BluetoothScanner {
    fun estimoteLocationScan(): EstimoteLocationScannerScanLauncher
    fun estimoteSecureScan(): EstimoteSecureScannerScanLauncher
    fun estimoteTelemetryFullScan(): EstimoteTelemetryFullScannerScanLauncher

    interface PowerModeScanLauncher<T> {
        fun withLowLatencyPowerMode(): ScannerScanLauncher<T>
        fun withBalancedPowerMode(): ScannerScanLauncher<T>
        fun withLowPowerMode(): ScannerScanLauncher<T>
    }

    interface EstimoteLocationScannerScanLauncher : PowerModeScanLauncher<EstimoteLocation>
    interface EstimoteSecureScannerScanLauncher : PowerModeScanLauncher<EstimoteSecure>
    interface EstimoteTelemetryFullScannerScanLauncher : PowerModeScanLauncher<EstimoteTelemetryFull>

    interface ScannerScanLauncher<T> {
        fun withOnPacketFoundAction(action: (T) -> Unit): ScannerScanLauncher<T>
        fun withOnScanErrorAction(action: (Throwable) -> Unit): ScannerScanLauncher<T>
        fun start(): ScanHandler
    }
}
