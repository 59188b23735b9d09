/*
 * Shows one partner's details: onCreate reads the partner id from the arguments, loads the partner
 * with its color and sets the action bar title, onCreateView inflates a root layout plus a
 * separate header and footer and binds their views, and onActivityCreated attaches header and
 * footer and calls generate to fill them. generate hides each section whose fields are empty and
 * tints section headers and contact text with the partner color. Taps on contact rows and social
 * icons log an analytics event, then open the dialer, a mail app or a browser. The fragment
 * observes ConfigurationManager from onCreate to onDestroy and rebuilds itself or reports deleted
 * content when the configuration changes.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class PartnerDetailsFragment extends BaseNormalFragment implements Observer {

    public final static String TAG = PartnerDetailsFragment.class.getName();

    /**
     * Argument key for the partner id; the same arguments bundle is handed to the replacement
     * instance in update, so the id survives a refresh.
     */
    public static final String EXTRA_PARTNER_ID = "partner_id";

    private String partnerId;
    private PartnerModel partner;
    /**
     * Hex color string passed to Color.parseColor for header bars and contact text; set once in
     * onCreate, before any view uses it.
     */
    private String color;
    private ImageView logoIv;
    private CustomTextView descriptionTv;
    private TextView partnerNameTv;
    private TextView partnerSubnameTv;
    /**
     * Container that receives the header and footer in onActivityCreated; it is found in the root
     * layout, while the section views live in the header and footer.
     */
    private LinearLayout listView;
    /**
     * Inflated without a parent in onCreateView and only attached to listView in
     * onActivityCreated; the description, products, logo and name views are looked up in it.
     */
    private View listViewHeader;
    /**
     * Holds the contact and social sections, so their views are found here rather than in the
     * header.
     */
    private View listViewFooter;
    private ImageView fbSocialIv;
    private ImageView twSocialIv;
    private ImageView lnSocialIv;
    private ImageView gplusSocialIv;
    private ImageView ytSocialIv;
    private ImageView instaSocialIv;
    private View descriptionHeader;
    private View descriptionHeaderBar;
    private CustomTextView descriptionHeaderTv;
    private View productsHeader;
    private View productsHeaderBar;
    private CustomTextView productsHeaderTv;
    private View socialHeader;
    private View socialHeaderBar;
    private CustomTextView socialHeaderTv;
    private View contactHeader;
    private View contactHeaderBar;
    private CustomTextView contactHeaderTv;
    private View emailLayout;
    private View phoneLayout;
    private View websiteLayout;
    private View socialLayout;
    private CustomTextView mailTv;
    private CustomTextView phoneTv;
    private CustomTextView websiteTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Without arguments partnerId stays null and is passed to getWithColor and later to
            // PartnerModel.get unchanged.
            partnerId = bundle.getString(EXTRA_PARTNER_ID);
        }

        // isEmpty is called on the color, so the partner returned must carry a non-null color
        // string; when it is empty the fixed default below is used, e.g. "" gives "#119DDA", while
        // a non-empty partner color is kept as is.
        partner = PartnerModel.getWithColor(partnerId);
        this.color = !partner.getColor().isEmpty() ? partner.getColor() : "#119DDA";

        actionBarHelper.setTitle(partner.getName());

        // Registration here is paired with deleteObserver in onDestroy, so update can run for the
        // whole lifetime of this instance.
        ConfigurationManager.getInstance().addObserver(this);

        setHasOptionsMenu(true);
    }

    /**
     * Needs both the partner and color set in onCreate and the views bound in onCreateView, which
     * is why onActivityCreated calls it. Fields are compared with equals(""), so every getter
     * except the subname must return non-null.
     */
    public void generate() {

        if (!partner.getDescription().equals("")) {

            descriptionHeaderBar.setBackgroundColor(Color.parseColor(this.color));
            descriptionHeaderTv.setText(getString(R.string.partners_description_label).toUpperCase());
            descriptionTv.setText(partner.getDescription());
        } else {
            descriptionHeader.setVisibility(View.GONE);
            descriptionTv.setVisibility(View.GONE);
        }

        // The social section is hidden only when Twitter, Facebook, LinkedIn, Google Plus, YouTube
        // and Instagram are all empty; otherwise the header gets its color and label.
        if (partner.getTwitterUrl().equals("")
                && partner.getFacebookUrl().equals("")
                && partner.getLinkedinUrl().equals("")
                && partner.getGooglePlusUrl().equals("")
                && partner.getYoutubeUrl().equals("")
                && partner.getInstagramUrl().equals("")) {
            socialLayout.setVisibility(View.GONE);
            socialHeader.setVisibility(View.GONE);
        } else {
            socialHeaderBar.setBackgroundColor(Color.parseColor(this.color));
            socialHeaderTv.setText(getString(R.string.partners_social_label).toUpperCase());
        }

        // The contact header follows all three fields together, while each row below is hidden on
        // its own; e.g. an email with empty phone and website keeps the header and the email row
        // but hides the phone and website rows.
        if (partner.getEmail().equals("")
                && partner.getPhone().equals("")
                && partner.getWebsite().equals("")) {

            contactHeader.setVisibility(View.GONE);
        } else {
            contactHeaderBar.setBackgroundColor(Color.parseColor(this.color));
            contactHeaderTv.setText(getString(R.string.partners_contact_label).toUpperCase());
        }

        if (!partner.getEmail().equals("")) {
            // The selector is built from the parsed partner color, so a change to the color rule
            // in onCreate also changes the link text color.
            mailTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), Color.parseColor(this.color)));
            mailTv.setText(partner.getEmail());
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        if (!partner.getPhone().equals("")) {
            phoneTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), Color.parseColor(this.color)));
            phoneTv.setText(partner.getPhone());
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        if (!partner.getWebsite().equals("")) {
            websiteTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), Color.parseColor(this.color)));
            websiteTv.setText(partner.getWebsite());
        } else {
            websiteLayout.setVisibility(View.GONE);
        }

        // With a URL the logo loads asynchronously through the inherited imageLoader and options,
        // with a transparent background behind it; without one a bundled placeholder drawable is
        // shown at once.
        if (!partner.getLogoUrl().equals("")) {
            logoIv.setBackgroundColor(Color.TRANSPARENT);
            imageLoader.displayImage(partner.getLogoUrl(), logoIv, options, new AnimateImageDisplayListener(false));

        } else {
            logoIv.setImageDrawable(getResources().getDrawable(R.drawable.pobieranie_sponsor));
        }

        partnerNameTv.setText(partner.getName());

        // The subname is the only field checked for null as well as for being empty; both cases
        // hide the view.
        if (partner.getSubname() != null && !partner.getSubname().equals(""))
            partnerSubnameTv.setText(partner.getSubname());
        else
            partnerSubnameTv.setVisibility(View.GONE);

        // Called after the section checks so the per-icon hiding happens inside a social layout
        // that is still visible.
        setUpSocialButtons();

        // Each contact listener reads back the text shown in its view, so the value that is
        // displayed is exactly what gets sent to the intent.
        mailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Contact Click", "Email");

                sendMail(mailTv.getText().toString());
            }
        });

        phoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Contact Click", "Phone");

                dialNumber(phoneTv.getText().toString());
            }
        });

        websiteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Contact Click", "Website");

                startPage(websiteTv.getText().toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not start a call; e.g.
     * "123 456" becomes the URI "tel:123 456".
     */
    private void dialNumber(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No dialer is available on this device; nothing is opened.
        }
    }

    /**
     * The message/rfc822 type is what makes mail apps match the send intent, and the address goes
     * in as a one-element recipient array. Any exception, including no matching app, shows a short
     * error toast.
     */
    private void sendMail(String mail) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
            intent.setType("message/rfc822");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.common_mail_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides each icon whose URL is empty, then attaches listeners to all six; a hidden icon cannot
     * be tapped, so its listener never fires. Each listener reads the URL from the partner at
     * click time.
     */
    private void setUpSocialButtons() {

        if (partner.getFacebookUrl().equals("")) {
            fbSocialIv.setVisibility(View.GONE);
        }

        if (partner.getTwitterUrl().equals("")) {
            twSocialIv.setVisibility(View.GONE);
        }

        if (partner.getGooglePlusUrl().equals("")) {
            gplusSocialIv.setVisibility(View.GONE);
        }

        if (partner.getLinkedinUrl().equals("")) {
            lnSocialIv.setVisibility(View.GONE);
        }

        if (partner.getYoutubeUrl().equals("")) {
            ytSocialIv.setVisibility(View.GONE);
        }

        if (partner.getInstagramUrl().equals("")) {
            instaSocialIv.setVisibility(View.GONE);
        }

        ytSocialIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Social Click", "Youtube");

                startPage(partner.getYoutubeUrl());

            }
        });
        instaSocialIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Social Click", "Instagram");

                startPage(partner.getInstagramUrl());

            }
        });
        fbSocialIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Social Click", "Facebook");

                startPage(partner.getFacebookUrl());

            }
        });
        twSocialIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Social Click", "Twitter");

                startPage(partner.getTwitterUrl());

            }
        });
        gplusSocialIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Social Click", "GPlus");

                startPage(partner.getGooglePlusUrl());
            }
        });
        lnSocialIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Social Click", "LinkedIn");

                startPage(partner.getLinkedinUrl());
            }
        });
    }

    private void startPage(String page) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!page.startsWith("http://") && !page.startsWith("https://")) {
                page = "http://" + page;
            }
            intent.setData(Uri.parse(page));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header is added before footer, which fixes their vertical order in the container; the
        // views exist here because onCreateView has already run.
        listView.addView(listViewHeader);
        listView.addView(listViewFooter);

        generate();
        // Asks for a new layout pass after generate has changed visibility on many child views.
        listView.requestLayout();
    }

    @Override
    public void onStart() {
        // Logged on every start, so returning to this screen counts again.
        AnalyticsTrackers.getInstance().logScreen("Partners - Partner Details");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.partner_details_fragment_layout, container, false);

        // Inflated with no parent so they can be added to listView later; they are not part of the
        // root layout until then.
        listViewHeader = inflater.inflate(R.layout.partner_details_list_header, null);
        listViewFooter = inflater.inflate(R.layout.partner_details_list_footer, null);
        listView = (LinearLayout) rootView.findViewById(R.id.list);

        logoIv = (ImageView) listViewHeader.findViewById(R.id.logo);
        descriptionTv = (CustomTextView) listViewHeader.findViewById(R.id.description_txt);
        partnerNameTv = (TextView) listViewHeader.findViewById(R.id.partner_name);
        partnerSubnameTv = (TextView) listViewHeader.findViewById(R.id.partner_subname);

        descriptionTv.setFont(2);


        descriptionHeader = listViewHeader.findViewById(R.id.description_header_layout);
        // Every section header reuses the ids header_label and header_bar, so each lookup is
        // scoped to its own section view to get the right instance.
        descriptionHeaderTv = (CustomTextView) descriptionHeader.findViewById(R.id.header_label);
        descriptionHeaderBar = descriptionHeader.findViewById(R.id.header_bar);
        descriptionHeaderTv.setFont(10);

        productsHeader = listViewHeader.findViewById(R.id.products_header_layout);
        productsHeaderTv = (CustomTextView) productsHeader.findViewById(R.id.header_label);
        productsHeaderBar = productsHeader.findViewById(R.id.header_bar);
        productsHeaderTv.setFont(10);

        // Contact and social sections belong to the footer, unlike description and products in the
        // header.
        contactHeader = listViewFooter.findViewById(R.id.contact_header_layout);
        contactHeaderTv = (CustomTextView) contactHeader.findViewById(R.id.header_label);
        contactHeaderBar = contactHeader.findViewById(R.id.header_bar);
        contactHeaderTv.setFont(10);

        socialHeader = listViewFooter.findViewById(R.id.social_header_layout);
        socialHeaderTv = (CustomTextView) socialHeader.findViewById(R.id.header_label);
        socialHeaderBar = socialHeader.findViewById(R.id.header_bar);
        socialHeaderTv.setFont(10);

        emailLayout = listViewFooter.findViewById(R.id.email_layout);
        phoneLayout = listViewFooter.findViewById(R.id.phone_layout);
        websiteLayout = listViewFooter.findViewById(R.id.website_layout);

        socialLayout = listViewFooter.findViewById(R.id.social_layout);
        fbSocialIv = (ImageView) listViewFooter.findViewById(R.id.fb_social);
        twSocialIv = (ImageView) listViewFooter.findViewById(R.id.tw_social);
        lnSocialIv = (ImageView) listViewFooter.findViewById(R.id.ln_social);
        gplusSocialIv = (ImageView) listViewFooter.findViewById(R.id.gplus_social);
        ytSocialIv = (ImageView) listViewFooter.findViewById(R.id.yt_social);
        instaSocialIv = (ImageView) listViewFooter.findViewById(R.id.inst_social);

        mailTv = (CustomTextView) listViewFooter.findViewById(R.id.mail);
        phoneTv = (CustomTextView) listViewFooter.findViewById(R.id.phone);
        websiteTv = (CustomTextView) listViewFooter.findViewById(R.id.website);

        mailTv.setFont(1);
        phoneTv.setFont(1);
        websiteTv.setFont(1);


        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {

            ModuleModel module = ModuleModel.get(mModuleId);
            PartnerModel partner = PartnerModel.get(partnerId);

            // If either the module or the partner no longer exists after the update, a
            // deleted-content dialog is shown instead of rebuilding.
            if (module == null || partner == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                // Replaces this fragment with a fresh instance that has the same arguments, so
                // onCreate and generate run again on the current data rather than patching the
                // existing views.
                CustomFragmentManager.getInstance().refreshFragment(this, new PartnerDetailsFragment(), TAG, getArguments());
            }

        }
    }

    @Override
    public void onDestroy() {
        // Removed before super so the manager stops holding this instance and stops calling update
        // on it once it is destroyed.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
