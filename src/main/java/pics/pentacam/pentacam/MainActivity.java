package pics.pentacam.pentacam;

import org.velritor.lime.GameActivity;

/**
 * Empty subclass; all behavior comes from Lime's GameActivity.
 */
public class MainActivity extends GameActivity {
}
