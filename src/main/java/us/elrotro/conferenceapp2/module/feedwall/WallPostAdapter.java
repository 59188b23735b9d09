/*
 * Binds a list of wall threads to RecyclerView rows. It adds an optional progress footer row while
 * more pages are expected. Each row shows the author, text, time, a JPEG attachment and like and
 * comment counters. A tap on the like area disables it, sends a like or unlike request through the
 * ApiService, and on reply swaps in the server's copy of the thread and rebinds that row's
 * listeners. Row, avatar and image taps go to the Callback or open a zoom dialog. The adapter's
 * thread list is shared with the callers that hand it in, because lists are adopted by reference,
 * not copied.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.abstracts.ApiService;
import us.elrotro.conferenceapp2.module.feedwall.model.Attachment;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Lists wall threads; a loading footer row follows them while more pages are expected.
 */
public class WallPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The numbers only need to differ; getItemViewType returns them and onCreateViewHolder
     * switches on them.
     */
    private static final int NORMAL_VIEW_TYPE = 2;
    private static final int LOADER_VIEW_TYPE = 1;
    private Context context;
    private Callback mCallback;
    private ApiService apiService;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<WallThread> wallThreads = new ArrayList<>();
    /**
     * When true, getItemCount adds one footer row after the last thread.
     */
    private boolean shouldLoadMore = false;

    public WallPostAdapter(Context context, ApiService apiService, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.apiService = apiService;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    /**
     * Adopts the caller's list as the backing list, so later changes to it show up here. The
     * footer flag is left as it was.
     */
    public void addToPostsList(List<WallThread> listWall) {
        this.wallThreads = listWall;
        notifyDataSetChanged();
    }

    /**
     * Matches by id equality and replaces every match, sending the new thread as the change
     * payload for that position.
     */
    public void updateOneThread(WallThread thread) {
        for (int i = 0; i < wallThreads.size(); i++) {
            if (wallThreads.get(i).getId().equals(thread.getId())) {
                wallThreads.set(i, thread);
                notifyItemChanged(i, thread);
            }
        }
    }

    /**
     * With clear set, the list is swapped; otherwise items already present (by equals) are
     * skipped. Either way shouldLoadMore is updated; the footer comes when it turns true and goes
     * when it turns false. An empty list, before its first page, has no footer.
     */
    public void updateList(List<WallThread> listWall, boolean shouldLoadMore, boolean clear) {
        if (clear) {
            this.wallThreads = listWall;
            this.shouldLoadMore = shouldLoadMore;
            notifyDataSetChanged();
        } else {
            // Duplicates are found with contains, so WallThread.equals decides what counts as
            // already present.
            for (WallThread wall : listWall) {
                if (!wallThreads.contains(wall)) {
                    wallThreads.add(wall);
                    // After the add, the new thread is at size - 1. For example, with 10 threads
                    // and the footer showing, the new thread lands at 10 and the footer moves to
                    // 11.
                    notifyItemInserted(wallThreads.size() - 1);
                }
            }
            if (!this.shouldLoadMore && shouldLoadMore) {
                // The footer sits just past the last thread, so with 10 threads it is inserted at
                // position 10.
                notifyItemInserted(wallThreads.size());
            } else if (this.shouldLoadMore && !shouldLoadMore) {
                notifyItemRemoved(wallThreads.size());
            }
            // Stored after the notifications, so size and footer position above are worked out
            // from the old flag.
            this.shouldLoadMore = shouldLoadMore;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is an extra row after the last thread (see getItemCount).
        if (position == wallThreads.size() && shouldLoadMore) {
            return LOADER_VIEW_TYPE;
        } else {
            return NORMAL_VIEW_TYPE;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer layout is used only for the loader type; every other type gets a post row.
        if (viewType == LOADER_VIEW_TYPE) {
            View v = LayoutInflater.from(context).inflate(R.layout.feed_wall_footer_comments_recycler_view_load_more, parent, false);
            return new LoaderViewHolder(v);
        }
        View v = LayoutInflater.from(context).inflate(R.layout.feed_wall_post_layout, parent, false);
        return new NormalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The bound position is captured in the click listeners below, so callbacks report the
        // position at bind time.
        if (holder instanceof NormalViewHolder) {
            final WallThread thread = wallThreads.get(position);
            final NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            setThreadContent(normalViewHolder, thread);
            setThreadOnClickListeners(normalViewHolder, thread);

            normalViewHolder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null)
                        mCallback.onUserPhotoClicked(thread, position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null)
                        mCallback.onItemClick(thread, position);
                }
            });

        } else if (holder instanceof LoaderViewHolder) {
            LoaderViewHolder loaderViewHolder = (LoaderViewHolder) holder;
            // The footer always shows the spinner and hides its text.
            loaderViewHolder.loaderText.setVisibility(View.GONE);
            loaderViewHolder.loaderProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one post row from a thread: text, author name when known, formatted creation time,
     * avatar, like state, attachment image and comment count.
     */
    private void setThreadContent(final NormalViewHolder holder, final WallThread thread) {
        holder.text.setText(thread.getContent());
        if (thread.getCurrentUser() != null && thread.getCurrentUser().getName() != null) {
            holder.name.setText(thread.getCurrentUser().getName());
        }

        holder.postTime.setText(DateUtils.convertDate(thread.getCreatedAt()));

        // The avatar border and placeholder use the same blue.
        holder.logo.setAccent(false);
        holder.logo.setFillAccent(false);
        holder.logo.setBorderColor(Color.parseColor("#119dda"));

        // A tinted default avatar is shown first; the remote thumbnail replaces it only when the
        // URL is non-empty and loads.
        Bitmap bg = GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor("#119dda"));
        holder.logo.setImageBitmap(bg);
        // Any exception from starting the image load is printed and the placeholder stays.
        try {
            if (thread.getCurrentUser() != null) {
                if (thread.getCurrentUser().getPhotoThumbUrl() != null && !thread.getCurrentUser().getPhotoThumbUrl().equals(""))
                    imageLoader.displayImage(thread.getCurrentUser().getPhotoThumbUrl(),
                            holder.logo, options, new AnimateImageDisplayListener(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also re-enables the like area, which a previous tap disabled while its request was
        // pending.
        showThreadLiked(holder, thread);

        if (thread.getLikedByMe()) {
            holder.postLikeImg.setImageResource(R.drawable.like_02);
            holder.postLikeTxt.setText(context.getString(R.string.your_like) + " (" + thread.getLikesCounter() + ")");
        } else {
            holder.postLikeImg.setImageResource(R.drawable.like_01);
            // A missing like count is shown as 0, for example "(0)".
            if (thread.getLikesCounter() == null) {
                holder.postLikeTxt.setText(context.getString(R.string.like_it) + " (" + 0 + ")");
            } else {
                holder.postLikeTxt.setText(context.getString(R.string.like_it) + " (" + thread.getLikesCounter() + ")");
            }
        }
        // Only JPEG attachments are shown; with several, each load targets the same view and the
        // last one wins. A thread whose attachments are all non-JPEG shows no image.
        holder.contentImg.setVisibility(View.GONE);
        if (thread.getAttachments().size() > 0) {
            for (Attachment attachment : thread.getAttachments()) {
                if (attachment.getFileContentType().equals("image/jpeg") || attachment.getFileContentType().equals("image/jpg")) {
                    holder.contentImg.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(attachment.getFileUrl()).into(holder.contentImg);
                }
            }
        } else {
            holder.contentImg.setVisibility(View.GONE);
        }
        // A missing comment count is shown as 0.
        if (thread.getCommentsCounter() == null) {
            holder.postCommentTxt.setText(context.getString(R.string.comments) + " (" + 0 + ")");
        } else {
            holder.postCommentTxt.setText(context.getString(R.string.comments) + " (" + thread.getCommentsCounter() + ")");
        }
    }


    /**
     * Called on bind and again after each like reply, so the listeners always capture the thread
     * the row currently shows.
     */
    private void setThreadOnClickListeners(final NormalViewHolder holder, final WallThread thread) {
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled to block repeat taps until a reply re-enables it through
                // showThreadLiked.
                holder.likeLayout.setEnabled(false);
                final int threadId = thread.getId();
                // The thread's current liked flag picks the request: a liked thread is unliked and
                // any other is liked.
                if (thread.getLikedByMe()) {
                    apiService.postUnlikeComment(MainUserModel.getAccessToken(), threadId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<WallThread>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(List<WallThread> wallThreads) {
                                    // The reply is a list of threads; only the entry with this id
                                    // is used.
                                    refreshAfterLike(threadId, holder, wallThreads);
                                }
                            });

                } else {
                    apiService.postLikeComment(MainUserModel.getAccessToken(), threadId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<WallThread>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(List<WallThread> wallThreads) {
                                    refreshAfterLike(threadId, holder, wallThreads);
                                }
                            });

                }
            }
        });
        holder.contentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows whatever drawable the image view holds at tap time, which may still be
                // empty if loading has not finished.
                new ZoomableImageViewDialog((Context) context, holder.contentImg.getDrawable()).show();
            }
        });
    }

    /**
     * Finds the tapped thread in the server reply by id, replaces the adapter's copy, refreshes
     * the row's like state and rebinds its listeners with the new thread. For example, if thread 7
     * is tapped while not liked and the reply holds thread 7 as liked, the row shows "your like"
     * and the next tap sends an unlike. If the id is absent from the reply, nothing changes and
     * the like area stays disabled.
     */
    private void refreshAfterLike(int threadId, NormalViewHolder holder, List<WallThread> wallThreads) {
        for (WallThread wallThread : wallThreads) {
            if (wallThread.getId() == threadId) {
                for (int i = 0; i < this.wallThreads.size(); i++) {
                    if (this.wallThreads.get(i).getId() == threadId) {
                        this.wallThreads.set(i, wallThread);
                        notifyDataSetChanged();
                    }
                }
                showThreadLiked(holder, wallThread);
                setThreadOnClickListeners(holder, wallThread);
            }
        }
    }

    /**
     * Re-enables the like area and shows the like icon and counter for the thread's liked state.
     */
    private void showThreadLiked(NormalViewHolder holder, WallThread thread) {
        holder.likeLayout.setEnabled(true);
        if (thread.getLikedByMe()) {
            holder.postLikeImg.setImageResource(R.drawable.like_02);
            holder.postLikeTxt.setText(context.getString(R.string.your_like) + " (" + thread.getLikesCounter() + ")");
        } else {
            holder.postLikeImg.setImageResource(R.drawable.like_01);
            if (thread.getLikesCounter() == null) {
                holder.postLikeTxt.setText(context.getString(R.string.like_it) + " (" + 0 + ")");
            } else {
                holder.postLikeTxt.setText(context.getString(R.string.like_it) + " (" + thread.getLikesCounter() + ")");
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 threads with more pages expected give 6 rows, the last one being the
        // footer.
        return wallThreads.size() + (shouldLoadMore ? 1 : 0);
    }

    /**
     * Implemented by the screen hosting the list; each call gets the thread and its bound
     * position.
     */
    public interface Callback {
        void onUserPhotoClicked(WallThread wallThread, int position);

        void onItemClick(WallThread wallThread, int position);
    }

    /**
     * Looks up all post-row views once per holder so binding does no view searches.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageView postLikeImg;
        TextView postLikeTxt;
        RelativeLayout likeLayout;
        ImageView contentImg;
        TextView postTime;
        ImageView postCommentImg;
        TextView postCommentTxt;
        CustomCircularImageView logo;
        TextView name;

        NormalViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.post_text);
            postLikeImg = (ImageView) itemView.findViewById(R.id.post_like_img);
            postLikeTxt = (TextView) itemView.findViewById(R.id.post_like_txt);
            likeLayout = (RelativeLayout) itemView.findViewById(R.id.post_like_layout);
            contentImg = (ImageView) itemView.findViewById(R.id.post_image);
            postTime = (TextView) itemView.findViewById(R.id.post_time_ago_txt);
            postCommentImg = (ImageView) itemView.findViewById(R.id.post_comment_img);
            postCommentTxt = (TextView) itemView.findViewById(R.id.post_comment_txt);
            logo = (CustomCircularImageView) itemView.findViewById(R.id.post_logo);
            name = (TextView) itemView.findViewById(R.id.post_account_name_txt);
        }
    }

    /**
     * Holds the footer's text and progress bar, which onBindViewHolder toggles.
     */
    class LoaderViewHolder extends RecyclerView.ViewHolder {
        TextView loaderText;
        ProgressBar loaderProgress;

        LoaderViewHolder(View itemView) {
            super(itemView);
            loaderText = (TextView) itemView.findViewById(R.id.load_more_footer_txt);
            loaderProgress = (ProgressBar) itemView.findViewById(R.id.footer_progress_bar);
        }
    }

    /**
     * May be left null; taps on rows and avatars are then ignored.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

}
