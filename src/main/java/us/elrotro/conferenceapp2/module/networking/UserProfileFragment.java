/*
 * Shows one attendee's profile: name, role, organization, photo, bio, group badge, social links
 * and a list of the events they marked as favourites, with actions to message, invite to a
 * meeting, or block and unblock them. onCreate loads the stored UserModel for the id in the
 * arguments and starts a details fetch. onCreateView inflates a separate header view, which
 * onActivityCreated attaches to the ListView, fills from user, and follows with a favourites
 * fetch. The user field is the shared state: it is re-read from UserModel after each task and on
 * resume, and updateUserStatus redraws the blocked state and photo from it. From onCreate until
 * onDestroy the fragment observes ConfigurationManager and rebuilds itself when notified.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.customviews.MaterialBadgeTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.appointments.NewInvitationFragment;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.GetUserFavoritesAsyncTask;
import us.elrotro.conferenceapp2.module.login.GetUserDetailsAsyncTask;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Registered as an Observer of ConfigurationManager so that update can rebuild this screen, or
 * report it as deleted, when the configuration changes.
 */
public class UserProfileFragment extends BaseNormalFragment implements Observer {

	public static final String TAG = UserProfileFragment.class.getCanonicalName();
	/**
	 * Argument key for the profile's user id. onCreate reads it, and the same key carries the id
	 * on to the chat and invitation fragments.
	 */
	public static final String EXTRA_USER_ID = "user_id";
	/**
	 * When this flag is true, the chat action item removes this fragment instead of pushing a new
	 * chat fragment.
	 */
	public static final String EXTRA_IS_FROM_CHAT = "is_from_chat";
	private CustomTextView userNameTv;
	private CustomTextView userPositionTv;
	private CustomTextView userCompanyTv;
	private CustomTextView userDescriptionTv;
	private MaterialBadgeTextView userGroupTv;
	private CustomCircularImageView userPhotoIv;
	private TextView favoritesHeaderLabelTv;
	private Button messageBtn;
	private Button meetingBtn;
	private View facebookLayout;
	private View twitterLayout;
	private View linkedInLayout;
	private View googlePlusLayout;
	private View favoritesHeaderBar;
	private View groupHeaderBar;
	private View descriptionHeaderBar;
	private CustomTextView descriptionHeaderLabelTv;
	private CustomTextView groupHeaderLabelTv;
	private View descriptionHeaderLayout;
	private View groupHeaderLayout;
	private View favoritesHeaderLayout;
	private ListView listView;
	private View listViewHeader;
	private View userContent;
	private LinearLayout attributesLayout;
	private TextView blockedUserLabel;
	/**
	 * Null when the store has no model for the requested id. Task setup falls back to userId in
	 * that case, and the UI paths either guard against null or assume a loaded user.
	 */
	private UserModel user;
	private UserProfileFavoritesListAdapter listAdapter;
	private GetUserDetailsAsyncTask getUserDetailsTask;
	private GetUserFavoritesAsyncTask getFavoritesTask;
	private BlockUserAcyncTask blockUserTask;
	private UnblockUserAsyncTask unblockUserTask;
	/**
	 * Starts empty because the adapter is created over this list. getUserFavorites later replaces
	 * it and hands the new list to the adapter.
	 */
	private List<EventModel> events = new ArrayList<EventModel>();
	/**
	 * The raw id from the arguments, kept so fetches can still run when user is null.
	 */
	private String userId;
	private boolean isFromChat = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The profile header is inflated with a null parent because it is not placed in this
		// layout. onActivityCreated adds it as the ListView header so it scrolls with the
		// favourites.
		View contentView = inflater.inflate(R.layout.user_profile_fragment_layout, container, false);
		listView = (ListView) contentView.findViewById(R.id.list);
		listViewHeader = inflater.inflate(R.layout.user_profile_header_layout, null);
		userNameTv = (CustomTextView) listViewHeader.findViewById(R.id.user_name);
		userPositionTv = (CustomTextView) listViewHeader.findViewById(R.id.user_role);
		userCompanyTv = (CustomTextView) listViewHeader.findViewById(R.id.user_organization);
		userPhotoIv = (CustomCircularImageView) listViewHeader.findViewById(R.id.user_photo);
		facebookLayout = listViewHeader.findViewById(R.id.facebook_layout);
		twitterLayout = listViewHeader.findViewById(R.id.twitter_layout);
		linkedInLayout = listViewHeader.findViewById(R.id.linkedin_layout);
		googlePlusLayout = listViewHeader.findViewById(R.id.google_plus_layout);
		descriptionHeaderLayout = listViewHeader.findViewById(R.id.description_header);
		messageBtn = (Button) listViewHeader.findViewById(R.id.user_profile_message_button);
		meetingBtn = (Button) listViewHeader.findViewById(R.id.user_profile_meeting_button);
		descriptionHeaderBar = descriptionHeaderLayout.findViewById(R.id.header_bar);
		descriptionHeaderLabelTv = (CustomTextView) descriptionHeaderLayout.findViewById(R.id.header_label);
		groupHeaderLayout = listViewHeader.findViewById(R.id.group_header);
		groupHeaderBar = groupHeaderLayout.findViewById(R.id.header_bar);
		groupHeaderLabelTv = (CustomTextView) groupHeaderLayout.findViewById(R.id.header_label);
		favoritesHeaderLayout = listViewHeader.findViewById(R.id.favorites_header);
		favoritesHeaderBar = favoritesHeaderLayout.findViewById(R.id.header_bar);
		favoritesHeaderLabelTv = (TextView) favoritesHeaderLayout.findViewById(R.id.header_label);
		attributesLayout = (LinearLayout) listViewHeader.findViewById(R.id.attributes_layout);
		blockedUserLabel = (TextView) listViewHeader.findViewById(R.id.blocked_user_label);
		userContent = listViewHeader.findViewById(R.id.user_content_layout);
		userNameTv.setFont(12);
		userPositionTv.setFont(2);
		userCompanyTv.setFont(2);
		descriptionHeaderLabelTv.setFont(10);
		userDescriptionTv = (CustomTextView) listViewHeader.findViewById(R.id.user_description);
		userGroupTv = (MaterialBadgeTextView) listViewHeader.findViewById(R.id.user_group);
		userDescriptionTv.setFont(1);
		groupHeaderLabelTv.setFont(10);
		// The meeting button is shown only when a module of type "appointments" exists.
		if (ModuleModel.getByType("appointments") == null) {
			meetingBtn.setVisibility(View.GONE);
		}
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigurationManager.getInstance().addObserver(this);
		Bundle args = getArguments();
		if (args != null) {
			// Reads the locally stored model, which may be null. userId below keeps the id so the
			// details task can fetch it anyway.
			user = UserModel.get(args.getString(EXTRA_USER_ID));
			userId = args.getString(EXTRA_USER_ID);
			isFromChat = args.getBoolean(EXTRA_IS_FROM_CHAT);
		}
		if (user != null) {
			// The title is set only when a stored user exists. A profile that is loaded later gets
			// its title when the fragment is rebuilt.
			actionBarHelper.setTitle(user.getName());
		}
		actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
		actionBarHelper.setRightFlag(80);
		getUserDetailsTask = new GetUserDetailsAsyncTask();
		getUserDetailsTask.setAppId(Constant.APP_ID);
		getUserDetailsTask.setUserId(user != null ? user.getId() : userId);
		// On finish the callback re-reads user from the store and refreshes the group section. If
		// user was null before and now exists, the whole fragment is rebuilt with the same
		// arguments, because onActivityCreated filled the name, links and photo only for a
		// non-null user.
		getUserDetailsTask.executeTask(new AsyncTaskListener() {

			@Override
			public void onTaskFinished(Object result) {
				if (isFragmentVisible()) {
					boolean wasMissing = user == null;
					user = UserModel.get(user != null ? user.getId() : userId);
					setupGroupSection();
					if (wasMissing && user != null) {
						CustomFragmentManager.getInstance().refreshFragment(UserProfileFragment.this,
								new UserProfileFragment(), TAG, getArguments());
					}
				}
			}

		});
	}


	/**
	 * Shows the group header and badge only for a non-empty group. The header bar is tinted with
	 * user.getColor(), which must be a colour string Color.parseColor accepts. This runs from
	 * onActivityCreated and again after the details task.
	 */
	private void setupGroupSection() {

		if(user!=null && user.getGroup()!=null && user.getGroup().length() > 0) {
			groupHeaderLayout.setVisibility(View.VISIBLE);
			userGroupTv.setVisibility(View.VISIBLE);
			groupHeaderLabelTv.setText(getString(R.string.networking_user_profile_groups_header_label).toUpperCase());
			groupHeaderBar.setBackgroundColor(Color.parseColor(user.getColor()));
			userGroupTv.setText(user.getGroup());
		}
		else {
			groupHeaderLayout.setVisibility(View.GONE);
			userGroupTv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header is added before setAdapter, because older platform versions reject a header
		// added after an adapter is set. Passing false makes the header row unselectable, so taps
		// on it do not reach the item listener.
		listView.addHeaderView(listViewHeader, null, false);
		listAdapter = new UserProfileFavoritesListAdapter(getActivity(), events);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Position is shifted by one because of the list header
				EventModel event = listAdapter.getItem(pos - 1);
				if (event != null) {
					showEventDetails(event);
				}
			}
		});
		// The description section appears only when the bio is non-empty, tinted with the same
		// user colour as the group header.
		if(user!=null && user.getBio()!=null && user.getBio().length() > 0) {
			descriptionHeaderLayout.setVisibility(View.VISIBLE);
			descriptionHeaderLabelTv.setText(R.string.networking_user_profile_description_header_label);
			descriptionHeaderBar.setBackgroundColor(Color.parseColor(user.getColor()));
			userDescriptionTv.setText(user.getBio());
		}
		else {
			descriptionHeaderLayout.setVisibility(View.GONE);
		}
		setupGroupSection();

		if (user != null) {
			userNameTv.setText(user.getName());
			// An empty organization or role leaves the layout's own text in place. These calls
			// expect non-null strings from the model.
			if (!user.getOrganization().equals("")) {
				userCompanyTv.setText(user.getOrganization());
			}
			if (!user.getRole().equals("")) {
				userPositionTv.setText(user.getRole());
			}
			// If all four link URLs are empty, every link row is hidden at once. Otherwise each
			// setUp method shows or hides its own row, and only the second link is checked for
			// null.
			if (user.getFacebookProfileUrl().equals("")
					&& (user.getTwitterProfileUrl() == null || user.getTwitterProfileUrl().equals(""))
					&& user.getLinkedInProfileUrl().equals("") && user.getGooglePlusProfileUrl().equals("")) {
				googlePlusLayout.setVisibility(View.GONE);
				facebookLayout.setVisibility(View.GONE);
				linkedInLayout.setVisibility(View.GONE);
				twitterLayout.setVisibility(View.GONE);
			} else {
				setUpFacebookLayout();
				setUpTwitterLayout();
				setUpLinkedInLayout();
				setUpGooglePlusLayout();
			}
			// The accent fill on the avatar marks the user as online.
			if (user.isOnline()) {
				userPhotoIv.setFillAccent(true);
			} else {
				userPhotoIv.setFillAccent(false);
			}
			userPhotoIv.setBorderColor(Color.WHITE);
			// The avatar opens a full-size preview only when a photo URL exists. The click reads
			// user at tap time, so a reloaded model is used.
			if (!user.getPhotoUrl().equals("")) {
				userPhotoIv.setClickable(true);
				userPhotoIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						new ImagePreviewDialog(getActivity(), user.getPhotoUrl(), Color.parseColor(user.getColor()))
								.show();
					}
				});
			} else {
				userPhotoIv.setClickable(false);
			}
		}
		// The meeting and message buttons read user.getId() at click time. They do nothing until
		// user has been loaded.
		meetingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (user == null) {
					return;
				}
				Bundle args = new Bundle();
				// mModuleId comes from the base fragment and is forwarded so the invitation screen
				// knows its module.
				args.putString("moduleId", mModuleId);
				args.putString(EXTRA_USER_ID, user.getId());
				NewInvitationFragment fragment = new NewInvitationFragment();
				// The invitation fragment receives the user object directly as well as its id in
				// the arguments.
				fragment.selectedUser = user;
				fragment.setArguments(args);
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment,
						NewInvitationFragment.TAG, NewInvitationFragment.TAG);
			}
		});
		messageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (user == null) {
					return;
				}
				UserDirectChatFragment chat = new UserDirectChatFragment();
				Bundle args = new Bundle();
				args.putString("moduleId", mModuleId);
				args.putString(EXTRA_USER_ID, user.getId());
				chat.setArguments(args);
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(chat,
						UserDirectChatFragment.TAG, UserDirectChatFragment.TAG);
			}
		});
		// The chat action item calls showChat. When not coming from chat, showChat reads
		// user.getId() with no null check.
		actionBarHelper.setUpCustomMenu(R.drawable.actionbar_chat, getString(R.string.actionbar_chat),
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						showChat();
						return false;
					}
				});
		// Favourites are fetched only after listAdapter exists, because the fetch callback passes
		// the results to the adapter.
		getUserFavorites();
		setHasOptionsMenu(true);
	}

	/**
	 * Opens the tapped favourite event's details on the back stack, without the animation used for
	 * chat and invitations, so Back returns to this profile.
	 */
	private void showEventDetails(EventModel event) {
		EventDetailsFragment fragment = new EventDetailsFragment();
		Bundle args = new Bundle();
		args.putString("moduleId", event.getModuleId());
		args.putString("event_id", event.getId());
		fragment.setArguments(args);
		CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, EventDetailsFragment.TAG,
				EventDetailsFragment.TAG);
	}

	/**
	 * Picks unblock or block from the current user.isBlocked() and needs a network connection,
	 * otherwise a toast is shown. The task result is cast to Boolean. On true, the icon swaps to
	 * match, user is re-read and the view redrawn; on false a generic error toast appears. For
	 * example, tapping on an unblocked user runs the block task, sets the icon to
	 * actionbar_block_02 and hides the profile content.
	 */
	private void blockUnblockUser(final MenuItem item) {
		if (user.isBlocked()) {
			if (NetworkUtils.isNetworkAvailable()) {
				AnalyticsTrackers.getInstance().logEvent("Networking - User Profile - Unblock User", null);
				unblockUserTask = new UnblockUserAsyncTask();
				unblockUserTask.setUserId(user != null ? user.getId() : userId);
				unblockUserTask.executeTask(new AsyncTaskListener() {

					@Override
					public void onTaskFinished(Object result) {
						if ((Boolean) result) {
							item.setIcon(R.drawable.actionbar_block_01);
							user = UserModel.get(user.getId());
							updateUserStatus();
						} else {
							Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				Toast.makeText(getActivity(), getString(R.string.common_no_internet_txt), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (NetworkUtils.isNetworkAvailable()) {
				AnalyticsTrackers.getInstance().logEvent("Networking - User Profile - Block User", null);
				blockUserTask = new BlockUserAcyncTask();
				blockUserTask.setUserId(user != null ? user.getId() : userId);
				blockUserTask.executeTask(new AsyncTaskListener() {

					@Override
					public void onTaskFinished(Object result) {
						if ((Boolean) result) {
							item.setIcon(R.drawable.actionbar_block_02);
							user = UserModel.get(user.getId());
							updateUserStatus();
						} else {
							Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				Toast.makeText(getActivity(), getString(R.string.common_no_internet_txt), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads user every time the fragment resumes, so the blocked state and photo reflect
		// what is stored now. It also installs the block action item, which is set up only here
		// and after block tasks.
		if (user != null) {
			user = UserModel.get(user.getId());
			updateUserStatus();
		}
	}

	private void showChat() {
		// The Social Media Click analytics event is logged here on the chat action.
		if (!isFromChat) {
			AnalyticsTrackers.getInstance().logEvent("Networking - User Profile - Social Media Click", null);
			UserDirectChatFragment chat = new UserDirectChatFragment();
			Bundle args = new Bundle();
			args.putString("moduleId", mModuleId);
			args.putString(EXTRA_USER_ID, user.getId());
			chat.setArguments(args);
			CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(chat, UserDirectChatFragment.TAG,
					UserDirectChatFragment.TAG);
		} else {
			// When opened from a chat, the chat item removes this profile instead, which returns
			// to the chat beneath it.
			CustomFragmentManager.getInstance().remove(this);
		}
	}

	/**
	 * Each link row is shown only for a non-empty URL, and its click reads the URL from user when
	 * tapped.
	 */
	private void setUpFacebookLayout() {
		if (!user.getFacebookProfileUrl().equals("")) {
			facebookLayout.setVisibility(View.VISIBLE);
			facebookLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					startPage(user.getFacebookProfileUrl());
				}
			});
		} else {
			facebookLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * This is the only link check that also guards against a null URL.
	 */
	private void setUpTwitterLayout() {
		if (user.getTwitterProfileUrl() != null && !user.getTwitterProfileUrl().equals("")) {
			twitterLayout.setVisibility(View.VISIBLE);
			// The replaced values are not used; the stored URL is opened as is
			if (user.getTwitterProfileUrl().contains("https://twitter.com/")) {
				user.getTwitterProfileUrl().replace("https://twitter.com/", "");
			} else if (user.getTwitterProfileUrl().contains("https://twitter.com/")) {
				user.getTwitterProfileUrl().replace("https://www.twitter.com/", "");
			} else if (user.getTwitterProfileUrl().contains("https://twitter.com/")) {
				user.getTwitterProfileUrl().replace("http://www.twitter.com/", "");
			} else {
				user.getTwitterProfileUrl().replace("http://twitter.com/", "");
			}
			twitterLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					startPage(user.getTwitterProfileUrl());
				}
			});
		} else {
			twitterLayout.setVisibility(View.GONE);
		}
	}

	private void setUpGooglePlusLayout() {
		if (!user.getGooglePlusProfileUrl().equals("")) {
			googlePlusLayout.setVisibility(View.VISIBLE);
			googlePlusLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					startPage(user.getGooglePlusProfileUrl());
				}
			});
		} else {
			googlePlusLayout.setVisibility(View.GONE);
		}
	}

	private void setUpLinkedInLayout() {
		if (!user.getLinkedInProfileUrl().equals("")) {
			linkedInLayout.setVisibility(View.VISIBLE);
			linkedInLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					startPage(user.getLinkedInProfileUrl());
				}
			});
		} else {
			linkedInLayout.setVisibility(View.GONE);
		}
	}

	private void startPage(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url
					: "http://" + url));
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The fetch runs only when the fragment is visible and a module of type "favorites" exists.
	 * Otherwise the favourites header keeps its layout state and the list stays empty.
	 */
	private void getUserFavorites() {
		if(isFragmentVisible()) {
			ModuleModel module = ModuleModel.getByType("favorites");
			if(module != null) {
				getFavoritesTask = new GetUserFavoritesAsyncTask();
				getFavoritesTask.setComponentId(module.getId());
				getFavoritesTask.setUserId(user != null ? user.getId() : userId);
				getFavoritesTask.executeTask(new AsyncTaskListener() {

					@Override
					public void onTaskFinished(Object o) {
						if(isFragmentVisible()) {
							String result = (String) o;
							// A null or empty result string hides the favourites header. A
							// non-empty one is parsed into events by
							// EventModel.getUserFavoritesEvents.
							if (result!=null && !result.equals("")) {
								events = EventModel.getUserFavoritesEvents(result);
								favoritesHeaderLayout.setVisibility(View.VISIBLE);
								favoritesHeaderLabelTv.setText(R.string.networking_user_profile_favorites_header_label);
								// A missing user color falls back to "#ffffff", which is white. This
								// path also assumes user is non-null.
								favoritesHeaderBar.setBackgroundColor(Color.parseColor(user.getColor() != null ? user
										.getColor() : "#ffffff"));
								listAdapter.setEvents(events);
							} else {
								favoritesHeaderLayout.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Builds and launches the link in the same way as startPage.
	 */
	private void showSocialProfile(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url
					: "http://" + url));
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on every ConfigurationManager notification. If this screen's module no longer exists,
	 * the content-deleted dialog is shown. Otherwise the fragment is replaced by a fresh instance
	 * with the same arguments, which re-runs every load.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ConfigurationManager) {
			ModuleModel module = ModuleModel.get(mModuleId);
			if (module == null) {
				UIUtils.showContentDeletedDialog();
			} else {
				CustomFragmentManager.getInstance().refreshFragment(this, new UserProfileFragment(), TAG,
						getArguments());
			}
		}
	}

	/**
	 * Cancels only the favourites and block tasks that are still running. The details task is left
	 * to finish, and its callback checks isFragmentVisible before touching views. Removing the
	 * observer stops configuration changes from refreshing the destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		if (getFavoritesTask != null && getFavoritesTask.getStatus() == AsyncTask.Status.RUNNING) {
			getFavoritesTask.cancelTask();
			getFavoritesTask = null;
		}
		if (blockUserTask != null && blockUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			blockUserTask.cancelTask();
			blockUserTask = null;
		}
		if (unblockUserTask != null && unblockUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			unblockUserTask.cancelTask();
			unblockUserTask = null;
		}
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Requires a non-null user. It installs the block action item with the icon matching the
	 * current state, then hides the profile content and grays the avatar for a blocked user, or
	 * shows them otherwise.
	 */
	private void updateUserStatus() {
		actionBarHelper.setUpBlock(user.isBlocked() ? R.drawable.actionbar_block_02 : R.drawable.actionbar_block_01,
				getString(R.string.actionbar_block), new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						blockUnblockUser(item);
						return false;
					}
				});
		if (user.isBlocked()) {
			userContent.setVisibility(View.GONE);
			blockedUserLabel.setVisibility(View.VISIBLE);
			userPhotoIv.setGray(true);
		} else {
			userContent.setVisibility(View.VISIBLE);
			blockedUserLabel.setVisibility(View.GONE);
			userPhotoIv.setGray(false);
		}
		// A default avatar tinted with the user colour is drawn first, so something shows while
		// the thumbnail loads or when there is none. It is replaced only when the thumbnail URL is
		// non-empty.
		userPhotoIv.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(),
				R.drawable.networking_awatar_domyslny_d, Color.parseColor(user.getColor())));
		if (!user.getPhotoThumbUrl().equals("")) {
			imageLoader.displayImage(user.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
		}
		// The multiply filter grays the photo of a blocked user in addition to setGray.
		if (user.isBlocked()) {
			userPhotoIv.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public void onStart() {
		// The screen view is logged on every start, including returns from the back stack.
		AnalyticsTrackers.getInstance().logScreen("Networking - User Profile");
		super.onStart();
	}
}
