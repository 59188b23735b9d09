/*
 * Shows a chat between the current user and one consultant, keeping the local message list in step
 * with the server and a Pusher channel. onCreate reads the consultant id from the arguments,
 * registers with two observables and subscribes to the channel. onActivityCreated shows cached
 * messages from ConsultantMessageModel, wires the input controls and starts a fetch through
 * getMessages. Sent text or photos appear at once as unsent placeholders, which are later matched
 * by umidok to the server reply or removed on failure. Photos pass through a permission check, the
 * image chooser, onActivityResult, onImageChosen and a bitmap save before sendPhotoMessage, and
 * onDestroy undoes the registrations, the subscription and any running fetch.
 */
package us.elrotro.conferenceapp2.module.consultants;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.meetingapplication.play.R;
import com.pusher.client.channel.ChannelEventListener;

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
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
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
 * Implements Observer so update can receive forwarded activity results and configuration changes,
 * and ImageChooserListener so the picked image reaches onImageChosen; the chooser callbacks check
 * isFragmentVisible and post their work to the UI thread.
 */
public class ConsultantChatFragment extends BaseProgressFragment implements Observer, ImageChooserListener {

    public static final String TAG = ConsultantChatFragment.class.getName();
    /**
     * Argument key for the consultant id; onCreate uses the value both to look up the
     * ConsultantModel and to build channelName.
     */
    public static final String EXTRA_CONSULTANT_ID = "consultant_id";

    private View view;
    private ListView listView;
    private ViewStub emptyView;
    private ImageView sendPhotoBtn;
    private ImageView sendTextBtn;
    private EditText messageEt;
    private ConsultantModel consultant;
    private String consultantId;
    /**
     * Backing list shared with listAdapter: the send methods append placeholders to it, the Pusher
     * handler appends incoming consultant messages, and each fetch callback replaces it with the
     * stored list before handing it to the adapter.
     */
    private List<ConsultantMessageModel> messages = new ArrayList<>();
    private ConsltantsChatAdapter listAdapter;
    private GetConsultantsMessagesAsyncTask getMessagesTask;
    /**
     * True while a fetch is in flight; onScroll checks it so scrolling cannot start overlapping
     * load-more requests. It is set back to false only in the fetch callback.
     */
    private boolean loading = false;
    /**
     * How close to the top, in rows, scrolling must come to load older messages; it is also the
     * minimum size, so a list of five rows or fewer never loads more.
     */
    private int loadMoreTreshold = 5;
    /**
     * Set to false when a load-more fetch returns an empty list, which stops onScroll from
     * requesting more.
     */
    private boolean isMore = true;
    /**
     * filePath and chooserType are the image chooser's state, saved in onSaveInstanceState and fed
     * back to reinitializeImageChooser when the manager has to be rebuilt.
     */
    private String filePath;
    private int chooserType;
    private ImageChooserManagerFix imageChooserManager;
    private ClipboardManager clipboard;
    private String channelName;

    /**
     * Request codes passed to requestPermissions for camera and storage access.
     */
    private final int PERMISSIONS_CAMERA_REQUEST_CODE = 2000;
    private final int PERMISSIONS_MEMORY_REQUEST_CODE = 2001;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so that a chooser result arriving in a new instance can still be
        // submitted through reinitializeImageChooser.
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

        // Both registrations are undone in onDestroy; update tells the two sources apart by the
        // type of the observable.
        ConfigurationManager.getInstance().addObserver(this);
        OnActivityResultObserver.getInstance().addObserver(this);

        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_CUSTOM_MENU);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            consultantId = bundle.getString(EXTRA_CONSULTANT_ID);
            consultant = ConsultantModel.get(consultantId);
        }
        // Joins the consultant id and the current user id; for example, consultant "7" and user
        // "42" give "consultants-7-42". setUpPusher and onDestroy both depend on this exact name.
        channelName = "consultants-" + consultantId + "-" + MainUserModel.getInstance().getId();

        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // The title is set only when the consultant was found in local storage.
        if (consultant != null) {
            actionBarHelper.setTitle(consultant.getName());
        }

        setUpPusher();
    }

    /**
     * Subscribes to "new-message" events on this chat's channel, but only if MainFragmentActivity
     * does not already hold that subscription, so the channel is not subscribed twice.
     */
    private void setUpPusher() {
        if (!MainFragmentActivity.isSubscribedToChannel(channelName)) {
            MainFragmentActivity.getPusher().subscribe(channelName, new ChannelEventListener() {
                @Override
                public void onSubscriptionSucceeded(String s) {

                }

                @Override
                public void onEvent(String s, final String s1, final String s2) {
                    // Events are dropped while the fragment is not visible, and only the
                    // "new-message" event name is acted on.
                    if (isFragmentVisible()) {
                        if (s1.equals("new-message")) {
                            // The list and adapter are changed on the UI thread, so parsing and
                            // appending are posted there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    parsePusherConsultantMessage(s2);
                                }
                            });
                        }
                    }
                }
            }, "new-message");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view was inflated in onCreateView but not returned from it; here it is placed into the
        // progress fragment's content area, which is why onCreateView must run first.
        setContentView(view);

        emptyView = (ViewStub) view.findViewById(R.id.empty_view);

        listView = (ListView) view.findViewById(R.id.listview);
        messageEt = (EditText) view.findViewById(R.id.send_edit);
        sendTextBtn = (ImageView) view.findViewById(R.id.send_text_button);
        sendPhotoBtn = (ImageView) view.findViewById(R.id.send_photo_button);

        // Set the adapter
        messages = ConsultantMessageModel.getAllForConsultant(consultantId);
        // Cached messages are shown at once; when there are none, the progress indicator stays up
        // until the first fetch returns.
        if (messages.size() > 0) {
            // Show content
            setContentShown(true);
        } else {
            // Show progress
            setContentShown(false);
        }
        listAdapter = new ConsltantsChatAdapter(getActivity(), consultant, messages, imageLoader, listOptions, clipboard);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads older messages near the top of the list. With a threshold of 5, a list of
                // 20 rows whose first visible row is 3 calls getMessages(false, true), but only if
                // no fetch is running and isMore is still true.
                if (!loading && totalItemCount > 0 && totalItemCount > loadMoreTreshold && firstVisibleItem <= loadMoreTreshold && isMore) {
                    getMessages(false, true);
                }
            }
        });

        // Both send buttons are tinted with the consultant's colour, each with a normal and a
        // pressed state.
        String btnColor = consultant.getColor();

        sendTextBtn.setImageDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_ico_send, btnColor), GraphicsUtils.maskingButtonPressedState(getResources(), R.drawable.droid_ico_send, btnColor)));
        sendPhotoBtn.setImageDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_ico_send_picture, btnColor), GraphicsUtils.maskingButtonPressedState(getResources(), R.drawable.droid_ico_send_picture, btnColor)));

        // Set listeners
        messageEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only one send button is visible at a time: any text shows the send-text button,
                // and an empty field shows the photo button instead.
                if (messageEt.getText().length() > 0) {
                    sendTextBtn.setVisibility(View.VISIBLE);
                    sendPhotoBtn.setVisibility(View.GONE);
                } else {
                    sendTextBtn.setVisibility(View.GONE);
                    sendPhotoBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendTextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTextMessage();
            }

        });

        sendPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String choose = getString(R.string.dialog_choose_photo);
                // The first button leads to chooseImage and needs storage permission; the second
                // leads to takePicture and needs camera permission.
                UIUtils.showCustomDialog(getActivity(), null, choose, R.string.dialog_choose_from_library, R.string.dialog_take_photo,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Without the permission, a request is made and the picker is not
                                // opened on this click.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_MEMORY_REQUEST_CODE);
                                } else {
                                    chooseImage();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                                } else {
                                    takePicture();
                                }
                            }
                        }, true);
            }

        });

        setHasOptionsMenu(true);

        // The first fetch scrolls to the last row once it returns.
        getMessages(true, false);
    }

    /**
     * Parses a Pusher payload and appends it only when its type is "consultant"; other types are
     * ignored, and a malformed payload is only logged.
     */
    private void parsePusherConsultantMessage(String data) {
        try {
            ConsultantMessageModel message = JSONParser.parseConsultantMessage(data);

            if (message != null) {
                if ("consultant".equals(message.getType())) {
                    messages.add(message);
                    listAdapter.updateMessages(messages);
                }
            }

        } catch (JSONException error) {
            error.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.consultant_chat_fragment_layout, container, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Creates a message containing message text
     */
    private void sendTextMessage() {

        // Random key, of the length passed to RandomStringUtils.random, that ties the placeholder
        // to the server reply, because the server id is not known until the task returns.
        final String umidok = RandomStringUtils.random(16);

        SendConsultantTextMessageAsyncTask sendMessageTask = new SendConsultantTextMessageAsyncTask();
        sendMessageTask.setComponentId(mModuleId);
        sendMessageTask.setConsultantId(consultantId);
        sendMessageTask.setText(messageEt.getText().toString());
        sendMessageTask.setUmidok(umidok);
        // The callback finds the placeholder by umidok, so the placeholder must already be in
        // messages when the callback runs.
        sendMessageTask.executeTask(
                new AsyncTaskListener() {

                    @Override
                    public void onTaskFinished(Object data) {
                        if (isFragmentVisible()) {
                            ConsultantMessageModel sentMessageModel = (ConsultantMessageModel) data;
                            if (sentMessageModel != null) {
                                // Find this message and replace temp id with real id

                                for (ConsultantMessageModel message : messages) {
                                    if (message.getUmidok().equals(sentMessageModel.getUmidok())) {

                                        message.setId(sentMessageModel.getId());
                                        message.setTimestamp(sentMessageModel.getTimestamp());
                                        message.setSent(true);
                                        message.save();
                                        break;
                                    }
                                }
                            } else {
                                // Message not sent
                                ConsultantMessageModel message = null;
                                for (int i = 0; i < messages.size(); i++) {
                                    if (messages.get(i).getUmidok().equals(umidok)) {
                                        message = messages.get(i);
                                        break;
                                    }
                                }
                                messages.remove(message);
                                Toast.makeText(getActivity(), getString(R.string.consultants_send_message_error), Toast.LENGTH_SHORT)
                                    .show();
                            }
                            // Sorting after the update moves the placeholder to match its server
                            // timestamp.
                            listAdapter.updateMessages(ConsultantMessageModel.sortMessages(messages));
                        }
                    }
                }
        );

        // Create a temporary message so that it can be visible immediately
        ConsultantMessageModel messageModel = new ConsultantMessageModel(RandomStringUtils.random(10), MainUserModel.getInstance().getId(),
                consultantId, mModuleId, messageEt.getText().toString(), "user", String.valueOf(System.currentTimeMillis() / 1000), 1, "", "", 1.0, umidok, false);
        messages.add(messageModel);
        // The field is cleared only after both the task and the placeholder have read the text.
        messageEt.getText().clear();

        // Show listview
        setEmptyShown(false);
        // Redraws the list so the placeholder appears before the server replies.
        listAdapter.notifyDataSetChanged();
    }

    private void sendPhotoMessage(String filePath) {
        final String umidok = RandomStringUtils.random(16);

        SendConsultantPhotoMessageAsyncTask sendMessageTask = new SendConsultantPhotoMessageAsyncTask(false);
        sendMessageTask.setComponentId(mModuleId);
        sendMessageTask.setConsultantId(consultantId);
        sendMessageTask.setFileUrl(filePath.substring(7));
        sendMessageTask.setUmidok(umidok);
        sendMessageTask.executeTask(
                new AsyncTaskListener() {

                    @Override
                    public void onTaskFinished(Object data) {
                        if (isFragmentVisible()) {
                            ConsultantMessageModel sentMessageModel = (ConsultantMessageModel) data;
                            if (sentMessageModel != null) {
                                // Find this message and replace temp id with real id
                                for (ConsultantMessageModel message : messages) {
                                    if (message.getUmidok().equals(sentMessageModel.getUmidok())) {
                                        // Success also replaces the local URIs with the server's
                                        // photo URL, thumbnail URL and ratio.
                                        message.setPhotoRatio(sentMessageModel.getPhotoRatio());
                                        message.setPhotoThumbUrl(sentMessageModel.getPhotoThumbUrl());
                                        message.setPhotoUrl(sentMessageModel.getPhotoUrl());
                                        message.setId(sentMessageModel.getId());
                                        message.setTimestamp(sentMessageModel.getTimestamp());
                                        message.setSent(true);
                                        message.save();
                                        break;
                                    }
                                }
                            } else {
                                ConsultantMessageModel message = null;
                                // Message not sent
                                for (int i = 0; i < messages.size(); i++) {
                                    if (messages.get(i).getUmidok().equals(umidok)) {
                                        message = messages.get(i);
                                        break;
                                    }
                                }
                                messages.remove(message);
                                Toast.makeText(getActivity(), getString(R.string.consultants_send_message_error), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            listAdapter.updateMessages(ConsultantMessageModel.sortMessages(messages));
                        }
                    }
                }
        );

        // Create a temporary message so that it can be visible immediately
        ConsultantMessageModel messageModel = new ConsultantMessageModel(RandomStringUtils.random(10), MainUserModel.getInstance().getId(),
                consultantId, mModuleId, "", "user", String.valueOf(System.currentTimeMillis() / 1000), 1, filePath, filePath, 1.0, umidok, false);
        messages.add(messageModel);

        // Show listview
        setEmptyShown(false);
        listAdapter.notifyDataSetChanged();
    }

    private void getMessages(final boolean scroll, final boolean loadMore) {
        // When offline, the no-internet empty view is shown and loading is left false.
        if (NetworkUtils.isNetworkAvailable()) {
            loading = true;

            getMessagesTask = new GetConsultantsMessagesAsyncTask();
            getMessagesTask.setComponentId(mModuleId);
            getMessagesTask.setConsultantId(consultantId);
            getMessagesTask.setLoadMore(loadMore);
            // A load-more request carries the timestamp of the first message. Any other request
            // carries the last message's timestamp, or 0 when two or fewer messages are cached.
            if (loadMore) {
                getMessagesTask.setTimestamp(Long.parseLong(messages.get(0).getTimestamp()));
            } else {
                getMessagesTask.setTimestamp((messages.size() > 2) ? Long.parseLong(messages.get(messages.size() - 1).getTimestamp()) : 0);
            }
            getMessagesTask.executeTask(
                    new AsyncTaskListener() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onTaskFinished(Object data) {
                            if (isFragmentVisible()) {
                                setContentShown(true);
                                List<ConsultantMessageModel> parsedMessages = (List<ConsultantMessageModel>) data;

                                // The displayed list is reread from ConsultantMessageModel storage
                                // rather than taken from the task result; the result is used only
                                // to decide isMore below.
                                messages = ConsultantMessageModel.getAllForConsultant(consultantId);
                                if (messages.size() > 0) {
                                    // Show dynamicList
                                    setEmptyShown(false);
                                    // Taken before the adapter changes, so that a refresh without
                                    // scroll selects the same row index afterwards.
                                    int lastVisiblePosition = listView.getLastVisiblePosition();
                                    listAdapter.updateMessages(ConsultantMessageModel.sortMessages(messages));
                                    if (scroll) {
                                        listView.setSelection(listView.getCount() - 1);
                                    } else {
                                        listView.setSelection(lastVisiblePosition);
                                    }
                                } else {
                                    // No items, show empty view
                                    setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
                                    setEmptyShown(true);
                                }

                                if (loadMore) {
                                    // A null result does not count as empty, so isMore stays true
                                    // after a failed load-more.
                                    if (parsedMessages != null && parsedMessages.size() == 0) {
                                        isMore = false;
                                    } else {
                                        isMore = true;
                                    }
                                }

                                loading = false;
                            }
                        }
                    }
            );
        } else {
            setContentShown(true);
            setupEmptyView(emptyView, R.string.common_no_internet_txt, R.drawable.droid_empty_wifi);
            setEmptyShown(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 291: pick from library, 294: take photo
        if (resultCode == getActivity().RESULT_OK && (requestCode == 291
                || requestCode == 294)) {

            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            // After recreation the manager is null, so it is rebuilt from the saved chooserType
            // and filePath before the result is submitted.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        } else {
            // Any other request code, or a result that is not OK, closes the progress dialog that
            // chooseImage or takePicture opened.
            UIUtils.closeProgressDialog();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Activity results arrive through OnActivityResultObserver as ActivityResult and are
        // replayed into onActivityResult. A configuration change shows the content-deleted dialog
        // when this fragment's module no longer exists.
        if (observable instanceof OnActivityResultObserver) {
            if(data instanceof ActivityResult) {
                ActivityResult activityResult = (ActivityResult) data;
                onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
            }
        } else if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            }
        }
    }

    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManagerFix(this, chooserType, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        // Restores the path the chooser had stored in filePath before recreation, so the pending
        // result can be submitted.
        imageChooserManager.reinitialize(filePath);
    }

    private void chooseImage() {
        // 291 is one of the two codes onActivityResult accepts. The path returned by choose is
        // kept in filePath for onSaveInstanceState. Failures to start the chooser are only logged.
        chooserType = 291;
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

    private void takePicture() {
        // Same flow as chooseImage, but with code 294, the other code onActivityResult accepts.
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

    @Override
    public void onError(final String s) {
        // The error message is shown as a long toast after the progress dialog is closed, both on
        // the UI thread.
        if (isFragmentVisible() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtils.closeProgressDialog();
                    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        if (isFragmentVisible() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chosenImage != null) {
                        String imagePath = chosenImage.getFileThumbnail();
                        Bitmap bm = imageLoader.loadImageSync("file://" + imagePath);
                        SaveUserBitmapAsycTask saveLocalDataAsyncTask = new SaveUserBitmapAsycTask();
                        saveLocalDataAsyncTask.setBitmap(bm);
                        saveLocalDataAsyncTask.executeTask(new AsyncTaskListener() {
                            @Override
                            public void onTaskFinished(Object data) {
                                UIUtils.closeProgressDialog();
                                String imagePath = (String) data;
                                if (imagePath != null) {
                                    sendPhotoMessage("file://" + imagePath);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        });
                    } else {
                        // A null image closes the progress dialog and shows a generic error.
                        UIUtils.closeProgressDialog();
                        Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Results with several images are ignored.
     */
    @Override
    public void onImagesChosen(ChosenImages chosenImages) {

    }

    @Override
    public void onStart() {
        // Logs the screen name each time the fragment starts.
        AnalyticsTrackers.getInstance().logScreen("Consultants - Consultant Chat");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Only a running fetch is cancelled; a finished task's callback is already guarded by
        // isFragmentVisible.
        if (getMessagesTask != null && getMessagesTask.getStatus() == AsyncTask.Status.RUNNING) {
            getMessagesTask.cancelTask();
            getMessagesTask = null;
        }

        OnActivityResultObserver.getInstance().deleteObserver(this);
        ConfigurationManager.getInstance().deleteObserver(this);
        // Unsubscribes from the same channelName built in onCreate, if that subscription is still
        // held.
        if (MainFragmentActivity.isSubscribedToChannel(channelName)) {
            MainFragmentActivity.getPusher().unsubscribe(channelName);
        }
        super.onDestroy();
    }
}
