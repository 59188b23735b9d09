/*
 * Shows a list of events as list rows, one row per event: the name, start and end times as HH:mm,
 * and an info line built from the date and the place name. Each row's child views are cached in a
 * ViewHolder stored as the row's tag, so findViewById runs only when a row is first inflated.
 * Reused rows are fully reset on each bind. setEvents swaps the backing list and triggers a
 * redraw, and getItem and getView index straight into that list.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meetingapplication.play.R;

import java.util.List;

import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.utils.DateUtils;

public class UserProfileFavoritesListAdapter extends BaseAdapter {

    /**
     * Besides the child views, it keeps the background the layout had when inflated, so a reused
     * row can get it back after a path colour was applied.
     */
    public static class ViewHolder {
        View backgroundView;
        Drawable defaultBackground;
        View contentView;
        TextView title;
        TextView startTime;
        TextView endTime;
        TextView info;
        View textLayout;
    }

    /**
     * Held by reference, not copied. getCount, getItem and getView all read it, so a position must
     * be below its size.
     */
    private List<EventModel> events;
    private LayoutInflater mInflater;
    private Context context;

    public UserProfileFavoritesListAdapter(Context context, List<EventModel> events) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.events = events;
    }

    @Override
    public EventModel getItem(int position) {
        return events.get(position);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row, not the event, if the list changes.
        return position;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventModel currentEvent = events.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row to the parent
            // itself.
            convertView = mInflater.inflate(R.layout.users_favorites_list_row_layout, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
            holder.backgroundView = convertView.findViewById(R.id.background_layout);
            holder.defaultBackground = holder.backgroundView.getBackground();
            holder.contentView = convertView.findViewById(R.id.content_layout);
            holder.textLayout = convertView.findViewById(R.id.text_layout);
            convertView.setTag(holder);
        } else {
            // Reached only for rows inflated by this method, since only those carry a ViewHolder
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is set on every bind so a reused row never keeps the previous event.
        holder.contentView.setTag(currentEvent);
        holder.title.setText(currentEvent.getName());
        holder.startTime.setText(DateUtils.longToDateString(context, currentEvent.getStart(), "HH:mm").trim());
        holder.endTime.setText(DateUtils.longToDateString(context, currentEvent.getEnd(), "HH:mm").trim());
        // Reset first because an earlier bind of this reused row may have set it to GONE.
        holder.info.setVisibility(View.VISIBLE);
        String date = DateUtils.longToDateString(context, currentEvent.getStart(), "dd MMM yyyy");
        // With a place, a date D and place name P give "D || P". An empty date gives only P, and
        // an empty name gives only D. Both empty hides the line. The place name is compared
        // without a null check.
        if (currentEvent.getPlace() != null) {
            if (date != null && !date.equals("") && !currentEvent.getPlace().getName().equals("")) {
                holder.info.setText(date + " || " + currentEvent.getPlace().getName());
            } else if ((date == null || date.equals("")) && !currentEvent.getPlace().getName().equals("")) {
                holder.info.setText(currentEvent.getPlace().getName());
            } else if (date != null && !date.equals("") && currentEvent.getPlace().getName().equals("")) {
                holder.info.setText(date);
            } else {
                holder.info.setVisibility(View.GONE);
            }
        } else if (date != null && !date.equals("")) {
            holder.info.setText(date);
        } else {
            holder.info.setVisibility(View.GONE);
        }

        // The background is recoloured when the event has a path, otherwise the layout's own
        // background is restored; the colour string must be parseable by Color.parseColor.
        if (currentEvent.getPath() != null)
            holder.backgroundView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(currentEvent.getPath().getColor())));
        else
            holder.backgroundView.setBackgroundDrawable(holder.defaultBackground);
        // Applied on every bind, so a recycled row is shifted by the same fixed amount.
        holder.contentView.setTranslationX(
                context.getResources().getDimension(R.dimen.favourite_event_star_without_margins_size));

        // The cast requires the text layout's parent to be a LinearLayout. Margins are set as
        // left, top, right, bottom.
        LinearLayout.LayoutParams textLayoutParams =(LinearLayout.LayoutParams)holder.textLayout.getLayoutParams();
        textLayoutParams.setMargins((int)context.getResources().getDimension(R.dimen.main_half_side_margin),
                (int)context.getResources().getDimension(R.dimen.main_side_margin),
                (int)context.getResources().getDimension(R.dimen.favourties_text_margin),
                (int)context.getResources().getDimension(R.dimen.main_side_margin));
        // Setting the params again is what makes the changed margins take effect.
        holder.textLayout.setLayoutParams(textLayoutParams);

        return convertView;
    }

    public void setEvents(List<EventModel> events) {
        // The new list replaces the old one by reference, and notifyDataSetChanged makes the list
        // ask again for count and views.
        this.events = events;
        notifyDataSetChanged();
    }
}
