/*
 * Lets the user write a post for the feed wall of the fragment's module and attach at most one
 * photo picked from the gallery. The gallery is started from the activity, so its result comes
 * back through OnActivityResultObserver to update and then onActivityResult, which copies the
 * photo into the cache and shows its thumbnail. On send, a post with a photo goes to
 * presenter.postAttachmentToPost, and the presenter calls sendPost with the new id, which calls
 * presenter.addNewPost. A post without a photo goes straight to addNewPost. The presenter is
 * attached in onCreateView and detached, with the observer, in onDestroy.
 */
package us.elrotro.conferenceapp2.module.feedwall.newPost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meetingapplication.play.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.feedwall.FeedWallModel;
import us.elrotro.conferenceapp2.module.feedwall.FeedWallModule;
import us.elrotro.conferenceapp2.module.feedwall.model.NewPost;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Writes a new post on the module's feed wall, with an optional photo from the gallery; the photo
 * is uploaded first and the post then names it.
 */
public class NewPostFragment extends BaseNormalFragment implements Observer, NewPostContract.View {

    public static final String TAG = NewPostFragment.class.getName();

    /**
     * The gallery request carries this code and onActivityResult checks it, so results of other
     * requests relayed by the observer are ignored.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 3100;

    @BindView(R.id.new_post_text)
    EditText newPostText;
    @BindView(R.id.new_post_send)
    ImageView sendNewPostImg;
    @BindView(R.id.new_post_camera)
    ImageView addNewPhotoImg;
    @BindView(R.id.new_post_thumbnail_photo)
    ImageView photoThumbnail;
    @BindView(R.id.new_post_thumbnail_layout)
    ConstraintLayout thumbnailLayout;
    @BindView(R.id.new_post_logo)
    CustomCircularImageView logo;
    @BindView(R.id.new_post_account_name_txt)
    TextView name;

    private NewPostContract.Presenter presenter;
    /**
     * The chosen photo, copied into the cache; null when the post has none.
     */
    private File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so relayed results reach this fragment for its
        // whole life.
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        OnActivityResultObserver.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_wall_new_post, container, false);
        ButterKnife.bind(this, view);
        // A new presenter for each created view, attached at once so its callbacks reach this
        // fragment.
        presenter = new NewPostPresenter(FeedWallModule.getApiService());
        presenter.attachView(this);

        MainUserModel user = MainUserModel.getInstance();
        name.setText(user.getName());
        // The tinted default avatar shows first and is replaced only when the user has a non-empty
        // photo URL.
        logo.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor("#119dda")));
        if (user.getPhotoThumbUrl() != null && !user.getPhotoThumbUrl().equals("")) {
            imageLoader.displayImage(user.getPhotoThumbUrl(), logo, options, new AnimateImageDisplayListener(false));
        }
        // Hidden until a photo is picked.
        thumbnailLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof OnActivityResultObserver && data instanceof ActivityResult) {
            ActivityResult activityResult = (ActivityResult) data;
            onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content URI is taken; a cancelled pick leaves the
        // current photo as it is.
        if (requestCode == PICK_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The name is fixed, so each pick overwrites the copy of the previous one.
            File file = new File(getActivity().getCacheDir(), "feed_wall_new_post.jpg");
            try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException | NullPointerException e) {
                // A null stream from the resolver makes in.read throw NullPointerException, which
                // is caught here too; either failure leaves photoFile and the thumbnail unchanged.
                return;
            }
            photoFile = file;
            thumbnailLayout.setVisibility(View.VISIBLE);
            // Picasso caches by path and the path is the same for every pick, so without this an
            // earlier photo could show.
            Picasso.with(getContext()).invalidate(file);
            Picasso.with(getContext()).load(file).into(photoThumbnail);
        }
    }

    @OnClick(R.id.new_post_camera)
    public void addNewPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Started on the activity, not on the fragment, so the result arrives there and comes back
        // here through update.
        getActivity().startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
    }

    @OnClick(R.id.new_post_thumbnail_photo_cancel)
    public void deleteThumbnailPhoto() {
        // With photoFile null, the next send takes the text-only path.
        photoFile = null;
        photoThumbnail.setImageDrawable(null);
        thumbnailLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.new_post_send)
    public void addNewPost() {
        // Nothing is sent when there is neither text nor photo.
        if (newPostText.getText().length() == 0 && photoFile == null) {
            return;
        }
        // Stays disabled until showMessage re-enables it or the screen closes, so that a post is
        // not sent twice.
        sendNewPostImg.setEnabled(false);
        if (photoFile != null) {
            presenter.postAttachmentToPost(photoFile);
        } else {
            presenter.addNewPost(new NewPost(getFeedWallId(), newPostText.getText().toString(), Collections.<Integer>emptyList()));
        }
    }

    /**
     * Called once the photo is uploaded, with the id the server gave it.
     */
    @Override
    public void sendPost(int attachmentId) {
        // The post names exactly one attachment, the uploaded photo.
        List<Integer> attachmentIds = new ArrayList<>();
        attachmentIds.add(attachmentId);
        presenter.addNewPost(new NewPost(getFeedWallId(), newPostText.getText().toString(), attachmentIds));
    }

    /**
     * Called when the upload or the post fails; the post can be sent again.
     */
    @Override
    public void showMessage() {
        // photoFile is kept, so a retry uploads the photo again.
        sendNewPostImg.setEnabled(true);
        Toast.makeText(getActivity(), R.string.common_something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAfterAddingNewPost() {
        // The callback can arrive after the fragment has left its activity.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private Integer getFeedWallId() {
        // The wall is found by this module's id; when there is none, the post carries a null wall
        // id.
        FeedWallModel feedWallModel = FeedWallModel.getFeedWallByComponentID(mModuleId);
        return feedWallModel == null ? null : feedWallModel.getId();
    }

    @Override
    public void onDestroy() {
        // Unregistered before the presenter is detached, so no relayed result starts work after
        // that.
        OnActivityResultObserver.getInstance().deleteObserver(this);
        presenter.detachView();
        super.onDestroy();
    }
}
