/*
 * Feeds a ListView from a mixed list in which each ConferenceObject becomes a conference row with
 * name, date and banner image, and every other entry is cast to SectionObject and shown as a
 * header. getView inflates one shared row layout, caches its child views in a ViewHolder tag, and
 * shows either the content part or the section part for each position. Banner images load
 * asynchronously through the shared ImageLoader with the options built in the constructor.
 * setConferences swaps the backing list and redraws, and isEnabled keeps header rows unclickable.
 * The context passed in must be an Activity because getView reads the display size from it.
 */
package us.elrotro.conferenceapp2.mother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class MotherListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;

    /**
     * Backing list read by getCount, getItem and getView; entries must be ConferenceObject or
     * SectionObject, since anything else fails the cast in getView.
     */
    private List<Object> conferences;


    public MotherListAdapter(Context context, List<Object> conferences) {
        mInflater = LayoutInflater.from(context);
        this.context = context;

        imageLoader = ImageLoader.getInstance();
        this.conferences = conferences;

        // Images are cached in memory and on disk and fade in over 250 ms. A transparent colour is
        // shown while loading, on failure or for an empty URI. RGB_565 uses two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .showImageOnLoading(android.R.color.transparent)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public int getCount() {
        return conferences.size();
    }

    @Override
    public Object getItem(int position) {
        return conferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Only a fresh row is inflated and looked up; a recycled row reuses the holder stored in
        // its tag. Because a recycled row may have shown another item, each visibility below is
        // set again for every position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mother_activity_list_item, null);

            holder = new ViewHolder();
            holder.contentLayout = convertView.findViewById(R.id.content_layout);
            holder.sectionTv = (TextView) convertView.findViewById(R.id.section_name);
            holder.emptyLayout = convertView.findViewById(R.id.empty_layout);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.rowLayout = convertView.findViewById(R.id.row_layout);
            holder.sectionLayout = convertView.findViewById(R.id.section_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Display width in pixels; the cast means the adapter's context must be an Activity,
        // otherwise this throws ClassCastException.
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;

        if (conferences.get(position) instanceof ConferenceObject) {

            final ConferenceObject conference = (ConferenceObject) conferences.get(position);

            holder.contentLayout.setVisibility(View.VISIBLE);

            // Each conference row starts in the placeholder state: placeholder and spinner
            // visible, logo hidden until the loader reports completion.
            holder.emptyLayout.setVisibility(View.VISIBLE);
            holder.logo.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.sectionLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.emptyLayout.getLayoutParams();
            // The placeholder height is the content width divided by 2.7922437. For example, a
            // width of 1080 px and a margin of 24 px give (1080 - 48) / 2.7922437 ≈ 369 px.
            lp.height = (int) (((width - (int) (context.getResources().getDimension(R.dimen.main_side_margin) * 2)) / 2.7922437f));
            holder.emptyLayout.setLayoutParams(lp);

            holder.name.setText(conference.getName());
            holder.date.setText(conference.getDate());

            // An empty banner URL skips loading and hides the spinner, so the placeholder stays as
            // the row's image.
            if (!conference.getBannerUrl().equals("")) {
                imageLoader.displayImage(conference.getBannerUrl(), holder.logo, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Runs only on a successful load; on failure the placeholder and spinner
                        // stay visible and the logo stays hidden.
                        holder.emptyLayout.setVisibility(View.GONE);
                        holder.logo.setVisibility(View.VISIBLE);
                        holder.logo.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                });
            } else {
                holder.progress.setVisibility(View.GONE);
            }

            // The last row gets bottom padding equal to the side margin.
            if (position == conferences.size() - 1) {
                holder.rowLayout.setPadding(holder.rowLayout.getPaddingLeft(), holder.rowLayout.getPaddingTop(),
                        holder.rowLayout.getPaddingRight(), (int) context.getResources().getDimension(R.dimen.main_side_margin));
            }

        } else {

            // Any entry that is not a conference is treated as a section header; the cast throws
            // for other types.
            SectionObject section = (SectionObject) conferences.get(position);

            holder.contentLayout.setVisibility(View.GONE);

            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionTv.setText(section.getName());

        }


        return convertView;
    }

    public void setConferences(List<Object> conferences) {
        this.conferences = conferences;
        // Replacing the reference and notifying makes the ListView query getCount and getView
        // again for the new contents.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Conference rows report type 0 and all other entries report type 1.
        int type = 1;
        if (getItem(position) instanceof ConferenceObject) {
            type = 0;
        }

        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView check isEnabled for each position.
        return false;
    }

    /**
     * Header positions are always disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (getItem(position) instanceof SectionObject) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Child views of one inflated row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        View contentLayout;
        TextView sectionTv;
        View emptyLayout;
        ProgressBar progress;
        ImageView logo;
        TextView name;
        TextView date;
        View rowLayout;
        View sectionLayout;
    }
}
