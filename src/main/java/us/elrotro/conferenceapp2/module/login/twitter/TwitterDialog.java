/*
 * Shows the Twitter authorization page in a WebView dialog, reads the verifier code that page
 * displays, and turns it into a SocialMediaUser that is posted on the event bus and sent on to the
 * app's social-connect task. When no request token is passed in, one is fetched first with
 * GetTwitterTokenAsyncTask. When a page finishes loading at the bare authorize address, injected
 * JavaScript hands the body HTML through the HTMLOUT bridge to MyJavaScriptClient, which extracts
 * the code and runs GenerateAccountWithOauthTask. The caller's ProgressDialog is shown or
 * dismissed at each of these steps, and the dialog cancels itself once the account step ends.
 */
package us.elrotro.conferenceapp2.module.login.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import twitter4j.User;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.login.AuthenticationResult;
import us.elrotro.conferenceapp2.module.login.AuthorizationCompletedEvent;
import us.elrotro.conferenceapp2.module.login.LoginType;
import us.elrotro.conferenceapp2.module.login.SocialConnectAsyncTask;
import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterDialog extends Dialog {
    private String twToken;
    private WebView webView;
    private Context context;
    private ProgressDialog mProgressDialog;
    private Activity activity;
    private SocialConnectAsyncTask mSocialConnectAuthTask = null;

    public TwitterDialog(Context context, ProgressDialog mProgressDialog, String twToken) {
        super(context);
        this.context = context;
        this.mProgressDialog = mProgressDialog;
        this.twToken = twToken;
        // The context must be an Activity, since any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_twitter_dialog);
        generateTwitter();
    }

    private void generateTwitter() {
        webView = (WebView) findViewById(R.id.webkitWebView);
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        // The name HTMLOUT must match the window.HTMLOUT reference in the script that
        // onPageFinished loads.
        webView.addJavascriptInterface(new MyJavaScriptClient(), "HTMLOUT");
        // An empty token is handled like null, so a new request token is fetched.
        if (twToken == null || twToken.equals("")) {
            GetTwitterTokenAsyncTask task = new GetTwitterTokenAsyncTask();
            task.setActivity(activity);
            task.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    // The task passes null when no token could be obtained, and that case closes
                    // the dialog and shows the connection-problem message.
                    twToken = (String) result;
                    if (twToken != null) {
                        webView.loadUrl("https://api.twitter.com/oauth/authorize?" + "force_login=true&" + "oauth_token=" + twToken);
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        cancel();
                        Toast.makeText(context, context.getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            webView.loadUrl("https://api.twitter.com/oauth/authorize?" + "force_login=true&" + "oauth_token=" + twToken);
        }
    }

    private void connectToSocial(SocialMediaUser user, boolean checkAgenda) {
        mSocialConnectAuthTask = new SocialConnectAsyncTask(user);
        // The result is cast to AuthenticationResult and posted as a sticky event, so subscribers
        // that register later still receive it.
        mSocialConnectAuthTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                AuthenticationResult model = (AuthenticationResult) result;
                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(model));
            }
        });
    }

    public class MyJavaScriptClient {
        @JavascriptInterface
        public void obtain(String html) {
            // Example: for a body containing "<code>1234567</code>", the text after the six
            // characters of "<code>" is cut at "</code>", which gives "1234567". When no "<code>"
            // appears, only the progress dialog is closed.
            int start = html.indexOf("<code>");
            if (start != -1) {
                html = html.substring(start + 6);
                String result = html.substring(0, html.indexOf("</code>") - 0);

                try {
                    // get() makes the bridge thread wait until doInBackground has produced its
                    // user. Only then is the progress dialog dismissed.
                    new GenerateAccountWithOauthTask().execute(result).get();
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                    Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                    mProgressDialog.dismiss();
                }

            } else {
                mProgressDialog.dismiss();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished page closes the progress dialog. Only a URL exactly equal to the
            // authorize address with no query reopens it and reads the code. The first load ends
            // at "...authorize?force_login=true&oauth_token=...", which does not match, so nothing
            // is read from that page.
            mProgressDialog.dismiss();
            if (url.equals("https://api.twitter.com/oauth/authorize")) {
                // The progress dialog is not shown while the main activity is gone or in the
                // background.
                if (MainFragmentActivity.getActivity() != null && !MainFragmentActivity.isInBackground()) {
                    mProgressDialog.show();
                }
                // Sends the page body to the bridge's obtain method, which is the only way the
                // dialog sees the code.
                webView.loadUrl("javascript:window.HTMLOUT.obtain(document.body.innerHTML);");
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // The certificate is not trusted, so the sign-in page is not loaded; the dialog closes
            // as when no request token could be obtained.
            handler.cancel();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            TwitterDialog.this.cancel();
            Toast.makeText(context, context.getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
        }
    }

    private class GenerateAccountWithOauthTask extends AsyncTask<String, Void, twitter4j.User> {
        @Override
        protected twitter4j.User doInBackground(String... params) {
            TwitterHelper helper = new TwitterHelper(activity);
            String oauthCode = params[0];

            // Any failure, such as a rejected code or a network error, yields null and takes the
            // error branch in onPostExecute.
            try {
                return helper.generateAccountWithOauth(oauthCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(twitter4j.User result) {
            SocialMediaUser user = null;
            if (result != null) {
                AnalyticsTrackers.getInstance().logEvent("Query Connect Social Twitter", "OK");
                // The bigger profile image URL fills both image fields, and the same constant 2 is
                // passed as in TwitterLoginHelper's logout user.
                user = new SocialMediaUser(String.valueOf(result.getId()), "https://twitter.com/" + result.getScreenName(), result.getName(), result.getBiggerProfileImageURL(), result.getBiggerProfileImageURL(), "", "", "", 2, result.getFollowersCount(), result.getURL(), false);
                connectToSocial(user, true);
            } else {
                AnalyticsTrackers.getInstance().logEvent("Query Connect Social Twitter", "Error");
            }
            // Posted for both outcomes, with a null user on failure, so subscribers learn that the
            // flow ended either way.
            EventBus.getDefault().postSticky(new SocialMediaConnectedEvent(user, LoginType.LINKEDIN_LOGIN));
            // Closes the dialog whether or not an account was produced.
            TwitterDialog.this.cancel();
        }
    }
}
