/*
 * Static entry point of the SDK. initialize() creates the platform singleton and reads an optional
 * developer JSON file from external storage, which can set logging flags, a pending bucket value
 * and server hosts. It then sets up activity tracking, cookies, callbacks, analytics and
 * notifications. The host app forwards each activity lifecycle event to the matching on* method,
 * which updates ActivityStorage first and Platform second. Login, logout, nickname and upgrade
 * requests go to their controllers, with SDKException caught and logged and, where a listener is
 * given, its cancel or dismiss method called on failure. The nested enums convert regions, server
 * modes, markets and grades to and from strings and numbers.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.webkit.CookieSyncManager;

import com.ralnevan.android.ad.webclient.AdvertisingCallback;
import com.ralnevan.android.ad.webclient.AdvertisingManager;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.ui.PartialViewController$PartialViewType;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.RemoteLogger;
import com.ralnevan.android.utils.SdkInfo;
import com.ralnevan.android.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDKの初期化、アクティビティのライフサイクル、ログイン/ログアウトを扱うクラスです。
 */
public class Ralnevan {
    /**
     * Checks creation first so getInstance() is never reached before createInstance(). The result
     * is true only when the platform exists and its own ready flag is set.
     */
    public static boolean isReady() {
        return Platform.isInstanceCreated() && Platform.getInstance().getReady();
    }

    /**
     * Returns exactly what isReady() returns and does not look at ActivityStorage.
     */
    public static boolean isInitialized() {
        return isReady();
    }

    /**
     * Before initialize() has created the platform, the listener is dropped with only an error
     * log, so registering early has no effect.
     */
    public static void addPlatformListener(Activity activity, PlatformListener platformListener) {
        if(!Platform.isInstanceCreated()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }

        Platform.getInstance().addPlatformListener(activity, platformListener);
    }

    // 外部ストレージ上の開発用設定ファイルを読み込む。無い場合や読めない場合はnull
    public static JSONObject readInternalConfig() {
        // A hidden file at the root of external storage; the app must be able to read external
        // storage, otherwise this method ends in null.
        String fname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ralnevan.debug.internal.json";
        File file = new File(fname);
        if (file.exists() == false) {
            Logger.verbose("Ralnevan", "internal config file not found");
            return null;
        }
        
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new FileReader(fname));
            // Lines are appended without their line breaks, which JSON tolerates because newlines
            // between tokens are only whitespace.
            while (br.ready()) {
                line = br.readLine();
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
            Logger.verbose("Ralnevan", "file read error:", e);
        } catch (IOException e) {
            Logger.verbose("Ralnevan", "file read error:", e);
        } finally {
            try {
                if ( br != null ) br.close();
            } catch (IOException e) {
                Logger.verbose("Ralnevan", "file read error:", e);
            }
        }
        
        JSONObject developmentConfig = null;
        
        try {
            // Anything that is not a single JSON object throws here, so a malformed or unreadable
            // file ends in null rather than an exception for the caller.
            developmentConfig = new JSONObject(sb.toString());
        } catch (JSONException e) {
            Logger.error("Ralnevan", "json serialize error:", e);
            return null;
        }
        
        return developmentConfig;
    }

    /**
     * Re-reads and re-parses the file on every call with nothing cached, so edits to the file show
     * up on the next call.
     */
    public static JSONObject loadDevelopmentConfig() {
        return readInternalConfig();
    }

    /**
     * Same as readInternalConfig(); it also reads the file afresh on each call.
     */
    public static JSONObject getConfig() {
        return readInternalConfig();
    }

    /**
     * Only the presence of this marker file matters, never its content; initialize() uses it to
     * switch on debug logging.
     */
    private static boolean isDebugFileExists() {
        String fname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ralnevan.debug";
        File file = new File(fname);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike most entry points, this throws IllegalStateException instead of logging when
     * ActivityStorage was never initialized. That happens if it is called before initialize(), or
     * after initialize() returned early for an unsupported region.
     */
    public static void checkLoginStatus() {
        if (!ActivityStorage.isInitialized()) {
            throw new IllegalStateException("Ralnevan system is not initialized");
        }
        
        // The activity is captured now, so the refresh below posts to this activity even if the
        // current activity changes while advertising info is pending.
        final Activity activity = ActivityStorage.getInstance().getCurrent();
        if (null == activity) {
            Logger.error("Ralnevan", "Ralnevan.checkLoginStatus() failure.");
            return;
        }
        
        // The login refresh waits until advertising info is available and is then posted to the
        // captured activity's UI thread. A refresh failure is only logged.
        AdvertisingManager.runWhenReady(activity, new AdvertisingCallback() {
            @Override
            public void onAdvertisingInfo() {
                Logger.verbose("Ralnevan", "getAdvertisingInfo for checkLoginStatus");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginController.getInstance().refresh();
                        } catch (SDKException e) {
                            Logger.error("Ralnevan", "Ralnevan.checkLoginStatus() failure.", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Declared to return Context, but the value is the stored Activity. It is null before
     * initialization or when no current activity has been set.
     */
    public static Context getCurrentActivity() {
        if (false == ActivityStorage.isInitialized()) {
            Logger.warn("Ralnevan", "Ralnevan system is not initialized.");
            return null;
        }
        
        return ActivityStorage.getInstance().getCurrent();
    }
    
    /**
     * Null when called before initialize() has created the platform; callers must handle that.
     */
    public static MarketCode getMarketCode() {
        if (!Platform.isInstanceCreated()) {
            Logger.warn("Ralnevan", "Ralnevan system is not initialized.");
            return null;
        }
        return Platform.getInstance().getMarketCode();
    }

    public static String getSdkVersion() {
        if (!Platform.isInstanceCreated()) {
            Logger.warn("Ralnevan", "Ralnevan system is not initialized.");
            return null;
        }

        return Platform.getInstance().getSdkVersion();
    }

    /**
     * Works by resetting LoginController. An SDKException is logged and swallowed, so the caller
     * gets no signal of failure.
     */
    public static void hideSplashScreen() {
        try {
            LoginController.getInstance().reset();
        } catch (SDKException e) {
            Logger.error("Ralnevan", "Ralnevan.hideSplashScreen failure.", e);
        }
    }

    /**
     * Same as the full overload with autoHideSplashScreen set to true.
     */
    public static void initialize(Region region, ServerMode serverMode, String appId,
    		String ralnevanAppKey, String ralnevanAppScheme, Activity activity) {
        initialize(region, serverMode, appId, ralnevanAppKey, ralnevanAppScheme, activity, true);
    }

    public static void initialize(Region region, ServerMode serverMode, String appId,
    		String ralnevanAppKey, String ralnevanAppScheme, Activity activity, boolean autoHideSplashScreen) {
        // A second call only warns; execution still continues into createInstance() and the rest
        // of setup.
        if (Platform.isInstanceCreated() && Platform.getInstance().getStarted()) {
            Logger.warn("Ralnevan", "You cannot call Ralnevan.initialize() twice.");
        }
        
        Platform.createInstance();
        
        // The config is read before the region check, so logging flags are set even when
        // initialization stops for an unsupported region.
        final JSONObject developmentConfig = readInternalConfig();
        // In a debug build with a config, both flags come from the config and default to false
        // when a key is absent; a debug build without a config turns on debug logging only if the
        // marker file exists. A release build ignores the config for logging and looks only at the
        // marker file. Example: debug build, config {"VerboseLogEnabled":true} gives debug off,
        // verbose on.
        if (SdkInfo.isDebugBuild()) {
            if (developmentConfig == null) {
                if (isDebugFileExists()) {
                    Logger.setDebugEnabled(true);
                }
            }
            else {
                Logger.setDebugEnabled(developmentConfig.optBoolean("DebugLogEnabled", false));
                Logger.setVerboseEnabled(developmentConfig.optBoolean("VerboseLogEnabled", false));
            }
        }
        else {
            if (isDebugFileExists()) {
                Logger.setDebugEnabled(true);
            }
        }
        
        if (developmentConfig != null) {
            try {
                
                // getInt throws when the key is missing or not numeric, and the empty catch makes
                // BucketID optional. org.json's getInt also accepts a numeric string such as "5".
                int bucketId = developmentConfig.getInt("BucketID");
                Platform.getInstance().setPendingCode(bucketId);
            } catch (JSONException e) {
            }
        }
        
        Logger.verbose("Ralnevan", "developmentConfig:" + developmentConfig);

        // By this point the platform exists and logging is configured, but ActivityStorage stays
        // uninitialized, so every later lifecycle call just logs "not initialized".
        if (region != Region.JP && region != Region.KR) {
            Logger.error("Ralnevan", "Only Region.JP and KR available in this SDK version.");
            return;
        }

        // Must come before pushActivity(), which reads ActivityStorage.getInstance().
        ActivityStorage.initialize();
        Ralnevan.pushActivity(activity);
        
        // CookieSyncManager must be created before anything calls its getInstance(); the
        // application context is passed so the manager does not hold the activity.
        CookieSyncManager.createInstance( activity.getApplication().getApplicationContext() );
        CallbackRegistry.createInstance();
        SdkInfo.initialize();
        Platform.getInstance().initialize(activity, appId, region, serverMode, ralnevanAppKey, ralnevanAppScheme, autoHideSplashScreen);
        RemoteLogger.init();
        
        // PRODUCTION以外では開発用設定のhostConfigでサーバー設定を上書きする
        if (serverMode == ServerMode.PRODUCTION) {
            Logger.verbose("Ralnevan", "loadHostConfigForDevelopment skiped.  servermode is mismatch:" + serverMode);
        }
        else if (developmentConfig != null) {
            // The lookup path is regions, then the region name as Region.toString() returns it,
            // then hostConfig; for Region.KR that is regions.KR.hostConfig. A missing level throws
            // JSONException, which is logged at verbose level, and no host config is loaded.
            try {
                JSONObject region_array = null;
                region_array = developmentConfig.getJSONObject("regions");
                JSONObject region_json_obj = null;
                region_json_obj = region_array.getJSONObject(region.toString());
                JSONObject host_config = region_json_obj.getJSONObject("hostConfig");
                
                try {
                    // An SDKException here is logged and setup continues with analytics and
                    // notifications.
                    ServerConfig.getInstance().loadConfigFromJson(host_config);
                } catch (SDKException e) {
                    Logger.error("Ralnevan", "ServerConfig is not initialized.", e);
                }
            } catch (JSONException e) {
                Logger.verbose("Ralnevan", "loadHostConfigForDevelopment does not complete:", e);
            }
        }
        else {
            Logger.verbose("Ralnevan", "Internal development config not found.");
        }
        // Started once the development config may have pointed analytics at its host.
        Platform.getInstance().startAnalytics(activity);

        NotificationCenter.initialize();

        Platform.getInstance().reportConversion();
    }

    /**
     * True whenever ActivityStorage does not report a resumed state. Unlike the lifecycle methods,
     * it does not check initialization first.
     */
    public static boolean isRootActivityPaused() {
        return !ActivityStorage.getInstance().isResumed();
    }

    /**
     * Each lifecycle method forwards to ActivityStorage before Platform, so Platform sees the
     * storage already updated for this event.
     */
    public static void onCreate(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }
        
        ActivityStorage.getInstance().onCreate(activity);
        Platform.getInstance().onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }

        // The billing progress is hidden before the destroy is forwarded. The isCreated() guard
        // means the controller is only asked when it already exists.
        if (GoogleInAppBillingV3Controller.isCreated()) {
            GoogleInAppBillingV3Controller.getInstance().hideProgress();
        }

        ActivityStorage.getInstance().onDestroy(activity);
        Platform.getInstance().onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }
        
        ActivityStorage.getInstance().onPause(activity);
        Platform.getInstance().onPause(activity);
        
        // Both calls share one try, so an SDKException from LoginController skips the web dialog
        // destroy. The log line omits the exception itself.
        try {
            LoginController.getInstance().onPause();
            WebDialogController.getInstance().destroy();
        } catch (SDKException e) {
            Logger.error("Ralnevan", "Ralnevan.onPause() failure.");
        }
    }

    public static void onRestart(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }

        ActivityStorage.getInstance().onRestart(activity);
        Platform.getInstance().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }

        ActivityStorage.getInstance().onResume(activity);
        // The resuming activity becomes current before Platform.onResume(), so code reached from
        // there and getCurrentActivity() both see it.
        Ralnevan.setCurrentActivity(activity);

        Platform.getInstance().onResume(activity);
    }

    public static void onStart(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }
        
        ActivityStorage.getInstance().onStart(activity);
        Platform.getInstance().onStart(activity);
    }

    public static void onStop(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }

        ActivityStorage.getInstance().onStop(activity);
        Platform.getInstance().onStop(activity);
    }

    /**
     * A null grade calls onDismiss at once without registering anything. Otherwise the callback,
     * even a null one, is pushed to the registry and only its id goes to the view, which is how
     * the view later finds the callback.
     */
    public static void openUpgradeDialog(TargetUserGrade targetUserGrade, OnUpgradeDialogComplete onUpgradeDialogComplete) {
        if (targetUserGrade == null) {
            Logger.error("Ralnevan", "Target user grade is empty");
            if (onUpgradeDialogComplete != null) {
                onUpgradeDialogComplete.onDismiss();
            }
            else {
                Logger.error("Ralnevan", "callback is empty");
            }
            return;
        }
        
        int id = CallbackRegistry.getInstance().push(onUpgradeDialogComplete);
        Logger.info("Ralnevan", "Now callback " + Integer.toString(id) + " is pushed");
        
        PartialViewController c = PartialViewController.getInstance();
        HashMap<String, Object> args = new HashMap<String, Object>();
        // The enum value itself is stored under targetGrade, not its string form.
        args.put("targetGrade", targetUserGrade);

        try {
            // If showing fails, the stack trace is printed and onDismiss is called directly, so
            // the caller hears back either way.
            c.show(PartialViewController$PartialViewType.UpgradeUser, id, args);
        } catch (SDKException e) {
            e.printStackTrace();
            if (onUpgradeDialogComplete != null) {
                onUpgradeDialogComplete.onDismiss();
            }
        }
    }

    /**
     * Does nothing. The current activity changes only through pushActivity() or
     * setCurrentActivity().
     */
    public static void popActivity(Activity activity) {
    }

    /**
     * initialize() calls this right after ActivityStorage.initialize() to record the first
     * activity.
     */
    public static void pushActivity(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
        }
        
        ActivityStorage.getInstance().setCurrent(activity);
    }

    /**
     * Only logs a warning; all four resource ids are ignored.
     */
    public static void registerResources(int inAppBillingResourceId, int splashScreenResouceId, int splashTextResouceId, int iconResouceId) {
        Logger.warn("Ralnevan", "Ralnevan.registerResoures() was deprecated sinse SDK version 1.4.2.  This function is no longer necessary.");
    }

    /**
     * Only logs a warning and has no other effect.
     */
    public static void registerTick() {
        Logger.warn("Ralnevan", "As of version 1.4.4, Ralnevan.registerTick() was deprecated.  This function is no longer supported.");
    }

    /**
     * Mirrors addPlatformListener(): before the platform exists it only logs.
     */
    public static void removePlatformListener(Activity activity, PlatformListener platformListener) {
        if(!Platform.isInstanceCreated()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }

        Platform.getInstance().removePlatformListener(activity, platformListener);
    }

    public static void setCurrentActivity(Activity activity) {
        if (false == ActivityStorage.isInitialized()) {
            Logger.error("Ralnevan", "Ralnevan system is not initialized.");
            return;
        }
        ActivityStorage.getInstance().setCurrent(activity);
    }

    public static void showLoginDialog() {
        showLoginDialog(false);
    }

    /**
     * The hide flag is passed through unchanged to LoginController; failures are only logged and
     * nobody is notified.
     */
    public static void showLoginDialog(boolean hide) {
        try {
            LoginController.getInstance().showLoginDialog(hide);
        } catch (SDKException e) {
            Logger.error("Ralnevan", "showLoginDialog() failure.", e);
        }
    }

    /**
     * On every failure path, including not ready, a controller exception or the user declining,
     * the listener gets onCancel. Success reporting is left to LoginController. In a region that
     * is neither Japan nor Korea, nothing runs and the listener is not called.
     */
    public static void showLogoutDialog(final OnLogoutComplete onLogoutCompleteListener) {
        if (!isReady()) {
            Logger.error("Ralnevan", "Ralnevan system is not ready.");
            if (onLogoutCompleteListener != null) {
                onLogoutCompleteListener.onCancel();
            }
            return;
        }
        
        // In Japan, logout runs at once without a confirmation dialog.
        if (Platform.isJapanRegion()) {
            try {
                LoginController.getInstance().logoutSilently(onLogoutCompleteListener);
            } catch (SDKException e) {
                Logger.error("Ralnevan", "Ralnevan logout failure.", e);
                if (onLogoutCompleteListener != null) {
                    onLogoutCompleteListener.onCancel();
                }
            }
        }
        else if (Platform.isKoreaRegion()) {
            // The Japanese texts are lookup keys passed to StringUtils.localize for the dialog's
            // title, message and buttons.
            String title = StringUtils.localize("ログアウト");
            String message = StringUtils.localize("ログアウトします。よろしいですか？");
            String positive = StringUtils.localize("OK");
            String negative = StringUtils.localize("キャンセル");
            
            try {
                // Only the positive button performs the logout; the negative button reports
                // onCancel. A failure to show the dialog also reports onCancel.
                DialogManager.getInstance().showChoiceConfirm(title, message, positive, negative, new ChoiceCallback() {

                    @Override
                    public void onPositive() {
                        try {
                            LoginController.getInstance().logout(onLogoutCompleteListener);
                        } catch (SDKException e) {
                            Logger.error("Ralnevan", "Ralnevan logout failure.", e);
                            if (onLogoutCompleteListener != null) {
                                onLogoutCompleteListener.onCancel();
                            }
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (onLogoutCompleteListener != null) {
                            onLogoutCompleteListener.onCancel();
                        }
                    }
                });
            } catch (SDKException e) {
                Logger.error("Ralnevan", "Ralnevan.showLogoutDialog failure.", e);
                if (onLogoutCompleteListener != null) {
                    onLogoutCompleteListener.onCancel();
                }
            }
        }
    }

    /**
     * The listener goes to WebDialogController. If that throws SDKException, the error is only
     * logged and the listener is never called.
     */
    public static void showNicknameRegistrationDialog(String title, OnNicknameRegistrationComplete onNicknameRegistrationCompleteListener) {
        try {
            WebDialogController.getInstance().registerNickname(title, onNicknameRegistrationCompleteListener);
        } catch (SDKException e) {
            Logger.error("Ralnevan", "showNicknameRegistrationDialog() failure.", e);
        }
    }

    /**
     * Does nothing.
     */
    public static void tick() {
    }

    /**
     * toString() and fromString() use the same set of strings, while toShortString() maps to a
     * smaller, shared set.
     */
    public enum MarketCode {
        RALNEVAN,
        GOOGLE_ANDROID_MARKET,
        DAUM,
        DAUM_DENA,
        SK_TSTORE,
        SAMSUNG,
        OLLEH,
        NAVER;

        /**
         * Input is trimmed and lower-cased with Locale.US, so matching ignores case; null, blank
         * and unknown values fall back to RALNEVAN, and only unknown ones log a warning. Example:
         * " MBGA " becomes "mbga", which gives RALNEVAN.
         */
        public static MarketCode fromString(String s) {
            if (s == null || s.trim().length() == 0) {
                return RALNEVAN;
            }

            String marketCodeString = s.trim().toLowerCase(Locale.US);

            MarketCode marketCode;

            if (marketCodeString.equals("amkt")) {
            	marketCode = GOOGLE_ANDROID_MARKET;
            } else if (marketCodeString.equals("mbga")) {
            	marketCode = RALNEVAN;
            } else if (marketCodeString.equals("daum")) {
            	marketCode = DAUM;
            } else if (marketCodeString.equals("daum_dena")) {
            	marketCode = DAUM_DENA;
            } else if (marketCodeString.equals("tstore")) {
            	marketCode = SK_TSTORE;
            } else if (marketCodeString.equals("samsung")) {
            	marketCode = SAMSUNG;
            } else if (marketCodeString.equals("olleh")) {
            	marketCode = OLLEH;
            } else if (marketCodeString.equals("naver")) {
            	marketCode = NAVER;
            } else {
                Logger.warn("Ralnevan", "unknown market code:" + s);
                marketCode = RALNEVAN;
            }

            return marketCode;
        }

        /**
         * Several constants share one short string, so this form cannot be turned back into a
         * constant. One constant's result also depends on Platform.isKoreaRegion(), so it can
         * differ by the region given to initialize().
         */
        public String toShortString() {
            String shortString = "dena";

            switch (this) {
            case RALNEVAN:
                shortString = "dena";
                break;
            case GOOGLE_ANDROID_MARKET:
                shortString = Platform.isKoreaRegion() ? "am_db" : "am";
                break;
            case DAUM:
                shortString = "dena";
                break;
            case DAUM_DENA:
                shortString = "dena";
                break;
            case SK_TSTORE:
                shortString = "sk";
                break;
            case SAMSUNG:
                shortString = "sa";
                break;
            case OLLEH:
                shortString = "kt";
                break;
            case NAVER:
                shortString = "nv";
                break;
            default:
            	shortString = "dena";
            	break;
            }

            return shortString;
        }

        /**
         * Each constant returns exactly the string fromString() matches for it, so
         * fromString(m.toString()) gives back m for every constant.
         */
        @Override
        public String toString() {
        	String marketCode = "mbga";

            switch (this) {
            case RALNEVAN:
                marketCode = "mbga";
                break;
            case GOOGLE_ANDROID_MARKET:
                marketCode = "amkt";
                break;
            case DAUM:
                marketCode = "daum";
                break;
            case DAUM_DENA:
                marketCode = "daum_dena";
            	break;
            case SK_TSTORE:
                marketCode = "tstore";
                break;
            case SAMSUNG:
                marketCode = "samsung";
                break;
            case OLLEH:
                marketCode = "olleh";
                break;
            case NAVER:
                marketCode = "naver";
                break;
            default:
            	marketCode = "mbga";
            	break;
            }

            return marketCode;
        }
    }

    /**
     * ログアウト実行のコールバック
     */
    public interface OnLogoutComplete {
    	/**
    	 * Mobageからのログアウトが成功した時に呼ばれます。
    	 */
        public void onSuccess();
        
        /**
         * Mobageからのログアウトがキャンセルされた時に呼ばれます。
         */
        public void onCancel();
    }

    /**
     * ニックネーム登録ダイアログ実行のコールバック
     */
    public interface OnNicknameRegistrationComplete {
        public void onSuccess (boolean bool);
    }

    /**
     * アップグレードダイアログの終了通知を受け取ります。
     */
    public interface OnUpgradeDialogComplete {
        public void onDismiss();
    }

    /**
     * プラットフォームやログイン処理中のコールバックを受け取るインタフェースです。
     */
    public interface PlatformListener {
        /**
         * ログインの成功時に呼ばれます。
         * @param token 認証トークン文字列
         */
        void onLoginComplete(String token);
        
        /**
         * ログインがキャンセルされたときに呼ばれます。
         */
        void onLoginCancel();
        
        /**
         * ログイン処理が失敗したときに呼ばれます。
         */
        void onLoginError(Error error);
        
        /**
         * ログインが必要なときに呼ばれます。
         */
        void onLoginRequired();
        
        /**
         * スプラッシュスクリーンの表示が完了した時に呼ばれます。
         */
        void onSplashComplete();
    }

    /**
     * Unknown input never throws or returns null; both converters log an error and fall back to
     * JP.
     */
    public enum Region {
        US,
        JP,
        CN,
        KR;
        /**
         * Matches on declaration position: US is 0, JP 1, CN 2, KR 3. So fromInt(3) gives KR, and
         * fromInt(7) logs an error and gives JP.
         */
        public static Region fromInt(int i) {
            for (Region r: values()) {
              if (i == r.ordinal()) {
                  return r;
              }
            }
            Logger.error("Ralnevan", "unknown region:" + i);
            return JP;
        }
        
        /**
         * Matching is exact and case-sensitive, so "kr" does not match KR and falls back to JP.
         */
        public static Region fromString(String s) {
            for (Region r: values()) {
              if (s.equals(r.toString())) {
                  return r;
              }
            }
            Logger.error("Ralnevan", "unknown region:" + s);
            return JP;
        }
        
        /**
         * Each result equals the constant's name, which keeps fromString(r.toString()) == r and
         * forms the key used for the regions lookup in initialize().
         */
        @Override
        public String toString() {
            String s = "JP";
            switch (this) {
            case US:
                s = "US";
                break;
            case JP:
                s = "JP";
                break;
            case CN:
                s = "CN";
                break;        
            case KR:
                s = "KR";
                break;               
            default:
            	Logger.error("Ralnevan", "unknown region:" + this);
                s = "JP";
            }
            
            return s;
        }
    }

    /**
     * The numbers from toInt() skip UNKNOWN, so the RESERVED constants' numbers are one below
     * their ordinals.
     */
    public enum ServerMode {
        SANDBOX,
        PRODUCTION,
        UNKNOWN,
        RESERVED0,
        RESERVED1,
        RESERVED2,
        RESERVED3,
        RESERVED4,
        RESERVED5,
        RESERVED6;
        
        /**
         * Example: RESERVED0 has ordinal 3, so fromInt(2) returns it, matching toInt() == 2. No
         * input returns UNKNOWN except through the warning fallback.
         */
        public static ServerMode fromInt(int i) {
            // RESERVED系はUNKNOWNを除いた番号 (toInt()の値) で対応させる
            if (i == SANDBOX.ordinal()) {
            	return SANDBOX;
            } else if (i == PRODUCTION.ordinal()) {
                return PRODUCTION;
            } else if (i == RESERVED0.ordinal() - 1) {
                return RESERVED0;
            } else if (i == RESERVED1.ordinal() - 1) {
                return RESERVED1;
            } else if (i == RESERVED2.ordinal() - 1) {
                return RESERVED2;
            } else if (i == RESERVED3.ordinal() - 1) {
                return RESERVED3;
            } else if (i == RESERVED4.ordinal() - 1) {
                return RESERVED4;
            } else if (i == RESERVED5.ordinal() - 1) {
                return RESERVED5;
            } else if (i == RESERVED6.ordinal() - 1) {
                return RESERVED6;
            }
            
            Logger.warn("Ralnevan", "unknown server mode:" + Integer.toString(i));
            return UNKNOWN;
        }
        
        /**
         * UNKNOWN hits the default branch and yields -1; fromInt(-1) then logs a warning and gives
         * UNKNOWN back.
         */
        public int toInt() {
            int i = -1;
            switch (this) {
            case SANDBOX:
                i = 0;
                break;
            case PRODUCTION:
                i = 1;
                break;
            case RESERVED0:
                i = 2;
                break;
            case RESERVED1:
                i = 3;
                break;
            case RESERVED2:
                i = 4;
                break;
            case RESERVED3:
                i = 5;
                break;
            case RESERVED4:
                i = 6;
                break;
            case RESERVED5:
                i = 7;
                break;
            case RESERVED6:
                i = 8;
                break;                   
            default:
                break;
            }
            
            return i;
        }
    }

    /**
     * toString() yields "3" for both DEFAULT and GRADE3 and "2" for GRADE2, so the string form
     * does not tell DEFAULT and GRADE3 apart.
     */
    public enum TargetUserGrade {
        DEFAULT,
        GRADE2,
        GRADE3,
        ;
        
        @Override
        public String toString() {
            String implStr = "3";
            switch (this) {
            case GRADE2:
            	implStr = "2";
            	break;
            case DEFAULT:
            case GRADE3:
                implStr = "3";
                break;
            default:
                Logger.error("Ralnevan", "unknown grade:" + this);
                implStr = "3";
                break;
            }
            
            return implStr;
        }
    }
}
