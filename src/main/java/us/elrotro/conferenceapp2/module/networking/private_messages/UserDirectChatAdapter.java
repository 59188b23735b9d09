/*
 * Renders a one-to-one chat as list rows, and every recycled row carries two halves. One half is
 * for messages from the other user, typed "get", and the other is for the signed-in user's own
 * messages, typed "post". getView shows one half and hides the other. A message with empty text is
 * drawn as a photo, with a thumbnail that opens a full-size preview. Otherwise its text is drawn
 * with a long-press menu that copies the text. Avatar, name colour, online state and blocked state
 * come from the shared user field, and setUser and updateMessages swap that field or the message
 * list and then redraw.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.networking.ShowUserProfileEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class UserDirectChatAdapter extends BaseAdapter {


	private LayoutInflater mInflater;
	private Context context;
	private List<MessageModel> messages;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Captured once from the signed-in user singleton at construction; own-photo backgrounds use
	 * its colour.
	 */
	private UserModel mainUser;
	/**
	 * May be null; while it is, incoming rows are left unbound until setUser supplies a user.
	 */
	private UserModel user;
	private ClipboardManager clipboard;

	public UserDirectChatAdapter(Context context, List<MessageModel> items, ImageLoader loader, DisplayImageOptions options, UserModel user, ClipboardManager clipboard) {

		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.messages = items;
		this.options = options;
		this.imageLoader = loader;
		this.mainUser = MainUserModel.getInstance().getUser();
		this.user = user;
		this.clipboard = clipboard;
	}

	@Override
	public int getCount() {

		return messages.size();
	}

	@Override
	public MessageModel getItem(int position) {

		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. Its views are looked up
		// once and cached in a ViewHolder stored as the row's tag, so later calls skip the
		// findViewById work.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.networking_message_row_layout, parent, false);


			holder = new ViewHolder();

			holder.userLayout = convertView.findViewById(R.id.user_layout);
			holder.userMessageText =
					(CustomTextView) convertView.findViewById(R.id.shoutbox_u_message_text);
			holder.userMessageDate =
					(CustomTextView) convertView.findViewById(R.id.shoutbox_u_message_time);
			holder.userPhoto =
					(CustomCircularImageView) convertView.findViewById(R.id.shoutbox_u_photo);
			holder.userMessagePhotoContainer =
					(RelativeLayout) convertView.findViewById(
							R.id.shoutbox_u_message_photo_container);
			holder.userMessagePhoto =
					(ImageView) convertView.findViewById(R.id.shoutbox_u_message_photo);
			// Uses the same id as userLayout, so padding set through userMessageLayout lands on
			// that outer view; myMessageLayout mirrors this with my_layout.
			holder.userMessageLayout = (LinearLayout) convertView.findViewById(R.id.user_layout);
			holder.userShowFullPhoto =
					(CustomTextView) convertView.findViewById(R.id.show_full_photo);

			holder.userMessageText.setFont(2);
			holder.userMessageDate.setFont(2);
			holder.userShowFullPhoto.setFont(1);

			holder.myLayout = convertView.findViewById(R.id.my_layout);
			holder.myMessageText =
					(CustomTextView) convertView.findViewById(R.id.shoutbox_m_message_text);
			holder.myMessageDate =
					(CustomTextView) convertView.findViewById(R.id.shoutbox_m_message_time);
			holder.myMessagePhotoContainer =
					(RelativeLayout) convertView.findViewById(
							R.id.shoutbox_m_message_photo_container);
			holder.myMessagePhoto =
					(ImageView) convertView.findViewById(R.id.shoutbox_m_message_photo);
			holder.myMessageLayout = (LinearLayout) convertView.findViewById(R.id.my_layout);
			holder.myShowFullPhoto =
					(CustomTextView) convertView.findViewById(R.id.show_full_photo);

			holder.myMessageText.setFont(2);
			holder.myMessageDate.setFont(2);
			holder.myShowFullPhoto.setFont(1);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		final MessageModel message = messages.get(position);

		// The timestamp string must parse as a decimal long, or Long.parseLong throws
		// NumberFormatException and the row cannot be drawn.
		final String timeAgo = DateUtils.getTimeAgo(context, Long.parseLong(message.getTimestamp()));

		// Rows whose type is neither "get" nor "post" skip both branches and keep whatever a
		// recycled view last showed.
		if (message.getType()
				.equals("get")) {

			if (user != null) {


				holder.userLayout.setVisibility(View.VISIBLE);

				holder.myLayout.setVisibility(View.GONE);

				// The photo container is hidden first so a recycled row that last showed a photo
				// is reset; photo messages turn it back on below.
				holder.userMessagePhotoContainer.setVisibility(View.GONE);

				// Empty text marks a photo message. The text view then holds the sender's name,
				// and the thumbnail loads over a background in the sender's colour.
				if (message.getMessage()
						.equals("")) {


					holder.userMessagePhotoContainer.setVisibility(View.VISIBLE);

					holder.userMessageText.setText(user.getName());

					// Color.parseColor throws IllegalArgumentException if the user's colour string
					// is not a colour it understands.
					holder.userMessagePhoto.setBackgroundColor(Color.parseColor(user.getColor()));

					holder.userMessageLayout.setPadding((int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin));

					imageLoader.displayImage(message.getPhotoThumbUrl(), holder.userMessagePhoto, options, new AnimateImageDisplayListener(true));
					// The tap-to-enlarge listener is attached only when a full photo URL exists.
					// The preview dialog is tinted with the sender's colour.
					if (!message.getPhotoUrl()
							.equals("")) {
						holder.userMessagePhoto.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showExpadedPhoto(message.getPhotoUrl(), Color.parseColor(user.getColor()));
							}
						});
					}
				} else {


					// The format resource gets the name and the message. The bold span covers the
					// first name-length characters, so with the name "Ann" characters 0 to 3 are
					// bold.
					SpannableString spanString = new SpannableString(String.format(context.getString(R.string.networking_message_from_user_format), user.getName(), message.getMessage()));
					spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, user.getName()
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


					holder.userMessageText.setText(spanString);
					// The holder is copied to a final local so the anonymous long-click listener
					// can reach this row's text view.
					final ViewHolder rowHolder = holder;
					holder.userMessageText.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							PopupMenu popup = new PopupMenu(context, rowHolder.userMessageText, Gravity.TOP);

							MenuInflater inflater = popup.getMenuInflater();
							inflater.inflate(R.menu.copy_menu, popup.getMenu());
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									// The clipboard gets only the raw message text, not the name
									// prefix shown in the row.
									ClipData clip = ClipData.newPlainText("Copy", message.getMessage());
									clipboard.setPrimaryClip(clip);
									return true;
								}
							});
							popup.show();
							return true;
						}
					});

					holder.userMessageLayout.setPadding((int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
															.getDimension(R.dimen.main_vertical_margin));

					holder.userMessagePhotoContainer.setVisibility(View.GONE);
				}

				// The footer reads "name, time ago" with the name in bold; for example, "Ann, 5
				// min ago" bolds "Ann".
				SpannableString spanString = new SpannableString(String.format(Locale.getDefault(), "%s, %s", user.getName(), timeAgo));
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, user.getName()
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.userMessageDate.setText(spanString);

				holder.userPhoto.setBorderColor(Color.parseColor(user.getColor()));

				// The avatar ring is filled with the accent only while the other user is online.
				if (user.isOnline()) {
					holder.userPhoto.setFillAccent(true);
				} else
					holder.userPhoto.setFillAccent(false);

				holder.userPhoto.setGray(user.isBlocked());

				// A default avatar tinted in the user's colour is set first. It stays when the
				// user has no thumbnail and shows while a thumbnail loads.
				holder.userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_m, Color.parseColor(user.getColor())));

				if (!user.getPhotoThumbUrl()
						.equals("")) {
					imageLoader.displayImage(user.getPhotoThumbUrl(), holder.userPhoto, options, new AnimateImageDisplayListener(true));

				}

				holder.userPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The event is posted as sticky, so a subscriber registering after the tap
						// still receives the profile request.
						EventBus.getDefault()
								.postSticky(new ShowUserProfileEvent(user.getId()));
					}
				});

			}
		} else if (message.getType()
						   .equals("post")) {


			// Own messages show only the right-hand half, and the photo container is reset for
			// recycled rows as in the incoming branch.
			holder.myLayout.setVisibility(View.VISIBLE);
			holder.userLayout.setVisibility(View.GONE);

			holder.myMessagePhotoContainer.setVisibility(View.GONE);

			if (message.getMessage()
					.equals("")) {

				holder.myMessagePhotoContainer.setVisibility(View.VISIBLE);
				holder.myMessageText.setVisibility(View.GONE);
				holder.myMessagePhoto.setBackgroundColor(Color.parseColor(mainUser.getColor()));
				// Unsent photos are overlaid with the sending colour. Sent photos clear the
				// filter, so a recycled row does not keep the overlay.
				if (!message.isSent()) {
					holder.myMessagePhoto.setColorFilter(context.getResources()
																 .getColor(R.color.sending_photo_color));
				} else
					holder.myMessagePhoto.setColorFilter(null);

				holder.myMessageLayout.setPadding((int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin));
				imageLoader.displayImage(message.getPhotoThumbUrl(), holder.myMessagePhoto, options, new AnimateImageDisplayListener(true));
				if (!message.getPhotoUrl()
						.equals("")) {
					holder.myMessagePhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showExpadedPhoto(message.getPhotoUrl(), Color.parseColor(mainUser.getColor()));
						}
					});
				}
			} else {

				holder.myMessagePhotoContainer.setVisibility(View.GONE);
				holder.myMessageText.setVisibility(View.VISIBLE);
				if (!message.isSent()) {
					holder.myMessageText.setTextColor(context.getResources()
															  .getColor(R.color.white));
				} else
					holder.myMessageText.setTextColor(context.getResources()
															  .getColor(R.color.white));

				// Own text is shown without a name prefix, unlike incoming text.
				holder.myMessageText.setText(message.getMessage());
				final ViewHolder rowHolder = holder;
				holder.myMessageText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						PopupMenu popup = new PopupMenu(context, rowHolder.myMessageText, Gravity.TOP);

						MenuInflater inflater = popup.getMenuInflater();
						inflater.inflate(R.menu.copy_menu, popup.getMenu());
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								ClipData clip = ClipData.newPlainText("Copy", message.getMessage());
								clipboard.setPrimaryClip(clip);
								return true;
							}
						});
						popup.show();
						return true;
					}
				});
				holder.myMessageLayout.setPadding((int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin), (int) context.getResources()
													  .getDimension(R.dimen.main_vertical_margin));

			}
			// Sent messages show a bold "you" label with the relative time. Unsent ones show the
			// sending label in place of the time.
			if (message.isSent()) {
				SpannableString spanString = new SpannableString(String.format(Locale.getDefault(), "%s, %s", context.getString(R.string.shoutbox_you), timeAgo));
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, context.getString(R.string.shoutbox_you)
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.myMessageDate.setText(spanString);

			} else

				holder.myMessageDate.setText(R.string.networking_message_sending_info_label);
		}

		// Any row-level click listener left on a recycled view is cleared, so only the photo,
		// avatar and long-press handlers respond.
		convertView.setOnClickListener(null);
		return convertView;
	}

	/**
	 * Opens a preview dialog for the full-size photo, using the given colour for the dialog.
	 */
	private void showExpadedPhoto(String url, int color) {
		ImagePreviewDialog dialog = new ImagePreviewDialog(context, url, color);
		dialog.show();
	}


	/**
	 * The adapter keeps the caller's list reference rather than copying it, so later changes to
	 * that list show on the next redraw.
	 */
	public void updateMessages(List<MessageModel> items) {

		this.messages = items;
		notifyDataSetChanged();
	}

	/**
	 * Swapping the user redraws every row, so incoming rows left unbound while user was null get
	 * filled in.
	 */
	public void setUser(UserModel user) {
		this.user = user;
		notifyDataSetChanged();
	}

	/**
	 * Holds both halves of a row, because any recycled view may next show either an incoming or an
	 * own message.
	 */
	private static class ViewHolder {

		View userLayout;
		CustomTextView userMessageText;
		CustomTextView userMessageDate;
		CustomCircularImageView userPhoto;
		RelativeLayout userMessagePhotoContainer;
		ImageView userMessagePhoto;
		CustomTextView userShowFullPhoto;
		View myLayout;
		CustomTextView myMessageText;
		CustomTextView myMessageDate;
		RelativeLayout myMessagePhotoContainer;
		ImageView myMessagePhoto;
		CustomTextView myShowFullPhoto;
		View userMessageLayout;
		View myMessageLayout;
	}

}
