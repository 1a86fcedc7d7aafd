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

  /**
   * The setting for runs and tests on this machine: the JVM system property reach.server (for
   * example http://127.0.0.1:8790/) points the store API, the ID service and the gateway fallback
   * at the local stand-in servers. Unset, each keeps its default.
   */
  public static final String SERVER_OVERRIDE = System.getProperty("reach.server");
}
