/*
 * Supplies the rows of a media category list, filling media_category_list_item views from
 * MediaCategoryModel entries. Rows are recycled through a ViewHolder kept in the view tag. Every
 * getView call rebinds the title, the icon for the category's media type, and either an
 * empty-gallery placeholder or the cover image loaded by the supplied ImageLoader. The adapter
 * keeps the caller's list reference rather than a copy.
 */
package us.elrotro.conferenceapp2.module.media;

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

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class MediaCategoryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Same list object the caller passed in; count, items and rows are all read from it.
     */
    private List<MediaCategoryModel> mCategories;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public MediaCategoryAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, List<MediaCategoryModel> categories, String moduleId) {
        this.mContext = context;
        this.mCategories = categories;
        this.mImageLoader = imageLoader;
        this.mOptions = options;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item if the list changes.
        return position;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView title;
        private ImageView image;
        private ImageView emptyImage;
        private ImageView categoryIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MediaCategoryModel category = mCategories.get(position);

        if (convertView == null) {
            // The parent is passed for layout params, with attachToRoot false because the list
            // adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.media_category_list_item, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.emptyImage = (ImageView) convertView.findViewById(R.id.empty_image);
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(category.getName());

        // Set Category Icon
        int resIconId = Constant.MEDIA_CATEGORIES_ICONS.get(category.getMediaType());
        holder.categoryIcon.setImageResource(resIconId);

        // Each branch sets visibility, background and image, so a recycled row never keeps the
        // previous row's cover or placeholder.
        if (category.getPhotoCoverUrl().equals("")) {

            holder.emptyImage.setVisibility(View.VISIBLE);
            holder.image.setBackgroundColor(mContext.getResources().getColor(R.color.gallery_empty_color));
            // Clears any bitmap left from a recycled row that showed a cover.
            holder.image.setImageBitmap(null);
            holder.emptyImage.setImageResource(R.drawable.empty_galeria);

        } else {
            holder.emptyImage.setVisibility(View.GONE);
            // getColor must be a string Color.parseColor accepts, such as #RRGGBB; otherwise it
            // throws IllegalArgumentException.
            holder.image.setBackgroundColor(Color.parseColor(category.getColor()));

            // The loader fills the image asynchronously using the options supplied by the
            // fragment.
            mImageLoader.displayImage(category.getPhotoCoverUrl(), holder.image, mOptions, new AnimateImageDisplayListener(true));

        }

        return convertView;
    }


}
