/*
 * Builds an Action1Filtered from a lambda, which then runs only for non-null arguments once
 * Action1Filtered casts them to FilteredResultType.
 */
package com.galrivo.android.common.sdk.listeners.generic

inline fun <ResultType, FilteredResultType> Action1Filtered(crossinline function: (FilteredResultType) -> Unit): Action1Filtered<ResultType, FilteredResultType> =
    object : Action1Filtered<ResultType, FilteredResultType>() {
        override fun onActionFiltered(arg1: FilteredResultType) {
            function(arg1)
        }
    }
