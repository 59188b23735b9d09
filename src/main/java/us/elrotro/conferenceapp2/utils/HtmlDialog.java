/*
 * Creates the dialog through newInstance, which stores the HTML in the fragment's arguments so it
 * survives the fragment being recreated. onCreateView then builds a plain WebView and loads that
 * text.
 */
package us.elrotro.conferenceapp2.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

/**
 * Dialog that shows an HTML text, such as a challenge's instructions.
 */
public class HtmlDialog extends DialogFragment {

    private static final String KEY_HTML = "key_html";

    /**
     * Use this instead of the constructor: the arguments bundle is what the system restores when
     * it recreates the fragment.
     */
    public static HtmlDialog newInstance(String html) {
        HtmlDialog dialog = new HtmlDialog();
        Bundle args = new Bundle();
        args.putString(KEY_HTML, html);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature must run before the dialog's content is set, which DialogFragment
            // does after onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        WebView webView = new WebView(getActivity());
        // With no base URL, relative links and images in the HTML do not resolve; missing HTML
        // shows an empty page.
        webView.loadDataWithBaseURL(null, getArguments().getString(KEY_HTML, ""), "text/html", "UTF-8", null);
        return webView;
    }
}
