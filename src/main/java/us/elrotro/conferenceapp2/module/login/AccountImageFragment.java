/*
 * Displays one onboarding page (an image, a title and a subtitle), each picked from a resource
 * array by the page index held in the fragment's arguments. The index is read in onCreate, views
 * are inflated and fonts chosen in onCreateView, and the content is filled in onActivityCreated
 * once the views exist.
 */
package us.elrotro.conferenceapp2.module.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meetingapplication.play.R;

import java.util.Locale;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomTextView;

public class AccountImageFragment extends Fragment{

    private ImageView accountIv;
    private CustomTextView accountTitleTv;
    private CustomTextView accountSubtileTv;
    private int imagePosition;
    public static final String EXTRA_IMAGE_POSITION = "image_position";

    /**
     * Use this factory rather than the constructor: the index travels in the arguments bundle,
     * which the framework keeps when it recreates the fragment.
     */
    public static AccountImageFragment newInstance(int imagePosition){
        AccountImageFragment accountImageFragment = new AccountImageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_POSITION, imagePosition);
        accountImageFragment.setArguments(bundle);
        return accountImageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null){
            // Without arguments the index stays 0, so the first page's content is shown.
            imagePosition = bundle.getInt(EXTRA_IMAGE_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authorization_account_image_fragment_layout, container, false);
        accountIv = (ImageView) view.findViewById(R.id.account_image);
        accountTitleTv = (CustomTextView) view.findViewById(R.id.account_title);
        accountSubtileTv = (CustomTextView) view.findViewById(R.id.account_subtitle);

        accountTitleTv.setFont(9);

        String language = Locale.getDefault().getLanguage();

        // Vietnamese and Serbian titles use a different font
        if (language.equals("vi") || language.equals("sr")) {
            accountTitleTv.setFont(1);
        } else {
            accountTitleTv.setFont(9);
        }

        accountSubtileTv.setFont(1);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // imagePosition must be a valid index into all three arrays, otherwise this throws
        // ArrayIndexOutOfBoundsException. The adapter requests this fragment only for positions
        // below the image array's length.
        int imageResId = Constant.ACCOUNT_IMAGES_RES_IDS[imagePosition];
        accountIv.setImageResource(imageResId);
        accountTitleTv.setText(Constant.ACCOUNT_TILE_RES_IDS[imagePosition]);
        accountSubtileTv.setText(Constant.ACCOUNT_SUBTILE_RES_IDS[imagePosition]);
    }
}
