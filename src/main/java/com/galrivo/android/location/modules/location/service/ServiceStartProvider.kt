/*
 * Builds an observable that starts the foreground positioning service on subscription and stops it
 * on disposal.
 */
package com.galrivo.android.location.modules.location.service

import android.content.Intent

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.location.modules.location.service.impl.ForegroundPositioningService

/**
 * Object providing a shared observable that runs the foreground positioning service while subscribed.
 */
internal object ServiceStartProvider : () -> Observable<Any> {

    override fun invoke(): Observable<Any> {
        val context = CommonFactory.getInstance().context
        val serviceIntent = Intent(context, ForegroundPositioningService::class.java)
        // A new intent and ServiceObservable are built on each call; share() wraps it before
        // returning.
        return ServiceObservable(context, serviceIntent).share()
    }
}
