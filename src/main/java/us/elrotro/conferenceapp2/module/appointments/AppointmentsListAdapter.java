/*
 * Binds appointment rows to a list, showing the other participant's name, organization and role,
 * the venue's place and formatted time, a status label and a circular photo. AdapterType decides
 * which side of an appointment counts as the other participant. For MEETINGS, the current user's
 * id, read once in the constructor, resolves it. Rows reuse their views through ViewHolder, so
 * each getView call sets or resets every shown field. setAppointments swaps the backing list and
 * refreshes the view.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class AppointmentsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AppointmentModel> appointments;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context context;
    private AdapterType type;
    private String myId;

    /**
     * The image options cache thumbnails in memory and on disk, fade them in over 250 ms, decode
     * to RGB_565 and clear the view before each load. Any exception while reading the current user
     * leaves myId null.
     */
    public AppointmentsListAdapter(Context context, List<AppointmentModel> appointments, ImageLoader imageLoader, AdapterType type) {
        inflater = LayoutInflater.from(context);
        this.appointments = appointments;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false)).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();
        this.imageLoader = imageLoader;
        this.context = context;
        this.type = type;
        try {
            this.myId = MainUserModel.getInstance().getUser().getId();
        } catch (Exception e) { }
    }

    @Override
    public int getCount() {
        return appointments.size();
    }

    @Override
    public AppointmentModel getItem(int position) {
        return appointments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AppointmentModel item = appointments.get(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appointments_appointments_list_row, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.appointment_user_name);
            holder.role = (TextView) convertView.findViewById(R.id.appointment_user_role);
            holder.dateTime = (TextView) convertView.findViewById(R.id.appointment_date_time);
            holder.place = (TextView) convertView.findViewById(R.id.appointment_place);
            holder.status = (TextView) convertView.findViewById(R.id.appointment_status);
            holder.photo = (CustomCircularImageView) convertView.findViewById(R.id.appointment_user_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserModel user = null;
        // OUTGOING rows show the target user and INGOING rows the source user. MEETINGS rows show
        // whichever side is not the current user; with myId null the equals check fails and the
        // source user is shown.
        if(type == AdapterType.OUTGOING)
            user = item.getTargerUser();
        else if(type == AdapterType.INGOING)
            user = item.getSourceUser();
        else if(type == AdapterType.MEETINGS) {
            if(item.getSourceUser().getId().equals(myId))
                user = item.getTargerUser();
            else
                user = item.getSourceUser();
        }

        AppointmentVenueModel venue = item.getAppointmentVenue();

        holder.name.setText(user.getName());
        // Visibility is reset first because a recycled row may have been hidden. Organization
        // "Org" with role "Lead" gives "Org, Lead", either value alone is shown alone, and both
        // empty hides the line.
        holder.role.setVisibility(View.VISIBLE);
        if(user.getOrganization().length() == 0 && user.getRole().length() == 0) {
            holder.role.setVisibility(View.GONE);
        } else if(user.getOrganization().length() > 0 && user.getRole().length() > 0) {
            holder.role.setText(user.getOrganization() + ", " + user.getRole());
        } else if(user.getOrganization().length() > 0) {
            holder.role.setText(user.getOrganization());
        } else if(user.getRole().length() > 0) {
            holder.role.setText(user.getRole());
        }
        holder.place.setText(venue.getPlaceName());
        holder.dateTime.setText(venue.getDateTime());

        // Status "rejected" is shown in red, while "sent" shows as pending and "received" as
        // received, both in the app color. Any other status hides the label after it was made
        // visible again for this row.
        holder.status.setVisibility(View.VISIBLE);
        if(item.getStatus().equals("rejected")) {
            holder.status.setText(R.string.appointments_status_rejected);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.red_color));
        } else if(item.getStatus().equals("sent")) {
            holder.status.setText(R.string.appointments_status_pending);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.meetingapp_color));
        } else if(item.getStatus().equals("received")) {
            holder.status.setText(R.string.appointments_status_received);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.meetingapp_color));
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // A non-empty user color string such as "#3366CC" replaces the default border color. The
        // same color also fills the placeholder avatar.
        int photoBorderColor = context.getResources().getColor(R.color.user_border_default_color);
        if(user.getColor() != null && !user.getColor().isEmpty())
            photoBorderColor = Color.parseColor(user.getColor());
        holder.photo.setBorderColor(photoBorderColor);
        holder.photo.setGray(user.isBlocked());
        // Cancelling the pending load for this recycled view stops an earlier row's photo from
        // arriving here after the placeholder is set. The real thumbnail is requested only when
        // its URL is non-empty.
        imageLoader.cancelDisplayTask(holder.photo);
        holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(),R.drawable.networking_awatar_domyslny_d,photoBorderColor));
        if (!user.getPhotoThumbUrl().equals("")) {
            imageLoader.displayImage(user.getPhotoThumbUrl(), holder.photo, options,
                    new AnimateImageDisplayListener(false));
        }
        holder.photo.setFillAccent(user.isOnline());

        return convertView;
    }

    private static class ViewHolder {
        CustomCircularImageView photo;
        TextView name, role , dateTime, place, status;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies so the list re-reads the
     * count and rows.
     */
    public void setAppointments(List<AppointmentModel> filteredInvitations) {
        appointments = filteredInvitations;
        notifyDataSetChanged();
    }

    public enum AdapterType {
        OUTGOING,
        INGOING,
        MEETINGS
    }
}
