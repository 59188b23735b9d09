package us.elrotro.conferenceapp2.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.meetingapplication.play.R;

/**
 * Dialog whose only content is an indeterminate spinner, styled by R.style.CustomProgressBar.
 */
public class CustomProgressBar extends Dialog {

    public static CustomProgressBar show(Context context, CharSequence title, CharSequence message) {
        // Delegates with cancelable false, so this overload gives a dialog the user cannot
        // dismiss.
        return show(context, title, message, false);
    }

    /**
     * Displays a progress dialog. Do not need call {@link #show()}. The dialog
     * created here is not cancelable.
     * 
     * @param context The parent context.
     * @param title The dialog title.
     * @param message Not displayed.
     * @param indeterminate Not used.
     * @return an instance of the CustomProgressBar created and shown.
     */
    public static CustomProgressBar show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static CustomProgressBar show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Displays a progress dialog. Do not need call {@link #show()}.
     * 
     * @param context The parent context.
     * @param title The dialog title.
     * @param message Not displayed.
     * @param indeterminate Not used.
     * @param cancelable True if the dialog is cancelable.
     * @param cancelListener Listener called if canceled.
     * @return an instance of the CustomProgressBar created and shown.
     */
    public static CustomProgressBar show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {

        CustomProgressBar dialog = new CustomProgressBar(context);
        dialog.setTitle(title);
        // Must be set before show so that a back press or outside touch behaves as requested from
        // the start.
        dialog.setCancelable(cancelable);
        // Invoked only when cancelable is true and the user cancels; a null listener is accepted.
        dialog.setOnCancelListener(cancelListener);

        ProgressBar pb = new ProgressBar(context);
        // The message is not added to the layout. Only the spinner, sized to its own content, is
        // shown, along with the title if the style displays one.
        dialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Shown here, so callers only keep the result in order to dismiss it.
        dialog.show();
        return dialog;
    }

    /**
     * Create CustomProgressBar dialog object.
     * 
     * @param context the parent context
     */
    public CustomProgressBar(final Context context) {
        super(context, R.style.CustomProgressBar);
    }

}
