/*
 * Lists the current user's invitations in two lists, incoming and outgoing, with accepted ones
 * removed. onCreateView fills both lists from the local AppointmentModel store and also starts
 * GetAppointmentsAsyncTask. When that task finishes, the lists are read again from the store,
 * filtered, and given to the adapters, and the visibility of the sections is updated. Tapping an
 * item opens PreviewInvitationFragment, and the floating button starts a new invitation from the
 * users list. The list and adapter fields are shared by onCreateView, the task callback and
 * setupViewsVisibility.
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
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;

/**
 * Invitations fragment
 */
public class InvitationsFragment extends BaseNormalFragment {
	/**
	 * Fragment tag
	 */
	public static final String TAG = "us.elrotro.conferenceapp2.module.appointments.InvitationsFragment";

	/**
	 * Fragment identifier
	 */
	public static final String IDENTIFIER = "APPOINTMENTS_INVITATIONS";

	/**
	 * contentToMeView shows incoming invitations and contentByMeView outgoing ones.
	 */
	ListView contentToMeView;
	ListView contentByMeView;
	LinearLayout introView;
	/**
	 * mainConteiner holds both list sections; introView takes its place when there is nothing to
	 * list.
	 */
	LinearLayout mainConteiner;
	LinearLayout ingoingContainer;
	LinearLayout outgoingContainer;

	/**
	 * Each adapter is built on one of these lists; after a fetch, the fields point at new lists
	 * that are passed in through setAppointments.
	 */
	private List<AppointmentModel> invitationsSentByMe;
	private List<AppointmentModel> invitationsSentToMe;
	private AppointmentsListAdapter listByMeAdapter;
	private AppointmentsListAdapter listToMeAdapter;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fetch starts before the list and adapter fields below are set, yet its callback uses
		// them, so it depends on reporting only after this method has returned.
		fetchAllAppointments();
		setHasOptionsMenu(true);

		String userId = MainUserModel.getInstance().getUser().getId();

		invitationsSentToMe = AppointmentModel.getAllSentToMe(userId);
		invitationsSentByMe = AppointmentModel.getAllSentByMe(userId);
		excludeAcceptedInvitations();
		final View view = inflater.inflate(R.layout.appointments_invitations_fragment, container, false);
		introView = (LinearLayout) view.findViewById(R.id.appointments_invitations_intro);

		contentToMeView = (ListView) view.findViewById(R.id.appointments_invitations_to_me_list);
		contentByMeView = (ListView) view.findViewById(R.id.appointments_invitations_by_me_list);

		listByMeAdapter = new AppointmentsListAdapter(getActivity(), invitationsSentByMe, imageLoader, AppointmentsListAdapter.AdapterType.OUTGOING);
		// The Universal Image Loader listener pauses image loading while the list scrolls and
		// while it flings.
		PauseOnScrollListener listenerByMe = new PauseOnScrollListener(imageLoader, true, true);
		contentByMeView.setOnScrollListener(listenerByMe);
		contentByMeView.setAdapter(listByMeAdapter);
		contentByMeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A null item is ignored, so a tap that finds no appointment does nothing.
				AppointmentModel appointment = listByMeAdapter.getItem(i);
				if (appointment != null) {
					PreviewInvitationFragment fragment = new PreviewInvitationFragment();
					fragment.appointment = appointment;
					fragment.previewMode = true;
					Bundle b = new Bundle();
					b.putString("moduleId", mModuleId);
					fragment.setArguments(b);
					CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, NewInvitationFragment.TAG, NewInvitationFragment.TAG);
				}
			}
		});

		listToMeAdapter = new AppointmentsListAdapter(getActivity(), invitationsSentToMe, imageLoader, AppointmentsListAdapter.AdapterType.INGOING);
		PauseOnScrollListener listenerToMe = new PauseOnScrollListener(imageLoader, true, true);
		contentToMeView.setOnScrollListener(listenerToMe);
		contentToMeView.setAdapter(listToMeAdapter);
		contentToMeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				AppointmentModel appointment = listToMeAdapter.getItem(i);
				if (appointment != null) {
					// Pending invitations open in answer mode, the rest read-only
					if (appointment.getStatus().equalsIgnoreCase("sent")) {
						PreviewInvitationFragment fragment = new PreviewInvitationFragment();
						fragment.appointment = appointment;
						fragment.previewMode = false;
						Bundle b = new Bundle();
						b.putString("moduleId", mModuleId);
						fragment.setArguments(b);
						CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, NewInvitationFragment.TAG, NewInvitationFragment.TAG);
					} else {
						PreviewInvitationFragment fragment = new PreviewInvitationFragment();
						fragment.appointment = appointment;
						fragment.previewMode = true;
						Bundle b = new Bundle();
						b.putString("moduleId", mModuleId);
						fragment.setArguments(b);
						CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, NewInvitationFragment.TAG, NewInvitationFragment.TAG);
					}
				}
			}
		});

		FloatingActionButton newAppointmentBtn = (FloatingActionButton) view.findViewById(R.id.appointments_invitations_fab);
		newAppointmentBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				UsersListFragment fragment = new UsersListFragment();
				Bundle b = new Bundle();
				b.putString("moduleId", mModuleId);
				// The flag tells the users list that it was opened to start an appointment
				// invitation.
				b.putBoolean("is_from_appointments", true);
				fragment.setArguments(b);
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UsersListFragment.TAG, UsersListFragment.TAG);
			}
		});

		mainConteiner = (LinearLayout) view.findViewById(R.id.appointments_main_container);
		ingoingContainer = (LinearLayout) view.findViewById(R.id.appointments_ingoing_container);
		outgoingContainer = (LinearLayout) view.findViewById(R.id.appointments_outgoing_container);
		setupViewsVisibility();
		return view;
	}

	/**
	 * If both lists are empty, only the intro shows. Otherwise each section is visible exactly
	 * when its list is not empty. For example, with 0 incoming and 2 outgoing, the main container
	 * and outgoing section show and the incoming section is hidden.
	 */
	void setupViewsVisibility() {
		if (invitationsSentToMe.size() <= 0 && invitationsSentByMe.size() <= 0) {
			introView.setVisibility(View.VISIBLE);
			mainConteiner.setVisibility(View.GONE);
		} else {
			introView.setVisibility(View.GONE);
			mainConteiner.setVisibility(View.VISIBLE);

			if (invitationsSentByMe.size() > 0) {
				outgoingContainer.setVisibility(View.VISIBLE);
			} else {
				outgoingContainer.setVisibility(View.GONE);
			}

			if (invitationsSentToMe.size() > 0) {
				ingoingContainer.setVisibility(View.VISIBLE);
			} else {
				ingoingContainer.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Refreshes from the server; the callback reads the local store whatever the task's result.
	 */
	void fetchAllAppointments() {
		GetAppointmentsAsyncTask task = new GetAppointmentsAsyncTask();
		task.executeTask(new AsyncTaskListener() {
			@Override public void onTaskFinished(Object result) {
				String userId = MainUserModel.getInstance().getUser().getId();
				List<AppointmentModel> sentToMe = AppointmentModel.getAllSentToMe(userId);
				List<AppointmentModel> sentByMe = AppointmentModel.getAllSentByMe(userId);
				for (AppointmentModel appointment : sentByMe) {
					if (appointment.getStatus().equalsIgnoreCase("sent")) {
						invitationsSentByMe.add(appointment);
					}
				}
				for (AppointmentModel appointment : sentToMe) {
					if (appointment.getStatus().equalsIgnoreCase("sent")) {
						invitationsSentToMe.add(appointment);
					}
				}
				// The fields now point at the full lists just read, which are filtered for
				// accepted status before the adapters receive them.
				invitationsSentToMe = sentToMe;
				invitationsSentByMe = sentByMe;
				excludeAcceptedInvitations();
				setupViewsVisibility();
				listByMeAdapter.setAppointments(invitationsSentByMe);
				listToMeAdapter.setAppointments(invitationsSentToMe);
			}
		});
	}

	/**
	 * Removes invitations whose status is exactly "accepted" from both lists. Matches are
	 * collected first and removed afterwards, because removing during a for-each loop would throw
	 * ConcurrentModificationException. The comparison is case-sensitive, so "Accepted" stays.
	 */
	private void excludeAcceptedInvitations() {
		List<AppointmentModel> toRemove = new ArrayList<AppointmentModel>();
		for (AppointmentModel invitation : invitationsSentToMe) {
			if (invitation.getStatus().equals("accepted")) {
				toRemove.add(invitation);
			}
		}
		invitationsSentToMe.removeAll(toRemove);
		// The collection is emptied so that the second pass removes only matches found in the
		// outgoing list.
		toRemove.clear();
		for (AppointmentModel invitation : invitationsSentByMe) {
			if (invitation.getStatus().equals("accepted")) {
				toRemove.add(invitation);
			}
		}
		invitationsSentByMe.removeAll(toRemove);

	}

}
