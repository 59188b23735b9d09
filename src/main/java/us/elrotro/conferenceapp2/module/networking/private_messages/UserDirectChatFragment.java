/*
 * Shows a one-to-one chat with another user. It loads the stored conversation, fetches newer or
 * older pages from the server, and listens on a Pusher channel for incoming messages. Outgoing
 * text and photo messages are appended locally at once with a random umidok and sent set to false.
 * When the send task finishes, that umidok finds the placeholder, which is then confirmed and
 * saved or removed. The shared messages list feeds the adapter and is replaced by a fresh read
 * from storage after each fetch. Call order matters: onCreate reads arguments and subscribes,
 * onCreateView inflates, onActivityCreated wires views and starts the first fetch, and onDestroy
 * cancels tasks and unsubscribes.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pusher.client.channel.ChannelEventListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.login.MainUserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.BlockUserAcyncTask;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.networking.ShowUserProfileEvent;
import us.elrotro.conferenceapp2.module.networking.UnblockUserAsyncTask;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.shoutbox.ShoutboxFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.ImageChooserManagerFix;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.RandomStringUtils;
import us.elrotro.conferenceapp2.utils.SaveUserBitmapAsycTask;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;

/**
 * Acts as an Observer so that activity results relayed by OnActivityResultObserver and
 * ConfigurationManager changes reach update(). Acts as an ImageChooserListener so that picked or
 * captured images arrive in onImageChosen.
 */
public class UserDirectChatFragment extends BaseProgressFragment implements Observer,
		ImageChooserListener {
	
	public static final String	TAG	= ShoutboxFragment.class.getName();
	public static final String EXTRA_IS_FROM_PROFILE = "is_from_profile";
	
	/**
	 * Request code passed to requestPermissions when the camera permission is missing before
	 * takePicture.
	 */
	private final int PERMISSIONS_CAMERA_REQUEST_CODE = 2000;
	
	/**
	 * Request code passed to requestPermissions when external storage write permission is missing
	 * before chooseImage.
	 */
	private final int PERMISSIONS_MEMORY_REQUEST_CODE = 2001;
	
	private ListView listView;
	
	/**
	 * Chooser request type, set to 291 or 294 by chooseImage or takePicture. It is saved in the
	 * instance state so reinitializeImageChooser can rebuild the chooser after recreation.
	 */
	private int chooserType;
	
	private ImageView	sendTextBtn, sendPhotoBtn;
	
	private View	view;
	
	private UserDirectChatAdapter listAdapter;
	
	private ViewStub emptyView;
	
	private ImageChooserManagerFix imageChooserManager;
	
	private List<MessageModel> messages;
	
	private EditText messageEt;
	
	/**
	 * When true, the profile action removes this fragment instead of opening another profile on
	 * top of it.
	 */
	private boolean	isFromProfile						= false;
	
	private UserModel user;
	
	/**
	 * Path returned by the chooser's choose(). It is kept across recreation and handed to
	 * reinitialize so a pending capture can still be resolved.
	 */
	private String	filePath;
	
	private TextView	blockedUserTv;
	
	/**
	 * Pusher channel name shared by both participants, built in onCreate and used again in
	 * onDestroy to unsubscribe.
	 */
	private String	channelName;
	
	private ClipboardManager	clipboard;
	
	private BlockUserAcyncTask blockUserTask;
	
	private UnblockUserAsyncTask unblockUserTask;
	
	private GetUserThreadAsyncTask getMessagesTask;
	
	/**
	 * Set true before a fetch starts and false only in a visible callback, so the scroll listener
	 * never starts overlapping fetches.
	 */
	private boolean	loading		= false;
	
	/**
	 * Row count used by the scroll listener. Older messages are requested only when the list has
	 * more rows than this and the first visible row is at or above this index.
	 */
	private int	loadMoreTreshold	= 5;
	
	/**
	 * Cleared when a load-more fetch returns an empty list, which stops further load-more
	 * requests. Any non-empty or null result sets it back to true.
	 */
	private boolean	isMore				= true;
	
	public UserDirectChatFragment() {
		// The list exists before onActivityCreated replaces it with stored messages, so nothing
		// reads a null list.
		messages = new ArrayList<MessageModel>();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onCreate.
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
		
		// All three registrations are undone in onDestroy. Without that, the buses would keep a
		// destroyed fragment alive.
		EventBus.getDefault().register(this);
		ConfigurationManager.getInstance().addObserver(this);
		OnActivityResultObserver.getInstance().addObserver(this);
		
		Bundle arguments = getArguments();
		if (arguments != null) {
			user = UserModel.get(arguments.getString("user_id"));
			isFromProfile = arguments.getBoolean(EXTRA_IS_FROM_PROFILE);
		}
		
		if (user != null) {
			actionBarHelper.setTitle(user.getName());
		}
		
		// Both ids are parsed as integers so they can be ordered. For example, own id 12 and other
		// id 7 give "direct-7-12", the same name the other side computes. The user must have been
		// set from the "user_id" argument by this point.
		int mUserId = Integer.parseInt(MainUserModel.getInstance().getId());
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		
		int fUserId = Integer.parseInt(user.getId());
		channelName = "direct-" + (mUserId < fUserId ? mUserId + "-" + fUserId : fUserId + "-" + mUserId);
		
		actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
		actionBarHelper.setRightFlag(80);
		
		setHasOptionsMenu(true);
		
		setUpPusher();
	}
	
	/**
	 * Subscribes only when the activity has no subscription for this channel yet. The listener is
	 * bound to the "new-message" event alone.
	 */
	private void setUpPusher() {
		if (!MainFragmentActivity.isSubscribedToChannel(channelName)) {
				
			MainFragmentActivity.getPusher().subscribe(channelName, new ChannelEventListener() {
				
				@Override
				public void onSubscriptionSucceeded(String channelName) {}
				
				@Override
				public void onEvent(String channelName, final String eventName, final String data) {
					// Events arriving while the fragment is hidden are dropped. Parsing is posted
					// to the UI thread because it changes the list and the adapter.
					if (isFragmentVisible() && eventName.equals("new-message")) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								parsePusherDirectMessage(data);
							}
							
						});
					}
				}
				
			}, "new-message");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// view was inflated in onCreateView. The lookups below depend on that layout.
		setContentView(view);
		
		listView = (ListView) view.findViewById(R.id.listview);
		messageEt = (EditText) view.findViewById(R.id.send_edit);
		sendTextBtn = (ImageView) view.findViewById(R.id.send_text_button);
		sendPhotoBtn = (ImageView) view.findViewById(R.id.send_photo_button);
		blockedUserTv = (TextView) view.findViewById(R.id.blocked_user_label);
		
		// Marks every message with this user as read before loading them, so the loaded list
		// already carries the read state.
		MessageModel.updateReadAllWithUser(user.getId());
		messages = MessageModel.getAllWithUser(user.getId());
		
		listAdapter = new UserDirectChatAdapter(getActivity(), messages, imageLoader, listOptions, user, clipboard);
		listView.setAdapter(listAdapter);
		
		// PauseOnScrollListener pauses image loading while scrolling and flinging, and forwards
		// scroll events to the inner listener that triggers paging.
		PauseOnScrollListener onScroll = new PauseOnScrollListener(imageLoader, true, true, new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!loading) {
					if (totalItemCount > 0) {
						// Example: with 30 rows, scrolling up until the first visible row is 5 or
						// less requests older messages. A list of 5 rows or fewer never pages.
						if ((totalItemCount > loadMoreTreshold) && (firstVisibleItem <= loadMoreTreshold) && isMore) {
							getDirectMessages(false, true);
						}
					}
				}
			}
		});
		listView.setOnScrollListener(onScroll);
		
		emptyView = (ViewStub) view.findViewById(R.id.empty_view);
		
		messageEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only one send button shows at a time: the text button when the field has text,
				// the photo button when it is empty.
				if (messageEt.getText().length() > 0) {
					sendTextBtn.setVisibility(View.VISIBLE);
					sendPhotoBtn.setVisibility(View.GONE);
				} else {
					sendTextBtn.setVisibility(View.GONE);
					sendPhotoBtn.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		sendTextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsTrackers.getInstance().logEvent("Networking - Chat - Send Text Message", null);
				sendTextMessage();
			}
		});
		sendPhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsTrackers.getInstance().logEvent("Networking - Chat - Send Photo Message", null);
				chooseImageToSend();
			}
		});
		// The action bar profile item opens the chat partner's profile through showUserProfile.
		actionBarHelper.setUpCustomMenu(R.drawable.actionbar_profile, getString(R.string.actionbar_user_profile), new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showUserProfile(user.getId());
				return false;
			}
		});
		
		// The first fetch scrolls to the newest message and replaces the current page rather than
		// paging back.
		getDirectMessages(true, false);
	}
	
	/**
	 * Toggles the block state on the server. On success it re-reads the user from UserModel.get so
	 * the stored flag is current, then refreshes the input controls and swaps the menu icon.
	 * Without a network connection it only shows a toast and starts no task.
	 */
	private void blockUnblockUser(final MenuItem item) {
		if (user.isBlocked()) {
				
            if (NetworkUtils.isNetworkAvailable()) {
            
                AnalyticsTrackers.getInstance().logEvent("Networking - Chat - Unblock User", null);
                
                unblockUserTask = new UnblockUserAsyncTask();
                unblockUserTask.setUserId(user.getId());
                unblockUserTask.executeTask(new AsyncTaskListener() {
                
                    @Override
                    public void onTaskFinished(Object result) {
                        // The task result is cast to Boolean. A false result leaves the icon and
                        // user unchanged and shows an error toast.
                        boolean success = (Boolean) result;
                        if (success) {
                            item.setIcon(R.drawable.actionbar_block_01);
                            // The user is reloaded instead of flipping a local flag, so
                            // updateUserStatus reads the state the task stored.
                            user = UserModel.get(user.getId());
                            updateUserStatus();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.common_no_internet_txt), Toast.LENGTH_SHORT).show();
            }
		} else {
				
            if (NetworkUtils.isNetworkAvailable()) {
            
                AnalyticsTrackers.getInstance().logEvent("Networking - Chat - Block User", null);
                
                blockUserTask = new BlockUserAcyncTask();
                blockUserTask.setUserId(user.getId());
                blockUserTask.executeTask(new AsyncTaskListener() {
                
                    @Override
                    public void onTaskFinished(Object result) {
                        boolean success = (Boolean) result;
                        if (success) {
                            // The icon switches to the blocked variant that updateUserStatus also
                            // uses for a blocked user.
                            item.setIcon(R.drawable.actionbar_block_02);
                            user = UserModel.get(user.getId());
                            updateUserStatus();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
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
		// The user is reloaded on each resume so a block changed elsewhere shows here.
		// updateUserStatus needs the views set in onActivityCreated, which runs before onResume.
		if (user != null) {
			user = UserModel.get(user.getId());
			
			updateUserStatus();
		}
	}
	
	/**
	 * The first listener handles the library choice, the second the camera choice. Each one asks
	 * for the matching permission first, and the pick starts here only when that permission is
	 * already granted.
	 */
	private void chooseImageToSend() {

		UIUtils.showCustomDialog(getActivity(), null, getString(R.string.dialog_choose_photo),
				R.string.dialog_choose_from_library, R.string.dialog_take_photo,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_MEMORY_REQUEST_CODE);
						} else {
							chooseImage();
						}
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMISSIONS_CAMERA_REQUEST_CODE);
						} else {
							takePicture();
						}
					}
				}, true);
	}
	
	/**
	 * EventBus delivers ShowUserProfileEvent here because the fragment registers in onCreate.
	 */
	public void onEvent(ShowUserProfileEvent event) {
		showUserProfile(event.getUserId());
	}
	
	/**
	 * Opens the user's own profile screen when the id is the current user's. Otherwise it opens
	 * the other user's profile, or, when this chat was opened from that profile, removes itself to
	 * return there. A null id does nothing.
	 */
	private void showUserProfile(String userId) {
		//hide keyboard
		try {
			((InputMethodManager) getActivity().getSystemService(MainFragmentActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		
		if (userId != null) {
			if (userId.equals(MainUserModel.getInstance().getId())) {
				MainUserProfileFragment meFragment = new MainUserProfileFragment();
				
				Bundle args = new Bundle();
				args.putString("moduleId", mModuleId);
				args.putBoolean("is_from_menu", false);
				meFragment.setArguments(args);
				
				CustomFragmentManager.getInstance().replaceAndAddToBackStack(meFragment, MainUserProfileFragment.TAG, MainUserProfileFragment.TAG);
			}
			else if (!isFromProfile) {
				AnalyticsTrackers.getInstance().logEvent("Networking - Chat - User Profile Click", null);
				
				UserProfileFragment profileFragment = new UserProfileFragment();
				
				Bundle args = new Bundle();
				args.putString("moduleId", mModuleId);
				args.putString("user_id", userId);
				args.putBoolean("is_from_chat", true);
				profileFragment.setArguments(args);
				
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(profileFragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
			} else {
				// Removing the fragment goes back to the profile that opened the chat instead of
				// stacking a second profile.
				CustomFragmentManager.getInstance().remove(this);
			}
		}
	}
	
	private void parsePusherDirectMessage(String data) {
		MessageModel message;
		try {
			message = JSONParser.parseDirectMessage(data);
			if (message != null) {
				// Messages from the current user are skipped because sendTextMessage and
				// sendPhotoMessage already added them locally.
				if (!message.getFromUserId().equals(MainUserModel.getInstance().getId())) {
					messages.add(message);
					listAdapter.updateMessages(messages);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void sendTextMessage() {
		// The 16-character umidok ties the local placeholder to the server's reply, since the
		// placeholder has no server id yet.
		final String umidok = RandomStringUtils.random(16);
		
		SendDirectTextMessageAsyncTask sendTextMessageAsyncTask = new SendDirectTextMessageAsyncTask();
		sendTextMessageAsyncTask.setComponentId(mModuleId);
		sendTextMessageAsyncTask.setToUserId(user.getId());
		// The text is read here and again at the placeholder before the field is cleared, so both
		// must run before the clear.
		sendTextMessageAsyncTask.setText(messageEt.getText().toString());
		sendTextMessageAsyncTask.setUmidok(umidok);
		sendTextMessageAsyncTask.executeTask(new AsyncTaskListener() {
			
			@Override
			public void onTaskFinished(Object result) {
				// Results arriving after the fragment is hidden are dropped, and the placeholder
				// keeps sent set to false.
				if (isFragmentVisible()) {
					MessageModel message = (MessageModel) result;
					if (message != null) {
						// Copies the server id and timestamp onto the matching placeholder, marks
						// it sent and persists it with save().
						for (MessageModel localMessage : messages) {
							if (localMessage.getUmidok().equals(message.getUmidok())) {
								localMessage.setId(message.getId());
								localMessage.setTimestamp(message.getTimestamp());
								localMessage.setSent(true);
								localMessage.save();
								break;
							}
						}
					} else {
						// On failure the placeholder is removed. If no message has this umidok,
						// toRemove stays null and remove(null) changes nothing.
						MessageModel toRemove = null;
						for (int i = 0; i < messages.size(); i++) {
							if (messages.get(i).getUmidok().equals(umidok)) {
								toRemove = messages.get(i);
								break;
							}
						}
						
						messages.remove(toRemove);
						
						Toast.makeText(getActivity(), getString(R.string.networking_send_message_error), Toast.LENGTH_SHORT).show();
					}
					
					// The list is re-sorted because the server timestamp may differ from the local
					// one and change the order.
					listAdapter.updateMessages(MessageModel.sortMessages(messages));
				}
			}
		});
		
		// The placeholder gets a random 10-character id, the current time in seconds as a string,
		// and sent set to false. It goes into the list right after the task starts.
		MessageModel message = new MessageModel(RandomStringUtils.random(10), MainUserModel.getInstance().getId(), user.getId(), mModuleId, messageEt.getText().toString(), "post", String.valueOf(System.currentTimeMillis() / 1000), 1, "", "", 1.0, umidok, false);
		messages.add(message);
		messageEt.getText().clear();

		// Hides the empty view in case this is the first message in the conversation.
		setEmptyShown(false);

		listAdapter.notifyDataSetChanged();
	}
	
	private void sendPhotoMessage(String photoPath) {
		final String umidok = RandomStringUtils.random(16);
		
		//start an async task
		SendDirectPhotoMessageAsyncTask photoTask = new SendDirectPhotoMessageAsyncTask(false);
		photoTask.setComponentId(mModuleId);
		photoTask.setToUserId(user.getId());
		photoTask.setFileUrl(photoPath.substring(7)); //substring the 'file://'
		photoTask.setUmidok(umidok);
		photoTask.executeTask(new AsyncTaskListener() {
			
			@Override
			public void onTaskFinished(Object result) {
				if (isFragmentVisible()) {
					MessageModel message = (MessageModel) result;
					if (message != null) {
						for (MessageModel localMessage : messages) {
							if (localMessage.getUmidok().equals(message.getUmidok())) {
								// The server's photo URLs and ratio replace the local file paths,
								// so the adapter switches from the local file to the remote image.
								localMessage.setPhotoRatio(message.getPhotoRatio());
								localMessage.setPhotoThumbUrl(message.getPhotoThumbUrl());
								localMessage.setPhotoUrl(message.getPhotoUrl());
								localMessage.setId(message.getId());
								localMessage.setTimestamp(message.getTimestamp());
								localMessage.setSent(true);
								localMessage.save();
								break;
							}
						}
					} else {
						MessageModel toRemove = null;
						for (int i = 0; i < messages.size(); i++) {
							if (messages.get(i).getUmidok().equals(umidok)) {
								toRemove = messages.get(i);
								break;
							}
						}
						
						messages.remove(toRemove);
						
						Toast.makeText(getActivity(), getString(R.string.networking_send_message_error), Toast.LENGTH_SHORT).show();
					}
					
					listAdapter.updateMessages(MessageModel.sortMessages(messages));
				}
			}
		});
		
		// The local file path fills both the photo and the thumbnail fields, so the image shows
		// before the upload finishes.
		MessageModel message = new MessageModel(RandomStringUtils.random(10), MainUserModel.getInstance().getId(), user.getId(), mModuleId, "", "post", String.valueOf(System.currentTimeMillis() / 1000), 1, photoPath, photoPath, 1.0, umidok, false);
		messages.add(message);

		setEmptyShown(false);

		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * scroll chooses between jumping to the newest row and keeping the current position. loadMore
	 * chooses the timestamp anchor. For load-more, the first message's timestamp is used.
	 * Otherwise the last message's timestamp is used when there are more than two messages, else
	 * 0. For example, 3 messages with the last at "500" send 500, while 2 messages send 0.
	 */
	private void getDirectMessages(final boolean scroll, final boolean loadMore) {
		if (NetworkUtils.isNetworkAvailable()) {
			loading = true;
			getMessagesTask = new GetUserThreadAsyncTask();
			getMessagesTask.setComponentId(mModuleId);
			getMessagesTask.setUserId(user.getId());
			getMessagesTask.setLoadMore(loadMore);
			if (loadMore) {
				// Only reached from the scroll listener, which requires more than 5 rows, so the
				// list is not empty here.
				getMessagesTask.setTimestamp(Long.parseLong(messages.get(0).getTimestamp()));
			} else {
				getMessagesTask.setTimestamp(messages.size() > 2 ? Long.parseLong(messages.get(messages.size() - 1).getTimestamp()) : 0);
			}
			getMessagesTask.executeTask(new AsyncTaskListener() {

				@Override
				public void onTaskFinished(Object result) {
					if (isFragmentVisible()) {
						setContentShown(true);
						
						// The result is used only to decide isMore. The rows shown come from local
						// storage, re-read on the next line.
						List<MessageModel> loadedMessages = (List<MessageModel>) result;
						// The field is replaced by a fresh list, so the adapter must be handed it
						// through updateMessages.
						messages = MessageModel.getAllWithUser(user.getId());
						if (messages.size() > 0) {
							setEmptyShown(false);
							
							// Captured before the update so a load-more keeps the reader near the
							// same rows.
							int savedPosition = listView.getLastVisiblePosition();
							listAdapter.updateMessages(MessageModel.sortMessages(messages));
							if (scroll) {
								listView.setSelection(listView.getCount() - 1);
							} else {
								listView.setSelection(savedPosition);
							}
						} else {
							setupEmptyView(emptyView, getString(R.string.empty_shoutbox), R.drawable.empty_chat);
							setEmptyShown(true);
						}
						
						if (loadMore) {
							if (loadedMessages != null && loadedMessages.size() == 0) {
								isMore = false;
							} else {
								isMore = true;
							}
						}
						
						// loading is cleared only inside the visible branch. If the fragment is
						// hidden when the result arrives, loading stays true.
						loading = false;
					}
				}
			});
	        } else {
		            // Without a network connection, no task starts and a no-internet empty view is
		            // shown. loading is not changed on this path.
		            setContentShown(true);
		            setupEmptyView(emptyView, R.string.common_no_internet_txt, R.drawable.droid_empty_wifi);
		            setEmptyShown(true);
		        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is stored rather than returned. The base class's view is returned,
		// and onActivityCreated places this layout into it with setContentView.
		view = inflater.inflate(R.layout.user_direct_chat_fragment_layout, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	// 291: image picked from the library, 294: photo taken with the camera
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called both by the framework and through update() from OnActivityResultObserver. A
		// non-OK result or another request code closes the progress dialog opened by chooseImage
		// or takePicture.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == MainFragmentActivity.RESULT_OK
				&& (requestCode == 291 || requestCode == 294)) {
			UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
			// After recreation the chooser is gone, so it is rebuilt from the saved chooserType
			// and filePath before the result is submitted.
			if(imageChooserManager == null){
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, data);
		} else {
			UIUtils.closeProgressDialog();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof OnActivityResultObserver) {
			if (data instanceof ActivityResult) {
				ActivityResult result = (ActivityResult) data;
				onActivityResult(result.requestCode, result.resultCode, result.intent);
			}
		} else if (observable instanceof ConfigurationManager) {
			if (ModuleModel.get(mModuleId) == null) {
				UIUtils.showContentDeletedDialog();
			}
		}
	}
	
	private void reinitializeImageChooser() {
		// Rebuilds the chooser the same way chooseImage and takePicture do. reinitialize restores
		// the saved path, so a camera result can be matched to its file.
		imageChooserManager = new ImageChooserManagerFix(this, chooserType, ".meetingapplication", true);
		
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}
	
	@Override
	public void onDestroy() {
		// Only tasks still running are cancelled, so their callbacks cannot touch a destroyed
		// fragment.
		if (getMessagesTask != null && getMessagesTask.getStatus() == AsyncTask.Status.RUNNING) {
			getMessagesTask.cancelTask();
			getMessagesTask = null;
		}
		if (blockUserTask != null && blockUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			blockUserTask.cancelTask();
			blockUserTask = null;
		}
		if (unblockUserTask != null && unblockUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			unblockUserTask.cancelTask();
			unblockUserTask = null;
		}
		EventBus.getDefault().unregister(this);
		ConfigurationManager.getInstance().deleteObserver(this);
		OnActivityResultObserver.getInstance().deleteObserver(this);

		// The subscription is dropped when the fragment goes away, so a later chat with the same
		// user subscribes again in setUpPusher.
		if (MainFragmentActivity.isSubscribedToChannel(channelName)) {
			MainFragmentActivity.getPusher().unsubscribe(channelName);
		}
		
		super.onDestroy();
	}

	private void chooseImage() {
		// chooserType is set before the manager is built and is saved in onSaveInstanceState, so a
		// recreated fragment rebuilds the same kind of chooser.
		chooserType = 291;
				
		imageChooserManager = new ImageChooserManagerFix(this, chooserType, ".meetingapplication", true);
		
		imageChooserManager.setImageChooserListener(this);
		try {
			UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
			// The progress dialog is shown before choose() and is closed later by
			// onActivityResult, onImageChosen or onError.
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void takePicture() {
		chooserType = 294;
		
		imageChooserManager = new ImageChooserManagerFix(this, chooserType, ".meetingapplication", true);
		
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
	
	/**
	 * Chooser callbacks may arrive off the UI thread, so the dialog and the toast are handled on
	 * the UI thread. Nothing happens once the fragment is hidden or detached.
	 */
	@Override
	public void onError(final String reason) {
		if (isFragmentVisible() && getActivity() != null) {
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
	public void onStart() {
		AnalyticsTrackers.getInstance().logScreen("Networking - Chat");
		super.onStart();
	}
	
	@Override
	public void onImageChosen(final ChosenImage image) {
		if (isFragmentVisible() && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (image != null) {
						String thumb =  image.getFileThumbnail();
						Bitmap bmp = imageLoader.loadImageSync("file://" + thumb);
						SaveUserBitmapAsycTask mSaveBitmapTask = new SaveUserBitmapAsycTask();
						mSaveBitmapTask.setBitmap(bmp);
						mSaveBitmapTask.executeTask(new AsyncTaskListener() {
							
							@Override
							public void onTaskFinished(Object result) {
								UIUtils.closeProgressDialog();
								String photoPath = (String) result;
								// A null path means saving failed, so an error toast is shown and
								// no message is created.
								if (photoPath != null) {
									sendPhotoMessage("file://" + photoPath);
								} else {
									Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG).show();
								}
							}
						});
					} else {
						UIUtils.closeProgressDialog();
						Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Rebuilds the block menu item with an icon matching the current state, then enables or
	 * disables input to match. When blocked, the field, both buttons and the hint change, and both
	 * buttons are tinted grey: "#%06X" with 0x888888 gives "#888888". It touches views and
	 * listAdapter, so it must run after onActivityCreated.
	 */
	private void updateUserStatus() {
		actionBarHelper.setUpBlock(user.isBlocked() ? R.drawable.actionbar_block_02 : R.drawable.actionbar_block_01, getString(R.string.actionbar_block), new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				blockUnblockUser(item);
				return false;
			}
		});
		
		String selectedColor;
		if (user.isBlocked()) {
			selectedColor = String.format("#%06X", 0x888888);
			blockedUserTv.setVisibility(View.VISIBLE);
			messageEt.setEnabled(false);
			sendTextBtn.setEnabled(false);
			sendPhotoBtn.setEnabled(false);
			messageEt.setHint(getString(R.string.networking_blocked_user_hint));
		} else {
			selectedColor = "#393939";
			sendTextBtn.setEnabled(true);
			sendPhotoBtn.setEnabled(true);
			blockedUserTv.setVisibility(View.GONE);
			messageEt.setEnabled(true);
			messageEt.setHint(getString(R.string.networking_write_message_hint));
		}
		
		sendTextBtn.setImageDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_ico_send, selectedColor),
				GraphicsUtils.maskingButtonPressedState(getResources(), R.drawable.droid_ico_send, selectedColor)));
		sendPhotoBtn.setImageDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_ico_send_picture, selectedColor),
				GraphicsUtils.maskingButtonPressedState(getResources(), R.drawable.droid_ico_send_picture, selectedColor)));
		// The adapter receives the reloaded user so its rows reflect the same block state.
		listAdapter.setUser(user);
	}
	
	@Override
	public void onImagesChosen(ChosenImages images) {}
	
}
