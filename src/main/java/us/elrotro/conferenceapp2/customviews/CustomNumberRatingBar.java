/*
 * A custom view that draws a row of star bitmaps filled up to a fractional rating and lets the
 * user tap a star to set a whole-number rating. initStars builds two parallel sets of five tinted
 * bitmaps, rated and background, and onDraw splices them per star according to mRating. onMeasure
 * and the touch handler size each star by the first background bitmap. A press previews a rating
 * at once and commits it, with a listener callback, only if the finger lifts over the same star;
 * otherwise the rating is rolled back to the value captured when the gesture began.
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

public class CustomNumberRatingBar extends View {

    /**
     * Rated bitmaps, one per star position 0 to 4, used for the filled part of each star.
     */
    private Bitmap[] mRatingDrawables;
    /**
     * Unrated bitmaps in the same order; element 0 also supplies the star width used for measuring
     * and for mapping a touch x to a star.
     */
    private Bitmap[] mProgressBackgrounds;
    /**
     * Stars drawn and measured; the bitmap arrays hold five, so positions past 4 reuse the first
     * bitmaps.
     */
    private int mNumStars = 5;
    private float mRating = 0.0f;
    /**
     * Tint passed to every masked bitmap; it stays 0 until setStarColor is called, and the
     * constructors build the bitmaps with whatever value it holds then.
     */
    private int mStarColor;

    /**
     * Touch x divided by the star width, clamped to the range 0 to mNumStars - 1.
     */
    private float mSlidePosition;
    /**
     * True while a press is tracked; when false, the next touch event snapshots the current rating
     * into startPosition.
     */
    private boolean startTouch = false;
    private OnRatingBarChangeListener mOnRatingBarChangeListener;

    /**
     * One-based star index under the initial press; the gesture commits only if it is lifted on
     * this same index.
     */
    private int clikPosition;
    /**
     * Rating to restore if the gesture is abandoned, truncated to an int, so a rating of 2.5 is
     * restored as 2.
     */
    private int startPosition;


    /**
     * A callback that notifies clients when the rating has been changed, either
     * by the user through a touch gesture or programmatically.
     */
    public interface OnRatingBarChangeListener {

        /**
         * Notification that the rating has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically. This will not be called continuously
         * while the user is dragging, only when the user finalizes a rating by
         * lifting the touch.
         * 
         * @param ratingBar The RatingBar whose rating has changed.
         * @param rating The current rating.
         * @param fromUser True if the rating change was initiated by a user's
         *            touch gesture.
         */
        void onRatingChanged(CustomNumberRatingBar ratingBar, float rating, boolean fromUser);
    };

    public CustomNumberRatingBar(Context context) {
        super(context);
        init(context);
    }

    public CustomNumberRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomNumberRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 1 of the CustomRatingBar styleable is read as the initial rating, defaulting to -1
        // when absent.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar, defStyle, 0);

        final float rating = a.getFloat(1, -1);
        a.recycle();

        // setRating runs before init, so no bitmaps exist yet; it also tries to notify, but no
        // listener can be set at this point.
        setRating(rating);
        init(context);
    }

    private void init(Context context) {
        initStars();
    }

    /**
     * Init star drawables by mask color
     */
    private void initStars() {

        Resources res = getResources();

        // Both arrays are rebuilt together on every call so that index i of each holds the same
        // star shape.
        mRatingDrawables = new Bitmap[] {
                
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_01_02, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_02_02, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_03_02, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_04_02, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_05_02, mStarColor),

        };

        mProgressBackgrounds = new Bitmap[] {

                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_01_01, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_02_01, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_03_01, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_04_01, mStarColor),
                GraphicsUtils.maskingImageWithoutLayer(res, com.meetingapplication.play.R.drawable.droid_rate_05_01, mStarColor),
        };

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        for(int i = 0; i < mNumStars; i++) {
            drawStar(canvas, i);
        }
    }

    /**
     * Set star color
     * 
     * @param colorRes color value
     */
    public void setStarColor(int colorRes) {
        mStarColor = colorRes;
        initStars();
        invalidate();
    }

    /**
     * Set star color
     * 
     * @param color color string parsed by {@link Color#parseColor(String)}
     */
    public void setStarColor(String color) {
        mStarColor = Color.parseColor(color);
        initStars();
        invalidate();
    }

    private void drawStar(Canvas canvas, int number) {
        
        // How much of this star the rating covers: with a rating of 2.5, star 1 gets 1.5, star 2
        // gets 0.5 and star 3 gets -0.5.
        float tmp = (float) mRating - (float) number;
        Bitmap star = getRatedStar(number);
        Bitmap background = getProgressStar(number);
        
        // A star fully covered by the rating, tmp of 1 or more, is drawn fully rated.
        if(tmp >= 1) {
            
            // Each star is offset by its index times its own bitmap width, along the top edge.
            canvas.drawBitmap(star, number * star.getWidth(), 0, null);
            
        } else if(tmp > 0 && tmp <= 1) {
            
            // partially rated star: left part rated, right part background
            int width = star.getWidth();
            int height = star.getHeight();

            // Reached for tmp between 0 and 1; with a 40 px star and tmp 0.5, backgroundWdith is
            // 20 px cut from the rated image and starWidth the remaining 20 px cut from the
            // background.
            int backgroundWdith = (int) ((float) star.getWidth() * tmp);
            int starWidth = (int) ((float) width - backgroundWdith);

            // This guard keeps createBitmap from getting a zero width, which happens when tmp
            // times the width truncates to 0.
            if(backgroundWdith > 0) {
                Bitmap tempBckStar = Bitmap.createBitmap(star, 0, 0, backgroundWdith, height);
                canvas.drawBitmap(tempBckStar, number * width, 0, null);
            }

            if(starWidth > 0) {
                // The crop starts at backgroundWdith so the background piece lines up right after
                // the rated piece.
                Bitmap tempStar = Bitmap.createBitmap(background, backgroundWdith, 0, starWidth,
                        height);
                canvas.drawBitmap(tempStar, number * width + backgroundWdith, 0, null);
            }
        } else {
            
            // Reached for stars at or beyond the rating.
            canvas.drawBitmap(background, number * background.getWidth(), 0, null);
        } 
    }

    /**
     * Return rated star in given position
     */
    private Bitmap getRatedStar(int number) {
        // Indices 0 to 4 map to their own bitmap; any other index falls back to the first one, and
        // getProgressStar does the same for backgrounds.
        switch(number) {
            case 0:
                return mRatingDrawables[0];
            case 1:
                return mRatingDrawables[1];
            case 2:
                return mRatingDrawables[2];
            case 3:
                return mRatingDrawables[3];
            case 4:
                return mRatingDrawables[4];
            default:
                return mRatingDrawables[0];
        }

    }

    /**
     * Return star background at given position
     */
    private Bitmap getProgressStar(int number) {

        switch(number) {
            case 0:
                return mProgressBackgrounds[0];
            case 1:
                return mProgressBackgrounds[1];
            case 2:
                return mProgressBackgrounds[2];
            case 3:
                return mProgressBackgrounds[3];
            case 4:
                return mProgressBackgrounds[4];
            default:
                return mProgressBackgrounds[0];
        }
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

    void setRating(float rating, boolean fromTouch, boolean notify) {

        // Only the upper bound is clamped: 7 with five stars becomes 5, while lower values are
        // stored as given.
        if(rating > mNumStars) {
            mRating = mNumStars;
        } else {
            mRating = rating;
        }

        // The view redraws whether or not the listener is notified; setRating(float) notifies with
        // fromUser false.
        invalidate();
        if(notify) {
            dispatchRatingChange(fromTouch);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without the bitmaps, the size chosen by super.onMeasure is kept.
        if(mProgressBackgrounds != null) {

            Bitmap a = mProgressBackgrounds[0];

            // Desired size is one row of stars: five stars 40 px wide ask for 200 px, which
            // resolveSizeAndState then fits to the parent's constraints.
            int width = mNumStars * a.getWidth();
            int h = a.getHeight();

            width = resolveSizeAndState(width, widthMeasureSpec, 0);
            h = resolveSizeAndState(h, heightMeasureSpec, 0);

            setMeasuredDimension(width, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(isEnabled()) {

            // Snapshot is taken only between gestures, so the preview set on press does not
            // overwrite the value to roll back to.
            if(!startTouch) {
                startPosition = (int) getRating();
            }

            switch(event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    startTouch = true;

                    mSlidePosition = getRelativePosition(event.getX());

                    // One-based star under the finger: x of 90 with 40 px stars gives 2.25, so
                    // star 3, shown at once without notifying.
                    clikPosition = (int) mSlidePosition + 1;
                    setRating(clikPosition, false, false);

                    break;
                case MotionEvent.ACTION_MOVE:
                    
                    mSlidePosition = getRelativePosition(event.getX());
                    int position = (int) mSlidePosition + 1;

                    // Leaving the pressed star reverts to the snapshot; clikPosition is kept, so
                    // moving back and lifting on the original star still commits.
                    if(clikPosition != position) {
                        setRating(startPosition, false, false);
                        startTouch = false;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    mSlidePosition = getRelativePosition(event.getX());
                    position = (int) mSlidePosition + 1;

                    // This is the only place a touch notifies the listener, with fromTouch true.
                    if(clikPosition == position) {
                        setRating(position, true, true);
                    } else {
                        setRating(startPosition, false, false);
                    }

                    startTouch = false;
                    break;

                // Outside and cancel events both revert silently and end the gesture.
                case MotionEvent.ACTION_OUTSIDE:
                    mSlidePosition = getRelativePosition(event.getX());
                    setRating(startPosition, false, false);

                    startTouch = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mSlidePosition = getRelativePosition(event.getX());
                    setRating(startPosition, false, false);

                    startTouch = false;
                    break;

            }
        }

        // Events are consumed even when the view is disabled.
        return true;
    }

    /**
     * Return star index relative to the touch x coordinate
     */
    private float getRelativePosition(float x) {

        Bitmap a = mProgressBackgrounds[0];
        // For example, x of 250 with 40 px stars and five stars gives 6.25, clamped to 4, so a
        // press past the row selects the last star.
        float position = x / (float) a.getWidth();

        position = Math.max(position, 0);
        return Math.min(position, mNumStars - 1);
    }

    /**
     * Define a callback that will be invoked when the rating has changed.
     * 
     * @param listener The callback that will run.
     */
    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        mOnRatingBarChangeListener = listener;
    }

    /**
     * @return The listener (may be null) that is listening for rating change
     *         events.
     */
    public OnRatingBarChangeListener getOnRatingBarChangeListener() {
        return mOnRatingBarChangeListener;
    }

    void dispatchRatingChange(boolean fromTouch) {
        // Without a listener the change is only drawn.
        if(mOnRatingBarChangeListener != null) {
            mOnRatingBarChangeListener.onRatingChanged(this, getRating(), fromTouch);
        }
    }

}
