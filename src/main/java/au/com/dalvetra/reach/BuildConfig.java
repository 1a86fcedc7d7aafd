package au.com.dalvetra.reach;

/**
 * Automatically generated build constants.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "au.com.dalvetra.reach";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.9.20";

  public static final int VERSION_CODE = 50;

  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
}
