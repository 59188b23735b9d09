/*
 * Connects NewPostFragment's fields and click handlers to the views under a root view. The
 * constructor finds each required view, stores it on the fragment, and attaches debouncing click
 * listeners for send, camera and thumbnail cancel. Those listeners call addNewPost, addNewPhoto
 * and deleteThumbnailPhoto. unbind undoes all of this and may run only once per instance.
 */
package us.elrotro.conferenceapp2.module.feedwall.newPost;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;

public class NewPostFragment_ViewBinding implements Unbinder {
  private NewPostFragment target;

  /**
   * The clickable views are kept here as well as on the fragment so that unbind can still detach
   * their listeners after the fragment's fields are nulled.
   */
  private View sendNewPostView;

  private View addNewPhotoView;

  private View deleteThumbnailPhotoView;

  @UiThread
  public NewPostFragment_ViewBinding(final NewPostFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.newPostText = Utils.findRequiredViewAsType(source, R.id.new_post_text, "field 'newPostText'", EditText.class);
    // The send view is found once and then cast, so the same instance is stored on the fragment
    // and receives the listener.
    view = Utils.findRequiredView(source, R.id.new_post_send, "field 'sendNewPostImg' and method 'addNewPost'");
    target.sendNewPostImg = Utils.castView(view, R.id.new_post_send, "field 'sendNewPostImg'", ImageView.class);
    sendNewPostView = view;
    // A DebouncingOnClickListener drops a click that arrives while an earlier one is still
    // pending, so a quick double tap calls addNewPost only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewPost();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_post_camera, "field 'addNewPhotoImg' and method 'addNewPhoto'");
    target.addNewPhotoImg = Utils.castView(view, R.id.new_post_camera, "field 'addNewPhotoImg'", ImageView.class);
    addNewPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewPhoto();
      }
    });
    target.photoThumbnail = Utils.findRequiredViewAsType(source, R.id.new_post_thumbnail_photo, "field 'photoThumbnail'", ImageView.class);
    target.thumbnailLayout = Utils.findRequiredViewAsType(source, R.id.new_post_thumbnail_layout, "field 'thumbnailLayout'", ConstraintLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.new_post_logo, "field 'logo'", CustomCircularImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.new_post_account_name_txt, "field 'name'", TextView.class);
    // The cancel view gets only a click handler and is never stored on the fragment, so this
    // binding holds the only reference to it.
    view = Utils.findRequiredView(source, R.id.new_post_thumbnail_photo_cancel, "method 'deleteThumbnailPhoto'");
    deleteThumbnailPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteThumbnailPhoto();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPostFragment target = this.target;
    // Clearing target before anything else makes a second unbind fail here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newPostText = null;
    target.sendNewPostImg = null;
    target.addNewPhotoImg = null;
    target.photoThumbnail = null;
    target.thumbnailLayout = null;
    target.logo = null;
    target.name = null;

    // Removing the listeners frees the anonymous classes that capture the fragment, so the views
    // no longer keep it reachable.
    sendNewPostView.setOnClickListener(null);
    sendNewPostView = null;
    addNewPhotoView.setOnClickListener(null);
    addNewPhotoView = null;
    deleteThumbnailPhotoView.setOnClickListener(null);
    deleteThumbnailPhotoView = null;
  }
}
