/*
 * ButterKnife binding for TutorialGamificationDialog: the constructor attaches a click listener to
 * the skip button that calls skip, and unbind detaches it. The button is held in a field so that
 * unbind can remove that listener.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meetingapplication.play.R;

public class TutorialGamificationDialog_ViewBinding implements Unbinder {
  private TutorialGamificationDialog target;

  private View view2131297002;

  @UiThread
  public TutorialGamificationDialog_ViewBinding(final TutorialGamificationDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.skip_button, "method 'skip'");
    view2131297002 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a quick double tap calls skip once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialGamificationDialog target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131297002.setOnClickListener(null);
    view2131297002 = null;
  }
}
