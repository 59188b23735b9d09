/*
 * Builds and sends a meeting invitation to one user. The caller must set selectedUser and put a
 * moduleId in the arguments before the view is created. onCreateView shows that user's card, wires
 * the date and time fields to picker dialogs and fills the place spinner with room names. The two
 * picker listeners write both the visible text and the shared calendar, and sendInvitation turns
 * that calendar into a timestamp in seconds. After validation the send button is disabled and the
 * request runs; on completion the back stack is cleared and the appointments screen is shown.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.meetingapplication.play.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomBackEditText;
import us.elrotro.conferenceapp2.customviews.CustomButton;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class NewInvitationFragment extends BaseNormalFragment {

	public static final String TAG = InvitationsFragment.class.getName();

	public static final String EXTRA_USER_ID = "user_id";

	/**
	 * Public and read without a null check in onCreateView and in the navigation methods, so it
	 * has to be assigned before the fragment is shown.
	 */
	public UserModel selectedUser;

	CustomCircularImageView userPhoto;

	TextView userName;
	TextView userRole;
	TextView userOrganization;

	CustomButton chatButton;
	CustomButton profileButton;
	CustomButton sendButton;

	Spinner placesSpinner;

	CustomBackEditText dateText;
	CustomBackEditText timeText;
	CustomBackEditText messageText;

	/**
	 * Starts at the current moment in the default time zone. The pickers overwrite only the date,
	 * hour and minute, so seconds and milliseconds keep their values from view creation, and the
	 * division in sendInvitation drops only the milliseconds.
	 */
	private Calendar calendar;

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
			// The picker's month is zero-based, so month 0 shows as 1; the text is day/month/year,
			// and day 5 of month 2 reads 5/3/ followed by the year.
			dateText.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
	};

	private TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Minutes are zero-padded but hours are not, so hour 9 and minute 5 show as 9:05.
			String m = String.format("%02d", minute);
			timeText.setText(hourOfDay + ":" + m);
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.appointments_new_invitation_fragment, container, false);
		// var
		calendar = Calendar.getInstance(TimeZone.getDefault());

		setHasOptionsMenu(true);

		actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

		// params
		mModuleId = getArguments().getString("moduleId");

		// content
		userName = (TextView) layout.findViewById(R.id.user_name);
		userRole = (TextView) layout.findViewById(R.id.user_role);
		userOrganization = (TextView) layout.findViewById(R.id.user_organization);

		userPhoto = (CustomCircularImageView) layout.findViewById(R.id.user_photo);

		chatButton = (CustomButton) layout.findViewById(R.id.chat_button);
		profileButton = (CustomButton) layout.findViewById(R.id.profile_button);

		sendButton = (CustomButton) layout.findViewById(R.id.send_button);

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

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabling the button before the request stops further taps from starting another
				// send while it runs; a failed check only shows a toast.
				if (checkIfValid()) {
					sendButton.setEnabled(false);
					sendButton.setClickable(false);
					sendInvitation();
				} else {
					Toast.makeText(getContext(), "Validation error", Toast.LENGTH_LONG).show();
				}
			}
		});

		// setting up

		userName.setText(selectedUser.getName());

		// Four cases by which of organization and role are empty strings; equals is called on both
		// getters, so neither may return null.
		if (!selectedUser.getOrganization().equals("") && !selectedUser.getRole().equals("")) {
			// setup both
			userRole.setVisibility(View.VISIBLE);
			userOrganization.setVisibility(View.VISIBLE);
			userRole.setText(selectedUser.getRole());
			userOrganization.setText(selectedUser.getOrganization());
		} else if (!selectedUser.getOrganization().equals("") && selectedUser.getRole().equals("")) {
			// setup organization
			userOrganization.setVisibility(View.VISIBLE);
			userOrganization.setText(selectedUser.getOrganization());
			userRole.setVisibility(View.GONE);
		} else if (selectedUser.getOrganization().equals("") && !selectedUser.getRole().equals("")) {
			// setup role
			userRole.setText(selectedUser.getRole());
			userOrganization.setVisibility(View.GONE);
		} else {
			// nothing
			userRole.setVisibility(View.GONE);
			userOrganization.setVisibility(View.GONE);
		}

		if (selectedUser.isOnline()) {
			userPhoto.setFillAccent(true);
		} else {
			userPhoto.setFillAccent(false);
		}

		// setup border
		int color = getContext().getResources().getColor(R.color.user_border_default_color);
		if (selectedUser.getColor() != null && !selectedUser.getColor().isEmpty()) {
			color = Color.parseColor(selectedUser.getColor());
		}

		userPhoto.setBorderColor(color);

		userPhoto.setGray(selectedUser.isBlocked());

		// A placeholder avatar tinted with the border colour goes in first; when a thumbnail URL
		// exists, the image loader replaces it.
		userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getContext().getResources(), R.drawable.networking_awatar_domyslny_d, color));

		if (!selectedUser.getPhotoThumbUrl().equals("")) {
			imageLoader.displayImage(selectedUser.getPhotoThumbUrl(), userPhoto, options, new AnimateImageDisplayListener(false));
		}

		// invitation
		placesSpinner = (Spinner) layout.findViewById(R.id.invitation_places);
		messageText = (CustomBackEditText) layout.findViewById(R.id.invitation_message);
		dateText = (CustomBackEditText) layout.findViewById(R.id.invitation_date);
		timeText = (CustomBackEditText) layout.findViewById(R.id.invitation_time);

		dateText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				SharedPrefManager sMan = SharedPrefManager.getInstance();

				// Stored as seconds, with 0 meaning not set; they are read on every touch event,
				// not only on release.
				long pref_conf_start_timestamp = sMan.getLong("pref_conf_start_timestamp", 0);
				long pref_conf_end_timestamp = sMan.getLong("pref_conf_end_timestamp", 0);

				// The dialog opens only on release and starts from the date already held in
				// calendar.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DatePickerDialog d = new DatePickerDialog(getContext(), myDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

					// limit the choice to the conference days when they are known
					if (pref_conf_start_timestamp != 0 && pref_conf_end_timestamp != 0) {
						System.out.println(pref_conf_start_timestamp + "/" + pref_conf_end_timestamp);

						// Seconds times 1000 gives the milliseconds that setMinDate and setMaxDate
						// take, so 1000 becomes 1000000.
						d.getDatePicker().setMinDate(pref_conf_start_timestamp * 1000);

						d.getDatePicker().setMaxDate(pref_conf_end_timestamp * 1000);
					}

					d.show();
				}
				// Returning true for every event consumes it, so the field's own touch handling
				// does not run.
				return true;
			}
		});

		timeText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Calendar c = Calendar.getInstance();
					// Unlike the date picker, this one starts from the current time rather than
					// from calendar, and uses 24-hour mode.
					TimePickerDialog t = new TimePickerDialog(getContext(), myTimeListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

					t.show();
				}
				return true;
			}
		});

		// fill in values

		// places
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);

		// Only room names go into the spinner, so the selected room is later sent as its name.
		List<RoomModel> rooms = RoomModel.getAllForApp(String.valueOf(Constant.APP_ID));

		for (RoomModel room : rooms) {
			dataAdapter.add(room.getName());
		}

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		placesSpinner.setAdapter(dataAdapter);

		return layout;
	}

	void showUserProfile() {
		// transition
		Bundle b = new Bundle();
		b.putString("moduleId", mModuleId);
		b.putString(EXTRA_USER_ID, selectedUser.getId());

		UserProfileFragment h = new UserProfileFragment();
		h.setArguments(b);

		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(h, UserProfileFragment.TAG, UserProfileFragment.TAG);
	}

	void goToChat() {
		UserDirectChatFragment cFrag = new UserDirectChatFragment();
		Bundle b = new Bundle();
		b.putString("moduleId", mModuleId);
		b.putString(EXTRA_USER_ID, selectedUser.getId());
		cFrag.setArguments(b);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(cFrag, UserDirectChatFragment.TAG, UserDirectChatFragment.TAG);
	}

	void sendInvitation() {
		SendInvitationAsyncTask task = new SendInvitationAsyncTask();

		task.setComponentId(mModuleId);
		// Relies on checkIfValid having passed, because getSelectedItem is used here without a
		// null check.
		task.setRoom(placesSpinner.getSelectedItem().toString());
		task.setMessage(messageText.getText().toString());
		task.setTargetUserId(selectedUser.getId());
		// Milliseconds are divided by 1000 and truncated, so 5250 ms is sent as "5".
		task.setDate(String.valueOf((calendar.getTimeInMillis() / 1000)));

		task.executeTask(new AsyncTaskListener() {
			@Override
			public void onTaskFinished(final Object result) {
				// Runs on completion without examining result: the back stack is cleared and
				// AppointmentsFragment is shown, with the module id set both in its arguments and
				// on its field.
				CustomFragmentManager.getInstance().clearStack();
				AppointmentsFragment f = new AppointmentsFragment();
				Bundle b = new Bundle();
				b.putString("moduleId", mModuleId);
				f.setArguments(b);

				f.mModuleId = mModuleId;

				CustomFragmentManager.getInstance().replaceAndAddToBackStack(f, TAG, TAG);
			}
		});
	}

	private Boolean checkIfValid() {
		// Every check runs. The result is false if no room is selected, if the selected room's
		// name is empty, or if the time or date text is empty.
		Boolean isValid = true;
		// place
		if (placesSpinner.getSelectedItem() == null || placesSpinner.getSelectedItem().toString().equals("")) {
			isValid = false;
		}
		// time
		if (timeText.getText().toString().equals("")) {
			isValid = false;
		}
		// date
		if (dateText.getText().toString().equals("")) {
			isValid = false;
		}
		return isValid;
	}
}
