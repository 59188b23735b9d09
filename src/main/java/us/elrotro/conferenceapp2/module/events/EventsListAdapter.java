/*
 * Binds each EventModel to a recycled event_list_child_row view. getView reuses a ViewHolder kept
 * as the row's tag, sets the times as HH:mm, builds one info line from place and speakers, colours
 * the background by the event's path and shifts favourite rows by the star width. Every visual
 * setting is written in both branches of each choice, because a recycled row still carries
 * whatever the previous event set on it. The model's lazy place, path and speakers load on first
 * bind and stay on the model.
 */
package us.elrotro.conferenceapp2.module.events;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.meetingapplication.play.R;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;
import us.elrotro.conferenceapp2.utils.DateUtils;

/**
 * Adapter for a plain list of events: time, name, place and speakers, on the colour of the path.
 * A favourite row is slid right to show its star, as in the favourites list.
 */
public class EventsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference; setEvents swaps the list and redraws, while changes made to the held list
     * elsewhere appear only after notifyDataSetChanged.
     */
    private List<EventModel> events;
    private Activity context;

    public EventsListAdapter(Activity context, List<EventModel> events) {
        mInflater = LayoutInflater.from(context);
        this.events = events;
        this.context = context;
    }

    public void setEvents(List<EventModel> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public EventModel getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an event when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        EventModel item = getItem(position);
        // Views are looked up and fonts set only when a row is inflated; recycled rows reuse the
        // holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_child_row, parent, false);
            holder = new ViewHolder();
            holder.title = (CustomTextView) convertView.findViewById(R.id.title);
            holder.info = (CustomTextView) convertView.findViewById(R.id.info);
            holder.startTime = (CustomTextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (CustomTextView) convertView.findViewById(R.id.end_time);
            holder.backgroundView = convertView.findViewById(R.id.background_layout);
            // Taken from the fresh layout before any path colour is applied, so a recycled row can
            // go back to it when its event has no path.
            holder.defaultBackground = holder.backgroundView.getBackground();
            holder.contentView = convertView.findViewById(R.id.content_layout);
            holder.textLayout = convertView.findViewById(R.id.text_layout);
            holder.title.setFont(12);
            holder.startTime.setFont(9);
            holder.endTime.setFont(9);
            holder.info.setFont(2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // EventSwipeDetector finds the row's event here.
        holder.contentView.setTag(item);
        holder.title.setText(item.getName());
        // start and end go in as the stored Unix-seconds text.
        holder.startTime.setText(DateUtils.longToDateString(context, item.getStart(), "HH:mm").trim());
        holder.endTime.setText(DateUtils.longToDateString(context, item.getEnd(), "HH:mm").trim());

        StringBuilder info = new StringBuilder();
        // Example: place P with speakers A and B gives P || A, B; no place gives A, B; with
        // neither the line is hidden.
        if (item.getPlace() != null && !item.getPlace().getName().equals("")) {
            info.append(item.getPlace().getName());
        }
        StringBuilder speakers = new StringBuilder();
        // The first bind of each model loads its speakers, which the model then keeps.
        for (SpeakerModel speaker : item.getSpeakers()) {
            speakers.append(speakers.length() == 0 ? "" : ", ").append(speaker.getName());
        }
        if (speakers.length() > 0) {
            info.append(info.length() == 0 ? "" : " || ").append(speakers);
        }
        holder.info.setText(info.toString());
        // GONE rather than INVISIBLE, so an empty info line takes no space.
        holder.info.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);

        if (item.getPath() != null) {
            // A new drawable, because setBackgroundColor would recolour the layout's own
            // ColorDrawable, which is the one kept in defaultBackground.
            holder.backgroundView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(item.getPath().getColor())));
        } else {
            holder.backgroundView.setBackgroundDrawable(holder.defaultBackground);
        }

        // Margins are set on every bind, so a recycled favourite row loses its wider right margin
        // when it is reused for an ordinary event.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.textLayout.getLayoutParams();
        int halfSideMargin = (int) context.getResources().getDimension(R.dimen.main_half_side_margin);
        int sideMargin = (int) context.getResources().getDimension(R.dimen.main_side_margin);
        // isFavourite asks FavouriteModel on each bind, so a swipe shows up on the next redraw.
        if (item.isFavourite()) {
            holder.contentView.setTranslationX(context.getResources().getDimension(R.dimen.favourite_event_star_without_margins_size));
            layoutParams.setMargins(halfSideMargin, sideMargin, (int) context.getResources().getDimension(R.dimen.favourties_text_margin), sideMargin);
        } else {
            holder.contentView.setTranslationX(0);
            layoutParams.setMargins(halfSideMargin, sideMargin, halfSideMargin, sideMargin);
        }
        holder.textLayout.setLayoutParams(layoutParams);

        return convertView;
    }

    /**
     * Kept as the root view's tag; the event goes on contentView's tag instead, so neither
     * overwrites the other.
     */
    public static class ViewHolder {
        View backgroundView;
        Drawable defaultBackground;
        View contentView;
        View textLayout;
        CustomTextView title;
        CustomTextView info;
        CustomTextView startTime;
        CustomTextView endTime;
    }
}
