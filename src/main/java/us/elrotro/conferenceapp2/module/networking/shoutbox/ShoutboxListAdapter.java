/*
 * Supplies the rows of a shoutbox list, drawing each message either as a bubble from another user
 * or as one of the current user's own bubbles. getView reuses one row layout that holds both
 * bubble kinds, picks one by the message type ("get" or "post") and hides the other. The message
 * list and the sender map come from a MessageListWithUsersObject, which updateMessages swaps out
 * before the list redraws. Text bubbles get a long-press popup that copies the text to the
 * clipboard. Photo bubbles load a thumbnail through the image loader and open a full preview on
 * click, and tapping another user's avatar posts a sticky ShowUserProfileEvent.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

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
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.networking.AnonymousUserModel;
import us.elrotro.conferenceapp2.module.networking.MessageListWithUsersObject;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.networking.ShowUserProfileEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class ShoutboxListAdapter extends BaseAdapter{
    private Context context;

    private LayoutInflater mInflater;
    /**
     * Replaced as a whole by updateMessages; getCount, getItem and getView all read its message
     * list directly, so the list must match what the ListView was last told about.
     */
    private MessageListWithUsersObject messages;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Read once in the constructor from the MainUserModel singleton; its color tints the current
     * user's photo bubbles and their preview dialog.
     */
    private UserModel mainUser;
    /**
     * Receives the text of the copy action from the long-press menus in both bubble kinds.
     */
    private ClipboardManager clipboard;

    public ShoutboxListAdapter(Context context, MessageListWithUsersObject messages,
                               ImageLoader imageLoader,
                               DisplayImageOptions options, ClipboardManager clipboard) {
        // Cache the LayoutInflater to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.messages = messages;
        this.options = options;
        this.imageLoader = imageLoader;
        this.clipboard = clipboard;
        mainUser = MainUserModel.getInstance().getUser();
    }

    @Override
    public int getCount() {
        // The row count is the size of the current message list, and rows follow that list's
        // order.
        return messages.getMessages().size();
    }

    @Override
    public MessageModel getItem(int position) {
        // The element is cast, so an entry that is not a MessageModel throws ClassCastException
        // here.
        return (MessageModel) messages.getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever updateMessages brings in a list
        // with different contents.
        return position;
    }

    /**
     * Each inflated row holds both the other-user bubble and the own bubble; the holder keeps both
     * sets of children so getView can switch between them on a reused view.
     */
    private static class ViewHolder {
        View userLayout;
        CustomTextView userMessageText;
        CustomTextView userMessageDate;
        CustomCircularImageView userPhoto;
        RelativeLayout userMessagePhotoContainer;
        ImageView userMessagePhoto;
        View userMessageLayout;
        CustomTextView userShowFullPhoto;

        View myLayout;
        CustomTextView myMessageText;
        CustomTextView myMessageDate;
        ImageView myMessagePhoto;
        RelativeLayout myMessagePhotoContainer;
        View myMessageLayout;
        CustomTextView myShowFullPhoto;
        /**
         * Runs once per inflated row, so the fonts set here stay on the views when ListView
         * recycles the row.
         */
        public ViewHolder(View itemView) {
            userLayout = itemView.findViewById(R.id.user_layout);
            userMessageText = (CustomTextView) itemView.findViewById(R.id.shoutbox_u_message_text);
            userMessageDate = (CustomTextView) itemView.findViewById(R.id.shoutbox_u_message_time);
            userPhoto = (CustomCircularImageView) itemView.findViewById(R.id.shoutbox_u_photo);
            userMessagePhotoContainer = (RelativeLayout) itemView.findViewById(R.id.shoutbox_u_message_photo_container);
            userMessagePhoto = (ImageView) itemView.findViewById(R.id.shoutbox_u_message_photo);
            userMessageLayout = itemView.findViewById(R.id.shoutbox_u_message_layout);
            userShowFullPhoto = (CustomTextView) itemView.findViewById(R.id.show_full_photo);
            userMessageText.setFont(2);
            userMessageDate.setFont(2);
            userShowFullPhoto.setFont(1);

            myLayout = itemView.findViewById(R.id.my_layout);
            myMessageText = (CustomTextView) itemView.findViewById(R.id.shoutbox_m_message_text);
            myMessageDate = (CustomTextView) itemView.findViewById(R.id.shoutbox_m_message_time);
            myMessagePhoto = (ImageView) itemView.findViewById(R.id.shoutbox_m_message_photo);
            myMessagePhotoContainer = (RelativeLayout) itemView.findViewById(R.id.shoutbox_m_message_photo_container);
            myMessageLayout = itemView.findViewById(R.id.shoutbox_m_message_layout);
            myShowFullPhoto = (CustomTextView) itemView.findViewById(R.id.show_full_photo);
            myMessageText.setFont(2);
            myMessageDate.setFont(2);
            myShowFullPhoto.setFont(1);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        View view;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row its layout params from the
            // list, while ListView still does the attaching itself.
            view = mInflater.inflate(R.layout.networking_message_row_layout, parent, false);

            // Creates a ViewHolder and stores references to the children views
            // we want to bind data to.
            holder = new ViewHolder(view);

            // Bind the data efficiently with the holder.
            view.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the children views.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // If the list is empty, the view is returned without binding any message.
        if (messages.getMessages().size() > 0) {
            final MessageModel message = (MessageModel) messages.getMessages().get(position);
            // The timestamp is stored as a string and parsed to a long, so a non-numeric value
            // throws NumberFormatException. DateUtils turns it into the relative time that ends
            // the date label.
            String timestamp = DateUtils.getTimeAgo(context,
                    Long.parseLong(message.getTimestamp()));
            // The bubble is chosen only by the type string: "get" draws another user's bubble and
            // "post" draws one of the current user's own.
            if (message.getType().equals("get")) {
                // Message from another user
                final UserModel user;
                // The sender is looked up by fromUserId. If the sender is unknown, an
                // AnonymousUserModel stands in, so the name, color, photo and id calls below still
                // have an object.
                if (messages.getUsers().containsKey(message.getFromUserId())){
                    user = (UserModel) messages.getUsers().get(message.getFromUserId());
                } else {
                    user = new AnonymousUserModel(context);
                }
                // Both visibilities are set each time because a recycled view may last have shown
                // the other bubble kind.
                holder.userLayout.setVisibility(View.VISIBLE);
                holder.myLayout.setVisibility(View.GONE);
                // An empty text marks a photo message, and only the thumbnail container is shown.
                if (message.getMessage().equals("")) {
                    holder.userMessagePhotoContainer.setVisibility(View.VISIBLE);
                    holder.userMessageText.setVisibility(View.GONE);
                    // The sender's color fills the thumbnail view while the image loads;
                    // Color.parseColor throws IllegalArgumentException if the color string cannot
                    // be parsed.
                    holder.userMessagePhoto.setBackgroundColor(Color.parseColor(user.getColor()));
                    holder.userMessageLayout.setPadding(
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin));
                    imageLoader.displayImage(message.getPhotoThumbUrl(), holder.userMessagePhoto,
                            options,
                            new AnimateImageDisplayListener(true));
                    // The tap-to-expand listener is attached only when a full-size URL exists; the
                    // thumbnail URL alone is not enough.
                    if (!message.getPhotoUrl().equals("")) {
                        holder.userMessagePhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showExpadedPhoto(message.getPhotoUrl(), Color.parseColor(user.getColor()));
                            }
                        });
                    }
                } else {
                    holder.userMessagePhotoContainer.setVisibility(View.GONE);
                    holder.userMessageText.setVisibility(View.VISIBLE);
                    holder.userMessageText.setText(message.getMessage());
                    // A new listener is created on every bind and captures this row's final
                    // message, so copying a reused view copies the message now shown.
                    holder.userMessageText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            PopupMenu popup = new PopupMenu(context, holder.userMessageText, Gravity.TOP);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.copy_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // The clicked item is not checked, so every entry in copy_menu
                                    // copies the whole message text as plain text. Returning true
                                    // marks the click as handled.
                                    ClipData clip = ClipData.newPlainText("Copy", message.getMessage());
                                    clipboard.setPrimaryClip(clip);
                                    return true;
                                }
                            });
                            popup.show();
                            return true;
                        }
                    });
                    holder.userMessageLayout.setPadding(
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int)context.getResources().getDimension(R.dimen.main_vertical_margin));
                    holder.userMessagePhotoContainer.setVisibility(View.GONE);
                }
                // Builds "name, time" with only the name in bold. For example, with a name of
                // "Guest" and a time of "5 min ago", the text is "Guest, 5 min ago" and the bold
                // span covers characters 0 to 5.
                SpannableString spannable = new SpannableString(
                        String.format(Locale.getDefault(), "%s, %s", user.getName(), timestamp));
                spannable.setSpan(
                        new android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                        0, user.getName().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.userMessageDate.setText(spannable);

                // The avatar border takes the user's color, the accent fill shows when the user is
                // online, and the gray look shows when the user is blocked.
                holder.userPhoto.setBorderColor(Color.parseColor(user.getColor()));
                if (user.isOnline()) {
                    holder.userPhoto.setFillAccent(true);
                } else {
                    holder.userPhoto.setFillAccent(false);
                }
                holder.userPhoto.setGray(user.isBlocked());
                // Any pending load into this recycled avatar is cancelled first, so an earlier
                // row's photo cannot land after the tinted default avatar is set.
                imageLoader.cancelDisplayTask(holder.userPhoto);
                holder.userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(
                        context.getResources(), R.drawable.networking_awatar_domyslny_m,
                        Color.parseColor(user.getColor())
                ));
                // With an empty photo URL, the tinted default avatar set above stays.
                if (!user.getPhotoThumbUrl().equals("")){
                    imageLoader.displayImage(user.getPhotoThumbUrl(), holder.userPhoto,
                            options,
                            new AnimateImageDisplayListener(true));
                }
                holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A user without an id, such as one that may come from the anonymous
                        // fallback, does nothing on tap. The event is posted sticky, so a
                        // subscriber that registers later still receives it.
                        if (user.getId() != null) {
                            EventBus.getDefault().postSticky(new ShowUserProfileEvent(user.getId()));
                        }
                    }
                });
            } else if (message.getType().equals("post")) {
                // Message sent by me
                holder.myLayout.setVisibility(View.VISIBLE);
                holder.userLayout.setVisibility(View.GONE);
                if (message.getMessage().equals("")) {
                    holder.myMessagePhotoContainer.setVisibility(View.VISIBLE);
                    holder.myMessageText.setVisibility(View.GONE);
                    // Own photo bubbles are tinted with the current user's color, not with a color
                    // from the users map.
                    holder.myMessagePhoto.setBackgroundColor(Color.parseColor(mainUser.getColor()));
                    // Unsent photos are tinted with sending_photo_color. The filter is cleared
                    // explicitly once the photo is sent, because a recycled view may still carry
                    // the earlier tint.
                    if (!message.isSent()) {
                        holder.myMessagePhoto.setColorFilter(context.getResources().getColor(R.color.sending_photo_color));
                    } else {
                        holder.myMessagePhoto.setColorFilter(null);
                    }
                    // Padding is set on every bind, so a view reused from the other bubble kind
                    // gets the same spacing.
                    holder.myMessageLayout.setPadding(
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin));
                    imageLoader.displayImage(message.getPhotoThumbUrl(), holder.myMessagePhoto,
                            options,
                            new AnimateImageDisplayListener(true));
                    if (!message.getPhotoUrl().equals("")) {
                        holder.myMessagePhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showExpadedPhoto(message.getPhotoUrl(),
                                        Color.parseColor(mainUser.getColor()));
                            }
                        });
                    }
                } else {
                    holder.myMessagePhotoContainer.setVisibility(View.GONE);
                    holder.myMessageText.setVisibility(View.VISIBLE);
                    if (!message.isSent()) {
                        holder.myMessageText.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        holder.myMessageText.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    holder.myMessageText.setText(message.getMessage());
                    // As in the other-user bubble, the popup copies the message captured in this
                    // bind, not whatever the holder showed before.
                    holder.myMessageText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            PopupMenu popup = new PopupMenu(context, holder.myMessageText, Gravity.TOP);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.copy_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    ClipData clip = ClipData.newPlainText("Copy", message.getMessage());
                                    clipboard.setPrimaryClip(clip);
                                    return true;
                                }
                            });
                            popup.show();
                            return true;
                        }
                    });
                    holder.myMessageLayout.setPadding(
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin));
                }
                // A sent message shows the localized "you" label in bold, followed by the time. An
                // unsent one shows only the sending label, and its timestamp is not displayed.
                if (message.isSent()) {
                    SpannableString spannable = new SpannableString(
                            String.format(Locale.getDefault(), "%s, %s",
                                    context.getString(R.string.shoutbox_you), timestamp));
                    spannable.setSpan(
                            new android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                            0, context.getString(R.string.shoutbox_you).length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.myMessageDate.setText(spannable);
                } else {
                    holder.myMessageDate.setText(R.string.networking_message_sending_info_label);
                }
            }
        }
        // Removes any listener from the row itself, so taps reach only the child listeners set
        // above.
        view.setOnClickListener(null);

        return view;
    }

    /**
     * Opens a dialog with the full-size URL; the color is the sender's parsed color.
     */
    private void showExpadedPhoto(String photoUrl, int color) {
        new ImagePreviewDialog(context, photoUrl, color).show();
    }

    /**
     * Replaces the data source and then notifies the ListView, which queries getCount and getView
     * again; as with any adapter change, this belongs on the UI thread.
     */
    public void updateMessages(MessageListWithUsersObject messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }
}
