/*
 * Shows one checkbox per news source of a module so the user can choose which sources appear in
 * the news list. In onCreate it reads the module id from the arguments and loads that module's
 * sources. Once the activity exists, addSources turns each source into a NewsFilterItem whose
 * starting state comes from a preference, then adds a checkbox and a divider for it. Toggling a
 * box posts a sticky NewsFilterChangeEvent, which NewsListFragment handles. The fragment also
 * observes ConfigurationManager and rebuilds the rows whenever the configuration changes.
 */
package us.elrotro.conferenceapp2.module.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;

public class NewsFilterFragment extends Fragment implements Observer {
    public static final String TAG = NewsFilterFragment.class.getName();
    private String moduleId;
    private LinearLayout sourcesLayout;
    /**
     * Holds one entry per source of a recognised type, in source order. addSources appends to it,
     * so every caller clears it first.
     */
    private List<NewsFilterItem> newsFilters = new ArrayList<>();
    /**
     * Loaded in onCreate and reloaded in update; addSources builds from whatever list this holds.
     */
    private List<NewsSourcesModel> sources;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is removed in onDestroy. Until then, every ConfigurationManager
        // notification reaches update.
        ConfigurationManager.getInstance().addObserver(this);
        Bundle args = getArguments();
        if (args != null) {
            // moduleId stays null when no arguments are given. NewsListFragment always sets this
            // key when it builds the drawer.
            moduleId = args.getString("moduleId");
        }
        sources = NewsSourcesModel.getByModuleId(moduleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.news_source_fragment_layout, container, false);
        sourcesLayout = (LinearLayout) result.findViewById(R.id.source_layout);
        return result;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first stops items from doubling when the view is rebuilt while this fragment
        // instance survives.
        newsFilters.clear();
        addSources();
    }
    /**
     * Works in two passes: the first turns sources into filter items, and the second adds a
     * checkbox and divider per item to sourcesLayout. It must run after onCreateView has set
     * sourcesLayout.
     */
    private void addSources() {
        SharedPrefManager mSharedPrefManager = SharedPrefManager.getInstance();
        // Only the six listed types produce an item, so a source of any other type gets no
        // checkbox. The preference key is the type, not the source id, and it defaults to true.
        // For example, two "rss" sources both start from the single "rss" value.
        for (NewsSourcesModel source: sources) {
            switch (source.getType()) {
                case "news": {
                    newsFilters.add(new NewsFilterItem(source.getId(), "news",
                            source.getName(),
                            mSharedPrefManager.getBoolean("news", true)));
                    break;
                }
                case "facebook": {
                    newsFilters.add(new NewsFilterItem(source.getId(),"facebook",
                            source.getName(),
                            mSharedPrefManager.getBoolean("facebook", true)));
                    break;
                }
                case "twitter": {
                    newsFilters.add(new NewsFilterItem(source.getId(),"twitter",
                            source.getName(),
                            mSharedPrefManager.getBoolean("twitter", true)));
                    break;
                }
                case "youtube": {
                    newsFilters.add(new NewsFilterItem(source.getId(),"youtube",
                            source.getName(),
                            mSharedPrefManager.getBoolean("youtube", true)));
                    break;
                }
                case "rss": {
                    newsFilters.add(new NewsFilterItem(source.getId(),"rss",
                            source.getName(),
                            mSharedPrefManager.getBoolean("rss", true)));
                    break;
                }
                case "instagram": {
                    newsFilters.add(new NewsFilterItem(source.getId(),"instagram",
                            source.getName(),
                            mSharedPrefManager.getBoolean("instagram", true)));
                    break;
                }
            }
        }
        for (final NewsFilterItem item: newsFilters) {
            CustomCheckBox tempCheckbox = new CustomCheckBox(getActivity());
            tempCheckbox.setText(item.getLabel());
            // Pads only the left side, to space the label away from the button drawable.
            tempCheckbox.setPadding((int)getResources().getDimension(R.dimen.main_side_margin),0,0,0);
            // Picks the unchecked and checked icon pair by item name. That name is the type string
            // set in the first pass, so each item matches one case here.
            switch (item.getName()) {
                case "news": {
                    tempCheckbox.setButtonDrawable(
                            new CheckedEffectStateListDrawable(
                            getResources().getDrawable(R.drawable.andro_news_checkbox_app_01),
                            getResources().getDrawable(R.drawable.andro_news_checkbox_app_02)));
                    break;
                }
                case "facebook": {
                    tempCheckbox.setButtonDrawable(
                            new CheckedEffectStateListDrawable(
                            getResources().getDrawable(R.drawable.news_checkbox_fb_01),
                            getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
                    break;
                }
                case "twitter": {
                    tempCheckbox.setButtonDrawable(
                            new CheckedEffectStateListDrawable(
                            getResources().getDrawable(R.drawable.news_checkbox_twitt_01),
                            getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
                    break;
                }
                case "youtube": {
                    tempCheckbox.setButtonDrawable(
                            new CheckedEffectStateListDrawable(
                            getResources().getDrawable(R.drawable.news_checkbox_youtube_01),
                            getResources().getDrawable(R.drawable.news_checkbox_youtube_02)));
                    break;
                }
                case "rss": {
                    tempCheckbox.setButtonDrawable(
                            new CheckedEffectStateListDrawable(
                            getResources().getDrawable(R.drawable.news_checkbox_rss_01),
                            getResources().getDrawable(R.drawable.news_checkbox_rss_02)));
                    break;
                }
                case "instagram": {
                    tempCheckbox.setButtonDrawable(
                            new CheckedEffectStateListDrawable(
                            getResources().getDrawable(R.drawable.news_checkbox_instagr_01),
                            getResources().getDrawable(R.drawable.news_checkbox_instagr_02)));
                    break;
                }
            }
            // The checked state is set before the listener is attached, so the starting state
            // neither logs an analytics event nor posts a filter event.
            if (item.isChecked()) {
                tempCheckbox.setChecked(true);
            }
            tempCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle logs, updates the item and posts a sticky NewsFilterChangeEvent.
                    // NewsListFragment.refreshNewsSources then saves the preference and changes
                    // the source's news visibility.
                    AnalyticsTrackers.getInstance().logEvent("Notifications - News List - Source Change", item.getName());
                    item.setChecked(isChecked);
                    EventBus.getDefault().postSticky(new NewsFilterChangeEvent(item));
                }
            });
            View divider = new View(getActivity());
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1,1);
            dividerParams.setMargins(0, (int)getResources().getDimension(R.dimen.main_half_side_margin),0, (int)getResources().getDimension(R.dimen.main_half_side_margin));
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
            // The checkbox is added before its divider, so every row, including the last, is
            // followed by a divider.
            sourcesLayout.addView(tempCheckbox);
            sourcesLayout.addView(divider);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only configuration notifications are handled. If the module no longer exists, the
        // deleted dialog is shown and the rows are left in place. Otherwise the sources are
        // reloaded, and both the items and the views are cleared before rebuilding so no row
        // appears twice.
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(moduleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                sources = NewsSourcesModel.getByModuleId(moduleId);
                newsFilters.clear();
                sourcesLayout.removeAllViews();
                addSources();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches addObserver in onCreate, so the manager stops notifying this fragment once it is
        // destroyed.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
