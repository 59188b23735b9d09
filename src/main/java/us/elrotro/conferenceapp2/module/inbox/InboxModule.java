/*
 * Opens the inbox after authorisation. launch copies selected actionParams into a map for an
 * AuthorisationModule and may give it a push action built from action_id and user_id. It registers
 * a listener and then launches the module. The listener builds an InboxFragment with the module
 * id, an inboxAsModule flag and the raw user_id, pushes it with animation, and then sets launched.
 */
package us.elrotro.conferenceapp2.module.inbox;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.networking.private_messages.InboxFragment;

public class InboxModule extends BaseModule {

    public static final String TAG = "inbox";
    public static final int FEATURE_SAMPLE = 100;

    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    static {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put("default", 0);
        // a mapping for each mode of this module

        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);
    }

    public static final List<String> ALLOWED_FEATURES;
    static {
        List<String> list = new ArrayList<String>();
        // list of allowed features

        ALLOWED_FEATURES = Collections.unmodifiableList(list);
    }

    public InboxModule(String tag, String id, Map<String, String> ap) {
        super(tag, id, ap);
    }

    /**
     * Uses the fixed TAG as the tag.
     */
    public InboxModule(String id, Map<String, String> ap) {
        super(TAG, id, ap);
    }

    @Override
    protected void prepareModule(){
        // An empty id is rejected the same way as null.
        if (id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {

        Map<String, String> map = new HashMap<String, String>();

        if(actionParams.get("menuType") != null) {
            String isMenuType = actionParams.get("menuType");
            if (isMenuType.equals("true")) {
                // Only the exact value "true" is passed on as is_menu_type.
                map.put("is_menu_type", "true");
            }
        }

        if(actionParams.get("user_id")!=null){
            // A user_id of "0" is left out of the authorisation map.
            if(!actionParams.get("user_id").equals(String.valueOf(0))){
                map.put("user_id", actionParams.get("user_id"));
            }
        }

        if (actionParams.get("menu_row_position") != null) {
            String menuTabPosition = actionParams.get("menu_row_position");
            map.put("menu_row_position", menuTabPosition);
        }

        // "default" is always set to "1".
        map.put("default","1");

        final AuthorisationModule authorisationModule = new AuthorisationModule(tag, id, map);

        // A push action is set only when both action_id and user_id are present.
        if(actionParams.containsKey("action_id") && actionParams.containsKey("user_id")) {
            // An action_id that starts with "m/" is used as it is. Otherwise its second slash
            // segment is combined with user_id: for example, "x/55" and "7" give "m/4336/55/7". An
            // action_id with no slash makes split return one element, so [1] throws
            // ArrayIndexOutOfBoundsException.
            if (actionParams.get("action_id").startsWith("m/")) {
                authorisationModule.setPushAction(actionParams.get("action_id"));
            } else {
                authorisationModule.setPushAction("m/4336/" + actionParams.get("action_id").split("/")[1] + "/" + actionParams.get("user_id"));
            }
        }

        // The listener must be registered before authorisationModule.launch() so that it receives
        // the finish callback.
        authorisationModule.prepareModule(new ModuleListener() {
            @Override
            public void onModuleActionFinished() {
                InboxFragment inboxFragment = new InboxFragment();

                Bundle bundle = new Bundle();
                bundle.putString("moduleId", id);
                bundle.putBoolean("inboxAsModule", true);
                // The raw user_id is passed on, including "0", which was kept out of the
                // authorisation map.
                bundle.putString("user_id", actionParams.get("user_id"));

                inboxFragment.setArguments(bundle);


                // launch the fragment
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(inboxFragment, InboxFragment.TAG, InboxFragment.TAG);
                launched = true;
            }
        });
        authorisationModule.launch();
        // Returns before authorisation finishes, so launched is still false at this point.
        return true;
    }

    @Override
    public boolean setFeature(int feature){
        switch (feature){
            case FEATURE_SAMPLE:
                return setSampleFeature();
        }
        return false;
    }

    private boolean setSampleFeature() {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }

    @Override
    protected void prepareModule(String baseUrl) {

    }
}
