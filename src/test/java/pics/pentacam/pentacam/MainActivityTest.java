/*
 * Checks MainActivity's effects on storage: starting it creates the Pentacam folder under
 * Pictures, and a real exit deletes files left in the external cache folder.
 */
package pics.pentacam.pentacam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startCreatesTheGalleryFolder() {
		Robolectric.buildActivity(MainActivity.class).setup();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertTrue(new File(pictures, "Pentacam").isDirectory());
	}

	@Test
	public void exitEmptiesTheCacheFolder() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		File cached = new File(controller.get().getExternalCacheDir(), "shot.jpg");
		assertTrue(cached.createNewFile());
		controller.get().finish();
		// finish() first makes isFinishing() true during destroy, as on a real exit rather than a
		// recreation.
		controller.pause().stop().destroy();
		assertFalse(cached.exists());
	}

}
