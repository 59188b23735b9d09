/*
 * Shows the sounds of one category from the local media_sound table and, each time the screen
 * resumes, starts a GetSoundsAsyncTask whose completion rereads that table and shows either the
 * new rows or an empty view. The sounds field is shared by the row click listener, the fetch
 * callback and the observer update, and the click listener indexes this field rather than the
 * adapter. Lifecycle order is relied on: onCreateView inflates into view, onActivityCreated
 * installs it and loads sounds, and onResume then reads sounds.size(), so sounds must be loaded
 * before the first resume.
 */
package us.elrotro.conferenceapp2.module.media;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meetingapplication.play.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

/**
 * Lists sounds of one category from local storage, refreshes them from the network on resume, and
 * reloads when the configuration manager signals a change.
 */
public class SoundMediaListFragment extends BaseProgressFragment implements Observer {
	public static final String TAG = SoundMediaListFragment.class.getName();

	/**
	 * Reassigned by onActivityCreated, the fetch callback and update, always to a list from
	 * SoundModel.getAllForCategory, so it is non-null once loaded.
	 */
	private List<SoundModel> sounds;
	private ListView listView;
	private Parcelable listViewScrollPosition;
	private ViewStub emptyView;
	private SoundMediaListViewAdapter adapter;
	private String categoryId;
	/**
	 * When true, onCreate leaves the action bar's left mode untouched.
	 */
	private boolean isSingle;
	/**
	 * Holds only the latest fetch; a later resume replaces it without cancelling the earlier task,
	 * so onDestroy can cancel only this one.
	 */
	private GetSoundsAsyncTask soundsTask;
	/**
	 * Root inflated in onCreateView and installed in onActivityCreated; null before onCreateView
	 * runs.
	 */
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy; both must stay paired or the fragment leaks
		// and receives updates after it is gone.
		ConfigurationManager.getInstance().addObserver(this);
		if (getArguments() != null) {
			categoryId = getArguments().getString("category_id");
			isSingle = getArguments().getBoolean("is_single");
		}
		// isSingle is false when no arguments are given, so the left flag is set in that case too.
		if (!isSingle) {
			actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view was inflated in onCreateView and is handed to the base class here, so
		// onCreateView must run first.
		setContentView(view);
		emptyView = (ViewStub) view.findViewById(R.id.empty_view);
		listView = (ListView) view.findViewById(R.id.listview);

		// Set empty view
		setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);

		// Set the data to display
		sounds = SoundModel.getAllForCategory(categoryId);
		// With no local sounds the content stays hidden until the network task finishes or the
		// offline empty view is shown.
		if (sounds.size() > 0) {
			setContentShown(true);
		}

		// Built on the list loaded just above; later loads pass new lists through adapter.update
		// instead of rebuilding the adapter.
		adapter = new SoundMediaListViewAdapter(getActivity(), imageLoader, listOptions, sounds);
		listView.setAdapter(adapter);

		// Set on click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
				// Guards against a click arriving after the list shrank but before the adapter
				// redrew.
				if (position >= sounds.size()) {
					return;
				}
				SoundModel sound = sounds.get(position);
				if (sound != null) {
					playSound(sound.getSoundUrl());
				}
			}
		});
	}

	/**
	 * Hands the URL to whatever app can view audio; the fragment does not play the sound itself.
	 */
	private void playSound(String soundUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A null URL makes Uri.parse throw, and with no app able to view it startActivity throws
		// ActivityNotFoundException.
		intent.setDataAndType(Uri.parse(soundUrl), "audio/*");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the screen starts a new fetch.
		getSounds();
		// Reset position of listviews' elements
		if (listViewScrollPosition != null && listView != null) {
			// Reapplies the scroll saved in onSaveInstanceState; skipped while nothing has been
			// saved yet.
			listView.onRestoreInstanceState(listViewScrollPosition);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the base class places this layout through setContentView
		// in onActivityCreated; the base class's own root is what this method returns.
		view = inflater.inflate(R.layout.media_sound_list_fragment, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ConfigurationManager) {
			// Check if the module still exists
			if (ModuleModel.get(mModuleId) == null) {
				// The list is not reloaded when the module is gone; the dialog is the only
				// response.
				UIUtils.showContentDeletedDialog();
			} else {
				// Rereads local storage only; no network fetch starts here.
				sounds = SoundModel.getAllForCategory(categoryId);
				adapter.update(sounds);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Only a running task is cancelled; a pending or finished one is left as is.
		if (soundsTask != null && soundsTask.getStatus() == AsyncTask.Status.RUNNING) {
			soundsTask.cancelTask();
			soundsTask = null;
		}
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		AnalyticsTrackers.getInstance().logScreen("Media - Sounds List");
		super.onStart();
	}

	/**
	 * Get sounds
	 */
	private void getSounds() {
		// Nothing happens while the fragment isn't visible; e.g. a resume while hidden starts no
		// fetch and keeps the current rows.
		if (isFragmentVisible()) {
			if (NetworkUtils.isNetworkAvailable()) {
				// The action bar spinner is shown only when rows are already visible; otherwise
				// the base progress view covers the wait.
				if (sounds.size() > 0) {
					actionBarHelper.showActionBarProgress();
				}
				soundsTask = new GetSoundsAsyncTask();
				soundsTask.setCategoryId(categoryId);
				soundsTask.setComponentId(mModuleId);
				soundsTask.executeTask(new AsyncTaskListener() {

					@Override
					public void onTaskFinished(Object result) {
						// The fragment may have been hidden or left while the task ran; touching
						// views then would act on a detached screen.
						if (!isFragmentVisible()) {
							return;
						}
						// Called whether or not the spinner was shown above, e.g. also when the
						// list was empty before the fetch.
						actionBarHelper.hideActionBarProgress();
						setContentShown(true);
						// The result argument is ignored; the fresh data is read back from local
						// storage, which the task is expected to have filled.
						sounds = SoundModel.getAllForCategory(categoryId);
						// E.g. three rows stored by the task: the empty view is hidden and the
						// adapter receives the three; zero rows: the default no-items message
						// replaces any offline message shown earlier.
						if (sounds.size() > 0) {
							setEmptyShown(false);
							adapter.update(sounds);
						} else {
							setupEmptyView(emptyView, getString(R.string.common_no_items_label),
									R.drawable.droid_empty_data);
							setEmptyShown(true);
						}
					}
				});
			} else {
				// Offline with data already shown, the cached rows stay and no message appears.
				if (sounds.size() == 0) {
					// E.g. a first opening with no network and nothing cached: the progress view
					// gives way to the no-internet message and icon.
					setContentShown(true);
					setupEmptyView(emptyView, R.string.common_no_internet_txt, R.drawable.droid_empty_wifi);
					setEmptyShown(true);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// listView is null before onActivityCreated, so a save that early keeps the previous
		// position.
		if (listView != null) {
			// Kept in a field rather than the bundle, so the position survives only while this
			// instance lives.
			listViewScrollPosition = listView.onSaveInstanceState();
		}
	}

}
