/*
 * Static helpers for tinting drawable resources, building solid-colour drawables, deriving blended
 * and darkened colours, building pressed/normal text colour lists, converting between pixels and
 * dp, and normalising image paths. No state is shared, so the methods can be called in any order.
 * Most masking methods follow one pattern: fill a new ARGB_8888 bitmap the size of the decoded
 * image with a colour, then keep that fill only where a mask's alpha allows it, using DST_IN. The
 * colour helpers draw one pixel on a 1x1 bitmap through a SRC_OVER colour filter and read it back,
 * so the graphics library does the blending; the pressed-state builders reuse them.
 */
package us.elrotro.conferenceapp2.utils.graphics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.utils.FileUtils;

public class GraphicsUtils {

    // Convierte pixeles a Dps
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The factor is densityDpi / 160, and the int cast truncates toward zero. For example, at
        // 480 dpi the factor is 3, so 100 px gives 33.33, which becomes 33 dp.
        int dp = (int) (px / (metrics.densityDpi / 160f));
        return dp;
    }

    // Convierte Dps a pixeles
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses the same factor as the reverse conversion and also truncates. At 240 dpi the factor
        // is 1.5, so 15 dp gives 22.5, which becomes 22 px; converting back then gives 14, not 15.
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;
    }

    /**
     * A null path throws NullPointerException at the first startsWith. Any prefix not listed here
     * is returned unchanged.
     */
    public static String getRealPath(Context context, String path) {
        if(path.startsWith("content://com.android.gallery3d")) {
            Uri uri = Uri.parse(path);
            path = FileUtils.getAbsoluteImagePathFromUri(context, uri);
        }else if(path.startsWith("content://")) {
            // Any other content URI is replaced by the literal marker "content", not by a file
            // path, so callers must test for that value.
            path = "content";
        }
        else if(path.startsWith("file://")) {
            path = path.substring(7);
        }

        return path;
    }

    /**
     * Returns the colour fill cut to the mask's alpha, with the image drawn over it at full
     * opacity. The result takes the image's size, and the mask is drawn unscaled at the origin.
     * BitmapFactory.decodeResource returns null for an undecodable resource, which then fails at
     * getWidth.
     */
    public static Bitmap maskingImage(final Resources resource, final int idOfImage, final int idOfMask, int color) {
        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap mask=BitmapFactory.decodeResource(resource, idOfMask);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        // DST_IN scales the colour already in the bitmap by the mask's alpha. Where the mask is
        // transparent the fill disappears, and where it is half transparent the fill is kept at
        // half strength.
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(mask, 0F, 0F, paint2);
        // Clearing the xfermode returns to normal SRC_OVER drawing, so the image is laid over the
        // masked colour instead of cutting it again.
        paint2.setXfermode(null);
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        // Both decoded bitmaps are freed only after the last draw that reads them. The result is a
        // separate bitmap and stays valid.
        mask.recycle();
        fullimage.recycle();
        return result;
    }

    /**
     * Does the same work as maskingImage but wraps the result in a BitmapDrawable that uses the
     * given resources' density.
     */
    public static BitmapDrawable maskingImageDrawable(final Resources resource, final int idOfImage, final int
        idOfMask, int color) {
        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap mask=BitmapFactory.decodeResource(resource, idOfMask);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(mask, 0F, 0F, paint2);
        paint2.setXfermode(null);
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        mask.recycle();
        fullimage.recycle();
        return new BitmapDrawable(resource, result);
    }

    /**
     * The image itself is the mask here: the result is the colour wherever the image has alpha,
     * with the image's own colours discarded. This turns an icon into a single-colour silhouette.
     */
    public static Bitmap maskingImageWithoutLayer(final Resources resource, final int idOfImage, int color) {
        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        paint2.setXfermode(null);
        fullimage.recycle();
        return result;
    }

    /**
     * Gives the same silhouette as maskingImageWithoutLayer, returned as a density-aware
     * BitmapDrawable.
     */
    public static BitmapDrawable maskingImageWithoutLayerDrawable(final Resources resource, final int idOfImage, int color) {
        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        paint2.setXfermode(null);
        fullimage.recycle();
        return new BitmapDrawable(resource, result);
    }

    public static BitmapDrawable maskingButtonNormalState(final Resources resource, final int idOfImage, String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for strings it does not recognise.
        int color1 = Color.parseColor(color);

        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color1);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        paint2.setXfermode(null);
        fullimage.recycle();
        return new BitmapDrawable(resource, result);
    }

    /**
     * This is the int overload; it tints the image silhouette directly with an already resolved
     * colour.
     */
    public static BitmapDrawable maskingButtonNormalState(final Resources resource, final int idOfImage, int color1) {
        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color1);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        paint2.setXfermode(null);
        fullimage.recycle();
        return new BitmapDrawable(resource, result);
    }

    public static BitmapDrawable maskingButtonPressedState(final Resources resource, final int idOfImage, String
        color) {
        int color1 = Color.parseColor(color);
        // The pressed look is the parsed colour darkened by a faint black overlay before it is
        // used as the silhouette fill.
        color1 = GraphicsUtils.createSecondStateColor(resource, color1);

        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color1);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        paint2.setXfermode(null);
        fullimage.recycle();
        return new BitmapDrawable(resource, result);
    }

    public static BitmapDrawable maskingButtonPressedOverlayState(final Resources resource, final int idOfImage, String
        color) {
        // The fill is the mixed-colour blend darkened once more, so the pressed state matches
        // createMixedColorSecondState.
        int color1 = GraphicsUtils.createMixedColorSecondState(resource, color);

        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color1);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas = new Canvas(result);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(fullimage, 0F, 0F, paint2);
        paint2.setXfermode(null);
        fullimage.recycle();
        return new BitmapDrawable(resource, result);
    }

    /**
     * The image is drawn with a null paint, which means plain SRC_OVER, so bgColor shows through
     * wherever the image is transparent or partly transparent.
     */
    public static Bitmap backgroundColorImage(final Resources resource, final int idOfImage, int bgColor) {
        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        Bitmap result = Bitmap.createBitmap(fullimage.getWidth(), fullimage.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        mCanvas.drawRect(0F, 0F, (float)fullimage.getWidth(), (float)fullimage.getHeight(), paint);
        mCanvas.drawBitmap(fullimage, 0F, 0F, null);
        fullimage.recycle();

        return result;
    }

    /**
     * Produces a plain rectangle of the parsed colour with no bitmap, usable as a normal-state
     * background.
     */
    public static Drawable createNormalState(final Resources resource, String color) {
        int color1 = Color.parseColor(color);
        PaintDrawable drawable = new PaintDrawable(color1);
        drawable.setShape(new RectShape());
        drawable.getPaint().setColor(color1);

        return drawable;
    }

    public static Drawable createNormalState(final Resources resource, int color1) {
        PaintDrawable drawable = new PaintDrawable(color1);
        drawable.setShape(new RectShape());
        drawable.getPaint().setColor(color1);

        return drawable;
    }

    /**
     * Every pixel the drawable draws is replaced by the filter colour composited over
     * base_mix_color, so it shows the same blend that createMixedColor returns as an int.
     */
    public static Drawable createMixedColorDrawable(final Resources resource, String color) {
        PaintDrawable drawable = new PaintDrawable(resource.getColor(R.color.base_mix_color));
        drawable.setShape(new RectShape());
        drawable.getPaint().setColor(resource.getColor(R.color.base_mix_color));

        ColorDrawable drawable2 = new ColorDrawable(Color.parseColor(color));
        // ColorDrawable folds this alpha into the colour that getColor returns, so an opaque input
        // comes back at alpha 90, about 35% opacity.
        drawable2.setAlpha(90);
        drawable.setColorFilter(drawable2.getColor(), PorterDuff.Mode.SRC_OVER);

        return drawable;
    }

    public static Drawable createMixedColorDrawable(final Resources resource, int color1) {
        PaintDrawable drawable = new PaintDrawable(resource.getColor(R.color.base_mix_color));
        drawable.setShape(new RectShape());
        drawable.getPaint().setColor(resource.getColor(R.color.base_mix_color));

        ColorDrawable drawable2 = new ColorDrawable(color1);
        drawable2.setAlpha(90);
        drawable.setColorFilter(drawable2.getColor(), PorterDuff.Mode.SRC_OVER);

        return drawable;
    }

    /**
     * With a SRC_OVER colour filter, the filter colour is the source and the paint colour is the
     * destination. The pixel is therefore about 35% input colour over 65% base_mix_color. If the
     * base is opaque, an input red channel of 255 over a base red channel of 0 gives about 90.
     */
    public static int createMixedColor(final Resources resource, String color) {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resource.getColor(R.color.base_mix_color));

        ColorDrawable drawable2 = new ColorDrawable(Color.parseColor(color));
        drawable2.setAlpha(90);
        paint.setColorFilter(new PorterDuffColorFilter(drawable2.getColor(), PorterDuff.Mode.SRC_OVER));

        mCanvas.drawRect(0F, 0F, bmp.getWidth(), bmp.getHeight(), paint);

        // Reading the pixel back returns an unpremultiplied ARGB int that can be used directly as
        // a colour.
        return bmp.getPixel(0, 0);
    }

    public static int createMixedColorSecondState(final Resources resource, String color) {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resource.getColor(R.color.base_mix_color));

        ColorDrawable drawable2 = new ColorDrawable(Color.parseColor(color));
        drawable2.setAlpha(90);
        paint.setColorFilter(new PorterDuffColorFilter(drawable2.getColor(), PorterDuff.Mode.SRC_OVER));
        mCanvas.drawRect(0F, 0F, bmp.getWidth(), bmp.getHeight(), paint);
        // Makes the first blended pixel the new paint colour, so the second draw darkens the blend
        // instead of the original base.
        paint.setColor(bmp.getPixel(0, 0));
        // Clears the pixel so the value read at the end comes only from the second draw.
        bmp.eraseColor(Color.TRANSPARENT);

        ColorDrawable drawable3 = new ColorDrawable(Color.BLACK);
        drawable3.setAlpha(25);
        // This second setColorFilter replaces the previous one on the same paint, so the mixed
        // color drawn above becomes the paint color and is darkened by the black overlay at alpha 25.
        paint.setColorFilter(new PorterDuffColorFilter(drawable3.getColor(), PorterDuff.Mode.SRC_OVER));

        mCanvas.drawRect(0F, 0F, bmp.getWidth(), bmp.getHeight(), paint);

        return bmp.getPixel(0, 0);
    }

    public static int createSecondStateColor(final Resources resource, int color1) {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color1);

        ColorDrawable drawable2 = new ColorDrawable(Color.BLACK);
        drawable2.setAlpha(25);
        // Drawing the overlay into ARGB_4444 keeps just 16 levels per channel. The alpha read back
        // is a multiple of 17 near 25, not exactly 25, which makes this darkening slightly
        // different from createTextSecondState.
        Bitmap overlay = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        drawable2.setBounds(0, 0, 1, 1);
        drawable2.draw(new Canvas(overlay));
        int color2 = overlay.getPixel(0, 0);
        // Compositing the faint black over color1 pulls each channel slightly toward zero while
        // keeping the input's alpha otherwise.
        paint.setColorFilter(new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_OVER));

        mCanvas.drawRect(0F, 0F, bmp.getWidth(), bmp.getHeight(), paint);

        return bmp.getPixel(0, 0);
    }

    /**
     * Darkens the colour with black at alpha 25 laid over it, about 10%. For an opaque channel of
     * 200 this gives roughly 180.
     */
    public static int createTextSecondState(final Resources resource, int color) {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        ColorDrawable drawable2 = new ColorDrawable(Color.BLACK);
        drawable2.setAlpha(25);
        paint.setColorFilter(new PorterDuffColorFilter(drawable2.getColor(), PorterDuff.Mode.SRC_OVER));
        mCanvas.drawRect(0F, 0F, bmp.getWidth(), bmp.getHeight(), paint);
        return bmp.getPixel(0, 0);
    }

    public static ColorStateList createLinkTextColorSelector(final Resources resource, int color) {
        // ColorStateList takes the first entry whose state set matches. The empty set matches
        // every state, so it must stay last or the pressed colour would never be chosen.
        int[][] states = new int[][] {
            new int[] {android.R.attr.state_pressed},
            new int[] {}
        };

        int[] colors = new int[] {
            createLinkSecondStateColor(resource, color),
            color
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Lays the colour at alpha 90 over the resource colour R.color.black. If that resource is pure
     * black, an opaque channel of 200 becomes about 71, giving a darker pressed link colour.
     */
    public static int createLinkSecondStateColor(final Resources resource, int color) {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resource.getColor(R.color.black));

        ColorDrawable drawable2 = new ColorDrawable(color);
        drawable2.setAlpha(90);
        paint.setColorFilter(new PorterDuffColorFilter(drawable2.getColor(), PorterDuff.Mode.SRC_OVER));

        mCanvas.drawRect(0F, 0F, bmp.getWidth(), bmp.getHeight(), paint);

        return bmp.getPixel(0, 0);
    }

    /**
     * Uses the same pressed-first order as the link selector, but the pressed colour comes from
     * the lighter black overlay in createTextSecondState.
     */
    public static ColorStateList createTextColorSelector(final Resources resource, int color) {
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {}
        };

        int[] colors = new int[] {
                createTextSecondState(resource, color),
                color
        };

        return new ColorStateList(states, colors);
    }

    public static BitmapDrawable roundedBackground(final Resources resource, final int idOfImage) {
        // The decoded image is used only for its size; its pixels are never drawn onto the result.
        Bitmap fullimage = BitmapFactory.decodeResource(resource, idOfImage);
        // Adds 2 dp to each side length. For a 48x48 image at density 2.0, the result is 52x52.
        int width = (int) (fullimage.getWidth() + 2 * resource.getDisplayMetrics().density);
        int height = (int) (fullimage.getHeight() + 2 * resource.getDisplayMetrics().density);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Canvas mCanvas = new Canvas(result);
        // Integer division places the centre at (26, 26) with radius 26 in that example. The
        // radius follows the width, so if the image is wider than it is tall, the circle is cut
        // off at the top and bottom.
        mCanvas.drawCircle(width / 2, height / 2, width / 2, paint);

        fullimage.recycle();

        return new BitmapDrawable(resource, result);
    }

    public static Drawable setTint(Drawable d, int color) {
        // The tint is applied to the wrapped drawable, so callers must use the returned object and
        // not the original d.
        Drawable wrapped = DrawableCompat.wrap(d);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
