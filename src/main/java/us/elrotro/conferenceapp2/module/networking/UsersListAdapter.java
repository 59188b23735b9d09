/*
 * Binds a list of UserModel entries to rows of a list view, reusing inflated rows through a
 * ViewHolder kept in each row's tag. For each position getView fills the name, shows role and
 * organization only when they are non-empty, and styles the circular avatar: accent fill when
 * online, border colour from the user's colour string or a default resource, gray when blocked. It
 * then cancels any pending image load on that avatar, shows a default avatar tinted with the
 * border colour, and, if there is a thumbnail URL, starts an asynchronous load with the shared
 * display options. setUsers swaps the backing list and refreshes the view.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class UsersListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; getCount, getItem and getView index straight into it, so the
     * list view's positions are positions in whatever list setUsers last supplied.
     */
    private List<UserModel> users;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context context;

    public UsersListAdapter(Context context, List<UserModel> users, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        this.users = users;
        // Images are cached in memory and on disk and fade in over 250 ms only when they come from
        // the network (the disk and memory flags are false). RGB_565 uses 2 bytes per pixel
        // instead of 4, and resetViewBeforeLoading clears the view before a load starts.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();
        this.imageLoader = imageLoader;

        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserModel getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it no longer points at the same user once setUsers
        // replaces or filters the list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        UserModel curentUser = users.get(i);
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row take the parent's layout
            // params while the ListView itself adds it.
            convertView = mInflater.inflate(R.layout.networking_users_list_row, viewGroup, false);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.role = (TextView) convertView.findViewById(R.id.user_role);
            holder.organization = (TextView) convertView.findViewById(R.id.user_organization);
            holder.photo = (CustomCircularImageView) convertView.findViewById(R.id.user_photo);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder created when it was first inflated, so no
            // findViewById calls are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(curentUser.getName());

        // Every branch sets the visibility of both role and organization, because a recycled row
        // still shows the previous user's state. Example: organization "Acme", role "" takes the
        // second branch, so organization is visible and role is GONE. A null role or organization
        // would throw here.
        if (!curentUser.getOrganization().equals("") && !curentUser.getRole().equals("")) {
            holder.role.setVisibility(View.VISIBLE);
            holder.organization.setVisibility(View.VISIBLE);
            holder.role.setText(curentUser.getRole());
            holder.organization.setText(curentUser.getOrganization());
        } else if (!curentUser.getOrganization().equals("") && curentUser.getRole().equals("")) {
            holder.organization.setVisibility(View.VISIBLE);
            holder.organization.setText(curentUser.getOrganization());
            holder.role.setVisibility(View.GONE);
        } else if (curentUser.getOrganization().equals("") && !curentUser.getRole().equals("")) {
            holder.role.setVisibility(View.VISIBLE);
            holder.role.setText(curentUser.getRole());
            holder.organization.setVisibility(View.GONE);
        } else {
            holder.role.setVisibility(View.GONE);
            holder.organization.setVisibility(View.GONE);
        }

        if (curentUser.isOnline()) {
            holder.photo.setFillAccent(true);
        } else {
            holder.photo.setFillAccent(false);
        }

        // Default border colour, kept unless the user has a non-empty colour string such as
        // "#3366CC"; Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        int borderColor = context.getResources().getColor(R.color.user_border_default_color);

        if (curentUser.getColor() != null && !curentUser.getColor().isEmpty()) {
            borderColor = Color.parseColor(curentUser.getColor());
        }

        holder.photo.setBorderColor(borderColor);

        // Blocked users get a grayed avatar.
        holder.photo.setGray(curentUser.isBlocked());

        if (curentUser.isOnline()) {
            holder.photo.setFillAccent(true);
        } else {
            holder.photo.setFillAccent(false);
        }

        holder.photo.setBorderColor(borderColor);

        // Cancelling first stops a slow load started for this row's earlier user from landing on
        // the current user's avatar.
        imageLoader.cancelDisplayTask(holder.photo);
        // Placeholder shown at once, tinted with the same border colour; a loaded thumbnail
        // replaces it.
        holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, borderColor));

        // With an empty thumbnail URL the tinted placeholder stays as the final image.
        if (!curentUser.getPhotoThumbUrl().equals(""))
            imageLoader.displayImage(curentUser.getPhotoThumbUrl(), holder.photo, options, new AnimateImageDisplayListener(false));

        return convertView;
    }

    private String getPhotoUrl(String url) {
        // Null and empty both map to the literal "empty"; any other URL comes back unchanged.
        return (url == null || url.isEmpty()) ? "empty" : url;
    }

    private Drawable getDefaultUserPhoto(String color) {
        // Builds the default avatar tinted with the parsed colour; an unparseable colour string
        // throws from Color.parseColor.
        return new BitmapDrawable(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, Color
                .parseColor(color)));
    }

    public void setUsers(List<UserModel> users) {
        this.users = users;
        // Notifying makes the ListView query getCount and getView again against the new list.
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views found once per inflated row.
     */
    private static class ViewHolder {
        TextView name;
        TextView role;
        TextView organization;
        CustomCircularImageView photo;
    }
}
