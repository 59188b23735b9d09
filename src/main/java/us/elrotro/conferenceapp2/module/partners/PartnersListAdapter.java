/*
 * Backs a flat list of partners, one row per PartnerModel, using the same row layout as the
 * expandable adapter's children. The ImageLoader and the display options are supplied by the
 * caller. Rows are recycled through a holder stored in the view tag. setPartners replaces the data
 * and refreshes the list, and isEnabled turns off rows for partners that have nothing more to
 * show.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Partners list adapter. Used for showing partners in list view.
 */
public class PartnersListAdapter extends BaseAdapter {

    private Context context;

    private List<PartnerModel> partners;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public PartnersListAdapter(Context context, List<PartnerModel> partners, ImageLoader imageLoader,
                               DisplayImageOptions options) {
        this.partners = partners;
        this.options = options;
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public PartnerModel getItem(int pos) {
        return partners.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the row position, so it no longer matches the same partner after setPartners
        // or any reordering.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PartnerModel child = this.partners.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.partners_child_list_row, parent, false);

            viewHolder = new ViewHolder();
            // The title and image ids come from the com.wafel.skald resource class, and subname
            // comes from the app's; the layout must define all three.
            viewHolder.title = (TextView) convertView.findViewById(com.wafel.skald.R.id.title);
            viewHolder.image = (ImageView) convertView.findViewById(com.wafel.skald.R.id.image);
            viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(child.getName());
        // The row is made VISIBLE again because a recycled row may have been hidden for an earlier
        // partner; the subname must not be null.
        if(!child.getSubname().equals("")){
            viewHolder.subname.setVisibility(View.VISIBLE);
            viewHolder.subname.setText(child.getSubname());
        }else{
            viewHolder.subname.setVisibility(View.GONE);
        }
        // Throws IllegalArgumentException unless the colour is "#RRGGBB" or "#AARRGGBB".
        viewHolder.image.setBackgroundColor(Color.parseColor(child.getColor()));

        imageLoader.displayImage(child.getLogoUrl(), viewHolder.image,
                options, new AnimateImageDisplayListener(true));
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private ImageView image;
        private TextView subname;
    }

    public void setPartners(List<PartnerModel> partners){
        // The list is kept by reference, so later changes a caller makes to it appear on the next
        // redraw.
        this.partners = partners;
        notifyDataSetChanged();
    }

    /**
     * A partner row is enabled only if the partner has any details to show.
     */
    @Override
    public boolean isEnabled(int position) {
        final PartnerModel child = this.partners.get(position);
        // A partner with only a website set, for example, is enabled; all eight fields must be
        // non-null.
        if(child.getDescription().equals("") && child.getWebsite().equals("") && child.getEmail().equals("")
                && child.getPhone().equals("") && child.getFacebookUrl().equals("") && child.getGooglePlusUrl().equals("")
                && child.getLinkedinUrl().equals("") && child.getTwitterUrl().equals("")){
            return false;
        }
        return true;
    }
}
