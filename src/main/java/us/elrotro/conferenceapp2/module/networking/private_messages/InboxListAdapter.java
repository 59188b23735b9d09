/*
 * Adapts a MessageListWithUsersObject to inbox rows. Each row shows the other participant of a
 * message, that message's text and the participant's avatar. The participant is the sender
 * (getFromUserId) when the message type is "get" and the recipient (getToUserId) otherwise, looked
 * up in the users map; getItem and getView apply the same rule. Rows are recycled through a
 * ViewHolder stored in the view tag. Each bind resets the name, message and photo, so a reused row
 * keeps nothing from its previous message. setMessages swaps the whole list and notifies the
 * ListView.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.module.networking.MessageListWithUsersObject;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.networking.MessageWithUserObject;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class InboxListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MessageListWithUsersObject messages;
    private DisplayImageOptions options;
    private Context context;
    private ImageLoader imageLoader;

    public InboxListAdapter(Context context, MessageListWithUsersObject messages, ImageLoader imageLoader, DisplayImageOptions options) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // setMessages replaces this list as a whole.
        this.messages = messages;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return messages.getMessages().size();
    }

    @Override
    public MessageWithUserObject getItem(int i) {

        MessageModel messageModel = messages.getMessages().get(i);
        // The user is null when its id is missing from the users map. InboxFragment checks for
        // that before opening a chat.
        UserModel userModel = messages.getMessages().get(i).getType().equals("get") ? messages.getUsers().get(messages.getMessages().get(i).getFromUserId()) : messages.getUsers().get(messages.getMessages().get(i).getToUserId());
        return new MessageWithUserObject(messageModel, userModel);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions whenever setMessages changes the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MessageModel msg = messages.getMessages().get(i);
        UserModel user = msg.getType().equals("get") ? messages.getUsers().get(msg.getFromUserId()) : messages.getUsers().get(msg.getToUserId());
        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.inbox_list_row, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (CustomTextView) view.findViewById(R.id.inbox_user_name);
            holder.message = (CustomTextView) view.findViewById(R.id.inbox_user_message);
            holder.photo = (CustomCircularImageView) view.findViewById(R.id.inbox_user_photo);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (user != null) {
            holder.name.setText(user.getName());
            holder.message.setVisibility(View.VISIBLE);
            // msg.getMessage() must be non-null because equals is called on it. An empty text
            // shows the photo label instead.
            if (!msg.getMessage().equals("")) {
                holder.message.setText(msg.getMessage());
            } else {
                holder.message.setText(R.string.networking_inbox_last_message_photo_label);
            }
            // Read messages (read 1) are drawn steel grey and any other value black. Both branches
            // set the same fonts, so only the colour marks unread rows.
            if (msg.getRead() == 1) {
                holder.name.setTextColor(context.getResources().getColor(R.color.steel_grey));
                holder.message.setTextColor(context.getResources().getColor(R.color.steel_grey));
                holder.name.setFont(12);
                holder.message.setFont(1);
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.black_100));
                holder.message.setTextColor(context.getResources().getColor(R.color.black_100));
                holder.name.setFont(12);
                holder.message.setFont(1);
            }
            if (user.isOnline()) {
                holder.photo.setFillAccent(true);
            } else
                holder.photo.setFillAccent(false);

            // user.getColor() must be a colour string that Color.parseColor accepts, such as
            // "#3366CC", or parsing throws IllegalArgumentException.
            holder.photo.setBorderColor(Color.parseColor(user.getColor()));
            holder.photo.setGray(user.isBlocked());

            // Cancelling any pending load for this recycled view before drawing the coloured
            // default avatar keeps an older request from replacing it. The thumbnail then loads
            // over the avatar when a URL is present.
            imageLoader.cancelDisplayTask(holder.photo);
            holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(user.getColor())));
            // getPhotoThumbUrl() must be non-null. An empty URL leaves the default avatar in
            // place.
            if (!user.getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(user.getPhotoThumbUrl(), holder.photo, options, new AnimateImageDisplayListener(false));
            }

        } else {
            // A row whose user is missing is shown blank.
            imageLoader.cancelDisplayTask(holder.photo);
            holder.name.setText("");
            holder.message.setVisibility(View.GONE);
            // CustomCircularImageView ignores a null drawable, so the default avatar replaces the
            // previous row's photo.
            holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, context.getResources().getColor(R.color.user_border_default_color)));
        }
        return view;

    }

    private String getPhotoUrl(String photo) {
        if (photo == null || photo.isEmpty())
            return "empty";
        else
            return photo;
    }

    private Drawable getDefaultUserPhoto(String color) {
        Drawable d = new BitmapDrawable(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(color)));
        return d;

    }

    public void setMessages(MessageListWithUsersObject messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Caches the three row views in the row's tag so getView skips findViewById when a row is
     * reused.
     */
    private static class ViewHolder {
        CustomTextView name;
        CustomTextView message;
        CustomCircularImageView photo;
    }

}
