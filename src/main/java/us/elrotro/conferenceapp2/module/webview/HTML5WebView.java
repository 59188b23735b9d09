/*
 * Builds a WebView and a sibling container inside one wrapper FrameLayout, then installs a chrome
 * client that swaps between them. When the page asks for a custom view, such as full-screen video,
 * that view goes into the container, which is shown while the WebView is hidden. Hiding the custom
 * view reverses the swap. customView and customViewCallback are shared by both callbacks and hold
 * the single custom view shown at a time.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A WebView set up for HTML5 pages (JavaScript, DOM storage, zoom) inside a frame of its own. A
 * page that asks for full screen, such as an HTML5 video, is shown in place of the page until it
 * hides itself again. The fragment adds getLayout(), not the view itself, to its screen.
 */
public class HTML5WebView extends WebView {

    private FrameLayout layout;
    private FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        // The WebView becomes a child of this frame right here, so it already has a parent and
        // cannot be added to another layout; screens place getLayout() instead.
        layout = new FrameLayout(context);
        customViewContainer = new FrameLayout(context);
        customViewContainer.setVisibility(View.GONE);
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the container is drawn above the WebView; it stays GONE until a custom
        // view arrives.
        layout.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one custom view at a time: a second request is refused at once by telling
                // its own callback that it is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                customViewContainer.addView(view);
                customViewContainer.setVisibility(View.VISIBLE);
                HTML5WebView.this.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                if (customView == null) {
                    return;
                }
                customViewContainer.removeView(customView);
                customViewContainer.setVisibility(View.GONE);
                customView = null;
                // customView is cleared before this call, so the next onShowCustomView is
                // accepted.
                customViewCallback.onCustomViewHidden();
                HTML5WebView.this.setVisibility(View.VISIBLE);
            }
        });
    }

    public View getLayout() {
        return layout;
    }
}
