/*
 * Shows one conference event, loaded by the id in the fragment arguments, as a ListView. The list
 * header holds the event's text sections, attachments request and rating, the rows are its
 * speakers, and the footer previews its most-voted question. onCreateView finds the views,
 * onActivityCreated loads the event and binds it through generate, and onResume refreshes rating
 * and questions from the network and replays an attachments request deferred across a login.
 * Favourites, reminders, sharing and rating change the event locally and start background tasks
 * whose results touch views only while the fragment is visible. Two singleton observables, joined
 * in onCreate and left in onDestroy, deliver configuration changes and relayed activity results.
 */
package us.elrotro.conferenceapp2.module.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.timepicker.TimePickerBuilder;
import com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment;
import com.meetingapplication.play.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomNumberRatingBar;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.AttributeModel;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.login.AccountActivity;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakerFragment;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListAdapter;
import us.elrotro.conferenceapp2.module.venues.VenuesFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.CustomClickableSpan;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * Also handles the custom time picker for reminders and observes two singletons (configuration and
 * relayed activity results); update tells them apart by the Observable type it receives.
 */
public class EventDetailsFragment extends BaseNormalFragment implements Observer, TimePickerDialogFragment.TimePickerDialogHandler {

    /**
     * Used both as fragment tag and back-stack name when this fragment pushes the questions
     * screen, and when update rebuilds this fragment in place.
     */
    public static final String TAG = "us.elrotro.conferenceapp2.module.events.EventDetailsFragment";
    /**
     * Argument key read in onCreate; update passes the same arguments to the rebuilt instance, so
     * the id survives a refresh.
     */
    public static final String EXTRA_EVENT_ID = "event_id";

    /**
     * Request code for the share chooser; onActivityResult matches it to favourite the event after
     * a successful share.
     */
    public static final int SHARE_EVENT = 33;

    /**
     * Latest result of getQuestions, rendered by fillQuestion and handed to QuestionsFragment by
     * the question button; null until the first non-null load arrives.
     */
    private QuestionsModel questionsModel;

    /**
     * Hex colour string parsed with Color.parseColor for every section bar, so it must stay
     * parseable; onCreate sets a gray default and generate replaces it with the event's path
     * colour before any bar is painted.
     */
    private String color;

    /**
     * Set from the arguments in onCreate; null if none were given. Used for loading, attributes,
     * attachment and favourite requests.
     */
    private String eventId;
    /**
     * May be null when no component exists for the module; every use below checks for that.
     */
    private EventComponentModel eventComponentModel;
    /**
     * Loaded in onActivityCreated and later replaced by the EventModel returned from the rating
     * tasks, so text written afterwards reads the server's rate and count.
     */
    private EventModel event;

    private ListView listView;
    /**
     * Built in generate; its positions are one less than ListView positions because of the header
     * view.
     */
    private SpeakersListAdapter listAdapter;

    /**
     * Set when the attachments button is tapped while logged out and login is started; onResume
     * clears it and sends the request once if the user is now logged in.
     */
    private boolean askForAttachments = false;

    private CustomTextView titleTv;
    private CustomTextView pathTv;
    private CustomTextView dateTv;

    private CustomTextView descriptionTv;

    /**
     * When null, rating is shown and its results are treated as visible.
     */
    private MenuModel mAgendaComponent;

    private View rateHeader, rateHeaderBar;
    private CustomTextView rateHeaderTv, rateTv;
    private CustomNumberRatingBar ratingBar;

    private View moreHeader, moreHeaderBar;
    private CustomTextView moreHeaderTv;
    private Button moreCtaBtn;

    private View attachmentsLayout;
    private View descriptionHeader, descriptionHeaderBar;
    private CustomTextView descriptionHeaderTv;

    private View speakersHeader, speakersHeaderBar;
    private CustomTextView speakersHeaderTv;

    private LinearLayout attributesLayout;

    private View eventQuestionFooter, eventQuestionHeaderBar;
    private CustomTextView eventQuestionFooterTv;
    private TextView eventQuestionName;
    private CustomCircularImageView eventQuestionPhoto;
    private CustomTextView eventQuestionUserName, eventQuestionUserTitle, eventQuestionRateTextView;
    private TextView eventQuestionTime;
    private LinearLayout eventQuestionContainer, eventQuestionQuestionContainer, eventQuestionUserInfoContainer;
    private Button eventQuestionButton, eventQuestionVoteButton;
    private ProgressBar eventQuestionProgressBar;

    private Button askForAttachmentsBtn;
    private CustomTextView askForAttachmentsHeaderTv, askForAttachmentsTv;
    private View askForAttachmentsHeader, askForAttachmentsHeaderBar;

    /**
     * Each task is kept in a field so its progress dialog's cancel listener, and onDestroy for the
     * last three, can stop it while RUNNING.
     */
    private AskForAttachmentsAsyncTask askForAttachmentsTask;
    private RateEventAsyncTask rateTask;
    private GetEventRateAsyncTask getRateTask;
    private GetQuestionsAsyncTask getQuestionsTask;

    /**
     * Inflated separately in onCreateView and attached to listView in onActivityCreated; all
     * header and footer views are found inside these two.
     */
    private View listViewHeader, listViewFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments eventId stays null.
        Bundle b = getArguments();
        if (b != null) {
            eventId = b.getString(EXTRA_EVENT_ID);
        }
        // Looked up here, before onCreateView, because onCreateView already uses it to hide the
        // questions footer.
        eventComponentModel = EventComponentModel.getByModuleId(mModuleId);
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        actionBarHelper.addRightFlag(48);
        // Both registrations are undone in onDestroy; until then the singletons can call update on
        // this fragment.
        ConfigurationManager.getInstance().addObserver(this);
        OnActivityResultObserver.getInstance().addObserver(this);
        // Placeholder colour so anything drawn before generate still has a parseable value.
        color = "#9ba7ad";
        mAgendaComponent = MenuModel.getByModuleId(mModuleId);
    }

    private void generate() {
        // Nothing is bound without an event, yet setHasOptionsMenu at the end still runs.
        if (event != null) {
            // Assigned first so every section bar painted below, and in setUpAttributes, uses the
            // path colour.
            color = event.getPath().getColor();

            eventQuestionHeaderBar.setBackgroundColor(Color.parseColor(color));
            eventQuestionFooterTv.setText(getString(R.string.events_questions_label).toUpperCase());
            eventQuestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users open the full questions screen with whatever questionsModel
                    // holds at click time, which is null if getQuestions has not delivered yet.
                    if (MainUserModel.getInstance().isLogged()) {
                        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(QuestionsFragment.newInstance(questionsModel, eventComponentModel.getQuestionsComponentId().toString(), eventId), TAG, TAG);
                    } else {
                        // Logged-out users are sent to the account screen, which these extras mark
                        // as skippable and without notification.
                        Intent accountIntent = new Intent(getActivity(), AccountActivity.class);
                        accountIntent.putExtra("is_skippable", true);
                        accountIntent.putExtra("notify", false);
                        startActivity(accountIntent);
                    }
                }
            });

            titleTv.setText(event.getName());
            pathTv.setText(event.getPath().getName());
            // With no place, or a place with an empty name, the line is only times and day, e.g.
            // "09:00 - 10:30, " followed by the start day in dd MMM yyyy form.
            if (event.getPlace() == null || event.getPlace().getName().equals("")) {
                String dateString = DateUtils.longToDateString(getActivity(), event.getStart(), "HH:mm") + " - " + DateUtils.longToDateString(getActivity(), event.getEnd(), "HH:mm") + ", "
                        + DateUtils.longToDateString(getActivity(), event.getStart(), "dd MMM yyyy");
                dateTv.setText(dateString);
            } else {
                // The place is appended after " | ", so a place named "Hall A" ends the line with
                // " | Hall A".
                String dateString = DateUtils.longToDateString(getActivity(), event.getStart(), "HH:mm") + " - " + DateUtils.longToDateString(getActivity(), event.getEnd(), "HH:mm") + ", "
                        + DateUtils.longToDateString(getActivity(), event.getStart(), "dd MMM yyyy") + " | " + event.getPlace().getName();
                // Without an action the place is plain text; with one it becomes a link below.
                if (event.getPlace().getAction() == null || event.getPlace().getAction().equals("")) {
                    dateTv.setText(dateString);
                } else {
                    // The action is read as slash-separated parts: "venues/7/19" gives the marker
                    // "venues", module id "7" and venue id "19", which showEventPlace reads as
                    // indexes 1 and 2.
                    final String[] action = event.getPlace().getAction().split("/");
                    SpannableString content = new SpannableString(dateString);
                    // All four spans cover the same range, from the first occurrence of the place
                    // name to its end, making that part clickable, 10% larger, bold and italic.
                    content.setSpan(new CustomClickableSpan(Color.BLACK) {
                        @Override
                        public void onClick(View v) {
                            // Only actions whose first part contains "venues" open anything; other
                            // actions leave the styled text inert.
                            if (action[0].contains("venues")) {
                                showEventPlace(action);
                            }
                        }
                    }, dateString.indexOf(event.getPlace().getName()), dateString.indexOf(event.getPlace().getName())
                            + event.getPlace().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setSpan(new RelativeSizeSpan(1.1f), dateString.indexOf(event.getPlace().getName()),
                            dateString.indexOf(event.getPlace().getName()) + event.getPlace().getName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setSpan(new StyleSpan(Typeface.BOLD), dateString.indexOf(event.getPlace().getName()),
                            dateString.indexOf(event.getPlace().getName()) + event.getPlace().getName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setSpan(new StyleSpan(Typeface.ITALIC), dateString.indexOf(event.getPlace().getName()),
                            dateString.indexOf(event.getPlace().getName()) + event.getPlace().getName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                    dateTv.setMovementMethod(LinkMovementMethod.getInstance());
                    dateTv.setText(content);
                }
            }
            // The call-to-action section appears only when both its text and URL are non-empty;
            // otherwise button and header are hidden.
            if (event.getCtaText().length() > 0 && event.getCtaUrl().length() > 0) {
                moreHeaderBar.setBackgroundColor(Color.parseColor(color));
                moreHeaderTv.setText(getString(R.string.events_more_label).toUpperCase());
                moreCtaBtn.setText(event.getCtaText());
                moreCtaBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The URL is parsed as given, with no scheme added, unlike startPage.
                        i.setData(Uri.parse(event.getCtaUrl()));
                        startActivity(i);
                    }
                });
            } else {
                moreCtaBtn.setVisibility(View.GONE);
                moreHeader.setVisibility(View.GONE);
            }

            // An empty note hides the description text and its header.
            if (!event.getNote().equals("")) {
                descriptionHeaderBar.setBackgroundColor(Color.parseColor(color));
                descriptionHeaderTv.setText(getString(R.string.events_description_label).toUpperCase());

                descriptionTv.setText(event.getNote());
            } else {
                descriptionTv.setVisibility(View.GONE);
                descriptionHeader.setVisibility(View.GONE);
            }
            // The attachments section depends only on the component flag; the button's state and
            // listener are set later by refreshAttachmentButtonState from onResume.
            if (eventComponentModel != null && eventComponentModel.isAttachmentsAvailable()) {
                askForAttachmentsHeaderBar.setBackgroundColor(Color.parseColor(color));
                askForAttachmentsHeaderTv.setText(getString(R.string.events_attachments_label).toUpperCase());
                attachmentsLayout.setVisibility(View.VISIBLE);
                askForAttachmentsHeader.setVisibility(View.VISIBLE);
            } else {
                attachmentsLayout.setVisibility(View.GONE);
                askForAttachmentsHeader.setVisibility(View.GONE);
            }

            // Runs after color is set because each attribute row paints its bar with it.
            setUpAttributes();

            // Speakers come from SpeakerModel.getAllForEvent and are sorted before the adapter is
            // built, so the list order is sortSpeakers' order.
            List<SpeakerModel> speakers = SpeakerModel.getAllForEvent(event.getId());
            sortSpeakers(speakers);
            listAdapter = new SpeakersListAdapter(getActivity(), speakers, imageLoader, listOptions, false);

            listView.setAdapter(listAdapter);

            // With no speakers the header is hidden and no click listener is set.
            if (speakers.size() > 0) {
                speakersHeaderBar.setBackgroundColor(Color.parseColor(color));
                speakersHeaderTv.setText(getString(R.string.events_speakers_label).toUpperCase());

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The header view occupies ListView position 0, so the first speaker row
                        // at position 1 maps to adapter item 0. The speaker is reloaded by id and
                        // ignored if missing.
                        SpeakerModel model = SpeakerModel.get(listAdapter.getItem(position - 1).getId());
                        if (model != null) {
                            AnalyticsTrackers.getInstance().logEvent("Speakers - Speaker Details - Details", model.getName());
                            showSpeakerDetails(model);
                        }
                    }
                });
            } else {
                speakersHeader.setVisibility(View.GONE);
            }

            // Rating is shown unless a menu entry exists and disables it.
            if (mAgendaComponent == null || !mAgendaComponent.getRatingDisabled()) {
                rateHeader.setVisibility(View.VISIBLE);
                rateHeaderBar.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                rateTv.setVisibility(View.VISIBLE);
            } else {
                rateHeader.setVisibility(View.GONE);
                rateHeaderBar.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                rateTv.setVisibility(View.GONE);
            }
            rateHeaderBar.setBackgroundColor(Color.parseColor(color));
            rateHeaderTv.setText(getString(R.string.events_rating_label).toUpperCase());
            // The bar starts at the user's own stored rate, not the server average.
            ratingBar.setRating(event.getMainUserRate());
            // Whether rating is open comes from isRaitingAvailable, which compares now with the
            // event start.
            if (isRaitingAvailable()) {
                ratingBar.setEnabled(true);
                // A server rate of zero means no votes to show, so the user is invited to vote
                // first.
                if (event.getServerRate() == 0f) {
                    rateTv.setText(getString(R.string.events_vote_first_label));
                } else {
                    // The visibility check above allows mAgendaComponent to be null, which counts
                    // as results shown.
                    if (mAgendaComponent != null && mAgendaComponent.getRatingResultHidden()) {
                        rateTv.setText(getString(R.string.rating_results_hidden_message));
                    } else {
                        // Otherwise the label is followed by average and count, e.g. a 4.5 average
                        // from 12 votes reads "<label> 4.5 (12)".
                        rateTv.setText(getString(R.string.events_vote_label) + " " + event.getServerRate() + " (" + event.getRateCount() + ")");
                    }
                }
                ratingBar.setOnRatingBarChangeListener(new CustomNumberRatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(CustomNumberRatingBar ratingBar, float rating, boolean fromUser) {
                        AnalyticsTrackers.getInstance().logEvent("Timetables - Event Details - Vote", null);
                        // Zero ratings and changes while hidden are ignored; offline, only a toast
                        // is shown and nothing is sent.
                        if (rating > 0 && isFragmentVisible()) {
                            if (NetworkUtils.isNetworkAvailable()) {
                                rateEvent(rating);
                            } else {
                                Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                // Before rating opens, the bar is disabled and the text names the start time in
                // HH:mm form.
                rateTv.setText(getString(R.string.events_early_rate_msg) + " " + DateUtils.longToDateString(getActivity(), event.getStart(), "HH:mm"));
                ratingBar.setEnabled(false);
            }
            ratingBar.setStarColor(getResources().getColor(R.color.gray_color));
            // The icon reflects the current favourite state; each click toggles it through
            // addOrRemoveFavorites.
            actionBarHelper.setUpCustomMenu(event.isFavourite() ? R.drawable.ico_nav_fav_0_2 : R.drawable.ico_nav_fav_0_1, getString(R.string.actionbar_add_to_favourite), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    AnalyticsTrackers.getInstance().logEvent("Timetables - Event Details - Favourites Click", null);
                    addOrRemoveFavorites(item);
                    return false;
                }
            });

            actionBarHelper.setUpShare(R.drawable.ico_droid_share_black, getString(R.string.actionbar_share), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    AnalyticsTrackers.getInstance().logEvent("Timetables - Event Details - Share Click", null);
                    // The app's own config supplies name and hashtag for the share text; without
                    // it the click does nothing besides logging.
                    ConfigModel app = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
                    if (app != null) {
                        shareEvent(app);
                    }
                    return false;
                }
            });
        }
        setHasOptionsMenu(true);
    }

    private void showEventPlace(String[] action) {
        // Opens the venue from a place action; action must have at least three parts, index 1
        // being the module id and index 2 the venue id.
        VenuesFragment venuesFragment = new VenuesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", action[1]);
        bundle.putString("venue_id", action[2]);
        venuesFragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(venuesFragment, VenuesFragment.TAG, VenuesFragment.TAG);
    }

    private void showSpeakerDetails(SpeakerModel model) {
        // Pushes the speaker's own details screen, keyed by the speaker's module id and id, onto
        // the back stack.
        SpeakerFragment fragment = new SpeakerFragment();
        Bundle b = new Bundle();
        b.putString("moduleId", model.getModuleId());
        b.putString("speaker_id", model.getId());
        fragment.setArguments(b);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, SpeakerFragment.TAG, SpeakerFragment.TAG);
    }

    private void rateEvent(float rating) {
        // The star value is truncated to an int, so 3.5 stars is sent and stored as 3.
        final int rate = (int) rating;
        rateTask = new RateEventAsyncTask(true, true);
        rateTask.setEventId(event.getId());
        rateTask.setComponentId(mModuleId);
        rateTask.setContext(getActivity());
        rateTask.setRate(rate);
        rateTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object data) {
                // The progress dialog is closed on every result, even when the fragment is no
                // longer visible.
                UIUtils.closeProgressDialog();
                if (isFragmentVisible()) {
                    // A null result is treated as a failed vote.
                    if (data == null) {
                        rateTv.setText(getString(R.string.events_vote_fail_msg));
                    } else {
                        // The returned event replaces the local one so later rate texts use the
                        // server's numbers.
                        event = (EventModel) data;
                        if (mAgendaComponent != null && mAgendaComponent.getRatingResultHidden()) {
                            rateTv.setText(getString(R.string.rating_results_hidden_message));
                        } else {
                            rateTv.setText(getString(R.string.events_vote_label) + " " + event.getServerRate() + " (" + event.getRateCount() + ")");
                        }
                        // The vote is recorded locally under the not-logged-in user id together
                        // with the truncated rate.
                        RatedEventModel.create(MainUserModel.getInstance().getNotLoggedId(), event.getId(), rate);
                    }
                }
            }
        });
        // The dialog is shown after the task starts; cancelling it stops the task only while its
        // status is RUNNING and clears the field.
        UIUtils.showProgressCancelableDialog(getActivity(), getString(R.string.events_sending_vote_msg), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (rateTask != null && rateTask.getStatus() == AsyncTask.Status.RUNNING) {
                    rateTask.cancelTask();
                    rateTask = null;
                }
            }
        });
    }

    /**
     * Toggles favourite state, reminder, menu icon and server sync, and shows a short Crouton
     * describing the change.
     */
    private void addOrRemoveFavorites(final MenuItem item) {
        if (event.isFavourite()) {
            // The server removal is started before removeFromFavourites, so it reads
            // getFavouriteRequestId from the event while it is still a favourite.
            updateFavourites(true);
            event.removeFromFavourites();
            event.removeReminder();
            item.setIcon(R.drawable.actionbar_fav_01);
            // A removal notice never shows the change button (before is false) and stays one
            // second.
            Crouton crouton = Crouton.make(getActivity(), setUpReminderView(event.getPath().getColor(), false, false));
            crouton.setConfiguration(new Configuration.Builder().setDuration(1000).build());
            crouton.show();
        } else {
            event.addToFavourites();
            // Event start times are in seconds, so now is converted to seconds for the comparison
            // below.
            long nowSeconds = System.currentTimeMillis() / 1000;
            Calendar cal = GregorianCalendar.getInstance();
            // Start seconds times 1000 give milliseconds; subtracting 900000 ms puts the reminder
            // 15 minutes earlier, e.g. a 10:00 start gives 09:45.
            cal.setTimeInMillis(Long.parseLong(event.getStart()) * 1000 - 900000);
            // The second argument is true only when the event has not started yet; 15 is the lead
            // in minutes matching the offset above.
            event.addReminder(cal.getTimeInMillis(), nowSeconds <= Long.parseLong(event.getStart()), 15);
            item.setIcon(R.drawable.actionbar_fav_02);
            // The same not-started flag lets the notice offer a button to change the reminder; it
            // stays two seconds.
            Crouton crouton = Crouton.make(getActivity(), setUpReminderView(event.getPath().getColor(), nowSeconds <= Long.parseLong(event.getStart()), true));
            crouton.setConfiguration(new Configuration.Builder().setDuration(2000).build());
            crouton.show();
            // The add request is sent after the local favourite and reminder are in place.
            updateFavourites(false);
        }
    }

    /**
     * Shares plain text through the system chooser; the share string is formatted with event name,
     * app name, hashtag and an empty fourth value.
     */
    private void shareEvent(ConfigModel app) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String tweetContent = String.format(getString(R.string.events_share_text), event.getName(), app.getName(), app.getHashtag(), "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, tweetContent);
        // Started for a result so onActivityResult can favourite the event when sharing succeeds.
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.events_share_dialog_title)), SHARE_EVENT);
    }

    private void setUpAttributes() {
        // Attributes are looked up by type "event" and this event's id.
        List<AttributeModel> attributeModels = AttributeModel.getByType("event", eventId);
        if (attributeModels.size() > 0) {
            try {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                attributesLayout.setVisibility(View.VISIBLE);
                // Each attribute gets its own inflated header-with-text row: key as label, value
                // as text, bar in the path colour.
                for (final AttributeModel attribute : attributeModels) {
                    View rootView = layoutInflater.inflate(
                            R.layout.header_with_text_layout, null);
                    View bar = (View) rootView.findViewById(R.id.header_bar);
                    TextView label = (TextView) rootView.findViewById(R.id.header_label);
                    TextView header = (TextView) rootView.findViewById(R.id.header_text);
                    label.setText(attribute.getKey());
                    bar.setBackgroundColor(Color.parseColor(color));
                    header.setText(attribute.getValue());
                    // Only attributes with a non-empty URL make their value tappable, opening it
                    // through startPage.
                    if (!attribute.getUrl().equals("")) {
                        header.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPage(attribute.getUrl());
                            }
                        });
                    }
                    attributesLayout.addView(rootView);
                }
            } catch (Exception e) {
                attributesLayout.setVisibility(View.GONE);
            }
        } else {
            attributesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Pending and visible Croutons are dropped so favourite notices do not outlive the screen.
        Crouton.cancelAllCroutons();
        super.onPause();
    }

    /**
     * Sends the request for attachments of this event; called directly when logged in, or from
     * onResume after a deferred login.
     */
    private void askForAttachments() {
        if (!isFragmentVisible()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            // The cancel listener reads the task field when the dialog is cancelled, stopping
            // whichever task is then running.
            UIUtils.showProgressCancelableDialog(getActivity(), getString(R.string.events_sending_attachments_request), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (askForAttachmentsTask != null && askForAttachmentsTask.getStatus() == AsyncTask.Status.RUNNING) {
                        askForAttachmentsTask.cancel(true);
                        askForAttachmentsTask = null;
                    }
                }
            });
            askForAttachmentsTask = new AskForAttachmentsAsyncTask();
            askForAttachmentsTask.setEventId(eventId);
            askForAttachmentsTask.setComponentId(mModuleId);
            askForAttachmentsTask.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object data) {
                    // Results arriving after the fragment is hidden are dropped.
                    if (!isFragmentVisible()) {
                        return;
                    }
                    UIUtils.closeProgressDialog();
                    // The result is a Boolean; on true the button is refreshed so it shows the
                    // subscribed state.
                    if ((Boolean) data) {
                        refreshAttachmentButtonState();
                        Toast.makeText(getActivity(), getString(R.string.events_ask_for_attachments_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.events_ask_for_attachments_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads questions for the footer. It needs the views (ratingBar non-null), the event, the
     * component model and visibility. While it loads, the question box is hidden behind the
     * progress bar.
     */
    private void getQuestions() {
        if (ratingBar != null && event != null && eventComponentModel != null && isFragmentVisible()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // The question box is hidden and the spinner shown until fillQuestion finishes.
                eventQuestionContainer.setVisibility(View.GONE);
                eventQuestionProgressBar.setVisibility(View.VISIBLE);

                getQuestionsTask = new GetQuestionsAsyncTask(true, false);
                getQuestionsTask.setEventId(event.getId());
                // The questions component id is sent as a string; the same id opens
                // QuestionsFragment from the question button.
                getQuestionsTask.setComponentId(eventComponentModel.getQuestionsComponentId().toString());

                getQuestionsTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object data) {
                        if (!isFragmentVisible()) {
                            return;
                        }
                        // Only a non-null result is stored and rendered.
                        if (data != null) {
                            questionsModel = (QuestionsModel) data;
                            fillQuestion();
                        }
                    }
                });
            } else {
                Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
                // Offline, only the spinner is hidden; the question box stays as it was.
                eventQuestionProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders the footer in one of three states: a login prompt for logged-out users, an "ask
     * first" prompt when there are no questions, or a preview of the most-voted question.
     */
    private void fillQuestion() {
        if (questionsModel == null) {
            return;
        }

        // Logged out: every question detail is hidden and the user-name line carries the login
        // prompt.
        if (!MainUserModel.getInstance().isLogged()) {
            eventQuestionUserTitle.setVisibility(View.GONE);
            eventQuestionContainer.setVisibility(View.GONE);
            eventQuestionPhoto.setVisibility(View.GONE);
            eventQuestionQuestionContainer.setVisibility(View.GONE);
            eventQuestionUserName.setText(getActivity().getString(R.string.event_questions_login_first));
            eventQuestionVoteButton.setVisibility(View.GONE);
            eventQuestionRateTextView.setVisibility(View.GONE);
        } else {
            // Logged in with no questions: the same details hidden and the user-name line invites
            // the first question.
            if (questionsModel.getQuestions() == null || questionsModel.getQuestions().size() == 0) {
                eventQuestionUserTitle.setVisibility(View.GONE);
                eventQuestionContainer.setVisibility(View.GONE);
                eventQuestionPhoto.setVisibility(View.GONE);
                eventQuestionQuestionContainer.setVisibility(View.GONE);
                eventQuestionUserName.setText(getActivity().getString(R.string.event_ask_first_question));
                eventQuestionVoteButton.setVisibility(View.GONE);
                eventQuestionRateTextView.setVisibility(View.GONE);
            } else {
                eventQuestionQuestionContainer.setVisibility(View.VISIBLE);
                QuestionModel questionModel = null;
                UserModel userModel = null;

                // The question with the most votes wins; the strict comparison keeps the earliest
                // on ties, so votes 3, 5, 5 pick the first 5.
                for (QuestionModel q : questionsModel.getQuestions()) {
                    if (questionModel == null || questionModel.getVotes() < q.getVotes()) {
                        questionModel = q;
                    }
                }

                // The author is matched by user id; a missing user list or no match falls back to
                // an anonymous user below.
                if (questionsModel.getUsers() != null) {
                    for (UserModel u : questionsModel.getUsers()) {
                        if (u.getId().equals(questionModel.getUserId())) {
                            userModel = u;
                            break;
                        }
                    }
                }

                if (userModel == null) {
                    userModel = new AnonymousUserModel(getActivity());
                }

                // Border and placeholder avatar are tinted with the author's colour, then
                // imageLoader replaces the placeholder with the remote photo.
                eventQuestionPhoto.setBorderColor(Color.parseColor(userModel.getColor()));
                eventQuestionPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getActivity().getResources(), R.drawable.networking_awatar_domyslny_m, Color.parseColor(userModel.getColor())));
                imageLoader.displayImage(userModel.getPhotoUrl(), eventQuestionPhoto, options, new AnimateImageDisplayListener(false));
                eventQuestionName.setText(questionModel.getQuestion());

                // With zero votes neither the count nor the vote button is shown; otherwise both
                // show, the count as plain number text.
                if (questionModel.getVotes() == 0) {
                    eventQuestionRateTextView.setVisibility(View.GONE);
                    eventQuestionVoteButton.setVisibility(View.GONE);
                    eventQuestionButton.setVisibility(View.VISIBLE);
                } else {
                    eventQuestionRateTextView.setVisibility(View.VISIBLE);
                    eventQuestionVoteButton.setVisibility(View.VISIBLE);

                    eventQuestionRateTextView.setText(questionModel.getVotes().toString());

                    eventQuestionButton.setVisibility(View.VISIBLE);
                }

                eventQuestionUserName.setText(userModel.getName());
                // A positive timestamp shows relative time and vote text; zero or less shows the
                // "sending" label instead.
                if (questionModel.getTimestamp() > 0) {
                    eventQuestionTime.setText(DateUtils.getTimeAgo(getActivity(), questionModel.getTimestamp()) + ", " + StringUtils.getVotes(questionModel.getVotes()));
                } else {
                    eventQuestionTime.setText(getActivity().getString(R.string.events_sending_question));
                }

                // setBackground exists from API 16 (Jelly Bean); older versions use the deprecated
                // setBackgroundDrawable with the same gray normal and pressed images.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    eventQuestionVoteButton.setBackground(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getContext().getResources(), R.drawable.vote_0_1, getContext().getResources().getColor(R.color.gray_color)), GraphicsUtils.maskingButtonNormalState(getContext().getResources(), R.drawable.vote_0_2, getContext().getResources().getColor(R.color.gray_color))));
                } else {
                    eventQuestionVoteButton.setBackgroundDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getContext().getResources(), R.drawable.vote_0_1, getContext().getResources().getColor(R.color.gray_color)), GraphicsUtils.maskingButtonNormalState(getContext().getResources(), R.drawable.vote_0_2, getContext().getResources().getColor(R.color.gray_color))));
                }

                // The vote button is always disabled here, so voting happens only on the full
                // questions screen.
                eventQuestionVoteButton.setEnabled(false);

                final UserModel finalUserModel = userModel;
                // Organisation and position are joined by StringUtils.join from a list built with
                // double-brace initialisation.
                eventQuestionUserTitle.setText(StringUtils.join(new ArrayList<String>() {{
                    add(finalUserModel.getOrganization());
                    add(finalUserModel.getPosition());
                }}));
            }
        }

        // Every state above ends here, so the box is shown and the spinner hidden even in the two
        // prompt states.
        eventQuestionContainer.setVisibility(View.VISIBLE);
        eventQuestionProgressBar.setVisibility(View.GONE);
    }

    /**
     * Refreshes the server rating; needs the header views, the event and visibility, and only
     * toasts when offline.
     */
    private void getEventRate() {
        if (ratingBar != null && event != null && isFragmentVisible()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // The bar is re-enabled and the rate fetched only while rating is open; before
                // that the early-rate message and disabled bar are restored.
                if (isRaitingAvailable()) {
                    ratingBar.setEnabled(true);
                    getRateTask = new GetEventRateAsyncTask(true, false);
                    getRateTask.setEventId(event.getId());
                    getRateTask.setComponentId(mModuleId);
                    getRateTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object data) {
                            if (isFragmentVisible() && data != null) {
                                event = (EventModel) data;
                                // Unlike generate, which tests the server rate, this decides the
                                // "vote first" text by a vote count of zero.
                                if (event.getRateCount() == 0) {
                                    rateTv.setText(getString(R.string.events_vote_first_label));
                                } else {
                                    if (mAgendaComponent != null && mAgendaComponent.getRatingResultHidden()) {
                                        rateTv.setText(getString(R.string.rating_results_hidden_message));
                                    } else {
                                        rateTv.setText(getString(R.string.events_vote_label) + " " + event.getServerRate() + " (" + event.getRateCount() + ")");
                                    }
                                }
                            }
                        }
                    });
                } else {
                    rateTv.setText(getString(R.string.events_early_rate_msg) + " " + DateUtils.longToDateString(getActivity(), event.getStart(), "HH:mm"));
                    ratingBar.setEnabled(false);
                }
            } else {
                Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports whether rating is open for the event; false without an event.
     */
    private boolean isRaitingAvailable() {
        if (event == null) {
            return false;
        }
        // Both values are seconds since the epoch; getStart must hold a decimal number or
        // Long.parseLong throws NumberFormatException.
        return DateUtils.isAvailable(System.currentTimeMillis() / 1000, Long.parseLong(event.getStart()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header and footer are added as non-selectable, so taps on them reach no item listener;
        // on older Android versions they must be added before generate sets the adapter.
        listView.addHeaderView(listViewHeader, null, false);
        listView.addFooterView(listViewFooter, null, false);

        // The complete event is read from local storage by id; generate then binds every section
        // from it.
        event = EventModel.getCompleteEvent(eventId);
        // Sorts the event's own speaker list in place; generate fetches and sorts a separate list
        // for the adapter.
        List<SpeakerModel> speakers = event.getSpeakers();
        sortSpeakers(speakers);
        generate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_fragment_layout, container, false);
        // Inflated without a parent so they can later be attached to the ListView as header and
        // footer.
        listViewHeader = inflater.inflate(R.layout.event_list_header_layout, null);
        listViewFooter = inflater.inflate(R.layout.event_list_footer_layout, null);
        // No component model, or a questions component id of -1, hides the whole questions footer.
        if (eventComponentModel == null || eventComponentModel.getQuestionsComponentId() == -1) {
            listViewFooter.setVisibility(View.GONE);
        }
        // Every other view lives in listViewHeader or listViewFooter; only the list itself comes
        // from the fragment layout.
        listView = (ListView) view.findViewById(R.id.list);

        titleTv = (CustomTextView) listViewHeader.findViewById(R.id.info_title);
        pathTv = (CustomTextView) listViewHeader.findViewById(R.id.info_path);
        dateTv = (CustomTextView) listViewHeader.findViewById(R.id.info_date_and_place);

        // The numbers select fonts through CustomTextView.setFont.
        titleTv.setFont(12);
        dateTv.setFont(2);
        pathTv.setFont(2);

        rateHeader = listViewHeader.findViewById(R.id.rate_header_layout);
        rateHeaderTv = (CustomTextView) rateHeader.findViewById(R.id.header_label);
        rateHeaderBar = rateHeader.findViewById(R.id.header_bar);
        ratingBar = (CustomNumberRatingBar) listViewHeader.findViewById(R.id.rate_ratingbar);
        rateTv = (CustomTextView) listViewHeader.findViewById(R.id.rate_score);

        rateHeaderTv.setFont(10);
        rateTv.setFont(1);

        // A build flag hides all rating views as soon as they are found.
        if (BuildConfig.HIDE_RATING_IN_AGENDA) {
            rateHeader.setVisibility(View.GONE);
            rateHeaderTv.setVisibility(View.GONE);
            rateHeaderBar.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            rateTv.setVisibility(View.GONE);
        }

        // Attachment views start in whatever state the layout gives; generate and
        // refreshAttachmentButtonState set their visibility, text and listener.
        attachmentsLayout = listViewHeader.findViewById(R.id.attachments_layout);
        askForAttachmentsHeader = listViewHeader.findViewById(R.id.attachments_header_layout);
        askForAttachmentsBtn = (Button) listViewHeader.findViewById(R.id.ask_button);
        askForAttachmentsHeaderTv = (CustomTextView) askForAttachmentsHeader.findViewById(R.id.header_label);
        askForAttachmentsHeaderBar = askForAttachmentsHeader.findViewById(R.id.header_bar);
        askForAttachmentsTv = (CustomTextView) listViewHeader.findViewById(R.id.ask_txt);

        askForAttachmentsHeaderTv.setFont(10);
        askForAttachmentsTv.setFont(1);

        descriptionHeader = listViewHeader.findViewById(R.id.description_header_layout);
        descriptionHeaderTv = (CustomTextView) descriptionHeader.findViewById(R.id.header_label);
        descriptionHeaderBar = descriptionHeader.findViewById(R.id.header_bar);
        descriptionTv = (CustomTextView) listViewHeader.findViewById(R.id.description_txt);

        descriptionHeaderTv.setFont(10);
        descriptionTv.setFont(2);

        moreHeader = listViewHeader.findViewById(R.id.more_header_layout);
        moreHeaderTv = (CustomTextView) moreHeader.findViewById(R.id.header_label);
        moreHeaderBar = moreHeader.findViewById(R.id.header_bar);
        moreCtaBtn = (Button) listViewHeader.findViewById(R.id.more_cta_button);

        moreHeaderTv.setFont(10);

        speakersHeader = listViewHeader.findViewById(R.id.speakers_header_layout);
        speakersHeaderTv = (CustomTextView) speakersHeader.findViewById(R.id.header_label);
        speakersHeaderBar = speakersHeader.findViewById(R.id.header_bar);
        attributesLayout = (LinearLayout) listViewHeader.findViewById(R.id.attributes_layout);

        speakersHeaderTv.setFont(10);

        // The questions footer views are all found inside listViewFooter, even when it is hidden
        // above.
        eventQuestionFooter = listViewFooter.findViewById(R.id.questions_header_layout);
        eventQuestionHeaderBar = listViewFooter.findViewById(R.id.header_bar);
        eventQuestionFooterTv = (CustomTextView) eventQuestionFooter.findViewById(R.id.header_label);
        eventQuestionName = (TextView) listViewFooter.findViewById(R.id.event_question__name);
        eventQuestionButton = (Button) listViewFooter.findViewById(R.id.event_question__button);
        eventQuestionRateTextView = (CustomTextView) listViewFooter.findViewById(R.id.event_question_rating_text_view);
        eventQuestionVoteButton = (Button) listViewFooter.findViewById(R.id.event_question_vote__button);
        eventQuestionTime = (TextView) listViewFooter.findViewById(R.id.event_question__time);
        eventQuestionPhoto = (CustomCircularImageView) listViewFooter.findViewById(R.id.event_question__u_photo);
        eventQuestionUserName = (CustomTextView) listViewFooter.findViewById(R.id.event_question__user_name);
        eventQuestionUserTitle = (CustomTextView) listViewFooter.findViewById(R.id.event_question__user_title);
        eventQuestionContainer = (LinearLayout) listViewFooter.findViewById(R.id.event_question__container);
        eventQuestionQuestionContainer = (LinearLayout) listViewFooter.findViewById(R.id.event_question__question_container);
        eventQuestionUserInfoContainer = (LinearLayout) listViewFooter.findViewById(R.id.event_question__user_info_container);
        eventQuestionProgressBar = (ProgressBar) listViewFooter.findViewById(R.id.event_question__question_progress);

        eventQuestionFooterTv.setFont(10);
        eventQuestionUserName.setFont(2);
        eventQuestionUserTitle.setFont(2);
        eventQuestionRateTextView.setFont(9);

        return view;
    }

    @Override
    public void onStart() {
        // Logged on every start, so returning to this screen counts again.
        AnalyticsTrackers.getInstance().logScreen("Timetables - Event Details");
        super.onStart();
    }

    @Override
    public void onResume() {
        // Rating and questions are refreshed on each visible resume, including the first one after
        // onActivityCreated.
        if (isFragmentVisible()) {
            getEventRate();
            getQuestions();
        }
        isFragmentVisible();

        // The attachments state is refreshed only when the component supports attachments, so a
        // login finished elsewhere is reflected on return.
        if (isFragmentVisible() && eventComponentModel != null && eventComponentModel.isAttachmentsAvailable()) {
            refreshAttachmentButtonState();
            if (askForAttachments) {
                // The flag is cleared before the login check, so the deferred request is replayed
                // at most once even if the user is still logged out.
                askForAttachments = false;
                if (MainUserModel.getInstance().isLogged()) {
                    askForAttachments();
                }
            }
        }
        super.onResume();
    }

    /**
     * Sets the attachments text, button background and click behaviour from the event's
     * subscription and the user's login state.
     */
    private void refreshAttachmentButtonState() {
        if (event != null) {
            // This local colour shadows the field and is the path colour used for the subscribed
            // button.
            String color = event.getPath().getColor();
            // Once subscribed, the text says attachments will be sent and the button gets no
            // listener, so it cannot be sent twice from here.
            if (event.isSubscribed()) {
                askForAttachmentsTv.setText(R.string.events_attachments_would_be_send);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    askForAttachmentsBtn.setBackground(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_pobieranie_02, color));
                } else {
                    askForAttachmentsBtn.setBackgroundDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_pobieranie_02, color));
                }
                askForAttachmentsBtn.setOnClickListener(null);
            } else {
                // The text differs for logged-out users, who are told to log in first.
                if (MainUserModel.getInstance().isLogged()) {
                    askForAttachmentsTv.setText(getString(R.string.events_attachments_info));
                } else {
                    askForAttachmentsTv.setText(getString(R.string.events_log_in_to_get_attachments));
                }
                askForAttachmentsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainUserModel.getInstance().isLogged()) {
                            askForAttachments();
                        } else {
                            // Logged out: the flag is raised before login starts, so onResume can
                            // send the request once the user returns.
                            askForAttachments = true;
                            AuthorisationModule.startLogin(getActivity(), false, false);
                        }
                    }
                });
                // The two-state gray background is set only when the path colour is non-empty;
                // otherwise the button keeps its previous background.
                if (event.getPath() != null && !event.getPath().getColor().equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        askForAttachmentsBtn.setBackground(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_pobieranie_01, getResources().getColor(R.color.gray_color)), GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_pobieranie_02, getResources().getColor(R.color.gray_color))));
                    } else {
                        askForAttachmentsBtn.setBackgroundDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_pobieranie_01, getResources().getColor(R.color.gray_color)), GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_pobieranie_02, getResources().getColor(R.color.gray_color))));
                    }
                }
            }
        }

    }

    private void startPage(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results also arrive here through update when OnActivityResultObserver relays them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_EVENT) {
            // A successful share of a non-favourite event adds it with the same 15-minute reminder
            // as the favourite button; an already-favourite event is left alone.
            if (resultCode == Activity.RESULT_OK && !event.isFavourite()) {
                event.addToFavourites();
                long nowSeconds = System.currentTimeMillis() / 1000;
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTimeInMillis(Long.parseLong(event.getStart()) * 1000 - 900000);
                event.addReminder(cal.getTimeInMillis(), nowSeconds <= Long.parseLong(event.getStart()), 15);
                // The menu icon is updated through actionBarHelper because no MenuItem is passed
                // here.
                actionBarHelper.setUpCustomMenuIcon(R.drawable.actionbar_fav_02);
                Crouton crouton = Crouton.make(getActivity(), setUpReminderView(event.getPath().getColor(), nowSeconds <= Long.parseLong(event.getStart()), true));
                crouton.setConfiguration(new Configuration.Builder().setDuration(2000).build());
                crouton.show();
                updateFavourites(false);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            // When the module or the event no longer exists locally, the user is told the content
            // was deleted; otherwise a new instance replaces this one with the same arguments.
            if (ModuleModel.get(mModuleId) == null || EventModel.get(eventId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                CustomFragmentManager.getInstance().refreshFragment(this, new EventDetailsFragment(), TAG, getArguments());
            }
        } else if (observable instanceof OnActivityResultObserver && data instanceof ActivityResult) {
            ActivityResult r = (ActivityResult) data;
            onActivityResult(r.requestCode, r.resultCode, r.intent);
        }
    }

    /**
     * Lets the user pick a new reminder time after the current one is dropped.
     */
    private void showChooseReminderDialog() {
        // The existing reminder is removed before the dialog opens, so picking "none" (index 0)
        // leaves the event with no reminder.
        event.removeReminder();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] remindersList = new String[4];
        remindersList[0] = getString(R.string.events_none_reminder);
        remindersList[1] = getString(R.string.events_thirty_reminder);
        remindersList[2] = getString(R.string.events_hour_reminder);
        remindersList[3] = getString(R.string.events_other_reminder);

        builder.setTitle(R.string.events_choose_reminder_time_alert_title).setItems(remindersList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        Calendar cal = GregorianCalendar.getInstance();
                        // 1800000 ms is 30 minutes, so a 10:00 start gives a 09:30 reminder.
                        cal.setTimeInMillis(Long.parseLong(event.getStart()) * 1000 - 1800000);
                        event.addReminder(cal.getTimeInMillis(), true, 30);
                        break;
                    case 2:
                        Calendar cal2 = GregorianCalendar.getInstance();
                        // 3600000 ms is 60 minutes, so a 10:00 start gives a 09:00 reminder.
                        cal2.setTimeInMillis(Long.parseLong(event.getStart()) * 1000 - 3600000);
                        event.addReminder(cal2.getTimeInMillis(), true, 60);
                        break;
                    case 3:
                        // The custom choice opens a time picker whose result arrives in
                        // onDialogTimeSet.
                        TimePickerBuilder tpb = new TimePickerBuilder().setFragmentManager(getFragmentManager()).addTimePickerDialogHandler(EventDetailsFragment.this).setStyleResId(R.style.BetterPickersDialogFragment);
                        tpb.show();
                }
            }
        });

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Cancels the questions and rating tasks that are still RUNNING, so their listeners do not
     * touch views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (getQuestionsTask != null && getQuestionsTask.getStatus() == AsyncTask.Status.RUNNING) {
            getQuestionsTask.cancelTask();
            getQuestionsTask = null;
        }
        if (getRateTask != null && getRateTask.getStatus() == AsyncTask.Status.RUNNING) {
            getRateTask.cancelTask();
            getRateTask = null;
        }
        if (rateTask != null && rateTask.getStatus() == AsyncTask.Status.RUNNING) {
            rateTask.cancelTask();
            rateTask = null;
        }

        // Leaving both observables stops the singletons from notifying this instance after
        // destruction.
        ConfigurationManager.getInstance().deleteObserver(this);
        OnActivityResultObserver.getInstance().deleteObserver(this);

        super.onDestroy();
    }

    @Override
    public void onDialogTimeSet(int reference, int hourOfDay, int minute) {
        Calendar cal = GregorianCalendar.getInstance();
        // The event's start day is kept and only hour and minute replaced: for a 14:00 start,
        // picking 13:15 sets a 13:15 reminder on that day.
        cal.setTimeInMillis(Long.parseLong(event.getStart()) * 1000);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        // A lead of 0 minutes is passed since the time was chosen directly.
        event.addReminder(cal.getTimeInMillis(), true, 0);
    }

    /**
     * Builds the Crouton body for favourite changes; returns null when the fragment has no
     * activity.
     */
    private View setUpReminderView(String color, boolean before, boolean add) {
        View layout = null;
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the layout and set its content
            layout = inflater.inflate(R.layout.event_reminder_layout, null);

            TextView remindLabel = (TextView) layout.findViewById(R.id.remind_label);
            TextView timeLabel = (TextView) layout.findViewById(R.id.time_label);
            View divider = layout.findViewById(R.id.reminder_divider);
            Button reminderChange = (Button) layout.findViewById(R.id.change_button);

            // The add flag picks between the added and removed message.
            if (add) {
                remindLabel.setText(getString(R.string.events_reminder_add_event));
            } else {
                remindLabel.setText(getString(R.string.events_reminder_remove_event));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The divider's drawable is made from the event's path colour.
                divider.setBackground(GraphicsUtils.createMixedColorDrawable(getResources(), color));
            } else {
                divider.setBackgroundDrawable(GraphicsUtils.createMixedColorDrawable(getResources(), color));
            }


            // Only events that have not started get the change button and time label; otherwise
            // both are hidden.
            if (before) {
                GradientDrawable normalGD = new GradientDrawable();
                normalGD.setShape(GradientDrawable.RECTANGLE);
                normalGD.setColor(Color.WHITE);
                // Normal state is white with a border in the path colour; the pressed state below
                // inverts it, path colour with a white border.
                normalGD.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                        Color.parseColor(color));
                normalGD.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));
                GradientDrawable pressedGD = new GradientDrawable();
                pressedGD.setShape(GradientDrawable.RECTANGLE);
                pressedGD.setColor(Color.parseColor(color));
                pressedGD.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width),
                        Color.WHITE);
                pressedGD.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

                // ColorStateList takes the first matching state set, so the empty set must come
                // last as the default: white text when pressed, focused or selected, black
                // otherwise.
                final int[][] stateList = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                };

                final int[] colorList = new int[]{
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        Color.BLACK
                };

                ColorStateList csl = new ColorStateList(stateList, colorList);

                reminderChange.setTextColor(csl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    reminderChange.setBackground(new PressedEffectViewStateListDrawable(normalGD, pressedGD));
                } else {
                    reminderChange.setBackgroundDrawable(new PressedEffectViewStateListDrawable(normalGD, pressedGD));
                }

                // The change button opens the reminder choice dialog.
                reminderChange.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View vw) {
                                showChooseReminderDialog();
                            }
                        });
            } else {
                reminderChange.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);
            }
        }
        return layout;
    }

    /**
     * Sends the favourite add or removal to the server when a favourites module exists, keeping a
     * pending-request record that is deleted only on success.
     */
    private void updateFavourites(boolean delete) {
        ModuleModel favouritesModule = ModuleModel.getByType("favorites");
        if (favouritesModule != null) {
            if (!delete) {
                // The record (type 1 for add) is created before any network check, so it stays
                // when the device is offline or the request fails.
                final PendingRequestModel pRequest = PendingRequestModel.create(mModuleId, eventId, "event", 1);
                if (NetworkUtils.isNetworkAvailable()) {
                    AddFavouriteAsyncTask addFavouritesionsTask = new AddFavouriteAsyncTask();
                    addFavouritesionsTask.setComponentId(favouritesModule.getId());
                    addFavouritesionsTask.setObjectId(eventId);
                    addFavouritesionsTask.setObjectType("event");
                    addFavouritesionsTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object data) {
                            // The result is read as a Boolean; only true deletes the pending
                            // record.
                            if ((Boolean) data) {
                                PendingRequestModel.delete(pRequest.getId());
                            }
                        }
                    });
                }
            } else {
                // A removal uses type 0 and sends the event's favourite request id rather than the
                // event id.
                final PendingRequestModel pRequest = PendingRequestModel.create(mModuleId, eventId, "event", 0);
                if (NetworkUtils.isNetworkAvailable()) {
                    RemoveFavouriteAsyncTask removeFavouritesionsTask = new RemoveFavouriteAsyncTask();
                    removeFavouritesionsTask.setComponentId(favouritesModule.getId());
                    removeFavouritesionsTask.setId(event.getFavouriteRequestId());
                    removeFavouritesionsTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object data) {
                            if ((Boolean) data) {
                                PendingRequestModel.delete(pRequest.getId());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Orders speakers in place by getSort ascending, then by the last word of their name, ignoring
     * case.
     */
    private void sortSpeakers(List<SpeakerModel> speakers) {
        Collections.sort(speakers, new Comparator<SpeakerModel>() {
            @Override
            public int compare(SpeakerModel lhs, SpeakerModel rhs) {
                // The last space-separated token is taken as the surname; a single-word name uses
                // the whole name.
                String[] lhsTokens = lhs.getName().split(" ");
                String lhsLast = lhsTokens[lhsTokens.length - 1];
                String[] rhsTokens = rhs.getName().split(" ");
                String rhsLast = rhsTokens[rhsTokens.length - 1];
                // Equal sort values fall back to the surname: with the same sort, "Bo Adams" comes
                // before "ann Lee" because "Adams" precedes "Lee".
                if (lhs.getSort() == rhs.getSort()) {
                    return String.CASE_INSENSITIVE_ORDER.compare(lhsLast, rhsLast);
                } else {
                    return lhs.getSort() < rhs.getSort() ? -1 : 1;
                }
            }
        });
    }
}
