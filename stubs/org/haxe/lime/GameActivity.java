/*
 * Stand-in for Lime's GameActivity, the activity that hosts the Haxe app. It does only the part
 * that the Java extensions rely on: it creates the app's extension, FileIO, points
 * Extension.mainActivity and Extension.mainContext at itself and hands the extensions its
 * life cycle and activity results.
 */
package org.haxe.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.haxe.extension.Extension;
import org.haxe.extension.FileIO;

public class GameActivity extends Activity {

	private final List<Extension> extensions = new ArrayList<Extension>();

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extension.mainActivity = this;
		Extension.mainContext = this;
		// Only FileIO is registered here, whereas Lime's GameActivity adds every extension the
		// project declares.
		extensions.add(new FileIO());
		for (Extension extension : extensions) extension.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		for (Extension extension : extensions) {
			if (extension.onActivityResult(requestCode, resultCode, data)) return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy () {
		for (Extension extension : extensions) extension.onDestroy();
		super.onDestroy();
	}

}
