/*
 * ButterKnife binding for TopListAdapter.ViewHolder: the constructor finds the five row views by
 * id in the inflated item and assigns them to the holder's fields, and unbind clears them again.
 * ButterKnife.bind creates it from the holder's constructor.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;

public class TopListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopListAdapter.ViewHolder target;

  @UiThread
  public TopListAdapter$ViewHolder_ViewBinding(TopListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view has another type, so
    // the row layout must contain all five views.
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", CustomCircularImageView.class);
    target.place = Utils.findRequiredViewAsType(source, R.id.place, "field 'place'", TextView.class);
    target.amountPoints = Utils.findRequiredViewAsType(source, R.id.amount_points, "field 'amountPoints'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.gobletImageView = Utils.findRequiredViewAsType(source, R.id.gobletImageView, "field 'gobletImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopListAdapter.ViewHolder target = this.target;
    // A binding can be cleared only once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userAvatar = null;
    target.place = null;
    target.amountPoints = null;
    target.userName = null;
    target.gobletImageView = null;
  }
}
