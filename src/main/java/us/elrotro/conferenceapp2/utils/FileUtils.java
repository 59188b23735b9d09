/*
 * Keeps downloads in a downloads folder under the app's internal files directory, which it reaches
 * through HomeApplication.getContext(). downloadFileSync streams an HTTP GET into a .part file and
 * renames it, so the real name appears only after the whole body is written. downloadFileAsync
 * queues the same work on one background thread, so downloads run one at a time in the order
 * requested. getBitmapFromFile reads back what was stored under the same name.
 */
package us.elrotro.conferenceapp2.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.elrotro.conferenceapp2.HomeApplication;

/**
 * Files that the app keeps: downloaded images (venue plans, logos, pictures of web pages) stored
 * under a name in the app's files folder, and folders for the user's own pictures.
 */
public class FileUtils {

    private static final String DOWNLOADS_FOLDER = "downloads";
    private static final int TIMEOUT = 10000;
    /**
     * A single thread runs queued downloads one after another, never in parallel.
     */
    private static final ExecutorService downloads = Executors.newSingleThreadExecutor();

    /**
     * Downloads the url into the file of that name and returns the file's path.
     */
    public static String downloadFileSync(String url, String name) throws IOException {
        File file = getFile(name);
        File partial = new File(file.getPath() + ".part");
        // openConnection does not connect yet; the first getResponseCode call sends the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 10000 ms, one for connecting and one for every read wait; a longer stall
        // throws SocketTimeoutException.
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 fails, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Cannot download " + url + ": " + connection.getResponseCode());
            }
            // Both streams close even when copying fails; a failed copy leaves the .part file
            // behind, and the next download of that name truncates and overwrites it.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
        // The rename runs only after a complete copy; if it returns false, the .part file stays
        // and the IOException names the target.
        if (!partial.renameTo(file)) {
            throw new IOException("Cannot store " + file);
        }
        return file.getPath();
    }

    /**
     * Starts downloading the url into the file of that name, in the background, and returns the
     * path that the file will have.
     */
    public static String downloadFileAsync(final String url, final String name) throws IOException {
        // The path is computed before any download, so the file may not exist yet when callers use
        // it, and it stays missing if the download fails.
        final File file = getFile(name);
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors on the executor thread cannot reach the caller, so they are only
                    // logged.
                    downloadFileSync(url, name);
                } catch (IOException e) {
                    CustomLog.debug("FileUtils", "Download failed: " + e.getMessage());
                }
            }
        });
        return file.getPath();
    }

    /**
     * The stored file of that name as a bitmap, read at 1/sampleSize of its size with 32 or 16
     * bits per pixel; null when there is none.
     */
    public static Bitmap getBitmapFromFile(String name, int sampleSize, int bitsPerPixel) {
        File file = new File(getDirectory(DOWNLOADS_FOLDER), name);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sampleSize of 4 reads a 2000 by 1000 image as 500 by 250; the decoder rounds other
        // values down to a power of 2.
        options.inSampleSize = sampleSize;
        // 32 or more gives ARGB_8888 with alpha; anything lower gives RGB_565, which uses half the
        // memory and has no alpha.
        options.inPreferredConfig = bitsPerPixel >= 32 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // decodeFile returns null when the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The file path of a picture that the gallery hands over as a content uri.
     */
    public static String getAbsoluteImagePathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks the media provider for the DATA column, which holds a file path for its pictures.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            // Without a cursor, the uri's own path is used, as for a file uri.
            return uri.getPath();
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such
            // column.
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column) : uri.getPath();
        } finally {
            // The cursor is closed on every path, including after a return.
            cursor.close();
        }
    }

    /**
     * The app's folder of that name, made when missing.
     */
    public static String getDirectory(String name) {
        // Lives under getFilesDir, the app's private storage; the path is returned whether or not
        // mkdirs succeeded.
        File directory = new File(HomeApplication.getContext().getFilesDir(), name);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getPath();
    }

    private static File getFile(String name) {
        return new File(getDirectory(DOWNLOADS_FOLDER), name);
    }
}
