package com.galrivo.android.common.reactive

import android.content.Context
import android.os.Handler

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.operators.BufferObservable
import com.galrivo.android.common.reactive.operators.CombineLatestObservable
import com.galrivo.android.common.reactive.operators.CompleteOnErrorObservable
import com.galrivo.android.common.reactive.operators.DelayItemObservable
import com.galrivo.android.common.reactive.operators.DelayLambdaObservable
import com.galrivo.android.common.reactive.operators.DistinctUntilChangedObservable
import com.galrivo.android.common.reactive.operators.DistinctUntilObservable
import com.galrivo.android.common.reactive.operators.DoOnCompleteObservable
import com.galrivo.android.common.reactive.operators.DoOnDisposeObservable
import com.galrivo.android.common.reactive.operators.DoOnEachObservable
import com.galrivo.android.common.reactive.operators.DoOnErrorObservable
import com.galrivo.android.common.reactive.operators.DoOnNextObservable
import com.galrivo.android.common.reactive.operators.DoOnSubscribeObservable
import com.galrivo.android.common.reactive.operators.EmptyObservable
import com.galrivo.android.common.reactive.operators.ErrorObservable
import com.galrivo.android.common.reactive.operators.FilterObservable
import com.galrivo.android.common.reactive.operators.FilterTypeObservable
import com.galrivo.android.common.reactive.operators.FlatMapObservable
import com.galrivo.android.common.reactive.operators.GroupItemsObservable
import com.galrivo.android.common.reactive.operators.JustItemObservable
import com.galrivo.android.common.reactive.operators.JustLambdaObservable
import com.galrivo.android.common.reactive.operators.LoopObservable
import com.galrivo.android.common.reactive.operators.MapObservable
import com.galrivo.android.common.reactive.operators.MaterializeObservable
import com.galrivo.android.common.reactive.operators.MergeObservable
import com.galrivo.android.common.reactive.operators.ObserveOnExecutorObservable
import com.galrivo.android.common.reactive.operators.ObserveOnLooperObservable
import com.galrivo.android.common.reactive.operators.OnCompleteSubscribeNextObservable
import com.galrivo.android.common.reactive.operators.OnFirstSubscribeNextObservable
import com.galrivo.android.common.reactive.operators.RepeatObservable
import com.galrivo.android.common.reactive.operators.RetryObservable
import com.galrivo.android.common.reactive.operators.RetryOnInternetConnectionObservable
import com.galrivo.android.common.reactive.operators.ShareObservable
import com.galrivo.android.common.reactive.operators.StartWithObservable
import com.galrivo.android.common.reactive.operators.SubscribeOnObservable
import com.galrivo.android.common.reactive.operators.TakeObservable
import com.galrivo.android.common.reactive.operators.TakeUntilObservable
import com.galrivo.android.common.reactive.operators.TimeoutObservable
import com.galrivo.android.common.reactive.subscribers.BlockingSubscriber
import com.galrivo.android.common.reactive.subscribers.LambdaSubscriber
import com.galrivo.android.common.reactive.subscribers.TestSubscriber

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Provides a mechanism for hot / cold and multicasted / unicasted observable of values.
 *
 * This is the main publisher for all reactive applications.
 */
abstract class Observable<T> {

    companion object {

        /**
         * Creates an observable with a single element obtained from specified [getElement].
         *
         * [getElement] will be executed on `subscribeOn` executor or in calling thread if no `subscribeOn` is specified.
         */
        @JvmStatic
        fun <T> just(getElement: () -> T): Observable<T> = JustLambdaObservable(getElement)

        /**
         * Creates an observable with a single element or multiple elements if count of [elements] > 1.
         */
        @JvmStatic
        fun <T> just(vararg elements: T): Observable<T> = JustItemObservable(*elements)

        /**
         * Creates an observable which won't emit any items but will emit error by calling [Subscriber.onError].
         */
        @JvmStatic
        fun <T> error(throwable: Throwable): Observable<T> = ErrorObservable(throwable)

        /**
         * Creates an observable which won't emit any items or any error just [Subscriber.onComplete].
         */
        @JvmStatic
        fun <T> empty(): Observable<T> = EmptyObservable()

        /**
         * Creates an observable which will emit [times] elements, every [delay] and [delayUnit].
         */
        @JvmStatic
        fun <T> repeat(takeElement: () -> T,
                       times: Long,
                       delay: Long? = null,
                       delayUnit: TimeUnit? = null): Observable<T> =

                RepeatObservable(takeElement = takeElement,
                        delay = delay,
                        delayUnit = delayUnit,
                        predicate = { it < times })

        /**
         * Creates an observable which will emit elements [takeElement], every [delay] and [delayUnit].
         */
        @JvmStatic
        fun <T> repeat(takeElement: () -> T,
                       predicate: ((Long) -> Boolean)? = null,
                       delay: Long? = null,
                       delayUnit: TimeUnit? = null,
                       delayOnStart: Boolean = true): Observable<T> =

                RepeatObservable(predicate = predicate,
                        takeElement = takeElement,
                        delay = delay,
                        delayUnit = delayUnit,
                        delayOnStart = delayOnStart)

        /**
         * Creates an observable which on each emission will execute [function].
         *
         * Observable looping infinitely emitting next value every time [function] returns.
         * To complete looping just call [Subscriber.dispose].
         */
        @JvmStatic
        fun <T> loop(function: () -> T): Observable<T> = LoopObservable(function)

        /**
         * Creates an observable which will call specified [onSubscribe], providing an [Emitter]
         * on which emission of elements of type [T] can be emitted.
         */
        @JvmStatic
        fun <T> create(onSubscribe: (Emitter<in T>) -> Unit): Observable<T> = EmitterObservable(onSubscribe)

        /**
         * Creates an observable which will emit an item obtained from specified [getItem]
         * after [delay].
         *
         * [getItem] will be executed on `subscribeOn` executor or in calling thread if no `subscribeOn` is specified.
         */
        @JvmStatic
        fun <T> delay(delay: Long,
                      delayUnit: TimeUnit,
                      getItem: () -> T): Observable<T> = DelayLambdaObservable(delay, delayUnit, getItem)

        /**
         * Creates an observable which will emit a [item] after [delay].
         */
        @JvmStatic
        fun <T> delay(delay: Long,
                      delayUnit: TimeUnit,
                      item: T): Observable<T> = DelayItemObservable(delay, delayUnit, item)
    }

    /**
     * LambdaSubscriber takes its handlers as (onComplete, onNext, onError), which differs from
     * this parameter order. Keep the named order when editing. Omitted handlers fall back to the
     * shared no-op defaults.
     */
    fun subscribe(onComplete: () -> Unit = onCompleteUnit,
                  onError: (Throwable) -> Unit = onErrorUnit,
                  onNext: (T) -> Unit = onNextUnit): Disposable =
            subscribe(LambdaSubscriber(onComplete, onNext, onError))

    /**
     * Each call creates an independent subscription. The returned Disposable cancels only that
     * one.
     */
    abstract fun subscribe(subscriber: Subscriber<in T>): Disposable

    /**
     * Subscribes inside apply so the returned TestSubscriber is already attached and recording
     * when the caller gets it.
     */
    fun test(): TestSubscriber<T> = TestSubscriber<T>().apply {
        subscribe(this)
    }

    /**
     * Blocks on BlockingSubscriber for a single value. The subscription is made before first is
     * read, since reading first without a subscription has nothing to wait on.
     */
    fun toBlocking(): T {
        val subscriber = BlockingSubscriber<T>()

        subscribe(subscriber)

        // Only the first value is returned. The subscription is not disposed here.
        return subscriber.first
    }

    /**
     * Moves where subscription work starts, such as the lambdas of just or delay. observeOn
     * instead moves where downstream callbacks are delivered.
     */
    fun subscribeOn(executor: Executor): Observable<T> = SubscribeOnObservable(executor, this)

    fun observeOn(executor: Executor): Observable<T> = ObserveOnExecutorObservable(executor, this)

    /**
     * The default scheduler is a Kotlin default argument, so a new newThreadScheduler(0) is
     * created on every call that omits it. Two observeOn calls never share that default thread.
     */
    fun observeOn(scheduler: Scheduler = CommonFactory.instance.newThreadScheduler(0),
                  onHandlerChanged: (Handler) -> Unit = {}): Observable<T> =

            ObserveOnLooperObservable(scheduler, onHandlerChanged, this)

    /**
     * The result type changes to Notification<T>, so downstream receives wrapped events rather
     * than raw items or errors.
     */
    fun retryOnInternetConnection(context: Context): Observable<Notification<T>> = RetryOnInternetConnectionObservable(context, this)

    fun retry(delay: Long, delayUnit: TimeUnit): Observable<T> = RetryObservable(this, delay, delayUnit)

    fun doOnNext(action: (T) -> Unit): Observable<T> = DoOnNextObservable(action, this)

    fun doOnError(action: (Throwable) -> Unit): Observable<T> = DoOnErrorObservable(action, this)

    fun doOnEach(action: () -> Unit): Observable<T> = DoOnEachObservable(action, this)

    fun doOnComplete(action: () -> Unit): Observable<T> = DoOnCompleteObservable(action, this)

    fun doOnSubscribe(action: (Subscriber<in T>) -> Unit): Observable<T> = DoOnSubscribeObservable(action, this)

    fun doOnDispose(action: () -> Unit): Observable<T> = DoOnDisposeObservable(action, this)

    fun <N> onCompleteNext(next: Observable<N>): Observable<N> = OnCompleteSubscribeNextObservable(this, next)

    fun <N> onFirstNext(next: (T) -> Observable<N>): Observable<N> = OnFirstSubscribeNextObservable(this, next)

    fun <N> flatMap(next: (T) -> Observable<N>): Observable<N> = FlatMapObservable(this, next)

    fun completeOnError(): Observable<T> = CompleteOnErrorObservable(this)

    fun groupItems(): Observable<List<T>> = GroupItemsObservable(this)

    fun <N> map(mapFunction: (T) -> N): Observable<N> = MapObservable(mapFunction, this)

    fun materialize(): Observable<Notification<T>> = MaterializeObservable(this)

    fun merge(another: Observable<T>): Observable<T> = MergeObservable(this, another)

    fun <N, R> combineLatest(another: Observable<N>,
                             mapFunction: (T, N) -> R): Observable<R> =

            CombineLatestObservable(this, another, mapFunction)

    /**
     * Pairs each latest value from this observable with the latest value from another, in the
     * order (this, another).
     */
    fun <N> combineLatest(another: Observable<N>): Observable<Pair<T, N>> =
            combineLatest(another) { t1, t2 -> Pair(t1, t2) }

    fun filter(predicate: (T) -> Boolean): Observable<T> = FilterObservable(predicate, this)

    fun startWith(item: T): Observable<T> = StartWithObservable(item, this)

    /**
     * The filtering depends on the element's runtime type, checked against the given class, as
     * implemented by FilterTypeObservable.
     */
    fun <N> ofType(type: Class<N>): Observable<N> = FilterTypeObservable<T, N>(type, this)

    /**
     * Lets several subscribers use one shared upstream subscription, as implemented by
     * ShareObservable, instead of each subscriber triggering its own.
     */
    fun share(): Observable<T> = ShareObservable(this)

    fun buffer(timespan: Long, timeUnit: TimeUnit): Observable<List<T>> =
            BufferObservable(this, timespan, timeUnit)

    fun distinctUntilChanged(): Observable<T> = DistinctUntilChangedObservable(this)

    fun distinctUntil(predicate: (T, T) -> Boolean): Observable<T> = DistinctUntilObservable(predicate, this)

    fun takeUntil(untilObservable: Observable<*>): Observable<T> = TakeUntilObservable(untilObservable, this)

    fun timeout(timespan: Long, timeUnit: TimeUnit): Observable<T> = TimeoutObservable(this, timespan, timeUnit)

    /**
     * Emits lists rather than single items. amount bounds how many upstream items are collected.
     */
    fun take(amount: Long): Observable<List<T>> = TakeObservable(amount, this)

    /**
     * take yields lists, here lists of at most one item, so they are unwrapped back into single
     * items to keep the Observable<T> type.
     */
    fun first(): Observable<T> = take(1).ungroupItems()

    //<editor-fold desc="Connect section">
    fun <T> connect(onSubscribe: (Emitter<in T>) -> Unit): Observable<T> =
            create { emitter ->
                val disposable = this@Observable.subscribe()
                // The upstream subscription is bound to the emitter's cancellation, so disposing
                // the returned observable also disposes the subscription to this observable.
                // Without it, that subscription would stay alive after the downstream goes away.
                emitter.setCancellable { disposable.dispose() }

                // The cancellable is registered before onSubscribe runs, so any cancellation that
                // happens from inside onSubscribe can already reach the upstream subscription.
                // Items from this observable are discarded by the default no-op handlers; only the
                // emitter drives what downstream sees. The function's own T shadows the class's T,
                // so the emitted type is independent of this observable's type.
                onSubscribe(emitter)
            }

    //</editor-fold>

    fun logState(tag: String, logItems: Boolean = true): Observable<T> =
            doOnSubscribe { println("$tag: onSubscribe") }
                    .doOnComplete { println("$tag: onComplete") }
                    .doOnError { println("$tag: onError: $it (${it.message})") }
                    .doOnNext { if (logItems) println("$tag: onNext: $it") }
                    .doOnDispose { println("$tag: onDispose") }
}
