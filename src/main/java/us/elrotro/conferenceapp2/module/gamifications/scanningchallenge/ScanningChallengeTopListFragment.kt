/*
 * Shows a ranked leaderboard for one scanning-challenge module and lets the user scan a QR code
 * whose token is sent to the server. On every resume the top list is fetched, ranked with ties,
 * filled with users from the UserModel cache, and the signed-in user's entry is picked out for a
 * separate row; details are fetched only for uncached users before the list is shown. Scan results
 * reach onActivityResult either directly or relayed through update from the
 * OnActivityResultObserver singleton, and a successful submission triggers a fresh fetch. Both
 * observer registrations made in onCreate are removed in onDestroy, and each network subscription
 * goes into one CompositeSubscription cleared there. mainUserResponse is shared state written by
 * setUser and read by setMainUser.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge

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

import com.google.gson.JsonElement
import com.meetingapplication.play.R

import java.util.Observable
import java.util.Observer

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator
import jim.h.common.android.lib.zxing.integrator.IntentResult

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
import us.elrotro.conferenceapp2.managers.ActionBarHelper
import us.elrotro.conferenceapp2.managers.CustomFragmentManager
import us.elrotro.conferenceapp2.model.MainUserModel
import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.ModuleModel
import us.elrotro.conferenceapp2.module.gamifications.common.response.ResponseTopList
import us.elrotro.conferenceapp2.module.gamifications.common.response.UserResponse
import us.elrotro.conferenceapp2.module.gamifications.gamification.GamificationModule
import us.elrotro.conferenceapp2.module.gamifications.gamification.TopListAdapter
import us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model.ChallengeComponent
import us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model.ChallengeDataBaseHelper
import us.elrotro.conferenceapp2.module.networking.UserModel
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog
import us.elrotro.conferenceapp2.utils.ActivityResult
import us.elrotro.conferenceapp2.utils.HtmlDialog
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver
import us.elrotro.conferenceapp2.utils.UIUtils
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener

class ScanningChallengeTopListFragment : BaseNormalFragment(), Observer, TopListAdapter.Callback {

    /**
     * Assigned only in showList, which builds a new adapter on each call, so it must not be read
     * before the first list is shown.
     */
    private lateinit var adapter: TopListAdapter
    /**
     * Set by setUser when an entry's userId matches the signed-in user. It is not reset between
     * fetches, so after a fetch that lacks the user it still holds the entry from an earlier
     * fetch.
     */
    private var mainUserResponse: ResponseTopList? = null
    /**
     * Loaded in onCreate; onViewCreated reads it, which relies on onCreate running first.
     */
    private lateinit var challengeComponent: ChallengeComponent
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with deleteObserver in onDestroy; configuration changes arrive in update.
        ConfigurationManager.getInstance().addObserver(this)
        setHasOptionsMenu(true)
        // Lets activity results relayed by the singleton reach this fragment through update.
        OnActivityResultObserver.getInstance().addObserver(this);

        // mModuleId is converted with toInt, so a non-numeric module id throws here.
        challengeComponent = ChallengeDataBaseHelper.getChallenge(mModuleId.toInt()).component

        if (challengeComponent.instructionChallenges) {
            actionBarHelper.setUpInfoMenu {
                showInfoDialog(challengeComponent.instructions)
                true
            }
            // The info button is shown only when the challenge enables instructions.
            actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_INFO)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.scanning_challenge_fragment, container, false)

        val recyclerView: RecyclerView = view.findViewById(us.elrotro.conferenceappdemo.R.id.recycler_view) as RecyclerView
        // Only the layout manager is set here; the adapter is attached later in showList once data
        // has arrived.
        recyclerView.layoutManager = LinearLayoutManager(getActivity())

        // The button goes through the camera permission check before any scanner is started.
        view.findViewById<Button>(us.elrotro.conferenceappdemo.R.id.code_scanner_button).setOnClickListener {
            scanQrCode()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both the challenge flag and the user-model check must be true for the tutorial dialog to
        // appear.
        if (challengeComponent.tutorialChallenges && MainUserModel.getInstance().showScanningChallengeTutorial()) {
            TutorialScanningChallengeDialog.newInstance(challengeComponent.tutorialLogoUrl, challengeComponent.tutorialTitle, challengeComponent.tutorialInstruction).show(childFragmentManager, TutorialDialog.TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching on each resume refreshes the ranking after returning from the scanner or a
        // profile; update also calls onResume to force a refresh.
        getTopListUser()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = getActivity() as MainFragmentActivity

        // getActivity() is cast without a null check, so this needs an attached fragment. Only
        // request code 19 is treated as a scan, and resultCode 0 (Activity.RESULT_CANCELED) is
        // skipped.
        if (!activity.isStart && requestCode == 19 && resultCode != 0) {
            var scanResult: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            scanResult?.contents?.let {
                // Only the last path segment of the scanned text is sent: "x/y/t" yields "t", and
                // text with no slash is sent whole.
                sendQrCode(getQrFromUrl(scanResult?.contents!!))
            }
        }

    }

    override fun update(observable: Observable, data: Any?) {
        when (observable) {
            is ConfigurationManager -> {
                // A module removed from the configuration gets the deleted-content dialog;
                // otherwise onResume is called directly, so this refresh only runs while the
                // fragment is resumed.
                if (ModuleModel.get(mModuleId) == null) {
                    UIUtils.showContentDeletedDialog()
                } else if (isResumed) {
                    onResume()
                }
            }
            is OnActivityResultObserver -> {
                data?.let {
                    if (it is ActivityResult) {
                        // A relayed result goes through the same path as one delivered directly to
                        // the fragment.
                        onActivityResult(it.requestCode, it.resultCode, it.intent)
                    }
                }
            }
        }
    }

    /**
     * Both observers are removed here, pairing the registrations in onCreate, so the singletons
     * stop notifying a destroyed fragment; requests still in flight are unsubscribed.
     */
    override fun onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this)
        OnActivityResultObserver.getInstance().deleteObserver(this)
        subscriptions.clear()
        super.onDestroy()
    }

    override fun onItemClick(responseTopList: ResponseTopList) {
        // Entries whose user has not been loaded yet do nothing when clicked.
        responseTopList.currentUser?.let {
            showUserProfile(it)
        }
    }

    private fun showInfoDialog(html: String) {
        HtmlDialog.newInstance(html).show(childFragmentManager, null)
    }

    private fun getTopListUser() {
        subscriptions.add(GamificationModule.getApiService()
                .getChallengeTopList(
                        Constant.APP_ID.toString(),
                        MainUserModel.getAccessToken(),
                        mModuleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Subscriber<List<ResponseTopList>>() {
                    override fun onError(e: Throwable) {
                        Timber.d(e.message)
                    }

                    override fun onCompleted() {
                    }

                    override fun onNext(responseTopLists: List<ResponseTopList>) {
                        // The response can arrive after the view is destroyed; returning here
                        // keeps the view!! calls below from throwing.
                        if (view == null) return
                        // With an empty list only the empty label is made visible; the list
                        // container is left as it was.
                        if (responseTopLists.isEmpty()) {
                            view!!.findViewById<TextView>(us.elrotro.conferenceappdemo.R.id.no_user_in_list).visibility = View.VISIBLE
                        } else {
                            // Order matters: positions must exist before setMainUser writes
                            // "#position", setUser must pick mainUserResponse before setMainUser
                            // reads it, and getUserData comes last so fetched users fill the
                            // entries still missing one.
                            setPosition(responseTopLists)
                            setUser(responseTopLists)
                            setMainUser()
                            getUserData(responseTopLists)
                        }
                    }
                }))
    }

    private fun setMainUser() {
        // If the signed-in user is not in any fetched list, this row stays hidden.
        mainUserResponse?.let {

            view!!.findViewById<RelativeLayout>(us.elrotro.conferenceappdemo.R.id.main_user_container).visibility = View.VISIBLE

            val mainUserContainer: RelativeLayout = view!!.findViewById(us.elrotro.conferenceappdemo.R.id.main_user_container)
            with(mainUserContainer) {
                // Example: points 15 is shown as "(15 pkt)".
                findViewById<CustomTextView>(us.elrotro.conferenceappdemo.R.id.amount_points).text = String.format("(%s pkt)", it.points)
                findViewById<CustomTextView>(us.elrotro.conferenceappdemo.R.id.user_name).text = it.user?.name
                findViewById<CustomTextView>(us.elrotro.conferenceappdemo.R.id.place).text = "#" + it.position

                val userAvatar = findViewById<CustomCircularImageView>(us.elrotro.conferenceappdemo.R.id.user_avatar)
                userAvatar.setAccent(false)
                userAvatar.setFillAccent(false)
                userAvatar.setBorderColor(Color.parseColor("#119dda"))

                // A tinted default avatar is drawn first, so users with no photo, or whose photo
                // is still loading, still show an image.
                userAvatar.setImageBitmap(
                    GraphicsUtils.backgroundColorImage(
                        userAvatar.resources,
                        R.drawable.networking_awatar_domyslny_d,
                        Color.parseColor("#119dda")
                    )
                )
                // Null or empty thumbnail URLs keep the default avatar.
                if (it.user?.photoThumbUrl != null && it.user?.photoThumbUrl != "") {
                    imageLoader.displayImage(
                        it.user?.photoThumbUrl,
                        findViewById<CustomCircularImageView>(us.elrotro.conferenceappdemo.R.id.user_avatar),
                        options,
                        AnimateImageDisplayListener(false)
                    )
                }

                // The trophy shows only for ranks 1 to 3 and only when the entry carries a nonzero
                // drawable id; tied users sharing rank 3 both get it.
                if (it.image != 0 && it.position < 4) {
                    findViewById<ImageView>(us.elrotro.conferenceappdemo.R.id.gobletImageView).visibility = View.VISIBLE
                    findViewById<ImageView>(us.elrotro.conferenceappdemo.R.id.gobletImageView).setImageDrawable(
                        ContextCompat.getDrawable(
                            mainUserContainer.context,
                            it.image
                        )
                    )
                }
                // Clicking the row goes through onItemClick, so it opens a profile only when the
                // user is loaded.
                setOnClickListener { _ -> onItemClick(it) }
            }
        }
    }


    private fun showList(responseTopLists: List<ResponseTopList>) {
        // Hiding the empty label matters when an earlier fetch returned nothing.
        view!!.findViewById<TextView>(us.elrotro.conferenceappdemo.R.id.no_user_in_list).visibility = View.GONE
        view!!.findViewById<LinearLayout>(us.elrotro.conferenceappdemo.R.id.top_list_container).visibility = View.VISIBLE
        adapter = TopListAdapter(getActivity(), responseTopLists, imageLoader, options)
        view!!.findViewById<RecyclerView>(us.elrotro.conferenceappdemo.R.id.recycler_view).adapter = adapter
        adapter.setCallback(this)
    }


    /**
     * Competition ranking over the order the server returned: points 50, 50, 30, 30, 10 give
     * positions 1, 1, 3, 3, 5. Ties are found only between neighbours, so equal scores share a
     * rank only when they are adjacent.
     */
    private fun setPosition(responseTopLists: List<ResponseTopList>) {

        for ((index, element) in responseTopLists.withIndex()) {
            if (index == 0) {
                responseTopLists[index].position = 1
            } else if (responseTopLists[index - 1].points == element.points) {
                responseTopLists[index].position = responseTopLists[index - 1].position
            } else {
                responseTopLists[index].position = index + 1
            }
        }
    }

    private fun scanQrCode() {

        val activity = getActivity()

        if (activity == null) {
            // A detached fragment throws here instead of passing a null context on.
            throw NullPointerException();
        }

        val permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        // Without camera permission this tap ends with the permission request; the scanner is not
        // started on this path.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    PERMISSIONS_CAMERA_REQUEST_CODE);
        } else {
            // The scanner is started on the activity, not the fragment; the result enters this
            // fragment through onActivityResult, directly or via update.
            IntentIntegrator.initiateScan(
                    getActivity(),
                    null,
                    null,
                    null,
                    getString(R.string.challenges_scanner_info),
                    false);
        }
    }

    private fun getQrFromUrl(url: String): String {
        // Splitting on "/" always yields at least one element, so last() does not throw.
        val split = url.split("/")
        return split.last()
    }

    private fun sendQrCode(qrToken: String) {
        subscriptions.add(ScanningChallengeModule.getApiService()
                .sendQrCode(
                        MainUserModel.getAccessToken(),
                        qrToken,
                        mModuleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<JsonElement>() {
                    override fun onCompleted() {
                        // Refetching after a successful submission shows the updated points and
                        // ranks.
                        getTopListUser()
                    }

                    // 404 and 422 each get their own message; any other failure, HTTP or not, is
                    // only logged.
                    override fun onError(exception: Throwable) {
                        (activity as MainFragmentActivity).setIsStart(false)

                        if (exception is HttpException) {
                            when (exception.code()) {
                                404 -> {
                                    Toast.makeText(getActivity(), getString(R.string.challenges_invalid_code), Toast.LENGTH_LONG).show()
                                }

                                422 -> {
                                    Toast.makeText(getActivity(), getString(R.string.challenges_already_know_each_other), Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                        Timber.d(exception.message)
                    }

                    override fun onNext(element: JsonElement) {
                        // The response may lack current_points, in which case no toast appears.
                        // The value is shown in its JSON form, so 5 gives "+5".
                        if (element.isJsonObject && element.asJsonObject.has("current_points")) {
                            val points = element.asJsonObject.get("current_points")
                            Toast.makeText(getActivity(), "+$points", Toast.LENGTH_LONG).show()
                        }
                    }
                }))
    }

    /**
     * Only entries with no cached user are requested. The main user's row and the list are shown
     * again in onCompleted, after onNext has stored the fetched users. If the request fails,
     * onError runs instead of onCompleted, so the list is not shown.
     */
    fun getUserData(responseTopLists: List<ResponseTopList>) {
        // These are the entries setUser could not fill from the cache.
        val usersIdsToLoad: List<String?> = responseTopLists.filter { it.user == null }.map { it.userId }


        // With every user cached the list is shown at once; the main user's row was already set in
        // onNext.
        if (usersIdsToLoad.isNotEmpty()) {
            subscriptions.add(GamificationModule.getApiService().getUserDetails(usersIdsToLoad)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<UserResponse>>() {
                        override fun onCompleted() {
                            // This callback can also arrive after the view is destroyed, and both
                            // calls below dereference the view.
                            if (view != null) {
                                setMainUser()
                                showList(responseTopLists)
                            }
                        }

                        override fun onError(e: Throwable) {
                            Timber.d("s")
                        }

                        override fun onNext(userResponse: List<UserResponse>) {
                            // Must run before onCompleted so the entries hold their users when the
                            // list and main row are drawn.
                            setUserFromServer(userResponse, responseTopLists)
                        }
                    }))
        } else {
            showList(responseTopLists)
        }
    }


    private fun setUser(responseTopLists: List<ResponseTopList>) {
        for (element in responseTopLists) {
            // Every entry's user is overwritten with the cache lookup, which may leave it null for
            // getUserData to fetch.
            element.user = UserModel.get(element.userId)
            if (element.userId == MainUserModel.getUserId()) {
                mainUserResponse = element
            }
        }
    }

    /**
     * Fetched users are written to UserModel and to their entries' user fields.
     */
    private fun setUserFromServer(userResponseList: List<UserResponse>, responseTopLists: List<ResponseTopList>) {
        for (responseTopList in responseTopLists) {
            // Ids are compared as strings, since the response id is converted with toString.
            val user = userResponseList.filter { responseTopList.userId == it.id.toString() }

            for (userResponse in user) {
                // Fields the response does not carry are passed as null, 0 or false, and the
                // colour is fixed.
                UserModel.create(userResponse.id.toString(),
                        userResponse.name,
                        userResponse.photoUrl,
                        null,
                        userResponse.organizationRole,
                        userResponse.organization,
                        null,
                        userResponse.photoThumbUrl,
                        "#8d9697",
                        userResponse.facebookProfileUrl,
                        null,
                        userResponse.googlePlusProfileUrl,
                        userResponse.linkedinProfileUrl,
                        userResponse.facebookUserId,
                        null,
                        userResponse.googlePlusUserId,
                        userResponse.linkedinUserId,
                        0,
                        0,
                        0,
                        0,
                        false,
                        false,
                        userResponse.bio)
                // Reading back from the cache makes the entry hold the model stored by create.
                responseTopList.user = UserModel.get(responseTopList.userId)
            }
        }
    }

    private fun showUserProfile(user: UserModel) {
        val userProfileFragment = UserProfileFragment()
        // The module id and user id are both passed as strings.
        val args = Bundle().apply {
            putString("moduleId", mModuleId)
            putString("user_id", user.id.toString())
        }
        userProfileFragment.arguments = args

        // The profile replaces this fragment and is added to the back stack, so going back returns
        // here and onResume refetches the list.
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(userProfileFragment, UserProfileFragment.TAG, UserProfileFragment.TAG)
    }

    companion object {
        val TAG: String = ScanningChallengeTopListFragment::class.java.name
        /**
         * Sent with the camera permission request in scanQrCode; the setter is private, so only
         * this class can change it.
         */
        var PERMISSIONS_CAMERA_REQUEST_CODE = 123
            private set
        var ARG_TOKEN = "token"
            private set
    }
}
