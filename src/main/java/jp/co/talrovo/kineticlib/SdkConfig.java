/*
 * Holds process-wide SDK settings in public static, non-final fields that any code can read or
 * overwrite. setup fills the notification, icon, launch-class and request-code values, and start
 * fills the notification text. initialize fills the server and app identity values, and setDebug
 * sets the debug pair; each only assigns, with no checks. USER_AGENT is built once when the class
 * loads, and HttpRequestTask hands it to AndroidHttpClient. Fields no method here writes keep
 * their initial values unless other code assigns them.
 */
package jp.co.talrovo.kineticlib;

import android.os.Build;

// Constants and Statics
public class SdkConfig {

  /**
   * Example: a device with release R, model M and display D gives "FlixEngine/1.0.0 (Android R; M
   * Build/D)".
   */
  public static String USER_AGENT =
      "FlixEngine/1.0.0"
      + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
      + " Build/" + Build.DISPLAY + ")";

  public static String appId = null;

  public static String appKey = null;

  public static String appSecret = null;

  /**
   * This and the fields through screenHeight stay at null or 0 until initialize writes them.
   */
  public static int environment = 0;

  public static String serverHost = null;

  public static int serverPort = 0;

  public static int connectTimeout = 0;

  public static String gameTitle = null;

  public static String gameVersion = null;

  public static int screenWidth = 0;

  public static int screenHeight = 0;

  public static boolean debugEnabled = false;

  public static String debugLabel = null;

  /**
   * Starts true, unlike the other flags, and stays true unless initialize passes false.
   */
  public static boolean analyticsEnabled = true;

  public static boolean testMode = false;

  public static String testToken = "test!";

  public static int defaultId = 409033;

  public static String BASE_URL = "http://www.studio.example/";

  /**
   * These hold key names, not values; whoever writes an entry and whoever reads it must use the
   * same field so the keys match.
   */
  public static String LAUNCH_CLASS_NAME_KEY = "launch_class_name";

  public static String ICON_RESOURCE_ID_KEY = "icon_resource_id";

  public static String MESSAGE_KEY = "message";

  public static String DESCRIPTION_KEY = "description";

  /**
   * The game's setup values, read by the engine, the application and the notification paths. The
   * game's launcher activity and its boot receiver both set them through setup and start before
   * the engine runs; until then they are null, 0 or false.
   */
  public static String NOTIFICATION_TITLE = null;
  public static String ENGINE_CONFIG_KEY = null;
  public static int SHARE_REQUEST_CODE = 0;
  public static int ICON_RESOURCE_ID = 0;
  public static int DEFAULT_ICON_RESOURCE_ID = 0;
  public static String DEFAULT_LAUNCH_CLASS_NAME = null;
  public static int REQUEST_CODE_BASE = 0;
  public static int DIALOG_REQUEST_BASE = 0;
  public static boolean NOTIFICATION_ENABLED = false;
  public static String NOTIFICATION_TEXT = null;

  /**
   * Logged in place of a missing download URL.
   */
  public static String NULL_URL_PLACEHOLDER = "null";

  /**
   * The icon is also the default icon of notifications booked without an activity; the second
   * class name is the default launch class.
   */
  public static void setup(
      final String title,
      final String engineConfigKey,
      final String appName,
      final String appCode,
      final int shareRequestCode,
      final int iconResourceId,
      final int mode,
      final String launchClassName,
      final String defaultLaunchClassName,
      final int requestCodeBase,
      final int dialogRequestBase,
      final boolean debug,
      final boolean notificationEnabled) {
    SdkConfig.NOTIFICATION_TITLE = title;
    SdkConfig.ENGINE_CONFIG_KEY = engineConfigKey;
    SdkConfig.SHARE_REQUEST_CODE = shareRequestCode;
    SdkConfig.ICON_RESOURCE_ID = iconResourceId;
    // Both icon fields get the same id, so they differ only if one is reassigned later.
    SdkConfig.DEFAULT_ICON_RESOURCE_ID = iconResourceId;
    SdkConfig.DEFAULT_LAUNCH_CLASS_NAME = defaultLaunchClassName;
    SdkConfig.REQUEST_CODE_BASE = requestCodeBase;
    SdkConfig.DIALOG_REQUEST_BASE = dialogRequestBase;
    SdkConfig.NOTIFICATION_ENABLED = notificationEnabled;
  }

  /**
   * Sets the text of the application's notifications.
   */
  public static void start(final boolean debug, final String notificationText) {
    SdkConfig.NOTIFICATION_TEXT = notificationText;
  }

  /**
   * Each parameter shadows the field of the same name, so the SdkConfig. prefix is required;
   * without it each line would assign a parameter to itself and leave the field unchanged.
   */
  public static void initialize(
      final String appId,
      final String appKey,
      final String appSecret,
      final int environment,
      final String serverHost,
      final int serverPort,
      final int connectTimeout,
      final String gameTitle,
      final String gameVersion,
      final int screenWidth,
      final int screenHeight,
      final boolean analyticsEnabled) {
    SdkConfig.appId = appId;
    SdkConfig.appKey = appKey;
    SdkConfig.appSecret = appSecret;
    SdkConfig.environment = environment;
    SdkConfig.serverHost = serverHost;
    SdkConfig.serverPort = serverPort;
    SdkConfig.connectTimeout = connectTimeout;
    SdkConfig.gameTitle = gameTitle;
    SdkConfig.gameVersion = gameVersion;
    SdkConfig.screenWidth = screenWidth;
    SdkConfig.screenHeight = screenHeight;
    SdkConfig.analyticsEnabled = analyticsEnabled;
  }

  /**
   * Same shadowing as initialize; both values are replaced together, so passing false with a label
   * still stores the label.
   */
  public static void setDebug(final boolean debugEnabled, final String debugLabel) {
    SdkConfig.debugEnabled = debugEnabled;
    SdkConfig.debugLabel = debugLabel;
  }
}
