/*
 * ImageView that turns each image it is given, from a resource, drawable, bitmap, URI or Picasso
 * load, into a CustomCircularDrawable. The drawable uses the border, spacing and accent options
 * read from XML attributes or set through the setters. Each setImage path builds a new drawable
 * with the options current at that moment and hands it to ImageView.setImageDrawable, so option
 * changes show only with the next image. It measures to whatever size the parent allows.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import us.elrotro.conferenceappdemo.R;

public class CustomCircularImageView extends ImageView implements Target {

    private int borderWidth;
    private int accentWidth;
    private int spacingWidth;
    private int accentIcon;

    private boolean isAccent;
    private boolean fillAccent;
    private boolean isGray;

    private Paint paint = new Paint();
    private Paint paintBorder;
    private Paint spacingColor;
    private Paint paintAccent;

    private int borderColor;
    private int canvasSize;
    private int res;

    private Drawable circularDrawable;

    public CustomCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; construction always goes through the two-argument
        // constructor.
        this(context, attrs);
    }

    public CustomCircularImageView(Context context) {
        this(context, null);
    }

    public CustomCircularImageView(Context context, AttributeSet attrs)  {
        super(context, attrs);

        paint.setAntiAlias(true);
        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintAccent = new Paint();
        paintAccent.setAntiAlias(true);
        spacingColor = new Paint();
        spacingColor.setAntiAlias(true);
        spacingColor.setColor(Color.WHITE);
        paintBorder.setStyle(Paint.Style.STROKE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCircularImageView, 0, 0);
        // These dimension resources are the defaults when the layout omits the attributes;
        // getDimension returns pixels, truncated by the cast.
        int borderWidth = (int) getResources().getDimension(com.meetingapplication.play.R.dimen.main_list_avatar_border_size);
        int spacingWidth = (int) getResources().getDimension(com.meetingapplication.play.R.dimen.main_list_avatar_spacing_size);
        int accentWidth = (int) getResources().getDimension(com.meetingapplication.play.R.dimen.main_list_avatar_accent_size);

        // Indices into the CustomCircularImageView styleable
        setBorderWidth(a.getDimensionPixelOffset(4, borderWidth));
        setBorderColor(a.getColor(2, -1));
        setSpacingWidth(a.getDimensionPixelOffset(3, spacingWidth));
        setFillAccent(a.getBoolean(5, true));
        // -1 for the accent icon means none; CustomCircularDrawable skips the icon for that value.
        setAccentIcon(a.getInteger(0, -1));
        setAccentWidth(a.getDimensionPixelOffset(1, accentWidth));
        setAccent(a.getBoolean(6, true));
        setGray(a.getBoolean(7, false));
        a.recycle();

        setLayerType(LAYER_TYPE_HARDWARE, null);

    }

    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }

    public void setAccent(boolean isAccent) { this.isAccent = isAccent; }

    /**
     * Like the other setters, this only stores the value: an image already shown keeps its old
     * border color until a setImage call rebuilds the drawable.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        if (paintBorder != null) {
            paintBorder.setColor(borderColor);
            paintAccent.setColor(borderColor);
        }
    }

    public void setAccentWidth(int accentWidth) {
        this.accentWidth = accentWidth;
    }

    public void setSpacingWidth(int spacingWidth) {
        this.spacingWidth = spacingWidth;
    }

    public void setAccentIcon(int accentIcon) {
        this.accentIcon = accentIcon;
    }

    public void setFillAccent(boolean fillAccent) {
        this.fillAccent = fillAccent;
    }

    public boolean isGray() {
        return isGray;
    }

    public void setGray(boolean gray) {
        isGray = gray;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpecWidth) {
        int result;
        int specModeWidth = MeasureSpec.getMode(measureSpecWidth);
        int specSizeWidth = MeasureSpec.getSize(measureSpecWidth);

        // AT_MOST is treated like EXACTLY, so wrap_content takes all the room the parent offers.
        if (specModeWidth == MeasureSpec.EXACTLY || specModeWidth == MeasureSpec.AT_MOST) {
            result = specSizeWidth;
        } else { // no measure spec -> 0 parent size in doubt
            result = canvasSize;
        }
        return result;
    }

    private int measureHeight(int measureSpecHeight) {
        int result;
        int specModeHeight = MeasureSpec.getMode(measureSpecHeight);
        int specSizeHeight = MeasureSpec.getSize(measureSpecHeight);
        if (specModeHeight == MeasureSpec.EXACTLY || specModeHeight == MeasureSpec.AT_MOST) {
            result = specSizeHeight;
        } else { // no measure spec -> 0 parent size in doubt
            result = canvasSize;
        }

        // Height is always two pixels more than the chosen size: an exact 48 gives width 48 and
        // height 50.
        result += 2;

        return result;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Resetting res lets a later setImageResource with the previously used id load again
        // instead of being skipped.
        res = 0;
        Bitmap bitmap = (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
        // A null drawable is ignored and the current image stays. Any drawable, bitmap-backed or
        // not, is redrawn at its intrinsic size into a new ARGB_8888 bitmap, so it needs a
        // positive intrinsic width and height.
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            // isClickable() is sampled now, so making the view clickable later does not give this
            // drawable press feedback.
            circularDrawable = CustomCircularDrawable.fromBitmap(getContext(), bitmap, borderWidth, borderColor, spacingWidth, accentWidth, accentIcon,
                    isAccent, fillAccent, isClickable(), isGray());
            super.setImageDrawable(circularDrawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        res = 0;
        // A null bitmap yields a null drawable, which clears the image.
        circularDrawable = CustomCircularDrawable.fromBitmap(getContext(), bitmap, borderWidth, borderColor, spacingWidth, accentWidth, accentIcon,
                isAccent, fillAccent, isClickable(), isGray());
        super.setImageDrawable(circularDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Repeated calls with the same id do nothing; setImageBitmap and setImageDrawable clear
        // res, so switching back to that id works.
        if (this.res != resId) {
            this.res = resId;
            // decodeResource returns null for resources it cannot decode as a bitmap, which leaves
            // the view empty.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), res);

            circularDrawable = CustomCircularDrawable.fromBitmap(getContext(), bitmap, borderWidth, borderColor, spacingWidth, accentWidth, accentIcon,
                    isAccent, fillAccent, isClickable(), isGray());
            super.setImageDrawable(circularDrawable);
        }

    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // ImageView loads the URI first, then setImageDrawable wraps its drawable. If loading
        // produced no drawable, nothing further changes.
        setImageDrawable(getDrawable());
    }

    @Override
    protected void onDetachedFromWindow() {
        circularDrawable = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setImageDrawable(placeHolderDrawable);
    }
}
