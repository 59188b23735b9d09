/*
 * Lets the signed-in user edit their profile, fed by the user held in MainUserModel. setUp fills
 * the name, organization, role and bio fields, shows check or error icons beside the first three,
 * and wires the photo and social account checkboxes. A photo picked from the gallery or camera
 * comes back through the image chooser callbacks and is saved by SaveUserBitmapAsycTask. The saved
 * path is kept in the photo view's tag and the decoded image in the bitmap field until the update
 * button is pressed. Social connect and disconnect events from the EventBus refresh the
 * checkboxes, may prefill empty fields, and call updateProfile at once. updateProfile sends
 * everything in an UpdateUserProfileAsyncTask, may then upload the photo, posts a sticky
 * ProfileChangedEvent and leaves through onBackPressed, which restarts MotherActivity.
 */
package us.elrotro.conferenceapp2.module.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.linkedin.platform.LISessionManager;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginHelper;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.ImageChooserManagerFix;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.SaveUserBitmapAsycTask;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;

/**
 * Implements ImageChooserListener so the chooser library reports a picked or captured image
 * through onImageChosen and failures through onError. The activity stays registered on the default
 * EventBus from onCreate until onDestroy.
 */
public class MainUserEditProfileActivity extends BaseActivity implements ImageChooserListener {
    public static final String TAG = MainUserEditProfileActivity.class.getName();
    /**
     * Separate request codes are passed to requestPermissions for the camera and storage prompts,
     * so their results can be told apart.
     */
    private final int PERMISSIONS_CAMERA_REQUEST_CODE = 2000;
    private final int PERMISSIONS_MEMORY_REQUEST_CODE = 2001;
    /**
     * Shared loader singleton, used both to show images in the photo view and to decode them
     * synchronously into bitmaps.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Applied to every load here: memory and disk caching, a 250 ms fade-in, RGB_565 decoding (2
     * bytes per pixel instead of 4 for ARGB_8888), and exact scaling to the target view.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    private EditText userNameEt;
    private EditText userRoleEt;
    private EditText userCompanyEt;
    private EditText userBioEt;
    private CustomCircularImageView userPhotoIv;
    private ImageView userNameCheckIconIv;
    private ImageView userCompanyCheckIconIv;
    private ImageView userRoleCheckIconIv;
    private CustomCheckBox facebookCheckBox;
    private CustomCheckBox twitterCheckBox;
    private CustomCheckBox linkedInCheckBox;
    private CustomCheckBox googlePlusCheckBox;
    private Button updateProfileBtn;
    private Button cancelBtn;
    private CustomTextView socialMediaTv;
    /**
     * Snapshot of the current user from MainUserModel. It is re-read in updateProfile and in both
     * social event handlers so they see the latest connection flags and stored values.
     */
    private UserModel user;
    private FacebookLoginHelper facebookLogin;
    private TwitterLoginHelper twitterLogin;
    private LinkedInLoginHelper linkedInLogin;
    /**
     * Built anew for each pick in chooseImage or takePicture, or rebuilt by
     * reinitializeImageChooser when onActivityResult finds it null after the activity was
     * recreated.
     */
    private ImageChooserManagerFix imageChooserManager;
    /**
     * Either ChooserType.REQUEST_PICK_PICTURE or REQUEST_CAPTURE_PICTURE once a pick has started.
     * It is saved with filePath in onSaveInstanceState so the chooser can be rebuilt with the same
     * mode.
     */
    private int chooserType;
    /**
     * Path returned by the chooser's choose call, handed back to reinitialize so a recreated
     * chooser can find the pending result.
     */
    private String filePath;
    /**
     * Read from the "notify" intent extra and forwarded in the LoginStatusEvent posted by
     * onBackPressed; it stays false when the extra is absent.
     */
    private boolean notify = false;
    /**
     * Held so the progress dialog's cancel listener and onDestroy can stop an update that is still
     * running.
     */
    private UpdateUserProfileAsyncTask updateTask;
    //used for social informations
    private ChosenImage socialChosenImage;
    /**
     * Non-null once a new photo is pending, either picked and saved in onImageChosen or taken from
     * a social account in updateUser. updateProfile uses it, together with the photo view's tag,
     * to decide what photo data to send.
     */
    private Bitmap bitmap;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("image_chooser_type", chooserType);
        outState.putString("image_chooser_file_path", filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser type and file path survive a recreation while the camera or gallery is open.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("image_chooser_type");
            filePath = savedInstanceState.getString("image_chooser_file_path");
        }
        //init general layout
        setContentView(R.layout.authorization_main_user_edit_profile_fragment_layout);
        //get the current user
        user = MainUserModel.getInstance().getUser();
        getActionBar().setTitle(getString(R.string.auth_profile_title));
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        //register event bus
        EventBus.getDefault().register(this);
        //check extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getBoolean returns false when the key is missing, so notify only becomes true
            // when the caller sets it.
            notify = extras.getBoolean("notify");
        }
        // setUp reads the user field, so it must run after the user is fetched above.
        setUp();

    }

    /*
         log screen view
     */
    @Override
    public void onStart() {
        // Logged on every start, so returning to this screen counts as another view.
        AnalyticsTrackers.getInstance().logScreen("Auth - Edit Profile");
        super.onStart();
    }

    /*
        main method used for profile edit display
     */
    private void setUp() {
        // All views are looked up first. When user is null, the fields stay empty and no click
        // listener is set on the photo or the update button, so neither responds.
        userNameEt = (EditText) findViewById(R.id.user_name);
        userRoleEt = (EditText) findViewById(R.id.user_role);
        userBioEt = (EditText) findViewById(R.id.user_bio);
        userCompanyEt = (EditText) findViewById(R.id.user_organization);
        userPhotoIv = (CustomCircularImageView) findViewById(R.id.user_photo);
        facebookCheckBox = (CustomCheckBox) findViewById(R.id.facebook_checkbox);
        twitterCheckBox = (CustomCheckBox) findViewById(R.id.twitter_checkbox);
        linkedInCheckBox = (CustomCheckBox) findViewById(R.id.linkedin_checkbox);
        googlePlusCheckBox = (CustomCheckBox) findViewById(R.id.google_plus_checkbox);
        userNameCheckIconIv = (ImageView) findViewById(R.id.user_name_check_icon);
        userCompanyCheckIconIv = (ImageView) findViewById(R.id.user_organization_check_icon);
        userRoleCheckIconIv = (ImageView) findViewById(R.id.user_role_check_icon);
        updateProfileBtn = (Button) findViewById(R.id.update_profile_button);
        cancelBtn = (Button) findViewById(R.id.cancel_profile_button);
        socialMediaTv = (CustomTextView) findViewById(R.id.social_header_text);
        socialMediaTv.setFont(Typeface.ITALIC);
        // The cancel button is hidden on this screen; leaving goes through the home arrow or back,
        // both of which end in onBackPressed.
        cancelBtn.setVisibility(View.GONE);
        //init social buttons
        facebookLogin = new FacebookLoginHelper(this);
        twitterLogin = new TwitterLoginHelper(this);
        linkedInLogin = new LinkedInLoginHelper(this);
        //setup information
        if (user != null) {
            // The name always gets the check icon at start. Organization and role show the error
            // icon and stay blank when empty. getOrganization, getRole and getPhotoThumbUrl must
            // return non-null strings for the equals calls here.
            userNameEt.setText(user.getName());
            userNameCheckIconIv.setImageResource(R.drawable.droid_profile_check);
            if (!user.getOrganization().equals("")) {
                userCompanyEt.setText(user.getOrganization());
                userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_check);
            } else {
                userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_error);
            }
            if (!user.getRole().equals("")) {
                userRoleEt.setText(user.getRole());
                userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_check);
            } else {
                userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_error);
            }
            userBioEt.setText(user.getBio());
            //add text listeners for edit texts
            userNameEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) userNameCheckIconIv.setImageResource(R.drawable.droid_profile_error);
                    else userNameCheckIconIv.setImageResource(R.drawable.droid_profile_check);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            userCompanyEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_error);
                    else userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_check);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            userRoleEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_error);
                    else userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_check);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            //set up social account buttons from the user's connections
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(),
                    user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
            //setup custom drawable background colors
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            shapeDrawable.setColor(Color.WHITE);
            shapeDrawable.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                    Color.parseColor(user.getColor()));
            shapeDrawable.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));
            GradientDrawable shapeDrawableWithBackground = new GradientDrawable();
            shapeDrawableWithBackground.setShape(GradientDrawable.RECTANGLE);
            shapeDrawableWithBackground.setColor(Color.parseColor(user.getColor()));
            shapeDrawableWithBackground.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                    Color.WHITE);
            shapeDrawableWithBackground.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));
            userPhotoIv.setFillAccent(true);
            userPhotoIv.setBorderColor(getResources().getColor(R.color.azure));
            // Until a remote thumbnail loads, the placeholder is tinted with the user's color.
            // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for anything else.
            userPhotoIv.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.add_photo_placeholder, Color.parseColor(user.getColor())));
            // An empty thumbnail URL keeps the tinted placeholder. Otherwise the loader replaces
            // it with the stored thumbnail.
            if (!user.getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(user.getPhotoThumbUrl(), userPhotoIv, options,
                        new AnimateImageDisplayListener(false));
            }
            //set actions
            userPhotoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseProfileImage();
                }
            });

            //verify user details for update
            updateProfileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing null makes updateProfile take every social account field from the
                    // stored user, so only the typed fields and any pending photo change.
                    updateProfile(null);
                }
            });
        }
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.requestFocus();
    }

    /*
        photo press from button
     */
    private void chooseProfileImage() {
        // The dialog's first button picks from the library and needs storage permission; the
        // second takes a photo and needs camera permission. Each button either requests its
        // permission or starts the chooser.
        UIUtils.showCustomDialog(this, null, getString(R.string.dialog_choose_photo),
                R.string.dialog_choose_from_library, R.string.dialog_take_photo,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed first so the chooser or the permission prompt is
                        // not shown on top of it.
                        dialog.dismiss();
                        //here we need to check for permissions
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , PERMISSIONS_MEMORY_REQUEST_CODE);
                        } else {
                            chooseImage();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //here we need to check for permissions

                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}
                                    , PERMISSIONS_CAMERA_REQUEST_CODE);
                        } else {
                            takePicture();
                        }
                    }
                }, true);
    }

    /*
        started choose image for choosing photo from library
     */
    private void chooseImage() {
        // chooserType is recorded before choose() so onSaveInstanceState can keep it if the
        // activity is destroyed while the gallery is open.
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManagerFix(this, ChooserType.REQUEST_PICK_PICTURE, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // The progress dialog shown here is closed in onError, in the save callback inside
            // onImageChosen, or in onActivityResult when the result is not an OK chooser result.
            UIUtils.showProgressDialog(this, getResources().getString(R.string.common_loading_images_msg));
            // The returned path is kept for reinitializeImageChooser after a recreation.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        stared choose image for choosing to take picture from device
     */
    private void takePicture() {
        // Same flow as chooseImage, but in capture mode; filePath then points to where the camera
        // result is expected.
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManagerFix(this, ChooserType.REQUEST_CAPTURE_PICTURE, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            UIUtils.showProgressDialog(this, getResources().getString(R.string.common_loading_images_msg));
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        update social accounts buttons
     */
    private void updateSocialButtons(boolean isConnectedToFacebook, boolean isConnectedToTwitter,
                                     boolean isConnectedToLinkedin, boolean isConnectedToGooglePlus) {
        //set up facebook button
        setUpFacebookButton(isConnectedToFacebook);
        //set up twitter button
        setUpTwitterButton(isConnectedToTwitter);
        //set up linked in button
        setUpLinkedInButton(isConnectedToLinkedin);
        //for google plus
        googlePlusCheckBox.setVisibility(View.GONE);
    }

    /*
        update fb button
     */
    private void setUpFacebookButton(boolean isConnectedToFacebook) {
        // Both branches set the same two-state drawable. A connected account is shown checked and
        // disabled so it cannot be toggled; an unconnected one gets a listener that starts the
        // login.
        if (isConnectedToFacebook) {
            facebookCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_fb_01),
                    getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
            facebookCheckBox.setChecked(true);
            facebookCheckBox.setEnabled(false);
        } else {
            facebookCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_fb_01),
                    getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
            // The box is unchecked before the listener is attached, so this call itself does not
            // start a login.
            facebookCheckBox.setChecked(false);
            // The listener ignores isChecked, so any toggle, on or off, logs the analytics event
            // and calls login().
            facebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnalyticsTrackers.getInstance().logEvent("Auth - Edit Profile - Connect Social Media", "Facebook");
                    facebookLogin.login();
                }
            });
        }
    }

    /*
    update twiter button
     */
    private void setUpTwitterButton(boolean isConnectedToTwitter) {
        // Same pattern as the Facebook box: connected means checked and disabled, otherwise
        // unchecked with a login listener.
        if (isConnectedToTwitter) {
            twitterCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_twitt_01),
                    getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
            twitterCheckBox.setChecked(true);
            twitterCheckBox.setEnabled(false);
        } else {
            twitterCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_twitt_01),
                    getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
            twitterCheckBox.setChecked(false);
            twitterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnalyticsTrackers.getInstance().logEvent("Auth - Edit Profile - Connect Social Media", "Twitter");
                    twitterLogin.login();
                }
            });
        }
    }

    /**
     * Same pattern as the Facebook and Twitter boxes; the login call here passes false to the
     * LinkedIn helper.
     */
    private void setUpLinkedInButton(boolean isConnectedToLinkedIn) {
        if (isConnectedToLinkedIn) {
            linkedInCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_linked_01),
                    getResources().getDrawable(R.drawable.news_checkbox_linked_02)));
            linkedInCheckBox.setChecked(true);
            linkedInCheckBox.setEnabled(false);
        } else {
            linkedInCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_linked_01),
                    getResources().getDrawable(R.drawable.news_checkbox_linked_02)));
            linkedInCheckBox.setChecked(false);
            linkedInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnalyticsTrackers.getInstance().logEvent("Auth - Edit Profile - Connect Social Media", "LinkedIn");
                    linkedInLogin.login(false);
                }
            });
        }
    }

    /*
        update profile info on server
     */
    private void updateProfile(SocialMediaUser socialMediaUser) {
        // Without a network, only the dialog is shown and no task is created. Note that the
        // keyboard is still hidden at the end.
        if (NetworkUtils.isNetworkAvailable()) {
            // Any earlier error is cleared first so a corrected name does not keep showing it.
            userNameEt.setError(null);
            // The name is the only required field and is checked after trimming, so "   " fails
            // just like an empty field.
            if (userNameEt.getText().toString().trim().equals("")) {
                userNameEt.setError(getString(R.string.common_empty_field_error));
            } else {
                AnalyticsTrackers.getInstance().logEvent("Auth - Edit Profile - Update", null);
                // Cancelling the progress dialog stops the task only while it is RUNNING; a task
                // already finished or not started is left alone.
                UIUtils.showProgressCancelableDialog(this, getString(R.string.auth_updating_account), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
                            updateTask.cancelTask();
                            updateTask = null;
                        }
                    }
                });
                //retrieve user details from singleton
                user = MainUserModel.getInstance().getUser();
                updateTask = new UpdateUserProfileAsyncTask();

                if(bitmap != null){
                    String bitmapUrl = (String) userPhotoIv.getTag();
                    updateTask.setStaticPhotoUrl(bitmapUrl);
                }
                // A social photo sends both of its URLs: the large one as the photo and the small
                // one as the thumbnail.
                if (socialChosenImage != null) {
                    updateTask.setPhotoUrl(socialChosenImage.getFileThumbnail());
                    updateTask.setPhotoThumbUrl(socialChosenImage.getFileThumbnailSmall());
                }
                // All four text fields are sent trimmed. Empty organization, role or bio values
                // are allowed.
                updateTask.setName(userNameEt.getText().toString().trim());
                updateTask.setOrganization(userCompanyEt.getText().toString().trim());
                updateTask.setRole(userRoleEt.getText().toString().trim());
                updateTask.setBio(userBioEt.getText().toString().trim());
                //social media accounts: 1 facebook, 2 twitter, 3 linkedin, 4 google plus
                if (socialMediaUser != null && socialMediaUser.getType() == 1) {
                    updateTask.setFacebookUserId(socialMediaUser.getProfileId());
                    updateTask.setFacebookProfileUrl(socialMediaUser.getProfileUrl());
                    updateTask.setFacebookFriendsCounter(socialMediaUser.getConnectionsCounter());
                } else {
                    updateTask.setFacebookUserId(user.getFacebookId());
                    updateTask.setFacebookProfileUrl(user.getFacebookProfileUrl());
                    updateTask.setFacebookFriendsCounter(user.getFacebookFriendsCounter());
                }
                if (socialMediaUser != null && socialMediaUser.getType() == 2) {
                    updateTask.setTwitterUserId(socialMediaUser.getProfileId());
                    updateTask.setTwitterProfileUrl(socialMediaUser.getProfileUrl());
                    updateTask.setTwitterFollowersCounter(socialMediaUser.getConnectionsCounter());
                } else {
                    updateTask.setTwitterUserId(user.getTwitterId());
                    updateTask.setTwitterProfileUrl(user.getTwitterProfileUrl());
                    updateTask.setTwitterFollowersCounter(user.getTwitterFollowersCounter());
                }
                if (socialMediaUser != null && socialMediaUser.getType() == 3) {
                    updateTask.setLinkedinUserId(socialMediaUser.getProfileId());
                    updateTask.setLinkedinProfileUrl(socialMediaUser.getProfileUrl());
                    updateTask.setLinkedInConnectionsCounter(socialMediaUser.getConnectionsCounter());
                } else {
                    updateTask.setLinkedinUserId(user.getLinkedInId());
                    updateTask.setLinkedinProfileUrl(user.getLinkedInProfileUrl());
                    updateTask.setLinkedInConnectionsCounter(user.getLinkedInConnectionsCounter());
                }
                if (socialMediaUser != null && socialMediaUser.getType() == 4) {
                    updateTask.setGooglePlusUserId(socialMediaUser.getProfileId());
                    updateTask.setGooglePlusProfileUrl(socialMediaUser.getProfileUrl());
                    updateTask.setGooglePlusFriendsCounter(socialMediaUser.getConnectionsCounter());
                } else {
                    updateTask.setGooglePlusUserId(user.getGooglePlusId());
                    updateTask.setGooglePlusProfileUrl(user.getGooglePlusProfileUrl());
                    updateTask.setGooglePlusFriendsCounter(user.getGooglePlusFriendsCounter());
                }
                // The listener expects a Boolean result object; unboxing a null would throw here.
                updateTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object object) {
                        UIUtils.closeProgressDialog();
                        boolean result = (Boolean) object;
                        if (result) {
                            Toast.makeText(MainUserEditProfileActivity.this,
                                    getString(R.string.auth_profile_account_updated_msg), Toast.LENGTH_SHORT).show();


                            // The photo upload runs only after the profile update succeeded, and
                            // only when a bitmap and a tag both exist. That is the case after a
                            // gallery or camera pick, not after a social photo was adopted, since
                            // that path leaves the tag null.
                            if(bitmap != null && userPhotoIv.getTag() != null){
                                //upload data to server
                                UploadPhotoAsyncTask uploadPhotoAsyncTask = new UploadPhotoAsyncTask();
                                uploadPhotoAsyncTask.setUserId(user.getId());
                                uploadPhotoAsyncTask.setFileUrl(((String)userPhotoIv.getTag()).substring(7));
                                // The upload's result object is not inspected: the event and the
                                // navigation follow whatever the upload returns.
                                uploadPhotoAsyncTask.executeTask(new AsyncTaskListener() {
                                    @Override
                                    public void onTaskFinished(Object object) {
                                        //user was updated - notify userphotoview
                                        EventBus.getDefault().postSticky(new ProfileChangedEvent());
                                        //go to main view
                                        onBackPressed();
                                    }
                                });
                            } else {
                                EventBus.getDefault().postSticky(new ProfileChangedEvent());
                                //go to main view
                                onBackPressed();
                            }
                        } else {
                            // On failure the form stays open with the user's edits intact, so the
                            // update can be retried.
                            Toast.makeText(MainUserEditProfileActivity.this,
                                    getString(R.string.auth_profile_account_update_failed_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            UIUtils.showOkDialogWithText(getString(R.string.dialog_internet_fail));
        }
        //hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        // A running update is cancelled so its listener does not act on a destroyed activity.
        if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTask.cancelTask();
            updateTask = null;
        }
        // This unregister matches the register in onCreate; without it the bus would keep
        // delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A connect event without a social user is treated as a failed connection and only shows a
     * toast.
     */
    public void onEvent(SocialMediaConnectedEvent event) {
        if (event.getSocialUser() != null) {
            updateUser(event.getSocialUser());
        } else {
            Toast.makeText(this, getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /*
        when user disconnect from an account we receive this to update profile
     */
    public void onEvent(SocialMediaDisconnectEvent event) {
        // The user is re-read so the three untouched checkboxes reflect current flags, while the
        // disconnected platform is forced to false. Types are 1 Facebook, 2 Twitter, 3 LinkedIn
        // and 4 Google Plus. The event must carry a non-null social user.
        user = MainUserModel.getInstance().getUser();
        SocialMediaUser socialUser = event.getSocialUser();
        if (socialUser.getType() == 1) {
            updateSocialButtons(false, user.isConnectedToTwitter(), user.isConnectedToLinkedIn(),
                    user.isConnectedToGooglePlus());
        } else if (socialUser.getType() == 3) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), false,
                    user.isConnectedToGooglePlus());
        } else if (socialUser.getType() == 2) {
            updateSocialButtons(user.isConnectedToFacebook(), false, user.isConnectedToLinkedIn(),
                    user.isConnectedToGooglePlus());
        } else if (socialUser.getType() == 4) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), user.isConnectedToLinkedIn(),
                    false);
        }
        // The profile is sent right away, with the event's social user supplying the id, URL and
        // counter for the disconnected platform.
        updateProfile(socialUser);
    }

    /**
     * Marks the connected platform's checkbox and fills gaps from the social profile, then saves
     * at once through updateProfile.
     */
    private void updateUser(SocialMediaUser socialUser) {
        user = MainUserModel.getInstance().getUser();
        //check what social media we received
        if (socialUser.getType() == 1) {
            updateSocialButtons(true, user.isConnectedToTwitter(), user.isConnectedToLinkedIn(),
                    user.isConnectedToGooglePlus());
        } else if (socialUser.getType() == 3) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), true,
                    user.isConnectedToGooglePlus());
        } else if (socialUser.getType() == 2) {
            updateSocialButtons(user.isConnectedToFacebook(), true, user.isConnectedToLinkedIn(),
                    user.isConnectedToGooglePlus());
        } else if (socialUser.getType() == 4) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), user.isConnectedToLinkedIn(),
                    true);
        }
        //added additional info
        if (userNameEt.getText().toString().equals("") && user.getName().equals("") && !socialUser.getName().equals("")) {
            userNameEt.setText(socialUser.getName());
        }

        if (userCompanyEt.getText().toString().equals("") && user.getOrganization().equals("") && !socialUser.getCompany().equals("")) {
            userCompanyEt.setText(socialUser.getCompany());
        }

        if (userRoleEt.getText().toString().equals("") && user.getRole().equals("") && !socialUser.getPosition().equals("")) {
            userRoleEt.setText(socialUser.getPosition());
        }

        // The social photo is adopted only when nothing else is pending or stored: no bitmap, no
        // tag, no stored thumbnail, and no earlier social photo. So the first account connected
        // with a photo wins.
        if (bitmap == null && userPhotoIv.getTag() == null && user.getPhotoThumbUrl().equals("")
                && !socialUser.getPhotoThumbUrl().equals("") && socialChosenImage == null) {
            socialChosenImage = new ChosenImage();
            socialChosenImage.setFileThumbnail(socialUser.getPhotoUrl());
            socialChosenImage.setFileThumbnailSmall(socialUser.getPhotoThumbUrl());
            //update image loader
            imageLoader.displayImage(socialUser.getPhotoThumbUrl(), userPhotoIv, options,
                    new AnimateImageDisplayListener(false));
            // Setting bitmap marks the social photo as pending, which also stops a later
            // connection from replacing it.
            bitmap = imageLoader.loadImageSync(socialUser.getPhotoThumbUrl());
        }
        updateProfile(socialUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Facebook helper is given the resume callback it needs to carry on a login flow that
        // returns to this screen.
        facebookLogin.onResume();
    }

    /**
     * Rebuilds the chooser from chooserType and filePath restored in onCreate, so a result that
     * arrives after recreation can still be submitted.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManagerFix(this, chooserType, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    public void onError(final String reason) {
        // Moved onto the UI thread because the chooser may report from a worker thread. This also
        // closes the progress dialog opened before choose().
        MainUserEditProfileActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UIUtils.closeProgressDialog();
                Toast.makeText(MainUserEditProfileActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        });
    }


    /*
        user chose an image - this could be from camera or from library
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        // Work is posted to the UI thread because it touches views and the field bitmap. A null
        // image does nothing.
        MainUserEditProfileActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (image != null) {
                    String imagePath = image.getFileThumbnail();
                    // This local bitmap shadows the field; it is only the input for saving. The
                    // field is set later, from the saved file, through
                    // MainUserEditProfileActivity.this.bitmap.
                    Bitmap bitmap = imageLoader.loadImageSync("file://" + imagePath);
                    SaveUserBitmapAsycTask saveBitmapAsyncTask = new SaveUserBitmapAsycTask();
                    saveBitmapAsyncTask.setBitmap(bitmap);
                    saveBitmapAsyncTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object object) {
                            UIUtils.closeProgressDialog();
                            // The save task returns the written file path, or null when saving
                            // failed.
                            String path = (String) object;

                            //save path and image for upload after user press profile changed button
                            if (path != null) {
                                //save user photo url
                                userPhotoIv.setTag("file://" + path);
                                // let us display the image with image loader
                                imageLoader.displayImage("file://" + path, userPhotoIv, options,
                                        new AnimateImageDisplayListener(false));
                                // The field bitmap now marks the photo as pending for the next
                                // updateProfile, and blocks updateUser from adopting a social
                                // photo.
                                MainUserEditProfileActivity.this.bitmap = imageLoader.loadImageSync("file://" + path);
                            } else {
                                Toast.makeText(MainUserEditProfileActivity.this, getString(R.string.common_something_went_wrong),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages images) {
//no use
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //share the result with observers
        OnActivityResultObserver.setActivityResult(new ActivityResult(requestCode, resultCode, data));

        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
        // Only OK results for the two chooser request codes reach the chooser. Every other result,
        // including a cancelled pick or an unrelated request code, just closes the progress
        // dialog.
        if (resultCode == RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE
                || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            // The chooser is null when the activity was recreated while the gallery or camera was
            // open; it is rebuilt from the saved state before submitting.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        } else {
            UIUtils.closeProgressDialog();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow follows the same exit path as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        //close keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        // Exiting always rebuilds MotherActivity. The "action" extra is forwarded only when it is
        // present and not null.
        Intent intent = new Intent(this, MotherActivity.class);
        if (getIntent().hasExtra("action") && getIntent().getStringExtra("action") != null) {
            intent.putExtra("action", getIntent().getStringExtra("action"));
        }
        // The custom fragment stack is cleared so MotherActivity starts from a clean state.
        CustomFragmentManager.getInstance().clearStack();
        // The sign-in is complete; a login that the authorisation module asked for opens its content.
        EventBus.getDefault().postSticky(new LoginStatusEvent(true, notify));
        // finishAffinity closes this activity and the ones below it in the task before
        // MotherActivity is started. A successful update also exits this way, so there is no
        // returning to this form.
        finishAffinity();
        startActivity(intent);
    }

}
