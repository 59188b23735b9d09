/*
 * Feeds an ExpandableListView with days and their events: each group is one DayEventsObject, and
 * its children are that day's events. The list is held by reference, and setEvents swaps it and
 * triggers a redraw. Child rows are recycled through a ChildViewHolder stored in the view tag, so
 * each bind resets every attribute that an earlier bind may have changed. Groups are expanded as
 * they are drawn, and each child bind queries FavouriteModel with the not-logged user id to decide
 * whether the row shows its favourite offset.
 */
package us.elrotro.conferenceapp2.module.favourites;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meetingapplication.play.R;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.events.DayEventsObject;
import us.elrotro.conferenceapp2.module.events.DayModel;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.PlaceModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;
import us.elrotro.conferenceapp2.utils.DateUtils;

public class FavouritesListAdapter extends BaseExpandableListAdapter {

    public boolean swiping = false;
    private LayoutInflater mInflater;
    private List<DayEventsObject> events;
    private Context context;


    public FavouritesListAdapter(Context context, List<DayEventsObject> events) {
        mInflater = LayoutInflater.from(context);
        this.events = events;
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference; a caller that replaces its own list must pass the new
     * one here again.
     */
    public void setEvents(List<DayEventsObject> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return events.get(groupPosition).getEvents().get(childPosition);
    }

    /**
     * Every child and group id is 0 and hasStableIds is false, so the list view cannot track rows
     * by id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        EventModel item = (EventModel) events.get(groupPosition).getEvents().get(childPosition);
        // Subview lookups and fonts are done only when a new row is inflated; recycled rows reuse
        // the holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_child_row, parent, false);
            holder = new ChildViewHolder();
            holder.title = (CustomTextView) convertView.findViewById(R.id.title);
            holder.info = (CustomTextView) convertView.findViewById(R.id.info);
            holder.startTime = (CustomTextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (CustomTextView) convertView.findViewById(R.id.end_time);
            holder.backgroundView = convertView.findViewById(R.id.background_layout);
            holder.contentView = convertView.findViewById(R.id.content_layout);
            holder.clickView = convertView.findViewById(R.id.click_layout);
            holder.textLayout = convertView.findViewById(R.id.text_layout);
            holder.title.setFont(12);
            holder.startTime.setFont(9);
            holder.endTime.setFont(9);
            holder.info.setFont(2);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Tags the content view with this event, replacing the item from any earlier use of the
        // row.
        holder.contentView.setTag(item);
        holder.title.setText(item.getName());
        // Start and end times are formatted as 24-hour HH:mm.
        holder.startTime.setText(DateUtils.longToDateString(context, item.getStart(), "HH:mm").trim());
        holder.endTime.setText(DateUtils.longToDateString(context, item.getEnd(), "HH:mm").trim());

        List<SpeakerModel> speakers = item.getSpeakers();

        StringBuilder speakersString = new StringBuilder("");

        if (speakers.size() > 0) {
            for (SpeakerModel speaker : speakers) {
                // A separator is added only once the text has two or more characters; for example,
                // speakers named "AB" and "CD" give "AB, CD".
                if (speakersString.toString().length() < 2)
                    speakersString.append(speaker.getName());
                else
                    speakersString.append(", " + speaker.getName());
            }
        }

        // Resets visibility, because a recycled row may have been hidden by an earlier bind.
        holder.info.setVisibility(View.VISIBLE);
        // With a place, there are four cases. A named place with speakers gives "Hall || AB, CD",
        // a named place alone gives the place name, speakers alone give the speaker text, and when
        // both are empty the info line is hidden. Without a place, the line shows the speakers or
        // is hidden.
        if (item.getPlace() != null) {
            PlaceModel place = item.getPlace();
            if (!place.getName().equals("") && !speakersString.toString().equals(""))
                holder.info.setText(place.getName() + " || " + speakersString.toString());
            else if (!place.getName().equals("") && speakersString.toString().equals(""))
                holder.info.setText(place.getName());
            else if (place.getName().equals("") && !speakersString.toString().equals(""))
                holder.info.setText(speakersString.toString());
            else
                holder.info.setVisibility(View.GONE);
        } else if (!speakersString.toString().equals(""))
            holder.info.setText(speakersString.toString());
        else holder.info.setVisibility(View.GONE);

        if (item.getPath() != null) {
            // The path's colour string goes to Color.parseColor, which throws
            // IllegalArgumentException for text it cannot parse. Events without a path get a gray
            // background.
            holder.backgroundView.setBackgroundColor(Color.parseColor(item.getPath().getColor()));
        } else {
            holder.backgroundView.setBackgroundResource(R.color.gray_color);
        }

        // Runs a database query on every bind. A favourite row shifts its content right by the
        // star dimension and uses the favourites right margin. Both branches set the translation
        // and all four margins because a recycled row keeps its earlier values.
        if (FavouriteModel.exists(MainUserModel.getInstance().getNotLoggedId(), item.getId())) {
            holder.contentView.setTranslationX(context.getResources().getDimension(R.dimen.favourite_event_star_without_margins_size));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.textLayout.getLayoutParams();
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.main_half_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin),
                    (int) context.getResources().getDimension(R.dimen.favourties_text_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin));
            holder.textLayout.setLayoutParams(layoutParams);
        } else {
            holder.contentView.setTranslationX(0);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.textLayout.getLayoutParams();
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.main_half_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_half_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin));
            holder.textLayout.setLayoutParams(layoutParams);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return events.get(groupPosition).getEvents().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return events.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return events.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandableListView mListview = (ExpandableListView) parent;
        DayModel item = events.get(groupPosition).getDay();

        View row;
        // A day with no events gets an empty FrameLayout, so no header shows, for example for a
        // day emptied by a search.
        if (events.get(groupPosition).getEvents().size() == 0) {
            row = new FrameLayout(context);
        } else {
            row = mInflater.inflate(R.layout.event_list_group_row, parent, false);
            CustomTextView name = (CustomTextView) row.findViewById(R.id.name);
            name.setFont(10);
            name.setText(item.getName() + " // " + item.getDate());
        }
        // The header is disabled and is expanded again every time it is drawn, so every day stays
        // open.
        row.setEnabled(false);
        mListview.expandGroup(groupPosition);
        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds a child row's subviews, looked up once when the row is inflated and stored in the
     * row's tag.
     */
    public static class ChildViewHolder {
        View backgroundView;
        View contentView;
        View clickView;
        View textLayout;
        CustomTextView title;
        CustomTextView info;
        CustomTextView startTime;
        CustomTextView endTime;
    }

}
