/*
 * Connects a FeedWallFragment's view fields to the views in its inflated layout and routes taps on
 * the add-post button to addNewPost, then undoes all of this in unbind. The constructor looks up
 * each view by id and fails with a message naming the field if a required view is absent. unbind
 * clears the fields and the click listener and may run only once per binding.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meetingapplication.play.R;

public class FeedWallFragment_ViewBinding implements Unbinder {
  private FeedWallFragment target;

  /**
   * Keeps the add-post view so that unbind can remove the click listener set on it.
   */
  private View view2131297183;

  @UiThread
  public FeedWallFragment_ViewBinding(final FeedWallFragment target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.wall_recycler_view, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.wall_add_post_fab, "field 'fab' and method 'addNewPost'");
    target.fab = Utils.castView(view, R.id.wall_add_post_fab, "field 'fab'", ImageView.class);
    view2131297183 = view;
    // Rapid repeat taps are debounced, so a quick double tap calls addNewPost once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewPost();
      }
    });
    target.feedWallProgressBar = Utils.findRequiredViewAsType(source, R.id.feed_wall_progress_bar, "field 'feedWallProgressBar'", ProgressBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.feed_wall_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedWallFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.fab = null;
    target.feedWallProgressBar = null;
    target.swipeRefreshLayout = null;

    view2131297183.setOnClickListener(null);
    view2131297183 = null;
  }
}
