/*
 * One step of the wizard; its SpellResult carries the requirement type and whether it is met.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context
import io.reactivex.Single

/**
 * Checks one requirement and, when it is missing, tries to fulfill it.
 */
interface FulfillRequirementSpell {
    fun fulfill(context: Context): Single<SpellResult>
}
