/*
 * Shows a full-screen photo booth dialog that spins a progress wheel while a photo uploads, then
 * animates in a success or failure result and reports the user's choice as a ShareResultEvent code
 * on the default EventBus. initialize creates one shared instance and getInstance returns it. show
 * resets the views to the uploading state, and an UploadPhotoCompleteEvent runs
 * hideProgressAnimation and then showResultAnimation. The success flag is set only when the result
 * animation ends, and it decides which code a cancel posts. dismiss unregisters the instance from
 * the bus, so a dismissed instance receives no further upload events.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.utils.CustomTypefaceSpan;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;
import us.elrotro.conferenceappdemo.BuildConfig;

public class ShareDialog {
    /**
     * Shared instance that each initialize call replaces; it is null until the first call, so
     * getInstance can return null.
     */
    private static ShareDialog instance;

    private Dialog shareDialog;
    private Context context;
    private Button cancelBtn, tryAgainBtn, skipBtn, shareBtn;
    private TextView resultTv, successTv, shareTv;
    private ImageView resultIv;
    private CustomProgressWheel progress;
    private View progressView;
    /**
     * True only after a successful upload's result animation ends; show and a failed result reset
     * it to false, and the cancel listener reads it.
     */
    private boolean success = false;
    /**
     * Styled share prompt; it stays null when no ConfigModel is found, and on success shareTv is
     * made visible only when this is non-null.
     */
    private SpannableString shareSpan;
    /**
     * Accent colour for the result texts, the progress wheel, the try-again and share buttons and
     * the tinted result icons.
     */
    private int color;

    public ShareDialog(Context context, int color) {
        this.context = context;
        this.color = color;
        // Registers at construction so onEvent(UploadPhotoCompleteEvent) can be delivered; dismiss
        // is the only place that unregisters.
        EventBus.getDefault().register(this);
        shareDialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        shareDialog.setContentView(R.layout.photo_booth_share_dialog_layout);
        shareDialog.setCancelable(true);
        // On a back press or outside touch, posts code 2 after a successful upload and code 1
        // otherwise, the same codes the skip and cancel buttons post. Unlike the cancel button it
        // does not call dismiss, so the instance stays registered on the bus.
        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (success) {
                    EventBus.getDefault().post(new ShareResultEvent(2));
                } else {
                    EventBus.getDefault().post(new ShareResultEvent(1));
                }
            }
        });
        resultIv = (ImageView) shareDialog.findViewById(R.id.result_icon);
        progress = (CustomProgressWheel) shareDialog.findViewById(R.id.progress);
        progressView = shareDialog.findViewById(R.id.progress_view);
        shareTv = (TextView) shareDialog.findViewById(R.id.share_text);
        cancelBtn = (Button) shareDialog.findViewById(R.id.cancel_button);
        tryAgainBtn = (Button) shareDialog.findViewById(R.id.try_again_button);
        skipBtn = (Button) shareDialog.findViewById(R.id.skip_button);
        shareBtn = (Button) shareDialog.findViewById(R.id.share_button);
        resultTv = (TextView) shareDialog.findViewById(R.id.result_text);
        successTv = (TextView) shareDialog.findViewById(R.id.success_text);

        // The share prompt is built only when a ConfigModel exists for this app id; otherwise
        // shareSpan stays null and shareTv is left untouched.
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (configModel != null) {
            String text;
            // White-label builds use a separate string resource; both are formatted with the
            // hashtag, or with an empty string when the config has none.
            if (!BuildConfig.IS_WHITE_LABEL) {
                text = String.format(context.getString(R.string.photo_booth_share_dialog_after_share_label),
                        configModel.getHashtag() != null ? configModel.getHashtag() : "");
            } else {
                text = String.format(context.getString(R.string.photo_booth_share_dialog_after_share_label_white_label),
                        configModel.getHashtag() != null ? configModel.getHashtag() : "");
            }


            // Transparent rounded rectangle outlined in the secondary light text colour, used as
            // the frame of the share prompt.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.TRANSPARENT);
            gd.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                    context.getResources().getColor(R.color.secondary_light_text_color));
            gd.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));
            // setBackground exists only from API 16; older versions use the deprecated
            // setBackgroundDrawable. Every background in this class uses the same split.
            if (Build.VERSION.SDK_INT >= 16) {
                shareTv.setBackground(gd);
            } else {
                shareTv.setBackgroundDrawable(gd);
            }

            // boldText is the event name; if getName() returns null, the name styling below is
            // skipped.
            String boldText = configModel.getName();
            shareSpan = new SpannableString(text);
            // Italic covers the whole text; the spans below are layered over part of it.
            shareSpan.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only the first occurrence of the name is styled, because indexOf returns the first
            // match. For example, with text "Join Expo today" and name "Expo", indexOf gives 5 and
            // the spans cover indices 5 up to, but not including, 9. If the name is absent, the
            // text stays plain italic.
            if (boldText != null && text.contains(boldText)) {
                // Loads Roboto-Regular from the app assets and applies it to the name's range.
                shareSpan.setSpan(new CustomTypefaceSpan("",
                        Typeface.createFromAsset(
                                context.getAssets(),
                                "fonts/Roboto-Regular.ttf")), text.indexOf(boldText), text.indexOf(boldText) + boldText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colours the same range with meetingapp_color so the name stands out from the
                // italic text.
                shareSpan.setSpan(new ForegroundColorSpan(context.getResources().
                                        getColor(R.color.meetingapp_color)),
                        text.indexOf(boldText), text.indexOf(boldText) + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            shareTv.setText(shareSpan);
        }

        // Tints the result and success texts and all four progress wheel colours with the accent
        // colour.
        resultTv.setTextColor(color);
        successTv.setTextColor(color);
        progress.setBarColor(color);
        progress.setRimColor(color);
        progress.setTextColor(color);
        progress.setContourColor(color);

        setUpButtons();
        // Try again does not post straight away; tryAgainAnimation posts code 4 only after its
        // second animation ends.
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainAnimation();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts code 3 and leaves the dialog open; this listener does not dismiss it.
                EventBus.getDefault().post(new ShareResultEvent(3));
            }
        });
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts code 2 without dismissing, as the share button does.
                EventBus.getDefault().post(new ShareResultEvent(2));
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is the only button that dismisses the dialog, which also unregisters the
                // instance from the bus.
                EventBus.getDefault().post(new ShareResultEvent(1));
                dismiss();
            }
        });

        // The wheel starts spinning at construction, before show is ever called.
        progress.setProgress(0);
        progress.spin();
    }

    /**
     * Switches the failure view back to the uploading view. It fades out the result icon, then
     * bounces the progress view in, and posts code 4 only when that bounce finishes. Chaining
     * through animation listeners means code 4 is posted only after the icon is gone and the
     * uploading text is in place.
     */
    private void tryAgainAnimation() {
        AnimationSet animationSet = CustomAnimationUtils.alphaAndHideAnimation();

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removed only after the fade ends, so the icon stays visible for the whole hide
                // animation.
                resultIv.setVisibility(View.GONE);

                AnimationSet nextAnimationSet = CustomAnimationUtils.alphaAndBounceAnimation();

                nextAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resultTv.setText(R.string.photo_booth_share_dialog_uploading_photo);
                        EventBus.getDefault().post(new ShareResultEvent(4));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                progressView.startAnimation(nextAnimationSet);
                // Made visible right after the animation starts; hideProgressAnimation had set it
                // to GONE.
                progressView.setVisibility(View.VISIBLE);

                // Restarts the wheel that hideProgressAnimation stopped.
                progress.spin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        resultIv.startAnimation(animationSet);
        // Both failure buttons are hidden at once, so they cannot be pressed again during the
        // animations.
        tryAgainBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
    }

    /**
     * Builds normal and pressed backgrounds for all four buttons: try again and share use the
     * accent colour, while cancel and skip use gray_color. Each normal state is a white fill with
     * a coloured stroke, and each pressed state inverts this to a coloured fill with a white
     * stroke.
     */
    private void setUpButtons() {
        GradientDrawable tryAgainBackgroundNormal = new GradientDrawable();
        tryAgainBackgroundNormal.setShape(GradientDrawable.RECTANGLE);
        tryAgainBackgroundNormal.setColor(Color.WHITE);
        tryAgainBackgroundNormal.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                color);
        tryAgainBackgroundNormal.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable tryAgainBackgroundPresseed = new GradientDrawable();
        tryAgainBackgroundPresseed.setShape(GradientDrawable.RECTANGLE);
        tryAgainBackgroundPresseed.setColor(color);
        tryAgainBackgroundPresseed.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                Color.WHITE);
        tryAgainBackgroundPresseed.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shareBackgroundNormal = new GradientDrawable();
        shareBackgroundNormal.setShape(GradientDrawable.RECTANGLE);
        shareBackgroundNormal.setColor(Color.WHITE);
        shareBackgroundNormal.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                color);
        shareBackgroundNormal.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shareBackgroundPresseed = new GradientDrawable();
        shareBackgroundPresseed.setShape(GradientDrawable.RECTANGLE);
        shareBackgroundPresseed.setColor(color);
        shareBackgroundPresseed.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                Color.WHITE);
        shareBackgroundPresseed.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // ColorStateList picks the first state set that matches, so the empty set must stay last
        // as the fallback. Text is white when pressed, focused or selected, and takes the accent
        // colour otherwise.
        ColorStateList buttonTextColorState = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        color,
                }
        );
        tryAgainBtn.setTextColor(buttonTextColorState);
        shareBtn.setTextColor(buttonTextColorState);


        GradientDrawable cancelBackgroundNormal = new GradientDrawable();
        cancelBackgroundNormal.setShape(GradientDrawable.RECTANGLE);
        cancelBackgroundNormal.setColor(Color.WHITE);
        cancelBackgroundNormal.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                context.getResources().getColor(R.color.gray_color));
        cancelBackgroundNormal.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable cancelBackgroundPresseed = new GradientDrawable();
        cancelBackgroundPresseed.setShape(GradientDrawable.RECTANGLE);
        cancelBackgroundPresseed.setColor(context.getResources().getColor(R.color.gray_color));
        cancelBackgroundPresseed.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                Color.WHITE);
        cancelBackgroundPresseed.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable skipBackgroundNormal = new GradientDrawable();
        skipBackgroundNormal.setShape(GradientDrawable.RECTANGLE);
        skipBackgroundNormal.setColor(Color.WHITE);
        skipBackgroundNormal.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                context.getResources().getColor(R.color.gray_color));
        skipBackgroundNormal.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable skipBackgroundPresseed = new GradientDrawable();
        skipBackgroundPresseed.setShape(GradientDrawable.RECTANGLE);
        skipBackgroundPresseed.setColor(context.getResources().getColor(R.color.gray_color));
        skipBackgroundPresseed.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                Color.WHITE);
        skipBackgroundPresseed.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // Same order and rule as above, with gray_color as the fallback text colour for cancel and
        // skip.
        ColorStateList buttonTextColorState2 = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        context.getResources().getColor(R.color.gray_color),
                }
        );
        cancelBtn.setTextColor(buttonTextColorState2);
        skipBtn.setTextColor(buttonTextColorState2);

        //Set background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Each wrapper receives the normal drawable first and the pressed drawable second.
            skipBtn.setBackground(new PressedEffectViewStateListDrawable(skipBackgroundNormal, skipBackgroundPresseed));
            shareBtn.setBackground(new PressedEffectViewStateListDrawable(shareBackgroundNormal, shareBackgroundPresseed));
            tryAgainBtn.setBackground(new PressedEffectViewStateListDrawable(tryAgainBackgroundNormal, tryAgainBackgroundPresseed));
            cancelBtn.setBackground(new PressedEffectViewStateListDrawable(cancelBackgroundNormal, cancelBackgroundPresseed));
        } else {
            skipBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(skipBackgroundNormal, skipBackgroundPresseed));
            shareBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(shareBackgroundNormal, shareBackgroundPresseed));
            tryAgainBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(tryAgainBackgroundNormal, tryAgainBackgroundPresseed));
            cancelBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(cancelBackgroundNormal, cancelBackgroundPresseed));
        }
    }

    /**
     * Replaces any earlier instance with a new one built from this context and colour; this method
     * does not dismiss or unregister the earlier instance.
     */
    public static void initialize(Context context, int color) {
        instance = new ShareDialog(context, color);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static ShareDialog getInstance() {
        return instance;
    }

    /**
     * Returns false when this object's dialog is null; otherwise it asks the shared instance's
     * dialog, which is the same dialog when this object is the current instance.
     */
    public boolean isShowing() {
        if (shareDialog == null) {
            return false;
        }

        return instance.shareDialog.isShowing();
    }

    /**
     * Resets to the uploading state on every call: success is cleared, all buttons, the result
     * icon and the success text are hidden, and the wheel restarts from 0. The dialog is shown
     * only if it is not already on screen, so a second call only resets the views.
     */
    public void show() {
        success = false;
        if (progress != null) {
            shareBtn.setVisibility(View.GONE);
            tryAgainBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            skipBtn.setVisibility(View.GONE);
            resultIv.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            resultTv.setText(R.string.photo_booth_share_dialog_uploading_photo);
            successTv.setVisibility(View.GONE);
            progress.setProgress(0);
            progress.spin();
        }

        if (instance.shareDialog == null) {
            return;
        }

        if (!isShowing()) {
            instance.shareDialog.show();
        }
    }

    /**
     * EventBus 2 delivers to methods named onEvent according to their parameter type. This one
     * starts the chain hideProgressAnimation, then showResultAnimation, with the upload outcome.
     */
    public void onEvent(UploadPhotoCompleteEvent event) {
        hideProgressAnimation(event.isResult());
    }

    /**
     * Fades the progress view out. Only when the fade ends does it hide the view, stop and zero
     * the wheel and start the result animation, so the two animations never overlap.
     */
    private void hideProgressAnimation(final boolean result) {
        AnimationSet animationSet = CustomAnimationUtils.alphaAndHideAnimation();

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setProgress(0);
                showResultAnimation(result);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        progressView.startAnimation(animationSet);
    }

    /**
     * Bounces the result icon in; the texts, buttons, icon image and success flag are set only at
     * the end of the bounce. Success shows share and skip, the success drawable and the likes
     * text, while failure shows try again and cancel with the fail drawable. Both drawables are
     * masked with the accent colour.
     */
    private void showResultAnimation(final boolean result) {
        AnimationSet animationSet = CustomAnimationUtils.alphaAndBounceAnimation();

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (result) {
                    // Set at the end of the animation rather than when the event arrives, so a
                    // back press during the bounce still posts code 1.
                    success = true;
                    resultTv.setText(R.string.photo_booth_share_dialog_photo_succesfully_uploaded);
                    shareBtn.setVisibility(View.VISIBLE);
                    skipBtn.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(
                                context.getResources(),
                                R.drawable.droid_shop_succes,
                                color
                        ));
                    } else {
                        resultIv.setBackgroundDrawable(GraphicsUtils.maskingImageWithoutLayerDrawable(
                                context.getResources(),
                                R.drawable.droid_shop_succes,
                                color
                        ));
                    }
                    successTv.setVisibility(View.VISIBLE);
                    successTv.setText(R.string.photo_booth_share_dialog_likes_award_label);
                    // The share prompt appears only when the constructor built it from a
                    // ConfigModel.
                    if (shareSpan != null) {
                        shareTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    success = false;
                    resultTv.setText(R.string.photo_booth_share_dialog_failed_to_upload_photo);
                    tryAgainBtn.setVisibility(View.VISIBLE);
                    successTv.setVisibility(View. GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(
                                context.getResources(),
                                R.drawable.droid_shop_fail,
                                color
                        ));
                    } else {
                        resultIv.setBackgroundDrawable(GraphicsUtils.maskingImageWithoutLayerDrawable(
                                context.getResources(),
                                R.drawable.droid_shop_fail,
                                color
                        ));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        resultIv.startAnimation(animationSet);
        // Shown right after the animation starts, as in tryAgainAnimation.
        resultIv.setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters from the bus first, so upload events stop reaching this instance even when the
     * dialog is null or already hidden. The isRegistered check makes a second dismiss skip the
     * unregister.
     */
    public void dismiss() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (instance.shareDialog == null) {
            return;
        }
        // Stops and zeroes the wheel before the dialog hides; show restarts it.
        if (progress != null) {
            progress.stopSpinning();
            progress.setProgress(0);
        }

        if (isShowing()) {
            instance.shareDialog.dismiss();
        }
    }
}
