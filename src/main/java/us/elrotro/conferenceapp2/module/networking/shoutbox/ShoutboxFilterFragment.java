package us.elrotro.conferenceapp2.module.networking.shoutbox;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomRadioButton;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.networking.ChannelChangeEvent;
import us.elrotro.conferenceapp2.module.networking.NewChannelMessageEvent;
import us.elrotro.conferenceapp2.module.networking.OnlineUsersChangeEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;
import us.elrotro.conferenceapp2.module.news.NewsFilterFragment;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;

/**
 * Side panel for the shoutbox: a header with a users button and one radio button per channel of
 * the module, followed by the list of recently active users. It listens to configuration changes
 * through Observer and to network events through EventBus, and both registrations are undone in
 * onDestroy.
 */
public class ShoutboxFilterFragment extends Fragment implements Observer {
    /**
     * This holds NewsFilterFragment's class name, not this class's, so any lookup by this tag
     * matches that fragment's name.
     */
    public static final String TAG = NewsFilterFragment.class.getName();
    private String moduleId;
    private LinearLayout channelsLayout;
    private ListView listView;
    private View listViewHeader;
    private Button userListBtn;
    private CustomTextView recentlyActiveUsersLabel, channelLabel;
    private ShoutboxFilterUserListAdapter listAdapter;
    private RadioGroup channelsRGroup;
    private View recentlyActiveUsersDivider;
    private List<ShoutboxChannelModel> channels;
    private List<UserModel> recentlyActiveUsers;
    /**
     * Maps a channel id to its radio button. It is filled in addChannels and read when a channel
     * is checked and when a message arrives.
     */
    private HashMap<String, CustomRadioButton> channelRadioButtons = new HashMap<>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the arguments are read, so an update arriving early would see a null
        // moduleId.
        ConfigurationManager.getInstance().addObserver(this);
        Bundle args = getArguments();
        if (args != null) {
            moduleId = args.getString("moduleId");
        }
        // With no arguments, moduleId stays null and is passed here as it is.
        channels = ShoutboxChannelModel.getByModuleId(moduleId);
        recentlyActiveUsers = UserModel.getActiveUsers();
        // Registered in onCreate, while onEvent handlers use listAdapter, which exists only after
        // onActivityCreated; an event delivered in between would hit a null adapter.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.shoutbox_filter_fragment_layout, container, false);
        listView = (ListView) v.findViewById(R.id.list);

        // The header is inflated with no parent because it is attached later through addHeaderView
        // rather than placed in a layout.
        listViewHeader = inflater.inflate(R.layout.shoutbox_filter_list_header_layout, null);
        userListBtn = (Button) listViewHeader.findViewById(R.id.user_list);
        channelsLayout = (LinearLayout) listViewHeader.findViewById(R.id.channel_layout);
        recentlyActiveUsersLabel = (CustomTextView) listViewHeader.findViewById(R.id.recently_active_users_label);
        recentlyActiveUsersDivider = listViewHeader.findViewById(R.id.recently_active_users_divider);
        channelLabel = (CustomTextView) listViewHeader.findViewById(R.id.channel_label);
        channelLabel.setFont(10);
        recentlyActiveUsersLabel.setFont(10);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is added before setAdapter, which pre-KitKat ListView requires; the header
        // then takes position 0.
        listView.addHeaderView(listViewHeader);
        listAdapter = new ShoutboxFilterUserListAdapter(getActivity(), recentlyActiveUsers, imageLoader, options);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts the header, so 1 is subtracted; a click on the header
                // itself gives -1, which List.get rejects.
                UserModel um = listAdapter.getItem(position-1);
                if(um!=null){
                    showUserProfile(um);
                }
            }
        });

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setColor(getResources().getColor(R.color.main_items_color));
        pressed.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        pressed.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(Color.WHITE);
        normal.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), getResources().getColor(R.color.main_items_color));
        normal.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // ColorStateList takes the first matching state set, so the empty default set must stay
        // last; pressed, focused and selected show the main color, everything else shows white.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_selected},
                new int[]{} // default
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.main_items_color),
                getResources().getColor(R.color.main_items_color),
                getResources().getColor(R.color.main_items_color),
                Color.WHITE
        };

        ColorStateList csl = new ColorStateList(states, colors);
        userListBtn.setTextColor(csl);

        // setBackground exists only from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            userListBtn.setBackground(new PressedEffectViewStateListDrawable(pressed, normal));
        } else {
            userListBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(pressed, normal));
        }
        userListBtn.setText(getActivity().getString(R.string.networking_shoutbox_filters_see_users_label));
        userListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Networking - Shoutbox - User List Click", null);
                showUsersList();
            }
        });

        // With no active users, the section label and divider are hidden; the list itself simply
        // stays empty below the header.
        if(recentlyActiveUsers.size()==0){
            recentlyActiveUsersDivider.setVisibility(View.GONE);
            recentlyActiveUsersLabel.setVisibility(View.GONE);
        }

        addChannels();
    }

    private void showUsersList(){
        UsersListFragment fragment = new UsersListFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", moduleId);
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UsersListFragment.TAG, UsersListFragment.TAG);
    }

    private void showUserProfile(UserModel um){
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", moduleId);
        args.putString("user_id", um.getId());
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
    }

    /**
     * Builds a new RadioGroup from channels and attaches it to channelsLayout. Callers must clear
     * that layout first, or a second group is stacked under the old one.
     */
    private void addChannels(){
        channelsRGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        for(int i=0; i<channels.size(); i++){
            ShoutboxChannelModel channel = channels.get(i);
            CustomRadioButton radioButton = new CustomRadioButton(getActivity());
            radioButton.setLayoutParams(radioParams);
            radioButton.setText(channel.getName());
            // API 17 changed how a radio button's padding relates to its button drawable, so older
            // levels need the larger offset to keep the text clear of the box.
            if(Build.VERSION.SDK_INT >= 17){
                radioButton.setPadding((int) getResources().getDimension(R.dimen.main_side_margin), 0, 0, 0);
            } else {
                radioButton.setPadding((int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin), 0, 0, 0);
            }

            radioButton.setButtonDrawable(new CheckedEffectStateListDrawable(
                    GraphicsUtils.maskingImageDrawable(getResources(), R.drawable.checkbox_radio_big, R.drawable.checkbox_mask_big, getResources().getColor(R.color.azure)),
                    GraphicsUtils.maskingImageDrawable(getResources(), R.drawable.checkbox_unselected_big, R.drawable.checkbox_mask_big, getResources().getColor(R.color.main_items_color))
            ));

            View divider = new View(getActivity());
            RadioGroup.LayoutParams dividerParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    1
            );
            dividerParams.setMargins(0, (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getResources().getColor(R.color.divider_color));

            channelsRGroup.addView(radioButton);
            channelsRGroup.addView(divider);
            // Entries are never cleared, so after a rebuild, ids of channels no longer present
            // still point to old buttons.
            channelRadioButtons.put(channel.getId(), radioButton);
            if(channel.isDefault()){
                // The default channel is checked before the listener below is set, so this first
                // selection posts no ChannelChangeEvent. If several channels are default, the last
                // one wins.
                radioButton.setChecked(true);
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        channelsRGroup.setLayoutParams(layoutParams);
        channelsRGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Find the channel id for the checked button by reference and post it as sticky,
                // so later subscribers still receive the current channel. Clearing the bold font
                // marks the channel as read.
                CustomRadioButton radioButton = (CustomRadioButton) group.findViewById(checkedId);
                for (Map.Entry<String, CustomRadioButton> entry : channelRadioButtons.entrySet()) {
                    if (entry.getValue().equals(radioButton)) {
                        radioButton.setFont(getActivity(), false);
                        EventBus.getDefault().postSticky(new ChannelChangeEvent(entry.getKey()));
                    }
                }
            }
        });
        channelsLayout.addView(channelsRGroup);
    }

    /**
     * Reload the active users from the model and swap them into the adapter.
     */
    public void onEvent(OnlineUsersChangeEvent event){
        recentlyActiveUsers = UserModel.getActiveUsers();
        listAdapter.updateUsers(recentlyActiveUsers);
    }


    public void onEvent(NewChannelMessageEvent event){
        // Assumes the message's channel has a button; an unknown channel id gives null here and a
        // NullPointerException on the next line.
        CustomRadioButton radioButton = channelRadioButtons.get(event.getChannelId());
        // Only channels not currently selected get the bold "unread" font.
        if(!radioButton.isChecked()){
            radioButton.setFont(getActivity(), true);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            ModuleModel module = ModuleModel.get(moduleId);
            if(module==null){
                UIUtils.showContentDeletedDialog();
            } else {
                channels = ShoutboxChannelModel.getByModuleId(moduleId);
                // Cleared first because addChannels always adds a new group.
                channelsLayout.removeAllViews();
                addChannels();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Both registrations are undone here; skipping either would leave this fragment referenced
        // by a singleton after it is destroyed.
        EventBus.getDefault().unregister(this);
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
