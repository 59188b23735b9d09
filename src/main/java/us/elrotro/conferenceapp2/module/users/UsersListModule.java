/*
 * A module that opens the users list screen. launch builds a UsersListFragment, passes it the
 * module id and a flag marking it as a module, and pushes it through the shared fragment manager
 * onto the back stack. The two constructors pass the type, or the fixed "users_list" tag, to the
 * base class. setFeature recognises only FEATURE_SAMPLE, which it adds to the base class's feature
 * collection.
 */
package us.elrotro.conferenceapp2.module.users;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;

public class UsersListModule extends BaseModule
{



    public static final String TAG = "users_list";


    /**
     * The only feature code setFeature accepts.
     */
    public static final int      FEATURE_SAMPLE                          = 100;


    /**
     * Allowed action modes.
     * key: String  action mode name
     * value: Integer  action mode as internally used
     */

    public static final Map<String, Integer> ALLOWED_ACTION_MODES;

    static {
        // "default", mapped to 0, is the only action mode allowed.
        Map<String, Integer> tempMap = new HashMap<>();
        tempMap.put("default", 0);
        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(tempMap);
    }

    public static final List<String> ALLOWED_FEATURES;

    static {
        // No feature names are allowed; the list is empty and cannot be modified.
        ALLOWED_FEATURES = Collections.unmodifiableList(new ArrayList<String>());
    }



    public UsersListModule(String type, String id, Map<String, String> params)
    {
        super(type, id, params);
    }


    public UsersListModule(String id, Map<String, String> params)
    {
        super(TAG, id, params);
    }



    @Override
    protected void prepareModule(String type)
    {
    
    }
    
    
    @Override
    protected void prepareModule()
    {
        // Rejects both a null and an empty id with a NullPointerException.
        if(id == null || id.equals("")) throw new NullPointerException("id cannot be null");
    }


    @Override
    public boolean launch() throws ModuleNotPreparedException
    {
        UsersListFragment fragment = new UsersListFragment();

        Bundle args = new Bundle();
        // UsersListFragment reads these argument keys to learn its module id and that it is
        // running as a module.
        args.putString("moduleId", id);
        args.putBoolean("usersListAsModule", true);
        fragment.setArguments(args);
        // The fragment's tag is also used as the back stack name, so that entry can be found by
        // name later.
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UsersListFragment.TAG, UsersListFragment.TAG);
        return true;
    }



    @Override
    public boolean setFeature(int feature)
    {

        switch(feature)
        {
            case FEATURE_SAMPLE:
                return setSampleFeature();

            default:
                // Any other feature code returns false and leaves the feature collection
                // unchanged.
                return false;
        }



    }


    private boolean setSampleFeature()
    {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }




}
