/*
 * Shows a full-screen, title-less dialog with a banner image loaded from a URL. Tapping the image
 * opens a redirect URL in another app, and tapping the close icon dismisses the dialog.
 * newInstance packs both URLs into the argument Bundle, and onCreate reads them back into fields.
 * onCreateView sets up the window and wires the two click listeners, and onStart then stretches
 * the window over the whole screen.
 */
package us.elrotro.conferenceapp2.module.banners;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.picasso.Picasso;

/**
 * Dialog fragment to display a PopupBanner
 */
public class PopupBannerDialog extends DialogFragment {

    /**
     * Uses the fully qualified class name, so the tag will not collide with tags of other fragment
     * classes.
     */
    public static final String TAG = PopupBannerDialog.class.getName();
    /**
     * Argument keys written by newInstance and read back by onCreate.
     */
    public static final String IMAGE_URL_KEY = "imageUrl";
    public static final String REDIRECT_URL_KEY = "redirectUrl";
    public static final int POPUP_DISPLAY_COUNTER_LIMIT = 2;


    private ImageView popupImageView;
    private ImageView closeImageView;
    private String imageUrl;
    private String redirectUrl;
    /**
     * Universal Image Loader options: caches in memory and on disk, fades in with zero duration,
     * and decodes as RGB_565, which has no alpha and uses half the memory of ARGB_8888.
     */
    protected DisplayImageOptions imageLoaderOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(0, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(false).build();

    /**
     * Get a new instance of PopupBannerDialog with the given params
     *
     * @param imageUrl    the url of the image to display
     * @param redirectUrl the url to redirect to
     * @return the new instance of PopupBannerDialog
     */
    public static PopupBannerDialog newInstance(String imageUrl, String redirectUrl) {
        // The URLs travel in the arguments Bundle rather than in constructor parameters, so they
        // survive when the framework recreates the fragment through its no-argument constructor.
        PopupBannerDialog dialogFragment = new PopupBannerDialog();

        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL_KEY, imageUrl);
        bundle.putString(REDIRECT_URL_KEY, redirectUrl);

        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog() returns null when the fragment is not shown as a dialog, hence the
            // check. MATCH_PARENT on both axes makes the window fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing key leaves the field null, and both URLs are null-checked before use.
        if (bundle.containsKey(IMAGE_URL_KEY)) {
            imageUrl = bundle.getString(IMAGE_URL_KEY);
        }
        if (bundle.containsKey(REDIRECT_URL_KEY)) {
            redirectUrl = bundle.getString(REDIRECT_URL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_popup_banner, container, false);

        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Lets content lay out behind the status bar, working together with the translucent-status
        // flag added in onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // A transparent window background removes the default dialog frame, so only the layout's
        // own views are drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupImageView = (ImageView) view.findViewById(R.id.dialog_popup_banner__popupImageView);
        // A null URL or one that fails the WEB_URL pattern leaves the image view empty, while the
        // dialog still shows.
        if (imageUrl != null && Patterns.WEB_URL.matcher(imageUrl).matches()) {
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .into(popupImageView);
        }
        popupImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redirectUrl != null && Patterns.WEB_URL.matcher(redirectUrl).matches()) {
                    if (!redirectUrl.contains("http")) {
                        redirectUrl = "http://".concat(redirectUrl);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                    // If no installed app handles the URL, the tap does nothing and the dialog
                    // stays open. Otherwise the dialog is dismissed before the other activity
                    // starts.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        dismiss();
                        startActivity(intent);
                    }
                }
            }
        });

        closeImageView = (ImageView) view.findViewById(R.id.dialog_popup_banner__closeImageView);
        // PopupManager shows this dialog with setCancelable(false), so this icon and a resolvable
        // redirect are the only ways to close it.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return view;
    }
}
