/*
 * Receives Firebase data messages and turns each one into either a system notification or an
 * in-app Crouton banner. onMessageReceived reads the "action" and "body" data fields and takes the
 * first slash-separated segment of the action as a type: sf, s, m, c, bm or anything else. It then
 * builds an Intent to MainFragmentActivity that carries parts of the action as extras. For bm and
 * unknown types, or when that activity is absent or in the background, it posts a notification
 * through a lazily created NotificationManager and channel. Otherwise, for sf, s, m and c,
 * showPushView inflates a banner whose click goes through launchModule to ModuleManager.
 */
package us.elrotro.conferenceapp2.notifications.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomCircularDrawable;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.consultants.ConsultantChatFragment;
import us.elrotro.conferenceapp2.module.consultants.ConsultantModel;
import us.elrotro.conferenceapp2.module.networking.NewUnreadMessageEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.module.survey.SurveyFragment;
import us.elrotro.conferenceapp2.notifications.push.NotificationModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;

/**
 * The instance fields belong to each service object. Only idCounter is static, so it is shared by
 * every instance in the process.
 */
public class MAFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Group keys passed to setGroup for m and c notifications, so private messages and consultant
     * messages stack in separate groups.
     */
    private static final String PRIVATE_MESSAGE_NOTIFICATION_GROUP_KEY = "private_message_group_key";
    private static final String CONSULTANT_MESSAGE_NOTIFICATION_GROUP_KEY = "consultant_message_group_key";

    /**
     * Starts at 0 and getID pre-increments it, so the first id handed out is 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    private NotificationManager notificationManager;

    /**
     * Channel id for every notification built here on Android O and later. _channelDescription is
     * passed to NotificationChannel as the channel's user-visible name.
     */
    private String _channelId = "Push";
    private String _channelDescription = "General";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Context context = this.getApplicationContext();
        // The manager and channel are set up only on the first message this instance handles. On O
        // and later the channel is created with high importance and vibration, but only if no
        // channel with this id exists yet.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(_channelId) == null) {

                NotificationChannel notificationChannel = new
                        NotificationChannel(_channelId, _channelDescription, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        
        // Every notification starts from this Intent. NEW_TASK is needed to start an activity from
        // a non-activity context, and SINGLE_TOP lets a MainFragmentActivity already on top
        // receive it instead of a new copy.
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, MainFragmentActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Without a ConfigModel for the built-in app id, nothing is shown at all. When one is
        // found, its name titles the generic notifications and its id is parsed to an int, so
        // getAppId must hold a decimal number.
        final ConfigModel parent = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (parent != null) {

            notificationIntent.putExtra("extra_app_id", Integer.parseInt(parent.getAppId()));

            // Both values come from the message's data payload. A message with no action field is
            // dropped whatever its body.
            final String action = remoteMessage.getData().get("action");
            final String body = remoteMessage.getData().get("body");

            if (action != null) {
                PendingIntent contentIntent;
                NotificationCompat.Builder notificationCompatBuilder;
                // The type is the text before the first slash. An action with no slash is its own
                // type and goes to the generic branch unless it equals a known code.
                final String actionType = action.split("/")[0];
                // Worked example: for action "s/x/7/42", moduleAction becomes "surveys/7" and
                // surveyId "42"; for "sf/x/7", moduleAction is "social_feed/7". sf actions need at
                // least three segments and s actions four.
                if (actionType.equals("sf") || actionType.equals("s")) {
                    final String moduleAction;
                    if (actionType.equals("sf")) {
                        moduleAction = "social_feed/" + action.split("/")[2];
                    } else {
                        moduleAction = "surveys/" + action.split("/")[2];
                    }
                    String surveyId = null;
                    if (actionType.equals("s")) {
                        surveyId = action.split("/")[3];
                    }

                    // In the background, or with no activity, a system notification is posted.
                    // With the activity in the foreground, an in-app banner is shown instead.
                    if (MainFragmentActivity.getActivity() == null || isAppInBackground()) {
                        if (actionType.equals("sf")) {
                            // The push's action path tells MainFragmentActivity which screen to
                            // open (its getActionCode reads the first segment).
                            notificationIntent.putExtra("action", action);
                        } else if (actionType.equals("s")) {
                            notificationIntent.putExtra("action", action);
                            notificationIntent.putExtra("survey_id", surveyId);
                        }
                        // Both types carry module_action, for example "surveys/7" in the example
                        // above.
                        notificationIntent.putExtra("module_action", moduleAction);

                        // The notification's id is its request code, so each one keeps its own
                        // extras.
                        final int notificationId = getID();
                        contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // The constructor that takes a channel is used on O and later, where a
                        // notification without a channel is not shown. Older releases use the
                        // plain constructor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationCompatBuilder = new NotificationCompat.Builder(context, _channelId);
                        } else {
                            notificationCompatBuilder = new NotificationCompat.Builder(context);
                        }
                        notificationCompatBuilder.setContentTitle(parent.getName())
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.droid_notification)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setColor(context.getResources().getColor(R.color.main_app_color))
                                .setContentIntent(contentIntent);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            notificationCompatBuilder.setChannelId(_channelId);
                        }
                        notificationManager.notify(notificationId, notificationCompatBuilder.build());
                    } else {
                        // In the foreground, no banner is shown while the most recent fragment is
                        // the news list or the survey screen, and no notification is posted
                        // either. getLastFragmentTag must not return null here.
                        if (!CustomFragmentManager.getInstance().getLastFragmentTag().equals(NewsListFragment.TAG) &&
                                !CustomFragmentManager.getInstance().getLastFragmentTag().equals(SurveyFragment.TAG)) {
                            // sf and s banners have no title, photo or color. extraId is surveyId,
                            // which stays null for sf.
                            showPushView(context, null, body, null, null, surveyId, moduleAction, actionType);
                        }
                    }
                } else if (actionType.equals("m") || actionType.equals("c")) {
                    // For a private message, the unread-inbox flag is set and a sticky
                    // NewUnreadMessageEvent is posted before the body is parsed. Both happen even
                    // if the body is later rejected, and postSticky keeps the event for
                    // subscribers that register afterwards.
                    if (actionType.equals("m")) {
                        SharedPrefManager.getInstance().set("PREF_IS_NEW_INBOX_MESSAGE", true);
                        EventBus.getDefault().postSticky(new NewUnreadMessageEvent());
                    }

                    // A limit of 2 splits only at the first colon: "Sender: hello: again" gives
                    // title "Sender:" and message " hello: again", keeping the leading space. A
                    // body with no colon yields one part and nothing is shown. body must be
                    // non-null here.
                    final String[] split = body.split(":", 2);

                    if (split.length == 2) {
                        final String title = split[0] + ":";
                        final String message = split[1];

                        // For action "m/x/5/9", moduleAction is "networking/5" and entityId is
                        // "9"; a c action gives "consultants/5". At least four segments are
                        // required.
                        final String moduleAction = (actionType.equals("m") ? "networking" : "consultants") + "/" + action.split("/")[2];
                        final String entityId = action.split("/")[3];

                        // Only the lookup that matches the type runs. If the sender is not found
                        // locally, color and photoThumbUrl stay null, so the notification gets no
                        // large icon and the banner falls back to the app color and the default
                        // avatar.
                        final UserModel userModel = actionType.equals("m") ? UserModel.get(entityId) : null;
                        final ConsultantModel consultantModel = !actionType.equals("m") ? ConsultantModel.get(entityId) : null;

                        String color = null;
                        String photoThumbUrl = null;

                        if (userModel != null) {
                            color = userModel.getColor();
                            photoThumbUrl = userModel.getPhotoThumbUrl();
                        } else if (consultantModel != null) {
                            color = consultantModel.getColor();
                            photoThumbUrl = consultantModel.getPhotoThumbUrl();
                        }

                        if (MainFragmentActivity.getActivity() == null || isAppInBackground()) {

                            if (actionType.equals("m")) {
                                notificationIntent.putExtra("action", action);
                                notificationIntent.putExtra("user_id", entityId);
                            } else if (actionType.equals("c")) {
                                notificationIntent.putExtra("action", action);
                                notificationIntent.putExtra("consultant_id", entityId);
                            }

                            notificationIntent.putExtra("module_action", moduleAction);

                            // The photo is downloaded synchronously before notifying. A failed
                            // download leaves userPhoto null, and the notification is posted
                            // without a large icon.
                            Bitmap userPhoto = null;
                            if (photoThumbUrl != null) {
                                userPhoto = downloadUserPhoto(photoThumbUrl);
                            }

                            // A notification stored earlier for exactly this action string
                            // supplies its id, which is reused both as the notification id and as
                            // the PendingIntent request code. Otherwise a fresh id comes from
                            // getID.
                            final NotificationModel notificationModel = NotificationModel.getByAction(action);
                            final int notificationId = notificationModel != null ? notificationModel.getNotificationId() :
                                    getID();

                            contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationCompatBuilder = new NotificationCompat.Builder(context, _channelId);
                            } else {
                                notificationCompatBuilder = new NotificationCompat.Builder(context);
                            }
                            // Each m or c notification is marked as the summary of its group and
                            // as a high-priority message. The priority only matters below O, where
                            // channel importance does not apply.
                            notificationCompatBuilder.setContentTitle(title)
                                    .setContentText(message)
                                    .setAutoCancel(true)
                                    .setSmallIcon(R.drawable.droid_notification)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setGroup(actionType.equals("m") ? PRIVATE_MESSAGE_NOTIFICATION_GROUP_KEY : CONSULTANT_MESSAGE_NOTIFICATION_GROUP_KEY)
                                    .setGroupSummary(true)
                                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                                    .setColor(context.getResources().getColor(R.color.main_app_color))
                                    .setContentIntent(contentIntent)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH);

                            if (userPhoto != null) {
                                notificationCompatBuilder.setLargeIcon(createCircularBitmap(context, userPhoto, color));
                            }

                            // Store the shown id so a later message for the same action replaces this notification
                            notificationManager.notify(notificationId, notificationCompatBuilder.build());

                            // The record is created on first use and otherwise updated in place,
                            // keeping the same notification id and storing the latest body, so
                            // getByAction keeps returning it for this action.
                            if (notificationModel == null) {
                                NotificationModel.create(notificationId, actionType, action, body);
                            } else {
                                NotificationModel.update(notificationModel.getId(), notificationModel.getNotificationId(),
                                        actionType, action, body);
                            }
                        } else {
                            // No banner is shown while the last fragment is a direct chat or a
                            // consultant chat. As above, the message is then neither notified nor
                            // shown.
                            if (!CustomFragmentManager.getInstance().getLastFragmentTag().equals(UserDirectChatFragment.TAG) &&
                                    !CustomFragmentManager.getInstance().getLastFragmentTag().equals(ConsultantChatFragment.TAG)) {
                                showPushView(context, title, message, photoThumbUrl, color, entityId, moduleAction, actionType);
                            }
                        }
                    }
                } else if (actionType.equals("bm")) {
                    // Unlike the other types, moduleAction here is the bare third segment:
                    // "bm/x/5/3" gives "5", and the invitation id "3" comes from the fourth. This
                    // notification is posted whether or not the app is in the foreground.
                    final String moduleAction = action.split("/")[2];
                    final String invitationId = action.split("/")[3];

                    notificationIntent.putExtra("invitation_id", invitationId);
                    notificationIntent.putExtra("action", action);
                    notificationIntent.putExtra("invitation_id", invitationId);
                    notificationIntent.putExtra("module_action", moduleAction);
                    final int notificationId = getID();
                    contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationCompatBuilder = new NotificationCompat.Builder(context, _channelId);
                    } else {
                        notificationCompatBuilder = new NotificationCompat.Builder(context);
                    }

                    notificationCompatBuilder.setContentTitle(parent.getName())
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.droid_notification)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setColor(context.getResources().getColor(R.color.main_app_color))
                            .setContentIntent(contentIntent);

                    notificationManager.notify(notificationId, notificationCompatBuilder.build());
                } else {
                    // Any other type gets a notification whose intent carries only the app id
                    // extra, so tapping it just opens MainFragmentActivity.
                    final int notificationId = getID();
                    contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationCompatBuilder = new NotificationCompat.Builder(context, _channelId);
                    } else {
                        notificationCompatBuilder = new NotificationCompat.Builder(context);
                    }
                    notificationCompatBuilder.setContentTitle(parent.getName())
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.droid_notification)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setColor(context.getResources().getColor(R.color.main_app_color))
                            .setContentIntent(contentIntent);

                    notificationManager.notify(notificationId, notificationCompatBuilder.build());
                }
            }
        }
    }

    /**
     * Draws a CustomCircularDrawable of the photo into a new ARGB_8888 bitmap of the photo's own
     * size, which becomes the notification's large icon. The border uses the sender's color, or
     * the app color when that is null; a non-null color must be a string Color.parseColor accepts,
     * such as "#3366CC". The dimension resources are truncated to int pixels.
     */
    private Bitmap createCircularBitmap(Context context, Bitmap bitmap, String color) {
        CustomCircularDrawable customCircularDrawable = new CustomCircularDrawable(
                context, bitmap, (int) context.getResources().getDimension(R.dimen.avatar_border_size), color != null ? Color.parseColor(color) :
                context.getResources().getColor(R.color.main_app_color), (int) context.getResources().getDimension(R.dimen.avatar_spacing_size),
                (int) context.getResources().getDimension(R.dimen.chat_avatar_accent_size), 0, false, false, false, false);

        final Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        customCircularDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        customCircularDrawable.draw(canvas);
        return bmp;
    }

    /**
     * Builds the banner for sf and s pushes: one line of text above a divider filled with a mixed
     * drawable of the app color. Inflating with a null parent leaves the layout's root layout
     * parameters unapplied until the view is attached.
     */
    private View setUpTextView(Context context, String text) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.push_text_in_app_message_layout, null);
        final TextView pushTextTitle = (TextView) rootView.findViewById(R.id.push_text_message);
        final View divider = rootView.findViewById(R.id.push_divider);

        pushTextTitle.setText(text);

        // setBackground exists from API 16 on; older releases use setBackgroundDrawable for the
        // same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            divider.setBackground(GraphicsUtils.createMixedColorDrawable(context.getResources(), context.getResources().getColor(R.color.main_app_color)));
        } else {
            divider.setBackgroundDrawable(GraphicsUtils.createMixedColorDrawable(context.getResources(), context.getResources().getColor(R.color.main_app_color)));
        }

        return rootView;
    }

    /**
     * Fetches the image over HTTP on the calling thread and decodes it in one pass. An
     * IOException, such as a malformed URL or a failed connection, returns null, and decodeStream
     * also returns null for data it cannot decode, so callers must handle a null bitmap.
     */
    private Bitmap downloadUserPhoto(String userPhotoUrl) {
        try {
            URL url = new URL(userPhotoUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap photoBitmap = BitmapFactory.decodeStream(input);
            return photoBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Builds the banner for m and c pushes from the sender photo, name line and message,
     * downloading the photo on the calling thread. A missing or failed photo is replaced by the
     * default avatar tinted with the sender's color, or the app color. The divider is a plain
     * ColorDrawable of the sender's color, or the app's mixed drawable when color is null.
     */
    private View setUpNewMessageView(Context context, String title, String message, String photoUrl, String color) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.networking_new_message_view, null);

        final CustomCircularImageView senderPhotoImageView = (CustomCircularImageView) rootView.findViewById(R.id.new_message_user_photo);
        final TextView senderNameTextView = (TextView) rootView.findViewById(R.id.new_message_user_name);
        final TextView messageTextView = (TextView) rootView.findViewById(R.id.new_message_user_message);
        final View divider = rootView.findViewById(R.id.new_message_divider);

        Bitmap userPhoto = null;
        if (photoUrl != null) {
            userPhoto = downloadUserPhoto(photoUrl);
        }

        senderPhotoImageView.setAccent(false);
        senderPhotoImageView.setFillAccent(false);
        senderPhotoImageView.setBorderColor(color != null ? Color.parseColor(color) :
                context.getResources().getColor(R.color.main_app_color));
        senderPhotoImageView.setImageBitmap(userPhoto == null ?
                GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, color != null ?
                        Color.parseColor(color) : context.getResources().getColor(R.color.main_app_color)) : userPhoto);

        senderNameTextView.setText(title);
        messageTextView.setText(message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            divider.setBackground(color != null ? new ColorDrawable(Color.parseColor(color)) :
                    GraphicsUtils.createMixedColorDrawable(context.getResources(), context.getResources().getColor(R.color.main_app_color)));
        } else {
            divider.setBackgroundDrawable(color != null ? new ColorDrawable(Color.parseColor(color)) :
                    GraphicsUtils.createMixedColorDrawable(context.getResources(), context.getResources().getColor(R.color.main_app_color)));
        }

        return rootView;
    }

    /**
     * Shows a 2000 ms Crouton banner over MainFragmentActivity's current activity. type must be s,
     * sf, m or c, the only types given a view, and the activity must be non-null, which the caller
     * checks before each call. Tapping the banner opens the target module through launchModule if
     * the activity still exists, then dismisses the banner either way.
     */
    private void showPushView(Context context, String title, String text, final String photoUrl, String color, final String extraId, final String moduleAction, final String type) {
        View rootView = null;
        if (type.equals("s") || type.equals("sf")) {
            rootView = setUpTextView(context, text);
        } else if (type.equals("m") || type.equals("c")) {
            rootView = setUpNewMessageView(context, title, text, photoUrl, color);
        }

        final Crouton messageView = Crouton.make(MainFragmentActivity.getActivity(), rootView);
        messageView.setConfiguration(new Configuration.Builder().setDuration(2000).build());
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainFragmentActivity.getActivity() != null && moduleAction != null) {
                    launchModule(type, moduleAction, extraId);
                }
                messageView.cancel();
            }
        });
        // The banner is built on the calling thread, but show() runs on the activity's UI thread,
        // where view changes must happen.
        MainFragmentActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.show();
            }
        });
    }

    /**
     * Turns a banner's moduleAction into parameters for ModuleManager. moduleType is the second
     * slash segment and action_id is the whole string, so "networking/5" gives moduleType "5" and
     * action_id "networking/5". The id key depends on the type (user_id, survey_id or
     * consultant_id); sf and any other type add none.
     */
    private void launchModule(String type, String moduleAction, String id) {
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("moduleType", moduleAction.split("/")[1]);

        if (id != null) {
            switch (type) {
                case "m":
                    parameters.put("user_id", id);
                    break;
                case "s":
                    parameters.put("survey_id", id);
                    break;
                case "c":
                    parameters.put("consultant_id", id);
                    break;
            }
        }

        parameters.put("action_id", moduleAction);

        ModuleManager.getInstance().launchExternalyModuleAndFindSelection(parameters);
    }

    /**
     * True when there is no MainFragmentActivity or when it reports being in the background. The
     * second check runs only when the activity is non-null.
     */
    private boolean isAppInBackground() {
        return MainFragmentActivity.getActivity() == null ||
                (MainFragmentActivity.getActivity() != null && MainFragmentActivity.isInBackground());
    }

    /**
     * The atomic counter gives concurrent callers distinct values. The method is public and
     * static, so every caller shares one sequence.
     */
    public static int getID() {
        return idCounter.incrementAndGet();
    }
}
