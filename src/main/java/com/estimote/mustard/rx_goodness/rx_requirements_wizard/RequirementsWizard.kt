/*
 * Runs requirement spells against an activity and sorts the outcome into three callbacks.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.app.Activity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillRequirementSpell
import io.reactivex.Observable

/**
 * Casts its spells one after the other on the activity, then reports either that every
 * requirement is met or the ones that are still missing.
 */
class RequirementsWizard internal constructor(private val spells: List<FulfillRequirementSpell>) {

    fun fulfillRequirements(activity: Activity,
                            onRequirementsFulfilled: () -> Unit,
                            onRequirementsMissing: (List<Requirement>) -> Unit,
                            onError: (Throwable) -> Unit) {
        // Spells run strictly one after another in list order, so spells that show UI never
        // overlap. An empty spell list reports fulfilled, and the first failing spell skips the
        // rest and goes to onError.
        Observable.fromIterable(spells)
                .concatMapSingle { it.fulfill(activity) }
                .filter { !it.fulfilled }
                .map { it.type }
                .toList()
                .subscribe({ missing ->
                    if (missing.isEmpty()) onRequirementsFulfilled() else onRequirementsMissing(missing)
                }, onError)
    }
}
