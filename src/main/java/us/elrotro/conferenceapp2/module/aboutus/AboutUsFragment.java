/*
 * Shows a conference's about screen: an HTML description, contact rows, social icons, a logo, a
 * star rating with feedback, and a second fixed "our" block of contact and social links plus the
 * installed version. onCreate loads the AboutUsModel for the app id and subscribes to
 * ConfigurationManager; onCreateView looks up the views and wires the feedback button;
 * onActivityCreated calls generateViews to fill or hide sections from the model, then wires the
 * rating bar and the "our" links. When the configuration changes, update reloads the model and
 * reruns generateViews, or shows a deleted-content dialog once the module is gone. Link clicks log
 * an analytics event and then start an intent through showPage, sendEmail or dialNumber.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomStarRatingBar;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceappdemo.BuildConfig;

public class AboutUsFragment extends BaseNormalFragment implements Observer {

	public static final String TAG = AboutUsFragment.class.getName();

	private ImageView logoIv;

	private TextView mailTv;
	private TextView phoneTv;
	private TextView websiteTv;

	private View universalContactLayout;
	private ImageView fbSocialIv;
	private ImageView twSocialIv;
	private ImageView gplusSocialIv;
	private ImageView lnSocialIv;
	private ImageView ytSocialIv;
	private ImageView instSocialIv;
	private WebView descriptonWV;

	private View contactLayout, emailLayout, phoneLayout, socialLayout, websiteLayout;
	private CustomStarRatingBar ratingStars;

	/**
	 * Kept as a field so onDestroy can cancel the last rating request still running.
	 */
	private RateAppAsyncTask rateTask;

	/**
	 * May be null when no model exists for the app id, in which case generateViews fills nothing.
	 */
	private AboutUsModel about;

	// Our
	private ImageView ourFbSocialIv;
	private ImageView ourTwSocialIv;
	private ImageView ourGplusSocialIv;
	private ImageView ourLnSocialIv;
	private TextView ourMailTv;
	private TextView ourWebsiteTv;
	private TextView ourVersionTv;
	private View versionLayout;
	private LinearLayout meetingAppBranding;

	private EditText feedbackEditText;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Paired with deleteObserver in onDestroy, so update stops being called once the fragment
		// is destroyed.
		ConfigurationManager.getInstance().addObserver(this);
		// Loaded by Constant.APP_ID rather than by mModuleId; update reloads it the same way.
		about = AboutUsModel.get(String.valueOf(Constant.APP_ID));
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		AnalyticsTrackers.getInstance().logScreen("About Us - About Us");
		super.onStart();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.aboutus_fragment_layout, container, false);

		universalContactLayout = v.findViewById(R.id.universal_contact_layout);

		ratingStars = (CustomStarRatingBar) v.findViewById(R.id.ratingstars);

		contactLayout = universalContactLayout.findViewById(R.id.contact_layout);
		emailLayout = universalContactLayout.findViewById(R.id.email_layout);
		phoneLayout = universalContactLayout.findViewById(R.id.phone_layout);
		socialLayout = universalContactLayout.findViewById(R.id.social_layout);
		websiteLayout = universalContactLayout.findViewById(R.id.website_layout);

		fbSocialIv = (ImageView) universalContactLayout.findViewById(R.id.fb_social);
		twSocialIv = (ImageView) universalContactLayout.findViewById(R.id.tw_social);
		lnSocialIv = (ImageView) universalContactLayout.findViewById(R.id.ln_social);
		gplusSocialIv = (ImageView) universalContactLayout.findViewById(R.id.gplus_social);
		ytSocialIv = (ImageView) universalContactLayout.findViewById(R.id.yt_social);
		instSocialIv = (ImageView) universalContactLayout.findViewById(R.id.inst_social);

		descriptonWV = (WebView) v.findViewById(R.id.description);

		mailTv = (TextView) universalContactLayout.findViewById(R.id.mail);
		phoneTv = (TextView) universalContactLayout.findViewById(R.id.phone);
		websiteTv = (TextView) universalContactLayout.findViewById(R.id.website);
		logoIv = (ImageView) v.findViewById(R.id.logo);

		// Ours
		ourFbSocialIv = (ImageView) v.findViewById(R.id.our_fb_social);
		ourTwSocialIv = (ImageView) v.findViewById(R.id.our_tw_social);
		ourLnSocialIv = (ImageView) v.findViewById(R.id.our_ln_social);
		ourGplusSocialIv = (ImageView) v.findViewById(R.id.our_gplus_social);
		ourMailTv = (TextView) v.findViewById(R.id.our_mail);
		ourWebsiteTv = (TextView) v.findViewById(R.id.our_website);
		ourVersionTv = (TextView) v.findViewById(R.id.our_version);
		versionLayout = v.findViewById(R.id.version_layout);
		meetingAppBranding = (LinearLayout) v.findViewById(R.id.meeting_app_branding);

		feedbackEditText = (EditText) v.findViewById(R.id.feedback_edittext);

		View sendButton = v.findViewById(R.id.send_feedback_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blank input is ignored: text is trimmed before the comparison, so "   " becomes
				// "" and nothing is sent.
				if (! Objects.equals(feedbackEditText.getText().toString().trim(), "")) {
					// The conference shown: the app's own, or the one chosen in a mother build.
					String confId = String.valueOf(Constant.APP_ID);

					// Runs with the conference id, the untrimmed feedback text and mModuleId. On
					// completion the toast appears whatever the result value is, but only while
					// the fragment still has a context; the field is then cleared.
					new SendFeedbackAsyncTask() {
						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							if (getContext() != null) {
								Toast.makeText(getContext(), "Feedback sent, thank you!", Toast.LENGTH_LONG).show();
							}
							feedbackEditText.setText("");

						}
					}.execute(confId, feedbackEditText.getText().toString(), mModuleId);
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after onCreateView, since it writes into the views looked up there.
		generateViews();

		ratingStars.setStarColor(getResources().getColor(R.color.main_app_color));
		ratingStars.setOnRatingBarChangeListener(new CustomStarRatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(CustomStarRatingBar ratingBar, float rating, boolean fromUser) {
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Vote", null);

				int iRating = (int) rating;
				// The float rating is truncated before the check, so 3.5 becomes 3 and gets the
				// dialog without the store button, while 4.0 gets the dialog that offers rating in
				// the store.
				if (iRating > 3) {
					showDialogWithRating();
				} else {
					showDialogWithoutRating();
				}

				// The dialog above is shown in every case; the rating is only posted while the
				// fragment is visible and a network is available, and offline the user gets the
				// internet-error toast instead.
				if (AboutUsFragment.this.isFragmentVisible()) {

					if (NetworkUtils.isNetworkAvailable()) {

						// Each new rating replaces the stored reference, so onDestroy only sees
						// the most recent task.
						rateTask = new RateAppAsyncTask(true, true);
						rateTask.setContext(getActivity());
						rateTask.setRate(iRating);
						rateTask.executeTask((AsyncTaskListener) null);

					} else {
						Toast.makeText(getActivity(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		ourMailTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(),
				(int)getResources().getColor(R.color.meetingapp_color)));

		ourMailTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Our Contact Click", "Email");
				sendEmail(ourMailTv.getText().toString());
			}

		});
		ourWebsiteTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), (int)getResources().getColor(R.color.meetingapp_color)));

		ourWebsiteTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Our Contact Click", "Website");
				showPage(ourWebsiteTv.getText().toString());
			}

		});

		setUpOurSocialButtons();

		// Looks up this app's own package; if the lookup throws NameNotFoundException the whole
		// version row is hidden instead of showing an empty value.
		try{
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			ourVersionTv.setText(packageInfo.versionName);
		} catch(PackageManager.NameNotFoundException x){
			versionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each empty model field hides its own row, and a whole section is hidden when all of its
	 * fields are empty. Views are only switched to GONE here, never back to VISIBLE, so a rerun
	 * from update leaves earlier-hidden rows hidden. Click listeners are attached on each run,
	 * replacing the previous ones, and nothing at all is done when about is null.
	 */
	private void generateViews(){
		if(about != null){
			if( ! about.getAbout().equals("")){
				descriptonWV.setWebChromeClient(new WebChromeClient());
				descriptonWV.getSettings().setJavaScriptEnabled(true);
				// loadData needs '%' and '#' escaped. '%' is replaced first: doing '#' first would
				// turn "#" into "%23" and then into "%2523". Example: "50% #1" becomes "50%25
				// %231".
				descriptonWV.loadData(about.getAbout().replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", "utf-8");
			} else{
				descriptonWV.setVisibility(View.GONE);
			}

			// YouTube and Instagram are not part of this test, so with only those two set the
			// section stays visible and the other icons are hidden one by one in
			// setUConferencepSocialButtons.
			if(about.getTwitterUrl().equals("") && about.getFacebookUrl().equals("") && about.getLinkedinUrl().equals("")
					&& about.getGooglePlusUrl().equals("")){
				socialLayout.setVisibility(View.GONE);
			}

			// The contact section is hidden only when email, phone and website are all empty.
			if(about.getEmail().equals("") && about.getPhone().equals("") && about.getWebsite().equals("")){
				contactLayout.setVisibility(View.GONE);
			}

			if( ! about.getEmail().equals("")){
				mailTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), (int)getResources().getColor(R.color.main_app_color)));
				mailTv.setText(about.getEmail());
			} else{
				emailLayout.setVisibility(View.GONE);
			}

			if( ! about.getPhone().equals("")){
				phoneTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), (int)getResources().getColor(R.color.main_app_color)));
				phoneTv.setText(about.getPhone());
			} else{
				phoneLayout.setVisibility(View.GONE);
			}

			if( ! about.getWebsite().equals("")){
				websiteTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), (int)getResources().getColor(R.color.main_app_color)));
				websiteTv.setText(about.getWebsite());
			} else{
				websiteLayout.setVisibility(View.GONE);
			}

			// With an empty URL the logo view keeps whatever the layout gives it; imageLoader and
			// options are inherited fields.
			if( ! about.getLogoUrl().equals("")){
				imageLoader.displayImage(about.getLogoUrl(), logoIv, options, new AnimateImageDisplayListener(false));
			}

			// Relies on about being non-null, which the enclosing check guarantees.
			setUConferencepSocialButtons();

			mailTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v){
					AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Contact Click", "Email");
					// Reads the address back from the TextView, so the click acts on the text set
					// above.
					sendEmail(mailTv.getText().toString());
				}

			});

			phoneTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v){
					AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Contact Click", "Phone");
					dialNumber(phoneTv.getText().toString());
				}

			});

			websiteTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v){
					AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Contact Click", "Website");
					String website = websiteTv.getText().toString();

					showPage(website);
				}

			});

			// White-label builds hide the branding block; other builds make it visible explicitly.
			if(BuildConfig.IS_WHITE_LABEL){
				meetingAppBranding.setVisibility(View.GONE);
			} else{
				meetingAppBranding.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Targets come from string resources, not from the model, so these links work even when about
	 * is null.
	 */
	private void setUpOurSocialButtons(){

		ourFbSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Our Social Click", "Facebook");
				showPage(getString(R.string.ma_social_facebook_link));
			}
		});

		ourTwSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Our Social Click", "Twitter");
				showPage(getString(R.string.ma_social_twitter_link));
			}
		});

		ourGplusSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Our Social Click", "GPlus");
				showPage(getString(R.string.ma_social_gplus_link));
			}
		});

		ourLnSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Our Social Click", "LinkedIn");
				showPage(getString(R.string.ma_social_linkedin_link));
			}
		});
	}

	/**
	 * Listeners are set on every icon, including hidden ones; a GONE view cannot be clicked, so
	 * only icons with a URL respond.
	 */
	private void setUConferencepSocialButtons(){
		// Social media
		if(about.getFacebookUrl().equals("")){
			fbSocialIv.setVisibility(View.GONE);
		}

		if(about.getTwitterUrl().equals("")){
			twSocialIv.setVisibility(View.GONE);
		}

		if(about.getGooglePlusUrl().equals("")){
			gplusSocialIv.setVisibility(View.GONE);
		}

		if(about.getLinkedinUrl().equals("")){
			lnSocialIv.setVisibility(View.GONE);
		}

		if(about.getYoutubeUrl().equals("")){
			ytSocialIv.setVisibility(View.GONE);
		}

		if(about.getInstagramUrl().equals("")){
			instSocialIv.setVisibility(View.GONE);
		}

		fbSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Social Click", "Facebook");
				showPage(about.getFacebookUrl());
			}
		});
		twSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Social Click", "Twitter");
				showPage(about.getTwitterUrl());
			}
		});
		gplusSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Social Click", "GPlus");
				showPage(about.getGooglePlusUrl());
			}
		});

		lnSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Social Click", "LinkedIn");
				showPage(about.getLinkedinUrl());
			}
		});

		ytSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Social Click", "Youtube");
				showPage(about.getYoutubeUrl());
			}
		});

		instSocialIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				AnalyticsTrackers.getInstance().logEvent("About Us - About Us - Event Social Click", "Instagram");
				showPage(about.getInstagramUrl());
			}
		});
	}

	/**
	 * Two buttons: "later" cancels the dialog and "send suggestion" opens the email chooser.
	 */
	protected void showDialogWithoutRating(){
		UIUtils.showCustomDialog(getActivity(), null, getString(R.string.aboutus_dialog_without_rating_msg),
				R.string.aboutus_later_button, R.string.aboutus_send_sugestion_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.cancel();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which){
						sendSuggestion();
					}
				}, true);
	}

	/**
	 * Three buttons (rate, send suggestion, later); each handler dismisses the dialog after its
	 * action.
	 */
	private void showDialogWithRating(){
		UIUtils.showCustomDialog(getActivity(), null,
				getString(R.string.aboutus_dialog_with_rating_msg), R.string.aboutus_rate_button,
				R.string.aboutus_send_sugestion_button, R.string.aboutus_later_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which){
						rateInGooglePlay();
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which){
						sendSuggestion();
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				}, true);

	}

	/**
	 * Addresses the mail to whatever mailTv shows, which is the event email once generateViews has
	 * set it, with the app name as subject. Uses a chooser and shows the mail-error toast when no
	 * app can take the intent.
	 */
	private void sendSuggestion(){
		String appName = getString(R.string.app_name);
		String email = mailTv.getText().toString();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		try{
			startActivity(Intent.createChooser(intent, getString(R.string.aboutus_send_suggestion)));
		} catch(ActivityNotFoundException ex){
			Toast.makeText(getActivity(), getString(R.string.common_mail_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only opens the dialer, so no call permission is needed. A device without a dialer opens
	 * nothing.
	 */
	private void dialNumber(String phoneNumber){
		// Fills in the number but does not place the call; "tel:" plus the raw text shown in
		// phoneTv.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));

		try{
			startActivity(intent);
		} catch(ActivityNotFoundException e){
			// No dialer is available on this device; nothing is opened.
		}
	}

	/**
	 * Starts the intent directly with no chooser; any exception, not only a missing mail app, ends
	 * in the mail-error toast.
	 */
	private void sendEmail(String email){
		try{
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
			emailIntent.setType("message/rfc822");
			startActivity(emailIntent);
		} catch(Exception e){
			Toast.makeText(getActivity(), getString(R.string.common_mail_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void rateInGooglePlay(){
		Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(goToMarket);
		} catch(ActivityNotFoundException e){
			Toast.makeText(getActivity(), getString(R.string.aboutus_app_not_found), Toast.LENGTH_LONG).show();
		}
	}

	private void showPage(String url2){
		try{
			String url = url2;
			// fix url if missing "http://" or "https://"
			if(url.startsWith("http://") == false && url.startsWith("https://") == false){
				url = "http://" + url;
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// A null url, a parse failure or a missing browser all end in the cannot-open-website
			// toast through the catch below.
			startActivity(i);
		} catch(Exception e){
			Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void update(Observable observable, Object data){
		// Only notifications from ConfigurationManager are handled; the module is looked up by
		// mModuleId to see whether it still exists.
		if(observable instanceof ConfigurationManager){
			ModuleModel model = ModuleModel.get(mModuleId);
			if(model == null){
				UIUtils.showContentDeletedDialog();
			} else{
				about = AboutUsModel.get(String.valueOf(Constant.APP_ID));
				generateViews();
			}
		}
	}

	@Override
	public void onDestroy(){
		if(rateTask != null){
			// Only a running task is cancelled and its reference cleared; a pending or finished
			// task is left as it is.
			if(rateTask.getStatus() == AsyncTask.Status.RUNNING){
				rateTask.cancelTask();
				rateTask = null;
			}
		}

		// Unsubscribed before super.onDestroy so no configuration update reaches a destroyed
		// fragment.
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
