/*
 * Shows a scanning-challenge tutorial with a logo, a title and instructions taken from its
 * arguments. newInstance stores the three values under fixed keys, and onCreateView binds the
 * views and fills them from those keys. Closing the dialog by the skip button, by cancelling or by
 * any dismiss records in MainUserModel that the tutorial was shown.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meetingapplication.play.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import us.elrotro.conferenceapp2.model.MainUserModel;

/**
 * Challenges tutorial dialog
 */
public class TutorialScanningChallengeDialog extends DialogFragment {

    /**
     * These keys link newInstance to the reads in onCreateView; renaming one side breaks the
     * other.
     */
    public static final String LOGO_URL = "logo_url";
    public static final String TITLE = "title";
    public static final String INSTRUCTION = "instruction";

    @BindView(R.id.logo)
    public ImageView logoImage;
    @BindView(R.id.title)
    public TextView titleView;
    @BindView(R.id.instructions)
    public TextView instructionsView;

    /**
     * Create the dialog through this method, not the constructor. Without arguments,
     * getArguments() is null and onCreateView throws.
     */
    public static TutorialScanningChallengeDialog newInstance(String logoUrl, String title, String instruction) {
        TutorialScanningChallengeDialog fragment = new TutorialScanningChallengeDialog();
        Bundle args = new Bundle();
        args.putString(LOGO_URL, logoUrl);
        args.putString(TITLE, title);
        args.putString(INSTRUCTION, instruction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tutorial_scanningchallenge_dialog, container, false);

        // Binding must happen before the views are used below, or the fields are still null.
        ButterKnife.bind(this, view);

        String logoUrl = getArguments().getString(LOGO_URL);
        // A null or empty URL skips loading and leaves the image the layout defines.
        if (logoUrl != null && !logoUrl.isEmpty()) {
            // NO_CACHE and NO_STORE keep Picasso from reading or writing its memory cache, so the
            // logo loads again on each open.
            Picasso.with(getActivity())
                    .load(logoUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(logoImage);
        }

        // Bundle.getString with a default returns "DEFAULT" when the key is missing or holds null.
        titleView.setText(getArguments().getString(TITLE, "DEFAULT"));
        instructionsView.setText(getArguments().getString(INSTRUCTION, "DEFAULT"));

        return view;
    }

    @OnClick(R.id.skip_button)
    public void skip() {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before content is set, which is why it is called on the fresh
        // dialog here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is followed by a dismiss, so on cancel the shown flag is stored twice.
        super.onCancel(dialog);
        MainUserModel.getInstance().storeScanningChallengeTutorialShow();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        MainUserModel.getInstance().storeScanningChallengeTutorialShow();
    }
}
