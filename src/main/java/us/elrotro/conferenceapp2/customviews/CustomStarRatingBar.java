/*
 * Draws a row of mNumStars star bitmaps and lets the user pick a whole-number rating by tapping.
 * initStars builds a filled and an empty star bitmap through GraphicsUtils with mStarColor, and it
 * runs again whenever the color changes. onDraw places the bitmaps side by side and splits the
 * star that holds a fractional rating between the two. A touch sets a tentative rating on press
 * and commits it on release only over the same star, reporting fromUser true. setRating from code
 * reports fromUser false.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceappdemo.R;

public class CustomStarRatingBar extends View {

    /**
     * Filled star image; the empty image's width is the width of one star cell for layout and hit
     * testing.
     */
    private Bitmap mRatingDrawable;
    private Bitmap mProgressBackground;


    private int mNumStars = 5;
    private float mRating = 0;

    private OnRatingBarChangeListener mOnRatingBarChangeListener;
    /**
     * Stays 0 until setStarColor is called, so the constructors build the bitmaps with color 0.
     */
    private int mStarColor;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(CustomStarRatingBar ratingDialog, float rating, boolean fromUser);
    }
    /**
     * startTouch marks an active gesture, startPosition keeps the rating from before it so it can
     * be restored, and clikPosition is the 1-based star pressed on down.
     */
    private boolean startTouch = false;
    private float mSlidePosition;
    private int clikPosition;
    private int startPosition;

    public CustomStarRatingBar(Context context) {
        super(context);
        init(context);
    }

    public CustomStarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomStarRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the rating attribute, falling back to -1 when it is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar, defStyle, 0);

        float defaultValue = -1;
        // index of the rating attribute in the CustomRatingBar styleable
        float rating = typedArray.getFloat(1, defaultValue);
        typedArray.recycle();

        // No listener can be registered yet, so this initial rating is not reported to anyone.
        setRating(rating);

        init(context);
    }


    private void init(Context context) {
        initStars();
    }

    private void initStars() {
        Resources res = getResources();
        mRatingDrawable = GraphicsUtils.maskingImageWithoutLayer(res,
                com.meetingapplication.play.R.drawable.gwiazda_maska, mStarColor);
        mProgressBackground = GraphicsUtils.maskingImageWithoutLayer(res,
                com.meetingapplication.play.R.drawable.gwiazda_niewybrana, mStarColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mNumStars; i++) {
            drawStar(canvas, i);
        }
    }
    /**
     * Set the star color
     */
    public void setStarColor (int hexadecimalColor) {
        mStarColor = hexadecimalColor;
        initStars();
        invalidate();
    }
    /**
     * Set the star color
     */
    public void setStarColor (String rgbColor) {
        mStarColor = Color.parseColor(rgbColor);
        initStars();
        invalidate();
    }

    private void drawStar(Canvas canvas, int starPosition) {
        // The part of this star the rating covers; a rating of 3.4 at star index 3 gives 0.4.
        float fillPart = mRating - starPosition;
        Bitmap star = getRatedStar();
        // Only stars wholly below the rating take this branch; for a rating of 3, star index 2
        // fails the strict test but is still drawn full below with fillPart 1.
        if (starPosition + 1 < mRating) {
            canvas.drawBitmap(star, starPosition * star.getWidth(), 0, null);

        } else if (fillPart > 0.0F && fillPart <= 1.0F) {
            int w = star.getWidth();
            int h = star.getHeight();

            // With a 40 px star and fillPart 0.4, the left 16 px come from the filled image and
            // the remaining 24 px from the empty image at offset 16; each draw allocates new
            // cropped bitmaps.
            int imgW = (int) (w * fillPart);
            int rest = w - imgW;
            if (imgW > 0) {
                canvas.drawBitmap(Bitmap.createBitmap(star, 0, 0, imgW, h), starPosition * w, 0.0F, null);
            }
            if (rest > 0) {
                canvas.drawBitmap(Bitmap.createBitmap(mProgressBackground, imgW, 0, rest, h),
                        starPosition * w + imgW, 0.0F, null);
            }

        } else {
            // Stars at or past the rating (fillPart of 0 or less) are drawn empty.
            canvas.drawBitmap(mProgressBackground, starPosition * mProgressBackground.getWidth(), 0, null);
        }
    }

    private Bitmap getRatedStar() {
        return mRatingDrawable;
    }

    public int getNumStars() {
        return mNumStars;
    }

    public void setNumStars(int numStars) {
        mNumStars = numStars;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        setRating(rating, false, true);
    }

    /**
     * onChange decides whether the listener is told; touch handling passes false for tentative and
     * restored ratings.
     */
    void setRating(float rating, boolean fromUser, boolean onChange) {
        // Values above mNumStars are clamped, but there is no lower bound, so a negative rating
        // draws every star empty.
        if (rating > mNumStars) {
            mRating = mNumStars;
        } else {
            mRating = rating;
        }
        invalidate();

        if (onChange) {
            dispatchRatingChange(fromUser);
        }
    }

    /**
     * Once the bitmaps exist, the wanted size is one star width times the star count by one star
     * height, fitted to the parent's limits by resolveSizeAndState.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mProgressBackground != null) {
            final int w = mProgressBackground.getWidth() * mNumStars;
            final int h = mProgressBackground.getHeight();

            setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0), resolveSizeAndState(h, heightMeasureSpec, 0));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // Captures the rating only at the first event of a gesture, so it can be restored if
            // the tap is abandoned.
            if (!startTouch) {
                startPosition = (int) getRating();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch = true;
                    // With 40 px stars, x = 95 gives 2.375, which maps to star 3.
                    mSlidePosition = getRelativePosition(event.getX());
                    clikPosition = (int) mSlidePosition + 1;
                    setRating(clikPosition, false, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement is ignored; the rating stays at the pressed star until release.
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mSlidePosition = getRelativePosition(event.getX());
                    int position = (int) mSlidePosition + 1;
                    // A cancelled gesture restores the earlier rating without notifying the
                    // listener.
                    setRating(startPosition, false, false);
                    startTouch = false;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    mSlidePosition = getRelativePosition(event.getX());
                    position = (int) mSlidePosition + 1;
                    // An outside event over a star other than the pressed one abandons the tap and
                    // restores the earlier rating.
                    if (clikPosition != position) {
                        setRating(startPosition, false, false);
                        startTouch = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mSlidePosition = getRelativePosition(event.getX());
                    position = (int) mSlidePosition + 1;
                    // The rating is committed and reported only when the finger lifts over the
                    // star it pressed; otherwise the earlier rating comes back silently.
                    if (clikPosition == position) {
                        setRating(position, true, true);
                    } else {
                        setRating(startPosition, false, false);
                    }
                    startTouch = false;
                    break;
            }
        }
        // Reports the event as consumed even when the view is disabled.
        return true;
    }

    private float getRelativePosition(float absolutePosition) {
        // Turns x into a fractional 0-based star index clamped to 0 through mNumStars - 1, so
        // touches past either end land on the first or last star.
        return Math.min(Math.max(absolutePosition / mProgressBackground.getWidth(), 0), mNumStars - 1);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener onRatingBarChangeListener) {
        mOnRatingBarChangeListener = onRatingBarChangeListener;
    }

    public OnRatingBarChangeListener getOnRatingBarChangeListener() {
        return mOnRatingBarChangeListener;
    }

    void dispatchRatingChange(boolean fromUser) {
        if (mOnRatingBarChangeListener != null) {
            mOnRatingBarChangeListener.onRatingChanged(this, getRating(), fromUser);
        }
    }
}
