package pics.pentacam.pentacam;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
