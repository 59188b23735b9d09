/*
 * Builds a column of tinted checkboxes, one for each partner category of a module, sorted by
 * level, and posts every toggle as a sticky PartnerFilterChangeEvent on the default EventBus. The
 * module id comes from the "moduleId" argument. Categories load in onCreate, and the checkboxes
 * are built in onActivityCreated, after onCreateView has found the container. As a
 * ConfigurationManager observer, registered in onCreate and removed in onDestroy, it rebuilds the
 * checkboxes on each change, or shows the content-deleted dialog once the module no longer exists.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.graphics.Color;
import android.os.Build;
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
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;

public class PartnersFilterFragment extends Fragment implements Observer{

    public static final String TAG = "us.elrotro.conferenceapp2.module.partners.PartnersFilterFragment";

    private List<PartnersCategoryModel> categories;

    /**
     * One item per category, in the same order; each item holds the checked state that the
     * listener changes and posts.
     */
    private List<PartnerFilterItem> categoryFilters = new ArrayList<>();

    /**
     * Stays null when the fragment has no arguments, and null is then passed to the category and
     * module lookups.
     */
    private String moduleId = null;

    private LinearLayout categoryLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationManager.getInstance().addObserver(this);
        Bundle bundle = getArguments();
        if(bundle != null){
            moduleId = bundle.getString("moduleId");
        }
        categories = PartnersCategoryModel.getByModuleId(moduleId);
        // Sorts ascending by level, so levels 3, 1, 2 become 1, 2, 3; unlike subtracting the two
        // levels, Integer.compare cannot overflow.
        Collections.sort(categories, (partnersCategoryModel, partnersCategoryModel2) ->
                Integer.compare(partnersCategoryModel.getLevel(),partnersCategoryModel2.getLevel()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.partners_filter_fragment_layout, container, false);
        categoryLayout = (LinearLayout)rootView.findViewById(R.id.category_layout);
        CustomTextView categoryLabel = (CustomTextView)rootView.findViewById(R.id.category_label);
        categoryLabel.setFont(10);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list belongs to the fragment instance and can outlive its view, so it is cleared
        // here; otherwise a recreated view would add every category a second time.
        categoryFilters.clear();
        addCategories();
    }

    /**
     * Method to fill filters section with categories
     */
    private void addCategories(){
        for(PartnersCategoryModel category:categories){
            // Each checkbox starts checked or unchecked according to its category's visible flag.
            categoryFilters.add(new PartnerFilterItem(category.getName(),category.getColor(),category.isVisible()));
        }

        for(PartnerFilterItem item:categoryFilters){
            CustomCheckBox checkBox = new CustomCheckBox(getActivity());
            checkBox.setText(item.getName());
            // From API 17 (JELLY_BEAN_MR1) the left padding is main_side_margin; earlier versions
            // use the checkbox size-and-margin dimension.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                checkBox.setPadding((int)getResources().getDimension(R.dimen.main_side_margin),0,0,0);
            }else{
                checkBox.setPadding((int)getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin),0,0,0);
            }
            // Both state icons are tinted with the category colour; a malformed colour string
            // makes Color.parseColor throw.
            checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(GraphicsUtils.setTint(getResources().getDrawable(R.drawable.ico_checkbox_0_2), Color.parseColor(item.getColor())),
                    GraphicsUtils.setTint(getResources().getDrawable(R.drawable.ico_checkbox_0_1), Color.parseColor(item.getColor()))));

            // setChecked runs before the listener is attached, so the initial state is neither
            // logged nor posted.
            if(item.isChecked()){
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnalyticsTrackers.getInstance().logEvent("Partners - Partners List - Category Change",
                            item.getName());
                    item.setChecked(isChecked);
                    // A sticky post keeps the latest event, so a subscriber that registers later
                    // still receives it; the event carries the same item whose flag was just
                    // updated.
                    EventBus.getDefault().postSticky(new PartnerFilterChangeEvent(item));
                }
            });


            // A one-pixel divider with side-margin spacing above and below follows every checkbox,
            // including the last one.
            View view = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(0,(int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
            view.setLayoutParams(params);
            view.setBackgroundColor(getResources().getColor(R.color.divider_color));

            categoryLayout.addView(checkBox);
            categoryLayout.addView(view);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ConfigurationManager){
            ModuleModel module = ModuleModel.get(moduleId);
            if (module == null){
                // When the module is gone, only the dialog is shown and the existing checkboxes
                // are left as they are.
                UIUtils.showContentDeletedDialog();
            } else {
                categories = PartnersCategoryModel.getByModuleId(moduleId);
                Collections.sort(categories, (partnersCategoryModel, partnersCategoryModel2) ->
                        Integer.compare(partnersCategoryModel.getLevel(),partnersCategoryModel2.getLevel()));
                categoryFilters.clear();
                // The old views and items are removed first, because addCategories only appends;
                // without this every row would appear twice.
                categoryLayout.removeAllViews();
                addCategories();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing the observer stops the manager from calling back into, and holding on to, a
        // destroyed fragment.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
