/*
 * A single tutorial slide. newInstance stores an image resource id and a text in the arguments,
 * and onCreate copies them into fields. onCreateView inflates the page layout and finds the image
 * and text views. onActivityCreated then binds the stored values to those views.
 */
package us.elrotro.conferenceapp2.module.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetingapplication.play.R;

public class TutorialPageFragment extends Fragment {


    public static final String EXTRA_TUTORIAL_IMAGE ="tutorial_image";
    public static final String EXTRA_TUTORIAL_TEXT ="tutorial_text";

    private ImageView mImageIv;
    private TextView  mTextTv;
    private int  imageRes;
    private String text;

    public  static TutorialPageFragment newInstance(int imageRes ,String text){
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TUTORIAL_IMAGE,imageRes);
        args.putString(EXTRA_TUTORIAL_TEXT,text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, imageRes stays 0 and text stays null.
        if(args != null){

            imageRes = args.getInt(EXTRA_TUTORIAL_IMAGE);
            text = args.getString(EXTRA_TUTORIAL_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tutorial_dialog_fragment_page_layout,container,false);

        mImageIv = (ImageView)view.findViewById(com.wafel.skald.R.id.image);
        mTextTv = (TextView)view.findViewById(com.wafel.skald.R.id.text);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so both view fields are already assigned here.
        mImageIv.setImageResource(imageRes);
        mTextTv.setText(text);


    }
}
