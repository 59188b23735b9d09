/*
 * Binds VideoModel entries to ListView rows, each showing a title, an icon for the video's source
 * and a thumbnail drawn over a background color taken from the video. Rows are recycled through a
 * ViewHolder kept in the row's tag, and update replaces the list and triggers a rebind.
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

public class VideoMediaListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by update, never edited; each getCount and getView reads the current list.
	 */
	private List<VideoModel> videos;
	// Image loading
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public VideoMediaListViewAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, List<VideoModel> videos) {
		this.context = context;
		this.videos = videos;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow slots rather than videos.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final VideoModel video = videos.get(position);
		// Child lookups happen once per inflated row; recycled rows take the holder from their
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.media_video_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(com.wafel.skald.R.id.title);
			holder.image = (ImageView) convertView.findViewById(com.wafel.skald.R.id.image);
			holder.videoTypeIv = (ImageView) convertView.findViewById(R.id.video_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(video.getName());
		holder.videoTypeIv.setImageResource(Constant.MEDIA_VIDEO_CATEGORIES_ICONS.get(video.getVideoSource()));
		// getColor must return a string Color.parseColor accepts, such as "#RRGGBB" or
		// "#AARRGGBB", or parseColor throws IllegalArgumentException. The color fills the view
		// behind the thumbnail while it loads.
		holder.image.setBackgroundColor(Color.parseColor(video.getColor()));
		imageLoader.displayImage(video.getThumbUrl(), holder.image, options, new AnimateImageDisplayListener(true));
		return convertView;
	}

	/**
	 * Update the listview
	 */
	public void update(List<VideoModel> videos) {
		this.videos = videos;
		// Must follow the swap so the ListView rereads the count and rebinds its visible rows.
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView title;
		private ImageView videoTypeIv;
		private ImageView image;
	}

}
