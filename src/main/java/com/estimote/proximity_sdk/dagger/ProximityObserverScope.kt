/*
 * Scope marker kept at runtime; scoped bindings yield one instance per component.
 */
package com.estimote.proximity_sdk.dagger

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ProximityObserverScope
