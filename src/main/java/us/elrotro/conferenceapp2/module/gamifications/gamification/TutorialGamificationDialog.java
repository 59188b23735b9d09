/*
 * Dialog fragment for the gamification tutorial, with a skip button bound through ButterKnife in
 * onCreateView. However the dialog closes (skip, back, or a touch outside), MainUserModel is told
 * that the tutorial was shown.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.model.MainUserModel;

public class TutorialGamificationDialog extends DialogFragment {

    @OnClick(R.id.skip_button)
    public void skip() {
        this.dismiss();
    }

    /** The system calls this only when creating the layout in a dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature below must run before the dialog gets its content, which DialogFragment
        // sets after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog includes a title by default; the custom layout does not need it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel is also followed by onDismiss, so the flag may be stored twice; calling it from
        // both keeps every closing path covered.
        MainUserModel.getInstance().storeGamificationTutorialShowed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        MainUserModel.getInstance().storeGamificationTutorialShowed();
    }

    public static TutorialGamificationDialog newInstance(String param1) {
        TutorialGamificationDialog fragment = new TutorialGamificationDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_gamification_dialog, container, false);
        ButterKnife.bind(this, v);
        return v;
    }
}
