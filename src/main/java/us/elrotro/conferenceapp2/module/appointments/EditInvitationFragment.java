/*
 * Shows one appointment invitation as seen by the current user: the other participant's name,
 * role, organization and photo, the invitation message, and the proposed date and place. Callers
 * must set the public `appointment` field before the view is created, because onCreateView reads
 * it straight away. The `user` field is chosen once in onCreateView and then reused by the
 * profile, chat and reschedule actions, each of which opens another fragment with the module id
 * and that user's id. Cancelling asks for confirmation, then sends a "rejected" status and reopens
 * the appointments list on a cleared back stack.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomButton;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Edit Appointment fragment
 */
public class EditInvitationFragment extends BaseNormalFragment {

	/**
	 * Fragment tag
	 */
	public static final String TAG = "us.elrotro.conferenceapp2.module.appointments.EditInvitationFragment";
	/**
	 * Argument key for the user id
	 */
	public static final String EXTRA_USER_ID = "user_id";

	/**
	 * Argument key for the invitation id
	 */
	public static final String EXTRA_INVITATION_ID = "invitation_id";

	/**
	 * Name of the user
	 */
	TextView userName;

	/**
	 * Role of the user
	 */
	TextView userRole;

	/**
	 * Organization of the user
	 */
	TextView userOrganization;

	/**
	 * Photograph of the user
	 */
	CustomCircularImageView userPhoto;

	/**
	 * Chat button
	 */
	CustomButton chatButton;

	/**
	 * Button that opens the user's profile
	 */
	CustomButton profileButton;

	/**
	 * Reschedule invitation button
	 */
	CustomButton rescheduleButton;

	/**
	 * Cancel invitation button
	 */
	CustomButton cancelButton;

	/**
	 * Message used in the invitation
	 */
	CustomTextView userMessage;

	/**
	 * Proposed date
	 */
	CustomTextView proposedDate;

	/**
	 * The displayed user
	 */
	private UserModel user;

	/**
	 * The appointment
	 */
	public AppointmentModel appointment;

	/**
	 * Binds the views, wires the four buttons and fills the screen from `appointment`; if that
	 * field is still null, the first dereference below throws a NullPointerException.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appointments_invitation_edit, container, false);
		setHasOptionsMenu(true);

		userName = (TextView) view.findViewById(R.id.user_name);
		userRole = (TextView) view.findViewById(R.id.user_role);
		userOrganization = (TextView) view.findViewById(R.id.user_organization);
		userPhoto = (CustomCircularImageView) view.findViewById(R.id.user_photo);

		chatButton = (CustomButton) view.findViewById(R.id.chat_button);
		profileButton = (CustomButton) view.findViewById(R.id.profile_button);
		rescheduleButton = (CustomButton) view.findViewById(R.id.invitation_reschedule_button);
		cancelButton = (CustomButton) view.findViewById(R.id.invitation_cancel_button);
		userMessage = (CustomTextView) view.findViewById(R.id.invitation_user_message);
		proposedDate = (CustomTextView) view.findViewById(R.id.invitation_user_proposed_date);

		profileButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showUserProfile();
			}
		});
		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				goToChat();
			}
		});

		rescheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				rescheduleInvitation();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				cancelInvitation();
			}
		});

		// Show the other party of the appointment, not the current user
		user = appointment.getSourceUser();
		// Ids are compared with equals. For example, if the current user sent the invitation, the
		// source id matches and the target user is shown instead, so the screen always shows the
		// other side.
		if (user.getId().equals(MainUserModel.getInstance().getId())) {
			user = appointment.getTargerUser();
		}
		userName.setText(user.getName());
		// Four cases by which strings are empty. Both set shows both views. Organization only
		// shows the organization and hides the role. Role only sets the role text and hides the
		// organization. Neither hides both.
		if (!user.getOrganization().equals("") && !user.getRole().equals("")) {
			userRole.setVisibility(View.VISIBLE);
			userOrganization.setVisibility(View.VISIBLE);
			userRole.setText(user.getRole());
			userOrganization.setText(user.getOrganization());

		} else if (!user.getOrganization().equals("") && user.getRole().equals("")) {
			userOrganization.setVisibility(View.VISIBLE);
			userOrganization.setText(user.getOrganization());
			userRole.setVisibility(View.GONE);
		} else if (user.getOrganization().equals("") && !user.getRole().equals("")) {

			userRole.setText(user.getRole());
			userOrganization.setVisibility(View.GONE);
		} else {
			userRole.setVisibility(View.GONE);
			userOrganization.setVisibility(View.GONE);
		}

		// The accent fill on the photo marks an online user.
		if (user.isOnline()) {
			userPhoto.setFillAccent(true);
		} else {
			userPhoto.setFillAccent(false);
		}
		// The border color defaults to a resource color and is replaced by the user's own color
		// string when one is present. For example, "#FF0000" is parsed to opaque red; a string
		// that Color.parseColor cannot read makes it throw IllegalArgumentException.
		int color = getContext().getResources().getColor(R.color.user_border_default_color);
		if (user.getColor() != null && !user.getColor().isEmpty()) {
			color = Color.parseColor(user.getColor());
		}
		userPhoto.setBorderColor(color);
		userPhoto.setGray(user.isBlocked());
		// A default avatar tinted with the border color is set first, so the photo is never blank
		// while the remote thumbnail loads; the download starts only when a thumbnail URL is
		// present.
		userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getContext().getResources(), R.drawable.networking_awatar_domyslny_d, color));
		if (!user.getPhotoThumbUrl().equals("")) {
			imageLoader.displayImage(user.getPhotoThumbUrl(), userPhoto, options, new AnimateImageDisplayListener(false));
		}
		userMessage.setText(appointment.getMessage());
		// Shown as "<dateTime>, <placeName>", both taken from the appointment's venue.
		proposedDate.setText(appointment.getAppointmentVenue().getDateTime() + ", " + appointment.getAppointmentVenue().getPlaceName());
		return view;
	}

	/**
	 * Opens the other user's profile on the back stack, so Back returns to this invitation.
	 */
	void showUserProfile() {
		Bundle b = new Bundle();
		b.putString("moduleId", mModuleId);
		b.putString(EXTRA_USER_ID, user.getId());
		UserProfileFragment fragment = new UserProfileFragment();
		fragment.setArguments(b);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
	}

	/**
	 * Open the direct chat with the displayed user
	 */
	void goToChat() {

		// Built like showUserProfile, but opens the direct chat with the displayed user.
		UserDirectChatFragment fragment = new UserDirectChatFragment();
		Bundle b = new Bundle();
		b.putString("moduleId", mModuleId);
		b.putString(EXTRA_USER_ID, user.getId());
		fragment.setArguments(b);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UserDirectChatFragment.TAG, UserDirectChatFragment.TAG);
	}

	/**
	 * Only the positive button has a callback; choosing the negative action changes nothing.
	 * Confirming marks the invitation "rejected" through changeInvitationStatus.
	 */
	void cancelInvitation() {
		new MaterialDialog.Builder(getContext()).title(R.string.appointment_edit_cancel_dialog_title).content(R.string.appointment_edit_cancel_dialog_message)
				.positiveText(R.string.appointment_edit_cancel_dialog_acction_possitive).negativeText(R.string.appointment_edit_cancel_dialog_action_negative).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				changeInvitationStatus("rejected");
			}
		}).show();
	}

	/**
	 * The user and appointment objects are handed over through the new fragment's fields; only the
	 * module id and user id go through the arguments bundle.
	 */
	void rescheduleInvitation() {
		Bundle b = new Bundle();
		b.putString("moduleId", mModuleId);
		b.putString(EXTRA_USER_ID, user.getId());
		RescheduleInvitationFragment fragment = new RescheduleInvitationFragment();
		fragment.selectedUser = user;
		fragment.appointment = appointment;
		fragment.setArguments(b);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, NewInvitationFragment.TAG, NewInvitationFragment.TAG);
	}

	/**
	 * Change the Invitation Status
	 */
	void changeInvitationStatus(String newStatus) {
		// The task receives the appointment and the new status before it runs. The listener does
		// not look at the result value, so the list below is reopened however the task finished.
		ChangeInvitationStatusAsyncTask task = new ChangeInvitationStatusAsyncTask();
		task.appointment = appointment;
		task.newStatus = newStatus;
		task.executeTask(new AsyncTaskListener() {
			@Override public void onTaskFinished(Object result) {
				// Clearing the stack first makes the new appointments fragment the only entry, so
				// Back cannot return to this edited invitation.
				CustomFragmentManager.getInstance().clearStack();
				AppointmentsFragment fragment = new AppointmentsFragment();
				Bundle b = new Bundle();
				b.putString("moduleId", mModuleId);
				fragment.setArguments(b);
				// The module id is put both in the arguments and directly in the field.
				fragment.mModuleId = mModuleId;
				CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, "appointments", "appointments");
			}
		});
	}

}
