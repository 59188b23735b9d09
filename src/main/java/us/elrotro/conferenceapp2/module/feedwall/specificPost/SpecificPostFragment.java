/*
 * Shows one feed wall post with its author, text, JPEG image, like count and latest comments, and
 * lets the user like or unlike it, comment on it, zoom the image or open the author's profile.
 * onCreateView reads the WallThread from the arguments, binds the views and fills them. User
 * actions go to a SpecificPostPresenter, which calls back refreshRecycler after a comment is
 * posted and refreshAfterLiked after a like change. The wallThread field is the shared state: like
 * clicks read its id and liked flag, and both callbacks write back into it (a new object for
 * likes, an incremented counter for comments). The fragment also listens to two singletons,
 * registered in onCreate and removed in onDestroy.
 */
package us.elrotro.conferenceapp2.module.feedwall.specificPost;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meetingapplication.play.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.feedwall.FeedWallModule;
import us.elrotro.conferenceapp2.module.feedwall.ZoomableImageViewDialog;
import us.elrotro.conferenceapp2.module.feedwall.model.Attachment;
import us.elrotro.conferenceapp2.module.feedwall.model.Comment;
import us.elrotro.conferenceapp2.module.feedwall.model.ContentComment;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class SpecificPostFragment extends BaseNormalFragment implements Observer, SpecificPostContract.View {

    /**
     * Comments list adapter; built in setRecycler and later given each newly posted comment by
     * refreshRecycler.
     */
    private SpecificPostCommentsAdapter adapter;
    private View view;

    @BindView(R.id.specific_post_recycler)
    RecyclerView recycler;
    @BindView(R.id.specific_post_comment_img)
    ImageView commentImg;
    @BindView(R.id.specific_post_comment_txt)
    TextView commentTxt;
    @BindView(R.id.specific_post_like_img)
    ImageView likeImg;
    @BindView(R.id.specific_post_like_txt)
    TextView likeTxt;
    @BindView(R.id.specific_post_like_layout)
    RelativeLayout likeLayout;
    @BindView(R.id.specific_post_text)
    TextView text;
    @BindView(R.id.specific_post_image)
    ImageView image;
    @BindView(R.id.specific_post_time_ago_txt)
    TextView timeAgoTxt;
    @BindView(R.id.specific_post_edit_text)
    EditText editText;
    @BindView(R.id.specific_post_send)
    ImageView sendPost;
    @BindView(R.id.specific_post_account_name_txt)
    TextView name;
    @BindView(R.id.specific_post_logo)
    CustomCircularImageView logo;

    /**
     * Post being shown; read from the "thread_extra" argument, then replaced by the server's copy
     * on each like change, so later like clicks send the latest liked flag.
     */
    private WallThread wallThread;
    /**
     * Created anew on each onCreateView and detached only in onDestroy, which also cancels its
     * pending requests.
     */
    private SpecificPostContract.Presenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // this creates a new context, using the current context, and applies the theme that you want.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), com.wafel.skald.R.style.Theme_AppCompat_Light);
        view = inflater.cloneInContext(wrapper).inflate(R.layout.feed_wall_specific_post, container, false);

        // Binding must come before any use of the annotated view fields, since the logo setup,
        // setRecycler and setThreadContent all write into them.
        ButterKnife.bind(this, view);
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

        presenter = new SpecificPostPresenter(FeedWallModule.getApiService());
        presenter.attachView(this);

        if (getArguments() != null) {
            wallThread = getArguments().getParcelable("thread_extra");
        }
        UserModel currentUser = wallThread.getCurrentUser();

        name.setText(currentUser.getName());

        logo.setFillAccent(true);
        logo.setBorderColor(getContext().getResources().getColor(R.color.azure));
        // The logo first shows the default avatar filled with the user's color (Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse), and a photo thumbnail,
        // when its URL is non-empty, then replaces it.
        logo.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(currentUser.getColor())));

        if (currentUser.getPhotoThumbUrl() != null && !currentUser.getPhotoThumbUrl().equals("")) {
            imageLoader.displayImage(currentUser.getPhotoThumbUrl(), logo, options, new AnimateImageDisplayListener(false));
        }
        // setThreadContent also calls refreshAfterLiked, which sets the like image and text from
        // wallThread.
        setRecycler();
        setThreadContent();
        addOnTextChangeListenerToEditText();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons keep this fragment as an Observer until onDestroy removes it; their
        // notifications arrive in update.
        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);
        OnActivityResultObserver.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A configuration change shows the content-deleted dialog when this module no longer
        // exists, and otherwise reruns onResume to refresh the screen.
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                onResume();
            }
        } else if (observable instanceof OnActivityResultObserver && data instanceof ActivityResult) {
            ActivityResult activityResult = (ActivityResult) data;
            onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
        }
    }

    @Override
    public void showMessage(String message) {
    }

    private void setRecycler() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());

        // A null counter from the server counts as zero comments.
        int commentCounter = 0;
        if (wallThread.getCommentsCounter() != null) {
            commentCounter = wallThread.getCommentsCounter();
        }

        // A reversed copy is used, so the wallThread's own list keeps its order when the view is
        // created again.
        List<Comment> lastComments = new ArrayList<>(wallThread.getLastComments());
        Collections.reverse(lastComments);

        // The adapter gets the post id, counter, API service and image loader along with the
        // reversed list, and then receives the same reversed list through addToCommentsList.
        adapter = new SpecificPostCommentsAdapter(getContext(), wallThread.getId(), commentCounter, FeedWallModule.getApiService(), imageLoader, options, lastComments);
        recycler.setAdapter(adapter);
        adapter.addToCommentsList(lastComments);

    }

    private void setThreadContent() {
        text.setText(wallThread.getContent());
        refreshAfterLiked(wallThread);

        timeAgoTxt.setText(DateUtils.convertDate(wallThread.getCreatedAt()));
        // Only attachments whose content type is exactly "image/jpeg" or "image/jpg" are shown;
        // each match loads into the single image view, so with two JPEGs the later one remains.
        // When attachments exist but none is a JPEG, the visibility stays as the layout sets it.
        if (wallThread.getAttachments() != null && wallThread.getAttachments().size() > 0) {
            for (Attachment attachment : wallThread.getAttachments()) {
                if (attachment.getFileContentType().equals("image/jpeg") || attachment.getFileContentType().equals("image/jpg")) {
                    image.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(attachment.getFileUrl()).into(image);
                }
            }
        } else {
            image.setVisibility(View.GONE);
        }

        // A null counter is shown as "(0)"; a counter of 3 shows the comments label followed by "
        // (3)".
        if (wallThread.getCommentsCounter() == null) {
            commentTxt.setText(getString(R.string.comments) + " (0)");
        } else {
            commentTxt.setText(getString(R.string.comments) + " (" + wallThread.getCommentsCounter() + ")");
        }

    }

    @OnClick(R.id.specific_post_like_layout)
    public void setLikeOnClickListener() {
        // The current liked flag decides whether the presenter sends a like or an unlike request;
        // the updated post comes back in refreshAfterLiked.
        presenter.setLikedPost(wallThread.getId(), wallThread.getLikedByMe());
    }

    @OnClick(R.id.specific_post_logo)
    public void postlogoOnClick() {
        Bundle bundle = new Bundle();
        // The profile screen receives the post's user id as a string under "user_id" and is pushed
        // with an animation onto the back stack, so going back returns to this post.
        bundle.putString("user_id", wallThread.getUserId().toString());
        UserProfileFragment userProfile = new UserProfileFragment();
        userProfile.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(userProfile, UserProfileFragment.TAG, UserProfileFragment.TAG);
    }

    @OnClick(R.id.specific_post_image)
    public void onImageClicked() {
        // Opens a zoom dialog on whatever drawable the image view holds at the moment of the
        // click.
        new ZoomableImageViewDialog(getActivity(), image.getDrawable()).show();
    }

    private void addOnTextChangeListenerToEditText() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only when the text has a non-whitespace character: "  " trims to
                // length 0 and disables it, while " a" enables it.
                if (s.toString().trim().length() > 0 && !s.toString().equals(" ")) {
                    sendPost.setImageResource(R.drawable.chat_send_01);
                    sendPost.setEnabled(true);
                    sendPost.setClickable(true);
                } else {
                    sendPost.setImageResource(R.drawable.chat_send_00);
                    sendPost.setEnabled(false);
                    sendPost.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick(R.id.specific_post_send)
    public void addCommentToPost () {
        // This check uses the untrimmed length; the text watcher has already disabled the button
        // for whitespace-only text.
        if (editText.getText().length() > 0) {
            // The like layout stays disabled until refreshRecycler re-enables it once the server
            // returns the new comment.
            likeLayout.setEnabled(false);
            sendPost.setEnabled(false);
            sendPost.setImageResource(R.drawable.chat_send_00);
            presenter.addCommentToPost(wallThread.getId(), new ContentComment(editText.getText().toString()));
            // The field is cleared right after the request is started, not when it completes.
            cleanEditText();
        }

    }

    private void cleanEditText() {
        editText.clearFocus();
        // setText("") fires the text watcher, which disables the button and makes it unclickable;
        // the next line enables it again, while clickable stays false until new text is typed.
        editText.setText("");
        sendPost.setEnabled(true);
        hideKeyboard();
    }

    private void hideKeyboard() {
        // The keyboard is hidden through whichever view holds focus in the activity; with none
        // focused, nothing is done.
        View localView = getActivity().getCurrentFocus();
        if (localView != null) {
            ((InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    @Override
    public void refreshRecycler(Comment body) {
        // Called on the main thread with the comment the server created. The counter is
        // incremented locally rather than reread: 4 becomes 5 (a null counter, read as 0, becomes
        // 1), is stored back on wallThread and shown as " (5)".
        likeLayout.setEnabled(true);
        adapter.updateCommentsList(body);
        int numberOfComments= 0;
        if (wallThread.getCommentsCounter() != null) {
            numberOfComments = wallThread.getCommentsCounter();
        }
        wallThread.setCommentsCounter(++numberOfComments);
        commentTxt.setText(getString(R.string.comments) + " (" + numberOfComments + ")");
        // Scrolls the comments list to its first position.
        recycler.smoothScrollToPosition(0);
    }

    @Override
    public void refreshAfterLiked(WallThread body) {
        likeLayout.setEnabled(true);
        // The returned thread replaces the field, so later like clicks and comment counts use its
        // values.
        wallThread = body;
        if (body.getLikedByMe()) {
            likeImg.setImageResource(R.drawable.like_02);
            likeTxt.setText(getString(R.string.your_like) + " (" + body.getLikesCounter() + ")");
        } else {
            likeImg.setImageResource(R.drawable.like_01);
            // A null like counter shows as "(0)"; a counter of 7 shows as the like label followed
            // by " (7)".
            if (body.getLikesCounter() == null) {
                likeTxt.setText(getString(R.string.like_it) + " (0)");
            } else {
                likeTxt.setText(getString(R.string.like_it) + " (" + body.getLikesCounter() + ")");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing both observers stops the singletons from calling update on a destroyed
        // fragment; detachView also cancels the presenter's pending requests.
        ConfigurationManager.getInstance().deleteObserver(this);
        OnActivityResultObserver.getInstance().deleteObserver(this);
        presenter.detachView();
        super.onDestroy();
    }

}
