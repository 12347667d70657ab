/*
 * Connects Haxe code to Android services for picking images from the gallery or camera, media
 * scanning, sharing, toasts and popup dialogs. onCreate stores the one instance in a static field,
 * and the static entry points delegate to it. Results go back through a HaxeObject's "onReturn"
 * with a status string ("cancel" or "error") first, or null followed by the values. For images,
 * _getImage saves the callback and registers this object as the chooser listener; onActivityResult
 * then submits the result to the manager, which reports through onImageChosen or onError.
 * mediaScan and onMediaScannerConnected share pathToScan and the connection field.
 */
package org.haxe.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;

import org.haxe.lime.HaxeObject;
import org.json.JSONObject;

public class FileIO extends Extension implements  ImageChooserListener, MediaScannerConnection.MediaScannerConnectionClient {
	private static final int GALLERY      = 1;
	private static final int CAMERA       = 2;
	private static final String TAG = "trace";
    /**
     * Holds the callback for the one pending image request; each getImage call replaces it, and
     * onActivityResult, onImageChosen and onError all report to it.
     */
    private HaxeObject getFileCallback;
	private String filePath;
    /**
     * Every static entry point except getPaths dereferences this, so they all need onCreate to
     * have run first.
     */
    private static FileIO instance;
	private int chooserType;
	private ImageChooserManager imageChooserManager;
	private MediaScannerConnection mediaScannerConnection;
	/**
	 * Written by mediaScan before connect() and read once the scanner connects.
	 */
	private String pathToScan;
    /**
     * Filled by getPaths.
     */
    private static File app		,  temp     ,  work     ,  gallery;
    /**
     * The cache directory relative to the external storage root, handed to the chooser as its
     * folder.
     */
    private String tempPath;



	public void onCreate (Bundle savedInstanceState) {

		Log.i(TAG, "FileIO.jni: onCreate");
		super.onCreate(savedInstanceState);
		instance = this;
		// This must come before tempPath is computed because it fills temp.
		getPaths();

		Environment.getExternalStorageState();

		// Strips the storage root from the cache path: with root /storage/emulated/0 and cache
		// /storage/emulated/0/Android/data/x/cache, tempPath becomes /Android/data/x/cache.
		tempPath = temp.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");

	}

	public void onDestroy () {

		Log.i(TAG, "FileIO.jni: onDestroy");
		// Only direct entries are deleted, since File.delete removes only files and empty
		// directories.
		File ls[] = temp.listFiles();
		for( int i=0; i<ls.length; i++ ) ls[i].delete();
		imageChooserManager = null;
		instance = null;

	}

	@Override
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {

		Log.i(TAG, "FileIO.jni: onActivityResult");

		// Any result other than RESULT_OK is reported as "cancel", and the chooser is not
		// consulted.
		if (resultCode == Activity.RESULT_OK) {

			Log.i(TAG, "FileIO.jni: OK");
			imageChooserManager.submit(requestCode, data);

		} else {

			Log.i(TAG, "FileIO.jni: NOT OK");
			getFileCallback.call("onReturn", new Object[] { "cancel" });

		}

		return true;

	}

	// 'from' is 1 for the gallery, 2 for the camera. The chosen path and its
	// EXIF orientation (as a JSON string) are passed to the callback.

	public static boolean getImage(int from, HaxeObject callback) {

		Log.i(TAG, "FileIO.jni: getFile "+from);
		// Delegates to the instance so the work can use per-instance state.
		return instance._getImage(from, callback);

	}

	private boolean _getImage(int from, HaxeObject callback) {

		// The callback is stored before 'from' is checked, so even a rejected request replaces the
		// previous callback.
		getFileCallback = callback;

		try {


			if(from == GALLERY) {
				// pick picture request
				chooserType = 291;

			} else if( from == CAMERA) {
				// capture picture request
				chooserType = 294;

			} else {
				Log.e(TAG, "Unknown from: "+from);
				return false;
			}

			// A new manager is built for each request and writes into tempPath.
			imageChooserManager = new ImageChooserManager(mainActivity, chooserType, tempPath,false);
			imageChooserManager.setImageChooserListener(this);
			filePath = imageChooserManager.choose();

		} catch (Exception e) {

			Log.i(TAG, "FileIO.jni: getImage error: " + e.toString());
			e.printStackTrace();
			// On this path the callback is never invoked, so the caller must act on the false
			// result.
			return false;

		}

		return true;

	}


	@Override
	public void onImageChosen(ChosenImage image) {
		String res = image.getFilePathOriginal();
        JSONObject meta = new JSONObject();
		try {
			ExifInterface exif = new ExifInterface(res);
			// If the file has no orientation tag, the result is ORIENTATION_NORMAL, so the JSON
			// becomes {"orientation":1}.
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			meta.put("orientation", ori);
		} catch( Exception e ) {
			// On failure meta stays empty, and the callback still fires with "{}" as its third
			// argument.
			Log.e(TAG, "EXIF Exception: "+e.toString());
		}
		// The arguments are a null status, the original file path and the metadata JSON string.
		getFileCallback.call("onReturn", new Object[] { null, res, meta.toString() } );
	}

	@Override
	public void onError(String message) {
		Log.i(TAG, "FileIO.jni: Error: "+message);
		// The message is only logged; Haxe receives just "error".
		getFileCallback.call("onReturn", new Object[] { "error" });
	}


	public static String getPaths() {

		Log.i(TAG, "getPaths");
        app		= mainContext.getFilesDir();
        temp	= mainContext.getExternalCacheDir();
        work	= mainContext.getExternalFilesDir(null);
		gallery	= new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "Pentacam");
		// The result of mkdirs is ignored, so a folder that already exists is fine.
		gallery.mkdirs();

		String ret = "{";
		try {
			JSONObject obj = new JSONObject();
			obj.put("internal", app.getAbsolutePath());
			obj.put("external", work.getAbsolutePath());
			obj.put("cache"   , temp.getAbsolutePath());
			obj.put("save"    , gallery.getAbsolutePath());
			ret = obj.toString();

		} catch (Exception e) {
			Log.e(TAG, "JSON error: "+e.toString());
			// On a JSON failure the exception text is returned in place of JSON, so callers cannot
			// assume the result parses.
			ret = e.toString();
		}

		return ret;

	}


	public static boolean mediaScan(String path) {

		try {

			// Any earlier connection is closed before it is replaced, so at most one is held.
			if(instance.mediaScannerConnection != null) {
				instance.mediaScannerConnection.disconnect();
			}

			// Set before connect() because onMediaScannerConnected reads it.
			instance.pathToScan = path;
			instance.mediaScannerConnection = new MediaScannerConnection(mainActivity,instance);
			// Connecting is asynchronous, so true only means the scan was requested, not finished.
			instance.mediaScannerConnection.connect();

		} catch (Exception e) {
			Log.e(TAG, "mediaScan Error: "+e.toString());
			return false;
		}

		return true;
	}


	@Override
	public void onMediaScannerConnected() {
		try {
			mediaScannerConnection.scanFile(pathToScan,"image/*");
		} catch (IllegalStateException e) {
			Log.e(TAG, "MediaScanner: "+ e.toString());
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// The connection is closed after the single requested file completes.
		mediaScannerConnection.disconnect();
	}



	public static boolean makeToast(String text) {
		return instance._makeToast(text);
	}


	private boolean _makeToast(String text) {
		Toast.makeText(mainContext, text, Toast.LENGTH_SHORT).show();
		return true;
	}


	public static boolean shareImage(String path) {

		Log.i(TAG, "shareImage: "+ path);

		try {

			Uri uri = Uri.parse("file://"+path);
			Log.i(TAG, "uri: "+uri.toString());
			Intent shareIntent = new Intent()
					.setAction(Intent.ACTION_SEND)
					.putExtra(Intent.EXTRA_STREAM, uri)
					.setType("image/jpeg")
					.putExtra(Intent.EXTRA_TEXT, "#pentacam");

			// The chooser lets the user pick the target app; any exception here returns false
			// instead.
			mainContext.startActivity(Intent.createChooser(shareIntent, "The world must see!"));

		} catch (Exception e) {
			Log.e(TAG, "shareImage err: "+ e.toString());
			return false;
		}

		return true;
	}


	public static boolean shareText(String text) {

		Log.i(TAG, "shareText: "+text);

		try {

			Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
			mainContext.startActivity(Intent.createChooser(shareIntent, "The world must see!"));

		} catch (Exception e) {
			Log.e(TAG, "shareText err: "+ e.toString());
			return false;
		}

		return true;
	}



	public static boolean popupTextInput(final String title, final String message, final String initval, final String hint, final HaxeObject callback) {
		try {

			Log.i(TAG, "popupTextInput");

			final EditText editText = new EditText(mainContext);
			// Each null or empty argument here and below is skipped, leaving the dialog default.
			if( hint != null   && hint.length()   > 0 ) editText.setHint(hint);
			if( initval != null && initval.length() > 0 ) editText.setText(initval);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainContext);

			if( title  !=null && title.length()   > 0 ) alertBuilder.setTitle(title);
			if( message!=null && message.length() > 0 ) alertBuilder.setMessage(message);
			alertBuilder.setView(editText);

			alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String res = editText.getText().toString();
					// Reports null status plus the entered text, with an empty string as the
					// fallback.
					callback.call("onReturn", new Object[] { null, res!=null? res : "" } );
				}
			});

			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					callback.call("onReturn", new Object[] { "cancel" } );
				}
			});

			AlertDialog alert = alertBuilder.create();
			alert.show();

			// getButton returns the buttons only after show(), so the colouring must follow it.
			Button cbtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			Button okbtn= alert.getButton(DialogInterface.BUTTON_POSITIVE);
			cbtn.setBackgroundColor(0xFF621D08);
			okbtn.setBackgroundColor(0xFF125825);
			cbtn.invalidate();
			okbtn.invalidate();

			Log.i(TAG, "popupTextInput ok");

		} catch (Exception e) {
			Log.i(TAG, "err: "+e.toString());
			return false;
		}

		return true;
	}


	public static boolean popupCancelOk(final String title, final String message, final HaxeObject callback) {
		try {

			Log.i(TAG, "popupCancelOk");

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainContext);

			if( title  !=null && title.length()   > 0 ) alertBuilder.setTitle(title);
			if( message!=null && message.length() > 0 ) alertBuilder.setMessage(message);

			alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Both buttons report a null status; the second value is true for Okay and
					// false for Cancel.
					callback.call("onReturn", new Object[] { null, true });
				}
			});

			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					callback.call("onReturn", new Object[] { null, false });
				}
			});

			AlertDialog alert = alertBuilder.create();
			alert.show();

			Button cbtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			Button okbtn= alert.getButton(DialogInterface.BUTTON_POSITIVE);
			// The two colours are swapped relative to popupTextInput's pairing.
			cbtn.setBackgroundColor(0xFF125825);
			okbtn.setBackgroundColor(0xFF621D08);
			cbtn.invalidate();
			okbtn.invalidate();

			Log.i(TAG, "popupCancelOk ok");

		} catch (Exception e) {
			Log.i(TAG, "err: "+e.toString());
			return false;
		}

		return true;
	}



}
