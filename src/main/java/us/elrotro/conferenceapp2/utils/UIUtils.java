package us.elrotro.conferenceapp2.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressBar;

/**
 * Holds at most one progress dialog at a time in static fields; every show method closes the
 * previous one first, so only the latest can stay on screen.
 */
public class UIUtils {

	private static ProgressDialog newVersionProgressDialog;

	//old custom one
	private static CustomProgressBar oldVersionProgressDialog;

	/**
	 * This method shows Alert Dialog with text in parameter, when the user taps on button OK, the dialog dismisses.
	 * 
	 * 
	 * @param string
	 */
	public static void showOkDialogWithText(String string) {
		// Uses the activity returned by MainFragmentActivity.getActivity() instead of a passed
		// context, so it depends on that activity being current.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainFragmentActivity.getActivity());
		builder.setMessage(string);
		builder.setCancelable(true);

		// A null listener means the button only dismisses the dialog.
		builder.setNeutralButton(R.string.dialog_ok,null);
		builder.create().show();
	}

	/**
	 * This method shows Alert Dialog with text in parameter, when the user taps on button OK, the dialog dismisses and the perform method in listener is called.
	 * 
	 * 
	 * @param string
	 * @param l
	 */
	public static void showOkDialogWithText(String string, DialogInterface.OnClickListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainFragmentActivity.getActivity());
		builder.setMessage(string);
		builder.setCancelable(true);

		builder.setNeutralButton(R.string.dialog_ok,l);
		builder.create().show();
	}

	public static void showCustomDialog(Context activity, String title, String message, int titleText1, int titleText2,
			DialogInterface.OnClickListener custom1, DialogInterface.OnClickListener custom2, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Null title or message is skipped so the dialog does not show an empty area for it.
		if (title != null)
			builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);

		builder.setCancelable(cancelable);

		builder.setPositiveButton(titleText1, custom1);
		builder.setNegativeButton(titleText2, custom2);
		builder.create().show();
	}

	public static void showCustomDialog(Context activity, String title, String message, int titleText1, int neutral, int titleText2,
			DialogInterface.OnClickListener custom1, DialogInterface.OnClickListener neutralListener,  DialogInterface.OnClickListener custom2, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (title != null)
			builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);

		builder.setCancelable(cancelable);

		builder.setPositiveButton(titleText1, custom1);
		builder.setNeutralButton(neutral, neutralListener);
		builder.setNegativeButton(titleText2, custom2);
		builder.create().show();
	}

	public static void showContentDeletedDialog(){
	}

	/**
	 * This method shows Progress dialog in current view. If you give him null like parameter, it will just close the dialog.
	 * 
	 * 
	 * @param activity
	 */
	public static void showProgressDialog(Context activity) {
		// Dismisses both the old custom bar and the newer dialog before showing, so repeated calls
		// never stack dialogs.
		if(oldVersionProgressDialog!=null){
			oldVersionProgressDialog.dismiss();
		}
		oldVersionProgressDialog = null;

		if(newVersionProgressDialog!= null)
			newVersionProgressDialog.dismiss();
		newVersionProgressDialog = null;

		// A null context only closes the current dialog; nothing new is shown.
		if(activity != null){
			newVersionProgressDialog = new ProgressDialog(activity);
			// An empty message gives a spinner with no text.
			newVersionProgressDialog.setMessage("");
			newVersionProgressDialog.show();
		}

	}

	public static void showProgressDialog(Context activity, String message) {
		// Closing first keeps the single static reference pointing at the dialog that is actually
		// visible.
		closeProgressDialog();
		// Unlike the one-argument overload, a null context is not checked here and is passed
		// straight to the constructor.
		newVersionProgressDialog = new ProgressDialog(activity);

		newVersionProgressDialog.setMessage(message);
		newVersionProgressDialog.show();

	}

	public static void showProgressCancelableDialog(Context activity, String message, DialogInterface.OnCancelListener listener) {
		closeProgressDialog();
		newVersionProgressDialog = new ProgressDialog(activity);

		newVersionProgressDialog.setMessage(message);
		// The back button can dismiss this dialog, and the listener then runs, so callers must
		// handle an aborted operation.
		newVersionProgressDialog.setCancelable(true);
		newVersionProgressDialog.setOnCancelListener(listener);
		newVersionProgressDialog.show();
	}

	/**
	 * This method closes Progress dialog in current view.
	 */
	public static void closeProgressDialog() {
		// Any exception from dismiss is swallowed so that closing never throws to the caller.
		try {


			if(oldVersionProgressDialog!=null){
				oldVersionProgressDialog.dismiss();
			}
			// Cleared even when dismiss is skipped, so a stale reference is never reused.
			oldVersionProgressDialog = null;

			if(newVersionProgressDialog!= null)
				newVersionProgressDialog.dismiss();
			newVersionProgressDialog = null;


		} catch (Exception e) {

		}
	}

}
