/*
 * Screen for proposing a new time and place for an existing appointment with another user. Before
 * the screen is shown, the caller must set the public selectedUser and appointment fields and
 * supply a "moduleId" argument, because onCreateView dereferences all three. onCreateView fills
 * the user header, prefills the date and time from the appointment's venue, and wires picker
 * dialogs that write into one shared Calendar. The send button validates the fields and posts a
 * new invitation through RescheduleInvitationAsyncTask. It then marks the old appointment rejected
 * with ChangeInvitationStatusAsyncTask and finally shows a fresh AppointmentsFragment.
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

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomBackEditText;
import us.elrotro.conferenceapp2.customviews.CustomButton;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class RescheduleInvitationFragment extends BaseNormalFragment {


    public static final String TAG = InvitationsFragment.class.getName();
    /**
     * Bundle key for the user id handed to the profile and chat screens.
     */
    public static final String EXTRA_USER_ID = "user_id";
    public UserModel selectedUser;
    public AppointmentModel appointment;

    Spinner placesSpinner;
    CustomBackEditText messageText;
    CustomBackEditText dateText;
    CustomBackEditText timeText;

    TextView userName;
    TextView userRole;
    TextView userOrganization;
    CustomCircularImageView userPhoto;
    CustomButton chatButton;
    CustomButton profileButton;
    CustomButton sendButton;

    /**
     * Holds the chosen date and time. Both picker listeners write into it and rescheduleInvitation
     * converts it to seconds, so the date and time text fields only display its value.
     */
    private Calendar calendar;

    /**
     * Calendar months are zero-based, so the text adds 1 (month 0 shows as 1) while the Calendar
     * gets the raw value. The hour and minute already in the calendar are kept.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,
                              int year, int month, int day) {
            dateText.setText(day + "/" + (month + 1) + "/" + year);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
    };
    /**
     * Minutes are zero-padded but hours are not, so hour 9 and minute 5 show as "9:05". Seconds
     * already in the calendar are left unchanged.
     */
    private TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            String timeFormatted = hour + ":" + String.format("%02d", minute);
            timeText.setText(timeFormatted);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appointments_reschedule_invitation_fragment, container, false);
        // Starts at the current time in the device zone, and keeps that time only if the venue's
        // calendar cannot be obtained below.
        calendar = Calendar.getInstance(TimeZone.getDefault());
        TextView previousDatetime = (CustomTextView) view.findViewById(R.id.invitation_previous_datetime);
        dateText = (CustomBackEditText) view.findViewById(R.id.invitation_date);
        timeText = (CustomBackEditText) view.findViewById(R.id.invitation_time);
        setHasOptionsMenu(true);
        //noinspection ConstantConditions
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        Bundle bundle = getArguments();
        try {

            // The working calendar becomes the venue's calendar, so both pickers open at the
            // currently proposed slot.
            calendar = appointment.getAppointmentVenue().getCalendar();

            // The field is prefilled as year/month/day, with the month shifted from zero-based to
            // one-based.
            dateText.setText(calendar.get(Calendar.YEAR) + "/" +
                    (calendar.get(Calendar.MONTH) + 1) + "/" +
                    calendar.get(Calendar.DAY_OF_MONTH));

            timeText.setText(appointment.getAppointmentVenue().getTime());
            previousDatetime.setVisibility(View.GONE);

        } catch (ParseException e) {
            // If getCalendar is what failed, the date and time fields stay empty and calendar
            // keeps the current time, so the user must pick both before validation passes. The raw
            // proposed date-time is shown as a hint instead.
            previousDatetime.setText(String.format("Proposed time: %s", appointment.getAppointmentVenue().getDateTime()));
            previousDatetime.setVisibility(View.VISIBLE);
        }


        //noinspection ConstantConditions
        mModuleId = bundle.getString("moduleId");

        userName = (TextView) view.findViewById(R.id.user_name);
        userRole = (TextView) view.findViewById(R.id.user_role);
        userOrganization = (TextView) view.findViewById(R.id.user_organization);
        userPhoto = (CustomCircularImageView) view.findViewById(R.id.user_photo);
        chatButton = (CustomButton) view.findViewById(R.id.chat_button);
        profileButton = (CustomButton) view.findViewById(R.id.profile_button);
        sendButton = (CustomButton) view.findViewById(R.id.send_button);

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
                // Disabling the button before the request keeps repeated taps from starting a
                // second reschedule. It stays disabled until the task chain ends and the screen is
                // replaced.
                if (checkIfValid()) {
                    sendButton.setEnabled(false);
                    sendButton.setClickable(false);
                    rescheduleInvitation();
                } else {
                    Toast.makeText(getContext(), "Validation error", Toast.LENGTH_LONG).show();
                }
            }
        });

        userName.setText(selectedUser.getName());

        // An empty string means absent, which gives four cases for role and organization: both,
        // organization only, role only, or neither.
        if (!selectedUser.getOrganization().equals("") && !selectedUser.getRole().equals("")) {
            userRole.setVisibility(View.VISIBLE);
            userOrganization.setVisibility(View.VISIBLE);
            userRole.setText(selectedUser.getRole());
            userOrganization.setText(selectedUser.getOrganization());
        } else if (!selectedUser.getOrganization().equals("") && selectedUser.getRole().equals("")) {
            userOrganization.setVisibility(View.VISIBLE);
            userOrganization.setText(selectedUser.getOrganization());
            userRole.setVisibility(View.GONE);
        } else if (selectedUser.getOrganization().equals("") && !selectedUser.getRole().equals("")) {
            userRole.setText(selectedUser.getRole());
            userOrganization.setVisibility(View.GONE);
        } else {
            userRole.setVisibility(View.GONE);
            userOrganization.setVisibility(View.GONE);
        }

        // The accent fill marks users who are online.
        if (selectedUser.isOnline()) {
            userPhoto.setFillAccent(true);
        } else {
            userPhoto.setFillAccent(false);
        }

        // change color of border
        int borderDefaultColor = getContext().getResources().getColor(R.color.user_border_default_color);
        // A non-empty user color overrides the default border and must be a string that
        // Color.parseColor accepts, such as "#RRGGBB". The same color tints the placeholder
        // avatar.
        if (selectedUser.getColor() != null && !selectedUser.getColor().isEmpty()) {
            borderDefaultColor = Color.parseColor(selectedUser.getColor());
        }
        userPhoto.setBorderColor(borderDefaultColor);
        userPhoto.setGray(selectedUser.isBlocked());
        // set background for icon
        userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(
                getContext().getResources(),
                R.drawable.networking_awatar_domyslny_d,
                borderDefaultColor));
        // set photo from thumbUrl
        if (!selectedUser.getPhotoThumbUrl().equals("")) {
            // When the user has no thumbnail URL, the tinted placeholder set just above remains.
            // Otherwise the loader replaces it.
            imageLoader.displayImage(selectedUser.getPhotoThumbUrl(), userPhoto, options, new AnimateImageDisplayListener(false));
        }

        placesSpinner = (Spinner) view.findViewById(R.id.invitation_places);
        messageText = (CustomBackEditText) view.findViewById(R.id.invitation_message);
        dateText = (CustomBackEditText) view.findViewById(R.id.invitation_date);
        timeText = (CustomBackEditText) view.findViewById(R.id.invitation_time);

        dateText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                SharedPrefManager pm = SharedPrefManager.getInstance();

                // Conference bounds are stored in seconds and default to 0 when missing. The
                // picker is limited only when both are non-zero, and each is multiplied by 1000
                // because DatePicker takes milliseconds, so 86400 becomes 86400000.
                long minDate = pm.getLong("pref_conf_start_timestamp", 0);
                long maxDate = pm.getLong("pref_conf_end_timestamp", 0);

                // Every touch action is consumed by returning true, so the EditText itself does
                // not handle touches. The dialog opens only on ACTION_UP, giving one dialog per
                // tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DatePickerDialog dp =
                            new DatePickerDialog(getContext(),
                                    myDateListener,
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));
                    if (minDate != 0 && maxDate != 0) {
                        dp.getDatePicker().setMinDate(minDate * 1000);
                        dp.getDatePicker().setMaxDate(maxDate * 1000);
                    }
                    dp.show();
                }
                return true;
            }
        });

        timeText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Calendar mcurrentTime;
                int hour;
                int minute;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // This is the same Calendar object as the field, so setting the default time
                    // zone here also changes the stored calendar. The dialog opens at its hour and
                    // minute in 24-hour mode.
                    mcurrentTime = calendar;
                    mcurrentTime.setTimeZone(TimeZone.getDefault());
                    hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(getContext(),
                            myTimeListener,
                            hour,
                            minute,
                            true);
                    mTimePicker.show();
                }
                return true;
            }
        });

        ArrayAdapter<String> placesSpinnerAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        // Only rooms stored for Constant.APP_ID are offered, and only their names go into the
        // adapter, so the request later carries the room name rather than its id.
        List<RoomModel> itemList = RoomModel.getAllForApp(String.valueOf(Constant.APP_ID));
        for(RoomModel item: itemList) {placesSpinnerAdapter.add(item.getName());}
        placesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        placesSpinner.setAdapter(placesSpinnerAdapter);

        return view;
    }

    /**
     * Opens the selected user's profile, passing the module id and user id as arguments, and adds
     * the change to the back stack.
     */
    void showUserProfile() {

        Bundle extra = new Bundle();
        extra.putString("moduleId", mModuleId);

        extra.putString(EXTRA_USER_ID, selectedUser.getId());
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(extra);

        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(
                fragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
    }

    /**
     * Same hand-off as showUserProfile, but it opens the direct chat with the selected user.
     */
    void goToChat() {
        UserDirectChatFragment fragment = new UserDirectChatFragment();
        Bundle b = new Bundle();
        b.putString("moduleId", mModuleId);
        b.putString(EXTRA_USER_ID, selectedUser.getId());
        fragment.setArguments(b);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(
                fragment, UserDirectChatFragment.TAG, UserDirectChatFragment.TAG);
    }

    /**
     * Copies the current form state into the task. The room is the spinner text, and the date is
     * the calendar in whole seconds, so 90500 ms becomes "90".
     */
    void rescheduleInvitation() {
        RescheduleInvitationAsyncTask invitationAsyncTask = new RescheduleInvitationAsyncTask();
        invitationAsyncTask.setComponentId(mModuleId);
        invitationAsyncTask.setRoom(placesSpinner.getSelectedItem().toString());
        invitationAsyncTask.setMessage(messageText.getText().toString());
        invitationAsyncTask.setTargetUserId(selectedUser.getId());
        invitationAsyncTask.setDate(String.valueOf(calendar.getTimeInMillis() / 1000));
        invitationAsyncTask.executeTask(new AsyncTaskListener() {
                                            @Override
                                            public void onTaskFinished(Object result) {
                // mark old invitation as rejected
                ChangeInvitationStatusAsyncTask task = new ChangeInvitationStatusAsyncTask();
                // This listener does not read the send task's result. Once that task has finished,
                // the original appointment is set to "rejected".
                task.appointment = appointment;
                task.newStatus = "rejected";
                task.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {

                        // After the status change finishes, the back stack is cleared before a new
                        // AppointmentsFragment for the same module is shown. The module id is
                        // given both as an argument and as a field.
                        CustomFragmentManager.getInstance().clearStack();
                        AppointmentsFragment fragment = new AppointmentsFragment();
                        Bundle b = new Bundle();
                        b.putString("moduleId", mModuleId);
                        fragment.setArguments(b);
                        fragment.mModuleId = mModuleId;
                        CustomFragmentManager.getInstance().replaceAndAddToBackStack(
                                fragment, TAG, mModuleId);

                    }
                });
            }
        });

    }


    /**
     * All three checks run, and the form fails if the room, time or date text is empty. The
     * message may be empty.
     */
    private Boolean checkIfValid() {
        Boolean a = true;
        // A null selection, possible when there are no rooms, fails validation.
        if (placesSpinner.getSelectedItem() == null || placesSpinner.getSelectedItem().toString().equals("")) {
            a = false;
        }
        if (timeText.getText().toString().equals("")) {
            a = false;
        }
        if (dateText.getText().toString().equals("")) {
            a = false;
        }
        return a;
    }

}
