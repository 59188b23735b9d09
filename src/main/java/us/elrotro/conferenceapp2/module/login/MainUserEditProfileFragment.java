package us.elrotro.conferenceapp2.module.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginHelper;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.ImageChooserManagerFix;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.SaveUserBitmapAsycTask;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;

/**
 * Implements ImageChooserListener to receive the chosen photo, and Observer so that activity
 * results relayed by an OnActivityResultObserver take the same path as results delivered to this
 * fragment directly.
 */
public class MainUserEditProfileFragment extends BaseNormalFragment implements ImageChooserListener, Observer {

	public static final String TAG = MainUserEditProfileFragment.class.getName();

	/**
	 * Local copy of the stored user. It is fetched again from MainUserModel before each submission
	 * and each event, so the social fields read there reflect the latest stored state.
	 */
	private UserModel user;
	private EditText userNameEt;
	private EditText userRoleEt;
	private EditText userBioEt;
	private EditText userCompanyEt;
	private CustomCircularImageView userPhotoIv;
	private CustomCheckBox facebookCheckBox;
	private CustomCheckBox twitterCheckBox;
	private CustomCheckBox linkedInCheckBox;
	private CustomCheckBox googlePlusCheckBox;
	private ImageView userNameCheckIconIv;
	private ImageView userRoleCheckIconIv;
	private ImageView userCompanyCheckIconIv;
	private Button updateProfileBtn;
	private Button cancelBtn;

	/**
	 * The update in flight, kept so that the progress dialog's cancel action and onDestroy can
	 * stop it while its status is RUNNING.
	 */
	private UpdateUserProfileAsyncTask updateTask;

	private FacebookLoginHelper facebookLogin;
	private TwitterLoginHelper twitterLogin;
	private LinkedInLoginHelper linkedInLogin;

	/**
	 * Set only from a connected social profile; its two URLs become the photo and thumbnail URLs
	 * of the next update.
	 */
	private ChosenImage socialChosenImage;
    private ImageChooserManagerFix imageChooserManager;
    /**
     * Non-null once a new photo has been loaded, either from a saved local file or from a social
     * profile; updateProfile reads a non-null value as a new photo to send and, after a successful
     * update, to upload.
     */
    private Bitmap bitmap;

	/**
	 * Request code of the last chooser launch, 291 for the library and 294 for the camera. With
	 * filePath it lets reinitializeImageChooser rebuild the manager after the fragment is
	 * recreated.
	 */
	private int chooserType;
	private String filePath;
	/**
	 * Request codes for the runtime permission prompts raised from chooseProfileImage.
	 */
	private final int PERMISSIONS_CAMERA_REQUEST_CODE = 2000;
	private final int PERMISSIONS_MEMORY_REQUEST_CODE = 2001;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, otherwise a result that returns after
		// recreation finds no chooser type or path.
		outState.putInt("image_chooser_type", chooserType);
		outState.putString("image_chooser_file_path", filePath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chooser type and file path survive a recreation while the camera or gallery is open.
		if (savedInstanceState != null) {
			chooserType = savedInstanceState.getInt("image_chooser_type");
			filePath = savedInstanceState.getString("image_chooser_file_path");
		}
		user = MainUserModel.getInstance().getUser();
		// The action bar is titled with the stored user's name as soon as the fragment is created.
		actionBarHelper.setTitle(user.getName());
		// Paired with the unregister in onDestroy, so the onEvent handlers below receive social
		// events for the whole life of this fragment.
		EventBus.getDefault().register(this);
		actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built once the activity exists; onResume, which runs later, relies on facebookLogin
		// already being set.
		facebookLogin = new FacebookLoginHelper(getActivity());
		twitterLogin = new TwitterLoginHelper(getActivity());
		linkedInLogin = new LinkedInLoginHelper(getActivity());

		// Fills the views bound in onCreateView from the stored user. A required field shows a
		// check icon when it has a value and an error icon when empty; the name always starts with
		// the check.
		if(user!=null){
			userNameEt.setText(user.getName());
			userNameCheckIconIv.setImageResource(R.drawable.droid_profile_check);

			// An empty organization leaves the field blank and marks it with the error icon, as
			// does an empty role below.
			if(!user.getOrganization().equals("")){
				userCompanyEt.setText(user.getOrganization());
				userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_check);
			}
			else{
				userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_error);
			}

			if(!user.getRole().equals("")){
				userRoleEt.setText(user.getRole());
				userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_check);
			}
			else{
				userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_error);
			}
			userBioEt.setText(user.getBio());

			// The three watchers only switch each field's status icon; they change neither the
			// text nor the stored user.
			userNameEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(count==0){
						userNameCheckIconIv.setImageResource(R.drawable.droid_profile_error);
					}
					else{
						userNameCheckIconIv.setImageResource(R.drawable.droid_profile_check);
					}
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
					if(count==0){
						userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_error);
					}
					else{
						userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_check);
					}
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
					if(count==0){
						userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_error);
					}
					else{
						userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_check);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Reflects each network's current link state in its check box; updateSocialButtons
			// hides the Google+ box whatever its flag.
			updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());

            // Create empty rounded button background
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.WHITE);

            int strokeWidth = (int)getResources().getDimension(R.dimen.main_rounded_button_stroke_width);

            gd.setStroke(strokeWidth, Color.parseColor(user.getColor()));
            gd.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

            // Create filled rounded button background
            GradientDrawable filledGd = new GradientDrawable();

            filledGd.setShape(GradientDrawable.RECTANGLE);
            filledGd.setColor(Color.parseColor(user.getColor()));

            filledGd.setStroke(strokeWidth, Color.WHITE);
            filledGd.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

			// The photo starts as the placeholder tinted with the user's color and is replaced by
			// the remote thumbnail only when the user has a thumbnail URL.
			userPhotoIv.setFillAccent(true);
			userPhotoIv.setBorderColor(getContext().getResources().getColor(R.color.azure));
			userPhotoIv.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.add_photo_placeholder,
					Color.parseColor(user.getColor())));

			if(!user.getPhotoThumbUrl().equals(""))
				imageLoader.displayImage(user.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));

			userPhotoIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Opens the library-or-camera choice; the chosen photo comes back through
                    // onActivityResult and onImageChosen.
                    chooseProfileImage();
				}
			});

			updateProfileBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing null means no social profile overrides anything, so all four
					// networks are sent exactly as stored in the user.
					updateProfile(null);
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns to the previous screen without submitting anything.
					getFragmentManager().popBackStack();
				}
			});
		}
		setHasOptionsMenu(true);
	}

    private void chooseProfileImage(){
        // Shows a two-button dialog. Each button launches its chooser only when its permission is
        // already granted; otherwise it requests the permission and this tap launches nothing.
        UIUtils.showCustomDialog(getActivity(), null, getString(R.string.dialog_choose_photo),
                R.string.dialog_choose_from_library,
                R.string.dialog_take_photo,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                            // Check permissions
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_MEMORY_REQUEST_CODE);
                            } else {
                                chooseImage();
                            }
                    }
                },
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                            // Check permissions
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA},PERMISSIONS_CAMERA_REQUEST_CODE);
                            } else {
                                takePicture();
                            }
                    }
                },
                true
        );
    }

    private void chooseImage(){
        // The same code is passed to the manager as the request code, which is how
        // onActivityResult later recognizes the result.
        chooserType = 291;
        imageChooserManager = new ImageChooserManagerFix(this, 291, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // The loading dialog opened here is closed by onError, by the save callback in
            // onImageChosen, or by onActivityResult when the result is not a successful chooser
            // result.
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            // The returned path is stored so that a recreated fragment can hand the result back to
            // a rebuilt manager through reinitializeImageChooser.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePicture(){
        // 294 marks a camera capture; otherwise the flow matches chooseImage.
        chooserType = 294;
        imageChooserManager = new ImageChooserManagerFix(this, 294, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);

        try {
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void updateSocialButtons(boolean facebookConnected, boolean twitterConnected, boolean linkedInConnected, boolean googlePlusConnected) {
		setUpFacebookButton(facebookConnected);
		setUpTwitterButton(twitterConnected);
		setUpLinkedInButton(linkedInConnected);
		// Google+ is hidden regardless of googlePlusConnected, so that flag has no visible effect.
		googlePlusCheckBox.setVisibility(View.GONE);
	}

	/**
	 * A connected network shows a checked, disabled box. An unconnected one gets a listener that
	 * starts the connection when the box is toggled. The same pattern is repeated for Twitter and
	 * LinkedIn below.
	 */
	private void setUpFacebookButton(boolean connected) {
		if (connected) {
			facebookCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_fb_01), getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
			facebookCheckBox.setChecked(true);
			facebookCheckBox.setEnabled(false);
		} else {
			facebookCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_fb_01), getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
			facebookCheckBox.setChecked(false);
			// The listener fires on every state change, checked or unchecked, and logs the attempt
			// before connecting.
			facebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AnalyticsTrackers.getInstance().logEvent("Auth - Edit Profile - Connect Social Media", "Facebook");
					facebookLogin.connectToChannel();
				}
			});
		}
	}

	private void setUpTwitterButton(boolean connected) {
		if (connected) {
			twitterCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_twitt_01), getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
			twitterCheckBox.setChecked(true);
			twitterCheckBox.setEnabled(false);
		} else {
			twitterCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_twitt_01), getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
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

	private void setUpLinkedInButton(boolean connected) {
		if (connected) {
			linkedInCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_linked_01), getResources().getDrawable(R.drawable.news_checkbox_linked_02)));
			linkedInCheckBox.setChecked(true);
			linkedInCheckBox.setEnabled(false);
		} else {
			linkedInCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_linked_01), getResources().getDrawable(R.drawable.news_checkbox_linked_02)));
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

	@Override
	public void onStart() {
		// Logged on every start, so returning to this screen logs it again.
		AnalyticsTrackers.getInstance().logScreen("Auth - Edit Profile");
		super.onStart();
	}

	/**
	 * Checks visibility, network and a non-blank name, then builds one UpdateUserProfileAsyncTask
	 * from the form. When currentSocialMediaUser is non-null, it supplies the id, profile URL and
	 * connection count for its own network type, while the other networks keep the values stored
	 * in the user.
	 */
	private void updateProfile(final SocialMediaUser currentSocialMediaUser) {
		if (isFragmentVisible()) {
			if (!NetworkUtils.isNetworkAvailable()) {
				UIUtils.showOkDialogWithText(getString(R.string.dialog_internet_fail));
			} else {
				// Clears any earlier error so that only this check decides whether an error shows.
				userNameEt.setError(null);
				// The name is trimmed first, so a name of only spaces such as "   " counts as
				// empty and is rejected without contacting the server.
				if(userNameEt.getText().toString().trim().equals("")) {
					userNameEt.setError(getString(R.string.common_empty_field_error));
				}
				else{
					AnalyticsTrackers.getInstance().logEvent("Auth - Edit Profile - Update", null);
					UIUtils.showProgressCancelableDialog(getActivity(), getString(R.string.auth_updating_account), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog stops the task only while it is running; a
							// finished task is left alone.
							if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
								updateTask.cancelTask();
								updateTask = null;
							}
						}
					});

					// Fetched again so that the stored social ids copied below include any change
					// made since the screen opened.
					user = MainUserModel.getInstance().getUser();

					updateTask = new UpdateUserProfileAsyncTask();

					if (bitmap != null) {
						String fileUri = (String) userPhotoIv.getTag();
						updateTask.setStaticPhotoUrl(fileUri);
					}

					// A social photo is sent as two URLs taken from socialChosenImage.
					if(socialChosenImage!=null){
						updateTask.setPhotoUrl(socialChosenImage.getFileThumbnail());
						updateTask.setPhotoThumbUrl(socialChosenImage.getFileThumbnailSmall());
					}

					// Every text field is trimmed before sending; only the name is required, and
					// the others may go out empty.
					updateTask.setName(userNameEt.getText().toString().trim());
					updateTask.setOrganization(userCompanyEt.getText().toString().trim());
					updateTask.setRole(userRoleEt.getText().toString().trim());
					updateTask.setBio(userBioEt.getText().toString().trim());

					// Type 1: Facebook
					if (currentSocialMediaUser != null && currentSocialMediaUser.getType() == 1) {
						updateTask.setFacebookUserId(currentSocialMediaUser.getProfileId());
						updateTask.setFacebookProfileUrl(currentSocialMediaUser.getProfileUrl());
						updateTask.setFacebookFriendsCounter(currentSocialMediaUser.getConnectionsCounter());

					} else {
						updateTask.setFacebookUserId(user.getFacebookId());
						updateTask.setFacebookProfileUrl(user.getFacebookProfileUrl());
						updateTask.setFacebookFriendsCounter(user.getFacebookFriendsCounter());
					}

					// Type 2: Twitter
					if (currentSocialMediaUser != null && currentSocialMediaUser.getType() == 2) {
						updateTask.setTwitterUserId(currentSocialMediaUser.getProfileId());
						updateTask.setTwitterProfileUrl(currentSocialMediaUser.getProfileUrl());
						updateTask.setTwitterFollowersCounter(currentSocialMediaUser.getConnectionsCounter());
					} else {
						updateTask.setTwitterUserId(user.getTwitterId());
						updateTask.setTwitterProfileUrl(user.getTwitterProfileUrl());
						updateTask.setTwitterFollowersCounter(user.getTwitterFollowersCounter());
					}

					// Type 3: LinkedIn
					if (currentSocialMediaUser != null && currentSocialMediaUser.getType() == 3) {
						updateTask.setLinkedinUserId(currentSocialMediaUser.getProfileId());
						updateTask.setLinkedinProfileUrl(currentSocialMediaUser.getProfileUrl());
						updateTask.setLinkedInConnectionsCounter(currentSocialMediaUser.getConnectionsCounter());
					} else {
						updateTask.setLinkedinUserId(user.getLinkedInId());
						updateTask.setLinkedinProfileUrl(user.getLinkedInProfileUrl());
						updateTask.setLinkedInConnectionsCounter(user.getLinkedInConnectionsCounter());
					}

					// Type 4: Google+
					if(currentSocialMediaUser != null && currentSocialMediaUser.getType() == 4) {
						updateTask.setGooglePlusUserId(currentSocialMediaUser.getProfileId());
						updateTask.setGooglePlusProfileUrl(currentSocialMediaUser.getProfileUrl());
						updateTask.setGooglePlusFriendsCounter(currentSocialMediaUser.getConnectionsCounter());
					} else {
						updateTask.setGooglePlusUserId(user.getGooglePlusId());
						updateTask.setGooglePlusProfileUrl(user.getGooglePlusProfileUrl());
						updateTask.setGooglePlusFriendsCounter(user.getGooglePlusFriendsCounter());
					}

					// The listener treats the result as a Boolean success flag. The visibility
					// checks keep it from touching dialogs and views after the user has left the
					// screen.
					updateTask.executeTask(new AsyncTaskListener() {
						@Override
						public void onTaskFinished(Object result) {
							if (isFragmentVisible()) {
								UIUtils.closeProgressDialog();
								if (isFragmentVisible()) {
									if ((Boolean) result) {
										if (getActivity() != null) {
											Toast.makeText(getActivity(), getString(R.string.auth_profile_account_updated_msg), Toast.LENGTH_SHORT).show();
										}

										// After a successful update with a new photo, the photo
										// file itself is uploaded in a second task for the user's
										// id.
										if (bitmap != null) {
											UploadPhotoAsyncTask uploadTask = new UploadPhotoAsyncTask();
											uploadTask.setUserId(user.getId());
											// strip the "file://" prefix
											uploadTask.setFileUrl(((String) userPhotoIv.getTag()).substring(7));

											uploadTask.executeTask(new AsyncTaskListener() {
												@Override
												public void onTaskFinished(Object result) {
													// Sticky posting lets subscribers that register
													// later still receive the profile change.
													EventBus.getDefault().postSticky(new ProfileChangedEvent());
													if (getActivity() != null) {
														getActivity().onBackPressed();
													}
												}
											});
										}
										// Posted on success whether or not a photo upload was
										// started.
										EventBus.getDefault().postSticky(new ProfileChangedEvent());
										if (getActivity() != null) {
											getActivity().onBackPressed();
										}

									} else {
										// On failure the screen stays open with its input intact,
										// so the user can submit again.
										if (getActivity() != null) {
											Toast.makeText(getActivity(), getString(R.string.auth_profile_account_update_failed_msg), Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						}
					});
				}
			}

			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Runs after every submission attempt, including a rejected name or missing network,
			// and hides the keyboard for the currently focused view's window.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroy() {
		// A running update is cancelled before the fragment goes away.
		if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
			updateTask.cancelTask();
			updateTask = null;
		}
		// Matches the register in onCreate, so the bus stops delivering events to this instance.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus dispatches to this method by its name and event type. A connection that produced no
	 * social user ends in a toast; otherwise the form and profile are updated.
	 */
	public void onEvent(SocialMediaConnectedEvent event) {
		if (event.getSocialUser() != null) {
			updateUser(event.getSocialUser());
		} else {
			Toast.makeText(getActivity(), getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unchecks the box of the disconnected network and sets the others from the stored user. The
	 * profile is then submitted with the event's social user supplying that network's fields.
	 */
	public void onEvent(SocialMediaDisconnectEvent event) {
		user = MainUserModel.getInstance().getUser();
		SocialMediaUser socialMediaUser = event.getSocialUser();
		if (socialMediaUser.getType() == 1) {
			updateSocialButtons(false, user.isConnectedToTwitter(), user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
		} else if (socialMediaUser.getType() == 3) {
			updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), false, user.isConnectedToGooglePlus());
		} else if (socialMediaUser.getType() == 2) {
			updateSocialButtons(user.isConnectedToFacebook(), false, user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
		} else if (socialMediaUser.getType() == 4) {
			updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), user.isConnectedToLinkedIn(), false);
		}
		updateProfile(socialMediaUser);
	}

	/**
	 * Marks the newly connected network as linked, fills form fields that both the form and the
	 * stored profile left empty from the social profile, and submits at once. Example: with the
	 * name field and the stored name both empty and a non-empty social name, the field takes the
	 * social name before updateProfile reads it.
	 */
	private void updateUser(SocialMediaUser socialUser) {
		user = MainUserModel.getInstance().getUser();
		if (socialUser.getType() == 1) {
			updateSocialButtons(true, user.isConnectedToTwitter(), user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
		} else if (socialUser.getType() == 3) {
			updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), true, user.isConnectedToGooglePlus());
		} else if (socialUser.getType() == 2) {
			updateSocialButtons(user.isConnectedToFacebook(), true, user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
		} else if (socialUser.getType() == 4) {
			updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(), user.isConnectedToLinkedIn(), true);
		}

		if (userNameEt.getText().toString().equals("") && (user.getName().equals("")) && !socialUser.getName().equals("")) {
			userNameEt.setText(socialUser.getName());
		}

		// The social company fills the organization field under the same both-empty rule.
		if (userCompanyEt.getText().toString().equals("") && (user.getOrganization().equals("")) && !socialUser.getCompany().equals("")) {
			userCompanyEt.setText(socialUser.getCompany());
		}

		// The social position fills the role field under the same both-empty rule.
		if (userRoleEt.getText().toString().equals("") && (user.getRole().equals("")) && !socialUser.getPosition().equals("")) {
			userRoleEt.setText(socialUser.getPosition());
		}

		if (bitmap == null && (userPhotoIv.getTag() == null) && (user.getPhotoThumbUrl().equals("")) && !socialUser.getPhotoThumbUrl().equals("") && (socialChosenImage==null) && !user.getPhotoThumbUrl().equals("")) {
			// Wraps the social photo and thumbnail URLs in a ChosenImage, so updateProfile sends
			// them as the new photo URLs.
			socialChosenImage= new ChosenImage();
			socialChosenImage.setFileThumbnail(socialUser.getPhotoUrl());
			socialChosenImage.setFileThumbnailSmall(socialUser.getPhotoThumbUrl());

			imageLoader.displayImage(socialUser.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
			// Loads the social thumbnail synchronously into the bitmap field that updateProfile
			// checks.
			bitmap = imageLoader.loadImageSync(socialUser.getPhotoThumbUrl());
		}
		updateProfile(socialUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume to the Facebook helper, which onActivityCreated has already created.
		facebookLogin.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only binds views here; values and listeners are set in onActivityCreated, once the login
		// helpers and the stored user are available.
		View v = inflater.inflate(R.layout.authorization_main_user_edit_profile_fragment_layout, container, false);

		userNameEt = (EditText)v.findViewById(R.id.user_name);
		userRoleEt = (EditText)v.findViewById(R.id.user_role);
		userBioEt = (EditText)v.findViewById(R.id.user_bio);
		userCompanyEt = (EditText)v.findViewById(R.id.user_organization);
		userPhotoIv = (CustomCircularImageView)v.findViewById(R.id.user_photo);

		facebookCheckBox = (CustomCheckBox)v.findViewById(R.id.facebook_checkbox);
		twitterCheckBox = (CustomCheckBox)v.findViewById(R.id.twitter_checkbox);
		linkedInCheckBox = (CustomCheckBox)v.findViewById(R.id.linkedin_checkbox);
		googlePlusCheckBox = (CustomCheckBox)v.findViewById(R.id.google_plus_checkbox);

		userNameCheckIconIv = (ImageView)v.findViewById(R.id.user_name_check_icon);
		userCompanyCheckIconIv = (ImageView)v.findViewById(R.id.user_organization_check_icon);
		userRoleCheckIconIv = (ImageView)v.findViewById(R.id.user_role_check_icon);

		updateProfileBtn = (Button)v.findViewById(R.id.update_profile_button);
		cancelBtn = (Button)v.findViewById(R.id.cancel_profile_button);

		((CustomTextView)v.findViewById(R.id.social_header_text)).setFont(2);
		return v;
	}

	/**
	 * Rebuilds the chooser from the saved request code and path when a result arrives while
	 * imageChooserManager is unset, then passes the saved path to reinitialize.
	 */
	private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManagerFix(this, chooserType, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

	@Override
    public void onError(final String reason) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtils.closeProgressDialog();
                    Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                if (image != null) {
                    Bitmap bitmap = imageLoader.loadImageSync("file://" + image.getFileThumbnail());
                    SaveUserBitmapAsycTask task = new SaveUserBitmapAsycTask();
                    task.setBitmap(bitmap);
                    task.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            UIUtils.closeProgressDialog();
                            String savedImagePath = (String)result;
                            if (savedImagePath != null) {
                                userPhotoIv.setTag("file://"+savedImagePath);
                                imageLoader.displayImage("file://"+savedImagePath, userPhotoIv, options, new AnimateImageDisplayListener(false));
                                MainUserEditProfileFragment.this.bitmap = imageLoader.loadImageSync("file://" + savedImagePath);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
                }
            });
        }
    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // 291: pick from library, 294: capture with camera
        if ((resultCode == Activity.RESULT_OK) && ((requestCode == 291) || requestCode == 294)) {
            // The manager is unset when this fragment instance did not launch the chooser, as
            // after recreation, so it is rebuilt from the saved state before submitting.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        } else {
            UIUtils.closeProgressDialog();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if ((observable instanceof OnActivityResultObserver) && (data instanceof ActivityResult)) {
			ActivityResult result = (ActivityResult) data;
			onActivityResult(result.requestCode, result.resultCode, result.intent);
		}
	}
}
