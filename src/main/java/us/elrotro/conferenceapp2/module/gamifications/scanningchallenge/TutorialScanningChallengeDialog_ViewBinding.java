/*
 * Connects the tutorial dialog's logo, title and instructions fields and its skip handler to views
 * found in the inflated layout. unbind reverses this by clearing the fields and the click
 * listener, and it can run only once.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meetingapplication.play.R;

public class TutorialScanningChallengeDialog_ViewBinding implements Unbinder {
  private TutorialScanningChallengeDialog target;

  private View skipButtonView;

  @UiThread
  public TutorialScanningChallengeDialog_ViewBinding(TutorialScanningChallengeDialog target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type, and names the field in the
    // message.
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoImage'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.instructionsView = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructionsView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.skip_button, "method 'skip'");
    skipButtonView = view;
    // The debouncing listener drops rapid repeat taps, so skip is not run twice for one burst of
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.skip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialScanningChallengeDialog target = this.target;
    // A second call to unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImage = null;
    target.titleView = null;
    target.instructionsView = null;

    // Removing the listener stops the button from keeping a reference to the dialog.
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
  }
}
