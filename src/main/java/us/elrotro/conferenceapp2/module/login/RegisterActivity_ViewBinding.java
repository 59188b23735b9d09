/*
 * ButterKnife binding for RegisterActivity. The constructor looks up the socials view in source
 * and stores it in the activity's field. unbind clears that field and forgets the target, so a
 * binding object supports exactly one unbind.
 */
package us.elrotro.conferenceapp2.module.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meetingapplication.play.R;

/**
 * Binds the socials layout of the register screen; the view must exist in the layout or binding
 * throws.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // The description string is used in the exception raised when the view is absent or of another
    // class.
    target.socials = Utils.findRequiredViewAsType(source, R.id.socials, "field 'socials'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is kept so the target field can be cleared before the view reference is
    // dropped.
    RegisterActivity target = this.target;
    // A second unbind throws, as the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.socials = null;
  }
}
