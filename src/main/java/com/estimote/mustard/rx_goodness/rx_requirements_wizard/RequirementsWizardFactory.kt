/*
 * Assembles the wizard with its three spells in the order they run, each given the running
 * platform's API level.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.os.Build
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillBluetoothEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationPermissionRequirementSpell

/**
 * SDK_INT is read here and passed in, so each spell's version checks depend only on the value it
 * was given.
 */
object RequirementsWizardFactory {

    /**
     * Bluetooth on, then the location permission, then location on, as a phone needs them.
     */
    @JvmStatic
    fun createEstimoteRequirementsWizard() = RequirementsWizard(listOf(
            FulfillBluetoothEnabledRequirementSpell(Build.VERSION.SDK_INT),
            FulfillLocationPermissionRequirementSpell(Build.VERSION.SDK_INT),
            FulfillLocationEnabledRequirementSpell(Build.VERSION.SDK_INT)))
}
