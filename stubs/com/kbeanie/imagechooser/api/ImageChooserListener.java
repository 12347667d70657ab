/*
 * Replacement for the image-chooser-library's ImageChooserListener, which no registry here
 * serves: what ImageChooserManager reports a chosen picture, or its failure, to.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String message);

}
