/*
 * Hosts two tabs, meetings and invitations, for one appointments module and watches configuration
 * changes for that module's removal. The module id arrives either as a field set by
 * AppointmentsModule before the fragment is shown or from saved state. It is then forwarded to
 * both tab fragments as the moduleId argument. The fragment registers with ConfigurationManager in
 * onCreate and unregisters in onDestroy, so update is only delivered between those two calls.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meetingapplication.play.R;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class AppointmentsFragment extends BaseNormalFragment implements Observer {

    public static final String TAG = "us.elrotro.conferenceapp2.module.appointments.AppointmentsFragment";
    private FragmentTabHost mTabHost;
    public String mModuleId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A value already set directly by the launcher takes precedence. The saved bundle is
        // needed only after recreation, when the public field starts out null.
        if (bundle != null && mModuleId == null) {
            mModuleId = bundle.getString("moduleId");
        }
        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Business Matching - Business Matching");
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mModuleId is a plain field, so without this line it would be lost on recreation and
        // onCreate could not restore it.
        outState.putString("moduleId", mModuleId);
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.appointments_main_fragment);

        Bundle arguments = new Bundle();
        // Both tabs share this one bundle, so each child fragment receives the same moduleId.
        arguments.putString("moduleId", mModuleId);

        mTabHost.addTab(
                mTabHost.newTabSpec("APPOINTMENTS_MEETINGS").setIndicator(getResources().getString(R.string.appointments_meetings_tab)),
                MeetingsFragment.class, arguments);
        mTabHost.addTab(
                mTabHost.newTabSpec("APPOINTMENTS_INVITATIONS").setIndicator(getResources().getString(R.string.appointments_invitations_tab)),
                InvitationsFragment.class, arguments);

        return mTabHost;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every configuration change rechecks that the module still exists. If ModuleModel.get
        // returns null, the content-deleted dialog is shown.
        if(observable instanceof ConfigurationManager) {
            if(ModuleModel.get(mModuleId) == null){
                UIUtils.showContentDeletedDialog();
            }
        }
    }
}
