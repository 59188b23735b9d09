/*
 * Picks one top and one bottom banner for a fragment screen and shows them, moving to the next
 * banner each time banners are loaded. loadBanners gathers a component's banners from BannerModel,
 * prepareBanners splits them by type, and handleRotation picks the banner after the one last
 * shown. That last id is kept in SharedPrefManager under separate keys for the agenda and speakers
 * screens. setBannerImageViews must be called before loadBanners: without views the chosen id is
 * still recorded, advancing the rotation, but nothing is displayed. Tapping a shown banner opens
 * its redirect URL in a browser.
 */
package us.elrotro.conferenceapp2.module.banners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.BaseFragment;

/**
 * Banners helper class
 *
 */
public class BannersManager {

    private static final String KEY_RECENTLY_SHOWN_SPEAKERS_TOP = "KEY_RECENTLY_SHOWN_SPEAKERS_TOP";
    private static final String KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM = "KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM";
    private static final String KEY_RECENTLY_SHOWN_AGENDA_TOP = "KEY_RECENTLY_SHOWN_AGENDA_TOP";
    private static final String KEY_RECENTLY_SHOWN_AGENDA_BOTTOM = "KEY_RECENTLY_SHOWN_AGENDA_BOTTOM";
    private static final String KEY_RECENTLY_SHOWN_AGENDA_POPUP = "KEY_RECENTLY_SHOWN_AGENDA_POPUP";
    private static final String KEY_RECENTLY_SHOWN_SPEAKERS_POPUP = "KEY_RECENTLY_SHOWN_SPEAKERS_POPUP";
    /**
     * Default for a missing pref; no banner id matches it, so the rotation restarts at the first
     * banner.
     */
    private static final int UNKNOWN_ID = -1;

    /** Banner views */
    private ImageView topBannerImageView;
    private ImageView downBannerImageView;

    /** Banners models */
    private List<BannerModel> banners = new ArrayList<>();

    /** Fragment context */
    private BaseFragment fragment;

    /** image loading */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;

    /** Shared preferences counter */
    private String sharedPreferencesCounterKey;

    private SharedPrefManager _prefManager;

    public BannersManager(BaseFragment fragment, String sharedPreferencesCounterKey) {
        this.fragment = fragment;

        // Images are cached in memory and on disk, decoded as RGB_565 and scaled exactly to the
        // view. They fade in over 250 ms only when they arrive from the network.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Key of the entrance counter, used only by updateEntranceCounterForPopup; the rotation
        // keys are fixed constants.
        this.sharedPreferencesCounterKey = sharedPreferencesCounterKey;
        _prefManager = SharedPrefManager.getInstance();
    }

    public void setBannerImageViews(ImageView topBannerImageView, ImageView downBannerImageView) {
        this.topBannerImageView = topBannerImageView;
        this.downBannerImageView = downBannerImageView;
    }

    /**
     * Update module entrance counter
     */
    public void updateEntranceCounterForPopup() {
        int counter = _prefManager.getInt(sharedPreferencesCounterKey, 0);
        // Counts 0, 1, 2 and back to 0: a stored 2 resets to 0, and any other value, including one
        // above 2, is incremented.
        counter = (counter == 2) ? 0 : ++counter;
        _prefManager.set(sharedPreferencesCounterKey, counter);
    }

    /**
     * Load and prepare banner data for later use
     * @param componentId, for which banners will be loaded
     * @param isAgenda, its target
     */
    public void loadBanners(String componentId, boolean isAgenda) {
        // Returns without touching views or prefs when the fragment is not visible, or when no
        // banner component rows exist at all.
        if (!fragment.isFragmentVisible()) {
            return;
        }

        List<BannersComponentModel> bannersComponentModels = BannersComponentModel.getAll();
        if (bannersComponentModels == null ||
                bannersComponentModels.size() == 0 || bannersComponentModels.get(0) == null) {
            return;
        }

        List<BannerModel> bannersFromDb = BannerModel.getAll();
        // componentId must parse as an int, or Integer.parseInt throws NumberFormatException; the
        // comparison unboxes the stored id, hence the null check before it.
        for (BannerModel bannerModel : bannersFromDb) {

            // filter component specific banners
            if (bannerModel.getSourceComponentId() != null &&
                    bannerModel.getSourceComponentId() == Integer.parseInt(componentId)) {
                banners.add(bannerModel);
                continue;
            }

            // get all popup banners
            if (bannerModel.getType() == BannerType.POPUP) {
                // POPUP banners from any component are collected, but prepareBanners routes only
                // TOP and DOWN, so this class does not display them.
                banners.add(bannerModel);
            }
        }

        // process banner data
        prepareBanners(isAgenda);
    }

    private void prepareBanners(boolean isAgenda) {
        if (banners != null) {
            List<BannerModel> topBanners = new ArrayList<>();
            List<BannerModel> downBanners = new ArrayList<>();

            for (BannerModel bannerModel : banners) {
                // A banner with a null type is neither a top nor a bottom banner.
                if (bannerModel.getType() == null) {
                    continue;
                }
                // Each list keeps the database order of its banners, which is the order the
                // rotation walks.
                switch (bannerModel.getType()) {
                    case TOP:
                        topBanners.add(bannerModel);
                        break;
                    case DOWN:
                        downBanners.add(bannerModel);
                        break;
                    default:
                        break;
                }
            }

            handleRotation(topBanners, BannerType.TOP, isAgenda);
            handleRotation(downBanners, BannerType.DOWN, isAgenda);
        }
    }

    /**
     * Example: with ids [4, 7, 9] and 7 last shown, 9 is shown. With 9 last shown, the loop ends
     * without a successor and falls through to 4. An id no longer present, or UNKNOWN_ID, also
     * gives 4. An empty list leaves the slot and its pref untouched.
     */
    private void handleRotation(List<BannerModel> banners, BannerType bannerType, boolean isAgenda) {
        int recentlyShownBannerId = getShownBannerId(bannerType, isAgenda);

        if (banners.size() > 0) {
            if (recentlyShownBannerId != UNKNOWN_ID) {
                boolean findNext = false;

                for (BannerModel bannerModel : banners) {
                    if (findNext) {
                        showBanner(bannerModel, isAgenda);
                        return;
                    }

                    if (bannerModel.getId() == recentlyShownBannerId) {
                        findNext = true;
                    }
                }
            }

            // Reached whenever nothing was shown inside the loop.
            showBanner(banners.get(0), isAgenda);
        }
    }

    private void showBanner(BannerModel banner, boolean isAgenda) {
        if (banner != null) {
            BannerType bannerType = banner.getType();
            // Only TOP and DOWN banners arrive here because prepareBanners skips null types;
            // switching on a null type would throw.
            switch (bannerType) {
                case TOP:
                    setupBannerView(topBannerImageView, banner);
                    // Recording the id here is what makes the next load advance to the following
                    // banner.
                    _prefManager.set(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_TOP : KEY_RECENTLY_SHOWN_SPEAKERS_TOP, banner.getId());
                    break;
                case DOWN:
                    setupBannerView(downBannerImageView, banner);
                    _prefManager.set(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_BOTTOM : KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM, banner.getId());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Must read the same keys showBanner writes, one per slot and per agenda or speakers screen.
     */
    private int getShownBannerId(BannerType bannerType, boolean isAgenda) {
        switch (bannerType) {
            case TOP:
                return _prefManager.getInt(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_TOP : KEY_RECENTLY_SHOWN_SPEAKERS_TOP, UNKNOWN_ID);
            case DOWN:
                return _prefManager.getInt(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_BOTTOM : KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM, UNKNOWN_ID);
            default:
                return UNKNOWN_ID;
        }
    }

    private void setupBannerView(ImageView bannerImageView, BannerModel bannerData) {
        if (bannerImageView != null) {
            // The redirect URL travels in the view's tag and is read back on click, so the view
            // opens the URL of the banner set on it last.
            bannerImageView.setTag(bannerData.getRedirectUrl());

            // Without a banner image URL the view gets no image, no listener and no visibility
            // change, and stays as the layout left it.
            if (bannerData.getBannerUrl() != null) {
                imageLoader.displayImage(bannerData.getBannerUrl(), bannerImageView, options);

                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String redirectUrl = (String) view.getTag();
                        if (redirectUrl != null) {
                            // Values that do not match the web URL pattern are ignored without
                            // feedback.
                            if(Patterns.WEB_URL.matcher(redirectUrl).matches()) {

                                if (!redirectUrl.contains("http")) {
                                    redirectUrl = "http://".concat(redirectUrl);
                                }

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                                // startActivity throws ActivityNotFoundException when nothing
                                // handles the intent, so it is only called after resolveActivity
                                // finds a handler.
                                if (browserIntent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                                    fragment.getContext().startActivity(browserIntent);
                                }
                            }
                        }
                    }
                });

                bannerImageView.setVisibility(View.VISIBLE);
            }
        }
    }


}
