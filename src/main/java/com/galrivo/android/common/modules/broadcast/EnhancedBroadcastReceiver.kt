/*
 * Useful only through intentChanges. The observable is cold, so nothing registers before
 * subscription, and each subscriber gets its own anonymous receiver and registration.
 */
package com.galrivo.android.common.modules.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.Observable

/**
 * A receiver whose broadcasts are read as observables: each subscription registers a receiver
 * for its filter with the SDK's context, first emits the sticky intent if there is one, and
 * unregisters when disposed.
 */
abstract class EnhancedBroadcastReceiver : BroadcastReceiver() {

    /**
     * Read on every access, so it follows CommonFactory.reset.
     */
    val context: Context
        get() = CommonFactory.instance.context

    /**
     * Broadcasts reach the subscriptions' own receivers, not this one.
     */
    override fun onReceive(context: Context, intent: Intent) {
    }

    fun intentChanges(intentFilter: IntentFilter): Observable<Intent> = Observable.create { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                emitter.onNext(intent)
            }
        }
        emitter.setCancellable { context.unregisterReceiver(receiver) }
        // registerReceiver returns the current sticky broadcast for the filter, or null. For
        // ACTION_BATTERY_CHANGED, for example, the last battery state is emitted at once.
        context.registerReceiver(receiver, intentFilter)?.let { emitter.onNext(it) }
    }
}
