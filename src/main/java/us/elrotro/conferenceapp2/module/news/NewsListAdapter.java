/*
 * Binds a list of NewsModel items to rows that show the date, text, title, a category colour bar,
 * a logo, an optional photo and an optional share button. Rows are recycled through a ViewHolder
 * kept in each row's tag. Photos load asynchronously through the ImageLoader and options passed in
 * by the caller. Tapping share posts a sticky ShareNewsEvent, and isEnabled decides which rows can
 * be clicked.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class NewsListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<NewsModel> news;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Caches a row's subviews in its tag, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        CustomTextView date;
        CustomTextView text;
        ImageView logo;
        CustomTextView name;
        ImageView bar;
        ImageView shareBtn;
        ImageView image;
    }

    public NewsListAdapter(Context context, List<NewsModel> news, ImageLoader imageLoader, DisplayImageOptions options) {
        this.mInflater= LayoutInflater.from(context);
        this.context = context;
        this.news = news;
        this.options = options;
        this.imageLoader = imageLoader;
    }
    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int i) {
        return news.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it is not stable across setNews.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final NewsModel n = news.get(i);
        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.news_list_row, viewGroup,false);
            holder = new ViewHolder();
            holder.logo = (ImageView)view.findViewById(R.id.logo);
            holder.text = (CustomTextView)view.findViewById(R.id.text);
            holder.date = (CustomTextView)view.findViewById(R.id.date);
            holder.name = (CustomTextView)view.findViewById(R.id.name);
            holder.bar = (ImageView)view.findViewById(R.id.bar);
            holder.shareBtn = (ImageView)view.findViewById(R.id.share_button);
            holder.image = (ImageView)view.findViewById(R.id.image);
            holder.text.setFont(12);
            holder.date.setFont(2);
            holder.text.setFont(2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // The date string must parse as a long. A non-numeric value throws NumberFormatException
        // here.
        holder.date.setText(DateUtils.getTimeAgo(context,Long.parseLong(n.getDate())));
        holder.text.setText(n.getText());
        holder.name.setText(n.getTitle());
        // The bar colour and logo are both looked up by news type in the Constant tables.
        holder.bar.setBackgroundColor(context.getResources().getColor(Constant.NEWS_CATEGORIES_COLORS.get(n.getType())));
        holder.logo.setBackgroundResource(Constant.NEWS_CATEGORIES_ICONS.get(n.getType()));
        // Clears any background left by an earlier binding of a recycled row before deciding
        // whether this item has a photo.
        holder.image.setBackground(null);
        // The photo is shown only for a non-null, non-empty URL. The view is tinted with the
        // category colour while the loader fetches the image.
        if (n.getPhotoUrl() != null && !n.getPhotoUrl().equals("")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setBackgroundColor(context.getResources().getColor(Constant.NEWS_CATEGORIES_COLORS.get(n.getType())));
            imageLoader.displayImage(n.getPhotoUrl(),holder.image,options, new AnimateImageDisplayListener(false));
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Only items with a URL get a share button. The listener is set again on every bind, so a
        // recycled row shares its current item and not the one it showed before.
        if (n.getUrl() != null && !n.getUrl().equals("")) {
            holder.shareBtn.setVisibility(View.VISIBLE);
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().postSticky(new ShareNewsEvent(n));
                }
            });
        } else {
            holder.shareBtn.setVisibility(View.GONE);
        }
        holder.name.setText(n.getTitle());
        return view;
    }

    public List<NewsModel> getNews() {
        return news;
    }

    /**
     * Replaces the list reference and redraws; the adapter keeps no copy of the list.
     */
    public void setNews(List<NewsModel> news) {
        this.news = news;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * A row is clickable only if its type is not "news" and its URL is non-empty. A "twitter" item
     * with a URL is enabled, a "news" item with a URL is disabled, and an "rss" item with an empty
     * URL is disabled. The same test guards onItemClick in NewsListFragment.
     */
    @Override
    public boolean isEnabled(int position) {
        NewsModel n = news.get(position);
        return !(n.getType().equals("news") || (n.getUrl() == null || n.getUrl().equals("")));
    }
}
