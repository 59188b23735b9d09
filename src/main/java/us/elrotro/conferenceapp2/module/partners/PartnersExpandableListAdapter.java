/*
 * Backs an expandable list in which each group is one partner category and each child is a partner
 * in that category; every lookup indexes categoryPartners first by group position, then by child
 * position. Rows are inflated once and then recycled, with a holder stored in the view's tag.
 * Logos load asynchronously through the caller's ImageLoader, using the options built in the
 * constructor. Whether a child can be selected depends on its partner having at least one detail
 * field filled, and setCategoryPartners swaps the data and refreshes the list.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Partners expandable list adapter. Used for showing partners in expandable list view.
 */
public class PartnersExpandableListAdapter extends BaseExpandableListAdapter {

    private List<CategoryPartnersObject> categoryPartners;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context context;

    public PartnersExpandableListAdapter(Context context, List<CategoryPartnersObject> categoryPartners, ImageLoader imageLoader) {
        this.categoryPartners = categoryPartners;
        // Logos are cached in memory and on disk, fade in over 250 ms and decode as RGB_565, which
        // uses two bytes per pixel and has no alpha. They are scaled exactly to the view, and the
        // view is reset before loading so a recycled row doesn't keep the previous partner's logo.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true).build();
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categoryPartners.get(groupPosition).getPartners().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0; hasStableIds returns false, so the list does not rely on these
        // ids.
        return 0;
    }

    /**
     * Inflates the partner row and fills it with name, subname and logo.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast expects every element of a category's partner list to be a PartnerModel; any
        // other type throws ClassCastException.
        final PartnerModel child = (PartnerModel)categoryPartners.get(groupPosition).getPartners().get(childPosition);

        ChildViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.partners_child_list_row, parent, false);

            viewHolder = new ChildViewHolder();
            // The title and image ids come from the com.wafel.skald resource class, while subname
            // comes from the app's own; the inflated layout must define all three, or findViewById
            // returns null.
            viewHolder.title = (TextView) convertView.findViewById(com.wafel.skald.R.id.title);
            viewHolder.image = (ImageView) convertView.findViewById(com.wafel.skald.R.id.image);
            viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(child.getName());
        // The VISIBLE branch is needed because a recycled row may have been set to GONE for an
        // earlier partner. GONE removes the empty line from the layout. The subname must not be
        // null.
        if(!child.getSubname().equals("")){
            viewHolder.subname.setVisibility(View.VISIBLE);
            viewHolder.subname.setText(child.getSubname());
        }else{
            viewHolder.subname.setVisibility(View.GONE);
        }
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // for anything else; the colour fills the image area behind the logo.
        viewHolder.image.setBackgroundColor(Color.parseColor(child.getColor()));
        imageLoader.displayImage(child.getLogoUrl(), viewHolder.image,
                options, new AnimateImageDisplayListener(false));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categoryPartners.get(groupPosition).getPartners().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryPartners.get(groupPosition).getCategory();
    }

    @Override
    public int getGroupCount() {
        return categoryPartners.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Inflates the category header row and shows the category name in upper case.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CategoryPartnersObject group = categoryPartners.get(groupPosition);

        GroupViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.partners_group_list_row, parent, false);

            viewHolder = new GroupViewHolder();
            viewHolder.name = (CustomTextView) convertView.findViewById(R.id.category_name);
            viewHolder.name.setFont(9);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Upper-casing uses the default locale.
        viewHolder.name.setText(group.getCategory().getName().toUpperCase());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public static class GroupViewHolder {
        CustomTextView name;
    }

    private class ChildViewHolder {
        private TextView title;
        private ImageView image;
        private TextView subname;
    }

    /**
     * A partner is selectable only if it has any details to show.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        final PartnerModel child = (PartnerModel)categoryPartners.get(groupPosition).getPartners().get(childPosition);
        // All eight fields are compared with "", so a single non-empty one, for example only a
        // phone number, makes the child selectable; none of them may be null.
        if(child.getDescription().equals("") && child.getWebsite().equals("") && child.getEmail().equals("")
                && child.getPhone().equals("") && child.getFacebookUrl().equals("") && child.getGooglePlusUrl().equals("")
                && child.getLinkedinUrl().equals("") && child.getTwitterUrl().equals("")){
            return false;
        }
       return true;
    }

    public void setCategoryPartners(List<CategoryPartnersObject> categoryPartners){
        // The previous list is emptied before it is replaced, so a caller still holding it will
        // see it empty. The new list is kept by reference, and notifyDataSetChanged makes the view
        // re-read counts and rows.
        this.categoryPartners.clear();
        this.categoryPartners = categoryPartners;
        notifyDataSetChanged();
    }
}
