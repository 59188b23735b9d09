/*
 * Gives every screen fragment one check of whether it still shows.
 */
package us.elrotro.conferenceapp2.module;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens: tells whether the fragment still shows, so that work finishing late
 * leaves a screen that has gone alone.
 */
public class BaseFragment extends Fragment {

    public boolean isFragmentVisible() {
        // getView is null before the view is created and after it is destroyed, which isAdded
        // alone does not catch.
        return isAdded() && !isHidden() && !isRemoving() && getView() != null;
    }
}
