/*
 * Binds a list of SoundModel entries to ListView rows: each row shows the sound's name and
 * description, plus a circular thumbnail whose border color and accent icon are looked up by the
 * sound's source. Rows are recycled through a ViewHolder kept as the row's tag, so child views are
 * looked up only when a row is first inflated. The shared ImageLoader fetches each thumbnail
 * asynchronously with the given options. update swaps the backing list and asks the ListView to
 * rebind its rows.
 */
package us.elrotro.conferenceapp2.module.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class SoundMediaListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read on every getCount and getView call, and replaced as a whole by update rather than
	 * edited in place.
	 */
	private List<SoundModel> sounds;
	// Image loading
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SoundMediaListViewAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, List<SoundModel> sounds) {
		this.context = context;
		this.sounds = sounds;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return sounds.size();
	}

	@Override
	public Object getItem(int position) {
		return sounds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the sound, when update
		// brings a different list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a row is inflated and its
		// children are stored once in a ViewHolder tag; otherwise the holder from that earlier
		// inflate is reused.
		ViewHolder holder = null;
		final SoundModel sound = sounds.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.media_sound_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(com.wafel.skald.R.id.title);
			holder.photo = (CustomCircularImageView) convertView.findViewById(R.id.photo);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, recycled rows included, so nothing from the row's
		// previous sound stays visible.
		holder.title.setText(sound.getName());
		holder.description.setText(sound.getDesc());
		holder.photo.setBorderColor(context.getResources().getColor(Constant.MEDIA_SOUNDS_CATEGORIES_COLORS.get(sound.getSoundSource())));
		holder.photo.setAccentIcon(Constant.MEDIA_SOUNDS_CATEGORIES_ICONS.get(sound.getSoundSource()));
		// The thumbnail loads asynchronously, so the border color and accent icon set above are in
		// place before it arrives.
		imageLoader.displayImage(sound.getThumbUrl(), holder.photo, options, new AnimateImageDisplayListener(false));
		return convertView;
	}

	/**
	 * Update the listview
	 */
	public void update(List<SoundModel> sounds) {
		// notifyDataSetChanged must follow the swap so the ListView asks getCount again and
		// rebinds its visible rows.
		this.sounds = sounds;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView title;
		private TextView description;
		private CustomCircularImageView photo;
	}

}
