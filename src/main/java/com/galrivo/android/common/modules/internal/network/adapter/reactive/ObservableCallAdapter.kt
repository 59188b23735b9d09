/*
 * Adapts Retrofit calls into this library's Observable. Retrofit asks responseType for the body
 * type, then wraps each call through adapt.
 */
package com.galrivo.android.common.modules.internal.network.adapter.reactive

import com.galrivo.android.common.reactive.Observable
import java.io.IOException
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Each subscription runs the call once on OkHttp's own threads and emits the body, then
 * completes; a failed request or an answer outside 2xx reaches onError, and disposing cancels the
 * call.
 */
class ObservableCallAdapter<R>(private val responseType: Type) : CallAdapter<R, Observable<R>> {

    override fun responseType(): Type = responseType

    override fun adapt(call: Call<R>): Observable<R> = Observable.create { emitter ->
        val subscriptionCall = call.clone()
        emitter.setCancellable { subscriptionCall.cancel() }
        subscriptionCall.enqueue(object : Callback<R> {
            override fun onResponse(call: Call<R>, response: Response<R>) {
                val body = response.body()
                // A 2xx answer with no body, such as 204, also goes to onError as an
                // HttpException, so endpoints used here must return a body.
                if (response.isSuccessful && body != null) {
                    emitter.onNext(body)
                    emitter.onComplete()
                } else {
                    emitter.onError(HttpException(response))
                }
            }

            override fun onFailure(call: Call<R>, t: Throwable) {
                // Throwables that are not IOException get wrapped, so subscribers only ever see
                // IOException for transport failures.
                emitter.onError(t as? IOException ?: IOException(t))
            }
        })
    }
}
