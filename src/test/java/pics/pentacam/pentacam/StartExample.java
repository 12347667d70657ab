/*
 * Launches the app with the media provider stub registered, then calls getPaths, makeToast and
 * mediaScan in that order and prints each result along with what the device side now shows.
 */
package pics.pentacam.pentacam;

import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.haxe.extension.FileIO;

/**
 * Starts the app as a device would: the media provider is there, MainActivity launches, and the
 * Haxe side calls FileIO. Prints what comes back. Not part of the test run; README tells how to
 * start it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildActivity(MainActivity.class).setup();

		String paths = FileIO.getPaths();
		System.out.println("getPaths() -> " + paths);
		System.out.println("makeToast(\"Hello from Haxe\") -> " + FileIO.makeToast("Hello from Haxe")
				+ ", toast shows: " + ShadowToast.getTextOfLatestToast());

		File picture = new File(new JSONObject(paths).getString("save"), "example.jpg");
		// Makes an empty file in the save folder that the activity created; the result is ignored,
		// so a file left by an earlier run is scanned again.
		picture.createNewFile();
		System.out.println("mediaScan(" + picture + ") -> " + FileIO.mediaScan(picture.getPath()));
		String scanned = picture.getCanonicalPath();
		// The scan lands on another thread; polls up to 500 times at 10 ms, about 5 s, by
		// canonical path.
		for (int i = 0; i < 500 && media.getScannedUri(scanned) == null; i++) Thread.sleep(10);
		System.out.println("media store: " + scanned + " -> " + media.getScannedUri(scanned));
	}

}
