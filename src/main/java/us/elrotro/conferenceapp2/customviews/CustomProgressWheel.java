/*
 * Draws, inside the padding, a faint rim, optional contour rings, a bar arc and centred text.
 * progress is either the bar's sweep or, while spinning, the moving arc's start angle. Setters
 * store into volatile fields or paints and call postInvalidate, which lets other threads call
 * them. Spinning animates by onDraw scheduling its own next frame.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress wheel: a rim with an arc of 0 to 360 degrees over it and a text (the percent)
 * in the middle, or, while spinning, a short arc that turns round. Its setters may be called from
 * any thread.
 */
public class CustomProgressWheel extends View {

    /**
     * Length in degrees of the arc shown while spinning.
     */
    private static final int SPIN_ARC = 90;
    /**
     * Degrees advanced per frame; with the 16 ms frame delay, one turn takes 45 frames, about 0.72
     * s.
     */
    private static final int SPIN_STEP = 8;
    private static final long FRAME_DELAY = 16;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private volatile int progress = 0;
    private volatile boolean spinning = false;
    private volatile String text = "";

    public CustomProgressWheel(Context context) {
        this(context, null);
    }

    public CustomProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * density);
        barPaint.setColor(Color.parseColor("#119dda"));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(6 * density);
        rimPaint.setColor(Color.parseColor("#33119dda"));
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(density);
        contourPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * The arc's length in degrees, 0 to 360.
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 400 shows a full ring and -5 shows none.
        this.progress = Math.max(0, Math.min(360, progress));
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    public void spin() {
        spinning = true;
        postInvalidate();
    }

    public void stopSpinning() {
        spinning = false;
        postInvalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        postInvalidate();
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the bar stroke plus the contour width keeps the stroke and its outer contour inside
        // the square.
        float inset = barPaint.getStrokeWidth() / 2 + contourPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // left and top centre the largest square that fits inside the padding, so a wide or tall
        // view still draws a circle, not an oval.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        float outer = barPaint.getStrokeWidth() / 2 + contourPaint.getStrokeWidth() / 2;
        // The two contours sit on the outer and inner edges of the bar's stroke. Their paint
        // starts transparent, so they stay invisible until setContourColor is called.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2 + outer, contourPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2 - outer, contourPaint);

        if (spinning) {
            canvas.drawArc(bounds, progress - 90, SPIN_ARC, false, barPaint);
            // Here progress is the start angle, so it turns by 8 each frame; for example, 356
            // becomes 4. After stopSpinning, the plain arc shows the angle it stopped at until
            // setProgress is called.
            progress = (progress + SPIN_STEP) % 360;
            // Schedules the next frame; the loop ends on its own once spinning is false at the
            // next onDraw.
            postInvalidateDelayed(FRAME_DELAY);
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }

        if (!text.isEmpty()) {
            // ascent is negative, so subtracting half of descent+ascent lowers the baseline until
            // the glyphs' vertical middle sits on the centre.
            float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, bounds.centerX(), baseline, textPaint);
        }
    }
}
