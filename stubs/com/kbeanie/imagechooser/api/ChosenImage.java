/*
 * Replacement for the image-chooser-library's ChosenImage, which no registry here serves: the
 * file that ImageChooserManager left the chosen picture in.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;

	ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

}
