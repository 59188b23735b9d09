/*
 * Loads an image into a Bitmap on a background thread and hands the result to a listener. Callers
 * set the source string and the Activity before execute, then pass an AsyncTaskListener as the
 * execute argument. doInBackground keeps the first listener and resolves the source through
 * GraphicsUtils.getRealPath. A "content" result is decoded directly from the ContentResolver
 * stream. Any other path goes to decodeFile, which samples the image down to about 640 pixels and
 * retries at a smaller size after OutOfMemoryError. onPostExecute passes the Bitmap to the stored
 * listener; the Bitmap stays null if decoding failed.
 */
package us.elrotro.conferenceapp2.module.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;

public class CreateBitmapAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Bitmap> {

    public static final String TAG = CreateBitmapAsyncTask.class.getName();
    /**
     * Source string: it is resolved to a file path, and for the content branch it is parsed as a
     * Uri. It must be set before execute.
     */
    private String fileUrl;
    private Activity activity;
    /**
     * Set from the first execute argument in doInBackground and read in onPostExecute.
     */
    private AsyncTaskListener callback = null;

    public CreateBitmapAsyncTask() {
        // Logger TAG
        super(TAG);
    }

    public CreateBitmapAsyncTask(boolean canRunInParallel) {
        // Logger TAG
        super(TAG, canRunInParallel);
    }

    public CreateBitmapAsyncTask(boolean noNetworkNeeded, boolean insideConference) {
        // Logger TAG
        super(TAG, noNetworkNeeded, insideConference);
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(AsyncTaskListener... listeners) {

        if (listeners != null) {
            this.callback = listeners[0];
        }

        Bitmap myBitmap = null;

        // getRealPath takes the Activity, so setActivity must be called before execute. A result
        // equal to "content" selects the ContentResolver branch below.
        String realPath = GraphicsUtils.getRealPath(getActivity(), fileUrl);

        // These options apply only to the content branch; decodeFile builds its own options for
        // both of its passes.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.outHeight = 640;
        options.outWidth = 640;

        try {
            if (realPath.equals("content")) {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(Uri.parse(fileUrl));
                myBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } else {
                myBitmap = decodeFile(realPath, 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return myBitmap;
    }

    /**
     * Reads the image bounds first, then decodes with a power-of-two sample size so the larger
     * side lands near 640 / downSampleSize. Each OutOfMemoryError doubles downSampleSize and
     * recurses, giving targets of 640, then 320, then 160, and so on.
     */
    private Bitmap decodeFile(String fileName, int downSampleSize) throws IOException {
        //Decode image size only
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only pass: no pixel memory is allocated, and only outWidth and outHeight are
        // filled in.
        o.inJustDecodeBounds = true;

        File f = new File(fileName);

        FileInputStream is = new FileInputStream(f);
        BitmapFactory.decodeStream(is, null, o);
        is.close();

        int REQUIRED_SIZE = 640 / downSampleSize;
        int scale = 1;
        if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
            final double sc1 = (double) REQUIRED_SIZE / (double) Math.max(o.outHeight, o.outWidth);
            // Example: a 2000x1500 image with a target of 640 gives sc1 = 0.32. log(0.32)/log(0.5)
            // is about 1.64, which rounds to 2, so scale = 4 and the decode is about 500x375.
            // Because of the rounding, the result can fall below the target. Images already within
            // the target keep scale 1.
            scale = (int) Math.pow(2, (int) Math.round(Math.log(sc1) / Math.log(0.5)));
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        // A second stream is opened because the bounds pass has already consumed the first one.
        FileInputStream inputStream = new FileInputStream(f);
        Bitmap b;
        try {
            b = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();
        } catch (OutOfMemoryError ee) {
            // The stream is closed here as well as after a normal decode, so no retry leaves a
            // file handle open.
            inputStream.close();

            // Retry with a halved target size
            return decodeFile(fileName, 2 * downSampleSize);

        }
        return b;
    }

    @Override
    protected void onProgressUpdate(String... progressData) {
        super.onProgressUpdate(progressData);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // The callback is invoked only if a listener was given to execute.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
