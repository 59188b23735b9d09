package com.galrivo.android.location.modules.proximity.background

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.Log
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.GalrivoLocationSdk
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState

/**
 * Runs the background BLE scan as a scheduled job and finishes the job when the scan completes.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BackgroundScanJobService : JobService() {

    private var serviceSubscription: Disposable? = null

    /**
     * True tells the system the work continues asynchronously; when no scan starts, false ends
     * the job at once and the periodic schedule brings the next run.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d("BACKGROUND-SCAN", "onStartJob")
        GalrivoSdk.initContext(applicationContext)

        if (canStartService()) {
            // The subscription is kept so that onStopJob can cancel the scan. A scan that fails
            // ends the job without a reschedule, as one that cannot start does.
            serviceSubscription = LocationFactory.getInstance().backgroundBleScanner.start()
                    .doOnComplete { onJobFinished(params) }
                    .doOnError { jobFinished(params, false) }
                    .subscribe {}
        } else {
            return false
        }

        return true
    }

    private fun onJobFinished(params: JobParameters?) {
        Log.d("BACKGROUND-SCAN", "onFinishJob")
        // Passing true asks the system to reschedule the job, so scanning repeats periodically.
        jobFinished(params, true)
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // When no scan was started the field is null and nothing is disposed; returning true asks
        // for rescheduling.
        serviceSubscription?.dispose()
        return true
    }

    private fun canStartService(): Boolean {
        val token = GalrivoSdk.token

        // A null or empty token means the SDK cannot be used, so the job starts no scan.
        if (token.isNullOrEmpty()) {
            return false
        }

        // Any state other than STOPPED or ERROR means the SDK is already locating, so a second
        // scanner would duplicate it.
        return when (GalrivoLocationSdk.instance().state().current()) {
            GalrivoLocationSdkState.STARTING,
            GalrivoLocationSdkState.DETERMINING_LOCATION,
            GalrivoLocationSdkState.LOCATING_FOREGROUND,
            GalrivoLocationSdkState.LOCATING_BACKGROUND -> false
            GalrivoLocationSdkState.STOPPED,
            GalrivoLocationSdkState.ERROR -> true
        }
    }

}
