/*
 * Adapts a list of SurveyModel items to list rows that show the survey name, a done icon and a
 * colored bar. Rows are reused through a ViewHolder kept in each row's tag. The color is a string
 * that is parsed each time a row is bound.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import java.util.List;

import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;

public class SurveyListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<SurveyModel> surveys;
	private String color;
	private Context context;
	
	/**
	 * Caches the row's child views, so reused rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView name;
		ImageView doneSurvey;
		ImageView bar;
	}
	
	public SurveyListAdapter(Context context,List<SurveyModel> surveys,String color){
		mInflater = LayoutInflater.from(context);
		this.surveys = surveys;
		this.context = context;
		this.color = color;
	}
	
	public int getCount() {
		return surveys.size();
	}

	public SurveyModel getItem(int position) {
		return surveys.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so it changes whenever setSurveys changes the order of
		// the list.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SurveyModel item = surveys.get(position);
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.survey_list_row,parent,false);
			holder = new ViewHolder();		
			
			holder.name= (TextView) convertView.findViewById(R.id.survey_name);
			holder.doneSurvey = (ImageView) convertView.findViewById(R.id.done_survey);
			holder.bar = (ImageView) convertView.findViewById(R.id.bar);
			
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}		
		holder.name.setText(item.getName());	
		// The done icon is set for completed surveys and cleared otherwise, so a recycled row
		// does not keep the icon from an earlier item.
		if (item.isComplete()){			
			// The done icon is the survey menu drawable masked with the configured color.
			holder.doneSurvey.setImageBitmap(GraphicsUtils.maskingImageWithoutLayer(context.getResources(),R.drawable.droid_menu_survey_01, Color.parseColor(color)));
		} else {
			holder.doneSurvey.setImageDrawable(null);
		}
		
		// Color.parseColor runs on every bind and throws if the color string is invalid.
		holder.bar.setBackgroundColor(Color.parseColor(color));
		return convertView;
	}
	
	public void setSurveys(List<SurveyModel> surveys) {
		// Replaces the list reference, then notifyDataSetChanged makes the ListView rebuild its
		// visible rows.
		this.surveys = surveys;
		notifyDataSetChanged();			
	}
}
