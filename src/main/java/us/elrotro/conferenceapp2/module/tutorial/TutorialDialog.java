/*
 * Shows a titleless dialog that pages through tutorial slides for one of three tutorial kinds. The
 * kind is passed to newInstance and read back from the arguments in onCreate. onCreateView finds
 * the pager, the page indicator and two buttons, then setUp picks that kind's image and text
 * arrays, gives them to a TutorialViewPagerAdapter on the child fragment manager, and wires up the
 * buttons. Page changes, reported through the indicator, switch the buttons between a
 * skip-plus-next state and a done-only state. When the dialog is dismissed or cancelled, the user
 * model records that this kind of tutorial was shown.
 */
package us.elrotro.conferenceapp2.module.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.meetingapplication.play.R;
import com.viewpagerindicator.CirclePageIndicator;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectStateListDrawable;

@SuppressWarnings("WeakerAccess")
public class TutorialDialog extends DialogFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = TutorialDialog.class.getSimpleName();
    /**
     * The only type values setUp, onCancel and onDismiss act on; newInstance should be given one
     * of these.
     */
    public static final String           NETWORKING_TUTORIAL_TYPE = "networking_tutorial_type",
            PHOTO_BOOTH_TUTORIAL_TYPE                            = "photo_booth_tutorial_type",
            MAPS_TUTORIAL_TYPE                                   = "maps_tutorial_type";
    private static final String          EXTRA_TUTORIAL_TYPE      = "extra_type";
    private              ViewPager       viewPager;
    private              FragmentManager fragmentManager;
    private              Integer[]       images;
    private              String[]        texts;
    private              CirclePageIndicator pageIndicator;
    /**
     * Number of slides, copied from images.length in setUp; index pagesCount - 1 is the final page
     * for both the next button and onPageSelected.
     */
    private int pagesCount;

    private Button skip_btn, next_btn;

    private String  type;
    private Context context;

    /**
     * The type goes into the arguments bundle, not a field, so onCreate can read it back after the
     * system recreates the fragment.
     */
    public static TutorialDialog newInstance(String type) {
        TutorialDialog dialog = new TutorialDialog();
        Bundle         args   = new Bundle();
        args.putString(EXTRA_TUTORIAL_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A child manager is used because the slide fragments are hosted inside this fragment's
        // own view.
        fragmentManager = getChildFragmentManager();
        type = getArguments().getString(EXTRA_TUTORIAL_TYPE);
        context = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window's content is set, so it is called here,
        // straight after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_dialog, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.viewpager_indicator);
        skip_btn = (Button) view.findViewById(R.id.skip_button);
        next_btn = (Button) view.findViewById(R.id.next_button);

        // setUp reads the view fields assigned above, so it must run after them.
        setUp();

        return view;
    }

    private void setUp() {
        switch (type) {
            case NETWORKING_TUTORIAL_TYPE:
                images = Constant.NETWORKING_TUTORIAL_IMAGES_RES;
                // texts runs parallel to images: the adapter reads both at the same position, so
                // texts needs at least as many entries as images.
                texts = new String[]{getString(R.string.networking_tutorial_texts1), getString(R.string.networking_tutorial_texts2), getString(R.string.networking_tutorial_texts3) };
                break;
            case PHOTO_BOOTH_TUTORIAL_TYPE:
                texts = new String[]{getString(R.string.photo_booth_tutorial_texts)} ;
                images = Constant.PHOTO_BOOTH_TUTORIAL_IMAGES_RES;
                break;
            case MAPS_TUTORIAL_TYPE:
                texts = new String[]{getString(R.string.maps_tutorial_texts1), getString(R.string.maps_tutorial_texts2), getString(R.string.maps_tutorial_texts3) };
                images = Constant.MAPS_TUTORIAL_IMAGES_RES;
                break;
        }

        pagesCount = images.length;

        TutorialViewPagerAdapter adapter = new TutorialViewPagerAdapter(fragmentManager, images, texts);

        viewPager.setAdapter(adapter);

        // The listener goes on the indicator, not the pager, because setViewPager makes the
        // indicator the pager's own listener and it forwards page events on.
        pageIndicator.setOnPageChangeListener(this);
        pageIndicator.setRadius(getResources().getDimension(R.dimen.dialog_pager_indicator_size));
        pageIndicator.setStrokeColor(getResources().getColor(R.color.main_app_color));
        pageIndicator.setFillColor(getResources().getColor(R.color.main_app_color));
        pageIndicator.setCentered(true);
        pageIndicator.setViewPager(viewPager);

        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, pressing next on index 2 dismisses the dialog, and on index 0
                // or 1 it moves one page forward.
                if (viewPager.getCurrentItem() == pagesCount - 1) {
                    dismiss();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        next_btn.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), R.color.main_app_color)));
        skip_btn.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), getResources().getColor(R.color.gray_color))));

        // onPageSelected is not called for the page shown first, so the first button state is set
        // here. Photo booth has one slide, so it opens with skip hidden and the done text.
        if (images.length == 1) {
            skip_btn.setVisibility(View.GONE);
            next_btn.setText(context.getString(R.string.tutorial_done_button_text));
        } else {
            skip_btn.setVisibility(View.VISIBLE);
            next_btn.setText(context.getString(R.string.tutorial_next_button_text));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling records the tutorial as shown, so a back press or outside tap counts the same
        // as finishing it.
        switch (type) {
            case NETWORKING_TUTORIAL_TYPE:
                MainUserModel.getInstance().storeNetworkingTutorialShowed();
                break;
            case PHOTO_BOOTH_TUTORIAL_TYPE:
                MainUserModel.getInstance().storePhotoBoothTutorialShowed();
                break;
            case MAPS_TUTORIAL_TYPE:
                MainUserModel.getInstance().storeMapTutorialShowed();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        switch (type) {
            case NETWORKING_TUTORIAL_TYPE:
                MainUserModel.getInstance().storeNetworkingTutorialShowed();
                break;
            case PHOTO_BOOTH_TUTORIAL_TYPE:
                MainUserModel.getInstance().storePhotoBoothTutorialShowed();
                break;
            case MAPS_TUTORIAL_TYPE:
                MainUserModel.getInstance().storeMapTutorialShowed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example with three pages: selecting index 2 hides skip and shows done, and going back to
        // index 1 restores skip and next.
        if (position == pagesCount - 1) {
            skip_btn.setVisibility(View.GONE);
            next_btn.setText(context.getString(R.string.tutorial_done_button_text));
        } else {
            skip_btn.setVisibility(View.VISIBLE);
            next_btn.setText(context.getString(R.string.tutorial_next_button_text));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
