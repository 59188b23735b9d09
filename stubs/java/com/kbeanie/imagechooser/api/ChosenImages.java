/*
 * Stand-in for the image chooser library's ChosenImages: the pictures of a multiple choice,
 * which the app does not make.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
