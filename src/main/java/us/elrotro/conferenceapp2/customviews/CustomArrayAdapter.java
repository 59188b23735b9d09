/*
 * Supplies adapter rows as TextViews styled with the Roboto-Light asset font and a text size read
 * from an integer resource. The base ArrayAdapter inflates and fills each row, and the two
 * overrides only restyle the view it returns.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meetingapplication.play.R;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    public CustomArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public CustomArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    public CustomArrayAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout passed as textViewResourceId to have a TextView as its
        // root. Font and size are reapplied on every call, so recycled convertViews come back
        // styled too.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + "Roboto-Light.ttf");
        view.setTypeface(font);
        view.setTextSize(getContext().getResources().getInteger(R.integer.custom_array_adapter_font_size));

        return view;
    }

    @Override
    public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + "Roboto-Light.ttf");
        view.setTypeface(font);
        view.setTextSize(getContext().getResources().getInteger(R.integer.custom_array_adapter_font_size));
        return view;

    }

}
