package com.galrivo.android.common.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.extensions.lazyModifable
import com.galrivo.android.common.sdk.model.SignInRequest
import com.galrivo.android.common.sdk.model.Visitor
import com.galrivo.android.common.sdk.task.GalrivoTask
import com.galrivo.android.common.sdk.task.toGalrivoTask

@SuppressLint("StaticFieldLeak")
object GalrivoSdk {

    /** Application context received during SDK initialization. */
    @SuppressLint("StaticFieldLeak")
    var applicationContext: Context? = null
        private set

    /**
     * The holder is kept separately from the delegate so resetInstance can drop the cached
     * instance and have the next access build a fresh one.
     */
    private val instanceHolder = lazyModifable { GalrivoSdkInstance() }
    @JvmStatic
    private val instance by instanceHolder

    /**
     * SDK authorization token.
     * When new token is set, [GalrivoSdkInstance] is reset, which causes
     * that all modules will be reset and have to be recreated with new token.
     */
    var token: String? by lazyModifable { null }
        private set

    /**
     * Access to the SDK instance.
     */
    @JvmStatic
    @Throws(RuntimeException::class)
    fun instance(): GalrivoSdkInstance {
        return instance
    }

    /**
     * Initialize application context.
     */
    @JvmStatic
    fun initContext(applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    /**
     * Use [initContext] and [configure] instead.
     */
    @Deprecated(message = "Split into two functions: initContext() and configure()")
    @JvmStatic
    fun init(applicationContext: Application, token: String) {
        // Context is set before configure so the reset instance can see it.
        this.initContext(applicationContext)
        this.configure(token)
    }

    @JvmStatic
    fun reset() {
        // Clearing the token makes isConfigured return false until configure is called again.
        token = null
        applicationContext = null
        resetInstance()
    }

    @JvmStatic
    fun isConfigured(): Boolean {
        // An empty token counts as unconfigured, the same as null.
        return !token.isNullOrEmpty()
    }

    /**
     * Configure SDK with authorization token.
     * If [token] is new, SDK is reset and user have to reinitialize all modules.
     */
    @JvmStatic
    fun configure(token: String) {
        // Reconfiguring with the same token keeps the current instance and its modules; only a
        // changed token resets them.
        if (this.token != token) {
            // Reset runs before the new token is stored, so the next instance is created after the
            // old one is gone and reads the new token.
            resetInstance()
            this.token = token
        }
        // Runs on every call, including an unchanged token, so the cache check always sees the
        // latest token.
        CommonFactory.instance.trafficConfigSettings.invalidateCacheIfNecessary(token)
    }

    private fun resetInstance() {
        // CommonFactory is reset together with the instance, so no module keeps state built under
        // the previous token.
        CommonFactory.reset()
        instanceHolder.reset()
    }

    @JvmStatic
    fun login(applicationId: String, email: String, password: String): GalrivoTask<Visitor> {
        return CommonFactory.instance.authApi
            .signInReactive(
                SignInRequest(
                    applicationId,
                    email,
                    password
                )
            )
            .doOnNext { configure(it.token) }
            .map { it.visitor }
            .toGalrivoTask()
    }
}
