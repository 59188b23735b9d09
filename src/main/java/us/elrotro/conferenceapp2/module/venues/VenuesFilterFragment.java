/*
 * Builds a list of colored checkboxes, one for each venue category of a module, and reports each
 * toggle as a sticky EventBus event. onCreate reads "moduleId" from the arguments, registers with
 * ConfigurationManager and loads the categories. onActivityCreated then turns them into
 * VenueCategoryItem filters and adds a view for each. categoryFilters keeps the checked state
 * between view rebuilds, while a configuration change discards it and rebuilds from the database.
 */
package us.elrotro.conferenceapp2.module.venues;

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
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;

public class VenuesFilterFragment extends Fragment implements Observer {

    public final static String TAG =
            VenuesFilterFragment.class.getName();

    private String moduleId;
    private LinearLayout categoryLayout;
    private List<VenueCategoryModel> categories;
    /**
     * Created together with the fragment, this list outlives view recreation, so a rebuilt view
     * reuses the items and their checked flags instead of rereading the categories.
     */
    private List<VenueCategoryItem> categoryFilters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            moduleId = bundle.getString("moduleId");
        }

        ConfigurationManager.getInstance().addObserver(this);
        categories = VenueCategoryModel.getByModuleId(moduleId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.venues_filter_fragment_layout, container, false);

        categoryLayout = (LinearLayout) view.findViewById(R.id.category_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addCategories();

    }

    private void addCategories(){

        // Items are created from the categories only when the list is empty, and each one starts
        // checked if its category is visible.
        if (categoryFilters.isEmpty()) {
            for (VenueCategoryModel category : categories){

                categoryFilters.add(new VenueCategoryItem(category.getName(), category.getColor(),
                        category.getType(), category.isVisible()));
            }
        }

        for (final VenueCategoryItem item : categoryFilters) {
            CustomCheckBox checkBox = new CustomCheckBox(getActivity());
            checkBox.setText(item.getName());

            if (Build.VERSION.SDK_INT >= 17) {
                checkBox.setPadding(
                        (int) getResources().getDimension(R.dimen.main_side_margin),
                        0, 0, 0);
            } else {
                checkBox.setPadding(
                        (int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin),
                        0, 0, 0);
            }

            // The checked and unchecked images are both tinted with the category color through a
            // mask. item.getColor() must be a string that Color.parseColor accepts, such as
            // "#RRGGBB", or an IllegalArgumentException is thrown.
            checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    GraphicsUtils.maskingImageDrawable(getResources(),
                            R.drawable.checkbox_checkbox_big,
                            R.drawable.checkbox_mask_big,
                            Color.parseColor(item.getColor())),
                    GraphicsUtils.maskingImageDrawable(getResources(),
                            R.drawable.checkbox_unselected_big,
                            R.drawable.checkbox_mask_big,
                            Color.parseColor(item.getColor()))));

            // The initial checked state is set before the listener is attached, so restoring it
            // neither logs nor posts an event.
            if (item.isChecked()){
                checkBox.setChecked(true);
            }

            checkBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton compoundButton,
                                boolean visible) {

                            AnalyticsTrackers.getInstance().logEvent(
                                    "Venues - Map - Category Change",
                                    item.getName());
                            // The item's own flag is updated first, so the event carries the new
                            // state and a rebuilt view restores it.
                            item.setChecked(visible);
                            // postSticky keeps the latest VenueFilterChangeEvent in EventBus, so a
                            // subscriber that registers later still receives the last change; only
                            // one event per type is kept.
                            EventBus.getDefault().postSticky(new VenueFilterChangeEvent(item));

                        }
                    });

            // Each checkbox is followed by a full-width divider one pixel high, with the side
            // margin above and below it.
            View separator = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);

            params.setMargins(0, (int) getResources().getDimension(R.dimen.main_side_margin), 0,
                    (int) getResources().getDimension(R.dimen.main_side_margin));

            separator.setLayoutParams(params);

            separator.setBackgroundColor(getResources().getColor(R.color.secondary_dark_text_color));

            categoryLayout.addView(checkBox);
            categoryLayout.addView(separator);
        }


    }

    @Override
    public void update(Observable observable, Object data) {

        if (observable instanceof ConfigurationManager){

            if (ModuleModel.get(moduleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                categories = VenueCategoryModel.getByModuleId(moduleId);
                // Clearing the filters and views before addCategories forces fresh items from the
                // reloaded categories, so the user's checks are replaced by each category's stored
                // visibility.
                categoryFilters.clear();
                categoryLayout.removeAllViews();
                addCategories();

            }
        }
    }

    @Override
    public void onDestroy() {

        // This pairs with the addObserver call in onCreate, so the singleton stops notifying this
        // fragment once it is destroyed.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
