/*
 * Drawable that renders a bitmap as a circle framed by a border ring, with a transparent gap
 * between image and ring and an optional accent dot with an icon on the lower right of the ring.
 * All options are fixed at construction. Each draw rebuilds the picture into a square off-screen
 * bitmap sized to the smaller canvas side, then copies it onto the canvas. When built as clickable
 * it reports itself stateful, and onStateChange turns a pressed state into a tinted overlay on the
 * image.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meetingapplication.play.R;

public class CustomCircularDrawable extends Drawable {

    private int borderWidth;
    private int accentWidth;
    private int spacingWidth;
    private int accentIcon;

    private boolean isAccent;
    private boolean fillAccent;
    private boolean isGray;
    private boolean clickable;
    private boolean isPressed = false;

    private Paint paint = new Paint();
    private Paint paintBorder;
    private Paint clickPaint;
    private Paint spacingColor;
    private Paint paintAccent;

    private Context context;
    private Bitmap image;

    private int canvasSize;

    /**
     * 0.785398163 rad is 45°, so the accent center sits where the ring meets the lower-right
     * diagonal, since canvas y grows downward.
     */
    private static final double ANGLE_IN_RADIANS = 0.785398163;

    public CustomCircularDrawable(Context context, Bitmap image, int borderWidth, int borderColor, int spacingWidth, int accentWidth,
                                   int accentIcon, boolean isAccent, boolean fillAccent, boolean clickable, boolean isGray) {
        super();

        paint.setAntiAlias(true);
        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintAccent = new Paint();
        paintAccent.setAntiAlias(true);
        spacingColor = new Paint();
        spacingColor.setAntiAlias(true);
        spacingColor.setColor(Color.TRANSPARENT);
        // CLEAR mode makes every shape drawn with this paint erase pixels to transparent, which
        // cuts the gaps around the image and the accent.
        spacingColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paintBorder.setStyle(Paint.Style.STROKE);

        this.isGray = isGray;
        this.borderWidth = borderWidth;
        this.isAccent = isAccent;
        if (paintBorder != null) {
            // When gray, border and accent ignore borderColor and use gray, matching the
            // desaturated image.
            if (!isGray) {
                paintBorder.setColor(borderColor);
                paintAccent.setColor(borderColor);
            } else {
                paintBorder.setColor(Color.GRAY);
                paintAccent.setColor(Color.GRAY);
            }
        }
        this.context = context;
        this.accentWidth = accentWidth;
        this.spacingWidth = spacingWidth;
        this.accentIcon = accentIcon;
        this.fillAccent = fillAccent;
        this.image = image;
        this.clickable = clickable;
    }

    /**
     * Returns null for a null bitmap, so a caller passing the result to an ImageView ends up with
     * no drawable.
     */
    public static CustomCircularDrawable fromBitmap(Context context, Bitmap bitmap, int borderWidth, int borderColor, int spacingWidth, int accentWidth,
                                                    int accentIcon, boolean isAccent, boolean fillAccent, boolean clickable, boolean isGray) {
        if (bitmap != null) {
            return new CustomCircularDrawable(context, bitmap, borderWidth, borderColor, spacingWidth, accentWidth, accentIcon, isAccent, fillAccent,
                    clickable, isGray);
        } else {
            return null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (image != null) {
            // Uses the smaller canvas side so the circle fits: a 200×120 canvas gives canvasSize
            // 120, and the result is drawn at the top-left.
            canvasSize = canvas.getWidth();
            if (canvas.getHeight() < canvasSize) {
                canvasSize = canvas.getHeight();
            }
            paintBorder.setStrokeWidth(borderWidth);
            spacingColor.setStrokeWidth(spacingWidth);
            // With fillAccent true the accent paint keeps its default fill style and is a solid
            // dot; otherwise it is a ring as wide as the border.
            if (!fillAccent) {
                paintAccent.setStyle(Paint.Style.STROKE);
                paintAccent.setStrokeWidth(borderWidth);
            }
            if (isPressed) {
                clickPaint = new Paint();
                clickPaint.setAntiAlias(true);
                clickPaint.setColor(context.getResources().getColor(R.color.list_row_select_color));
            }
            Bitmap targetBitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(targetBitmap);
            Bitmap sourceBitmap = image;
            // The source is stretched to canvasSize×canvasSize, ignoring its aspect ratio, and
            // painted through the shader so the circle shows the scaled image.
            BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(sourceBitmap, canvasSize, canvasSize, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (isGray) {
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 gives grayscale; the filter stays on the paint for the drawable's
                // lifetime, since isGray cannot change.
                cm.setSaturation(0);
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);
            }

            paint.setShader(shader);
            // Border ring radius, inset by half the accent width so the accent fits in the square.
            // canvasSize 100, accentWidth 20 and borderWidth 4 give 40, and with spacingWidth 3
            // the image circle has radius 33.
            int radius = canvasSize / 2 - accentWidth / 2;

            //Spacing
            canvas1.drawCircle(canvasSize / 2, canvasSize / 2, radius - borderWidth, spacingColor);

            //For image display
            canvas1.drawCircle(canvasSize / 2, canvasSize / 2, radius - borderWidth - spacingWidth, paint);

            //For click on image
            if (isPressed) {
                canvas1.drawCircle(canvasSize / 2, canvasSize / 2, radius - borderWidth - spacingWidth, clickPaint);
            }

            // Before the border is stroked, a transparent disc of radius accentWidth plus
            // spacingWidth is cut at the accent center, leaving a gap between accent and image.
            if (isAccent) {
                //To display spacing width
                canvas1.drawCircle(
                        (float) (canvasSize / 2 + radius * Math.cos(ANGLE_IN_RADIANS)), (float) (canvasSize / 2 + radius * Math.sin(ANGLE_IN_RADIANS)),
                        accentWidth + spacingWidth, spacingColor
                );
            }
            //For border color
            canvas1.drawCircle(canvasSize / 2, canvasSize / 2, radius, paintBorder);
            // Clearing again at accentWidth removes the border inside the accent circle, so a
            // stroked accent is hollow. With radius 40 on a 100 canvas the center rounds to (78,
            // 78).
            if (isAccent) {

                //To display spacing width
                canvas1.drawCircle(
                        Math.round(canvasSize / 2 + radius * Math.cos(ANGLE_IN_RADIANS)), Math.round(canvasSize / 2 + radius * Math.sin(ANGLE_IN_RADIANS)),
                        accentWidth, spacingColor
                );
                //For accent color
                canvas1.drawCircle(
                        Math.round(canvasSize / 2 + radius * Math.cos(ANGLE_IN_RADIANS)), Math.round(canvasSize / 2 + radius * Math.sin(ANGLE_IN_RADIANS)),
                        accentWidth, paintAccent
                );
                // -1 means no icon. The icon's top-left corner is placed accentWidth left of and
                // above the accent center.
                if (accentIcon != -1) {
                    Bitmap drawableBitmap = drawableToBitmap(context.getResources().getDrawable(accentIcon));
                    //For accent icon
                    canvas1.drawBitmap(
                            drawableBitmap, (float) Math.round(canvasSize / 2 + radius * Math.cos(ANGLE_IN_RADIANS)) - accentWidth,
                            (float) Math.round(canvasSize / 2 + radius * Math.sin(ANGLE_IN_RADIANS)) - accentWidth, paintAccent
                    );
                }
            }
            // Each draw allocates a fresh temporary bitmap; on a software canvas it is recycled
            // right after copying, while a recorded canvas keeps it until rendered.
            canvas.drawBitmap(targetBitmap, 0, 0, new Paint());
            if (!canvas.isHardwareAccelerated()) {
                targetBitmap.recycle();
            }
        }

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public boolean isStateful() {
        // A hosting view passes its drawable state only to a drawable that reports itself
        // stateful, which is how the pressed overlay gets triggered.
        return clickable;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The pressed flag is recomputed from scratch on each state change, and invalidateSelf
        // asks the host to redraw with or without the overlay.
        isPressed = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
                break;
            }
        }
        invalidateSelf();
        return super.onStateChange(stateSet);
    }

    /**
     * Returns a BitmapDrawable's own bitmap. Other drawables are rendered at their intrinsic size
     * into an RGB_565 bitmap, which has no alpha channel, and need a positive intrinsic width and
     * height for createBitmap to succeed.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
