/*
 * Carries out the post screen's network calls and reports the results to the attached view. Each
 * request is sent with the current user's access token on an IO thread, observed on the Android
 * main thread, and kept in one CompositeSubscription. attachView must be called before any
 * request, since every callback uses the view directly; detachView clears the view and cancels
 * pending requests.
 */
package us.elrotro.conferenceapp2.module.feedwall.specificPost;

import android.util.Log;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.abstracts.ApiService;
import us.elrotro.conferenceapp2.module.feedwall.model.Comment;
import us.elrotro.conferenceapp2.module.feedwall.model.ContentComment;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;

public class SpecificPostPresenter implements SpecificPostContract.Presenter {

    private ApiService apiService;
    private SpecificPostContract.View view;
    /**
     * Holds all live requests; clear() cancels them but leaves the container usable for later
     * adds.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public SpecificPostPresenter(ApiService apiService) {
        this.apiService = apiService;
    }

    @Override
    public void attachView(SpecificPostContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // The view is cleared and then the pending requests are cancelled.
        view = null;
        dispose();
    }

    @Override
    public void addCommentToPost(int postId, ContentComment commentContent) {

        // onCompleted does nothing; each emitted Comment goes to refreshRecycler, and any failure
        // to handleError.
        mCompositeSubscription.add(apiService.postNewComment(MainUserModel.getAccessToken(), postId, commentContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onNext(Comment body) {
                        view.refreshRecycler(body);
                    }
                })
        );

    }

    @Override
    public void setLikedPost(final int postId, boolean likedByMe) {
        // likedByMe is the state before the click: true sends an unlike, false a like. Both calls
        // return a list of threads, from which the clicked post is picked out.
        if (likedByMe) {
            Log.d("hm", "setThreadOnClickListeners: unlike");
            mCompositeSubscription.add(apiService.postUnlikeComment(MainUserModel.getAccessToken(), postId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<WallThread>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError(e);
                        }

                        @Override
                        public void onNext(List<WallThread> body) {
                            // postId is declared final so these anonymous subscribers can read it.
                            findThreadById(body, postId);
                        }
                    })
            );
        } else {
            Log.d("hm", "setThreadOnClickListeners: like");
            mCompositeSubscription.add(apiService.postLikeComment(MainUserModel.getAccessToken(), postId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<WallThread>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError(e);
                        }

                        @Override
                        public void onNext(List<WallThread> body) {
                            findThreadById(body, postId);
                        }
                    })
            );
        }


    }

    /**
     * Each thread with a matching id is passed to refreshAfterLiked; if none matches, the view is
     * not updated.
     */
    private void findThreadById(List<WallThread> threads, int postId) {
        for (WallThread thread: threads) {
            if (thread.getId() == postId) {
                view.refreshAfterLiked(thread);
            }
        }
    }

    private void handleError(Throwable throwable) {
        // Every failure maps to the same fixed message, whatever the error.
        view.showMessage("Błąd połączenia");
    }

    private void dispose() {
        // Called only from detachView.
        mCompositeSubscription.clear();
    }

}
