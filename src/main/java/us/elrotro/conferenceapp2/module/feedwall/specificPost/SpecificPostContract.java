/*
 * Pairs one post's screen with its presenter. The view attaches itself, then asks for a comment or
 * a like on a post by its id. It gets back the created comment or the updated thread to redraw, or
 * a message to show.
 */
package us.elrotro.conferenceapp2.module.feedwall.specificPost;

import us.elrotro.conferenceapp2.module.feedwall.model.Comment;
import us.elrotro.conferenceapp2.module.feedwall.model.ContentComment;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;

/**
 * One post's screen and the presenter that sends its comments and likes.
 */
public interface SpecificPostContract {

    interface View {
        void showMessage(String message);

        void refreshRecycler(Comment body);

        void refreshAfterLiked(WallThread body);
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void addCommentToPost(int postId, ContentComment commentContent);

        void setLikedPost(int postId, boolean likedByMe);
    }
}
