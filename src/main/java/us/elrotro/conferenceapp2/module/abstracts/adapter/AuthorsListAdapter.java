/*
 * Lists the authors of an abstract, each row showing name, description and a circular photo. Every
 * bind first sets a gray placeholder avatar and then, if the author has a photo URL, loads it
 * asynchronously through the given ImageLoader and display options. The constructor picks a color
 * from the app's config, falling back to a fixed hex value when there is none.
 */
package us.elrotro.conferenceapp2.module.abstracts.adapter;

import android.content.Context;
import android.graphics.Color;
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
import us.elrotro.conferenceapp2.module.abstracts.model.Author;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class AuthorsListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Author> mAuthors;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private Context mContext;
    /**
     * The secondary color from the app's ConfigModel, or "#119dda" when no config exists for this
     * app id.
     */
    private String mColor;

    public AuthorsListAdapter(Context context,
                              List<Author> authors,
                              ImageLoader imageLoader,
                              DisplayImageOptions options,
                              Boolean isCustomBlock) {
        mInflater = LayoutInflater.from(context);
        mAuthors = authors;
        mOptions = options;
        mImageLoader = imageLoader;
        mContext = context;

        // The config is looked up by APP_ID converted to a string.
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

        if(configModel != null) {
            mColor = configModel.getSecondaryColor();
        } else {
            mColor = "#119dda";
        }
    }

    public void setAuthors(List<Author> authors) {
        // The new list replaces the reference rather than being copied into the old one.
        mAuthors = authors;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAuthors.size();
    }

    @Override
    public Object getItem(int position) {
        return mAuthors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so an AdapterView never shows its empty view, even when there are no
        // authors.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Author author = mAuthors.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.abstract_details_author_row, parent, false);
            holder = new ViewHolder();

            holder.name = (CustomTextView) convertView.findViewById(R.id.author_name);
            holder.description = (CustomTextView) convertView.findViewById(R.id.author_description);
            holder.photo = (CustomCircularImageView) convertView.findViewById(R.id.author_photo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(author.getFullName());
        holder.description.setText(author.getDescription());
        // Accent and border are reset on every bind because the view may be recycled from another
        // row.
        holder.photo.setAccent(false);
        holder.photo.setFillAccent(false);
        holder.photo.setBorderColor(Color.GRAY);
        // The placeholder is set before any load, so a recycled row never shows the previous
        // author's photo while the new one loads or when no URL exists.
        holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(mContext.getResources(),
                R.drawable.networking_awatar_domyslny_d, Color.GRAY));

        // A null or empty URL leaves the gray placeholder in place.
        if (author.getPhotoUrl() != null && !author.getPhotoUrl().isEmpty()) {
            mImageLoader.displayImage(author.getPhotoUrl(),
                    holder.photo,
                    mOptions,
                    new AnimateImageDisplayListener(false));
        }


        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs only when the row is inflated.
     */
    private static class ViewHolder {
        CustomTextView name;
        CustomTextView description;
        CustomCircularImageView photo;
    }
}
