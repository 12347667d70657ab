/*
 * Drives FileIO's static entry points, the calls the Haxe side makes, against a MainActivity
 * launched under Robolectric, and checks what each one shows, starts or hands back. Before every
 * test, launch registers the media provider stub and then builds the activity, so every FileIO
 * call runs with both in place. Results come back through callback, which records each onReturn
 * argument array in returns; tests read the first entry or, through lastReturn, the newest.
 * Activity results are fed back with request and answer, and dialog buttons are pressed with
 * click, which drains the main looper so posted work finishes before the asserts run.
 */
package pics.pentacam.pentacam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.android.providers.media.MediaProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.haxe.extension.FileIO;
import org.haxe.lime.HaxeObject;

@RunWith(RobolectricTestRunner.class)
public class FileIOTest {

	/**
	 * Kept so the camera test can take the activity through pause, stop and a configuration change
	 * while a request is pending.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MediaProvider media;
	/**
	 * One entry per onReturn call, in call order; its size also proves that a call made no
	 * callback.
	 */
	private final List<Object[]> returns = new ArrayList<Object[]>();
	/**
	 * Fails the test if FileIO calls any function other than onReturn.
	 */
	private final HaxeObject callback = (function, args) -> {
		assertEquals("onReturn", function);
		returns.add(args);
		return null;
	};

	@Before
	public void launch() {
		// Registered before the activity is built, so scans and the capture's output Uri resolve
		// to this provider from the start.
		media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private String lastReturn() {
		// Arrays.toString turns an array such as {null, "sunset"} into "[null, sunset]"; it throws
		// if nothing has been returned yet.
		return Arrays.toString(returns.get(returns.size() - 1));
	}

	private byte[] jpeg() throws Exception {
		// Resolved next to this class's package; the image's orientation reads back as 6.
		try (InputStream in = getClass().getResourceAsStream("orientation6.jpg")) {
			return in.readAllBytes();
		}
	}

	private ShadowActivity.IntentForResult request() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Delivers the result as if the started activity had finished, so it reaches the activity's
	 * onActivityResult.
	 */
	private void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The click may post its work to the main thread; idling runs it so returns is filled
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int colour(AlertDialog dialog, int button) {
		// Assumes FileIO gave the button a plain ColorDrawable background; any other drawable
		// makes this cast throw.
		return ((ColorDrawable) dialog.getButton(button).getBackground()).getColor();
	}

	@Test
	public void getPathsNamesTheRealFolders() throws Exception {
		JSONObject paths = new JSONObject(FileIO.getPaths());
		assertEquals(activity.getFilesDir().getAbsolutePath(), paths.getString("internal"));
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), paths.getString("external"));
		assertEquals(activity.getExternalCacheDir().getAbsolutePath(), paths.getString("cache"));
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The save folder is the Pentacam folder under the public Pictures directory.
		assertEquals(new File(pictures, "Pentacam").getAbsolutePath(), paths.getString("save"));
	}

	@Test
	public void makeToastShowsTheText() {
		assertTrue(FileIO.makeToast("Saved"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareStartsAChooserOfASend() {
		assertTrue(FileIO.shareText("look"));
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, text.getAction());
		Intent inner = text.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("text/plain", inner.getType());
		assertEquals("look", inner.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(FileIO.shareImage("/sdcard/Pictures/Pentacam/a.jpg"));
		inner = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("image/jpeg", inner.getType());
		assertEquals(Uri.parse("file:///sdcard/Pictures/Pentacam/a.jpg"), inner.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("#pentacam", inner.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void popupTextInputReturnsTheTypedTextOrCancel() {
		assertTrue(FileIO.popupTextInput("Name", "Call it", "shot", "a name", callback));
		AlertDialog dialog = dialog();
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertEquals("Call it", shadowOf(dialog).getMessage().toString());
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertEquals("shot", edit.getText().toString());
		assertEquals("a name", edit.getHint());
		// Cancel and OK get fixed colours here; popupCancelOk uses the same two colours swapped
		// between the buttons.
		assertEquals(0xFF621D08, colour(dialog, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(0xFF125825, colour(dialog, DialogInterface.BUTTON_POSITIVE));
		edit.setText("sunset");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// On success the first element is null and the second carries the text typed, not the
		// default.
		assertEquals("[null, sunset]", lastReturn());

		// A null message and null text show as empty strings, while an empty hint leaves no hint
		// at all.
		assertTrue(FileIO.popupTextInput("", null, null, "", callback));
		dialog = dialog();
		assertEquals("", shadowOf(dialog).getTitle().toString());
		assertEquals("", shadowOf(dialog).getMessage().toString());
		edit = (EditText) shadowOf(dialog).getView();
		assertEquals("", edit.getText().toString());
		assertNull(edit.getHint());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Cancel returns a one-element array, with no null in front.
		assertEquals("[cancel]", lastReturn());
	}

	@Test
	public void popupCancelOkReturnsTheChoice() {
		assertTrue(FileIO.popupCancelOk("Delete", "Delete the shot?", callback));
		AlertDialog dialog = dialog();
		assertEquals("Delete", shadowOf(dialog).getTitle().toString());
		assertEquals("Delete the shot?", shadowOf(dialog).getMessage().toString());
		assertEquals(0xFF125825, colour(dialog, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(0xFF621D08, colour(dialog, DialogInterface.BUTTON_POSITIVE));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[null, true]", lastReturn());

		FileIO.popupCancelOk("Delete", "Delete the shot?", callback);
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[null, false]", lastReturn());
	}

	@Test
	public void getImageFromTheGalleryReturnsACopyAndItsOrientation() throws Exception {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
		// Source 1 picks from the gallery with a GET_CONTENT request.
		assertTrue(FileIO.getImage(1, callback));
		ShadowActivity.IntentForResult request = request();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		answer(request, Activity.RESULT_OK, new Intent().setData(picked));

		Object[] result = returns.get(0);
		assertNull(result[0]);
		// The returned path names a copy whose bytes match the picked picture exactly.
		assertArrayEquals(jpeg(), Files.readAllBytes(new File((String) result[1]).toPath()));
		// The third element is a JSON string holding the orientation read from the picture.
		assertEquals("{\"orientation\":6}", result[2]);
	}

	@Test
	public void getImageFromTheCameraReturnsItsFileAndOrientation() throws Exception {
		// Source 2 asks the camera for a new picture.
		assertTrue(FileIO.getImage(2, callback));
		ShadowActivity.IntentForResult request = request();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Stands in for the camera app: output is the content Uri the provider handed out for the
		// capture file, so this write lands in that file.
		try (OutputStream camera = activity.getContentResolver().openOutputStream(output)) {
			camera.write(jpeg());
		}
		// The phone turns while the camera app is in front.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The result then arrives after the configuration change, so this checks that the pending
		// capture survives it.
		controller.pause().stop().configurationChange(turned);
		// A camera given EXTRA_OUTPUT may return no data Intent; the picture is found through the
		// file that was asked for.
		answer(request, Activity.RESULT_OK, null);

		Object[] result = returns.get(0);
		assertNull(result[0]);
		File picture = new File((String) result[1]);
		// The scan recorded under the returned file's canonical path matches the capture's Uri, so
		// the result is the capture file itself.
		assertEquals(output, media.getScannedUri(picture.getCanonicalPath()));
		assertArrayEquals(jpeg(), Files.readAllBytes(picture.toPath()));
		assertEquals("{\"orientation\":6}", result[2]);
	}

	@Test
	public void getImageReportsCancelUnknownSourcesAndUnreadablePictures() {
		FileIO.getImage(1, callback);
		answer(request(), Activity.RESULT_CANCELED, null);
		assertEquals("[cancel]", lastReturn());

		// Source 3 is rejected at once with false and no callback; the final size of 3 confirms
		// that no callback was made.
		assertFalse(FileIO.getImage(3, callback));

		FileIO.getImage(1, callback);
		// A gallery Uri that cannot be opened ends in an error.
		answer(request(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nowhere/gone.jpg"))));
		assertEquals("[error]", lastReturn());

		FileIO.getImage(2, callback);
		// A camera that wrote nothing ends in an error as well.
		answer(request(), Activity.RESULT_OK, null);
		assertEquals("[error]", lastReturn());
		assertEquals(3, returns.size());
	}

	@Test
	public void mediaScanHandsTheFileToTheMediaProvider() throws Exception {
		// The save folder already exists here because starting MainActivity creates it.
		File picture = new File(new JSONObject(FileIO.getPaths()).getString("save"), "scan.jpg");
		Files.write(picture.toPath(), jpeg());

		assertTrue(FileIO.mediaScan(picture.getPath()));
		// Reflection reaches FileIO's private static instance and its scanner connection.
		Field instance = FileIO.class.getDeclaredField("instance");
		Field connection = FileIO.class.getDeclaredField("mediaScannerConnection");
		instance.setAccessible(true);
		connection.setAccessible(true);
		MediaScannerConnection scanner = (MediaScannerConnection) connection.get(instance.get(null));
		// The scan finishes on another thread; waits in 10 ms steps, up to 10 000 ms, for the
		// connection to close, which the next line requires.
		for (long deadline = System.currentTimeMillis() + 10000; scanner.isConnected() && System.currentTimeMillis() < deadline; ) {
			Thread.sleep(10);
		}
		assertFalse(scanner.isConnected());
		// The provider keys the scan by path, looked up here in canonical form.
		Uri uri = media.getScannedUri(picture.getCanonicalPath());
		assertNotNull(uri);
		assertEquals("content", uri.getScheme());
	}

}
