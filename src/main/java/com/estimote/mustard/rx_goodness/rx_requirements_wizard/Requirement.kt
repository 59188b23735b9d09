/*
 * Kinds of requirement a spell reports; RequirementsWizard hands back those still missing.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

/**
 * What scanning for beacons needs and may find missing.
 */
enum class Requirement {
    BLUETOOTH_DISABLED,
    BLUETOOTH_PERMISSIONS_NOT_GRANTED,
    LOCATION_PERMISSION_NOT_GRANTED,
    LOCATION_DISABLED
}
