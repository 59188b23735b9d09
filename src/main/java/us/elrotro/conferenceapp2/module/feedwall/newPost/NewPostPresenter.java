/*
 * Sends new feed wall posts and photo attachments through ApiService with RxJava. Requests run on
 * the io scheduler and deliver results on the Android main thread. A photo post uploads the file
 * first, keeps the returned attachment id in id, and then calls view.sendPost(id) when the upload
 * completes. A plain post calls showAfterAddingNewPost on success. Every subscription goes into
 * one CompositeSubscription, and detachView clears it. Callbacks dereference view, so attachView
 * must come before any request.
 */
package us.elrotro.conferenceapp2.module.feedwall.newPost;

import android.util.Log;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.abstracts.ApiService;
import us.elrotro.conferenceapp2.module.feedwall.model.Attachment;
import us.elrotro.conferenceapp2.module.feedwall.model.NewPost;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;

public class NewPostPresenter implements NewPostContract.Presenter {
    private static final String TAG = NewPostPresenter.class.getSimpleName();

    private ApiService apiService;

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private NewPostContract.View view;
    /**
     * Holds the id of the last uploaded attachment and starts at 0; each upload overwrites it in
     * onNext before onCompleted reads it.
     */
    Integer id = 0;

    public NewPostPresenter(ApiService apiService) {
        this.apiService = apiService;
    }

    public void attachView(NewPostContract.View view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
        // clear() unsubscribes pending requests so their callbacks stop reaching the view, and it
        // leaves the composite usable for later add calls.
        dispose();
    }

    public void addNewPost(NewPost newPost) {
        // The access token is read at call time, so each request uses whatever token MainUserModel
        // holds at that moment.
        String accessToken = MainUserModel.getAccessToken();
        this.mCompositeSubscription.add(this.apiService.postNewThread(accessToken, newPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WallThread>() {
                    public void onCompleted() {
                    }

                    public void onError(Throwable e) {
                        NewPostPresenter.this.handleError(e);
                    }

                    // The returned WallThread is not read; its arrival only signals success to the
                    // view.
                    public void onNext(WallThread wallThread) {
                        NewPostPresenter.this.view.showAfterAddingNewPost();
                    }
                }));
    }

    public void postAttachmentToPost(File file) {
        String accessToken = MainUserModel.getAccessToken();
        // The file is sent as a multipart form part named "file" with its own file name and an
        // image/jpg content type.
        this.mCompositeSubscription.add(this.apiService.postAttachment(accessToken, MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Attachment>() {
                    public void onCompleted() {
                        // onCompleted follows onNext, so id already holds the new attachment's id
                        // when the view is told to send the post.
                        NewPostPresenter.this.view.sendPost(NewPostPresenter.this.id);
                    }

                    public void onError(Throwable e) {
                        NewPostPresenter.this.handleError(e);
                    }

                    public void onNext(Attachment attachment) {
                        NewPostPresenter.this.id = attachment.getId();
                    }
                }));
    }

    /**
     * Errors are logged and the view is told, so the user can send again.
     */
    private void handleError(Throwable error) {
        Log.e(TAG, "handleError: " + error.getMessage());
        this.view.showMessage();
    }

    private void dispose() {
        this.mCompositeSubscription.clear();
    }
}
