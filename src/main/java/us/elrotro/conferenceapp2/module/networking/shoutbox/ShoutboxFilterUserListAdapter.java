/*
 * Backs the shoutbox filter's user list, where each row shows a user's name and a round photo
 * tinted with that user's color, grayed when blocked and accented when online. Inflated rows are
 * reused through a holder kept in the view's tag, thumbnails load through the supplied image
 * loader, and tapping a photo posts a sticky event with the user's id.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.module.networking.ShowUserProfileEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class ShoutboxFilterUserListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<UserModel> users;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Instantiates a new shoutbox filter user list adapter.
     *
     * @param context     the context
     * @param users       the users
     * @param imageLoader the image loader
     * @param options     the display image options
     */
    public ShoutboxFilterUserListAdapter(Context context, List<UserModel> users, ImageLoader imageLoader, DisplayImageOptions options) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.users = users;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return users.size();
    }

    public UserModel getItem(int position) {
        return users.get(position);
    }

    /**
     * The position doubles as the id, so ids do not stay with a user after updateUsers reorders
     * the list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the list reference, and notifyDataSetChanged makes the list rebind its visible rows.
     */
    public void updateUsers(List<UserModel> users){
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Always reports non-empty, even with zero users, so a list's empty view is never shown for
     * this adapter.
     */
    public boolean isEmpty() {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final UserModel user = users.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shoutbox_filter_users_list_row_layout, parent, false);
            holder = new ViewHolder();;
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.photo = (CustomCircularImageView) convertView.findViewById(R.id.user_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.name.setText(user.getName());
        // Color.parseColor throws IllegalArgumentException if the user's color string cannot be
        // parsed.
        holder.photo.setBorderColor(Color.parseColor(user.getColor()));
        holder.photo.setGray(user.isBlocked());
        // The colored placeholder is set on every bind, so a recycled row does not keep the
        // previous user's photo while loading or when there is no thumbnail.
        holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_m, Color.parseColor(user.getColor())));

        if(user.isOnline()){
            holder.photo.setFillAccent(true);
        } else {
            holder.photo.setFillAccent(false);
        }

        // The thumbnail URL must not be null, since equals is called on it.
        if(!user.getPhotoThumbUrl().equals("")){
            imageLoader.displayImage(user.getPhotoThumbUrl(), holder.photo, options, new AnimateImageDisplayListener(false));
        } else {
            // Cancelling keeps an earlier load for this recycled view from replacing the
            // placeholder later.
            imageLoader.cancelDisplayTask(holder.photo);
        }

        // The listener is reset on each bind so a tap reports the user now shown, not the one the
        // recycled view held before.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new ShowUserProfileEvent(user.getId()));
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        CustomCircularImageView photo;
    }
}
