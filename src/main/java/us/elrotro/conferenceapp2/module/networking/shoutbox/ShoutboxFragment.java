/*
 * Runs the shoutbox chat screen for one module: it shows the selected channel's messages, fetches
 * them from the server page by page, appends messages pushed over a Pusher channel subscription,
 * and sends text or photo messages. A send first adds a local unsent copy tagged with a random
 * umidok string. The send task's result is matched back by that string to fill in the server id
 * and timestamp, or the copy is removed if the send failed. One shared messages object feeds the
 * list adapter and is changed by the fetch, send and push paths, all on the UI thread. Channel
 * switches arrive as EventBus events, and image picking runs through an image chooser whose type
 * and path are kept across recreation.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

import android.Manifest;
import android.app.Activity;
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
import android.view.Gravity;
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
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pusher.client.channel.ChannelEventListener;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.login.MainUserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.ChannelChangeEvent;
import us.elrotro.conferenceapp2.module.networking.MessageListWithUsersObject;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.networking.MessageWithUserObject;
import us.elrotro.conferenceapp2.module.networking.NewUnreadMessageEvent;
import us.elrotro.conferenceapp2.module.networking.ShowUserProfileEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.InboxFragment;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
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
 * Implements Observer so it can receive both forwarded activity results and configuration updates
 * through update(). It implements ImageChooserListener to get the picked or captured image back
 * from the chooser.
 */
public class ShoutboxFragment extends BaseProgressFragment implements Observer, ImageChooserListener {

    /**
     * Fully qualified class name, used as the back-stack and fragment tag for this screen.
     */
    public static final String TAG = "us.elrotro.conferenceapp2.module.networking.shoutbox.ShoutboxFragment";

    /**
     * Layout inflated in onCreateView and placed with setContentView in onActivityCreated; every
     * view lookup goes through it.
     */
    private View view;

    // Views
    private ListView listView;
    /**
     * Stub that setupEmptyView fills with either the empty-chat or the no-internet message.
     */
    private ViewStub emptyView;
    private EditText messageEt;
    private ImageView sendTextBtn;
    private ImageView sendPhotoBtn;
    private CustomTextView channelNameTextView;
    /**
     * The signed-in user, put into the users map beside each locally sent message so the adapter
     * can draw its sender.
     */
    private UserModel mainUser;

    // List stuff
    private ShoutboxListAdapter listAdapter;
    /**
     * Shared by the adapter, the fetch callback, both send callbacks and the push handler. It is
     * cleared on a fresh load or a channel switch.
     */
    private MessageListWithUsersObject messages = new MessageListWithUsersObject();

    // Loading / pagination stuff
    private GetShoutboxMessagesAsyncTask getMessagesTask;
    /**
     * Set while a fetch is in flight, so repeated onScroll calls don't start a second fetch. Every
     * completion path resets it.
     */
    private boolean loading = false;
    /**
     * Rows from the top within which scrolling triggers an older-page fetch. The list must also
     * hold more rows than this for any fetch to start.
     */
    private int loadMoreTreshold = 5;
    /**
     * Cleared when a load-more fetch returns an empty page, which stops further scroll-triggered
     * fetches.
     */
    private boolean isMore = true;

    /**
     * Pusher channel name of the form "channel-<id>". After a channel switch it is updated only
     * once the new subscription succeeds, so until then it can lag behind currentChannelModel.
     */
    private String currentChannelName;
    /**
     * Channel whose id is sent with every fetch and send. It starts as the default channel and is
     * replaced by ChannelChangeEvent.
     */
    private ShoutboxChannelModel currentChannelModel;

    private ClipboardManager clipboard;

    // Image chooser stuff
    private ImageChooserManagerFix imageChooserManager;
    /**
     * Either ChooserType.REQUEST_PICK_PICTURE or REQUEST_CAPTURE_PICTURE, set just before the
     * chooser opens. It is saved so reinitializeImageChooser can rebuild a matching chooser.
     */
    private int chooserType;
    /**
     * Path returned by the chooser's choose(). It is handed to reinitialize() when the chooser has
     * to be rebuilt.
     */
    private String filePath;

    // Permission request codes
    private final int PERMISSIONS_CAMERA_REQUEST_CODE = 2000;
    /**
     * Request codes passed to requestPermissions in chooseImageToSend: 2000 when asking for the
     * camera, 2001 when asking for storage.
     */
    private final int PERMISSIONS_MEMORY_REQUEST_CODE = 2001;

    /**
     * The keys written here must match the ones read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("image_chooser_type", chooserType);
        outState.putString("image_chooser_file_path", filePath);
    }

    /**
     * Registers with the configuration manager, the EventBus and the activity-result observer.
     * onDestroy undoes all three, so both methods must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser type and file path survive a recreation while the camera or gallery is open.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("image_chooser_type");
            filePath = savedInstanceState.getString("image_chooser_file_path");
        }

        setUpFiltersDrawer();

        // Register to ConfigurationManager updates
        ConfigurationManager.getInstance().addObserver(this);
        // Register to eventBus
        EventBus.getDefault().register(this);
        // Register to onActivityResult observer
        OnActivityResultObserver.getInstance().addObserver(this);

        // Set default channel to current channel
        currentChannelModel = ShoutboxChannelModel.getDefaultChannel();
        // The channel id is used to build the Pusher name, for example id 7 gives "channel-7". The
        // same format is rebuilt in changePusherChannel and unsubscribe.
        currentChannelName = "channel-" + currentChannelModel.getId();

        // Set up pusher
        setUpPusher();

        // Get main user
        mainUser = MainUserModel.getInstance().getUser();

        // Save clipboard service
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        setHasOptionsMenu(true);

        // A "user_id" argument opens that user's conversation in the inbox straight away, but only
        // if UserModel.get finds the user locally. The argument is removed right after it is read,
        // so a later onCreate on the same arguments bundle does not open the inbox again.
        if (getArguments() != null) {
            String userId = getArguments().getString("user_id");
            getArguments().remove("user_id");
            if (userId != null && !userId.equals("")) {
                UserModel clickedUser = UserModel.get(userId);
                if (clickedUser != null) {
                    showInbox(userId);
                }
            }
        }
    }

    /**
     * Fragment states - starts
     **/


    private void setUpFiltersDrawer() {
        // Set up drawer
        actionBarHelper.setRightFlag(24);
        // Puts a filter fragment, given this module's id, into the action bar helper's drawer.
        // onDestroy clears that drawer content again.
        ShoutboxFilterFragment shoutboxFilterFragment = new ShoutboxFilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("moduleId", mModuleId);
        shoutboxFilterFragment.setArguments(arguments);
        actionBarHelper.setDrawerContent(shoutboxFilterFragment);
    }

    /**
     * Runs after onCreateView has filled the view field. It wires the list, buttons and text
     * watcher, and finally starts the first fetch, which clears old data and scrolls to the
     * bottom.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(view);

        listView = (ListView) view.findViewById(R.id.listview);
        channelNameTextView = (CustomTextView) view.findViewById(R.id.channel_name);
        messageEt = (EditText) view.findViewById(R.id.send_edit);
        sendTextBtn = (ImageView) view.findViewById(R.id.send_text_button);
        sendPhotoBtn = (ImageView) view.findViewById(R.id.send_photo_button);

        // Set up chat list view
        listAdapter = new ShoutboxListAdapter(getActivity(), messages, imageLoader, listOptions, clipboard);
        listView.setAdapter(listAdapter);
        // Wraps the scroll listener so the image loader pauses while the list scrolls or flings.
        // Only onScroll carries logic.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches an older page when the top of the list comes near. Example with a
                // threshold of 5: with 30 rows and row 3 at the top, a fetch starts; with row 6 at
                // the top, nothing happens; with only 5 rows in total, no fetch ever starts.
                if (!loading && (totalItemCount > 0) && totalItemCount > loadMoreTreshold && firstVisibleItem <= loadMoreTreshold && isMore) {
                    getChannelMessages(false, true, false);
                }
            }
        });
        listView.setOnScrollListener(listener);
        registerForContextMenu(listView);

        // Set here rather than with the other views because the stub is only inflated later, by
        // setupEmptyView.
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);

        // Set up current channel in texview
        String currentChannel = currentChannelModel.getName().toUpperCase();
        channelNameTextView.setText(currentChannel);

        sendTextBtn.setImageDrawable(new PressedEffectDoubleStateListDrawable(
                GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_ico_send, "#393939"),
                GraphicsUtils.maskingButtonPressedState(getResources(), R.drawable.droid_ico_send, "#393939")));

        sendPhotoBtn.setImageDrawable(new PressedEffectDoubleStateListDrawable(
                GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_ico_send_picture, "#393939"),
                GraphicsUtils.maskingButtonPressedState(getResources(), R.drawable.droid_ico_send_picture, "#393939")));

        messageEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // The send-text and send-photo buttons take turns on screen. Any typed text shows
                // the send button; an empty field shows the photo button.
                if (messageEt.getText().length() > 0) {
                    sendTextBtn.setVisibility(View.VISIBLE);
                    sendPhotoBtn.setVisibility(View.GONE);
                } else {
                    sendTextBtn.setVisibility(View.GONE);
                    sendPhotoBtn.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        sendTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Networking - Shoutbox - Send Text Message", null);
                sendTextMessage();
            }
        });

        sendPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Networking - Shoutbox - Send Photo Message", null);
                chooseImageToSend();
            }
        });

        // Replace custom menu
        boolean showNewMessageIcon = SharedPrefManager.getInstance().getBoolean("PREF_IS_NEW_INBOX_MESSAGE", false);
        int iconId;
        if (showNewMessageIcon) {
            iconId = R.drawable.actionbar_inbox_02;
        } else {
            iconId = R.drawable.actionbar_inbox_01;
        }

        actionBarHelper.setUpCustomMenu(iconId, getString(R.string.actionbar_inbox), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showInbox(null);
                return false;
            }
        });

        // Arguments are scroll=true, loadMore=false, start=true: clear anything held, load the
        // newest page, and jump to the last row.
        getChannelMessages(true, false, true);
    }

    /**
     * Fragment states - ends
     **/

    private void chooseImageToSend() {
        // Asks whether to pick from the library or take a photo. Each choice first checks its own
        // permission: without it, permission is requested with the matching code and no chooser
        // opens here; with it, the gallery or the camera chooser opens.
        UIUtils.showCustomDialog(getActivity(), null, getString(R.string.dialog_choose_photo),
                R.string.dialog_choose_from_library, R.string.dialog_take_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ShoutboxFragment.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_MEMORY_REQUEST_CODE);
                        } else {
                            chooseImage();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ShoutboxFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                        } else {
                            takePicture();
                        }
                    }
                }, true);
    }


    /**
     * Hiding the keyboard is best effort: if no view has focus, getCurrentFocus returns null and
     * the exception is swallowed. A non-null userId is passed on so the inbox can open that user's
     * conversation.
     */
    private void showInbox(String userId) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        AnalyticsTrackers.getInstance().logEvent("Networking - Shoutbox - Inbox Click", null);
        InboxFragment fragment = new InboxFragment();
        Bundle arguments = new Bundle();
        arguments.putString("moduleId", mModuleId);
        if (userId != null)
            arguments.putString("user_id", userId);
        fragment.setArguments(arguments);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, InboxFragment.TAG, InboxFragment.TAG);
    }

    /**
     * listAdapter is null until onActivityCreated has run, hence the check. Otherwise the rows are
     * redrawn from the shared messages each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

	/*
     * Push service functions
	 * 
	 */

    /**
     * Push service functions - starts
     **/
    private synchronized void setUpPusher() {

        // Subscribes to the current channel only if a Pusher client exists and the activity
        // reports no subscription for that name yet, so the same channel is never subscribed
        // twice. Any exception is printed and setup simply stops.
        try {
            if (MainFragmentActivity.getPusher() != null) {
                if (!MainFragmentActivity.isSubscribedToChannel(currentChannelName)) {
                    MainFragmentActivity.getPusher().subscribe(currentChannelName, new ChannelEventListener() {
                        public void onSubscriptionSucceeded(String channelName) {
                        }

                        public void onEvent(String channelName, final String eventName, final String data) {
                            // Pushed events are dropped while the fragment isn't visible. They are
                            // not queued, so such messages only show up after a later fetch.
                            if (!isFragmentVisible())
                                return;
                            if (eventName.equals("new-message")) {
                                // parse shoutbox message object on the UI thread
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        parsePusherShoutboxMessage(data);
                                    }
                                });
                            }
                        }
                    }, "new-message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the typed text and adds it to the list at once as unsent. The random 16-character
     * umidok ties the local copy to the task's reply.
     */
    private void sendTextMessage() {
        if (!isFragmentVisible())
            return;
        // Prepare async task
        final String umidok = RandomStringUtils.random(16);
        SendShoutboxTextMessageAsyncTask mSendTextAsycTask = new SendShoutboxTextMessageAsyncTask();
        mSendTextAsycTask.setComponentId(mModuleId);
        mSendTextAsycTask.setChannelId(currentChannelModel.getId());
        // The text is read here and again for the local copy below, both before the field is
        // cleared, so the two always agree.
        mSendTextAsycTask.setText(messageEt.getText().toString());
        mSendTextAsycTask.setUmidok(umidok);

        // Execute task
        mSendTextAsycTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object data) {
                if (!isFragmentVisible())
                    return;
                MessageWithUserObject messageObject = (MessageWithUserObject) data;
                // On success the first local message with the same umidok takes the server id and
                // timestamp, is marked sent and is saved. A null result means the send failed: the
                // local copy is looked up by this call's umidok and removed, and an error toast is
                // shown.
                if (messageObject != null)
                    for (MessageModel oneMessage : messages.getMessages()) {
                        if (oneMessage.getUmidok().equals(messageObject.getMessage().getUmidok())) {
                            oneMessage.setId(messageObject.getMessage().getId());
                            oneMessage.setTimestamp(messageObject.getMessage().getTimestamp());
                            oneMessage.setSent(true);
                            oneMessage.save();
                            break;
                        }
                    }
                // On failure remove message which causes error
                else {
                    MessageModel removeMessageModel = null;
                    for (int i = 0; i < messages.getMessages().size(); i++) {
                        MessageModel currentItem = messages.getMessages().get(i);
                        if (currentItem.getUmidok().equals(umidok)) {
                            removeMessageModel = currentItem;
                            break;
                        }
                    }
                    messages.getMessages().remove(removeMessageModel);
                    Toast.makeText(getActivity(), getString(R.string.networking_send_message_error), Toast.LENGTH_SHORT).show();
                }
                // In both cases the list is re-sorted before the adapter is refreshed, since the
                // timestamp may have changed.
                listAdapter.updateMessages(MessageModel.sortMessagesObjects(messages));
            }
        }});

        // Add message localy
        MessageModel message = new MessageModel(RandomStringUtils.random(10),
                MainUserModel.getInstance().getId(), "", mModuleId, messageEt.getText().toString(), "post", String.valueOf(System.currentTimeMillis() / 1000), 1, "", "", 1d, umidok, false);

        messages.getMessages().add(message);
        messages.getUsers().put(MainUserModel.getInstance().getId(), mainUser);
        // The field is cleared only after the task and the local copy have both taken the text;
        // clearing it also switches the buttons back to the photo button.
        messageEt.getText().clear();
        setEmptyShown(false);
        listAdapter.notifyDataSetChanged();
    }


    private void sendPhotoMessage(String fileUri) {
        if (!isFragmentVisible())
            return;
        // Prepare async task
        final String umidok = RandomStringUtils.random(16);
        SendShoutboxPhotoMessageAsyncTask mSendPhotoAsycTask = new SendShoutboxPhotoMessageAsyncTask(false);
        mSendPhotoAsycTask.setComponentId(mModuleId);
        mSendPhotoAsycTask.setChannelId(currentChannelModel.getId());
        mSendPhotoAsycTask.setFileUrl(fileUri.substring(7));
        mSendPhotoAsycTask.setUmidok(umidok);

        // Execute task
        mSendPhotoAsycTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object data) {
                if (!isFragmentVisible())
                    return;
                MessageWithUserObject messageObject = (MessageWithUserObject) data;
                // On success, the server's photo ratio, thumbnail URL, photo URL, id and timestamp
                // replace the local values, and the message is marked sent and saved. On failure
                // the local copy is removed by umidok and an error toast is shown.
                if (messageObject != null)
                    for (MessageModel oneMessage : messages.getMessages()) {
                        if (oneMessage.getUmidok().equals(messageObject.getMessage().getUmidok())) {
                            oneMessage.setPhotoRatio(messageObject.getMessage().getPhotoRatio());
                            oneMessage.setPhotoThumbUrl(messageObject.getMessage().getPhotoThumbUrl());
                            oneMessage.setPhotoUrl(messageObject.getMessage().getPhotoUrl());
                            oneMessage.setId(messageObject.getMessage().getId());
                            oneMessage.setTimestamp(messageObject.getMessage().getTimestamp());
                            oneMessage.setSent(true);
                            oneMessage.save();
                            break;
                        }
                    }
                // On failure remove message which causes error
                else {
                    MessageModel removeMessageModel = null;
                    for (int i = 0; i < messages.getMessages().size(); i++) {
                        MessageModel currentItem = messages.getMessages().get(i);
                        if (currentItem.getUmidok().equals(umidok)) {
                            removeMessageModel = currentItem;
                            break;
                        }
                    }
                    messages.getMessages().remove(removeMessageModel);
                    Toast.makeText(getActivity(), getString(R.string.networking_send_message_error), Toast.LENGTH_SHORT).show();
                }

                listAdapter.updateMessages(MessageModel.sortMessagesObjects(messages));
            }
        }});

        // Add message localy
        MessageModel message = new MessageModel(RandomStringUtils.random(10),
                MainUserModel.getInstance().getId(), "", mModuleId, "", "post", String.valueOf(System.currentTimeMillis() / 1000), 1, fileUri, fileUri, 1d, umidok, false);

        messages.getMessages().add(message);
        messages.getUsers().put(MainUserModel.getInstance().getId(), mainUser);
        setEmptyShown(false);
        listAdapter.notifyDataSetChanged();
    }


    /*
     * List related functions
	 * 
	 */

    /**
     * List related functions - starts
     **/
    private void getChannelMessages(final boolean scroll, final boolean loadMore, final boolean start) {
        // scroll jumps to the last row afterwards, loadMore asks for messages older than the first
        // held message, and start clears the held data before the result is added. Without a
        // network connection no task runs; the no-internet empty view is shown and loading is left
        // untouched.
        if (NetworkUtils.isNetworkAvailable()) {
            loading = true;
            // Prepare async task
            getMessagesTask = new GetShoutboxMessagesAsyncTask();
            getMessagesTask.setComponentId(mModuleId);
            getMessagesTask.setLoadMore(loadMore);
            // A load-more fetch sends the timestamp of the message at index 0 and so needs a
            // non-empty list; the onScroll guard only triggers it when the list has rows.
            // Long.parseLong throws if that stored timestamp is not numeric.
            getMessagesTask.setTimestamp(loadMore ? Long.parseLong(messages.getMessages().get(0).getTimestamp()) : 0);
            getMessagesTask.setChannelId(currentChannelModel.getId());

            // Execute task
            getMessagesTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object data) {
                    // loading is reset even when the result is dropped; otherwise no later scroll
                    // could ever start a fetch.
                    if (!isFragmentVisible()) {
                        loading = false;
                        return;
                    }
                    setContentShownMultiply(true, true);
                    MessageListWithUsersObject newMessages = (MessageListWithUsersObject) data;
                    // A null result (failed fetch) leaves the held data unchanged, even on a start
                    // fetch.
                    if (newMessages != null) {
                        if (start) {
                            messages.getMessages().clear();
                            messages.getUsers().clear();
                        }
                        messages.getMessages().addAll(newMessages.getMessages());
                        messages.getUsers().putAll(newMessages.getUsers());
                    }
                    if (messages.getMessages().size() > 0) {
                        setEmptyShown(false);
                        // The position is taken before the adapter is refreshed. A load-more then
                        // selects that same index again instead of jumping to the bottom.
                        int lastVisibleItemPosition = listView.getLastVisiblePosition();
                        listAdapter.updateMessages(MessageModel.sortMessagesObjects(messages));
                        if (scroll) {
                            listView.setSelection(listView.getCount() - 1);
                        } else {
                            listView.setSelection(lastVisibleItemPosition);
                        }
                    } else {
                        setupEmptyView(emptyView, getString(R.string.empty_shoutbox), R.drawable.empty_chat);
                        setEmptyShown(true);
                    }
                    // Only load-more fetches change isMore. An empty page stops further paging; a
                    // null result keeps it true so a later scroll tries again.
                    if (loadMore) {
                        if (newMessages != null && newMessages.getMessages().size() == 0)
                            isMore = false;
                        else
                            isMore = true;
                    }
                    loading = false;
                    // Called on every completed fetch and also in the offline branch, so the
                    // first-run drawer and the tutorial appear whether or not loading succeeded.
                    showFilters();
                }
            }});
        } else {
            showFilters();
            setContentShownMultiply(true, true);
            setupEmptyView(emptyView, R.string.common_no_internet_txt, R.drawable.droid_empty_wifi);
            setEmptyShown(true);
        }
    }

    /**
     * List related functions - ends
     **/

    private void showFilters() {
        // The filter drawer on the END side opens only the first time, because the flag is written
        // false right after. Any open START drawer is closed so the two don't overlap.
        SharedPrefManager prefManager = SharedPrefManager.getInstance();
        if (prefManager.getBoolean("show_shoutbox_filters_first_time", true)) {
            if (MainFragmentActivity.getDrawerLayout() != null) {
                MainFragmentActivity.getDrawerLayout().openDrawer(Gravity.END);
                if (MainFragmentActivity.getDrawerLayout().isDrawerVisible(Gravity.START))
                    MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
            }
            prefManager.set("show_shoutbox_filters_first_time", false);
        }

        // The tutorial dialog is shown each time a fetch completes, as long as the user model
        // still asks for it and the user is authorised.
        if (MainUserModel.getInstance().showNetworkingTutorial() && MainUserModel.getInstance().isAuthorised()) {
            TutorialDialog.newInstance("networking_tutorial_type").show(getChildFragmentManager(), TutorialDialog.TAG);
        }
    }

    /**
     * Leaves the old Pusher channel if subscribed and subscribes to the new channel's name.
     * Messages for the new channel are only fetched once the subscription succeeds.
     */
    private void changePusherChannel() {
        if (MainFragmentActivity.getPusher() != null) {
            if (MainFragmentActivity.isSubscribedToChannel(currentChannelName)) {
                MainFragmentActivity.getPusher().unsubscribe(currentChannelName);
            }
            MainFragmentActivity.getPusher().subscribe("channel-" + currentChannelModel.getId(), new ChannelEventListener() {

                public void onSubscriptionSucceeded(final String channelName) {
                    // Runs on the push client's thread; a fragment already detached has no
                    // activity to post to, and its list is gone anyway.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            messages.getMessages().clear();
                            messages.getUsers().clear();
                            // The name is taken from the successful subscription, so a later
                            // switch unsubscribes the right channel. The fetch with start=true
                            // then reloads the list for the new channel.
                            currentChannelName = channelName;
                            getChannelMessages(true, false, true);
                        }
                    });
                }

                // Same handling of "new-message" events as in setUpPusher.
                public void onEvent(String channelName, final String eventName, final String data) {
                    if (!isFragmentVisible())
                        return;
                    if (eventName.equals("new-message")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                parsePusherShoutboxMessage(data);
                            }
                        });
                    }
				}
			}, "new-message");
		}
	}

    /**
     * Only inflates the layout into the view field; the view returned comes from the base class,
     * and onActivityCreated later places the inflated layout inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shoutbox_fragment_layout, container,
                false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Messages whose sender is the signed-in user are skipped, because sending already added them
     * locally. Others are appended and the adapter is refreshed without re-sorting. A JSON parse
     * failure is printed and the message is dropped.
     */
    private void parsePusherShoutboxMessage(String data) {
        try {
            MessageWithUserObject message = JSONParser.parseShoutboxChannelMessage(data);
            if (message != null && !message.getMessage().getFromUserId().equals(MainUserModel.getInstance().getId())) {
                messages.getMessages().add(message.getMessage());
                messages.getUsers().put(message.getUser().getId(), message.getUser());
                listAdapter.updateMessages(messages);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by EventBus for a new unread direct message; it only changes the inbox icon.
     */
    public void onEvent(NewUnreadMessageEvent newUnreadMessageEvent) {
        parsePusherDirectMessage();
    }

    /**
     * invalidateOptionsMenu makes the activity rebuild its menu so the new inbox icon is drawn.
     */
    private void parsePusherDirectMessage() {
        actionBarHelper.setUpCustomMenuIcon(R.drawable.actionbar_inbox_02);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Results that are not OK, or that belong to neither the pick nor the capture request, only
     * close the progress dialog opened before the chooser. For a valid image result the chooser is
     * rebuilt from the saved type and path if it no longer exists, then given the result to
     * process.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if ((resultCode != Activity.RESULT_OK)
                || !(requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            UIUtils.closeProgressDialog();
        } else {
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, intent);
        }
    }

    /**
     * Activity results arrive here from the activity-result observer and are passed to
     * onActivityResult. On a configuration update, a module that can no longer be found causes the
     * content-deleted dialog to be shown.
     */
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

    /**
     * Updates the title straight away, then switches the Pusher subscription. The content is
     * hidden until the new channel's fetch completes and shows it again.
     */
    public void onEvent(ChannelChangeEvent event) {
        currentChannelModel = ShoutboxChannelModel.get(event.getChannelId());
        channelNameTextView.setText(currentChannelModel.getName().toUpperCase());
        // currentChannelName still holds the previous channel here, because it changes only once
        // the new subscription succeeds.
        AnalyticsTrackers.getInstance().logEvent("Networking - Shoutbox - Channel Change", currentChannelName);
        changePusherChannel();
        setContentShownNoAnimationMultiply(false, true);
    }

    public void onEvent(ShowUserProfileEvent showUserProfileEvent) {
        showUserProfile(showUserProfileEvent.getUserId());
    }

    /**
     * The keyboard is hidden best-effort, as in showInbox. The signed-in user's own id opens their
     * own profile screen; any other id opens that user's profile. A null id does nothing.
     */
    private void showUserProfile(String clickedUserId) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        if (clickedUserId != null) {
            if (clickedUserId.equals(MainUserModel.getInstance().getId())) {
                MainUserProfileFragment profileFragment = new MainUserProfileFragment();
                Bundle arguments = new Bundle();
                arguments.putString("moduleId", mModuleId);
                arguments.putBoolean("is_from_menu", false);
                profileFragment.setArguments(arguments);
                CustomFragmentManager.getInstance().replaceAndAddToBackStack(profileFragment, MainUserProfileFragment.TAG, MainUserProfileFragment.TAG);
            } else {
                AnalyticsTrackers.getInstance().logEvent("Networking - Chat - User Profile Click", null);
                UserProfileFragment personalProfileFragment = new UserProfileFragment();
                Bundle arguments = new Bundle();
                arguments.putString("moduleId", mModuleId);
                arguments.putString("user_id", clickedUserId);
                arguments.putBoolean("is_from_chat", false);
                personalProfileFragment.setArguments(arguments);
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(personalProfileFragment,
                        UserProfileFragment.TAG, UserProfileFragment.TAG);
            }
        }
    }


    /**
     * Rebuilds the chooser with the type and file path saved in onSaveInstanceState. This is
     * needed when a result arrives after the fragment was recreated and the chooser field is null.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManagerFix(this, chooserType, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Cancels only a fetch that is still running, then undoes every registration made in onCreate
     * before unsubscribing from Pusher.
     */
    @Override
    public void onDestroy() {
        if (getMessagesTask != null && getMessagesTask.getStatus() == AsyncTask.Status.RUNNING) {
            getMessagesTask.cancelTask();
            getMessagesTask = null;
        }
        EventBus.getDefault().unregister(this);

        ConfigurationManager.getInstance().deleteObserver(this);
        OnActivityResultObserver.getInstance().deleteObserver(this);
        if (MainFragmentActivity.getActivity() != null)
            MainFragmentActivity.clearDrawerContent();

        unsubscribe();
        super.onDestroy();
    }

    /**
     * The channel name is rebuilt from the current model's id rather than read from
     * currentChannelName.
     */
    private void unsubscribe() {
        if (MainFragmentActivity.isSubscribedToChannel("channel-" + currentChannelModel.getId())) {
            MainFragmentActivity.getPusher().unsubscribe("channel-" + currentChannelModel.getId());
        }
    }

    /**
     * chooserType is set before the chooser opens so that a recreation during picking saves the
     * right type. The progress dialog shown here is closed by onActivityResult, onError or
     * onImageChosen; any exception from choose() is only printed.
     */
    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManagerFix(this,                             ChooserType.REQUEST_PICK_PICTURE, ".meetingapplication", true);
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
     * Same as chooseImage but for the camera, so a recreation while the camera is open restores
     * the capture chooser.
     */
    private void takePicture() {
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManagerFix(this,                             ChooserType.REQUEST_CAPTURE_PICTURE, ".meetingapplication", true);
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
     * The chooser may report errors off the UI thread, so the dialog and toast are posted to it.
     * Errors are ignored once the fragment is hidden or detached.
     */
    @Override
    public void onError(final String reason) {
        if (!isFragmentVisible() || getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.closeProgressDialog();
                Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        if (!isFragmentVisible() || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    String imagePath = image.getFileThumbnail();

                    // loadImageSync blocks the UI thread until the thumbnail is decoded.
                    Bitmap bitmap = imageLoader.loadImageSync("file://" + imagePath);

                    SaveUserBitmapAsycTask asycTask = new SaveUserBitmapAsycTask();
                    asycTask.setBitmap(bitmap);

                    asycTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object data) {
                            UIUtils.closeProgressDialog();
                            String imagePath = (String) data;
                            if (imagePath != null) {
                                sendPhotoMessage("file://" + imagePath);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                    }});
                } else {
                    UIUtils.closeProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Left empty: the chooser is only ever opened for a single image.
     */
    @Override
    public void onImagesChosen(ChosenImages images) {
    }
}
