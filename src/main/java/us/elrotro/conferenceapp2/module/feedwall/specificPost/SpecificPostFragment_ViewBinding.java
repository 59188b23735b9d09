/*
 * Binds SpecificPostFragment's annotated fields to the views of its inflated layout and wires four
 * of those views to its click methods. The constructor looks each view up by id in the given root;
 * unbind later drops all these references and listeners, and may be called only once.
 */
package us.elrotro.conferenceapp2.module.feedwall.specificPost;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;

public class SpecificPostFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private SpecificPostFragment target;

  /**
   * The four click views are kept in these fields so unbind can remove their listeners.
   */
  private View view2131297030;

  private View view2131297028;

  private View view2131297035;

  private View view2131297033;

  @UiThread
  public SpecificPostFragment_ViewBinding(final SpecificPostFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: ButterKnife's Utils throws IllegalStateException naming the quoted
    // field when the id is missing or the view has another type.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.specific_post_recycler, "field 'recycler'", RecyclerView.class);
    target.commentImg = Utils.findRequiredViewAsType(source, R.id.specific_post_comment_img, "field 'commentImg'", ImageView.class);
    target.commentTxt = Utils.findRequiredViewAsType(source, R.id.specific_post_comment_txt, "field 'commentTxt'", TextView.class);
    target.likeImg = Utils.findRequiredViewAsType(source, R.id.specific_post_like_img, "field 'likeImg'", ImageView.class);
    target.likeTxt = Utils.findRequiredViewAsType(source, R.id.specific_post_like_txt, "field 'likeTxt'", TextView.class);
    // The like layout is looked up once and serves both as a field and as the click source for
    // setLikeOnClickListener.
    view = Utils.findRequiredView(source, R.id.specific_post_like_layout, "field 'likeLayout' and method 'setLikeOnClickListener'");
    target.likeLayout = Utils.castView(view, R.id.specific_post_like_layout, "field 'likeLayout'", RelativeLayout.class);
    view2131297030 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a quick double tap starts only one like request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLikeOnClickListener();
      }
    });
    target.text = Utils.findRequiredViewAsType(source, R.id.specific_post_text, "field 'text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.specific_post_image, "field 'image' and method 'onImageClicked'");
    target.image = Utils.castView(view, R.id.specific_post_image, "field 'image'", ImageView.class);
    view2131297028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClicked();
      }
    });
    target.timeAgoTxt = Utils.findRequiredViewAsType(source, R.id.specific_post_time_ago_txt, "field 'timeAgoTxt'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.specific_post_edit_text, "field 'editText'", EditText.class);
    // Same pattern: the send button is stored in sendPost and its clicks call addCommentToPost.
    view = Utils.findRequiredView(source, R.id.specific_post_send, "field 'sendPost' and method 'addCommentToPost'");
    target.sendPost = Utils.castView(view, R.id.specific_post_send, "field 'sendPost'", ImageView.class);
    view2131297035 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCommentToPost();
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.specific_post_account_name_txt, "field 'name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.specific_post_logo, "field 'logo' and method 'postlogoOnClick'");
    target.logo = Utils.castView(view, R.id.specific_post_logo, "field 'logo'", CustomCircularImageView.class);
    view2131297033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.postlogoOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecificPostFragment target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to views that are no longer shown.
    target.recycler = null;
    target.commentImg = null;
    target.commentTxt = null;
    target.likeImg = null;
    target.likeTxt = null;
    target.likeLayout = null;
    target.text = null;
    target.image = null;
    target.timeAgoTxt = null;
    target.editText = null;
    target.sendPost = null;
    target.name = null;
    target.logo = null;

    // Removing the listeners stops these views from holding the fragment through the anonymous
    // listener classes.
    view2131297030.setOnClickListener(null);
    view2131297030 = null;
    view2131297028.setOnClickListener(null);
    view2131297028 = null;
    view2131297035.setOnClickListener(null);
    view2131297035 = null;
    view2131297033.setOnClickListener(null);
    view2131297033 = null;
  }
}
