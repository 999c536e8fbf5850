/*
 * Holds the SDK's process-wide singleton state and passes activity lifecycle, dialog and badge
 * calls to a region-specific delegate. initialize must run first. On the UI thread it records the
 * app, region and server mode, gathers device identifiers, and reads the market code and asset
 * config. It then installs the server config and the login and dialog controllers and registers
 * for push messages, while the calling thread waits on a latch. The lifecycle methods, showDialog
 * and the listener methods read the fields and the listener map that initialize creates. Push
 * registration and the optional AdManager reporting load their classes by reflection, so a missing
 * library is logged instead of crashing.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;

import com.ralnevan.android.Ralnevan.PlatformListener;
import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.Ralnevan.ServerMode;
import com.ralnevan.android.ServerConfig.ServerEnv;
import com.ralnevan.android.ServerConfig.ServerUsage;
import com.ralnevan.android.ad.webclient.AdvertisingCallback;
import com.ralnevan.android.ad.webclient.AdvertisingManager;
import com.ralnevan.android.analytics.AnalyticsManager;
import com.ralnevan.android.analytics.DeviceTokens;
import com.ralnevan.android.analytics.EventReporter;
import com.ralnevan.android.jp.ConfirmDialogController;
import com.ralnevan.android.jp.JPBadgeManager;
import com.ralnevan.android.jp.JPInitializer;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.jp.JPPlatform;
import com.ralnevan.android.jp.JPServerConfig;
import com.ralnevan.android.jp.JPWebDialogController;
import com.ralnevan.android.jp.PurchaseMessages;
import com.ralnevan.android.kr.KRServerModeConfig;
import com.ralnevan.android.kr.KoreanMessages;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service.OnDialogComplete;
import com.ralnevan.android.utils.HashUtil;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.PersistentUuid;
import com.ralnevan.android.utils.SdkInfo;
import com.ralnevan.android.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SDK implementation class.
 */
public final class Platform {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = "Platform";

    /**
     * Sender ID used for JP when serverUsage is Sandbox and ralnevan_config.xml has no
     * c2dm_sender_id.
     */
    private static final String RALNEVAN_JP_GCM_SENDER_ID = "YOUR_JP_SANDBOX_GCM_SENDER_ID";

    /**
     * Sender ID used for KR when serverUsage is Sandbox and the config file gives no sender ID.
     */
    private static final String RALNEVAN_KR_GCM_SENDER_ID = "YOUR_KR_SANDBOX_GCM_SENDER_ID";

    /**
     * Used for JP whenever serverUsage is anything other than Sandbox, Service included, and the
     * config file gives no sender ID.
     */
    private static final String DEMO_RALNEVAN_JP_GCM_SENDER_ID = "YOUR_JP_SERVICE_GCM_SENDER_ID";

    /**
     * Used for KR whenever serverUsage is anything other than Sandbox and the config file gives no
     * sender ID.
     */
    private static final String DEMO_RALNEVAN_KR_GCM_SENDER_ID = "YOUR_KR_SERVICE_GCM_SENDER_ID";


    /**
     * initialize signs this string, a colon and the app ID with the consumer secret to make
     * sdkHash; for app ID 42 the message is "sdk_string_for_generate_hash:42".
     */
    private static final String SDK_STRING_FOR_GENERATE_HASH = "sdk_string_for_generate_hash";

    /**
     * Set only by createInstance, and each call replaces it with a fresh, uninitialized object;
     * getInstance returns it, or null with a warning before the first call.
     */
    private static Platform instance = null;

    /**
     * Reads marketCode through getInstance, so it needs createInstance first; it gives RALNEVAN
     * until calcMarketCode has run during initialize.
     */
    public static boolean isGoogleAndroidMarket() {
        return (getInstance().marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET);
    }

    /**
     * Sender ID precedence: c2dm_sender_id from ralnevan_config.xml, else a constant chosen by
     * server usage and region. Regions other than JP and KR get "". Registration is attempted only
     * when the package holds the C2DM RECEIVE permission.
     */
    final void registerGcm() {
        // Config parsing and the permission check use the activity held by ActivityStorage, while
        // the background task below uses the activity field set by initialize.
        final Activity local = ActivityStorage.getInstance().getCurrentActivity();
        // read from assets
        String senderId = "";
        // A present c2dm_sender_id key wins whatever its text; a missing file or a parse failure
        // returns null and falls through to the per-region constants.
        Map<String, String> config = parseConfigFile(local, "ralnevan_config.xml");
        if (config != null && config.containsKey("c2dm_sender_id")) {
            senderId = config.get("c2dm_sender_id");
        } else {
            // serverUsage is read back from the JP or KR server config just before initialize
            // calls this; for other regions it stays null and the else branch runs, where neither
            // region matches and senderId stays "".
            if (this.serverUsage == ServerUsage.Sandbox) {
                if (region == Ralnevan.Region.JP) {
                    senderId = RALNEVAN_JP_GCM_SENDER_ID;
                } else if (region == Ralnevan.Region.KR) {
                    senderId = RALNEVAN_KR_GCM_SENDER_ID;
                }
            } else {
                if (region == Ralnevan.Region.JP) {
                    senderId = DEMO_RALNEVAN_JP_GCM_SENDER_ID;
                } else if (region == Ralnevan.Region.KR) {
                    senderId = DEMO_RALNEVAN_KR_GCM_SENDER_ID;
                }
            }
        }
        Logger.debug(LOG_TAG, "GCM SenderID: " + senderId);
        PackageManager pm = local.getPackageManager();
        // Without the RECEIVE permission nothing is registered, and the C2DM fallback below is
        // skipped too.
        if (pm.checkPermission("com.google.android.c2dm.permission.RECEIVE", local.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            // Copied to a final local so the anonymous task can capture it.
            final String gcmSenderId = senderId;
            // GoogleCloudMessaging.register blocks, so it runs in doInBackground; onPostExecute
            // then handles the result on the UI thread.
            new AsyncTask() {
                // Returns null on success or an error message on failure; reflection lets the SDK
                // load even when Google Play Services is not bundled.
                private String registerWithGcm() {

                    String errMsg = null;

                    try {
                        Class<?> gcmClass = Class
                                .forName("com.google.android.gms.gcm.GoogleCloudMessaging");

                        // getInstance is static, which is why invoke gets a null receiver.
                        Method getInstance = gcmClass.getMethod("getInstance", Context.class);
                        Object gcm = getInstance
                                .invoke(null, activity.getApplicationContext());
                        if (null != gcm) {
                            Method register = gcmClass.getMethod("register", String[].class);
                            // The String[] is wrapped in an Object[] so invoke passes it as the
                            // single varargs argument instead of spreading its elements.
                            register.invoke(gcm, new Object[] { new String[] { gcmSenderId } });
                        } else {
                            errMsg = "GoogleCloudMessaging incetance not found.";
                        }
                    } catch (ClassNotFoundException e) {
                        errMsg = "A required Google Play Services class was not found: " + e;
                    } catch (NoSuchMethodException e) {
                        errMsg = "A required Google Play Services method was not found: " + e;
                    } catch (IllegalAccessException e) {
                        errMsg = "Illegal access of Google Play Services exception: " + e;
                    } catch (IllegalArgumentException e) {
                        errMsg = "Illegal argument of Google Play Services exception: " + e;
                    } catch (InvocationTargetException e) {
                        errMsg = "Could not invoke a Google Play Services method: " + e;
                    }
                    return errMsg;
                }

                @Override
                protected final Object doInBackground(Object... params) {
                    return registerWithGcm();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    // A null or empty message means the GCM registration succeeded.
                    String errMsg = (String) result;
                    if (!TextUtils.isEmpty(errMsg)) { // GCM not supported
                        Logger.error(LOG_TAG, errMsg);

                        // Fall back on the old C2DM registration intent
                        try {
                            // Legacy path: asks the Google services framework to register the same
                            // sender; the broadcast PendingIntent tells it which app is asking.
                            Intent registerIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                            // A service intent must name its package (Android 5 and later).
                            registerIntent.setPackage("com.google.android.gsf");
                            registerIntent.putExtra("app", PendingIntent.getBroadcast(activity.getApplicationContext(), 0, new Intent(), 0));
                            registerIntent.putExtra("sender", gcmSenderId);
                            activity.startService(registerIntent);
                        } catch (IllegalArgumentException anfe) {
                            Logger.error(LOG_TAG, "Could not start remote notification service: ", anfe);
                        }
                    } else {
                        Logger.debug(LOG_TAG, "complete register GCM sender id.");
                    }
                }
            }.execute(null, null, null);
        } else {
            Logger.warn(LOG_TAG, "permission for remote notification is not configured.");
        }
    }

    /**
     * Looks up a resource by name and type in the current activity's package; 0 means not found
     * and is still returned after the warning, so callers must handle 0.
     */
    private static int getResourceId(String name, String defType) {
        Activity activity = ActivityStorage.getInstance().getCurrentActivity();
        int resourceId = activity.getResources().getIdentifier(name, defType, activity.getPackageName());
        if (resourceId == 0) {
            Logger.warn(LOG_TAG, "Could not found resource id for " + name + ":" + defType + ":" + activity.getPackageName());
        }
        return resourceId;
    }

    /**
     * Replaces any existing singleton with a new Platform whose fields are unset; initialize must
     * be called on it before its fields or delegate are used.
     */
    public static Platform createInstance() {
        instance = new Platform();
        return instance;
    }

    /**
     * PersistentUuid supplies the UUID for this context, and it is returned in its standard
     * 36-character string form.
     */
    private static String generateUuid(Context context) {
        UUID uuid = PersistentUuid.getInstance().getUuid(context);
        return uuid.toString();
    }

    /**
     * Joins region, environment and usage with underscores, so (JP, Prod_ssl, Service) gives
     * "jp_prod_service". An unknown value is logged and its part left out, and a null argument
     * throws NullPointerException at its switch.
     */
    public static String buildConfigKey(Ralnevan.Region region, ServerEnv serverEnv,
            ServerUsage serverUsage) {
        final StringBuffer key = new StringBuffer();
        switch (region) {
            case JP:
                key.append("jp_");
                break;
            case KR:
                key.append("kr_");
                break;
            case US:
                key.append("us_");
                break;
            default:
                Logger.error(LOG_TAG, "Unknown region:" + region);
        }
        switch (serverEnv) {
            // Prod and Prod_ssl both produce "prod_".
            case Prod:
                // Fall through
            case Prod_ssl:
                key.append("prod_");
                break;
            case Dev:
                key.append("dev_");
                break;
            case Stg:
                key.append("stg_");
                break;
            case Test:
                key.append("test_");
                break;
            default:
                Logger.error(LOG_TAG, "Unknown server environment:" + serverEnv);
        }
        switch (serverUsage) {
            case Service:
                key.append("service");
                break;
            case Sandbox:
                key.append("sandbox");
                break;
            default:
                Logger.error(LOG_TAG, "Unknown server usage:" + serverUsage);
        }
        return key.toString();
    }

    /**
     * Reads an XML asset of <string name="k">v</string> elements into a map of k to v. It returns
     * null when the context or assets are missing, the file cannot be opened or parsing fails; a
     * file with no matching elements gives an empty map.
     */
    private static Map<String, String> parseConfigFile(Context context, String fileName) {
        // get configuration from assets
        XmlPullParser parser = Xml.newPullParser();
        // Checked first so a call with no current activity returns null instead of throwing.
        if (context == null || context.getResources() == null
                || context.getResources().getAssets() == null) {
            Logger.verbose(LOG_TAG, "Application assets is null");
            return null;
        }
        final AssetManager assets = context.getResources().getAssets();
        InputStream is = null;
        try {
            is = assets.open(fileName);
        } catch (IOException e) {
            Logger.verbose(LOG_TAG, "File not found:" + fileName, e);
            return null;
        }
        Reader reader = new InputStreamReader(is);
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            Logger.verbose(LOG_TAG, "File parse error:" + fileName, e);
            return null;
        }
        // depth records the nesting level of the last named <string>, and text is taken only at
        // that level. For <resources><string name="a">x</string></resources> the tag sets key "a"
        // and depth 2, then "x" at depth 2 stores a=x; stray text before any named tag is dropped
        // by the empty-key check.
        int depth = 0;
        String key = "";
        Map<String, String> ret = new HashMap<String, String>();

        try {
            for (int eType = parser.getEventType(); eType != XmlPullParser.END_DOCUMENT; eType = parser
                    .next()) {
                switch (eType) {
                    case XmlPullParser.START_TAG: {
                        // A <string> with no name sets key to null and leaves depth alone, so the
                        // key check below skips its text.
                        if (parser.getName().equals("string")) {
                            key = parser.getAttributeValue(null, "name");
                            if (key != null) {
                                depth = parser.getDepth();
                            }
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        if (parser.getDepth() == depth) {
                            final String value = parser.getText();
                            // Blank or missing names are ignored, and a repeated name keeps its
                            // last value.
                            if (key != null && key.trim().length() != 0) {
                                Logger.verbose(LOG_TAG, "new key-value:" + key + ":" + value);
                                ret.put(key, value);
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "File parse error:" + fileName, e);
            return null;
        }
        return ret;
    }

    /**
     * Region default: DAUM for KR, RALNEVAN for JP and any other region. The default is applied only
     * when billing_config.xml is missing or fails to parse.
     */
    private void calcMarketCode(final Activity activity, final Ralnevan.Region region) {
        Ralnevan.MarketCode defaultMarketCode = Ralnevan.MarketCode.RALNEVAN;
        switch (region) {
            case JP:
                defaultMarketCode = Ralnevan.MarketCode.RALNEVAN;
                break;
            case KR:
                defaultMarketCode = Ralnevan.MarketCode.DAUM;
                break;
        }
        // Get configuration from assets
        final XmlPullParser parser = Xml.newPullParser();
        // Unlike parseConfigFile, this uses the activity passed in and does not null-check its
        // resources.
        final AssetManager assets = activity.getResources().getAssets();
        InputStream is = null;
        try {
            is = assets.open("billing_config.xml");
        } catch (IOException e) {
            Logger.verbose(LOG_TAG, "Billing configuration file not found.", e);

            // billing_config.xml が無いので、リージョンに従って、デフォルト値を設定する。
            this.marketCode = defaultMarketCode;
            return;
        }
        final Reader reader = new InputStreamReader(is);
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            Logger.verbose(LOG_TAG, "Billing configuration file parse error.", e);

            // billing_config.xmlが壊れているので、リージョンに従って、デフォルト値を設定する。
            this.marketCode = defaultMarketCode;
            return;
        }
        // Here the key is the name of the latest start tag, not a name attribute, so
        // <marketCode>X</marketCode> anywhere in the file sets the code, and a later one overrides
        // an earlier one. If the file parses but has no marketCode element, the field keeps its
        // current value, so KR then gets RALNEVAN rather than DAUM.
        try {
            String key = "";
            for (int eType = parser.getEventType(); eType != XmlPullParser.END_DOCUMENT; eType = parser
                    .next()) {
                switch (eType) {
                    case XmlPullParser.START_TAG:
                        key = parser.getName();
                        break;
                    case XmlPullParser.TEXT: {
                        String value = parser.getText();
                        // Whitespace-only text is skipped; other text goes to
                        // MarketCode.fromString untrimmed.
                        if (value.trim().length() != 0) {
                            if (key.equals("marketCode")) {
                                this.marketCode = Ralnevan.MarketCode.fromString(value);
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Billing configuration file parse error.", e);
            this.marketCode = defaultMarketCode;
            return;
        }
        Logger.debug(LOG_TAG, "calcMarketCode:Application's market code=" + this.marketCode);
    }

    /**
     * Returns true only for a long-press MENU event on the single device model checked below;
     * every other event gives false.
     */
    public static boolean shouldSuppressLongPress(KeyEvent e) {
        String model = Build.MODEL;

        // Long press of the MENU key on SC-03D
        if ((model.equals("SC-03D")) && (e.getKeyCode() == KeyEvent.KEYCODE_MENU)
                && ((e.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0)) {
            Logger.debug(LOG_TAG, model + ":Suppressing LONG PRESS MENU key event.");
            return true;
        }

        return false;
    }

    /**
     * Alias with the same result as shouldSuppressLongPress.
     */
    public static boolean shouldDisableLongPress(KeyEvent e) {
        return shouldSuppressLongPress(e);
    }

    /**
     * Lets callers test for the singleton without the warning and stack trace that getInstance
     * logs.
     */
    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Never creates the instance: before createInstance it logs a warning with a stack trace and
     * returns null.
     */
    public static Platform getInstance() {
        if (instance == null) {
            Logger.warn(LOG_TAG, "Platform's instance is not created yet.", new IllegalStateException());
        }
        return instance;
    }

    /**
     * Both icon getters return 0 when the app package lacks the drawable.
     */
    public static int getCoinIconResId() {
        return getResourceId("ralnevan_coin_white", "drawable");
    }

    public static int getGcIconResId() {
        return getResourceId("ralnevan_gc_icon", "drawable");
    }

    /**
     * Takes the package name from the current activity's component, which can differ from
     * the activity's getPackageName().
     */
    public static String getPackageName() {
        Activity activity = ActivityStorage.getInstance().getCurrentActivity();
        return activity.getComponentName().getPackageName();
    }

    public static String getRalnevanPackageName() {
        return getPackageName();
    }

    /**
     * Maps each Activity to its set of PlatformListener under a raw type, so every read casts.
     * initialize creates it, and before that the listener methods that touch it throw
     * NullPointerException.
     */
    HashMap platformListeners;

    /**
     * region, appId and serverMode are copied from initialize's arguments at the start of its
     * UI-thread block.
     */
    Ralnevan.Region region;

    String appId;

    /**
     * Not an argument: read back from the JP or KR server config during initialize, and left null
     * for other regions.
     */
    ServerUsage serverUsage;

    Ralnevan.ServerMode serverMode;

    // for callback of UI
    Activity activity;

    /**
     * Set false while initialize does its setup and true once the whole UI-thread block has
     * finished; getReady exposes it.
     */
    boolean ready;

    // Device dependent
    String deviceId;

    /**
     * Wi-Fi MAC from WifiManager, or "" when it is unavailable or the permission is missing.
     */
    String macAddress;

    /**
     * PersistentUuid string for JP, "" for every other region.
     */
    String uuid;

    /**
     * Network operator name, or "unknown" when it is null or empty.
     */
    String carrierName;

    /**
     * Settings.Secure.ANDROID_ID, or "" when it is null.
     */
    String androidId;

    /**
     * Base64 HMAC-SHA1 of the SDK string and app ID under the consumer secret, or "" when hashing
     * gives nothing.
     */
    String sdkHash;

    /**
     * versionCode and versionName come from the PackageInfo of activity.getPackageName(); they
     * stay 0 and null if that lookup fails.
     */
    int versionCode;

    String versionName;

    /**
     * Receives the forwarded lifecycle and dialog calls; initialize assigns JPPlatform for both JP
     * and KR and nothing for other regions, so the forwarding methods then throw
     * NullPointerException.
     */
    PlatformDelegate delegate;

    /**
     * 0 by default. 1 when ralnevan_config.xml sets isPlayableWithoutLogin to "true".
     */
    int playableState = 0;

    private int pendingCode = -1;

    /**
     * Held as Object so this class compiles without the AdManager library; every call on it goes
     * through reflection.
     */
    Object foxAdManager = null;

    /**
     * Set after the first reportConversion attempt that gets past the server URL, whether or not
     * the send succeeds, so later calls on this instance return at once.
     */
    private boolean conversionSent = false;
    
    /**
     * Becomes true at the very start of initialize; getPlatformListeners checks it to tell whether
     * setup has run.
     */
    boolean started = false;

    /**
     * Starts as RALNEVAN; calcMarketCode overwrites it during initialize.
     */
    private Ralnevan.MarketCode marketCode = Ralnevan.MarketCode.RALNEVAN;

    /**
     * Package-private; outside code gets instances through createInstance.
     */
    Platform() {
    }

    /**
     * Removes and logs the whole listener set for the activity; an unknown activity only logs a
     * warning. Synchronized on this instance like the other listener methods.
     */
    private synchronized void removeActivityListeners(Activity activity) {
        Set<PlatformListener> listeners = (Set<PlatformListener>) this.platformListeners
                .remove(activity);
        if (listeners == null) {
            Logger.warn(LOG_TAG, "We could not find the activity to remove:" + activity);
        } else {
            for (PlatformListener platformListener : listeners) {
                Logger.debug(LOG_TAG, "REMOVED: " + platformListener);
            }
        }
    }

    public static String getSdkVersion() {
        return SdkInfo.getSdkVersion();
    }

    public static String getPlatformName() {
        return "Android";
    }

    /**
     * Returns Build.DEVICE, the device code name, not Build.MODEL.
     */
    public static String getDeviceModel() {
        return Build.DEVICE;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the region from the installed ServerConfig, not from the field here; if
     * ServerConfig.getInstance throws SDKException, it logs the error and returns false.
     */
    public static boolean isJapanRegion() {
        boolean result = false;
        try {
            ServerConfig serverConfig = ServerConfig.getInstance();
            Region region = serverConfig.getRegion();
            result = (region == Ralnevan.Region.JP);
        } catch (SDKException e) {
            Logger.error(LOG_TAG, "Ralnevan system is not initialized.", e);
        }
        return result;
    }

    /**
     * Alias with the same result as isJapanRegion.
     */
    public static boolean isJapaneseRegion() {
        return isJapanRegion();
    }

    /**
     * Same pattern as isJapanRegion, checking for KR.
     */
    public static boolean isKoreaRegion() {
        boolean result = false;
        try {
            ServerConfig serverConfig = ServerConfig.getInstance();
            Region region = serverConfig.getRegion();
            result = (region == Ralnevan.Region.KR);
        } catch (SDKException e) {
            Logger.error(LOG_TAG, "Ralnevan system is not initialized.", e);
        }
        return result;
    }

    /**
     * Same pattern as isJapanRegion, checking for US.
     */
    public static boolean isUsRegion() {
        boolean result = false;
        try {
            ServerConfig serverConfig = ServerConfig.getInstance();
            Region region = serverConfig.getRegion();
            result = (region == Ralnevan.Region.US);
        } catch (SDKException e) {
            Logger.error(LOG_TAG, "Ralnevan system is not initialized.", e);
        }
        return result;
    }

    /**
     * Sends the launch conversion to the F.O.X library once, if the library
     * was found at initialization.
     */
    public final void reportConversion() {
        if (this.foxAdManager == null) {
            return;
        }
        try {
            if (this.conversionSent) {
                return;
            }
            // An SDKException from getServerUrl jumps to the outer catch before conversionSent is
            // set, so a later call tries again.
            String hostname = ServerConfig.getInstance().getServerUrl();
            // For server S, app 42 and device ID D the string becomes S +
            // "/_aff_app_launch?app_id=42&sdk_device_id=D".
            hostname += "/_aff_app_launch?";
            hostname += "app_id=" + appId + "&";
            String deviceId = DeviceTokens.getDeviceId();
            hostname += "sdk_device_id=" + deviceId;
            Logger.verbose(LOG_TAG, "sendConversionForRalnevan: " + hostname);
            // The domain is the app ID followed by "a" in PRODUCTION mode or "a.dev" otherwise, so
            // app 42 gives "42a" or "42a.dev".
            String domain = (this.serverMode == ServerMode.PRODUCTION) ? "a" : "a.dev";
            domain = this.appId + domain;
            try {
                Class<?> adManagerClass = Class.forName("jp.appAdForce.android.AdManager");
                Method isWebConversionCompleted = adManagerClass.getMethod("isWebConversionCompleted");
                // The result is only logged; the conversion is sent whatever it returns.
                Boolean ret = (Boolean) isWebConversionCompleted.invoke(this.foxAdManager);
                Logger.debug(LOG_TAG, "F.O.X lib will " + (ret ? "not " : "") + "lounch external web browser.");
                Method sendConversionForRalnevan = adManagerClass.getMethod("sendConversionForRalnevan", String.class, String.class);
                sendConversionForRalnevan.invoke(this.foxAdManager, hostname, domain);
            } catch (ClassNotFoundException e) {
                Logger.error(LOG_TAG, "F.O.X lib is not found.", e);
                // ignore
            } catch (SecurityException e) {
                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
            } catch (NoSuchMethodException e) {
                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
            } catch (InvocationTargetException e) {
                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
            } catch (IllegalArgumentException e) {
                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
            } catch (IllegalAccessException e) {
                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
            } catch (Throwable e) {
                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
            }
            this.conversionSent = true;
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the UserManager refresh token to the AdManager, and does nothing without an AdManager
     * or a token. Unlike reportConversion it has no once-only flag, so each call sends again.
     */
    public final void reportUserId() {
        String userId = UserManager.getInstance().getRefreshToken();
        Logger.verbose(LOG_TAG, "sendUserIdForRalnevan: [" + userId + "]");
        if (this.foxAdManager == null) {
            return;
        }
        if (userId == null) {
            return;
        }
        try {
            Class<?> adManagerClass = Class.forName("jp.appAdForce.android.AdManager");
            Method sendUserIdForRalnevan = adManagerClass.getMethod("sendUserIdForRalnevan", String.class);
            sendUserIdForRalnevan.invoke(this.foxAdManager, userId);
        } catch (ClassNotFoundException e) {
            Logger.error(LOG_TAG, "F.O.X lib is not found.", e);
        } catch (SecurityException e) {
            Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
        } catch (NoSuchMethodException e) {
            Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
        } catch (InvocationTargetException e) {
            Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
        } catch (IllegalArgumentException e) {
            Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
        } catch (IllegalAccessException e) {
            Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
        }
        return;
    }

    public final Ralnevan.MarketCode getMarketCode() {
        return this.marketCode;
    }

    public final int getPlayableState() {
        return this.playableState;
    }

    public final boolean getStarted() {
        return this.started;
    }

    public final void setPendingCode(int code) {
        this.pendingCode = code;
    }
    
    /**
     * Needs initialize first, since this.activity supplies the application context. Analytics
     * start only when the server config has a non-empty analytics URL.
     */
    public final void startAnalytics(Activity activity) {
        // EventReporter gets the application context of the activity field set by initialize,
        // while AnalyticsManager gets the activity passed in.
        try {
            String analyticsUrl = ServerConfig.getInstance().getAnalyticsUrl();
            if ((analyticsUrl != null) && analyticsUrl.length() > 0) {
                EventReporter.initialize(this.activity.getApplicationContext(), analyticsUrl);
                AnalyticsManager.initialize(activity);
                AnalyticsManager.getInstance().startSession();
            } else {
                Logger.verbose(LOG_TAG, "The server doesn't support analytics.");
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }      
        
    }

    /**
     * Creates the activity's set on first use and never adds the same listener twice. A null
     * listener throws IllegalArgumentException, and a null map before initialize throws
     * NullPointerException.
     */
    public final synchronized void addPlatformListener(Activity activity, PlatformListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }
        Set<PlatformListener> listeners = (Set<PlatformListener>) this.platformListeners
                .get(activity);
        if (listeners == null) {
            listeners = new HashSet<PlatformListener>();
            this.platformListeners.put(activity, listeners);
        }
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        } else {
            Logger.warn(LOG_TAG, "Skipping duplicated addPlatformListener(" + activity + ", "
                    + listener);
        }
    }

    /**
     * Runs all setup in one Runnable on the UI thread and blocks the caller on a one-count latch
     * until it ends. Called from the UI thread, runOnUiThread runs it at once and await returns
     * right away. If the wait is interrupted, the stack trace is printed and initialize returns
     * while setup may still be running.
     */
    public final void initialize(final Activity activity, final String appId,
            final Ralnevan.Region region, final Ralnevan.ServerMode serverMode,
            final String consumerKey, final String consumerSecret, final boolean isSplash) {

        try {
            final CountDownLatch done = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // These fields are set first because later steps read them: registerGcm uses
                    // activity and region, and startAnalytics uses activity.
                    Platform.this.activity = activity;
                    Platform.this.appId = appId;
                    Platform.this.serverMode = serverMode;
                    Platform.this.region = region;
                    Platform.this.started = true;

                    // Chooses the StringUtils message table; other regions are given none here.
                    switch (region) {
                        case JP:
                            StringUtils.setMessages(PurchaseMessages.create());
                            break;
                        case KR:
                            StringUtils.setMessages(KoreanMessages.create());
                            break;
                        default:
                            Logger.error(LOG_TAG, "unknown region:" + region);
                            break;
                    }

                    try {
                        WifiManager wifiInfo = (WifiManager) activity
                                .getSystemService(Context.WIFI_SERVICE);
                        Platform.this.macAddress = wifiInfo.getConnectionInfo().getMacAddress();
                    } catch (SecurityException e) {
                        Logger.info(
                                LOG_TAG,
                                "Could not get MAC Address.  The app does not have ACCESS_WIFI_STATE permission.");
                        Logger.verbose(LOG_TAG, "The exception is:", e);
                    }
                    // Set to "" so the fallback test below and getMacAddress never see null.
                    if (Platform.this.macAddress == null) {
                        Platform.this.macAddress = "";
                    }

                    // Device ID order: telephony ID, then a non-empty MAC, then the persistent
                    // UUID, and a fixed string only if that UUID is null.
                    boolean foundDeviceID = false;
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) activity
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = telephonyManager.getDeviceId();
                        if (deviceId != null) {
                            Platform.this.deviceId = deviceId;
                            foundDeviceID = true;
                        }
                    } catch (SecurityException e) {
                        Logger.info(
                                LOG_TAG,
                                "Could not get device ID.  The app does not have READ_PHONE_STATE permission.");
                        Logger.verbose(LOG_TAG, "The exception is:", e);
                    }

                    if (!foundDeviceID) {
                        if (Platform.this.macAddress != null
                                && Platform.this.macAddress.length() > 0) {
                            Platform.this.deviceId = Platform.this.macAddress;
                        } else {
                            Logger.info(LOG_TAG, "device has no Telephony or Wifi id");
                            String uuid = generateUuid(activity);
                            if (uuid == null) {
                                Logger.error(LOG_TAG, "Unexpected error:UUID is null.");
                                Platform.this.deviceId = "DEAD-BEEF";
                            } else {
                                Platform.this.deviceId = uuid;
                            }
                        }
                    }
                    // Only JP stores the UUID in the uuid field; other regions get "".
                    boolean includeUuid = false;
                    if (region == Ralnevan.Region.JP) {
                        includeUuid = true;
                    }

                    if (includeUuid) {
                        String uuid = generateUuid(activity);
                        if (uuid == null) {
                            Logger.error(LOG_TAG, "Unexpected error:UUID is null.");
                            Platform.this.uuid = "";
                        } else {
                            Platform.this.uuid = uuid;
                        }
                    } else {
                        Platform.this.uuid = "";
                    }

                    TelephonyManager mTelephonyMgr = (TelephonyManager) activity
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String carrierName = mTelephonyMgr.getNetworkOperatorName();
                    if (carrierName != null && carrierName.length() > 0) {
                        Platform.this.carrierName = carrierName;
                    } else {
                        Platform.this.carrierName = "unknown";
                    }
                    String packageName = activity.getPackageName();
                    Logger.debug(LOG_TAG, "calcAppVersion:Application's package name=" + packageName);
                    try {
                        // note getComponentName().getPackageName() may differ
                        PackageInfo p = activity.getPackageManager().getPackageInfo(packageName,
                                PackageManager.GET_META_DATA);
                        Platform.this.versionCode = p.versionCode;
                        Platform.this.versionName = p.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.error(LOG_TAG, "AppVersion error:" + packageName, e);
                    }
                    Logger.debug(LOG_TAG, "calcAppVersion:Application version="
                            + Platform.this.versionCode);
                    // Runs after the version lookup; sets marketCode from billing_config.xml or
                    // from the region default.
                    calcMarketCode(activity, region);
                    Platform.this.androidId = Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (Platform.this.androidId == null) {
                        Platform.this.androidId = "";
                    }
                    Platform.this.sdkHash = HashUtil.hmacSha1Base64(consumerSecret,
                            SDK_STRING_FOR_GENERATE_HASH + ":" + appId);
                    // A null or empty hash is stored as "".
                    if (TextUtils.isEmpty(Platform.this.sdkHash)) {
                        Platform.this.sdkHash = "";
                    }

                    // ralnevan_config.xmlが無い可能性があるようなのでチェック
                    Map<String, String> config = parseConfigFile(ActivityStorage.getInstance().getCurrentActivity(),
                            "ralnevan_config.xml");
                    // Only the exact text "true" enables play without login, so "TRUE" or " true"
                    // leave playableState at 0. The file is read through ActivityStorage's current
                    // activity, and the flag is set on the getInstance singleton rather than on
                    // this object directly.
                    if (config != null && config.containsKey("isPlayableWithoutLogin")) {
                        if (config.get("isPlayableWithoutLogin").equals("true")) {
                            // playable without login
                            Platform.getInstance().playableState = 1;
                        }
                    }

                    JPInitializer.create();
                    // A new map replaces any earlier one, so listeners registered before a
                    // repeated initialize are dropped. addPlatformListener and the other listener
                    // methods need this map to exist.
                    Platform.this.platformListeners = new HashMap<Activity, Set<PlatformListener>>();
                    // Chooses the delegate that the forwarding methods need; any region other than
                    // JP or KR leaves the previous value in place.
                    switch (region) {
                        case JP:
                            Platform.this.delegate = new JPPlatform(activity);
                            break;
                        case KR:
                            Platform.this.delegate = new JPPlatform(activity); // KR uses JPPlatform too.
                            break;
                        default:
                            Logger.error(LOG_TAG, "unknown region:" + region);
                            break;
                    }
                    // ready goes back to false for the rest of setup, so a repeated initialize
                    // reports not ready until it finishes.
                    Platform.this.ready = false;
                    // UserManager is created anew on every initialize and given the consumer key
                    // and secret.
                    UserManager.createInstance().restoreCredentials(consumerKey, consumerSecret);

                    // config
                    switch (region) {
                        case JP:
                            // Installs the region config as the ServerConfig singleton that the
                            // region checks, startAnalytics and reportConversion read; the KR
                            // branch does the same with its own config class.
                            final JPServerConfig jpServerConfig = new JPServerConfig();
                            jpServerConfig.setServerMode(serverMode);
                            ServerConfig.setInstance(jpServerConfig);
                            Platform.this.serverUsage = jpServerConfig.getServerUsage();
                            break;
                        case KR:
                            final KRServerModeConfig  krServerConfig = new KRServerModeConfig();
                            krServerConfig.setServerMode(serverMode);
                            ServerConfig.setInstance(krServerConfig);
                            Platform.this.serverUsage = krServerConfig.getServerUsage();
                            break;
                        default:
                            // Other regions install no ServerConfig and leave serverUsage unset.
                            Logger.error(LOG_TAG, region.name() + " is not implemented yet.");
                            break;
                    }
                    // The sender ID is chosen by serverUsage, so registration waits for it.
                    registerGcm();

                    if ((region == Ralnevan.Region.JP || region == Ralnevan.Region.KR)) {
                        try {
                            // The login controller is built for both JP and KR; the
                            // advertising-ready report below is scheduled for JP only.
                            final JPLoginController controller = new JPLoginController();

                            // Report initialization once the advertising info is ready (JP only)
                            if (region == Region.JP) {
                                AdvertisingManager.runWhenReady(activity,
                                        new AdvertisingCallback() {
                                    @Override
                                    public void onAdvertisingInfo() {

                                        Logger.verbose(LOG_TAG,
                                                "getAdvertisingInfo for "
                                                        + "reportInitializeWithHttpClient");
                                        // Posted, not run at once: the report must go to the hosts
                                        // Ralnevan.initialize sets up after this method returns
                                        // (the development host config).
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                                            @Override
                                            public void run() {

                                                controller.setSdkCookies();
                                                controller.reportInitialize();
                                            }
                                        });
                                    }
                                });
                            }

                            JPLoginController.setConsumerInfo(consumerKey, consumerSecret);
                            if (isSplash) {
                                // getResourceId returns 0 when the app has no ralnevan_splash
                                // layout.
                                controller.showSplashScreen(getResourceId("ralnevan_splash", "layout"));
                            }
                            // Installs the login, confirm-dialog and web-dialog singletons;
                            // onResume relies on LoginController.getInstance(). An SDKException
                            // from any earlier step in this try skips these, leaving them unset.
                            LoginController.setInstance(controller);
                            DialogManager.setInstance(new ConfirmDialogController());
                            WebDialogController.setInstance(new JPWebDialogController());
                        } catch (SDKException e) {
                            Logger.error(LOG_TAG, "initialize error:", e);
                        }
                        // serverUsage is read back from the server config in the JP and KR branches
                        // above. The AdManager is created only for JP with Service usage, and only
                        // when the build enables the built-in library. Otherwise foxAdManager
                        // stays null and both report methods return early.
                        if ((region == Region.JP) && (serverUsage == ServerUsage.Service) && SdkInfo.useBuiltInFox()) {
                            try {
                                Class<?> adManagerClass = Class.forName("jp.appAdForce.android.AdManager");
                                Constructor<?> adManagerConstructor = adManagerClass.getConstructor(Context.class);
                                Platform.this.foxAdManager = adManagerConstructor.newInstance(activity);
                                Logger.debug(LOG_TAG, "F.O.X lib is found.  Ralnevan Native SDK will use them functions.");
                            } catch (ClassNotFoundException e) {
                                Logger.info(LOG_TAG, "F.O.X lib is not found.  Ralnevan Native SDK will not use them functions.", e);
                                // ignore
                            } catch (SecurityException e) {
                                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
                            } catch (NoSuchMethodException e) {
                                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
                            } catch (InvocationTargetException e) {
                                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
                            } catch (IllegalArgumentException e) {
                                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
                            } catch (InstantiationException e) {
                                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
                            } catch (IllegalAccessException e) {
                                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
                            } catch (Throwable e) {
                                Logger.error(LOG_TAG, "Unexpected exception with F.O.X lib.", e);
                            }
                        }
                    } else {
                        Logger.error(LOG_TAG, "Region:" + region.name() + " is not implemented yet.");
                    }

                    Logger.info(LOG_TAG, "Client Type:\t" + SdkInfo.getTarget());
                    Logger.info(LOG_TAG, "SDK Version:\t" + SdkInfo.getSdkVersion());
                    Logger.info(LOG_TAG, "Build Hash:\t\t" + SdkInfo.getBuildHash());
                    Logger.info(LOG_TAG, "Server Mode:\t" + serverMode + "("
                            + serverMode.ordinal() + ")");
                    Logger.info(LOG_TAG, "App ID:\t\t\t" + appId);
                    Logger.info(LOG_TAG, "OS Type:\t\tandroid");
                    Logger.debug(LOG_TAG, "BuiltIn FOX:   " + (SdkInfo.useBuiltInFox() ? "YES" : "NO"));

                    // Marks setup done and releases the waiting caller; these are the last steps
                    // of the Runnable, so the caller resumes only after all of it has run.
                    Platform.this.ready = true;
                    done.countDown();
                }
            });
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other forwarding methods below, needs the delegate from initialize and throws
     * NullPointerException without it.
     */
    public final void showDialog(OnDialogComplete onDialogComplete) throws SDKException {
        this.delegate.showDialog(onDialogComplete);
    }

    public final void showDialogWithParams(String dialog, OnDialogComplete onDialogComplete)
            throws SDKException {
        this.delegate.showDialogWithParams(dialog, onDialogComplete);
    }

    public final void onCreate(Activity activity) {
        this.delegate.onCreate(activity);
    }

    /**
     * Removing a listener that is not there does nothing, and an unknown activity only logs a
     * warning. Any exception, such as a NullPointerException before initialize, is caught and
     * logged.
     */
    public final synchronized void removePlatformListener(Activity activity,
            PlatformListener listener) {
        try {
            Set<PlatformListener> listeners = (Set<PlatformListener>) this.platformListeners
                    .get(activity);
            if (listeners == null) {
                Logger.warn(LOG_TAG, "The activity(" + activity
                        + ") is not handled in Ralnevan Native SDK.");
            } else {
                listeners.remove(listener);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "json serialize error:" + e.getMessage());
        }
    }

    public final void showBadgeDashboard(OnDialogComplete onDialogComplete) throws SDKException {
        this.delegate.showBadgeDashboard(onDialogComplete);
    }

    public final void onStart(Activity activity) {
        this.delegate.onStart(activity);
    }

    /**
     * Order is login controller, badge reload, delegate, then analytics session. A LoginController
     * failure and runtime errors from badge loading are logged and do not stop the later steps.
     */
    public final void onResume(Activity activity) {
        try {
            LoginController.getInstance().onResume();
        } catch (SDKException e) {
            Logger.error(LOG_TAG, "LoginController.onResume() failure.");
        }
        try {
            JPBadgeManager.getInstance().loadBadge();
        } catch (RuntimeException e) {
            Logger.debug(LOG_TAG, "Could not update notification badge.");
        }
        this.delegate.onResume(activity);
        // The session is started only when AnalyticsManager.getInstance returns an instance.
        final AnalyticsManager reporter = AnalyticsManager.getInstance();
        if (reporter != null) {
            reporter.startSession();
        }
    }

    /**
     * Mirrors onResume: the delegate first, then the analytics session is ended if a manager
     * exists.
     */
    public final void onPause(Activity activity) {
        this.delegate.onPause(activity);
        if (AnalyticsManager.getInstance() != null) {
            AnalyticsManager.endSession();
        }
    }

    public final void onStop(Activity activity) {
        this.delegate.onStop(activity);
    }

    public final boolean getReady() {
        return this.ready;
    }

    public final String getAppId() {
        return this.appId;
    }

    /**
     * Registers for push again on every restart, after the delegate has handled it; registerGcm
     * needs initialize first because it reads region and serverUsage.
     */
    public final void onRestart(Activity activity) {
        this.delegate.onRestart(activity);
        registerGcm();
    }

    /**
     * The activity's listeners are dropped when it is destroyed, not on every stop.
     */
    public final void onDestroy(Activity activity) {
        removeActivityListeners(activity);
        this.delegate.onDestroy(activity);
    }

    public final String getAndroidId() {
        return this.androidId;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getCarrierName() {
        return this.carrierName;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final String getSdkHash() {
        return this.sdkHash;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    /**
     * Returns a copy of the current activity's set, so callers can iterate while listeners are
     * added or removed. The result is empty, never null, before initialize or when the activity
     * has no set.
     */
    public final synchronized Set<PlatformListener> getPlatformListeners() {
        Set<PlatformListener> listeners = (Set<PlatformListener>) null;
        if (this.started) {
            Activity activity = ActivityStorage.getInstance().getCurrentActivity();
            listeners = (Set<PlatformListener>) this.platformListeners.get(activity);
            if (listeners == null) {
                Logger.warn(LOG_TAG, "Please setup login listener.");
            }
        } else {
            Logger.warn(LOG_TAG, "Please initialize Ralnevan.");
        }

        // Avoid returning a null
        // (Destroyed or early Activity lifecycle problems are avoided)
        final Set<PlatformListener> listenersCopy = new HashSet<PlatformListener>();
        if (listeners != null) {
            listenersCopy.addAll(listeners);
        }
        return listenersCopy;
    }

    /**
     * Notifies the listeners of every activity, not only the current one, so a listener registered
     * on two activities is called twice.
     */
    public final void notifySplashComplete() {
        for (Object l : platformListeners.values()) {
            for (PlatformListener n : (Set<PlatformListener>) l) {
                n.onSplashComplete();
            }
        }
    }

}
