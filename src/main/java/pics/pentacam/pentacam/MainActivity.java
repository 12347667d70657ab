/*
 * Declares the app's activity, inheriting all behaviour from Lime's GameActivity.
 */
package pics.pentacam.pentacam;

import org.haxe.lime.GameActivity;

public class MainActivity extends GameActivity {
}
