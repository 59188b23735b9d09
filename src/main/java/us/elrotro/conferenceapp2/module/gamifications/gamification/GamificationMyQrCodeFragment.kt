/*
 * Shows the signed-in user's gamification QR code as an image loaded from a QR-code server. On
 * each resume it reuses the token cached in QRModel for the current user. When the user id, that
 * record or its token is missing, it requests a token from the gamification API, caches it and
 * then displays it. The request subscription is kept in one field, so only one request runs at a
 * time and pausing cancels it.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.meetingapplication.play.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber
import us.elrotro.conferenceapp2.Constant
import us.elrotro.conferenceapp2.managers.ActionBarHelper
import us.elrotro.conferenceapp2.model.ConfigModel
import us.elrotro.conferenceapp2.model.MainUserModel
import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.gamifications.common.QRModel
import us.elrotro.conferenceapp2.module.gamifications.common.response.MyQrResponse

class GamificationMyQrCodeFragment : BaseNormalFragment() {
    private var appLogin: String? = null
    private var qrSubscription: Subscription? = null

    public override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON)
        actionBarHelper.setTitle(R.string.your_code)
        setHasOptionsMenu(true)
        // appLogin becomes part of every QR image URL; the !! throws if no configuration row
        // exists for this app id.
        appLogin = ConfigModel.getByAppId(Constant.APP_ID.toString())!!.appLogin
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.gamification_qrcode_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (MainUserModel.getUserId() == null || QRModel.get(MainUserModel.getUserId()) == null) {
            getMyQRCode()
        } else {

            if (QRModel.get(MainUserModel.getUserId())!!.token == null) {
                getMyQRCode()
            } else {
                showQrCode(QRModel.get(MainUserModel.getUserId())!!.token)
            }
        }
    }

    override fun onPause() {
        // Cancelling here stops a response that arrives after the fragment leaves the screen from
        // caching the token or drawing into the view.
        qrSubscription?.unsubscribe()
        qrSubscription = null
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getMyQRCode() {
        qrSubscription?.unsubscribe()
        // The request runs on an I/O thread and its callbacks run on the main thread, where the
        // view can be touched. Errors are only logged, so the image stays empty.
        qrSubscription = GamificationModule.getApiService().getMyToken(
                Constant.APP_ID.toString(),
                MainUserModel.getAccessToken(),
                mModuleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<MyQrResponse>() {
                    override fun onError(e: Throwable) {
                        Timber.d(e.message)
                    }

                    override fun onNext(qrResponse: MyQrResponse) {
                        // The token is cached before it is displayed, so the next onResume shows
                        // it without another request.
                        QRModel.create(QRModel(MainUserModel.getUserId(), qrResponse.token))
                        showQrCode(qrResponse.token)

                    }

                    override fun onCompleted() {

                    }
                })
    }

    private fun showQrCode(token: String?) {
        // The image is neither read from nor stored in Picasso's memory cache, so every call loads
        // it anew. view!! requires the fragment's view to exist, which holds in onResume and in
        // callbacks that onPause has not cancelled.
        Picasso.with(context)
                .load(Constant.QR_CODE_SERVER + "v1/create-qr-code/?data=https://app.eventhost.example/api/qr/" + appLogin + "/gamification/" + token)
                .skipMemoryCache()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(view!!.findViewById<View>(us.elrotro.conferenceappdemo.R.id.qr_code) as ImageView)
    }

    companion object {

        val TAG = GamificationMyQrCodeFragment::class.java.name
    }
}
