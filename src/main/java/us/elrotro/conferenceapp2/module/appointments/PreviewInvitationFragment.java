/*
 * Shows a received invitation, with the sending user's card, the message and the proposed date and
 * place, and lets the user accept or decline it. The caller must set appointment, and may set
 * previewMode, before the view is created, since both are public fields read in onCreateView.
 * Accept and decline share changeInvitationStatus, which runs ChangeInvitationStatusAsyncTask with
 * a status string and, once it finishes, clears the back stack and opens the appointments screen.
 * The profile and chat buttons push their screens with the source user's id.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomButton;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class PreviewInvitationFragment extends BaseNormalFragment {

	public static final String TAG = PreviewInvitationFragment.class.getName();

	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_INVITATION_ID = "invitation_id";

	/**
	 * Read without a null check; its source user and venue must be present as well.
	 */
	public AppointmentModel appointment;

	/**
	 * When true, the accept and decline buttons are hidden, leaving a read-only view.
	 */
	public boolean previewMode;

	CustomCircularImageView userPhoto;

	TextView userName;
	TextView userRole;
	TextView userOrganization;

	CustomButton chatButton;
	CustomButton profileButton;

	CustomTextView userMessage;
	CustomTextView proposedDate;

	CustomButton acceptButton;
	CustomButton discardButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.appointments_invitation_preview, container, false);

		setHasOptionsMenu(true);

		// content
		userName = (TextView) layout.findViewById(R.id.user_name);
		userRole = (TextView) layout.findViewById(R.id.user_role);
		userOrganization = (TextView) layout.findViewById(R.id.user_organization);

		userPhoto = (CustomCircularImageView) layout.findViewById(R.id.user_photo);

		chatButton = (CustomButton) layout.findViewById(R.id.chat_button);
		profileButton = (CustomButton) layout.findViewById(R.id.profile_button);

		acceptButton = (CustomButton) layout.findViewById(R.id.invitation_accept_button);
		discardButton = (CustomButton) layout.findViewById(R.id.invitation_decline_button);

		userMessage = (CustomTextView) layout.findViewById(R.id.invitation_user_message);
		proposedDate = (CustomTextView) layout.findViewById(R.id.invitation_user_proposed_date);

		// listeners
		profileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserProfile();
			}
		});

		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToChat();
			}
		});

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				acceptInvitation();
			}
		});

		discardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				discardInvitation();
			}
		});

		// setting up

		final UserModel sourceUser = appointment.getSourceUser();

		userName.setText(sourceUser.getName());

		// Four cases by which of organization and role are empty strings; equals is called on
		// both, so neither may be null.
		if (!sourceUser.getOrganization().equals("") && !sourceUser.getRole().equals("")) {
			// setup both
			userRole.setVisibility(View.VISIBLE);
			userOrganization.setVisibility(View.VISIBLE);
			userRole.setText(sourceUser.getRole());
			userOrganization.setText(sourceUser.getOrganization());
		} else if (!sourceUser.getOrganization().equals("") && sourceUser.getRole().equals("")) {
			// setup organization
			userOrganization.setVisibility(View.VISIBLE);
			userOrganization.setText(sourceUser.getOrganization());
			userRole.setVisibility(View.GONE);
		} else if (sourceUser.getOrganization().equals("") && !sourceUser.getRole().equals("")) {
			// setup role
			userRole.setText(sourceUser.getRole());
			userOrganization.setVisibility(View.GONE);
		} else {
			// nothing
			userRole.setVisibility(View.GONE);
			userOrganization.setVisibility(View.GONE);
		}

		// The accent fill shows whether the sender is online, and setGray greys the photo for a
		// blocked sender.
		if (sourceUser.isOnline()) {
			userPhoto.setFillAccent(true);
		} else {
			userPhoto.setFillAccent(false);
		}

		// setup border
		int color = getContext().getResources().getColor(R.color.user_border_default_color);
		if (sourceUser.getColor() != null && !sourceUser.getColor().isEmpty()) {
			color = Color.parseColor(sourceUser.getColor());
		}

		userPhoto.setBorderColor(color);

		userPhoto.setGray(sourceUser.isBlocked());

		// A tinted placeholder goes in first and stays when there is no thumbnail URL; otherwise
		// the image loader replaces it.
		userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getContext().getResources(), R.drawable.networking_awatar_domyslny_d, color));

		if (!sourceUser.getPhotoThumbUrl().equals("")) {
			imageLoader.displayImage(sourceUser.getPhotoThumbUrl(), userPhoto, options, new AnimateImageDisplayListener(false));
		}

		// invitation
		userMessage.setText(appointment.getMessage());
		// Joins the venue's date-time text and place name with a comma, so a time T and a place P
		// read as "T, P".
		proposedDate.setText(appointment.getAppointmentVenue().getDateTime() + ", " + appointment.getAppointmentVenue().getPlaceName());

		if (previewMode) {
			acceptButton.setVisibility(View.GONE);
			discardButton.setVisibility(View.GONE);
		}

		actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

		return layout;
	}

	void showUserProfile() {
		// transition
		Bundle b = new Bundle();
		b.putString("moduleId", mModuleId);
		// The profile shown is that of the invitation's source user, under the user_id key.
		b.putString(EXTRA_USER_ID, appointment.getSourceUser().getId());

		UserProfileFragment h = new UserProfileFragment();
		h.setArguments(b);

		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(h, UserProfileFragment.TAG, UserProfileFragment.TAG);
	}

	void goToChat() {
		UserDirectChatFragment cFrag = new UserDirectChatFragment();
		Bundle b = new Bundle();
		b.putString("moduleId", mModuleId);
		b.putString(EXTRA_USER_ID, appointment.getSourceUser().getId());
		cFrag.setArguments(b);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(cFrag, UserDirectChatFragment.TAG, UserDirectChatFragment.TAG);
	}

	void discardInvitation() {
		// Decline sends the status string "rejected", and accept sends "accepted".
		changeInvitationStatus("rejected");
	}

	void acceptInvitation() {
		changeInvitationStatus("accepted");
	}

	/**
	 * The task gets the appointment object and the new status as fields. On completion, whatever
	 * the result, the stack is cleared and AppointmentsFragment opens under the tag
	 * "appointments", with the module id set both in its arguments and on its field.
	 */
	void changeInvitationStatus(String status) {
		ChangeInvitationStatusAsyncTask task = new ChangeInvitationStatusAsyncTask();

		task.appointment = appointment;
		task.newStatus = status;

		task.executeTask(new AsyncTaskListener() {
			@Override
			public void onTaskFinished(final Object result) {
				CustomFragmentManager.getInstance().clearStack();
				AppointmentsFragment f = new AppointmentsFragment();
				Bundle b = new Bundle();
				b.putString("moduleId", mModuleId);
				f.setArguments(b);

				f.mModuleId = mModuleId;

				CustomFragmentManager.getInstance().replaceAndAddToBackStack(f, "appointments", "appointments");
			}
		});
	}
}
