/*
 * Shows the app's about screen: contact mail, website, social links, app version and a star
 * rating. setUpViews wires each view to an action. Most actions start an external activity through
 * an Intent and show a toast when it cannot be started. Choosing a rating opens one of two dialogs
 * based on the star count. When the network is up, it also sends the rating to the server through
 * RateAppAsyncTask. The last created instance is kept in a static context field for getContext.
 */
package us.elrotro.conferenceapp2.mother;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomStarRatingBar;
import us.elrotro.conferenceapp2.module.aboutus.AboutUsFragment;
import us.elrotro.conferenceapp2.module.aboutus.RateAppAsyncTask;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;

public class MotherAboutActivity extends BaseActivity {

    public static final String TAG = AboutUsFragment.class.getName();

    /**context of the last created instance of this activity*/
    private static Context context;

    //View elements
    private ImageView fbSocialIv;
    private ImageView twSocialIv;
    private ImageView lnSocialIv;
    private ImageView gplusSocialIv;
    private TextView mailTv;
    private TextView websiteTv;

    private TextView versionTv;
    private View versionLayout;
    private CustomStarRatingBar ratingStars;

    /**
     * Holds the most recent rating upload; each new rating replaces it with a new task.
     */
    private RateAppAsyncTask rateTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus_activity_layout);

        getActionBar().setIcon(R.drawable.logo_ma_small);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        // Stores this instance as the static context before the views are set up.
        setContext(this);

        setUpViews();
    }

    private void setUpViews() {

        // Find layout views
        ratingStars = (CustomStarRatingBar) findViewById(R.id.ratingstars);
        fbSocialIv = (ImageView) findViewById(R.id.fb_social);
        twSocialIv = (ImageView) findViewById(R.id.tw_social);
        lnSocialIv = (ImageView) findViewById(R.id.ln_social);
        gplusSocialIv = (ImageView) findViewById(R.id.gplus_social);
        mailTv = (TextView) findViewById(R.id.mail);
        websiteTv = (TextView) findViewById(R.id.website);
        versionTv = (TextView) findViewById(R.id.version);
        versionLayout = findViewById(R.id.version_layout);

        // Set star rating color
        ratingStars.setStarColor(getResources().getColor(R.color.meetingapp_color));

        // Star rating click listener
        ratingStars.setOnRatingBarChangeListener(new CustomStarRatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(CustomStarRatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated to an int, not rounded. For example, 3.5 stars
                // gives 3 and the dialog without rating, while 4.0 gives 4 and the store dialog.
                int minimRatingStars = (int) rating;
                if (minimRatingStars > 3) {
                    //offer to rate in store
                    showDialogWithRating();
                } else {
                    showDialogWithoutRating();
                }

                // The rating is sent whichever dialog was shown. Without a network only a toast
                // appears and nothing is sent.
                if (NetworkUtils.isNetworkAvailable()) {
                    rateTask = new RateAppAsyncTask(true, true);
                    rateTask.setRate(minimRatingStars);
                    // No listener is passed, so nothing here reacts to the upload's result.
                    rateTask.executeTask((AsyncTaskListener)null);
                } else {
                    Toast.makeText(MotherAboutActivity.this, getString(R.string.common_no_internet_txt), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //apply colored string to mail text view
        mailTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), getResources().getColor(R.color.meetingapp_color)));
        mailTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The address is whatever the mail text view shows; any failure to start a
                    // mail activity shows the mail error toast.
                    String mail = mailTv.getText().toString();
                    Intent ei = new Intent(Intent.ACTION_SEND);
                    ei.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                    // The message/rfc822 type asks for apps that handle mail messages.
                    ei.setType("message/rfc822");
                    startActivity(ei);
                } catch (Exception e) {
                    Toast.makeText(MotherAboutActivity.this, getString(R.string.common_mail_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //apply colored string to website text view
        websiteTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), getResources().getColor(R.color.meetingapp_color)));
        websiteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String site = websiteTv.getText().toString();
                showPage(site);
            }
        });

        //open facebook link of event
        fbSocialIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // open facebook page
                showPage(getString(R.string.ma_social_facebook_link));
            }
        });

        //open twitter link of event
        twSocialIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPage(getString(R.string.ma_social_twitter_link));
            }
        });

        gplusSocialIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPage(getString(R.string.ma_social_gplus_link));
            }
        });
        //open linked in link of event
        lnSocialIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPage(getString(R.string.ma_social_linkedin_link));
            }
        });

        // The version row shows the installed versionName; when the package info cannot be found,
        // the whole row is hidden.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionTv.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog which shows if rating is minorly than mimim for publish application
     */
    protected void showDialogWithoutRating() {
        // Two buttons: the first only cancels the dialog, the second opens the suggestion mail.
        UIUtils.showCustomDialog(
                this,
                null,
                getString(R.string.aboutus_dialog_without_rating_msg),
                R.string.aboutus_later_button,
                R.string.aboutus_send_sugestion_button,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // cancel dialog
                        dialog.cancel();
                    }
                },
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        sendSuggestion();
                    }
                },
                true);
    }

    /**
     * Dialog for rating which shows if rating is greater than minim for pushing app to market
     */
    private void showDialogWithRating() {
        // Three buttons, each of which closes the dialog: rate in the store, send a suggestion, or
        // later.
        UIUtils.showCustomDialog(
                this,
                null,
                getString(R.string.aboutus_dialog_with_rating_msg),
                R.string.aboutus_rate_button,
                R.string.aboutus_send_sugestion_button,
                R.string.aboutus_later_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateInGooglePlay();
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendSuggestion();
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                true);
    }

    /**
     * Method for starting mail client with already written the name of application and to whom to send
     */
    private void sendSuggestion() {
        // The subject is the app name and the address comes from the mail text view, so the
        // suggestion goes to the address shown on screen.
        String appName = getString(com.wafel.skald.R.string.app_name);
        String destinationMail = mailTv.getText().toString();

        Intent intentEmail = new Intent(Intent.ACTION_SEND);
        intentEmail.setType("message/rfc822");
        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { destinationMail });
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, appName);
        try {
            // A chooser lets the user pick the mail app; when no app can take the intent, the mail
            // error toast is shown.
            startActivity(Intent.createChooser(intentEmail, getString(R.string.aboutus_send_suggestion)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(MotherAboutActivity.this, getString(R.string.common_mail_error), Toast.LENGTH_SHORT).show();
        }
    }

    //Starts intent for redirecting user to application store from where this application can be found
    private void rateInGooglePlay() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.aboutus_app_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method for openning external website
     * @param site website for opening ( ex. google.com)
     */
    private void showPage(String site) {

        try {
            if (!site.startsWith("http://") && !site.startsWith("https://"))
               site = "http://" + site;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(site));
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
        }
    }

    //ACTIONBAR CALLBACK

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen; other items go to BaseActivity.
        if(id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Gets the context of the last created instance of this activity.
     */
    public static Context getContext() {
        // Returns null until an instance has run onCreate; after that, it returns the last created
        // instance.
        return context;
    }

    public static void setContext(Context context) {
        MotherAboutActivity.context = context;
    }
}
