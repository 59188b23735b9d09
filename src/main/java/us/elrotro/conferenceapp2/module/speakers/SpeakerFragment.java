/*
 * Shows one speaker's details screen. It is a ListView whose header, which can't be selected,
 * holds the speaker's name, organization, role, country, photo, description and extra attributes;
 * the rows below it are that speaker's events. onCreate loads the SpeakerModel from the
 * "speaker_id" argument and registers with ConfigurationManager. onCreateView inflates the header
 * and binds its views, then onActivityCreated attaches the header and calls generate, which fills
 * everything in. One accent color, from the first event's path or a gray fallback, tints the
 * header bars, the default avatar and the photo preview. Configuration changes rebuild the
 * fragment with the same arguments, or show a content-deleted dialog when the module is gone.
 */
package us.elrotro.conferenceapp2.module.speakers;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.AttributeModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.EventSwipeDetector;
import us.elrotro.conferenceapp2.module.events.EventsListAdapter;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class SpeakerFragment extends BaseNormalFragment implements Observer {
    public static final String EXTRA_SPEAKER_ID = "speaker_id";
    public static final String TAG = SpeakerFragment.class.getName();
    private CustomTextView speakerNameTv;
    private CustomTextView speakerPositionTv;
    private CustomTextView speakerCountryTv;
    private CustomTextView descriptionTv;
    private CustomTextView speakerCompanyTv;
    private CustomCircularImageView speakerPhotoIv;
    private SpeakerModel speaker;
    private String speakerId;
    private ListView listView;
    private EventsListAdapter listAdapter;
    /**
     * Accent color string passed to Color.parseColor in several places. It is either the path's
     * color exactly as stored or a "#RRGGBB" fallback, and it is only set by getSpeakerColor.
     */
    private String color;
    private View listViewHeader;
    private LinearLayout attributesLayout;
    private View eventsHeaderLayout;
    private View eventsHeaderBar;
    private CustomTextView eventsHeaderTv;
    private View descriptionHeaderBar;
    private CustomTextView descriptionHeaderTv;
    private View descriptionHeaderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

        Bundle args = getArguments();
        if (args != null) {
            speakerId = args.getString(EXTRA_SPEAKER_ID);
            // With no arguments, speaker stays null and generate returns without filling the
            // header or creating the adapter.
            speaker = SpeakerModel.get(speakerId);
        }
        // This registration is paired with deleteObserver in onDestroy, so update is called only
        // while the fragment exists.
        ConfigurationManager.getInstance().addObserver(this);

        setHasOptionsMenu(true);
    }

    /**
     * Needs the views bound in onCreateView and the header already added to listView.
     * getSpeakerColor runs first because every later Color.parseColor(color) depends on it.
     */
    public void generate() {
        if (speaker != null) {
            final List<EventModel> events = EventModel.getForSpeaker(speaker.getId());

            getSpeakerColor(events);

            speakerNameTv.setText(speaker.getName());

            // An empty organization or role leaves the view visible with whatever the layout gives
            // it, whereas an empty country hides its view.
            if (!speaker.getOrganization().equals("")) {
                speakerCompanyTv.setText(speaker.getOrganization());
            }

            if (!speaker.getRole().equals("")) {
                speakerPositionTv.setText(speaker.getRole());
            }

            // An empty note hides both the description header and the text, so no bare bar is left
            // behind.
            if (!speaker.getNote().equals("")) {
                descriptionHeaderBar.setBackgroundColor(Color.parseColor(color));
                descriptionHeaderTv.setText(getString(R.string.speakers_description_label).toUpperCase());
                descriptionTv.setText(speaker.getNote());
                // Together with the LinkMovementMethod set in onCreateView, this makes web URLs in
                // the note tappable.
                Linkify.addLinks(descriptionTv, Linkify.WEB_URLS);
            } else {
                descriptionHeaderLayout.setVisibility(View.GONE);
                descriptionTv.setVisibility(View.GONE);
            }

            if (speaker.getCountry().length() > 0) {
                speakerCountryTv.setText(speaker.getCountry());
            } else {
                speakerCountryTv.setVisibility(View.GONE);
            }

            if (events.size() > 0) {
                eventsHeaderBar.setBackgroundColor(Color.parseColor(color));
                eventsHeaderTv.setText(getString(R.string.speakers_events_label).toUpperCase());
            } else {
                eventsHeaderLayout.setVisibility(View.GONE);
            }

            speakerPhotoIv.setAccent(false);
            speakerPhotoIv.setFillAccent(false);
            // A default avatar tinted with the accent color is set first, so a picture is present
            // before, or without, the thumbnail load.
            speakerPhotoIv.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(color)));
            if (!speaker.getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(speaker.getPhotoThumbUrl(), speakerPhotoIv, options, new AnimateImageDisplayListener(false));
            }

            // Tapping the photo opens a full-size preview only when a full photo URL exists; the
            // thumbnail URL is not used for the preview.
            if (!speaker.getPhotoUrl().equals("")) {
                speakerPhotoIv.setClickable(true);
                speakerPhotoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ImagePreviewDialog(getActivity(), speaker.getPhotoUrl(), Color.parseColor(color)).show();
                    }
                });
            } else {
                speakerPhotoIv.setClickable(false);
            }

            setUpAttributes();

            // The detector watches touches on the list; the item click handler asks it whether the
            // gesture was a swipe, so swipes don't open event details.
            final EventSwipeDetector swipeDetector = new EventSwipeDetector(listView, getActivity(), this);
            listView.setOnTouchListener(swipeDetector);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // -1 for headerView
                    final EventModel event = listAdapter.getItem(position - 1);

                    // Because the header occupies position 0, a tap on the first event row arrives
                    // as position 1 and maps to adapter item 0.
                    if (!swipeDetector.swipeDetected()) {
                        showEventDetailsFragment(event);
                    }
                }

            });

            // The click listener reads the listAdapter field when a tap happens, so it sees this
            // adapter even though the listener was set up earlier.
            listAdapter = new EventsListAdapter(getActivity(), events);
            listView.setAdapter(listAdapter);

        }
    }

    /**
     * Only the first event is consulted. If it has no path, or the path color is null or empty,
     * the gray resource color is used instead.
     */
    private void getSpeakerColor(List<EventModel> events) {
        boolean found = false;
        if (events.size() > 0) {
            EventModel event = events.get(0);
            if (event.getPath() != null) {
                if (event.getPath().getColor() != null && !event.getPath().getColor().equals("")) {
                    color = event.getPath().getColor();
                    found = true;
                }
            }
        }
        if (!found) {
            // Masking drops the alpha byte so the result has exactly six hex digits; for example,
            // if the resource resolved to 0xFF9E9E9E, this gives "#9E9E9E".
            color = String.format("#%06X", (0xffffff & getResources().getColor(R.color.gray_color)));
        }
    }

    /**
     * Adds one header-with-text row per attribute of type "speaker" for this speaker id. Each
     * row's bar is tinted with the accent color, and its value opens a browser when the attribute
     * has a URL.
     */
    private void setUpAttributes() {
        List<AttributeModel> attributes = AttributeModel.getByType("speaker", speakerId);
        if (attributes.size() > 0) {
            try {
                final LayoutInflater inflater = LayoutInflater.from(getActivity());
                attributesLayout.setVisibility(View.VISIBLE);

                for (final AttributeModel attribute : attributes) {
                    View attributeLayout = inflater.inflate(R.layout.header_with_text_layout, null);
                    View headerBar = attributeLayout.findViewById(R.id.header_bar);
                    TextView headerLabelTv = (TextView) attributeLayout.findViewById(R.id.header_label);
                    TextView headerTextTv = (TextView) attributeLayout.findViewById(R.id.header_text);
                    headerLabelTv.setText(attribute.getKey());
                    headerBar.setBackgroundColor(Color.parseColor(color));
                    headerTextTv.setText(attribute.getValue());
                    if (!attribute.getUrl().equals("")) {
                        headerTextTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPage(attribute.getUrl());
                            }
                        });
                    }
                    attributesLayout.addView(attributeLayout);
                }
            } catch (Exception e) {
                attributesLayout.setVisibility(View.GONE);
            }
        } else {
            attributesLayout.setVisibility(View.GONE);

        }
    }

    private void startPage(String url) {
        try {
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added before generate sets the adapter, since older Android versions
        // reject headers added after setAdapter. The false flag makes the header unselectable, so
        // clicks only come from event rows.
        listView.addHeaderView(listViewHeader, null, false);

        generate();
    }

    @Override
    public void onStart() {
        // Logs the screen name each time the fragment starts, including when it returns from the
        // back stack.
        AnalyticsTrackers.getInstance().logScreen("Speakers - Speaker Details");
        super.onStart();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent because the ListView attaches it later through addHeaderView
        // in onActivityCreated.
        listViewHeader = inflater.inflate(R.layout.speakers_list_header, null);

        View view = inflater.inflate(R.layout.speakers_fragment_layout, container, false);

        listView = (ListView) view.findViewById(R.id.list);
        speakerNameTv = (CustomTextView) listViewHeader.findViewById(R.id.speaker_name);
        speakerPositionTv = (CustomTextView) listViewHeader.findViewById(R.id.speaker_role);
        speakerCountryTv = (CustomTextView) listViewHeader.findViewById(R.id.speaker_country);
        descriptionTv = (CustomTextView) listViewHeader.findViewById(R.id.description);
        speakerCompanyTv = (CustomTextView) listViewHeader.findViewById(R.id.speaker_organization);
        speakerPhotoIv = (CustomCircularImageView) listViewHeader.findViewById(R.id.speaker_photo);
        attributesLayout = (LinearLayout) listViewHeader.findViewById(R.id.attributes_layout);

        eventsHeaderLayout = listViewHeader.findViewById(R.id.events_header_layout);
        // Both section headers share the header_bar and header_label ids, so each one is looked up
        // inside its own layout to avoid a match in the other section.
        eventsHeaderBar = eventsHeaderLayout.findViewById(R.id.header_bar);
        eventsHeaderTv = (CustomTextView) eventsHeaderLayout.findViewById(R.id.header_label);

        descriptionHeaderLayout = listViewHeader.findViewById(R.id.description_header_layout);
        descriptionHeaderBar = descriptionHeaderLayout.findViewById(R.id.header_bar);
        descriptionHeaderTv = (CustomTextView) descriptionHeaderLayout.findViewById(R.id.header_label);

        speakerNameTv.setFont(12);
        speakerCompanyTv.setFont(2);
        speakerPositionTv.setFont(2);
        speakerCountryTv.setFont(2);
        descriptionHeaderTv.setFont(10);
        descriptionTv.setFont(1);
        descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
        eventsHeaderTv.setFont(10);

        return view;

    }

    /**
     * A null event is ignored. The details fragment gets the event's module id and event id, and
     * it replaces this one on the back stack so Back returns to the speaker.
     */
    private void showEventDetailsFragment(final EventModel event) {
        if (event != null) {
            final EventDetailsFragment fragment = new EventDetailsFragment();
            final Bundle args = new Bundle();
            args.putString("moduleId", event.getModuleId());
            args.putString("event_id", event.getId());
            fragment.setArguments(args);

            CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            final ModuleModel module = ModuleModel.get(mModuleId);
            if (module == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                CustomFragmentManager.getInstance().refreshFragment(this, new SpeakerFragment(), SpeakerFragment.TAG, getArguments());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the manager from calling update on a destroyed fragment.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
