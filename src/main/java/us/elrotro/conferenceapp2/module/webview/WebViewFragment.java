/*
 * Shows one category's content, either a web address or an HTML string, in an HTML5WebView, and
 * hands links tapped inside it to other apps or modules. Arguments read in onCreate give the
 * content, the category id used for the title, and whether the page stands alone. onCreateView
 * builds the web view and its client, and onActivityCreated either restores saved web-view state
 * or loads the content. ConfigurationManager updates reload the content, or show a deleted-content
 * dialog if the module is gone, and after onDetach drops the web view, update and
 * onSaveInstanceState check it for null.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meetingapplication.play.R;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class WebViewFragment extends BaseNormalFragment implements Observer {

    public final static String TAG = WebViewFragment.class.getName();
    public final static String EXTRA_IS_SINGLE_WEBVIEW = "single_webview";
    public final static String EXTRA_WEBVIEW_CONTENT = "webview_content";
    public final static String EXTRA_WEBVIEW_CATEGORY_ID = "webview_category_id";

    HTML5WebView webView;

    private String categoryId;
    private String content;
    /**
     * Set from the arguments; when false the action bar gets the app-icon left mode, as for pages
     * opened from the category list.
     */
    private boolean isSingle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationManager.getInstance().addObserver(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSingle = bundle.getBoolean(EXTRA_IS_SINGLE_WEBVIEW);
            categoryId = bundle.getString(EXTRA_WEBVIEW_CATEGORY_ID);
            content = bundle.getString(EXTRA_WEBVIEW_CONTENT);
        }
        if (!isSingle) {
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        }
        // The title is set only if the category row still exists; with no row the action bar title
        // is left as it is.
        WebViewCategoryModel webViewCategory = WebViewCategoryModel.get(categoryId);
        if (webViewCategory != null) {
            actionBarHelper.setTitle(webViewCategory.getName());
        }
        setHasOptionsMenu(true);
        MenuModel menuModel = MenuModel.getByModuleId(mModuleId);
        // An empty label is logged when the module has no menu entry.
        AnalyticsTrackers.getInstance().logScreen("WebViews - " + (menuModel != null ? menuModel.getLabel() : ""));
        AnalyticsTrackers.getInstance().logEvent("WebViews - WebView", menuModel != null ? menuModel.getLabel() : "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        webView = new HTML5WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every link keeps the web view from navigating by itself. Each
                // link is sent to showWebContent when the network is available, or answered with a
                // not-available dialog when it is not.
                actionBarHelper.showActionBarProgress();
                if (NetworkUtils.isNetworkAvailable()) {
                    // While the current page's URL contains a fixed path, the page's own URL is
                    // handed on instead of the tapped link.
                    if (view.getUrl().contains("conference-event.example/welcome/invitation")) {
                        showWebContent(view.getUrl());
                    } else {
                        showWebContent(url);
                    }
                } else {
                    UIUtils.showOkDialogWithText(WebViewFragment.this.getString(R.string.webviews_page_not_available));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                actionBarHelper.hideActionBarProgress();
                super.onPageFinished(view, url);
            }
        });
        return webView.getLayout();
    }

    private void showWebContent(String url) {
        if (url.startsWith("mailto:")) {
            MailTo mt;
            try {
                mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                // The message/rfc822 type targets e-mail apps.
                i.setType("message/rfc822");
                startActivity(i);
            } catch (ParseException e) {
            } catch (ActivityNotFoundException e) {
                UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
            }
        } else if (url.startsWith("tel:")) {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                startActivity(phoneIntent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
            }
        } else if (url.startsWith("ma://")) {
            ModuleManager.getInstance().launchModuleAndFindSelection(url.substring(5));
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the web view's history so onActivityCreated can restore it instead of loading
            // the content again.
            webView.saveState(outState);
        }
    }

    @Override
    public void onDetach() {
        // Hides the view and clears its cache, disk files included, before dropping the reference;
        // the null lets update and onSaveInstanceState skip the web view.
        webView.setVisibility(View.GONE);
        webView.clearCache(true);
        webView = null;
        actionBarHelper.hideActionBarProgress();
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A WebView state saved in the bundle is restored, so content is not reloaded
        // over it.
        if (bundle != null && webView.restoreState(bundle) != null) {
            // History restored from the saved bundle.
        } else {
            // With no restorable state, the content argument decides how to load. A valid URL is
            // loaded as an address, anything else as HTML with no base URL, and a null content
            // shows the not-available dialog.
            if (content != null) {
                if (URLUtil.isValidUrl(content)) {
                    // Addresses ending in pdf, ignoring case, are loaded through an embedded
                    // online document viewer with the address appended; a file named guide.PDF,
                    // for example, takes this path.
                    if (content.toLowerCase().endsWith("pdf")) {
                        webView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + content);
                    } else {
                        webView.loadUrl(content);
                    }
                } else {
                    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }
            } else {
                UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                if (content != null && webView != null) {
                    // Uses the same loading rules as onActivityCreated, except that
                    // WebViewModule.isUrl decides whether the content is an address.
                    if (WebViewModule.isUrl(content)) {
                        if (content.toLowerCase().endsWith("pdf")) {
                            webView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + content);
                        } else {
                            webView.loadUrl(content);
                        }
                    } else {
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }

                } else {
                    UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
