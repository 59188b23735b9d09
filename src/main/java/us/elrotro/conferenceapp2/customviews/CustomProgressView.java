/*
 * Shows a colored label holding the current value as a whole number, followed by a bar whose width
 * is value divided by max, times the width left beside the label. prepare builds both children
 * once from the constructors. onMeasure and setValue then each recompute the bar's width, height
 * and rounded gradient background from the shared mValue, mMax and maxWidth. maxWidth is known
 * only after a measure pass, so the setValue call at the end of prepare gives a zero-width bar
 * until onMeasure runs.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;

public class CustomProgressView extends LinearLayout {

    /**
     * Both start at -1 when the constructor gets no values; prepare sizes the label by digit count
     * only when mMax is not -1.
     */
    private float mMax = -1;
    private float mValue = -1;
    private CustomTextView mBlackLeftLabel;
    private View mProgressView;

    /**
     * Set only in onMeasure, so it stays at its default 0 until the first measure pass.
     */
    private float maxWidth;
    private int mColor = Color.RED;
    /**
     * Alpha 64 of 255 gives a translucent black used at the bottom edge of the bar gradient.
     */
    private int mShadowColor = Color.argb(64, 0, 0, 0);

    public CustomProgressView(Context context) {
        super(context);
        prepare();
    }

    public CustomProgressView(Context context, int color) {
        super(context);
        mColor = color;
        prepare();
    }

    public CustomProgressView(Context context, int barColor, float max, float value) {
        super(context);

        mColor = barColor;
        mMax = max;
        mValue = value;
        prepare();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bar may use the offered width minus the label; a 400 px spec with an 80 px label
        // leaves 320 px.
        maxWidth = MeasureSpec.getSize(widthMeasureSpec) - mBlackLeftLabel.getMeasuredWidth();

        ViewGroup.LayoutParams params = mProgressView.getLayoutParams();

        // For example, value 30 with max 120 and maxWidth 320 gives 0.25 * 320 = 80 px.
        final int width = (int) ((mValue / mMax) * maxWidth);

        // The int cast truncates, so a value of 7.9 is shown as "7".
        mBlackLeftLabel.setText((int) mValue + "");

        PaintDrawable pd = new PaintDrawable();
        // Bar height and corner radius follow the label height: a 40 px label gives a 20 px tall
        // bar with 10 px corners.
        final int radius = mBlackLeftLabel.getMeasuredHeight() / 4;
        final int progressHeight = mBlackLeftLabel.getMeasuredHeight() / 2;
        // The pairs run top-left, top-right, bottom-right, bottom-left, so only the right end is
        // rounded and the left edge sits flush against the label.
        pd.setCornerRadii(new float[]{0.0f, 0.0f, radius, radius, radius, radius, 0.0f, 0.0f});
        pd.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The vertical gradient keeps mColor for the first 90% of the bar height and
                // blends into the shadow color over the last 10%.
                return new LinearGradient(0, 0, 0, progressHeight, new int[]{mColor, mShadowColor}, new float[]{0.9f, 1.0f},
                        Shader.TileMode.REPEAT);
            }
        });

        // setBackground exists only from API 16, so older devices take the deprecated
        // setBackgroundDrawable path.
        if (Build.VERSION.SDK_INT < 16) {
            mProgressView.setBackgroundDrawable(pd);
        } else {
            mProgressView.setBackground(pd);
        }
        params.width = width;
        params.height = progressHeight;
        mProgressView.setLayoutParams(params);
    }

    /**
     * Only stores the color; the label keeps the background set in prepare, and the bar reads
     * mColor when its gradient shader is next built.
     */
    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Only stores the value; the bar width changes on the next setValue or measure pass.
     */
    public void setMax(int max) {
        mMax = max;

    }

    /**
     * Repeats the onMeasure work, but reuses the last maxWidth and label height instead of
     * measuring again.
     */
    public void setValue(float value) {
        mValue = value;

        ViewGroup.LayoutParams params = mProgressView.getLayoutParams();

        int width;

        width = (int) ((mValue / mMax) * maxWidth);
        mBlackLeftLabel.setText((int) mValue + "");

        PaintDrawable pd = new PaintDrawable();
        final int radius = mBlackLeftLabel.getMeasuredHeight() / 4;
        final int progressHeight = mBlackLeftLabel.getMeasuredHeight() / 2;
        pd.setCornerRadii(new float[]{0.0f, 0.0f, radius, radius, radius, radius, 0.0f, 0.0f});
        pd.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, progressHeight, new int[]{mColor, mShadowColor}, new float[]{0.9f, 1.0f},
                        Shader.TileMode.REPEAT);
            }
        });

        if (Build.VERSION.SDK_INT < 16) {
            mProgressView.setBackgroundDrawable(pd);
        } else {
            mProgressView.setBackground(pd);
        }
        params.width = width;
        params.height = progressHeight;
        mProgressView.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void prepare() {
        int p = GraphicsUtils.convertPixelsToDp(8, getContext());
        // Gives 8 units of top padding and five times that below the row.
        setPadding(0, p, 0, p * 5);

        mBlackLeftLabel = new CustomTextView(getContext());
        mProgressView = new View(getContext());

        // Clears old children so the row holds exactly the label followed by the bar.
        removeAllViews();
        setOrientation(HORIZONTAL);
        mBlackLeftLabel.setTextAppearance(getContext(), R.style.SmallLightTextView);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mBlackLeftLabel.setPadding(p, p, p, p);
        mBlackLeftLabel.setTextColor(Color.WHITE);
        mBlackLeftLabel.setIncludeFontPadding(false);

        mBlackLeftLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Fixes the label width from the digit count of mMax so it stays steady as the value
        // grows; a max of 150 has three digits and gives 4 times the text size.
        if (mMax != -1) {
            float textLen = mBlackLeftLabel.getTextSize();

            if (mMax > 999) {
                params.width = (int) (5 * textLen);
            } else if (mMax > 99) {
                params.width = (int) (4 * textLen);
            } else if (mMax > 9) {
                params.width = (int) (3 * textLen);
            } else {
                params.width = (int) (2 * textLen);
            }
        }

        mBlackLeftLabel.setLayoutParams(params);
        // The bar starts with height 0 and gets its real height from setValue or onMeasure.
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        mProgressView.setLayoutParams(params);

        mBlackLeftLabel.setBackgroundColor(mColor);

        addView(mBlackLeftLabel);
        addView(mProgressView);
        // Sets the label text at once, but maxWidth is still 0 here, so the bar width is 0.
        setValue(mValue);
    }

}
