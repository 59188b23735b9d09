/*
 * Binds a list of web-view category models to list rows, showing only each category's name. Rows
 * are inflated once and then recycled through a ViewHolder stored as the row's tag, and
 * setWebViewCategories swaps the backing list and asks the list to redraw.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meetingapplication.play.R;

import java.util.List;

public class WebViewCategoryListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<WebViewCategoryModel> webViewCategories;

	public WebViewCategoryListAdapter(Context context, List<WebViewCategoryModel> webViewCategories) {
		mInflater = LayoutInflater.from(context);
		this.webViewCategories = webViewCategories;
	}

	@Override
	public int getCount() {
		return webViewCategories.size();
	}

	@Override
	public WebViewCategoryModel getItem(int position) {
		return webViewCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so after setWebViewCategories the same id can name a
		// different category.
		return position;
	}

	private static class ViewHolder {
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		WebViewCategoryModel webViewCategory = webViewCategories.get(position);
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder attached; otherwise the holder cached on the recycled row saves another
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.webview_category_list_row, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(webViewCategory.getName());
		return convertView;
	}

	public void setWebViewCategories(List<WebViewCategoryModel> webViewCategories) {
		this.webViewCategories = webViewCategories;
		notifyDataSetChanged();
	}

}
