/*
 * Shows a single app-wide full-screen dialog that tracks a login or account-creation attempt. It
 * spins a progress wheel until an AuthorizationCompletedEvent arrives on EventBus, fades the wheel
 * out, then bounces in a result icon with text and buttons chosen by the dialog type and the
 * result status. The usual order is initialize(), then getInstance().show(), then a completion
 * event. The success flag set when the result appears decides which sticky
 * AuthorizationResultEvent code a cancel posts. The share and skip buttons post codes of their
 * own, while the try-again and cancel buttons only dismiss.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

import com.google.gson.Gson;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.ServerErrorResponse;
import us.elrotro.conferenceapp2.utils.CustomTypefaceSpan;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;

public class AuthorizationDialog {

    /**
     * Only LOGIN_TYPE is ever compared against, so any other type value takes the account-creation
     * branches, REGISTER_TYPE included.
     */
    public static final int LOGIN_TYPE = 1;
    public static final int REGISTER_TYPE = 2;

    private Dialog authorizationDialog;

    private ImageView resultIv;
    private CustomProgressWheel progress;
    private Button tryAgainBtn;
    private Button cancelBtn;
    private Button skipBtn;
    private Button shareBtn;
    private TextView resultTv;
    private TextView shareTv;
    private TextView successTv;
    /**
     * Stays null when no ConfigModel is found. The success branches check it to decide whether to
     * reveal the share text.
     */
    private SpannableString shareSpan;

    private View progressView;

    private Context context;
    private int color;
    private int type;
    /**
     * Written only when a result is shown, and read by the cancel listener. A cancel before any
     * result arrives, or after a failure, posts code 1. A cancel after a success posts code 2.
     */
    private boolean success = false;

    private Gson gson = new Gson();

    /**
     * Holds the latest dialog built by initialize(). It is null until the first initialize() call,
     * so getInstance() returns null before that.
     */
    private static AuthorizationDialog instance;

    /**
     * The instance registers itself on EventBus; a later initialize() unregisters the previous
     * instance first, so only the latest one reacts to a completion event.
     */
    private AuthorizationDialog(final Context context, int color, int type) {
        this.context = context;
        this.color = color;
        this.type = type;
        EventBus.getDefault().register(this);
        authorizationDialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);

        authorizationDialog.setContentView(R.layout.authorization_dialog);
        // Cancelable, so the back key cancels the dialog and runs the listener below. A plain
        // dismiss() from the buttons does not run an OnCancelListener and so posts no event.
        authorizationDialog.setCancelable(true);
        authorizationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (success) {
                    // Code 2 is the same code the skip button posts, so cancelling after a success
                    // acts like skipping.
                    EventBus.getDefault().postSticky(new AuthorizationResultEvent(2));
                } else {
                    EventBus.getDefault().postSticky(new AuthorizationResultEvent(1));
                }
            }
        });

        resultIv = (ImageView) authorizationDialog.findViewById(R.id.result_icon);
        progress = (CustomProgressWheel) authorizationDialog.findViewById(R.id.progress);
        progressView = authorizationDialog.findViewById(R.id.progress_view);
        shareTv = (TextView) authorizationDialog.findViewById(R.id.share_text);
        cancelBtn = (Button) authorizationDialog.findViewById(R.id.cancel_button);
        tryAgainBtn = (Button) authorizationDialog.findViewById(R.id.try_again_button);
        skipBtn = (Button) authorizationDialog.findViewById(R.id.skip_button);
        shareBtn = (Button) authorizationDialog.findViewById(R.id.share_button);
        resultTv = (TextView) authorizationDialog.findViewById(R.id.result_text);
        successTv = (TextView) authorizationDialog.findViewById(R.id.success_text);

        // When no configuration exists for the app id, the whole share-text block is skipped and
        // shareSpan stays null.
        ConfigModel configModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

        if(configModel != null) {

            // The format string gets the event name plus the website and hashtag. Missing values
            // are replaced by an empty string so the formatted text does not contain "null".
            String shareText = String.format(
                    context.getString(R.string.auth_share_after_reg_label),
                    configModel.getName(),
                    (configModel.getWebsite() != null)? configModel.getWebsite() : "",
                    (configModel.getHashtag() != null)? configModel.getHashtag() : "");

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.TRANSPARENT);
            shape.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), context.getResources().getColor(R.color.secondary_light_text_color));
            shape.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));
            shareTv.setBackground(shape);

            // The name must appear in the formatted text. Both spans cover its first occurrence,
            // e.g. a name of length 7 found at index 12 is styled over the range 12 to 19.
            String event_name = configModel.getName();
            shareSpan = new SpannableString(shareText);
            // Italic covers the whole text, while the regular typeface and colour spans below
            // cover only the name.
            shareSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, shareText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareSpan.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf")),
                    shareText.indexOf(event_name), shareText.indexOf(event_name) + event_name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.meetingapp_color)),
                    shareText.indexOf(event_name), shareText.indexOf(event_name) + event_name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareTv.setText(shareSpan);

        }

        // The constructor's color argument tints the texts and every part of the wheel.
        // setUpButtons() reads the same field, so the field must be assigned before that call.
        resultTv.setTextColor(color);
        successTv.setTextColor(color);
        progress.setBarColor(color);
        progress.setRimColor(color);
        progress.setTextColor(color);
        progress.setContourColor(color);

        setUpButtons();

        // Try again only closes the dialog. Because this is a dismiss and not a cancel, no
        // AuthorizationResultEvent is posted.
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticky posting keeps the event available for subscribers that register after it
                // is sent.
                EventBus.getDefault().postSticky(new AuthorizationResultEvent(3));
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new AuthorizationResultEvent(2));
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The wheel starts spinning on construction, and show() resets and spins it again on every
        // later display.
        progress.setProgress(0);
        progress.spin();

    }

    /**
     * Unregisters the previous dialog before building the new one, so only the newest instance
     * receives completion events. The old Dialog object is not dismissed here.
     */
    public static void initialize(Context context, int color, int type) {
        if (instance != null) EventBus.getDefault().unregister(instance);
        instance = new AuthorizationDialog(context, color, type);
    }

    public static boolean isInitialized() {
        return !(instance == null);
    }

    public static AuthorizationDialog getInstance() {
        return instance;
    }

    /**
     * Gives the try-again and share buttons an outline in the accent color with white fill, filled
     * with the accent color when pressed. Cancel and skip get the same look in gray. Every button
     * gets its own pair of shapes wrapped in a pressed-state drawable.
     */
    private void setUpButtons() {
        //Normal shape
        GradientDrawable shapeNormalTry = new GradientDrawable();
        shapeNormalTry.setShape(GradientDrawable.RECTANGLE);
        shapeNormalTry.setColor(Color.WHITE);
        shapeNormalTry.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), color);
        shapeNormalTry.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shapePressedTry = new GradientDrawable();
        shapePressedTry.setShape(GradientDrawable.RECTANGLE);
        shapePressedTry.setColor(color);
        shapePressedTry.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        shapePressedTry.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shapeNormalShare = new GradientDrawable();
        shapeNormalShare.setShape(GradientDrawable.RECTANGLE);
        shapeNormalShare.setColor(Color.WHITE);
        shapeNormalShare.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), color);
        shapeNormalShare.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shapePressedShare = new GradientDrawable();
        shapePressedShare.setShape(GradientDrawable.RECTANGLE);
        shapePressedShare.setColor(color);
        shapePressedShare.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        shapePressedShare.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // A ColorStateList picks the first row whose states match. The empty default row matches
        // every state, so it must stay last. Pressed, focused and selected give white text and
        // anything else gives the accent color.
        ColorStateList color_state_list_try = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, // state_pressed
                        new int[]{android.R.attr.state_focused}, // state_focused
                        new int[]{android.R.attr.state_selected}, // state_selected
                        new int[]{}  // default
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        color
                }
        );

        tryAgainBtn.setTextColor(color_state_list_try);
        shareBtn.setTextColor(color_state_list_try);

        //Normal shape
        GradientDrawable shapeNormalCancel = new GradientDrawable();
        shapeNormalCancel.setShape(GradientDrawable.RECTANGLE);
        shapeNormalCancel.setColor(Color.WHITE);
        shapeNormalCancel.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), context.getResources().getColor(R.color.gray_color));
        shapeNormalCancel.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shapePressedCancel = new GradientDrawable();
        shapePressedCancel.setShape(GradientDrawable.RECTANGLE);
        shapePressedCancel.setColor(context.getResources().getColor(R.color.gray_color));
        shapePressedCancel.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        shapePressedCancel.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shapeNormalSkip = new GradientDrawable();
        shapeNormalSkip.setShape(GradientDrawable.RECTANGLE);
        shapeNormalSkip.setColor(Color.WHITE);
        shapeNormalSkip.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), context.getResources().getColor(R.color.gray_color));
        shapeNormalSkip.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shapePressedSkip = new GradientDrawable();
        shapePressedSkip.setShape(GradientDrawable.RECTANGLE);
        shapePressedSkip.setColor(context.getResources().getColor(R.color.gray_color));
        shapePressedSkip.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        shapePressedSkip.setCornerRadius(context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // Same layout as the try/share list, with gray in place of the accent color for the
        // default row.
        ColorStateList color_state_list_cancel = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, // state_pressed
                        new int[]{android.R.attr.state_focused}, // state_focused
                        new int[]{android.R.attr.state_selected}, // state_selected
                        new int[]{}  // default
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        context.getResources().getColor(R.color.gray_color)
                }
        );

        cancelBtn.setTextColor(color_state_list_cancel);

        skipBtn.setTextColor(color_state_list_cancel);

        skipBtn.setBackground(new PressedEffectViewStateListDrawable(shapeNormalSkip, shapePressedSkip));

        shareBtn.setBackground(new PressedEffectViewStateListDrawable(shapeNormalShare, shapePressedShare));

        tryAgainBtn.setBackground(new PressedEffectViewStateListDrawable(shapeNormalTry, shapePressedTry));

        cancelBtn.setBackground(new PressedEffectViewStateListDrawable(shapeNormalCancel, shapePressedCancel));
    }

    /**
     * Checks this object's dialog field for null but then queries the dialog held by the static
     * instance, so the answer follows the current singleton.
     */
    public boolean isShowing() {
        return !(authorizationDialog == null || !instance.authorizationDialog.isShowing());
    }

    /**
     * Returns the dialog to its waiting state before showing it, so a reused dialog shows the
     * spinner again after an earlier result. All four buttons, the result icon and the detail text
     * are hidden, and the title depends on type.
     */
    public void show() {

        if (progress != null) {
            shareBtn.setVisibility(View.GONE);
            tryAgainBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            skipBtn.setVisibility(View.GONE);
            resultIv.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            if (type == LOGIN_TYPE)
                resultTv.setText(R.string.auth_authorization_dialog_login_title);
            else
                resultTv.setText(R.string.auth_authorization_dialog_create_account_title);
            successTv.setVisibility(View.GONE);

            progress.setProgress(0);
            progress.spin();
        }

        if (instance.authorizationDialog == null) return;

        // The isShowing() guard keeps a second show() from re-showing a dialog that is already
        // visible.
        if(!isShowing()) instance.authorizationDialog.show();
    }

    /**
     * EventBus 2 delivers posted AuthorizationCompletedEvent objects to this onEvent method
     * because the constructor registered the object.
     */
    public void onEvent(AuthorizationCompletedEvent event) {
        hideProgressAnimation(event.getResult());
    }

    /**
     * Starts the first stage of a two-stage animation chain. When the fade-out ends, the wheel is
     * hidden, stopped and reset, and only then does the result animation begin.
     */
    private void hideProgressAnimation(final AuthenticationResult result) {
        AnimationSet hideAnimation = CustomAnimationUtils.alphaAndHideAnimation();
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                progressView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setProgress(0);
                showResultAnimation(result);
            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
        });

        progressView.startAnimation(hideAnimation);
    }

    /**
     * Every text, button and icon change happens in onAnimationEnd. The bounce therefore plays
     * with whatever background the icon already had, and the new result appears once the bounce
     * finishes.
     */
    private void showResultAnimation(final AuthenticationResult result) {
        AnimationSet showAnimation = CustomAnimationUtils.alphaAndBounceAnimation();
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {

                if(type == LOGIN_TYPE) {
                    if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {
                        // Only a successful login reloads the configuration. A successful account
                        // creation below does not.
                        MainFragmentActivity.reloadConfiguration();
                        success = true;
                        resultTv.setText(R.string.auth_authorization_dialog_successfully_logged_in_msg);
                        shareBtn.setVisibility(View.VISIBLE);
                        skipBtn.setVisibility(View.VISIBLE);
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(context.getResources(), R.drawable.droid_shop_succes, color));
                        // The share text appears only when the constructor built it from a
                        // ConfigModel.
                        if(shareSpan != null) shareTv.setVisibility(View.VISIBLE);
                    } else {
                        success = false;
                        resultTv.setText(R.string.auth_authorization_dialog_login_failed_msg);
                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);
                        successTv.setVisibility(View.VISIBLE);
                        // For failure statuses other than these two, the detail text is made
                        // visible but not set here, so it shows whatever it last held.
                        if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD) {
                            successTv.setText(R.string.auth_authorization_dialog_login_bad_email);
                        } else if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST){
                            successTv.setText(R.string.auth_authorization_dialog_whitelist_error);
                        }
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(context.getResources(), R.drawable.droid_shop_fail, color));
                    }
                } else {
                    if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_SUCCESS) {
                        success = true;
                        resultTv.setText(R.string.auth_authorization_dialog_account_created_msg);
                        shareBtn.setVisibility(View.VISIBLE);
                        skipBtn.setVisibility(View.VISIBLE);
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(context.getResources(), R.drawable.droid_shop_succes, color));
                        if(shareSpan != null) shareTv.setVisibility(View.VISIBLE);
                    } else if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST) {
                        success = false;
                        resultTv.setText(R.string.auth_authorization_dialog_failed_to_create_account_msg);
                        resultIv.setVisibility(View.VISIBLE);
                        successTv.setVisibility(View.VISIBLE);
                        successTv.setText(R.string.auth_authorization_dialog_email_not_on_whitelist_msg);
                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(context.getResources(), R.drawable.droid_shop_fail, color));
                    } else if (result.getStatus() == AuthenticationStatus.AUTHENTICATION_USER_EXISTS) {
                        success = false;
                        resultTv.setText(R.string.auth_authorization_dialog_failed_to_create_account_msg);
                        resultIv.setVisibility(View.VISIBLE);
                        successTv.setVisibility(View.VISIBLE);
                        successTv.setText(R.string.auth_authorization_dialog_email_user_exists_msg);
                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(context.getResources(), R.drawable.droid_shop_fail, color));
                    } else {
                        success = false;
                        resultTv.setText(R.string.auth_authorization_dialog_failed_to_create_account_msg);
                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);
                        resultIv.setBackground(GraphicsUtils.maskingImageWithoutLayerDrawable(context.getResources(), R.drawable.droid_shop_fail, color));
                        if(result.getMessage() != null){
                            successTv.setVisibility(View.VISIBLE);
                            // The message is read as JSON. A message that is not valid JSON makes
                            // Gson throw inside this animation callback.
                            ServerErrorResponse.ErrorMessage errorMessage = gson.fromJson(result.getMessage(), ServerErrorResponse.ErrorMessage.class);

                            StringBuilder builder = new StringBuilder();
                            // Only password errors are used. With entries ["too short"], the text
                            // becomes the password label, a space, then "too short". Several
                            // entries are joined with no separator, so ["a","b"] gives "ab".
                            if(errorMessage.getPassword() != null && errorMessage.getPassword().size() > 0){
                                builder.append(context.getString(R.string.password));
                                builder.append(" ");
                                for(String str : errorMessage.getPassword()){
                                    builder.append(str);
                                }
                            }
                            if(builder.length() > 0){
                                successTv.setText(builder.toString());
                            } else {
                                // If the parsed message has no password entries, the raw message
                                // string is shown instead.
                                successTv.setText(result.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
        });

        // The icon is made visible right after its bounce starts, so it appears from the show()
        // state, where it is hidden.
        resultIv.startAnimation(showAnimation);
        resultIv.setVisibility(View.VISIBLE);
    }

    /**
     * Stops and resets the wheel even when the dialog is not showing, so a later show() starts
     * from zero.
     */
    public void dismiss() {
        if (instance.authorizationDialog == null) return;
        if (progress != null) {
            progress.stopSpinning();
            progress.setProgress(0);
        }
        if(isShowing()) instance.authorizationDialog.dismiss();
    }

}
