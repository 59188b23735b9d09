package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Value returned from spells which try to fulfill a requirement.
 *
 * @param fulfilled Specifies, whether the requirement has been fulfilled.
 * @param type The requirement this result is about.
 */
data class SpellResult(val fulfilled: Boolean, val type: Requirement)
