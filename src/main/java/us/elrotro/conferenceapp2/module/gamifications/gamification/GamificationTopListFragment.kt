/*
 * Shows this module's gamification ranking and lets the user open their own QR code or scan
 * someone else's to start a game. On each resume the ranking is fetched, ranks are assigned with
 * ties, cached user profiles are attached and the current user's entry gets its own header. Any
 * profiles missing from the cache are fetched before the header and list are drawn again. A scan
 * result reaches onActivityResult either directly or relayed through update, and startGame sends
 * the token; a status-1 reply marks the host activity as started and opens the conversation
 * screen. Every request goes into one CompositeSubscription that is cleared in onDestroy.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.meetingapplication.play.R

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator

import retrofit2.adapter.rxjava.HttpException

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

import us.elrotro.conferenceapp2.Constant
import us.elrotro.conferenceapp2.MainFragmentActivity
import us.elrotro.conferenceapp2.configuration.ConfigurationManager
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView
import us.elrotro.conferenceapp2.customviews.CustomTextView
import us.elrotro.conferenceapp2.managers.CustomFragmentManager
import us.elrotro.conferenceapp2.model.MainUserModel
import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.ModuleModel
import us.elrotro.conferenceapp2.module.gamifications.common.response.GameResponse
import us.elrotro.conferenceapp2.module.gamifications.common.response.ResponseTopList
import us.elrotro.conferenceapp2.module.gamifications.common.response.UserResponse
import us.elrotro.conferenceapp2.module.networking.UserModel
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog
import us.elrotro.conferenceapp2.utils.ActivityResult
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver
import us.elrotro.conferenceapp2.utils.UIUtils
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener

import java.util.Observable
import java.util.Observer

/**
 * As the adapter's Callback it receives row taps in onItemClick, and as a java.util.Observer it
 * receives configuration changes and relayed activity results in update.
 */
class GamificationTopListFragment : BaseNormalFragment(), Observer, TopListAdapter.Callback {
    /**
     * Set only by setUser, when an entry's userId matches the signed-in user, and never reset, so
     * a reload that lacks that user keeps the entry from an earlier load.
     */
    private var mainUserResponse: ResponseTopList? = null
    /**
     * Assigned only in showList, which builds a new adapter on every call.
     */
    private lateinit var adapter: TopListAdapter
    /**
     * Holds the ranking, user-detail and start-game requests so that one clear() cancels all of
     * them.
     */
    private val subscriptions = CompositeSubscription()

    companion object {
        val TAG = GamificationTopListFragment::class.java.name
        // Passed to requestPermissions in scanQrCode; the private setter keeps the value fixed
        // from outside the companion.
        var PERMISSIONS_CAMERA_REQUEST_CODE = 123
            private set
        // Bundle key that carries the scanned token to GamificationConversationFragment.
        var ARG_TOKEN = "token"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with deleteObserver in onDestroy, so configuration changes reach update for the
        // whole fragment lifetime, not only while a view exists.
        ConfigurationManager.getInstance().addObserver(this)
        setHasOptionsMenu(true)
        // Activity results relayed by this singleton arrive in update and are forwarded to
        // onActivityResult.
        OnActivityResultObserver.getInstance().addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamification_fragment, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        // No adapter is set here; showList attaches one once ranking data has arrived.
        recyclerView.layoutManager = LinearLayoutManager(activity)

        view.findViewById<Button>(R.id.your_code_button).setOnClickListener { showMyQrCodeFragment() }
        view.findViewById<Button>(R.id.code_scanner_button).setOnClickListener { scanQrCode() }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the conversation, QR code or profile screens
        // reloads positions and points.
        getTopListUser()

        if (MainUserModel.getInstance().showGamificationTutorial()) {
            TutorialGamificationDialog.newInstance("photo_booth_tutorial_type")
                    .show(childFragmentManager, TutorialDialog.TAG)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cast requires the host to be MainFragmentActivity and throws otherwise.
        val activity = activity as MainFragmentActivity
        // Only request code 19 with a non-zero result code is parsed, so a cancelled scan (result
        // code 0) is ignored, and so is any result while the activity's isStart flag is true,
        // which startGame sets on a successful start.
        if (!activity.isStart && requestCode == 19 && resultCode != 0) {
            // Either the parsed result or its contents can be null when nothing was scanned; in
            // both cases no request is made.
            val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (scanResult != null) {
                val token = scanResult.contents
                if (token != null) {
                    startGame(ScannerCodeEvent(token))
                }
            }
        }
    }

    /**
     * If a configuration change leaves this fragment's module gone, the deleted-content dialog is
     * shown. Otherwise, while the fragment is resumed, onResume() re-runs to reload the ranking,
     * and the tutorial check runs again too; a fragment that is not resumed reloads on its next
     * resume.
     */
    override fun update(observable: Observable, data: Any?) {
        if (observable is ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog()
            } else if (isResumed) {
                onResume()
            }
        } else if (data != null && observable is OnActivityResultObserver && data is ActivityResult) {
            // Relayed results pass through the same filter in onActivityResult; null data or data
            // that is not an ActivityResult is ignored.
            onActivityResult(data.requestCode, data.resultCode, data.intent)
        }
    }

    override fun onDestroy() {
        // Both observers are removed here, so the singletons never keep a destroyed fragment, and
        // requests still in flight are unsubscribed.
        ConfigurationManager.getInstance().deleteObserver(this)
        OnActivityResultObserver.getInstance().deleteObserver(this)
        subscriptions.clear()
        super.onDestroy()
    }

    private fun getTopListUser() {
        // The numeric app id is sent as a string together with the access token and this module's
        // id.
        val configurationId = Constant.APP_ID
        val accessToken = MainUserModel.getAccessToken()
        subscriptions.add(GamificationModule.getApiService().getGamificationTopList(configurationId.toString(),
                accessToken, mModuleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<ResponseTopList>>() {
                    override fun onCompleted() {}

                    // Failures are only logged, so the screen keeps whatever it last showed.
                    override fun onError(e: Throwable) {
                        Timber.d(e.message)
                    }

                    override fun onNext(responseTopLists: List<ResponseTopList>) {
                        // The reply can arrive after the view is destroyed; without this check the
                        // view lookups below would throw.
                        if (view == null) return
                        // Only the empty-list label is made visible; the list container and the
                        // main user's header are left as they were.
                        if (responseTopLists.isEmpty()) {
                            view!!.findViewById<TextView>(R.id.no_user_in_list).visibility = View.VISIBLE
                        } else {
                            // Positions must be set before setMainUser reads them, and setUser
                            // must run first because it finds mainUserResponse; getUserData runs
                            // last because it may fetch missing profiles and then redraw.
                            setPosition(responseTopLists)
                            setUser(responseTopLists)
                            setMainUser()
                            getUserData(responseTopLists)
                        }
                    }
                }))
    }

    /**
     * Can run twice per load: once right after the ranking arrives and again after missing
     * profiles are fetched.
     */
    private fun setMainUser() {
        // Nothing is drawn when the signed-in user has never appeared in a ranking.
        if (mainUserResponse == null) return
        // A local copy gives smart casts and the click listener a value that later changes to the
        // field cannot alter.
        val mainUserResponse = mainUserResponse!!

        // Both callers have already checked that the view exists.
        val mainUserContainer = view!!.findViewById<RelativeLayout>(R.id.main_user_container)
        mainUserContainer.visibility = View.VISIBLE

        val mainUserView = mainUserContainer.findViewById<CustomTextView>(R.id.amount_points)
        // For example, 120 points gives "(120 pkt)".
        mainUserView.text = "(" + mainUserResponse.points + " pkt)"

        val userName = mainUserContainer.findViewById<CustomTextView>(R.id.user_name)
        userName.text = mainUserResponse.user?.name

        val place = mainUserContainer.findViewById<CustomTextView>(R.id.place)
        // Tied users share a position, so two users can both show "#1".
        place.text = "#" + mainUserResponse.position

        // The avatar first gets a tinted default drawable, so a user with no thumbnail still has a
        // picture.
        val user_avatar = mainUserContainer.findViewById<CustomCircularImageView>(R.id.user_avatar)
        user_avatar.setAccent(false)
        user_avatar.setFillAccent(false)
        user_avatar.setBorderColor(Color.parseColor("#119dda"))
        user_avatar.setImageBitmap(GraphicsUtils.backgroundColorImage(user_avatar.resources,
                R.drawable.networking_awatar_domyslny_d, Color.parseColor("#119dda")))

        if (mainUserResponse.user?.photoThumbUrl != null) {
            if (mainUserResponse.user?.photoThumbUrl != "") {
                // Loads asynchronously into the same avatar view and replaces the placeholder once
                // it arrives; a null or empty URL keeps the placeholder.
                imageLoader.displayImage(mainUserResponse.user?.photoThumbUrl,
                        mainUserContainer.findViewById<CustomCircularImageView>(R.id.user_avatar),
                        options, AnimateImageDisplayListener(false))
            }
        }

        // image is a drawable resource id where 0 means none; the goblet appears only for
        // positions 1 to 3, tied positions included.
        if (mainUserResponse.image != 0 && mainUserResponse.position < 4) {
            mainUserContainer.findViewById<ImageView>(R.id.gobletImageView).visibility = View.VISIBLE
            mainUserContainer.findViewById<ImageView>(R.id.gobletImageView).setImageDrawable(
                    ContextCompat.getDrawable(mainUserContainer.context, mainUserResponse.image))
        }

        // Goes through the same handler as list rows, so only an entry with a currentUser opens a
        // profile.
        mainUserContainer.setOnClickListener { onItemClick(mainUserResponse) }
    }

    private fun showList(responseTopLists: List<ResponseTopList>) {
        // Hides the empty-list label that an earlier empty response may have shown.
        view!!.findViewById<TextView>(R.id.no_user_in_list).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.top_list_container).visibility = View.VISIBLE

        // The adapter receives the very list objects that setPosition and setUser modified, so
        // their positions and users are what the rows show.
        adapter = TopListAdapter(activity!!, responseTopLists, imageLoader, options)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setCallback(this)
    }

    // Players with equal points share the position of the previous player
    private fun setPosition(responseTopLists: List<ResponseTopList>) {
        // Example: points 50, 50, 40, 40, 30 give positions 1, 1, 3, 3, 5. Only the previous entry
        // is compared, so equal scores share a rank only when they are next to each other in the
        // list.
        for (i in responseTopLists.indices) {
            if (i == 0) {
                responseTopLists[i].position = 1
            } else {
                if (responseTopLists[i - 1].points == responseTopLists[i].points) {
                    responseTopLists[i].position = responseTopLists[i - 1].position
                } else {
                    responseTopLists[i].position = i + 1
                }
            }
        }
    }

    private fun showMyQrCodeFragment() {
        val myQrCodeFragment = GamificationMyQrCodeFragment()
        val bundle = Bundle()
        // The QR code screen gets this module's id under the same "moduleId" key used for the
        // other screens.
        bundle.putString("moduleId", mModuleId)
        myQrCodeFragment.arguments = bundle
        CustomFragmentManager.getInstance()
                .replaceWithAnimationAndAddToBackStack(myQrCodeFragment,
                        GamificationMyQrCodeFragment.TAG, GamificationMyQrCodeFragment.TAG)
    }

    private fun scanQrCode() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // The scan is not started in this branch; the user has to tap the scanner button again
            // once access is granted.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_CAMERA_REQUEST_CODE)
        } else {
            // The scanner is launched with the host activity rather than the fragment, which is
            // why scan results can also arrive through the relay in update.
            IntentIntegrator.initiateScan(activity, null, null, null, getString(R.string.gamification_scan_qr), false)
        }
    }

    private fun startGame(scannerCodeEvent: ScannerCodeEvent) {
        val configurationId = Constant.APP_ID
        val accessToken = MainUserModel.getAccessToken()
        val token = scannerCodeEvent.token
        subscriptions.add(GamificationModule.getApiService().startGamification(configurationId.toString(),
                accessToken, token, mModuleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GameResponse>() {
                    override fun onCompleted() {}

                    override fun onError(exception: Throwable) {
                        // Clearing isStart on any failure lets onActivityResult accept the next
                        // scan again.
                        val activity = activity as MainFragmentActivity
                        activity.setIsStart(false)
                        // Only HTTP 422, 400 and 404 show a toast; other codes and non-HTTP
                        // failures are only logged below.
                        if (exception is HttpException) {
                            when (exception.code()) {
                                422 ->
                                    android.widget.Toast.makeText(activity,
                                            getString(R.string.gamification_you_are_busy_playing),
                                            android.widget.Toast.LENGTH_LONG)
                                            .show()
                                400 ->
                                    android.widget.Toast.makeText(activity,
                                            getString(R.string.gamification_staus_yourself),
                                            android.widget.Toast.LENGTH_LONG).show()
                                404 ->
                                    android.widget.Toast.makeText(activity,
                                            getString(R.string.gamification_bad_qr),
                                            android.widget.Toast.LENGTH_LONG).show()
                            }
                        }
                        Timber.d(exception.message)
                    }

                    override fun onNext(gameResponse: GameResponse) {
                        // Status 1 sets isStart before navigating, which makes onActivityResult
                        // drop further scans; statuses 2 and 4 only show a toast, and any other
                        // value does nothing.
                        if (gameResponse.status == 1) {
                            val activity = activity as MainFragmentActivity
                            activity.setIsStart(true)
                            showConversationFragment(scannerCodeEvent)
                        } else if (gameResponse.status == 2) {
                            Toast.makeText(context, getString(R.string.gamification_status_already_know),
                                    Toast.LENGTH_LONG).show()
                        } else if (gameResponse.status == 4) {
                            Toast.makeText(context, getString(R.string.gamification_staus_user_meeting),
                                    Toast.LENGTH_LONG).show()
                        }
                    }
                }))
    }

    private fun showConversationFragment(scannerCodeEvent: ScannerCodeEvent) {
        val gamificationConversationFragment = GamificationConversationFragment()
        val bundle = Bundle()
        bundle.putString("moduleId", mModuleId)
        // The conversation screen receives the scanned token next to the module id.
        bundle.putString(ARG_TOKEN, scannerCodeEvent.token)
        gamificationConversationFragment.arguments = bundle
        CustomFragmentManager.getInstance()
                .replaceWithAnimationAndAddToBackStack(gamificationConversationFragment,
                        GamificationConversationFragment.TAG, GamificationConversationFragment.TAG)
    }

    fun getUserData(responseTopLists: List<ResponseTopList>) {
        // Collects the ids of ranking entries that setUser could not resolve from the cache. For
        // example, if only the second and third entries lack a user, a single request is made for
        // those two ids.
        val ids = responseTopLists.filter { it.user == null }.map { it.userId }

        // When every user is cached the list is shown at once; the header has already been drawn
        // by the caller.
        if (ids.isNotEmpty()) {
            subscriptions.add(GamificationModule.getApiService().getUserDetails(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<UserResponse>>() {
                        // The main user's row and the list are shown after the fetched users are
                        // stored, so they can resolve the newly created UserModels.
                        override fun onCompleted() {
                            if (view != null) {
                                setMainUser()
                                showList(responseTopLists)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // After an error onCompleted does not run, so neither the header
                            // refresh nor showList happens for this load.
                            Timber.d("s")
                        }

                        override fun onNext(userResponse: List<UserResponse>) {
                            // Only stores the fetched profiles; drawing waits for onCompleted.
                            setUserFromServer(userResponse, responseTopLists)
                        }
                    }))
        } else {
            showList(responseTopLists)
        }
    }

    private fun setUser(responseTopLists: List<ResponseTopList>) {
        for (responseTopList in responseTopLists) {
            // An entry keeps a null user when the id is not cached; those entries are the ones
            // getUserData requests.
            responseTopList.user = UserModel.get(responseTopList.userId)

            // A match makes this entry the source of the header drawn by setMainUser.
            if (responseTopList.userId == MainUserModel.getUserId()) {
                mainUserResponse = responseTopList
            }
        }
    }

    private fun setUserFromServer(userResponseList: List<UserResponse>, responseTopLists: List<ResponseTopList>) {
        for (responseTopList in responseTopLists) {
            // Each entry is matched by comparing its userId with the response's numeric id
            // converted to a string, so this scans the whole response once per entry.
            val listUserResponse = userResponseList.filter { responseTopList.userId == it.id.toString() }

            for (list in listUserResponse) {
                // This stores the fetched user in the UserModel cache and in responseTopList.user.
                UserModel.create(list.id.toString(), list.name, list.photoUrl, null, list.organizationRole,
                        list.organization, null, list.photoThumbUrl, "#8d9697", list.facebookProfileUrl,
                        null, list.googlePlusProfileUrl, list.linkedinProfileUrl, list.facebookUserId,
                        null, list.googlePlusUserId, list.linkedinUserId, 0, 0, 0, 0, false, false,
                        list.bio)
                // Read back from the cache so the entry holds the model that UserModel.create just
                // stored.
                responseTopList.user = UserModel.get(responseTopList.userId)
            }
        }
    }

    private fun showUserProfile(user: UserModel) {
        val bundle = Bundle()
        bundle.putString("moduleId", mModuleId)
        // The profile screen is opened with the module id and the user's id as a string.
        bundle.putString("user_id", user.id.toString())
        val userProfileFragment = UserProfileFragment()
        userProfileFragment.arguments = bundle
        CustomFragmentManager.getInstance()
                .replaceWithAnimationAndAddToBackStack(userProfileFragment, UserProfileFragment.TAG,
                        UserProfileFragment.TAG)
    }

    override fun onItemClick(responseTopList: ResponseTopList) {
        // Reads currentUser, not the user field that setUser fills, so a tap on an entry without a
        // currentUser does nothing.
        val currentUser = responseTopList.currentUser
        if (currentUser != null) {
            showUserProfile(currentUser)
        }
    }
}
