/*
 * Shows abstracts in an expandable list grouped by category. Each group row shows the category
 * name with a color marker. Each child row shows the abstract's title and its first author,
 * labelled as the presenting author. Rows are inflated once and cached in view holders stored as
 * view tags, so recycled views only need their contents rebound.
 */
package us.elrotro.conferenceapp2.module.abstracts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.meetingapplication.play.R;

import java.util.List;
import java.util.Locale;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.module.abstracts.model.Abstract;
import us.elrotro.conferenceapp2.module.abstracts.model.AbstractsOfCategory;
import us.elrotro.conferenceapp2.module.abstracts.model.Author;
import us.elrotro.conferenceapp2.module.abstracts.model.Category;

public class AbstractsExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the list given to the constructor, not a copy; setAbstracts changes it in place, so
     * the caller's list changes too.
     */
    private List<AbstractsOfCategory> mAbstracts;

    public AbstractsExpandableListAdapter(Context context,
                                          List<AbstractsOfCategory> abstracts) {
        mInflater = LayoutInflater.from(context);
        mAbstracts = abstracts;
        mContext = context;
    }

    public void setAbstracts(List<AbstractsOfCategory> abstracts) {
        // Clear runs before addAll, so passing the adapter's own list leaves it empty.
        mAbstracts.clear();
        mAbstracts.addAll(abstracts);

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mAbstracts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mAbstracts.get(groupPosition).getAbstracts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAbstracts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mAbstracts.get(groupPosition).getAbstracts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0; hasStableIds returning false keeps the list from relying
        // on them.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {

        Category category = mAbstracts.get(groupPosition).getCategory();
        GroupViewHolder holder;

        // A new row is inflated only when there is no recycled view; otherwise the cached holder
        // is taken from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.abstracts_list_group_row, parent, false);
            holder = new GroupViewHolder();

            holder.name = (CustomTextView) convertView.findViewById(R.id.name);
            holder.groupColor = convertView.findViewById(R.id.colorMarker);

            holder.name.setFont(10);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.name.setText(category.getName());
        // Color.parseColor expects a form such as "#1E88E5" or a color name and throws
        // IllegalArgumentException for anything else.
        holder.groupColor.setBackgroundColor(Color.parseColor(category.getColor()));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {

        // Group and child positions index the category list and then that category's abstract
        // list.
        Abstract abstractItem = mAbstracts.get(groupPosition).getAbstracts().get(childPosition);
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.abstracts_list_child_row, parent, false);
            holder = new ChildViewHolder();

            holder.title = (CustomTextView) convertView.findViewById(com.wafel.skald.R.id.title);
            holder.author = (CustomTextView) convertView.findViewById(R.id.author);

            holder.title.setFont(12);
            holder.author.setFont(2);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.title.setText(abstractItem.getName());

        // Only the first author is shown, as "<presenting-author label>: <full name>".
        if(abstractItem.getAuthors().size()>0) {
            Author author = abstractItem.getAuthors().get(0);
            // Visibility is set on both branches because a recycled row may have been hidden for
            // an abstract with no authors.
            holder.author.setVisibility(View.VISIBLE);
            holder.author.setText(String.format(Locale.getDefault(), "%s: %s",
                    mContext.getString(R.string.abstracts_presenting_author),
                    author.getFullName()));
        } else {
            // A row with no authors hides the author line.
            holder.author.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child clicks reach the list's click listener.
        return true;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the group row's views so that findViewById runs only when the row is inflated.
     */
    public static class GroupViewHolder {
        CustomTextView name;
        View groupColor;
    }

    public static class ChildViewHolder {
        CustomTextView title;
        CustomTextView author;
    }
}
