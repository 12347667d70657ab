/*
 * Replacement for the image-chooser-library's ImageChooserManager, which no registry here serves,
 * written from FileIO's calls. It asks the gallery for a picture (type 291) or the camera for a
 * new one (type 294) and leaves the result in a file of its folder, which is relative to the
 * external storage root. It makes no thumbnails.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class ImageChooserManager {

	private static final int PICK_PICTURE = 291;

	private final Activity activity;
	private final int type;
	private final File folder;
	private ImageChooserListener listener;
	private File captureFile;

	public ImageChooserManager(Activity activity, int type, String folder, boolean thumbnails) {
		this.activity = activity;
		this.type = type;
		this.folder = new File(Environment.getExternalStorageDirectory(), folder);
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Starts the request, with the type as request code; returns the capture file's path, or null for a pick. */
	public String choose() {
		folder.mkdirs();
		Intent intent;
		if (type == PICK_PICTURE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		} else {
			captureFile = newFile();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
		}
		activity.startActivityForResult(intent, type);
		return captureFile == null ? null : captureFile.getAbsolutePath();
	}

	/**
	 * Calls the listener on the caller's thread before returning, whereas the library processes
	 * the picture on a background thread.
	 */
	public void submit(int requestCode, Intent data) {
		File file = captureFile;
		if (requestCode == PICK_PICTURE) {
			file = newFile();
			try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				file.delete();
				listener.onError("Could not read " + data.getData() + ": " + e);
				return;
			}
		} else if (file.length() == 0) {
			listener.onError("The camera left no picture in " + file);
			return;
		}
		listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
	}

	private File newFile() {
		return new File(folder, System.currentTimeMillis() + ".jpg");
	}

}
