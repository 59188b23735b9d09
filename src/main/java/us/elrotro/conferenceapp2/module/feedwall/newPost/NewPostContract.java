package us.elrotro.conferenceapp2.module.feedwall.newPost;

import java.io.File;

import us.elrotro.conferenceapp2.module.feedwall.model.NewPost;

/**
 * The new post screen and the presenter that uploads its photo and sends the post.
 */
public interface NewPostContract {

    interface View {
        void showAfterAddingNewPost();

        void sendPost(int attachmentId);

        void showMessage();
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void addNewPost(NewPost newPost);

        void postAttachmentToPost(File file);
    }
}
