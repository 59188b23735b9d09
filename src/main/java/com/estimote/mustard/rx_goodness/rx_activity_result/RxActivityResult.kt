/*
 * Wraps startActivityForResult in a Single that works from any Context by routing the request
 * through an invisible proxy activity. An emitter cannot travel inside an Intent, so createIntent
 * parks it in a process-wide map under a fresh numeric id and puts only that id in the extras. The
 * proxy looks the emitter up by id when the result arrives, or when starting the target fails.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts an activity for its result from any context, through [ActivityResultProxyActivity], and
 * gives that result as a Single.
 */
class RxActivityResult(private val context: Context) {

    /**
     * Nothing starts until subscription, and each subscription launches its own proxy activity
     * under its own id.
     */
    fun startActivityForResult(intent: Intent, requestCode: Int): Single<Result> = Single.create { emitter ->
        val proxyIntent = ActivityResultProxyActivity.createIntent(context, intent, requestCode, emitter)
        // Starting an activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(proxyIntent)
    }

    class Result(val requestCode: Int, val resultCode: Int)
}

/**
 * Invisible activity that starts the wanted activity for a result and hands the result on to the
 * waiting [RxActivityResult] call.
 */
class ActivityResultProxyActivity : Activity() {

    companion object {
        private const val TARGET_INTENT = "targetIntent"
        private const val REQUEST_CODE = "requestCode"
        private const val CALL_ID = "callId"

        private val nextCallId = AtomicInteger()
        private val waitingCalls = ConcurrentHashMap<Int, SingleEmitter<RxActivityResult.Result>>()

        internal fun createIntent(context: Context, intent: Intent, requestCode: Int,
                                  emitter: SingleEmitter<RxActivityResult.Result>): Intent {
            // Ids start at 1, so the 0 default of getIntExtra never matches a waiting call.
            val callId = nextCallId.incrementAndGet()
            waitingCalls[callId] = emitter
            // Disposing the Single drops the entry, so a result that arrives later finds nothing
            // and emits nothing.
            emitter.setCancellable { waitingCalls.remove(callId) }
            return Intent(context, ActivityResultProxyActivity::class.java)
                    .putExtra(TARGET_INTENT, intent)
                    .putExtra(REQUEST_CODE, requestCode)
                    .putExtra(CALL_ID, callId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            try {
                startActivityForResult(intent.getParcelableExtra(TARGET_INTENT), intent.getIntExtra(REQUEST_CODE, 0))
            } catch (e: RuntimeException) {
                // remove rather than get, so each call is answered at most once.
                waitingCalls.remove(intent.getIntExtra(CALL_ID, 0))?.onError(e)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        waitingCalls.remove(intent.getIntExtra(CALL_ID, 0))?.onSuccess(RxActivityResult.Result(requestCode, resultCode))
        finish()
    }
}
