/*
 * Shows the event tied to a detected beacon in a dialog with no title bar and reports the button
 * tap back to the hosting activity. The static showDialog and show build the fragment with the
 * BeaconEvent parcelled into its arguments, and onViewCreated reads it back to fill in the title,
 * the description and the button label. The host context must implement
 * BeaconsDialogClickListener, because onAttach casts it to that type. The button forwards the
 * event there and then closes the dialog.
 */
package us.elrotro.conferenceapp2.module.beacons.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconModel;

public class BeaconDialogFragment extends DialogFragment {
    /**
     * Bundle key under which both static factories store the event and onViewCreated reads it
     * back.
     */
    private static final String KEY_BEACON_EVENT = "key_beacon_event";

    /**
     * Assigned in onAttach by casting the context, so a host that does not implement the interface
     * makes that cast throw ClassCastException.
     */
    private BeaconsDialogClickListener beaconsDialogClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        beaconsDialogClickListener = (BeaconsDialogClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_beacon, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are present only when the fragment was built by showDialog or show, and
        // the parcelled copy is rebuilt through BeaconEvent.CREATOR.
        final BeaconEvent beaconEvent = getArguments().getParcelable(KEY_BEACON_EVENT);

        ((CustomTextView) view.findViewById(R.id.fragment_dialog_beacon_title)).setText(beaconEvent.getTitle());
        ((CustomTextView) view.findViewById(R.id.fragment_dialog_beacon_description)).setText(beaconEvent.getDescription());


        TextView button = (CustomTextView) view.findViewById(R.id.fragment_dialog_beacon_button);
        button.setText(getButtonText(beaconEvent));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap neither forwards the event nor closes the dialog.
                if (beaconsDialogClickListener != null) {
                    beaconsDialogClickListener.onBeaconsDialogButtonClicked(beaconEvent);
                    dismiss();
                }
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does after this method returns, so the title bar is removed here.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The size is applied after super.onStart, once the dialog is showing. The width comes
        // from a dimension resource and the height wraps the content.
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.popup_beacon_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Compares the action type with the standard constant, ignoring case. For example, "Standard"
     * gives the ok label, while "survey" or "partners" give the see-details label.
     */
    private String getButtonText(BeaconEvent event) {
        int res;
        if (event.getActionType().equalsIgnoreCase(BeaconEvent.Type.standard.name())) {
            res = R.string.ok;
        } else {
            res = R.string.see_details;
        }
        return getString(res);
    }

    /**
     * Returns early when no beacon matches the name or when containsShown reports its id/uuid
     * pair, and does nothing when the beacon has no event. The pair is passed to updateShown
     * before the dialog is shown, and the name becomes the fragment tag.
     */
    public static void showDialog(FragmentManager fragmentManager, String name) {
        BeaconModel beacon = BeaconDbHelper.getBeacon(name);
        if (beacon == null || BeaconDbHelper.containsShown(beacon.getId(), beacon.getUuid()))
            return;

        BeaconEvent event = BeaconDbHelper.getEvent(beacon.getId());

        if (event != null) {
            BeaconDbHelper.updateShown(beacon.getId(), beacon.getUuid());

            BeaconDialogFragment fragment = new BeaconDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable(KEY_BEACON_EVENT, event);
            fragment.setArguments(args);
            fragment.show(fragmentManager, name);
        }
    }

    /**
     * Skips the containsShown and updateShown steps. The dialog appears only if the event's beacon
     * id resolves to a stored beacon, and that beacon's uuid becomes the fragment tag.
     */
    public static void show(FragmentManager fragmentManager, BeaconEvent event) {
        if (event == null)
            return;

        BeaconModel beaconModel = BeaconDbHelper.getBeaconById(String.valueOf(event.getBeaconId()));
        if (beaconModel != null) {
            BeaconDialogFragment fragment = new BeaconDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_BEACON_EVENT, event);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, beaconModel.getUuid());
        }
    }


    /**
     * Implemented by the host activity, which receives the event whose dialog button was tapped
     * just before the dialog is dismissed.
     */
    public interface BeaconsDialogClickListener {
        void onBeaconsDialogButtonClicked(BeaconEvent beaconEvent);
    }
}
