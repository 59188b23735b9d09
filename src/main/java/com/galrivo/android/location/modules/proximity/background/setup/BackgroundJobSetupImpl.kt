/*
 * Turns periodic background scanning on and off according to a stored proximity setting. enable()
 * does nothing unless backgroundEnabled is true; otherwise it schedules a repeating 15-minute scan
 * and then enables BootReceiver. The scan runs through JobScheduler on API 21 and up, or through
 * an inexact repeating wakeup alarm on older versions. disable() reverses both steps: it disables
 * the receiver and cancels the job by JOB_ID, or the alarm by an equal PendingIntent, so the
 * identifiers used in the two paths must stay in step.
 */
package com.galrivo.android.location.modules.proximity.background.setup

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.support.annotation.RequiresApi

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.proximity.background.BackgroundScanBroadcastReceiver
import com.galrivo.android.location.modules.proximity.background.BackgroundScanJobService
import com.galrivo.android.location.modules.proximity.background.BootReceiver
import com.galrivo.android.location.modules.proximity.background.settings.ProximitySettings

internal class BackgroundJobSetupImpl : BackgroundJobSetup {

    private val alarmManager = CommonFactory.instance.alarmManager
    private val proximitySettings = LocationFactory.instance.proximitySettings
    private val context = CommonFactory.instance.context

    /**
     * Delay before the first alarm on the alarm path: 10000 ms fires about ten seconds after
     * scheduling, counted on the elapsed-realtime clock.
     */
    private val FIRST_INTERVAL_MS = 10000

    override fun enable() {

        // A missing value counts as false, so nothing is scheduled and the boot receiver keeps
        // whatever state it had.
        if (!proximitySettings.backgroundEnabled.getOrDefault(false)) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleAsAJob()
        } else {
            scheduleAsAlarm()
        }

        // Runs after scheduling on both API paths; disable() turns the same component off again.
        enableBootReceiver()
    }

    /**
     * Enables boot receiver.
     */
    private fun enableBootReceiver() {
        val receiver = ComponentName(context, BootReceiver::class.java)
        // DONT_KILL_APP keeps the running app process alive while the component state changes.
        context.packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP)
    }

    /**
     * Schedules periodic background scanning with an alarm. It's used on Android < 5.0
     */
    private fun scheduleAsAlarm() {

        val intent = Intent(context, BackgroundScanBroadcastReceiver::class.java)
        // Request code 0 and an intent with no extras; disable() builds an equal PendingIntent,
        // and only that match lets it cancel this alarm.
        val piAlarm = PendingIntent.getBroadcast(context, 0, intent, 0)

        // The interval is 15 * 60 * 1000 = 900000 ms. The system may shift inexact repeats to
        // batch them, and the wakeup type fires even while the device sleeps.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + FIRST_INTERVAL_MS,
                15 * 60 * 1000.toLong(),
                piAlarm)
    }

    /**
     * Shared by scheduleAsAJob and disable; scheduling again with the same ID replaces the pending
     * job instead of adding a second one.
     */
    private val JOB_ID: Int = 5426

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun scheduleAsAJob() {

        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobBuilder = JobInfo.Builder(JOB_ID, ComponentName(context, BackgroundScanJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true) // persists across reboots

        // From Android N on, the two-argument overload takes the period and the flex window, here
        // 900000 ms and 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            jobBuilder.setPeriodic(15 * 60 * 1000, 0)
        } else {
            jobBuilder.setPeriodic(15 * 60 * 1000.toLong())
        }

        jobScheduler.schedule(jobBuilder.build())
    }

    override fun disable() {
        disableBootReceiver()

        // The job, or on older devices the alarm set by scheduleAsAlarm, is cancelled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Cancels by the same JOB_ID used when scheduling; it does nothing if no such job is
            // pending.
            jobScheduler.cancel(JOB_ID)
        } else {
            val intent = Intent(context, BackgroundScanBroadcastReceiver::class.java)
            // Same component and request code 0 as in scheduleAsAlarm, so this PendingIntent
            // matches and cancels that alarm.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0))
        }
    }

    /**
     * Disables boot receiver.
     */
    private fun disableBootReceiver() {
        val receiver = ComponentName(context, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
    }
}
