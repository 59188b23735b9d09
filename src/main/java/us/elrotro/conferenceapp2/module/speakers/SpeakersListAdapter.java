/*
 * Adapts a list of speaker records into ListView rows, inflating one of two row layouts depending
 * on whether a coloured path indicator strip is wanted. Each row shows the name, then role,
 * organization and country, each shown only when non-empty, and a circular photo. The photo starts
 * as a tinted default avatar and the shared ImageLoader replaces it asynchronously when a
 * thumbnail URL exists. Rows are recycled through a ViewHolder stored in the view tag. The owning
 * screen swaps the backing list with setSpeakers, which triggers a refresh.
 */
package us.elrotro.conferenceapp2.module.speakers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class SpeakersListAdapter extends BaseAdapter {

    private List<SpeakerModel> speakers;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;
    /**
     * Fixed at construction; it picks the row layout in getView and decides whether the
     * pathIndicator view is looked up and coloured, so it must match a layout that actually
     * contains that view.
     */
    private Boolean withPathIndicator;
    /**
     * Colour string parsed with Color.parseColor for the photo border and the tinted default
     * avatar; it starts as the app's secondary colour, or a fixed fallback when no config row
     * exists.
     */
    private String color;

    public SpeakersListAdapter(Context context, List<SpeakerModel> speakers, ImageLoader imageLoader, DisplayImageOptions options, Boolean withPathIndicator) {
        mInflater = LayoutInflater.from(context);
        this.speakers = speakers;
        this.options = options;
        this.imageLoader = imageLoader;
        this.context = context;
        this.withPathIndicator = withPathIndicator;
        // Looks up the app-wide config by the constant app id; a null result falls through to the
        // hard-coded colour below.
        ConfigModel cm = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (cm != null) {
            color = cm.getSecondaryColor();
        } else {
            color = "#119dda";
        }
    }

    @Override
    public int getCount() {
        return speakers.size();
    }

    @Override
    public SpeakerModel getItem(int i) {
        return speakers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever setSpeakers replaces or filters the
        // list.
        return i;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, so the ListView never switches to an empty view on its own;
        // emptiness is shown by the hosting screen through its own empty-state calls.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        SpeakerModel speaker = speakers.get(i);

        // A non-empty speaker colour overwrites the shared color field, so it stays the border and
        // avatar colour for later rows until another speaker supplies one.
        if(speaker.getColor() != null && !speaker.getColor().equals("")){
            color = speaker.getColor();
        }

        // A null view means no recycled row is available, so a row is inflated and its child views
        // are looked up once and cached in a ViewHolder; recycled rows reuse the holder from the
        // tag.
        if (view == null) {
            if (withPathIndicator) {
                view = mInflater.inflate(R.layout.speakers_list_row2, viewGroup, false);
            } else {
                view = mInflater.inflate(R.layout.speakers_list_agenda_row, viewGroup, false);
            }

            holder = new ViewHolder();
            holder.name = (CustomTextView) view.findViewById(R.id.speaker_name);
            holder.role = (CustomTextView) view.findViewById(R.id.speaker_role);
            holder.organization = (CustomTextView) view.findViewById(R.id.speaker_organization);
            holder.photo = (CustomCircularImageView) view.findViewById(R.id.speaker_photo);
            holder.country = (CustomTextView) view.findViewById(R.id.speaker_country);
            if (withPathIndicator) {
                holder.pathIndicator = view.findViewById(R.id.pathIndicator);
            }

            holder.name.setFont(3);
            holder.role.setFont(2);
            holder.organization.setFont(2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(speaker.getName());


        // The four branches cover every combination of empty role and organization; for example
        // organization "Acme" with role "" shows only the organization and hides the role with
        // GONE so it takes no space.
        if (!speaker.getOrganization().equals("") && !speaker.getRole().equals("")) {
            holder.role.setVisibility(View.VISIBLE);
            holder.organization.setVisibility(View.VISIBLE);
            holder.role.setText(speaker.getRole());
            holder.organization.setText(speaker.getOrganization());
        } else if (!speaker.getOrganization().equals("") && speaker.getRole().equals("")) {
            holder.organization.setVisibility(View.VISIBLE);
            holder.organization.setText(speaker.getOrganization());
            holder.role.setVisibility(View.GONE);
        } else if (speaker.getOrganization().equals("") && !speaker.getRole().equals("")) {
            holder.role.setVisibility(View.VISIBLE);
            holder.role.setText(speaker.getRole());
            holder.organization.setVisibility(View.GONE);
        } else {
            holder.role.setVisibility(View.GONE);
            holder.organization.setVisibility(View.GONE);
        }

        // Country is hidden when it has zero length, because recycled rows might otherwise keep an
        // earlier speaker's visibility.
        if (speaker.getCountry().length() > 0) {
            holder.country.setVisibility(View.VISIBLE);
            holder.country.setText(speaker.getCountry());
        } else {
            holder.country.setVisibility(View.GONE);
        }
    
        holder.photo.setAccent(false);
    	holder.photo.setFillAccent(false);
    	holder.photo.setBorderColor(Color.parseColor(color));
    	// The tinted default avatar is set on every bind before any load starts, so a recycled row
    	// never briefly shows the previous speaker's photo.
    	holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(color)));

        if (!speaker.getPhotoThumbUrl().equals("")) {
            this.imageLoader.displayImage(speaker.getPhotoThumbUrl(), holder.photo, this.options, new AnimateImageDisplayListener(false));
        } else {
            // With no thumbnail URL, any pending load for this recycled ImageView is cancelled so
            // an earlier speaker's image cannot arrive later and replace the default avatar.
            this.imageLoader.cancelDisplayTask(holder.photo);
        }
        // The holder only has a pathIndicator when the layout with the indicator was inflated,
        // hence the extra null check; the strip gets the speaker's own colour.
        if (withPathIndicator && holder.pathIndicator != null) {
            holder.pathIndicator.setVisibility(View.VISIBLE);
            int color = Color.parseColor(speaker.getColor());
            holder.pathIndicator.setBackground(new ColorDrawable(color));

        }
        return view;
    }

    private static class ViewHolder {
        View divider;
        CustomTextView name;
        CustomTextView role;
        CustomTextView organization;
        CustomTextView country;
        CustomCircularImageView photo;
        View pathIndicator;
    }

    /**
     * Replaces the backing list reference and notifies the ListView; the fragment uses this for
     * search results and config reloads.
     */
    public void setSpeakers(List<SpeakerModel> speakers) {
        this.speakers = speakers;
        notifyDataSetChanged();
    }

}
