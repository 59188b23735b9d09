/*
 * Shows the signed-in user's own profile in one ListView: a header with name, role, organization,
 * bio, group, photo and social links, and the user's favorite events as rows beneath it. onCreate
 * loads the user from MainUserModel, registers with EventBus and starts a details fetch.
 * onCreateView inflates the list and header, and onActivityCreated fills the header, builds the
 * action-bar inbox item and overflow menu, and starts the favorites fetch. Both async callbacks
 * check isFragmentVisible before touching views, and onDestroy cancels a running favorites task
 * and unregisters from EventBus.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.customviews.MaterialBadgeTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.GetUserFavoritesAsyncTask;
import us.elrotro.conferenceapp2.module.gamifications.gamification.GamificationModule;
import us.elrotro.conferenceapp2.module.networking.NewUnreadMessageEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFavoritesListAdapter;
import us.elrotro.conferenceapp2.module.networking.private_messages.InboxFragment;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class MainUserProfileFragment extends BaseNormalFragment {
    public static final String TAG = "us.elrotro.conferenceapp2.module.login.MainUserProfileFragment";
    /**
     * Argument key read in onCreate; when the flag is absent or the fragment has no arguments,
     * isFromMenu stays false and the left action-bar slot shows the app icon.
     */
    public static final String EXTRA_IS_FROM_MENU = "is_from_menu";

    /**
     * Null when the app has no module of type "networking"; that null decides whether the inbox
     * action item is built and whether showInbox can be reached at all.
     */
    private ModuleModel networkingModule;

    /**
     * Inflated without a parent in onCreateView and only attached to listView in
     * onActivityCreated, so every header child below is looked up from this view rather than from
     * the fragment layout.
     */
    private View listViewHeader;
    private ListView listView;
    private View networkingLayout;

    private CustomTextView userNameTv;
    private CustomTextView userDescriptionTv;
    private CustomTextView userPositionTv;
    private CustomTextView userCompanyTv;
    private CustomCircularImageView userPhotoIv;
    private MaterialBadgeTextView userGroupTv;

    private ImageView facebookLayout;
    private ImageView twitterLayout;
    private ImageView linkedInLayout;
    private ImageView googlePlusLayout;

    private View descriptionHeaderLayout;
    private View descriptionHeaderBar;
    private CustomTextView descriptionHeaderLabelTv;

    private View groupHeaderLayout;
    private View groupHeaderBar;
    private CustomTextView groupHeaderLabelTv;

    private View favoritesHeaderLayout;
    private TextView favoritesHeaderLabelTv;
    private View favoritesHeaderBar;

    /**
     * Starts as MainUserModel's user and is replaced by UserModel.get after the details task
     * finishes, or by MainUserModel again on ProfileChangedEvent; click listeners read this field
     * when clicked, so they see the latest value.
     */
    private UserModel user;
    private boolean isFromMenu;
    private GetUserDetailsAsyncTask getUserDetailsTask;
    /**
     * Starts empty so the adapter built in onActivityCreated has a list before favorites arrive;
     * the favorites callback later replaces this reference and hands the new list to the adapter.
     */
    private List<EventModel> events = new ArrayList<>();

    private UserProfileFavoritesListAdapter listAdapter;

    private GetUserFavoritesAsyncTask getFavoritesTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate requires a non-null user: getName and getId are called on it below without a
        // check.
        user = MainUserModel.getInstance().getUser();

        // Registration here is paired with unregister in onDestroy; between the two, posted
        // NewUnreadMessageEvent and ProfileChangedEvent objects reach the onEvent methods below by
        // parameter type.
        EventBus.getDefault().register(this);

        actionBarHelper.setTitle(user.getName());

        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromMenu = bundle.getBoolean(EXTRA_IS_FROM_MENU);
        }


        networkingModule = ModuleModel.getByType("networking");
        if (networkingModule != null) {
            actionBarHelper.addRightFlag(18);
        } else {
            actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_MENU_ITEMS);
        }

        if (isFromMenu) {
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_MENU_ICON);
        } else {
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        }

        // Fetches fuller details for the same user id; on finish the fragment re-reads the user
        // from UserModel by id and redraws only the group section, since that is the part built
        // from those details here.
        getUserDetailsTask = new GetUserDetailsAsyncTask();
        getUserDetailsTask.setAppId(Constant.APP_ID);
        getUserDetailsTask.setUserId(user.getId());
        getUserDetailsTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The callback can arrive after the fragment has left the screen, so views are
                // touched only while it is still visible.
                if (isFragmentVisible()) {
                    user = UserModel.get(user.getId());
                    setupGroupSection();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing false makes the header non-selectable, so item clicks come only from adapter
        // rows; that is why the click handler shifts the position by one, so list position 1 maps
        // to adapter item 0.
        listView.addHeaderView(listViewHeader, null, false);

        listAdapter = new UserProfileFavoritesListAdapter(getActivity(), events);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                EventModel event = (EventModel) listAdapter.getItem(position - 1);
                if (event != null) {
                    showEventDetails(event);
                }
            }
        });

        // The header fields below are filled once here; later changes from ProfileChangedEvent
        // update only the photo, not these texts.
        if (user != null) {
            userNameTv.setText(user.getName());
            userDescriptionTv.setText(user.getBio());


            // Organization is null-checked and role is not, so getRole must never return null or
            // this line throws.
            if (user.getOrganization() != null && !user.getOrganization().equals("")) {
                userCompanyTv.setText(user.getOrganization());

            }

            if (!user.getRole().equals("")) {
                userPositionTv.setText(user.getRole());
            }

            // All four links empty hides every icon; otherwise Facebook and LinkedIn are shown or
            // hidden one by one from their own URLs, while the Twitter and Google+ icons are
            // hidden in both branches.
            if (user.getFacebookProfileUrl().equals("") && (user.getTwitterProfileUrl() == null || user.getTwitterProfileUrl().equals("")) && user.getLinkedInProfileUrl().equals("") && user.getGooglePlusProfileUrl().equals("")) {
                googlePlusLayout.setVisibility(View.GONE);
                facebookLayout.setVisibility(View.GONE);
                linkedInLayout.setVisibility(View.GONE);
                twitterLayout.setVisibility(View.GONE);
            } else {
                setUpFacebookLayout();
                twitterLayout.setVisibility(View.GONE);
                setUpLinkedInLayout();
                googlePlusLayout.setVisibility(View.GONE);
            }


            if (user.getBio() != null && user.getBio().length() > 0) {
                descriptionHeaderLayout.setVisibility(View.VISIBLE);
                descriptionHeaderLabelTv.setText(R.string.networking_user_profile_description_header_label);
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // user.getColor() must hold a color string such as "#3366CC" whenever a section
                // header or the photo is drawn.
                descriptionHeaderBar.setBackgroundColor(Color.parseColor(user.getColor()));

                userDescriptionTv.setText(user.getBio());
            } else {
                descriptionHeaderLayout.setVisibility(View.GONE);
            }


            // Runs here with the user from onCreate and again from the details callback with the
            // refreshed user, so it must set visibility both ways rather than only showing.
            setupGroupSection();

            userPhotoIv.setFillAccent(true);
            userPhotoIv.setBorderColor(getContext().getResources().getColor(R.color.azure));
            // Draws the default avatar on the user's color first, so something shows while the
            // thumbnail loads or when there is no thumbnail.
            userPhotoIv.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(user.getColor())));

            if (!user.getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(user.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
            }
            // Only a full-size photo URL makes the avatar clickable; the preview dialog loads that
            // URL, not the thumbnail.
            if (!user.getPhotoUrl().equals("")) {
                userPhotoIv.setClickable(true);
                userPhotoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ImagePreviewDialog(getActivity(), user.getPhotoUrl(), Color.parseColor(user.getColor())).show();
                    }
                });
            } else {
                userPhotoIv.setClickable(false);
            }
        }

        // The networking block in the header is hidden whatever the module setup is.
        networkingLayout.setVisibility(View.GONE);

        if (networkingModule != null) {
            SharedPrefManager pref = SharedPrefManager.getInstance();

            // The icon is chosen once from the stored flag, which defaults to false and so to
            // actionbar_inbox_01; later unread messages change the icon through
            // parsePusherDirectMessage instead.
            actionBarHelper.setUpCustomMenu(pref.getBoolean("PREF_IS_NEW_INBOX_MESSAGE", false) ? R.drawable.actionbar_inbox_02 : R.drawable.actionbar_inbox_01, getString(R.string.actionbar_inbox), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    AnalyticsTrackers.getInstance().logEvent("Auth - User Profile - Inbox Click", null);

                    showInbox();
                    return false;
                }
            });
        }

        // A TreeMap keeps entries sorted by label text, not by insertion order, so iterating it
        // yields items in the order of their localized labels; two equal labels would leave only
        // the later entry.
        TreeMap<String, ActionBarHelper.OnCustomMenuItemSelected> overflowItems = new TreeMap<>();
        overflowItems.put(getActivity().getString(R.string.actionbar_edit_profile), new ActionBarHelper.OnCustomMenuItemSelected() {
            @Override
            public void onMenuSelected(MenuItem item) {
                AnalyticsTrackers.getInstance().logEvent("Auth - User Profile - Edit Profile Click", null);

                showEditProfile();
            }
        });

        overflowItems.put(getActivity().getString(R.string.actionbar_logout), new ActionBarHelper.OnCustomMenuItemSelected() {
            @Override
            public void onMenuSelected(MenuItem item) {
                AnalyticsTrackers.getInstance().logEvent("Auth - User Profile - Logout Click", null);

                MainUserModel.getInstance().logout(getActivity());
            }
        });

        overflowItems.put(getString(R.string.delete_account), new ActionBarHelper.OnCustomMenuItemSelected() {
            @Override
            public void onMenuSelected(MenuItem item) {
                deleteAccount();
            }
        });

        actionBarHelper.setOverflowMenu(getActivity().getString(R.string.actionbar_setings), overflowItems);

        // Called after the adapter is set, since its callback passes results to listAdapter.
        getUserFavorites();

        setHasOptionsMenu(true);
    }

    /**
     * Shows a yes/no confirmation; only "yes" sends the request, and the user is logged out only
     * after the server call completes.
     */
    private void deleteAccount() {
        new AlertDialog.Builder(MainFragmentActivity.getActivity())
                .setTitle(R.string.delete_account)
                .setMessage(R.string.are_you_sure_you_want_to_delete_account)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is only started here. Logout follows once the server
                        // confirms the deletion.
                        sendDeleteAccountRequest();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Runs the unsubscribe call on the IO scheduler and delivers on the main thread. The user is
     * logged out on success; on failure the error is shown and the user stays logged in.
     */
    private void sendDeleteAccountRequest() {
        GamificationModule.getApiService()
                .unsubscribeUser(MainUserModel.getAccessToken(), String.valueOf(Constant.APP_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                        MainFragmentActivity.getActivity().logoutUser();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // String.valueOf turns a null message into the text "null" instead of
                        // throwing.
                        Toast.makeText(MainFragmentActivity.getActivity(), String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {

                    }
                });
    }

    /**
     * Hides both the header bar and the badge when the group is null or empty, so a user who loses
     * a group on refresh gets no stale badge.
     */
    private void setupGroupSection() {
        if (user.getGroup() != null && user.getGroup().length() > 0) {
            groupHeaderLayout.setVisibility(View.VISIBLE);
            userGroupTv.setVisibility(View.VISIBLE);
            groupHeaderLabelTv.setText(
                    getString(R.string.networking_user_profile_groups_header_label).toUpperCase());
            groupHeaderBar.setBackgroundColor(Color.parseColor(user.getColor()));

            userGroupTv.setText(user.getGroup());
        } else {
            groupHeaderLayout.setVisibility(View.GONE);
            userGroupTv.setVisibility(View.GONE);
        }

    }

    private void showEventDetails(EventModel event) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", event.getModuleId());
        bundle.putString("event_id", event.getId());
        fragment.setArguments(bundle);
        // The target fragment reads the module id and event id from these argument keys.
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
    }

    private void showInbox() {
        InboxFragment fragment = new InboxFragment();
        Bundle bundle = new Bundle();
        // Only reached from the inbox item, which is built only when networkingModule is non-null.
        bundle.putString("moduleId", networkingModule.getId());
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, InboxFragment.TAG, InboxFragment.TAG);
    }

    private void showEditProfile() {
        MainUserEditProfileFragment fragment = new MainUserEditProfileFragment();
        Bundle bundle = new Bundle();
        // Passes on this fragment's own module id, inherited from the base class, to the edit
        // screen.
        bundle.putString("moduleId", this.mModuleId);
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, MainUserEditProfileFragment.TAG, MainUserEditProfileFragment.TAG);
    }

    /**
     * A non-empty URL shows the icon and opens the URL on click; an empty one hides it, so this
     * method also resets a previously shown icon.
     */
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

    private void setUpTwitterLayout() {
        if (!user.getTwitterProfileUrl().equals("")) {
            twitterLayout.setVisibility(View.VISIBLE);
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

    private void startPage(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fired for each new unread message; it only swaps the action-bar icon and does not load the
     * message.
     */
    public void onEvent(NewUnreadMessageEvent event) {
        parsePusherDirectMessage();
    }

    public void onEvent(ProfileChangedEvent event) {
        user = MainUserModel.getInstance().getUser();

        // The view check covers events that arrive after onCreate but before onCreateView has
        // bound the photo view.
        if (user != null && userPhotoIv != null) {
            if (!user.getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(user.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
            }

            if (!user.getPhotoUrl().equals("")) {
                userPhotoIv.setClickable(true);
                userPhotoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ImagePreviewDialog(getActivity(), user.getPhotoUrl(), Color.parseColor(user.getColor())).show();
                    }
                });
            } else {
                userPhotoIv.setClickable(false);
            }
        }
    }

    private void parsePusherDirectMessage() {
        actionBarHelper.setUpCustomMenuIcon(R.drawable.actionbar_fav_02);
        // Invalidation makes the activity rebuild its options menu so the new icon set on
        // actionBarHelper is drawn.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Does nothing if the fragment is not visible or the app has no "favorites" module, leaving
     * the favorites header in whatever state the layout gives it.
     */
    private void getUserFavorites() {
        if (isFragmentVisible()) {
            ModuleModel module = ModuleModel.getByType("favorites");

            if (module != null) {
                getFavoritesTask = new GetUserFavoritesAsyncTask();
                getFavoritesTask.setComponentId(module.getId());
                getFavoritesTask.setUserId(user.getId());
                getFavoritesTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object res) {
                        if (isFragmentVisible()) {
                            String response = (String) res;

                            // An empty or null response hides the favorites header; otherwise the
                            // parsed events replace the list and the header is drawn in the user's
                            // color.
                            if (response != null && !response.equals("")) {
                                events = EventModel.getUserFavoritesEvents(response);

                                favoritesHeaderLayout.setVisibility(View.VISIBLE);
                                favoritesHeaderLabelTv.setText(R.string.networking_user_profile_favorites_header_label);
                                favoritesHeaderBar.setBackgroundColor(Color.parseColor(user.getColor()));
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

    @Override
    public void onDestroy() {
        // Cancels the favorites task only while it is still running; a finished task has already
        // delivered its result and needs no cleanup.
        if (getFavoritesTask != null && getFavoritesTask.getStatus() == AsyncTask.Status.RUNNING) {
            getFavoritesTask.cancelTask();
            getFavoritesTask = null;
        }

        // Must be undone before the fragment goes away; a registered fragment would keep receiving
        // events and touching released views.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_fragment_layout, container, false);

        listView = (ListView) view.findViewById(R.id.list);

        // A null parent returns the header's root directly and unattached, ready for
        // addHeaderView.
        listViewHeader = inflater.inflate(R.layout.user_profile_header_layout, null);

        userNameTv = (CustomTextView) listViewHeader.findViewById(R.id.user_name);
        userPositionTv = (CustomTextView) listViewHeader.findViewById(R.id.user_role);
        userCompanyTv = (CustomTextView) listViewHeader.findViewById(R.id.user_organization);
        userPhotoIv = (CustomCircularImageView) listViewHeader.findViewById(R.id.user_photo);

        facebookLayout = (ImageView) listViewHeader.findViewById(R.id.facebook_layout);
        twitterLayout = (ImageView) listViewHeader.findViewById(R.id.twitter_layout);
        linkedInLayout = (ImageView) listViewHeader.findViewById(R.id.linkedin_layout);
        googlePlusLayout = (ImageView) listViewHeader.findViewById(R.id.google_plus_layout);

        descriptionHeaderLayout = listViewHeader.findViewById(R.id.description_header);
        // Each of the three section headers reuses the same child ids, so the lookups are scoped
        // to that section's layout to get its own bar and label.
        descriptionHeaderBar = descriptionHeaderLayout.findViewById(R.id.header_bar);
        descriptionHeaderLabelTv = (CustomTextView) descriptionHeaderLayout.findViewById(R.id.header_label);

        groupHeaderLayout = listViewHeader.findViewById(R.id.group_header);
        groupHeaderBar = groupHeaderLayout.findViewById(R.id.header_bar);
        groupHeaderLabelTv = (CustomTextView) groupHeaderLayout.findViewById(R.id.header_label);

        favoritesHeaderLayout = listViewHeader.findViewById(R.id.favorites_header);
        favoritesHeaderBar = favoritesHeaderLayout.findViewById(R.id.header_bar);
        favoritesHeaderLabelTv = (TextView) favoritesHeaderLayout.findViewById(R.id.header_label);
        networkingLayout = listViewHeader.findViewById(R.id.networking_layout);

        userDescriptionTv = (CustomTextView) listViewHeader.findViewById(R.id.user_description);

        userGroupTv = (MaterialBadgeTextView) listViewHeader.findViewById(R.id.user_group);

        userNameTv.setFont(12);
        userPositionTv.setFont(2);
        userCompanyTv.setFont(2);
        descriptionHeaderLabelTv.setFont(10);
        groupHeaderLabelTv.setFont(10);
        userDescriptionTv.setFont(1);

        return view;
    }

    @Override
    public void onStart() {
        // Logs the screen view on every start, including returns from the back stack, not just the
        // first display.
        AnalyticsTrackers.getInstance().logScreen("Auth - User Profile");
        super.onStart();
    }
}
