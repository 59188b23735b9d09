/*
 * Shows consultants in a ListView. It inflates each row once and reuses it through a ViewHolder
 * kept in the view's tag. It fills name and description, then sets a color-tinted default avatar
 * before the thumbnail loads. setConsultants swaps the backing list, for example for search
 * results.
 */
package us.elrotro.conferenceapp2.module.consultants;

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

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class ConsultantsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ConsultantModel> consultants;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context context;

    /**
     * The list is held by reference, not copied, so changes to it show on the next
     * notifyDataSetChanged.
     */
    public ConsultantsListAdapter(Context context, List<ConsultantModel> consultants, ImageLoader imageLoader, DisplayImageOptions options) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.consultants = consultants;

        this.options = options;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return consultants.size();
    }

    @Override
    public ConsultantModel getItem(int i) {
        return consultants.get(i);
    }

    /**
     * Returns the position as the id, so ids change whenever the list is filtered or replaced.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        ConsultantModel consultant = consultants.get(i);
        // A null view means nothing to recycle: inflate the row and cache its child views in the
        // tag; otherwise reuse the cached holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.consultants_list_row, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.consultant_name);
            holder.description = (TextView) view.findViewById(R.id.consultant_description);
            holder.photo = (CustomCircularImageView) view.findViewById(R.id.consultant_photo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(consultant.getName());
        // An empty description hides the TextView. The recycled row's visibility must be reset
        // both ways, or a hidden view would stay hidden for the next row. getDescription must not
        // be null here.
        if (!consultant.getDescription().equals("")) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(consultant.getDescription());
        }
        else {
            holder.description.setVisibility(View.GONE);
        }
        holder.photo.setAccent(false);
        holder.photo.setFillAccent(false);
        // Color.parseColor needs a parsable string such as "#8d9697", which
        // ConsultantModel.create(model) supplies when the color is empty.
        holder.photo.setBorderColor(Color.parseColor(consultant.getColor()));
        // Cancels any load still pending for this recycled ImageView, so an earlier row's
        // thumbnail cannot land on this row.
        imageLoader.cancelDisplayTask(holder.photo);
        holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_m, Color.parseColor(consultant.getColor())));
        // The tinted default avatar set above stays when there is no thumbnail URL; otherwise the
        // loader replaces it with an animated display.
        if (!consultant.getPhotoThumbUrl().equals(""))
            imageLoader.displayImage(consultant.getPhotoThumbUrl(), holder.photo, options, new AnimateImageDisplayListener(false));

        return view;
    }

    /**
     * Replaces the backing list and redraws the rows.
     */
    public void setConsultants(List<ConsultantModel> consultants) {
        this.consultants = consultants;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        CustomCircularImageView photo;
        TextView name;
        TextView description;
    }
}
