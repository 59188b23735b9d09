/*
 * Stand-in for the image chooser library's ImageChooserListener: told, on a background thread,
 * of the chosen picture or of the reason that none could be had.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
