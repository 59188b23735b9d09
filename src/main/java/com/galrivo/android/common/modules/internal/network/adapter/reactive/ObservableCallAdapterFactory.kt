/*
 * Lets Retrofit service methods return Observable types: for such return types it extracts the
 * element type and passes it to an ObservableCallAdapter, and declines every other type.
 */
package com.galrivo.android.common.modules.internal.network.adapter.reactive

import com.galrivo.android.common.reactive.Observable
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ObservableCallAdapterFactory private constructor() : CallAdapter.Factory() {
    companion object {
        fun create() = ObservableCallAdapterFactory()
    }

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {

        // Returning null tells Retrofit this factory does not handle the type, so Retrofit tries
        // the next factory.
        if (!Observable::class.java.isAssignableFrom(getRawType(returnType))) return null
        if (returnType !is ParameterizedType)
            throw IllegalStateException("Task must be parameterized as Observable<Foo> or Observable<? extends Foo>")

        // For Observable<? extends Foo> this yields Foo.
        val type = getParameterUpperBound(0, returnType)
        return ObservableCallAdapter<Any>(type)
    }
}
