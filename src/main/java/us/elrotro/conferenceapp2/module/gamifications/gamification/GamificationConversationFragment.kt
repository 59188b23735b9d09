/*
 * Runs a two-minute timed conversation, then ends it with a QR scan that is reported to the
 * server. onCreateView sets the countdown length, starts a one-second CountDownTimer that updates
 * a mm:ss label, a circular progress bar and a percent label, and re-arms an extension alarm built
 * in onAttach. When the timer finishes, qrScanner asks for camera permission if it is missing and
 * then starts a zxing scan. The scan result arrives in onActivityResult, either directly or
 * forwarded by update, and its contents go to endGame, which calls stopGamification and then
 * restyles the view or shows an error toast. The skip button leaves early through
 * cancelConversation.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import butterknife.ButterKnife

import com.meetingapplication.play.R

import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.concurrent.TimeUnit

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator
import jim.h.common.android.lib.zxing.integrator.IntentResult

import retrofit2.adapter.rxjava.HttpException

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

import us.elrotro.conferenceapp2.Constant
import us.elrotro.conferenceapp2.MainFragmentActivity
import us.elrotro.conferenceapp2.configuration.ConfigurationManager
import us.elrotro.conferenceapp2.customviews.CircularSeekBar
import us.elrotro.conferenceapp2.customviews.CustomButton
import us.elrotro.conferenceapp2.managers.ActionBarHelper
import us.elrotro.conferenceapp2.model.MainUserModel
import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.ModuleModel
import us.elrotro.conferenceapp2.module.gamifications.common.response.GameResponse
import us.elrotro.conferenceapp2.utils.ActivityResult
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver
import us.elrotro.conferenceapp2.utils.UIUtils

/**
 * Implements Observer so that both ConfigurationManager and OnActivityResultObserver can notify
 * it, and update tells them apart by the observable's type.
 */
class GamificationConversationFragment : BaseNormalFragment(), Observer {
    /**
     * Total countdown in milliseconds. setCountDownTime must set it before setTimer, because the
     * seek bar max, the CountDownTimer and setExtensionAlarm all read it.
     */
    private var countdownTime: Long = 0

    private var alarmManager: AlarmManager? = null

    /**
     * Broadcast to GamificationNotificationReceiver with notificationType 2. It is built in
     * onAttach, so it exists before setExtensionAlarm runs from onCreateView.
     */
    private var extensionAlarmPending: PendingIntent? = null

    private var countDownTimer: CountDownTimer? = null

    private var currentCountdownTime: Long = 0

    /**
     * Running percentage for timer_percent. It grows by 0.83 per tick, and neither setTimer nor
     * startTimer resets it.
     */
    private var counter: Double = 0.toDouble()

    private var token: String? = null

    /**
     * Matched in onRequestPermissionsResult to retry the scan after the camera prompt.
     */
    private val PERMISSIONS_CAMERA_REQUEST_CODE = 2000

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON)
        actionBarHelper.setTitle(R.string.conversation)
        setHasOptionsMenu(true)
        if (arguments != null) {
            token = arguments!!.getString(GamificationTopListFragment.ARG_TOKEN)
        }
        // Both registrations are removed in onDestroy, not in onDestroyView, so notifications can
        // arrive while the fragment has no view.
        ConfigurationManager.getInstance().addObserver(this)
        OnActivityResultObserver.getInstance().addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamification_conversation_fragment, container, false)
        view.findViewById<CustomButton>(us.elrotro.conferenceappdemo.R.id.skip_button).setOnClickListener { cancelConversation() }

        ButterKnife.bind(this, view)

        // Order matters: setTimer copies countdownTime into the seek bar max and starts the timer
        // with it.
        setCountDownTime()
        setTimer(view)

        val circularSeekBar = view.findViewById<CircularSeekBar>(us.elrotro.conferenceappdemo.R.id.circular_seek_bar)
        // Touch is disabled so the bar only shows elapsed time and cannot be dragged.
        circularSeekBar.setIsTouchEnabled(false)

        setExtensionAlarm()
        return view
    }

    /**
     * A configuration change shows the deleted-content dialog if this module's ModuleModel no
     * longer exists, and otherwise reruns onResume. An ActivityResult posted to
     * OnActivityResultObserver is passed to onActivityResult, so scanner results delivered to the
     * activity reach this fragment.
     */
    override fun update(observable: Observable, o: Any?) {
        if (observable is ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog()
            } else {
                onResume()
            }
        } else if (observable is OnActivityResultObserver) {
            if (o != null && o is ActivityResult) {
                onActivityResult(o.requestCode, o.resultCode, o.intent)
            }
        }
    }

    private fun setCountDownTime() {
        // 2 minutes times 60000 gives 120000 ms.
        countdownTime = (BASIC_TIME_MIN * 60000).toLong()
    }

    private fun setTimer(view: View) {
        currentCountdownTime = 0
        val circularSeekBar = view.findViewById<CircularSeekBar>(us.elrotro.conferenceappdemo.R.id.circular_seek_bar)
        // Because the max is the total in milliseconds, setting progress to the elapsed
        // milliseconds fills the bar exactly when the countdown ends.
        circularSeekBar.max = countdownTime.toInt()

        startTimer()
    }

    fun startTimer() {
        // Cancels any earlier timer first so that two timers never write to the same views.
        stopTimer()
        countDownTimer = object : CountDownTimer(countdownTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: millisUntilFinished 95400 gives 95 s, which is 1 minute and 35 seconds,
                // shown as 01:35.
                val second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                val minute = TimeUnit.SECONDS.toMinutes(second)
                val secondText = second - TimeUnit.MINUTES.toSeconds(minute)
                var timeLeft = String.format(Locale.getDefault(), "%02d:%02d", minute, secondText)
                view!!.findViewById<TextView>(us.elrotro.conferenceappdemo.R.id.fab_timer_text).text = timeLeft
                val circularSeekBar = view!!.findViewById<CircularSeekBar>(us.elrotro.conferenceappdemo.R.id.circular_seek_bar)
                // Progress is the elapsed time, so it rises while the label counts down.
                circularSeekBar.progress = (countdownTime - millisUntilFinished).toInt()
                // roughly 100 after 120 one-second ticks
                counter += 0.83
                // Math.round turns the running total into a label; after 60 ticks, 49.8 shows as
                // 50.
                view!!.findViewById<TextView>(us.elrotro.conferenceappdemo.R.id.timer_percent).text = Math.round(counter).toString()
            }

            override fun onFinish() {
                // Sets 100 directly, because the accumulated ticks may not round to exactly 100.
                // The context check skips this when the fragment is detached.
                if (context != null) {
                    view!!.findViewById<TextView>(us.elrotro.conferenceappdemo.R.id.timer_percent).text = "100"
                }
                // Time running out starts the scan, and its result returns through
                // onActivityResult.
                qrScanner()
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Switches the view to its finished look: a green ring and button, the end_conversation button
     * text and the gamification label. In this class only endGame's onNext calls it, and only when
     * a view exists.
     */
    private fun endConversation() {
        val circularSeekBar = view!!.findViewById<CircularSeekBar>(us.elrotro.conferenceappdemo.R.id.circular_seek_bar)
        circularSeekBar.circleProgressColor = ContextCompat.getColor(context!!, R.color.green_color)
        view!!.findViewById<CustomButton>(us.elrotro.conferenceappdemo.R.id.skip_button)
                .setBackgroundColor(ContextCompat.getColor(context!!, R.color.green_color))
        view!!.findViewById<CustomButton>(us.elrotro.conferenceappdemo.R.id.skip_button).text = getString(R.string.end_conversation)
        view!!.findViewById<TextView>(us.elrotro.conferenceappdemo.R.id.fab_timer_text).text = getString(R.string.gamification_label)
    }

    /**
     * Does nothing when no timer exists, so startTimer, onDestroyView and onDestroy can all call
     * it.
     */
    fun stopTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }

    }

    fun cancelConversation() {
        // Requires the host activity to be a MainFragmentActivity. The start flag is cleared
        // before navigating back.
        val mainFragmentActivity = activity as MainFragmentActivity
        mainFragmentActivity.setIsStart(false)
        mainFragmentActivity.onBackPressed()
    }

    /**
     * Sends the scanned token with the app id, access token and module id on an IO thread, and
     * handles the result on the main thread. Both success and error clear the start flag, but only
     * while an activity is attached.
     */
    private fun endGame(scannerCodeEvent: ScannerCodeEvent) {
        GamificationModule.getApiService().stopGamification(Constant.APP_ID.toString(),
                MainUserModel.getAccessToken(), scannerCodeEvent.token, mModuleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GameResponse>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        if (activity != null) {
                            (activity as MainFragmentActivity).setIsStart(false)
                            Timber.d(e.message)
                            // Only HttpException codes 400, 404 and 422 produce a toast. Any other
                            // failure is only logged.
                            if (e is HttpException) {
                                when (e.code()) {
                                    400 -> Toast.makeText(activity,
                                            getString(R.string.gamification_staus_yourself),
                                            Toast.LENGTH_LONG).show()
                                    404 -> Toast.makeText(activity,
                                            getString(R.string.gamification_bad_qr),
                                            Toast.LENGTH_LONG).show()
                                    422 -> Toast.makeText(activity,
                                            getString(R.string.gamification_is_close),
                                            Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }

                    override fun onNext(gameResponse: GameResponse) {
                        // The activity and view checks cover a response that arrives after the
                        // fragment was detached or its view was destroyed.
                        if (activity != null) {
                            (activity as MainFragmentActivity).setIsStart(false)
                            if (view != null) {
                                endConversation()
                            }
                        }
                        Timber.d("SS")
                    }
                })
    }

    override fun onDestroyView() {
        // The timer must stop before the view goes away, because onTick dereferences view with !!.
        stopTimer()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("onDestroy")
        // Stops the timer again and removes both observer registrations made in onCreate.
        stopTimer()
        ConfigurationManager.getInstance().deleteObserver(this)
        OnActivityResultObserver.getInstance().deleteObserver(this)
        if (activity != null) {
            (activity as MainFragmentActivity).setIsStart(false)
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Builds the alarm manager and pending broadcast here so that setExtensionAlarm, called
        // later from onCreateView, finds them non-null.
        alarmManager = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(activity as Context, GamificationNotificationReceiver::class.java)
        intent.putExtra("notificationType", 2)
        extensionAlarmPending = PendingIntent.getBroadcast(activity as Context, 0, intent, 0)
    }

    private fun setExtensionAlarm() {
        // Always cancels any earlier alarm first. With the two-minute countdown, 120000 minus
        // 120000 is 0, so no new alarm is set.
        alarmManager!!.cancel(extensionAlarmPending)
        if (countdownTime - TWO_MINUTES_MS > 0) {
            setProperAlarmManager(countdownTime - TWO_MINUTES_MS, extensionAlarmPending)
        }
    }

    /**
     * Uses setExactAndAllowWhileIdle on M and up, setExact on KitKat and up, and plain set below
     * that. timeMs is an offset from the current wall-clock time.
     */
    private fun setProperAlarmManager(timeMs: Long, pendingIntent: PendingIntent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager!!.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + timeMs, pendingIntent)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager!!.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeMs,
                    pendingIntent)
        } else {
            alarmManager!!.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeMs,
                    pendingIntent)
        }
    }

    private fun qrScanner() {
        // Without camera permission it only asks for it, and onRequestPermissionsResult starts the
        // scan after a grant. With permission it launches the zxing scan with the
        // gamification_time_out prompt.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_CAMERA_REQUEST_CODE)
        } else {
            IntentIntegrator.initiateScan(activity, null, null, null,
                    getString(R.string.gamification_time_out), false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Retries only when the first result is a grant and an activity is still attached. A
        // denial leaves no scan running.
        if (requestCode == PERMISSIONS_CAMERA_REQUEST_CODE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && activity != null) {
            qrScanner()
        }
    }

    /**
     * A cancelled scan, a null parse result or null contents end quietly. Otherwise the contents
     * are wrapped in a ScannerCodeEvent and sent to endGame.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 19 is the scanner's request code
        if (requestCode == 19) {
            if (resultCode != Activity.RESULT_CANCELED) {
                val result: IntentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                        ?: return
                val contents = result.contents
                if (contents != null) {
                    val scannerCodeEvent = ScannerCodeEvent(contents)
                    endGame(scannerCodeEvent)
                }
            }
        }
    }

    companion object {
        val TAG = GamificationConversationFragment::class.java.name

        private val BASIC_TIME_MIN = 2 // minutes
        /**
         * Lead time that setExtensionAlarm subtracts from countdownTime to find when the extension
         * alarm fires.
         */
        private val TWO_MINUTES_MS: Long = 120000 // 2*60*1000 - 2 minute
    }
}
