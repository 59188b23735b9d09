/*
 * Shows one abstract's details. The abstract is loaded from local storage by the id passed in the
 * arguments, and the screen shows its title, time and place, a rating section, author and
 * co-author lists, the first downloadable file and the description; each section header bar is
 * tinted with the category color. Views are bound in onCreateView, and generate() fills them after
 * the activity is created. generate() runs again whenever EventBus delivers a
 * ConfigurationChangedEvent, which it receives between onCreateView and onDestroyView. Once the
 * rating window has opened, a positive star change is sent to the server through rateAbstract().
 * The server's sum and count become an average in the score text, and the stars are saved locally.
 * getAbstractRate() refreshes that same aggregate on each visible resume.
 */
package us.elrotro.conferenceapp2.module.abstracts.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomNumberRatingBar;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.abstracts.AbstractsModule;
import us.elrotro.conferenceapp2.module.abstracts.ResponseAbstractRate;
import us.elrotro.conferenceapp2.module.abstracts.adapter.AuthorsListAdapter;
import us.elrotro.conferenceapp2.module.abstracts.event.ConfigurationChangedEvent;
import us.elrotro.conferenceapp2.module.abstracts.model.Abstract;
import us.elrotro.conferenceapp2.module.abstracts.model.AbstractFile;
import us.elrotro.conferenceapp2.module.abstracts.model.Author;
import us.elrotro.conferenceapp2.module.abstracts.model.RatedAbstract;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class AbstractDetailsFragment extends BaseNormalFragment {

    public static final String TAG = AbstractDetailsFragment.class.getName();
    public static final String EXTRA_ABSTRACT_ID = "abstract_id";
    /**
     * Looked up from local storage by mAbstractId and possibly null. When it is null, generate()
     * leaves the views untouched, isRatingAvailable() returns false and getAbstractRate() returns
     * early.
     */
    private Abstract mAbstract;
    /**
     * Stays 0 when the fragment has no arguments, and the lookup then runs with 0.
     */
    private int mAbstractId;

    private AuthorsListAdapter mAuthorsListAdapter;
    private ListView mAuthorsListView;
    private AuthorsListAdapter mCoAuthorsListAdapter;
    private ListView mCoAuthorsListView;
    private CustomTextView mDescriptionTV;

    private CustomTextView mTitleTV;
    private CustomTextView mTimeAndPlace;

    private CustomNumberRatingBar mRatingBar;
    private CustomTextView mRateTv;
    /**
     * The owning module's menu configuration, looked up by the inherited mModuleId. Its
     * rating-disabled and results-hidden flags are read directly in generate() and in both rate
     * callbacks, so it must be non-null by then.
     */
    private MenuModel mAbstractsComponent;

    private View mAuthorsHeader;
    private CustomTextView mAuthorsHeaderTV;
    private View mCoAuthorsHeader;
    private CustomTextView mCoAuthorsHeaderTV;
    private View mRateHeader;
    private CustomTextView mRateHeaderTv;
    private View mAuthorsHeaderBar;
    private View mCoAuthorsHeaderBar;
    private View mRateHeaderBar;

    private View mFilesHeader;
    private CustomTextView mFilesHeaderTV;
    private View mFilesHeaderBar;
    private CustomTextView mFilesDescriptionTV;
    private Button mFilesDownloadButton;
    private View mFilesMainLayout;

    private View mDescriptionHeader;
    private CustomTextView mDescriptionHeaderTV;
    private View mDescriptionHeaderBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            mAbstractId = args.getInt(EXTRA_ABSTRACT_ID);
        }
        mAbstract = Abstract.getAbstract(mAbstractId);
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

        mAbstractsComponent = MenuModel.getByModuleId(mModuleId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The abstract is read again just before the views are built, so the screen reflects the
        // record as stored at this point rather than at onCreate.
        mAbstract = Abstract.getAbstract(mAbstractId);
        generate();
    }

    @Override
    public void onResume() {

        // Refreshes the average rating from the server on each resume. getAbstractRate() repeats
        // this visibility check and also needs bound views and a loaded abstract.
        if (isFragmentVisible())
            getAbstractRate();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Must stay paired with the registration in onCreateView, or events would reach a fragment
        // whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are only bound here. Filling them waits for generate() in onActivityCreated, which
        // dereferences every view field set below.
        View mView = inflater.inflate(R.layout.abstracts_details_fragment, container, false);

        mTitleTV = (CustomTextView) mView.findViewById(R.id.abstract_title);
        mTimeAndPlace = (CustomTextView) mView.findViewById(R.id.abstract_date_and_place);
        mTitleTV.setFont(12);
        mTimeAndPlace.setFont(2);

        mRateHeader = mView.findViewById(R.id.rate_header_layout);
        mRateHeaderBar = mRateHeader.findViewById(R.id.header_bar);
        mRateHeaderTv = (CustomTextView) mRateHeader.findViewById(R.id.header_label);
        mRatingBar = (CustomNumberRatingBar) mView.findViewById(R.id.rate_ratingbar);
        mRateTv = (CustomTextView) mView.findViewById(R.id.rate_score);
        mRateHeaderTv.setFont(10);
        mRateTv.setFont(1);

        mAuthorsHeader = mView.findViewById(R.id.authors_header_layout);
        mAuthorsHeaderBar = mAuthorsHeader.findViewById(R.id.header_bar);
        mAuthorsHeaderTV = (CustomTextView) mAuthorsHeader.findViewById(R.id.header_label);
        mAuthorsListView = (ListView) mView.findViewById(R.id.authors_list_view);
        mAuthorsHeaderTV.setFont(10);

        mCoAuthorsHeader = mView.findViewById(R.id.coauthors_header_layout);
        mCoAuthorsHeaderBar = mCoAuthorsHeader.findViewById(R.id.header_bar);
        mCoAuthorsHeaderTV = (CustomTextView) mCoAuthorsHeader.findViewById(R.id.header_label);
        mCoAuthorsListView = (ListView) mView.findViewById(R.id.coauthors_list_view);
        mCoAuthorsHeaderTV.setFont(10);

        mFilesMainLayout = mView.findViewById(R.id.files_layout);
        mFilesHeader = mView.findViewById(R.id.files_header_layout);
        mFilesHeaderTV = (CustomTextView) mFilesHeader.findViewById(R.id.header_label);
        mFilesHeaderBar = mFilesHeader.findViewById(R.id.header_bar);
        mFilesDescriptionTV = (CustomTextView) mView.findViewById(R.id.files_description);
        mFilesDownloadButton = (Button) mView.findViewById(R.id.files_download_button);
        mFilesHeaderTV.setFont(10);
        mFilesDescriptionTV.setFont(2);

        mDescriptionHeader = mView.findViewById(R.id.description_header_layout);
        mDescriptionHeaderTV = (CustomTextView) mDescriptionHeader.findViewById(R.id.header_label);
        mDescriptionHeaderBar = mDescriptionHeader.findViewById(R.id.header_bar);
        mDescriptionTV = (CustomTextView) mView.findViewById(R.id.description_txt);
        mDescriptionHeaderTV.setFont(10);
        mDescriptionTV.setFont(2);

        // Registered with each new view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        return mView;
    }

    /**
     * Can run several times, on activity creation and on each ConfigurationChangedEvent, so every
     * section sets its visibility both ways instead of relying on the layout defaults. Each header
     * bar tint goes through Color.parseColor, which throws IllegalArgumentException for a category
     * color string it cannot parse, for example a value that is not in a form such as "#RRGGBB".
     */
    private void generate() {
        if (mAbstract != null) {
            mTitleTV.setText(mAbstract.getName());

            // getTimeAndPlace() must be non-null here. An empty value hides the line rather than
            // leaving a blank gap.
            if (mAbstract.getTimeAndPlace().length() > 0) {
                mTimeAndPlace.setText(mAbstract.getTimeAndPlace());
            } else {
                mTimeAndPlace.setVisibility(View.GONE);
            }

            mRateHeaderBar.setBackgroundColor(Color.parseColor(mAbstract.getCategoryColor()));
            mRateHeaderTv.setText(getString(R.string.abstracts_rate).toUpperCase());

            //Set rate stars if user rated before for this abstract
            RatedAbstract abstractRate = RatedAbstract.getUserRate(mAbstract.getId());
            // Restores the stars from the locally saved rating for this abstract. Without a saved
            // entry the bar keeps whatever value it already had.
            if (abstractRate != null) {
                mRatingBar.setRating(abstractRate.getRate());
            }

            // The rating-disabled flag hides the header, stars and score text. The change listener
            // below is still attached whenever the rating window is open.
            if (mAbstractsComponent.getRatingDisabled()) {
                mRateHeader.setVisibility(View.GONE);
                mRatingBar.setVisibility(View.GONE);
                mRateTv.setVisibility(View.GONE);
            } else {
                mRateHeader.setVisibility(View.VISIBLE);
                mRatingBar.setVisibility(View.VISIBLE);
                mRateTv.setVisibility(View.VISIBLE);
            }

            // Inside the window, a change to a positive value is sent only while the fragment is
            // visible and the network is up. Offline, a toast appears and nothing is sent or
            // stored. A rating of zero is ignored entirely.
            if (isRatingAvailable()) {
                mRatingBar.setEnabled(true);
                mRatingBar.setOnRatingBarChangeListener(new CustomNumberRatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(CustomNumberRatingBar ratingBar, float rating, boolean fromUser) {

                        if (rating > 0F && isFragmentVisible()) {
                            if (NetworkUtils.isNetworkAvailable()) {
                                AbstractDetailsFragment.this.rateAbstract(rating);
                            } else {
                                Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                // Before the window opens, the score line shows when rating becomes available,
                // with the abstract's start rendered as hours and minutes, for example 14:30.
                mRateTv.setText(String.format("%s %s", getString(R.string.abstracts_rating_available_from),
                        DateUtils.longToDateString(getActivity(), mAbstract.getStart(), "HH:mm")));
                mRatingBar.setEnabled(true);
            }

            mRatingBar.setStarColor(getResources().getColor(R.color.gray_color));

            //List authors for the abstract
            List<Author> authors = mAbstract.getAuthors();
            // getAuthors() must return a list, which may be empty. An empty list hides the header,
            // bar, label and list of the authors section.
            if (authors.size() > 0) {
                mAuthorsHeader.setVisibility(View.VISIBLE);
                mAuthorsHeaderBar.setBackgroundColor(Color.parseColor(mAbstract.getCategoryColor()));
                mAuthorsHeaderTV.setText(getString(R.string.abstracts_presenting_author).toUpperCase());

                mAuthorsHeaderTV.setVisibility(View.VISIBLE);
                mAuthorsHeaderBar.setVisibility(View.VISIBLE);
                mAuthorsListAdapter = new AuthorsListAdapter(getActivity(), authors, imageLoader, listOptions, false);
                mAuthorsListView.setAdapter(mAuthorsListAdapter);
                mAuthorsListView.setVisibility(View.VISIBLE);
            } else {
                mAuthorsHeader.setVisibility(View.GONE);
                mAuthorsHeaderBar.setVisibility(View.GONE);
                mAuthorsHeaderTV.setVisibility(View.GONE);
                mAuthorsListView.setVisibility(View.GONE);
            }

            //List co-authors for the abstract
            List<Author> coauthors = mAbstract.getCoauthors();
            // Same rule as for authors: getCoauthors() must be non-null, and an empty list hides
            // the whole co-authors section.
            if (coauthors.size() > 0) {
                mCoAuthorsHeader.setVisibility(View.VISIBLE);
                mCoAuthorsHeaderBar.setBackgroundColor(Color.parseColor(mAbstract.getCategoryColor()));
                mCoAuthorsHeaderTV.setText(getString(R.string.abstracts_co_authors).toUpperCase());
                mCoAuthorsHeaderBar.setVisibility(View.VISIBLE);
                mCoAuthorsHeaderTV.setVisibility(View.VISIBLE);
                mCoAuthorsListAdapter = new AuthorsListAdapter(getActivity(), coauthors, imageLoader, listOptions, false);
                mCoAuthorsListView.setAdapter(mCoAuthorsListAdapter);
                mCoAuthorsListView.setVisibility(View.VISIBLE);
            } else {
                mCoAuthorsHeader.setVisibility(View.GONE);
                mCoAuthorsHeaderBar.setVisibility(View.GONE);
                mCoAuthorsHeaderTV.setVisibility(View.GONE);
                mCoAuthorsListView.setVisibility(View.GONE);
            }

            //Set abstract direct downloads
            List<AbstractFile> files = mAbstract.getFiles();
            // Only the first file is offered, and only when it has both a non-empty button text
            // and a non-empty URL. A null or empty list, or a missing text or URL, hides the files
            // section.
            if (files != null && files.size() > 0) {
                final AbstractFile file = files.get(0);

                if (file.getCtaText() != null && file.getCtaText().length() > 0 &&
                        file.getCtaUrl() != null && file.getCtaUrl().length() > 0) {

                    mFilesHeader.setVisibility(View.VISIBLE);
                    mFilesMainLayout.setVisibility(View.VISIBLE);
                    mFilesHeaderBar.setBackgroundColor(Color.parseColor(mAbstract.getCategoryColor()));
                    mFilesHeaderTV.setText(getString(R.string.abstracts_files_to_download).toUpperCase());

                    mFilesDownloadButton.setText(file.getCtaText());
                    mFilesDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hands the URL to whatever app handles ACTION_VIEW for it. When no
                            // such app exists, the exception is logged and the tap has no visible
                            // effect.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getCtaUrl()));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "No activity found to open file URL", e);
                            }
                        }
                    });

                    mFilesHeaderBar.setVisibility(View.VISIBLE);

                } else {
                    mFilesHeader.setVisibility(View.GONE);
                    mFilesMainLayout.setVisibility(View.GONE);
                }

            } else {
                mFilesHeader.setVisibility(View.GONE);
                mFilesMainLayout.setVisibility(View.GONE);
            }

            // A null or empty description hides both the description header and its text.
            if (mAbstract.getDescription() != null && !mAbstract.getDescription().isEmpty()) {

                mDescriptionHeader.setVisibility(View.VISIBLE);
                mDescriptionTV.setVisibility(View.VISIBLE);
                mDescriptionHeaderBar.setBackgroundColor(Color.parseColor(mAbstract.getCategoryColor()));
                mDescriptionHeaderTV.setText(R.string.abstracts_description);
                mDescriptionTV.setText(mAbstract.getDescription());
                mDescriptionHeaderBar.setVisibility(View.VISIBLE);
            } else {
                mDescriptionHeader.setVisibility(View.GONE);
                mDescriptionTV.setVisibility(View.GONE);
            }

        }

        // Runs even when mAbstract is null, so the options menu is enabled either way.
        setHasOptionsMenu(true);
    }

    @SuppressWarnings("unused")
    public void onEvent(ConfigurationChangedEvent event) {
        mAbstract = Abstract.getAbstract(mAbstractId);
        generate();
    }

    private boolean isRatingAvailable() {

        if (mAbstract == null) {
            return false;
        }

        // Seconds since the epoch. The integer division drops the milliseconds, so 5,999 ms gives
        // 5. DateUtils.isAvailable then compares this value with the abstract's start.
        final long currentTimestamp = System.currentTimeMillis() / 1000;

        return DateUtils.isAvailable(currentTimestamp, mAbstract.getStart());
    }

    private void rateAbstract(final float numStars) {

        // This progress dialog is closed on every path of both callbacks below, including a null
        // body and a network failure.
        UIUtils.showProgressDialog(getActivity(), getString(R.string.abstracts_sending));

        // The star value is truncated to an int before sending, so 3.5 becomes 3. The same int is
        // saved locally after a response.
        AbstractsModule.getApiService()
                .rateAbstract(mAbstract.getComponentId(), mAbstract.getId(), mAbstract.getComponentId(), mAbstract.getId(), (int) numStars).enqueue(new Callback<ResponseAbstractRate>() {
            @Override
            public void onResponse(Call<ResponseAbstractRate> call, Response<ResponseAbstractRate> response) {
                ResponseAbstractRate body = response.body();

                // Retrofit gives a null body for unsuccessful HTTP responses. In that case the
                // dialog closes and the rating is neither displayed nor saved locally.
                if (body == null) {
                    UIUtils.closeProgressDialog();
                    return;
                }

                if (isFragmentVisible()){

                    // Count zero is tested first, so the average below never divides by zero.
                    if (body.getRateCount() == 0) {
                        mRateTv.setText(R.string.abstracts_be_first_to_raate);
                    } else if (mAbstractsComponent.getRatingResultHidden()) {
                        mRateTv.setText(R.string.rating_results_hidden_message);
                    } else {
                        // The float cast makes the division fractional: a sum of 14 over a count
                        // of 4 gives 3.5, shown as "3.5 (4)" after the label. Locale.getDefault()
                        // may print a comma instead, as in "3,5".
                        float avgRate = (float) body.getRateSum() / body.getRateCount();
                        mRateTv.setText(String.format(Locale.getDefault(), "%s  %.1f (%d)", getString(R.string.abstracts_average_rate), avgRate, body.getRateCount()));
                    }
                }

                // Saved after any non-null response, even when the fragment is no longer visible,
                // so a later generate() can restore these stars.
                RatedAbstract rated = new RatedAbstract(mAbstract.getId(), (int) numStars);
                rated.saveInRealm();

                UIUtils.closeProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseAbstractRate> call, Throwable t) {
                // On failure nothing is saved, and the score text keeps its previous value.
                Log.e(TAG, "Get Rate Failed");
                UIUtils.closeProgressDialog();
            }
        });
    }

    private void getAbstractRate() {
        // Returns early until the views are bound and the abstract is loaded, and whenever the
        // fragment is not visible.
        if (mRatingBar == null || mAbstract == null || !isFragmentVisible())
            return;

        if (NetworkUtils.isNetworkAvailable()) {
            // Inside the rating window the bar is enabled and the aggregate is fetched. Outside it
            // the bar is disabled and the start time is shown instead.
            if (isRatingAvailable()) {
                mRatingBar.setEnabled(true);

                AbstractsModule.getApiService().getAbstractRate(mAbstract.getComponentId(), mAbstract.getId())
                        .enqueue(new Callback<ResponseAbstractRate>() {
                            @Override
                            public void onResponse(Call<ResponseAbstractRate> call, Response<ResponseAbstractRate> response) {
                                ResponseAbstractRate body = response.body();

                                // A null body from an unsuccessful response is treated like zero
                                // ratings, so both show the be-first message.
                                if (body == null || body.getRateCount() == 0) {
                                    mRateTv.setText(R.string.abstracts_be_first_to_raate);
                                } else {
                                    if (mAbstractsComponent.getRatingResultHidden()) {
                                        mRateTv.setText(R.string.rating_results_hidden_message);
                                    } else {
                                        float avgRate = (float) body.getRateSum() / body.getRateCount();
                                        mRateTv.setText(String.format(Locale.getDefault(), "%s  %.1f (%d)", getString(R.string.abstracts_average_rate), avgRate, body.getRateCount()));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAbstractRate> call, Throwable t) {
                                // A failed fetch leaves the score text as it was.
                                Log.e(TAG, "Get Rate Failed");
                            }
                        });

            } else {
                mRateTv.setText(getString(R.string.abstracts_rating_available_from)
                        + " " + DateUtils.longToDateString(getActivity(), mAbstract.getStart(), "HH:mm"));
                mRatingBar.setEnabled(false);
            }
        } else {
            // Offline, only a toast appears. The score text and the bar keep their current state.
            Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
        }
    }
}
