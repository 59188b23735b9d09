/*
 * Lists the user's meetings and lets them open one or start a new invitation. onCreateView first
 * fills the list from AppointmentModel.getAllMeetings. It then calls fetchAllMeetings, which runs
 * GetAppointmentsAsyncTask and, once that finishes, reads the same source again and hands the new
 * list to the adapter. setupViewsVisibility chooses between the intro panel and the list from the
 * size of meetings, so it may only run after both views and the list are assigned.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meetingapplication.play.R;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;

public class MeetingsFragment extends BaseNormalFragment {
	public static final String IDENTIFIER = "APPOINTMENTS_MEETINGS";

	public static final String TAG = MeetingsFragment.class.getName();

	/**
	 * Replaced as a whole on each load; setupViewsVisibility reads its size, so it must not be
	 * null.
	 */
	private List<AppointmentModel> meetings;

	private AppointmentsListAdapter meetingsListAdapter;

	private LinearLayout introView;
	private ListView contentView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		meetings = new ArrayList<AppointmentModel>();

		meetings = AppointmentModel.getAllMeetings();

		View layout = inflater.inflate(R.layout.appointments_meetings_fragment, container, false);

		// content
		introView = (LinearLayout) layout.findViewById(R.id.appointments_meetings_intro);
		contentView = (ListView) layout.findViewById(R.id.appointments_meetings_list);

		// The adapter gets the same list object at creation; later refreshes pass the new list
		// through setAppointments.
		meetingsListAdapter = new AppointmentsListAdapter(getActivity(), meetings, imageLoader, AppointmentsListAdapter.AdapterType.MEETINGS);

		// Pauses image loading while the list scrolls or flings, so thumbnails load only once it
		// settles.
		final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);

		contentView.setOnScrollListener(listener);
		contentView.setAdapter(meetingsListAdapter);

		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppointmentModel m = meetingsListAdapter.getItem(position);
				if (m != null) {
					// A tapped row opens EditInvitationFragment with the chosen appointment set
					// directly on its field and the module id in its arguments.
					EditInvitationFragment f = new EditInvitationFragment();

					f.appointment = m;

					Bundle b = new Bundle();
					b.putString("moduleId", mModuleId);
					f.setArguments(b);

					CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(f, NewInvitationFragment.TAG, NewInvitationFragment.TAG);
				}
			}
		});

		setupViewsVisibility();

		// fab
		FloatingActionButton fab = (FloatingActionButton) layout.findViewById(R.id.appointments_meetings_fab);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The floating button opens the user list with is_from_appointments set to true,
				// passing the module id along.
				UsersListFragment f = new UsersListFragment();
				Bundle b = new Bundle();
				b.putString("moduleId", mModuleId);
				b.putBoolean("is_from_appointments", true);
				f.setArguments(b);
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(f, UsersListFragment.TAG, UsersListFragment.TAG);
			}
		});

		fetchAllMeetings();

		return layout;
	}

	void fetchAllMeetings() {
		GetAppointmentsAsyncTask task = new GetAppointmentsAsyncTask();

		task.executeTask(new AsyncTaskListener() {
			@Override
			public void onTaskFinished(final Object result) {

				// Reloads from AppointmentModel rather than using result, and recomputes
				// visibility before the adapter gets the new list.
				meetings = AppointmentModel.getAllMeetings();
				setupViewsVisibility();

				meetingsListAdapter.setAppointments(meetings);
			}
		});
	}

	void setupViewsVisibility() {
		// Zero meetings shows the intro panel and hides the list; one or more does the opposite.
		if (meetings.size() > 0) {
			introView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		} else {
			introView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
	}
}
