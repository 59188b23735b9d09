/*
 * Draws a grey ring and a round-capped coloured arc that starts at twelve o'clock and sweeps
 * progress/max of a full turn, and turns touches into progress by their angle around the centre.
 * Both setters clamp, and setMax re-clamps the current progress, so onDraw always sees 0 <=
 * progress <= max and max >= 1.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: a circle with an arc from the top for progress out of max, which the user
 * may drag round while touch is enabled.
 */
public class CircularSeekBar extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int max = 100;
    private int progress = 0;
    private boolean touchEnabled = true;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(8 * density);
        circlePaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#119dda"));
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Kept at least 1 so onDraw never divides by zero. Re-applying setProgress pulls progress
        // down when max shrinks: progress 80 with setMax(50) becomes 50.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getCircleProgressColor() {
        return progressPaint.getColor();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setIsTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth();
        // The inset is the whole stroke width on each side. For example, 200x100 px at density 2
        // gives a 16 px stroke and a 68 px circle centred in the view.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.drawArc(bounds, 0, 360, false, circlePaint);
        // Sweeps clockwise from -90 degrees, the top; progress 25 of 100 gives 90 degrees, a
        // quarter ring ending at three o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // The angle clockwise from the top sets the progress.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // atan2(dx, -dy) measures clockwise from the top. A touch right of centre gives 90, so 25
        // of 100; a touch left of centre gives -90, then 270, so 75. Just left of the top, -1
        // becomes 359 and rounds up to max. Every action (down, move and up) lands here and is
        // consumed.
        setProgress((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * max));
        return true;
    }
}
