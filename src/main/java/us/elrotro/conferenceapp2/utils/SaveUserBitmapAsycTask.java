/*
 * Scales a bitmap set through setBitmap into a 1920 by 1920 box and writes it as a JPEG file named
 * by the current time in milliseconds. doInBackground does the work. onPostExecute then hands the
 * resulting path, or null on any failure, to the listener passed to execute.
 */
package us.elrotro.conferenceapp2.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;

public class SaveUserBitmapAsycTask extends AsyncTaskBase<AsyncTaskListener, String, String> {


	public static final String TAG = SaveUserBitmapAsycTask.class.getName();
        private AsyncTaskListener callback = null;
	private Bitmap bitmap;

	public SaveUserBitmapAsycTask() {
		super(TAG);

	}

	public SaveUserBitmapAsycTask(boolean isShowDialog) {
		super(TAG, isShowDialog);

	}

	public SaveUserBitmapAsycTask(boolean isShowDialog, boolean isCancellable) {
		super(TAG, isShowDialog, isCancellable);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Scales the bitmap to fit 1920x1920 and saves it as a JPEG, returning the file path.
	 * */
	protected String doInBackground(AsyncTaskListener... args) {

		// Only the first listener is kept. Without one, the result is not delivered.
		if(args != null && args.length > 0){
			callback = args[0];
		}

		try {

            int nw = 1920;
            int nh = 1920;
            // The smaller ratio keeps the aspect ratio and also enlarges small images. For
            // example, 4000x3000 gives scale 0.48 and becomes 1920x1440, while 960x480 gives scale
            // 2 and becomes 1920x960.
            float scale = Math.min(((float)nw / bitmap.getWidth()), ((float)nh / bitmap.getHeight()));

            int destWidth = Math.round(bitmap.getWidth() * scale);
            int destHeight = Math.round(bitmap.getHeight() * scale);

            bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);

			String filePath = FileUtils.getDirectory(".meetingapplication") + File.separator
					+ Calendar.getInstance().getTimeInMillis() + ".jpg";
			FileOutputStream fOut = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

            bitmap.recycle();
            // The scaled bitmap is recycled and cleared, so getBitmap returns null after a
            // successful save.
            bitmap = null;

                        return filePath;
		} catch (Exception e) {
		}

		// Reached when any step throws, including when no bitmap was ever set.
		return null;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

	}

	/**
	 * After completing background task **
	 * */
	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		if (callback != null) {
			callback.onTaskFinished(path);
		}
	}


	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
