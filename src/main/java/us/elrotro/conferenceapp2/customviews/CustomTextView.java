/*
 * TextView whose typeface is chosen by a small integer code, taken either from the CustomTextView
 * styleable attribute in XML or from a setFont call. Each constructor reads that code, or uses -1
 * when there is none, and hands it to setFont. setFont maps codes 1 to 12 to font asset files and
 * any other code to the default typeface. A static batStyle switch, shared by every instance,
 * makes onDraw render the text rotated 180 degrees.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import us.elrotro.conferenceappdemo.R;

public class CustomTextView extends TextView {

    /**
     * Static, so it affects every instance; a view already on screen shows the change only when it
     * next draws.
     */
    public static boolean batStyle = false;

    /**
     * Codes 1 to 12 are the only values setFont maps to asset fonts; the comment after each gives
     * its asset path.
     */
    public static final int FONT_ROBOTO_REGULAR = 1;   //fonts/Roboto-Regular.ttf
    public static final int FONT_ROBOTO_LIGHT = 2;   //fonts/Roboto-Light.ttf
    public static final int FONT_ROBOTO_MEDIUM = 3;   //fonts/Roboto-Medium.ttf

    public static final int FONT_ROBOTO_CONDENSED = 4;   //fonts/RobotoCondensed-Regular.ttf
    public static final int FONT_ROBOTO_SLAB_LIGHT = 5;   //fonts/RobotoSlab-Light.ttf
    public static final int FONT_ROBOTO_SLAB_REGULAR = 6;   //fonts/RobotoSlab-Regular.ttf
    public static final int FONT_ROBOTO_CONDENSED_BOLD = 7;   //fonts/RobotoCondensed-Bold.ttf

    public static final int FONT_ANTONIO_BOLD = 8;   //fonts/Antonio-Bold.ttf
    public static final int FONT_ANTONIO_LIGHT = 9;   //fonts/Antonio-Light.ttf
    public static final int FONT_ANTONIO_REGULAR = 10;   //fonts/Antonio-Regular.ttf

    public static final int FONT_MONTSERRAT_LIGHT = 11;   //fonts/Montserrat-Light.otf
    public static final int FONT_MONTSERRAT_REGULAR = 12;   //fonts/Montserrat-Regular.otf


    /**
     * Holds the typeface last applied by setFont.
     */
    private Typeface mFont;

    public CustomTextView(Context context) {
        super(context);
        prepare();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepare(attrs, defStyle);
    }

    private void prepare(AttributeSet attrs, int defStyle) {
        final int defaultFontStyle = -1;
        // Used by the three-argument constructor; defStyle is passed as the default style
        // attribute.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyle, 0);
        // index of the font style attribute in the CustomTextView styleable
        int fontStyle = typedArray.getInt(0, defaultFontStyle);
        typedArray.recycle();

        setFont(fontStyle);
    }

    private void prepare(Context context, AttributeSet attrs) {
        // Used by the two-argument constructor, with no default style; a missing attribute yields
        // -1.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int fontStyle = typedArray.getInt(0, -1);
        typedArray.recycle();

        setFont(fontStyle);
    }

    /**
     * Each call loads the font from assets again; any code outside 1 to 12, including the -1 used
     * when unset, falls back to Typeface.DEFAULT.
     */
    public void setFont(int font) {
        switch (font) {
            case FONT_ROBOTO_REGULAR:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
                break;

            case FONT_ROBOTO_LIGHT:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
                break;

            case FONT_ROBOTO_MEDIUM:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
                break;

            case FONT_ROBOTO_CONDENSED:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                break;

            case FONT_ROBOTO_SLAB_LIGHT:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoSlab-Light.ttf");
                break;

            case FONT_ROBOTO_SLAB_REGULAR:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoSlab-Regular.ttf");
                break;

            case FONT_ROBOTO_CONDENSED_BOLD:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                break;

            case FONT_ANTONIO_BOLD:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Antonio-Bold.ttf");
                break;

            case FONT_ANTONIO_LIGHT:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Antonio-Light.ttf");
                break;

            case FONT_ANTONIO_REGULAR:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Antonio-Regular.ttf");
                break;

            case FONT_MONTSERRAT_LIGHT:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Light.otf");
                break;

            case FONT_MONTSERRAT_REGULAR:
                mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.otf");
                break;

            default:
                mFont = Typeface.DEFAULT;
                break;
        }

        setTypeface(mFont);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (batStyle) {
            // Saving and restoring keeps the rotation from affecting anything drawn on this canvas
            // afterwards.
            canvas.save();

            float centerY = getHeight() / 2.0F;
            // Rotating about the view's center keeps the flipped text inside the same bounds.
            canvas.rotate(180.0f, getWidth() / 2.0F, centerY); // flips it 'upside down'
            super.onDraw(canvas);

            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Views created in code without attributes start with the default typeface.
     */
    private void prepare() {
        setFont(-1);
    }
}
