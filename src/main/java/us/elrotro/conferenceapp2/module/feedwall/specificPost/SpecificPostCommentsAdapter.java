/*
 * RecyclerView adapter that shows the comments of one wall thread. While not all comments are
 * loaded and the thread has more than 3 comments, the list ends with an empty placeholder Comment
 * that is shown as a "load more" footer. Tapping the footer fetches every comment, reverses them,
 * sets areAllCommentsLoaded, and replaces the list without a placeholder. Comment rows show text,
 * relative time, author name and avatar. Tapping the avatar opens that author's
 * UserProfileFragment.
 */
package us.elrotro.conferenceapp2.module.feedwall.specificPost;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.abstracts.ApiService;
import us.elrotro.conferenceapp2.module.feedwall.model.Comment;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class SpecificPostCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SpecificPostCommentsAdapter.class.getSimpleName();

    private List<Comment> commentList;
    private Context context;

    /**
     * Total comment count given by the caller; a value above 3 is what allows the footer to
     * appear.
     */
    private int commentsCounter;
    private int threadId;

    /**
     * Turns true once the full list has arrived and is never reset, so after that the footer and
     * its placeholder are no longer added.
     */
    private boolean areAllCommentsLoaded = false;

    //userProfile
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<Comment> commentsByUsers;

    //retrofit
    private ApiService apiService;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        static final int Normal = 1;
        static final int Footer = 2;
    }

    public SpecificPostCommentsAdapter(Context context, int threadId, int commentsCounter, ApiService apiService, final ImageLoader imageLoader, DisplayImageOptions options, List<Comment> commentsByUsers) {
        this.context = context;
        this.threadId = threadId;
        this.commentsCounter = commentsCounter;
        this.apiService = apiService;
        this.imageLoader = imageLoader;
        this.options = options;
        commentList = new ArrayList<>();
        this.commentsByUsers = commentsByUsers;
    }

    /**
     * Worked example: with commentsCounter 5 and three comments plus the placeholder (size 4), the
     * new comment goes in at index 3 and the footer moves to index 4.
     */
    public void updateCommentsList(Comment comment) {
        // When a footer placeholder is present the new comment goes just before it; otherwise it
        // is appended.
        int insertPosition = (!areAllCommentsLoaded && commentsCounter > 3 && !commentList.isEmpty())
                ? commentList.size() - 1 : commentList.size();
        commentList.add(insertPosition, comment);
        notifyItemInserted(insertPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised only by position, so the placeholder added in addToCommentsList
        // must stay the last element. With 3 comments plus the placeholder, position 3 is the
        // footer.
        if (!areAllCommentsLoaded && commentsCounter > 3 && position == commentList.size() - 1) {
            return VIEW_TYPES.Footer;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

    public void addToCommentsList(List<Comment> comments) {
        // The caller's list is kept as is, so the placeholder is added to that same list object.
        commentList = comments;
        if (!areAllCommentsLoaded && commentsCounter > 3) {
            commentList.add(new Comment());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPES.Footer) {
            View view = LayoutInflater.from(context).inflate(R.layout.feed_wall_footer_comments_recycler_view_load_more, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.feed_wall_comment_layout, parent, false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the footer row this is the empty placeholder, and its fields are never read.
        final Comment comment = commentList.get(position);

        if (holder instanceof NormalViewHolder) {
            NormalViewHolder holder1 = (NormalViewHolder) holder;

            holder1.commentText.setText(comment.getContent());
            holder1.commentTimeAgoTxt.setText(DateUtils.convertDate(comment.getCreatedAt()));
            holder1.userName.setText(comment.getCurrentUser().getName());
            // Rows are recycled, so the border and default avatar are reset first. A user without
            // a photo then never shows the previous row's image.
            holder1.logo.setAccent(false);
            holder1.logo.setFillAccent(false);
            holder1.logo.setBorderColor(Color.parseColor("#119dda"));
            holder1.logo.setImageBitmap(
                    GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor("#119dda")));


            // The remote thumbnail is loaded over the default avatar only when its URL is non-null
            // and non-empty.
            if (comment.getCurrentUser().getPhotoThumbUrl() != null && !comment.getCurrentUser().getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(comment.getCurrentUser().getPhotoThumbUrl(), (holder1).logo, options, new AnimateImageDisplayListener(false));
            }

            holder1.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The profile id comes from the comment bound to this row.
                    bundle.putString("user_id", String.valueOf(comment.getUserId()));
                    UserProfileFragment userProfileFragment = new UserProfileFragment();
                    userProfileFragment.setArguments(bundle);
                    CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(userProfileFragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
                }

            });
        } else if (holder instanceof FooterViewHolder) {
            // Swapping the footer text for the progress bar shows that the full comment request is
            // running.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FooterViewHolder) holder).footerText.setVisibility(View.GONE);
                    ((FooterViewHolder) holder).footerProgress.setVisibility(View.VISIBLE);

                    apiService.getAllComments(MainUserModel.getAccessToken(), threadId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<Comment>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(List<Comment> comments) {
                                    // The flag is set before addToCommentsList so that no
                                    // placeholder is appended and every position then maps to a
                                    // Normal row.
                                    areAllCommentsLoaded = true;
                                    // The list is reversed in place, so rows appear in the
                                    // opposite order to the one the server returns.
                                    Collections.reverse(comments);
                                    addToCommentsList(comments);
                                }
                            });
                }
            });
        }
    }

    private void handleError(Throwable error) {
        Log.d(TAG, "handleError: " + error.getMessage());
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder while the footer is shown.
        return commentList.size();
    }

    /**
     * Each view is looked up once when the holder is created and reused on every bind.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        // Normal View
        TextView commentText;
        TextView commentTimeAgoTxt;
        TextView userName;
        CustomCircularImageView logo;

        NormalViewHolder(View itemView) {
            super(itemView);

            commentText = (TextView) itemView.findViewById(R.id.comment_text);
            commentTimeAgoTxt = (TextView) itemView.findViewById(R.id.comment_time_ago_txt);
            userName = (TextView) itemView.findViewById(R.id.comment_account_name_txt);
            logo = (CustomCircularImageView) itemView.findViewById(R.id.comment_logo);
        }
    }

    /**
     * Holds the footer's label and progress bar so the click handler can toggle them without
     * searching the view again.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        // Footer View
        TextView footerText;
        ProgressBar footerProgress;

        FooterViewHolder(View itemView) {
            super(itemView);

            footerText = (TextView) itemView.findViewById(R.id.load_more_footer_txt);
            footerProgress = (ProgressBar) itemView.findViewById(R.id.footer_progress_bar);

        }
    }

}
