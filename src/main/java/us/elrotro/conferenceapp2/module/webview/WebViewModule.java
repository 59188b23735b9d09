/*
 * Opens the web view screen for one module id. launch checks the id and looks up the module's web
 * view categories. With several categories it opens a list screen; otherwise it opens a single web
 * view screen carrying the content of the one category, or null when there are none. The chosen
 * fragment gets the features and module id as arguments and is pushed onto the back stack through
 * CustomFragmentManager.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

public final class WebViewModule extends BaseModule {
    public static final String TAG = "webviews";

    private String loadAction;

    /**
     * Maps an actionType value from actionParams to a mode number; "default" is the only key.
     */
    public static final Map<String, Integer> ALLOWED_ACTION_MODES;
    static {
        Map<String, Integer> modes = new HashMap<>();
        modes.put("default", 0);

        ALLOWED_ACTION_MODES = Collections.unmodifiableMap(modes);
    }

    //features
    public static final int FEATURE_SAMPLE = 100;
    public static final List<String> ALLOWED_FEATURES;
    static {
        List<String> modes = new ArrayList<>();

        ALLOWED_FEATURES = Collections.unmodifiableList(modes);
    }

    /**
     * id and actionParams are handed to BaseModule together with TAG.
     */
    public WebViewModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        // An empty id is rejected the same way as null.
        if(id == null || id.equals("")) {
            throw new NullPointerException("id cannot be null");
        }
    }

    @Override
    protected void prepareModule(String loadAction) {

    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        String actionType = actionParams.get("actionType");
        if(actionType != null && ALLOWED_ACTION_MODES.get(actionType) != null) {
            // the selected action mode is read but not used yet
            int action = ALLOWED_ACTION_MODES.get(actionType);
        }
        if(id == null || id.equals("")) {
            throw new ModuleNotPreparedException("id cannot be null");
        }

        Bundle extras = new Bundle();

        Fragment fragment;
        List<WebViewCategoryModel> categories = WebViewCategoryModel.getByModuleId(id);
        // Example: three categories open the list fragment; one category opens WebViewFragment
        // with its final content; zero categories open WebViewFragment with null content.
        if (categories.size() > 1) {
            fragment = new WebViewCategoryListFragment();
        } else {
            fragment = new WebViewFragment();
            extras.putBoolean("single_webview", true);
            String content = categories.size() == 1 ? categories.get(0).getFinalContent() : null;
            extras.putString("webview_content", content);
        }

        extras.putIntegerArrayList("features", features);

        extras.putString("moduleId", id);
        fragment.setArguments(extras);

        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        // launched is set only after the fragment has been handed to the manager.
        launched = true;
        return launched;
    }

    @Override
    public boolean setFeature(int featureId) {
        // Returns true only for FEATURE_SAMPLE, which is added to the feature list; any other id
        // is refused.
        switch (featureId) {
            case FEATURE_SAMPLE:
                return setSampleFeature();
            default:
                return false;
        }
    }

    private boolean setSampleFeature() {
        getFeatures().add(FEATURE_SAMPLE);
        return true;
    }

    public String getLoadAction() {
        return loadAction;
    }

    /**
     * The whole string must match: an optional http, https or ftp scheme, then a host of word-like
     * parts with at least one dot, then an optional path. Example: "example.com/page" matches and
     * "hello" does not. content must not be null.
     */
    public static boolean isUrl(String content) {
        String regex = "((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";

        return content.matches(regex);
    }
}
