/*
 * Connects the feed wall view to the API. getFeedWall fetches one page of threads, hands it to the
 * view through setUser and getUserData, and then asks the view to scroll. getUserData fetches user
 * details for a list of ids, lets the view apply them, and then shows the threads, also on
 * failure. Every request is added to one CompositeSubscription, which detachView clears. A view
 * must be attached while requests run, because every callback calls it.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import android.util.Log;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.abstracts.ApiService;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;
import us.elrotro.conferenceapp2.module.gamifications.common.response.UserResponse;

public class WallPresenter implements WallContract.Presenter {
    private WallContract.View view;
    /**
     * Collects every request so detachView can cancel them all at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private String TAG = WallPresenter.class.getSimpleName();
    /**
     * Allows only one page request at a time.
     */
    private Boolean isDownloadInprocess = false;
    private ApiService apiService;

    public WallPresenter(ApiService apiService) {
        this.apiService = apiService;
    }

    @Override
    public void attachView(WallContract.View view) {
        this.view=view;
    }

    @Override
    public void detachView() {
        this.view=null;
        dispose();
    }


    /**
     * lastId, limit and feedId are forwarded as given. A call made while a page is still loading
     * is dropped, not queued.
     */
    @Override
    public void getFeedWall(int lastId, int limit, int feedId) {


        // Cleared in onNext, onError and onCompleted, and when the subscriptions are disposed.
        if (!isDownloadInprocess) {
            isDownloadInprocess = true;
            mCompositeSubscription.add(
                    apiService.getThreadsForFeedwallPagination(MainUserModel.getAccessToken(), lastId, limit, feedId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<List<WallThread>>() {

                                @Override
                                public void onCompleted() {
                                    isDownloadInprocess = false;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    isDownloadInprocess = false;
                                    handleError(e);
                                }

                                @Override
                                public void onNext(final List<WallThread> listWall) {
                                    // The view receives the page before the flag is cleared and
                                    // before the scroll request.
                                    view.setUser(listWall);
                                    view.getUserData(listWall);
                                    isDownloadInprocess = false;
                                    view.scroollToPossition();
                                }
                            })

            );
        }

    }

    @Override
    public void getUserData(List<String> usersId, List<WallThread> wallThreadList) {
        // Uses the shared service from FeedWallModule, not the one passed to the constructor.
        mCompositeSubscription.add(FeedWallModule.getApiService().getUserDetails(usersId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserResponse>>() {
                    @Override
                    public void onCompleted() {

                        // The threads are shown on completion, after user details were
                        // applied in onNext; on error they are shown without them.
                        view.showFeedWallThreads(wallThreadList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("s");
                        view.showFeedWallThreads(wallThreadList);
                        handleError(e);
                    }

                    @Override
                    public void onNext(List<UserResponse> userResponses) {
                        // Lets the view merge the fetched user details into the given threads
                        // before onCompleted shows them.
                        view.setUserFromServer(userResponses, wallThreadList);
                    }


                }));
    }

    /**
     * Logs the message and asks the view to show its error message; this needs an attached view.
     */
    private void handleError(Throwable e) {
        Log.d(TAG, "handleError: " + e.getMessage());
        view.showMessage();
    }

    private void dispose() {
        // clear cancels the pending requests but keeps the composite usable, so later requests can
        // still be added after a re-attach.
        mCompositeSubscription.clear();
        // Reset here because cancelled requests never reach onCompleted or onError, which would
        // otherwise leave getFeedWall blocked.
        isDownloadInprocess = false;
    }


}
