/*
 * Screen shown for a survey with nothing to fill in: it titles the action bar with the survey's
 * name and shows an image tinted with the app's secondary color. The steps depend on order:
 * onCreate reads the arguments, loads the survey and picks the color; onCreateView inflates the
 * layout and finds the image; onActivityCreated then uses both to set the masked drawable. The
 * fragment registers with ConfigurationManager in onCreate and unregisters in onDestroy. While
 * registered, it shows a deleted-content dialog if its module disappears after a configuration
 * change.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meetingapplication.play.R;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;

public class SurveyEmptyFragment extends BaseNormalFragment implements Observer {

    public static final String TAG = SurveyEmptyFragment.class.getName();

    private boolean isSingle = false;
    private ImageView emptyIv;
    private String surveyId;

    private int color;
    private SurveyModel survey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigurationManager.getInstance().addObserver(this);

        // Reads "survey_id" and "is_single"; with no arguments, surveyId stays null and isSingle
        // stays false.
        if (getArguments() != null) {
            this.surveyId = getArguments().getString("survey_id");
            this.isSingle = getArguments().getBoolean("is_single");
        }

        if (!isSingle) {
            this.actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        }

        // The survey must exist locally, because its name is read on the next line.
        this.survey = SurveyModel.get(this.surveyId);

        this.actionBarHelper.setTitle(this.survey.getName());

        ConfigModel cfgModel = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

        // The app config's secondary color is used when a config row exists; otherwise a fixed hex
        // color is used. Color.parseColor throws IllegalArgumentException on a string it cannot
        // parse.
        if(cfgModel != null){
            color = Color.parseColor(cfgModel.getSecondaryColor());
        } else {
            color = Color.parseColor("#119dda");
        }

        this.setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setBackground needs API 16 (Jelly Bean); older devices get the same masked drawable
        // through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.emptyIv.setBackground(GraphicsUtils.maskingImageDrawable(getResources(), R.drawable.droid_checkbox_details, R.drawable.droid_checkbox_maska, color));
        } else {
            this.emptyIv.setBackgroundDrawable(GraphicsUtils.maskingImageDrawable(getResources(), R.drawable.droid_checkbox_details, R.drawable.droid_checkbox_maska, color));
        }

    }


    @Override
    public void update(Observable observable, Object data) {

        // Reacts only to ConfigurationManager notifications. It shows the dialog when the module
        // for mModuleId can no longer be loaded.
        if (observable instanceof ConfigurationManager) {

            ModuleModel module = ModuleModel.get(this.mModuleId);

            if (module == null) {

                UIUtils.showContentDeletedDialog();

            }

        }

    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the manager from keeping a reference to this fragment and
        // notifying it after it is destroyed.
        ConfigurationManager.getInstance().deleteObserver(this);

        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_empty_fragment_layout, container, false);

        this.emptyIv = (ImageView)view.findViewById(R.id.empty_image);

        return view;

    }

}
