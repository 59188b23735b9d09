/*
 * Subclasses ImageChooserManager and only passes its constructor arguments through, adding no
 * behaviour of its own. The two constructors cover a host Activity or a support Fragment.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.kbeanie.imagechooser.api.ImageChooserManager;

/**
 * The image chooser of the profile, chat and photo booth screens: a picture from the gallery or
 * the camera, stored in the given folder.
 */
public class ImageChooserManagerFix extends ImageChooserManager {

    /**
     * type, folderName and shouldCreateThumbnails reach the library unchanged.
     */
    public ImageChooserManagerFix(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        super(activity, type, folderName, shouldCreateThumbnails);
    }

    public ImageChooserManagerFix(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
        super(fragment, type, folderName, shouldCreateThumbnails);
    }
}
