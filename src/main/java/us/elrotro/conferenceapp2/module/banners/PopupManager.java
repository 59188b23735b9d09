package us.elrotro.conferenceapp2.module.banners;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;

/**
 * Picks at most one POPUP banner to show per entrance, moving through the banners in turn across
 * entrances.
 */
public class PopupManager {

    private static final String KEY_RECENTLY_SHOWN_AGENDA_POPUP = "KEY_RECENTLY_SHOWN_AGENDA_POPUP";
    private static final String KEY_POPUP = "KEY_POPUP_VIEW_COUNTER";
    private static final int UNKNOWN_ID = -1;

    /**
     * Starts true so that loadBanners can show a popup even if the entrance counter was not
     * updated first.
     */
    private boolean isPopupToDisplay = true;
    private FragmentManager fragmentManager;
    private SharedPrefManager _prefManager;
    private List<BannerModel> banners = new ArrayList<>();

    /**
     * Constructor, load the prefManager and record the fragment manager
     *
     * @param activity the current activity
     */
    public PopupManager(Activity activity, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        _prefManager = SharedPrefManager.getInstance();

    }

    /**
     * Manages the entrance counter for popup banner type; the popup is shown
     * on the first entrance and then on every third one
     */
    public void updateEntranceCounterForPopup() {
        // The stored counter takes the values 1, 2, 3, 4 and so on. A stored value of 3, 6, 9 and
        // so on means this entrance shows the popup, so the popup appears on the first entrance
        // and then on every third one after it.
        int counter = _prefManager.getInt("popupCounterView", Integer.valueOf(UNKNOWN_ID));
        // UNKNOWN_ID (-1) comes back on the very first run, before anything has been stored.
        if (counter < 0) {
            isPopupToDisplay = true;
            _prefManager.set("popupCounterView", Integer.valueOf(1));
        } else if (counter % 3 == 0) {
            isPopupToDisplay = true;
            _prefManager.set("popupCounterView", _prefManager.getInt("popupCounterView", Integer.valueOf(UNKNOWN_ID)) + 1);
        } else {
            isPopupToDisplay = false;
            _prefManager.set("popupCounterView", _prefManager.getInt("popupCounterView", Integer.valueOf(UNKNOWN_ID)) + 1);
        }
    }

    private void prepareBanners() {
        // The banner list is created when the object is built and is never set to null, so this
        // check always passes.
        if (banners != null) {
            List<BannerModel> popup = new ArrayList<>();
            for (BannerModel banner : banners) {
                if (banner.getType() == BannerType.POPUP) {
                    popup.add(banner);
                }
            }
            handleRotation(popup, BannerType.POPUP);
        }
    }

    /**
     * Load the banners from DB by type
     */
    public void loadBanners() {
        List<BannersComponentModel> bannersComponent = BannersComponentModel.getAll();
        // No popups are loaded unless at least one banners component exists.
        if (bannersComponent == null || bannersComponent.size() == 0 || bannersComponent.get(0) == null) {
            return;
        }
        // Each call appends to the list, so calling this twice adds the same banners again.
        for (BannerModel banner : BannerModel.getAll()) {
            if (banner.getType() == BannerType.POPUP) {
                banners.add(banner);
            }
        }
        prepareBanners();
    }

    private void handleRotation(List<BannerModel> list, BannerType popup) {
        int id = getShownBannerId(popup);
        if (list.size() > 0 && isPopupToDisplay) {
            // Shows the banner that comes after the last one shown. If the last one was at the end
            // of the list or is gone, the loop falls through and shows the first banner.
            if (id != UNKNOWN_ID) {
                boolean okToShow = false;
                for (BannerModel default_banner : list) {
                    if (okToShow) {
                        showBanner(default_banner);
                        return;
                    }
                    if (default_banner.getId() == id) {
                        okToShow = true;
                    }
                }
            }
            // Also used when the last shown id is unknown.
            showBanner(list.get(0));
        }
    }

    /**
     * returns the id of the last banner shown
     *
     * @param popup the type of banner
     * @return the id of the last banner shown
     */
    private int getShownBannerId(BannerType popup) {
        switch (popup) {
            case POPUP:
                return _prefManager.getInt(KEY_RECENTLY_SHOWN_AGENDA_POPUP, UNKNOWN_ID);
            default:
                return UNKNOWN_ID;
        }
    }

    /**
     * this method show the given banner
     *
     * @param banner the banner to be shown
     */
    private void showBanner(BannerModel banner) {
        if (banner != null) {
            displayPopup(banner);
            // The id is stored even when displayPopup shows nothing, so that the next rotation
            // starts after this banner.
            _prefManager.set(KEY_RECENTLY_SHOWN_AGENDA_POPUP, banner.getId());
        }
    }

    /**
     * Method that handle the popup banner display (DialogFragment)
     *
     * @param banner the banner to pass to the DialogFragment constructor
     */
    private void displayPopup(BannerModel banner) {
        // Makes sure only one dialog is opened for each time the flag is set.
        if (isPopupToDisplay) {
            isPopupToDisplay = false;

            // Falls back to the normal banner image when there is no popup-specific image.
            String imageUrl = banner.getPopupUrl() != null ? banner.getPopupUrl() : banner.getBannerUrl();
            String redirectUrl = banner.getRedirectUrl();

            DialogFragment popup = PopupBannerDialog.newInstance(imageUrl, redirectUrl);
            // Back and outside touches do not close the popup; only the close icon or tapping the
            // image does.
            popup.setCancelable(false);
            popup.show(fragmentManager, PopupBannerDialog.TAG);
        }
    }
}
