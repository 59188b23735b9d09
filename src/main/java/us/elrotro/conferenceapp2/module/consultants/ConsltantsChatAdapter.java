/*
 * Binds a list of consultant chat messages to list rows, drawing each one as either a consultant
 * bubble or a bubble for the signed-in user. Every row inflates both bubbles, and getView shows
 * one and hides the other by message type. Because rows are recycled, visibility, width, padding
 * and colors are set again on every bind. A message whose text is empty is drawn as a photo: its
 * thumbnail is loaded through the shared ImageLoader, and a tap opens ImagePreviewDialog. Text
 * messages get a long-press menu that copies the body to the supplied ClipboardManager.
 */
package us.elrotro.conferenceapp2.module.consultants;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class ConsltantsChatAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Read directly by getCount, getItem and getView. It is replaced only through updateMessages,
     * so that attached views are told to rebind.
     */
    private List<ConsultantMessageModel> messages;
    private ConsultantModel consultant;
    /**
     * Fetched once from the MainUserModel singleton in the constructor and never re-read. Its
     * color and thumbnail style every user bubble and avatar.
     */
    private UserModel mainUser;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Receives the message body when an item is chosen from a long-press copy menu.
     */
    private ClipboardManager clipboard;

    public ConsltantsChatAdapter(Context context,
                                 ConsultantModel consultant,
                                 List<ConsultantMessageModel> messages,
                                 ImageLoader imageLoader,
                                 DisplayImageOptions options,
                                 ClipboardManager clipboard) {

        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.consultant = consultant;
        this.options = options;
        this.messages = messages;
        this.imageLoader = imageLoader;
        this.clipboard = clipboard;

        this.mainUser = MainUserModel.getInstance().getUser();

    }

    @Override
    public int getCount() {

        return messages.size();
    }

    @Override
    public ConsultantMessageModel getItem(int position) {

        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Positions serve as ids, so an id belongs to a slot rather than a message and shifts when
        // messages are inserted before it.
        return position;
    }

    /**
     * Swaps in the new list rather than copying it, then asks attached views to rebind every row.
     */
    public void updateMessages(List<ConsultantMessageModel> newMessages) {

        messages = newMessages;
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when no recycled view is supplied. The ViewHolder kept in the tag
        // saves the findViewById lookups when the row is reused.
        if (row == null) {

            row = mInflater.inflate(R.layout.consultant_message_list_row, parent, false);
            holder = new ViewHolder();

            holder.consultantLayout = row.findViewById(R.id.consultant_layout);
            holder.consultantMessageText = (TextView) row.findViewById(R.id.consultants_c_message_text);
            holder.consultantMessageDate = (TextView) row.findViewById(R.id.consultants_c_message_time);
            holder.consultantPhoto = (CustomCircularImageView) row.findViewById(R.id.consultants_c_photo);
            holder.consultantMessagePhoto = (ImageView) row.findViewById(R.id.consultants_c_message_photo);
            holder.consultantMessageLayout = row.findViewById(R.id.consultants_c_message_layout);

            holder.myLayout = row.findViewById(R.id.my_layout);
            holder.myMessageText = (TextView) row.findViewById(R.id.consultants_m_message_text);
            holder.myMessageDate = (TextView) row.findViewById(R.id.consultants_m_message_time);
            holder.myPhoto = (CustomCircularImageView) row.findViewById(R.id.consultants_m_photo);
            holder.myMessagePhoto = (ImageView) row.findViewById(R.id.consultants_m_message_photo);
            holder.myMessageLayout = row.findViewById(R.id.consultants_m_message_layout);

            row.setTag(holder);

        } else {

            holder = (ViewHolder) row.getTag();
        }

        final ConsultantMessageModel message = messages.get(position);
        // The timestamp is stored as a string and must parse as a long before it is turned into a
        // relative time label.
        String SmessageTime = DateUtils.getTimeAgo(context, Long.parseLong(message.getTimestamp()));

        // The type is compared with the literal strings "consultant" and "user". Each branch shows
        // its own half of the row and hides the other half.
        if (message.getType().equals("consultant")) {

            if (consultant != null) {

                holder.consultantLayout.setVisibility(View.VISIBLE);
                holder.myLayout.setVisibility(View.GONE);

                // Hidden first and shown again only in the photo branch, because a recycled row
                // may still show the photo of an earlier message.
                holder.consultantMessagePhoto.setVisibility(View.GONE);

                // An empty text body marks a photo message. The text view then shows the
                // consultant's name, and the bubble is widened to the fixed photo size plus
                // margins.
                if (message.getMessage().equals("")) {//photo

                    holder.consultantMessagePhoto.setVisibility(View.VISIBLE);
                    holder.consultantMessageText.setText(consultant.getName());

                    android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.consultantMessageLayout.getLayoutParams();
                    layoutParams.width = (int) context.getResources()
                            .getDimension(R.dimen.message_photo_size_with_margins);
                    holder.consultantMessageLayout.setLayoutParams(layoutParams);

                    // Color.parseColor accepts forms such as #RRGGBB and throws
                    // IllegalArgumentException on anything else, so the consultant and user colors
                    // must be given in that form.
                    holder.consultantMessagePhoto.setBackgroundColor(Color.parseColor(consultant.getColor()));

                    holder.consultantMessageLayout.setPadding(
                            (int) context.getResources().getDimension(R.dimen.main_mix_vertical_and_side_margin),
                            (int) context.getResources().getDimension(R.dimen.main_side_margin),
                            (int) context.getResources().getDimension(R.dimen.main_side_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin));

                    imageLoader.displayImage(message.getPhotoThumbUrl(), holder.consultantMessagePhoto, options, new AnimateImageDisplayListener(
                            false));

                    // The thumbnail opens the full photo on tap only when the message carries a
                    // non-empty full-size URL.
                    if (!message.getPhotoUrl().equals("")) {
                        holder.consultantMessagePhoto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                showExpadedPhoto(message.getPhotoUrl(), Color.parseColor(consultant.getColor()));
                            }
                        });
                    }

                } else {//text message

                    // Width goes back to WRAP_CONTENT because the same layout params may have been
                    // set to the photo width for an earlier message in this row.
                    android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.consultantMessageLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.consultantMessageLayout.setLayoutParams(layoutParams);

                    SpannableString spanString = new SpannableString(String.format(
                            context.getString(R.string.networking_message_from_user_format), consultant.getName(), message.getMessage()));

                    // Bolds characters 0 up to the name's length; for a 4-character name,
                    // characters 0 to 3 are bold. This covers the name only when the formatted
                    // string begins with it.
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, consultant.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.consultantMessageText.setText(spanString);

                    // The popup is anchored above the text. Choosing any menu item copies the raw
                    // message body rather than the name-prefixed text, and returning true consumes
                    // the long press.
                    holder.consultantMessageText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            PopupMenu popup = new PopupMenu(context, holder.consultantMessageText, Gravity.TOP);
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

                    // Text bubbles use the vertical margin as top padding, where photo bubbles use
                    // the side margin.
                    holder.consultantMessageLayout.setPadding(
                            (int) context.getResources().getDimension(R.dimen.main_mix_vertical_and_side_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                            (int) context.getResources().getDimension(R.dimen.main_side_margin),
                            (int) context.getResources().getDimension(R.dimen.main_vertical_margin));

                    holder.consultantMessagePhoto.setVisibility(View.GONE);
                }

                holder.consultantMessageDate.setText(SmessageTime);
                holder.consultantPhoto.setBorderColor(Color.parseColor(consultant.getColor()));
                holder.consultantPhoto.setAccent(false);
                holder.consultantPhoto.setFillAccent(false);

                // A default avatar built from a drawable and the consultant color is set first.
                // This way the circle is filled when there is no thumbnail URL, and before the
                // remote image replaces it.
                holder.consultantPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(),
                        R.drawable.networking_awatar_domyslny_m, Color.parseColor(consultant.getColor())));
                if (!consultant.getPhotoThumbUrl().equals("")) {
                    imageLoader.displayImage(consultant.getPhotoThumbUrl(), holder.consultantPhoto, options, new AnimateImageDisplayListener(
                            false));
                }
                // The avatar is clickable only when the consultant has a full photo URL. Its
                // handler, which opens the consultant's photo, is attached only when this message
                // also has a photo URL.
                if (!consultant.getPhotoUrl().equals("")) {
                    holder.consultantPhoto.setClickable(true);

                    if (!message.getPhotoUrl().equals("")) {
                        holder.consultantPhoto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showExpadedPhoto(consultant.getPhotoUrl(), Color.parseColor(consultant.getColor()));
                            }
                        });
                    }
                } else {
                    holder.consultantPhoto.setClickable(false);
                }
            }
        } else if (message.getType().equals("user")) {

            holder.myLayout.setVisibility(View.VISIBLE);
            holder.consultantLayout.setVisibility(View.GONE);

            holder.myMessagePhoto.setVisibility(View.GONE);

            if (message.getMessage().equals("")) {//photo

                holder.myMessagePhoto.setVisibility(View.VISIBLE);
                holder.myMessageText.setVisibility(View.GONE);
                holder.myMessagePhoto.setBackgroundColor(Color.parseColor(mainUser.getColor()));

                // Unsent photos are tinted with the sending color. Otherwise the filter is
                // cleared, since a recycled view keeps its previous filter.
                if (!message.isSent()) {//not yet sent
                    holder.myMessagePhoto.setColorFilter(context.getResources().getColor(R.color.sending_photo_color));
                } else {
                    holder.myMessagePhoto.setColorFilter(null);
                }

                android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.myMessageLayout.getLayoutParams();
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.message_photo_size_with_margins);
                holder.myMessageLayout.setLayoutParams(layoutParams);

                holder.myMessageLayout.setPadding(
                        (int) context.getResources().getDimension(R.dimen.main_side_margin),
                        (int) context.getResources().getDimension(R.dimen.main_side_margin),
                        (int) context.getResources().getDimension(R.dimen.main_mix_vertical_and_side_margin),
                        (int) context.getResources().getDimension(R.dimen.main_vertical_margin));

                imageLoader.displayImage(message.getPhotoThumbUrl(), holder.myMessagePhoto, options, new AnimateImageDisplayListener(
                        false));

                // This handler is attached whether or not the message's full photo URL is empty.
                holder.myMessagePhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showExpadedPhoto(message.getPhotoUrl(), Color.parseColor(mainUser.getColor()));
                    }
                });

            } else {//text message

                android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.myMessageLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.myMessageLayout.setLayoutParams(layoutParams);

                holder.myMessagePhoto.setVisibility(View.GONE);
                holder.myMessageText.setVisibility(View.VISIBLE);

                // Unsent text is drawn in the secondary color and switches to the standard color
                // once isSent is true.
                if (!message.isSent()) {//not yet sent

                    holder.myMessageText.setTextColor(context.getResources().getColor(R.color.secondary_dark_text_color));
                } else {
                    holder.myMessageText.setTextColor(context.getResources().getColor(R.color.standard_text_color));
                }

                holder.myMessageText.setText(message.getMessage());

                holder.myMessageText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.myMessageText, Gravity.TOP);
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

                holder.myMessageLayout.setPadding(
                        (int) context.getResources().getDimension(R.dimen.main_side_margin),
                        (int) context.getResources().getDimension(R.dimen.main_vertical_margin),
                        (int) context.getResources().getDimension(R.dimen.main_mix_vertical_and_side_margin),
                        (int) context.getResources().getDimension(R.dimen.main_vertical_margin));
            }

            // Until the message is sent, the time slot shows the sending label instead of the
            // relative time.
            if (message.isSent()) {
                holder.myMessageDate.setText(SmessageTime);
            } else {
                holder.myMessageDate.setText(R.string.networking_message_sending_info_label);
            }

            holder.myPhoto.setBorderColor(Color.parseColor(mainUser.getColor()));
            holder.myPhoto.setFillAccent(true);

            // As on the consultant side, a tinted default avatar is set before any thumbnail load,
            // so the circle is never left empty.
            holder.myPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(),
                    R.drawable.networking_awatar_domyslny_m, Color.parseColor(mainUser.getColor())));
            if (!mainUser.getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(mainUser.getPhotoThumbUrl(), holder.myPhoto, options, new AnimateImageDisplayListener(
                        false));
            }
        }

        // setOnClickListener(null) still marks the row clickable with no handler, so taps on the
        // row are not passed on as list-item clicks.
        row.setOnClickListener(null);

        return row;
    }

    /**
     * Builds a new preview dialog on every call, tinted with the sender's color, and shows it at
     * once.
     */
    private void showExpadedPhoto(String photoUrl, int color) {

        ImagePreviewDialog settingsDialog = new ImagePreviewDialog(context, photoUrl, color);
        settingsDialog.show();
    }

    /**
     * Caches the views of both halves of a row. getView toggles consultantLayout and myLayout so
     * that only one half is visible.
     */
    private static class ViewHolder {

        View consultantLayout;
        TextView consultantMessageText;
        TextView consultantMessageDate;
        ImageView consultantMessagePhoto;
        CustomCircularImageView consultantPhoto;
        View consultantMessageLayout;

        View myLayout;
        TextView myMessageText;
        TextView myMessageDate;
        CustomCircularImageView myPhoto;
        ImageView myMessagePhoto;
        View myMessageLayout;
    }
}
