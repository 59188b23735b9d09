package com.galrivo.android.common.sdk.listeners.generic

/**
 * [Action1] that is invoked by upstream and forwards only non-null results, cast to [FilteredResultType].
 */
abstract class Action1Filtered<ResultType, FilteredResultType> protected constructor() : Action1<ResultType> {

    override fun onAction(arg1: ResultType) {
        (arg1 as? Any)?.let {
            // This cast is unchecked; a wrong FilteredResultType fails later, where the value is
            // used.
            onActionFiltered(it as FilteredResultType)
        }
    }

    abstract fun onActionFiltered(arg1: FilteredResultType)
}
