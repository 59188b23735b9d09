/*
 * Declares a factory that creates a Worker for a parent subscriber of matching element type.
 */
package com.galrivo.android.common.reactive

interface Scheduler {

    fun <T> create(parent: Subscriber<in T>): Worker<T>

}
