/*
 * Stand-in for Lime's Extension, the base class of the Java extensions that Lime's GameActivity
 * creates and hands its life cycle to.
 */
package org.haxe.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Extension {

	public static Activity mainActivity;
	public static Context mainContext;

	public void onCreate (Bundle savedInstanceState) {
	}

	public void onDestroy () {
	}

	/** Returns true when this extension handled the result, so no other one gets it. */
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		return false;
	}

}
