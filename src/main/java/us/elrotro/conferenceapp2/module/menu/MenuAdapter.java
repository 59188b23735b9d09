/*
 * Renders the navigation menu rows kept by MenuManager, styling each with colors from the app's
 * ConfigModel and optionally with a count badge for one news module and one inbox module. getView
 * reads the row list, the selected position and the icon theme from the MenuManager singleton on
 * every call, so the adapter holds no row data itself, only the four colors and the two counters
 * with their module ids. The selected row gets a solid highlight in fixed colors, while other rows
 * get state-list drawables and colors that switch to the selected look when pressed. refreshConfig
 * and the counter setters change that stored state and then call notifyDataSetChanged to rebind
 * the rows.
 */
package us.elrotro.conferenceapp2.module.menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;

public class MenuAdapter extends BaseAdapter {
	/**
	 * Max notification value
	 */
	private final static String MAX_BADGE_VALUE = "99+";
	/**
	 * News notification counter
	 */
	private int counter;
	/**
	 * Shown only on an unselected row whose module id equals inboxModuleId.
	 */
	private int inboxCounter;
	/**
	 * Both module ids stay null until a setter runs; equals against null is false, so then no row
	 * matches.
	 */
	private String newsModuleId;
	private String inboxModuleId;
	/**
	 * Built from the static MainFragmentActivity context when the adapter is constructed.
	 */
	private LayoutInflater mInflater = LayoutInflater.from(MainFragmentActivity.getContext());
	/**
	 * Field initializers run in order, so conf is read before the four colors derived from it; a
	 * null conf selects the hard-coded defaults, and refreshConfig repeats the same code.
	 */
	private ConfigModel conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
	/**
	 * Config strings must be in a form Color.parseColor accepts, or construction throws
	 * IllegalArgumentException.
	 */
	private int textColor = Color.parseColor(conf != null ? conf.getTextColor() : "#000000");
	private int selectTextColor = Color.parseColor(conf != null ? conf.getSelectTextColor() : "#FFFFFF");
	private int selectColor = Color.parseColor(conf != null ? conf.getSelectColor() : "#119dda");
	private int masterColor = Color.parseColor(conf != null ? conf.getMasterColor() : "#FFFFFF");

	@Override
	public int getCount() {
		// Count and items come straight from MenuManager, so a change to its rows shows only after
		// notifyDataSetChanged.
		return MenuManager.getInstance().getMenuRows().size();
	}

	@Override
	public Object getItem(int position) {
		return MenuManager.getInstance().getMenuRows().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MenuManager menuManager = MenuManager.getInstance();
		MenuModel item = menuManager.getMenuRows().get(position);
		// A two-entry array of resource ids: index 0 for the normal icon and index 1 for the
		// selected or pressed one. It is null when the theme has no entry for the row's icon key,
		// and then the theme's default pair is used.
		int[] icons = menuManager.theme.getMenuIcons().get(item.getIcon());
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_list_row, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.row_title);
			// A ViewStub that is inflated at most once per row view, the first time that view
			// needs a badge.
			holder.badgeView = (ViewStub) convertView.findViewById(R.id.badge_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The selected row uses plain colors with no state lists: selectColor behind it and
		// selectTextColor for its text, icon and badge border.
		if ((position == menuManager.getSelectedMenuRowPosition())) {
			convertView.setBackgroundColor(selectColor);
			if (icons != null) {
				// The icon is built from the selected resource icons[1] and selectTextColor so
				// that it matches the text.
				holder.name.setCompoundDrawablesWithIntrinsicBounds(
						GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(),
								icons[1], selectTextColor), null, null, null);
			} else {
				int[] defaultIconResource = menuManager.theme.getMenuDefaultIcon();
				holder.name.setCompoundDrawablesWithIntrinsicBounds(
						GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(),
								defaultIconResource[1], selectTextColor), null, null, null);
			}
			// Check if News counter should be visible
			if (item.getModuleId().equals(newsModuleId)) {
				if (counter > 0) {
					// Inflate the badge
					if (holder.badge == null) {
						// ViewStub.inflate can run only once and returns the view that takes the
						// stub's place, so later binds of this recycled row find badge set and
						// only make it visible.
						holder.badge = holder.badgeView.inflate();
						// Set the badge view to null so we can reference to it
						// until the view is destroyed. This avoids another
						// inflate
						holder.badgeView = null;
					} else {
						holder.badge.setVisibility(View.VISIBLE);
					}
					// Find the badge view
					if (holder.notification == null) {
						// The badge text view is looked up once and then cached in the holder.
						holder.notification = (TextView) holder.badge.findViewById(R.id.badge);
					}
					GradientDrawable normalState = new GradientDrawable();
					((GradientDrawable) normalState).setShape(GradientDrawable.RECTANGLE);
					// Set the badge background color
					((GradientDrawable) normalState).setColor(selectColor);
					((GradientDrawable) normalState).setStroke(
							(int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width),
							selectTextColor);
					((GradientDrawable) normalState).setCornerRadius(
							MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));

					// A new drawable is built on each bind; here the badge is filled with the
					// highlight color and bordered in selectTextColor, so it blends into the
					// selected row. Counts above 99 show as "99+", for example 7 shows 7 and 150
					// shows 99+.
					holder.badge.setBackground(normalState);
					// Set the badge text color
					holder.notification.setTextColor(selectTextColor);
					// Set the badge content
					holder.notification.setText((counter > 99 ? MAX_BADGE_VALUE : String.valueOf(counter)));
				} else {
					// A count of zero or less hides a badge that was already inflated; a stub that
					// was never inflated stays hidden.
					if (holder.badge != null) {
						holder.badge.setVisibility(View.GONE);
					}
				}
			} else {
				// Reached by every other row, a selected inbox row included, so only the news
				// badge can appear on the selected row; hiding here also clears a badge left on a
				// recycled row view.
				if (holder.badge != null) {
					holder.badge.setVisibility(View.GONE);
				}
			}

			// A plain color, because the selected row's look does not change on press.
			holder.name.setTextColor(selectTextColor);

		} else {

			// A transparent normal state and selectColor when pressed, in the same (normal,
			// pressed) argument order as the badge drawables below.
			convertView.setBackground(new PressedEffectViewStateListDrawable(new ColorDrawable(0),
					new ColorDrawable(selectColor)));
			// Check if News counter should be visible
			if (item.getModuleId().equals(newsModuleId)) {
				if (counter > 0) {
					// Inflate the badge
					if (holder.badge == null) {
						holder.badge = holder.badgeView.inflate();
						// Set the badge view to null so we can reference to it
						// until the view is destroyed. This avoids another
						// inflate
						holder.badgeView = null;
					} else {
						holder.badge.setVisibility(View.VISIBLE);
					}
					// Find the badge view
					if (holder.notification == null) {
						holder.notification = (TextView) holder.badge.findViewById(R.id.badge);
					}
					// An unselected badge is filled with masterColor and bordered in textColor,
					// and switches to the selected row's colors when pressed.
					GradientDrawable normalState = new GradientDrawable();
					((GradientDrawable) normalState).setShape(GradientDrawable.RECTANGLE);
					// Set the badge background color
					((GradientDrawable) normalState).setColor(masterColor);
					((GradientDrawable) normalState).setStroke(
							(int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width),
							textColor);
					((GradientDrawable) normalState).setCornerRadius(
							MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));
					// Set the badge background color for pressed state
					GradientDrawable pressedState = new GradientDrawable();
					((GradientDrawable) pressedState).setShape(GradientDrawable.RECTANGLE);
					((GradientDrawable) pressedState).setColor(selectColor);
					((GradientDrawable) pressedState).setStroke(
							(int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width),
							selectTextColor);
					((GradientDrawable) pressedState).setCornerRadius(
							MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));
					// Set the drawable
					PressedEffectViewStateListDrawable drawable = new PressedEffectViewStateListDrawable(normalState,
							pressedState);
					// State lists are matched in order and the empty set matches any state, so it
					// must stay last: pressed, focused or selected give selectTextColor, and every
					// other state gives textColor.
					holder.badge.setBackground(drawable);
					// Set the badge text color
					holder.notification.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_selected }, new int[] {} },
							new int[] { selectTextColor, selectTextColor, selectTextColor, textColor }));
					// Set the badge content
					holder.notification.setText((counter > 99 ? MAX_BADGE_VALUE : String.valueOf(counter)));
				} else {
					if (holder.badge != null) {
						holder.badge.setVisibility(View.GONE);
					}
				}
			}
			// Check if inbox counter should be visible
			else if (item.getModuleId().equals(inboxModuleId)) {
				// Mirrors the news badge but reads inboxCounter; because this is an else-if, a row
				// whose id matches both module ids shows only the news count.
				if (inboxCounter > 0) {
					// Inflate the badge
					if (holder.badge == null) {
						holder.badge = holder.badgeView.inflate();
						// Set the badge view to null so we can reference to it
						// until the view is destroyed. This avoids another
						// inflate
						holder.badgeView = null;
					} else {
						holder.badge.setVisibility(View.VISIBLE);
					}
					// Find the badge view
					if (holder.notification == null) {
						holder.notification = (TextView) holder.badge.findViewById(R.id.badge);
					}
					GradientDrawable normalState = new GradientDrawable();
					((GradientDrawable) normalState).setShape(GradientDrawable.RECTANGLE);
					// Set the badge background color
					((GradientDrawable) normalState).setColor(masterColor);
					((GradientDrawable) normalState).setStroke(
							(int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width),
							textColor);
					((GradientDrawable) normalState).setCornerRadius(
							MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));
					// Set the badge background color for pressed state
					GradientDrawable pressedState = new GradientDrawable();
					((GradientDrawable) pressedState).setShape(GradientDrawable.RECTANGLE);
					((GradientDrawable) pressedState).setColor(selectColor);
					((GradientDrawable) pressedState).setStroke(
							(int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width),
							selectTextColor);
					((GradientDrawable) pressedState).setCornerRadius(
							MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));
					// Set the drawable
					PressedEffectViewStateListDrawable drawable = new PressedEffectViewStateListDrawable(normalState,
							pressedState);
					// Same cap as the news count: an inboxCounter of 42 shows 42, and 120 shows
					// 99+.
					holder.badge.setBackground(drawable);
					// Set the badge text color
					holder.notification.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_selected }, new int[] {} },
							new int[] { selectTextColor, selectTextColor, selectTextColor, textColor }));
					// Set the badge content
					holder.notification.setText((inboxCounter > 99 ? MAX_BADGE_VALUE : String.valueOf(inboxCounter)));
				} else {
					if (holder.badge != null) {
						holder.badge.setVisibility(View.GONE);
					}
				}
			} else {
				// Hides any badge left on this row view by a different row.
				if (holder.badge != null) {
					holder.badge.setVisibility(View.GONE);
				}
			}
			// Set the drawables
			if (icons != null) {
				// Unselected icons are state lists: icons[0] tinted with textColor normally and
				// icons[1] tinted with selectTextColor when pressed.
				holder.name.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectViewStateListDrawable(
						GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), icons[0],
								textColor),
						GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), icons[1],
								selectTextColor)),
						null, null, null);
			} else {
				// The theme's default pair, used when the row's icon key has no entry.
				int[] defaultIconResource = menuManager.theme.getMenuDefaultIcon();
				holder.name.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectViewStateListDrawable(
						GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(),
								defaultIconResource[0], textColor),
						GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(),
								defaultIconResource[1], selectTextColor)),
						null, null, null);
			}
			// Set the state list drawables on the text
			// In order to set the text color, we must use a color state list
			holder.name.setTextColor(new ColorStateList(
					new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_focused },
							new int[] { android.R.attr.state_selected }, new int[] {} },
					new int[] { selectTextColor, selectTextColor, selectTextColor, textColor }));
		}
		// The label is set for both the selected and the unselected branch.
		holder.name.setText(item.getLabel());
		return convertView;
	}

	/**
	 * Refresh the module colors
	 */
	public void refreshConfig() {
		// Re-derives the same four colors as the field initializers; call this after the
		// configuration changes so every visible row is rebound with them.
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		textColor = Color.parseColor(conf != null ? conf.getTextColor() : "#000000");
		selectTextColor = Color.parseColor(conf != null ? conf.getSelectTextColor() : "#FFFFFF");
		selectColor = Color.parseColor(conf != null ? conf.getSelectColor() : "#119dda");
		masterColor = Color.parseColor(conf != null ? conf.getMasterColor() : "#FFFFFF");
		notifyDataSetChanged();
	}

	/**
	 * Set the counter
	 * 
	 * @param counter
	 */
	public void setCounter(int counter, String newsModuleId) {
		// Stored as given: values above 99 show as 99+, and zero or less hides the news badge.
		this.counter = counter;
		this.newsModuleId = newsModuleId;
		notifyDataSetChanged();
	}

	/**
	 * Clear the notification counter
	 */
	public void clearCounter(String newsModuleId) {
		// A zero count hides the news badge on the next bind; the module id is still recorded.
		counter = 0;
		this.newsModuleId = newsModuleId;
		notifyDataSetChanged();
	}

	/**
	 * Set the inbox counter
	 * 
	 * @param counter
	 */
	public void setInboxCounter(int counter, String inboxModuleId) {
		this.inboxCounter = counter;
		this.inboxModuleId = inboxModuleId;
		notifyDataSetChanged();
	}

	/**
	 * Decrement the inbox counter
	 */
	public void decrementInboxCounter(String inboxModuleId) {
		// Any value of zero or below keeps the inbox badge hidden.
		this.inboxCounter = inboxCounter - 1;
		this.inboxModuleId = inboxModuleId;
		notifyDataSetChanged();
	}

	/**
	 * Static, so it holds no reference to the adapter; badge and notification start null and are
	 * filled the first time the row view shows a badge.
	 */
	private static class ViewHolder {
		TextView name;
		View badge;
		ViewStub badgeView;
		TextView notification;
	}

}
