package com.ralnevan.android.jp.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.CallbackWebViewClient;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.WebViewCallback;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.DeviceInfo;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;
import com.ralnevan.android.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewClient extends CallbackWebViewClient
{
    /**
     * Holds the load timeout in milliseconds that onPageStarted passes to startTimeout; while it
     * is 0 no timer is ever scheduled. reset, abortLoad and the error callbacks set it back to 0.
     */
    private int loadCount = 0;
    /**
     * Listener from the last setCallback that accepted its URL; a load without a listener sets it
     * to null. It gets shouldOverrideUrl for every navigation, onScriptMessage for blocked URLs
     * and load errors, and SSL errors.
     */
    protected WebViewCallback loadListener = null;
    /**
     * Both timer fields are null whenever no timeout is armed; startTimeout sets them together and
     * cancelTimeout clears them together.
     */
    Handler timeoutHandler = null;
    Timer timeoutTimer = null;
    /**
     * When true at onPageFinished, one more 3000 ms timeout is armed after the page ends; any
     * ngcore command clears it first.
     */
    private boolean pendingTimeout = false;
    WebView webView;
    Callback dialogCallback = null;
    /**
     * Read once from the web view's settings in the constructor and only logged here.
     */
    private String userAgent;

    public BaseWebViewClient(WebView webView)
    {
        super();
        this.webView = webView;
        // webView must be non-null, since its settings are read at once.
        userAgent = this.webView.getSettings().getUserAgentString();
        Logger.verbose("JPWebViewClient", "mUserAgent=" + userAgent);
        this.loadCount = 0;
    }

    /**
     * Returns null when res is null or res_id is 0, which is what getIdentifier gives for a
     * missing resource. The buffer is sized with available() and filled by one read. If
     * available() throws, bytes stays null and the result is null.
     */
    private static String readResourceAsBase64(Resources res, int res_id) {
        String result = null;
        if ((res == null) || (res_id == 0)) {
            Logger.info("JPWebViewClient", "Invalid resource.");
        } else {
            InputStream is = res.openRawResource(res_id);
            byte[] bytes = null;
            if (is != null) {
                try {
                    bytes = new byte[is.available()];
                    is.read(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bytes != null) {
                // NO_WRAP keeps the text on one line so it can be placed inside a single-quoted
                // JavaScript data URI.
                result = Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
        }
        return result;
    }

    protected static ArrayList getFragmentList(String url, String key) {
        ArrayList result = new ArrayList();
        if (url != null) {
            Uri uri = Uri.parse(url);
            HashMap fragments = null;
            if (uri.getEncodedFragment() != null) {
                fragments = parseParams(uri.getEncodedFragment());
            }
            String value = null;
            if (fragments != null) {
                value = (String) fragments.get(key);
            }
            if (value != null) {
                String[] values = value.split(",");
                for (String str : values) {
                    result.add(str);
                }
            }
        } else {
            Logger.debug("JPWebViewClient", "URL is null");
        }
        return result;
    }

    private void loadBlankPage(WebView view) {
        // A null view falls back to this client's own web view.
        WebView webView = view;
        if (webView == null) {
            webView = this.webView;
        }
        webView.loadData("<html></html>", "text/html", null);
    }

    /**
     * Tells the page whether an installed app can open the url parameter by loading
     * javascript:can_launch(n). With a colon-separated packages list, n is the 1-based place of
     * the first listed package that has an activity for the URL. Without the list, n is 1 if any
     * app handles it. Otherwise n is 0. Example: packages "a:b" with only b installed gives
     * can_launch(2). Nothing is sent when the command has no url.
     */
    private static void checkCanLaunch(WebView view, String ngcoreUrl) {
        int canLaunch = 0;
        Bundle bundle = UrlUtils.parseUrlToBundle(ngcoreUrl);
        Logger.verbose("JPWebViewClient", "urlBundle=" + bundle);
        if (bundle.containsKey("url")) {
            String urlString = bundle.getString("url");
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The stored activity supplies the PackageManager used to find the apps that handle
            // the VIEW intent.
            Context context = ActivityStorage.getInstance().getActivity();
            PackageManager pm = context.getPackageManager();
            // Only the package names of the resolved activities are kept for matching against the
            // listed packages.
            List list = pm.queryIntentActivities(intent, 0);
            Logger.debug("JPWebViewClient", "installAppList" + list);
            List packageNameList = new ArrayList();
            Iterator i = list.iterator();
            while (i.hasNext()) {
                ResolveInfo resolvInfo = (ResolveInfo) i.next();
                packageNameList.add(resolvInfo.activityInfo.packageName);
            }

            String[] packageNames = null;
            String packages = null;
            if (bundle.containsKey("packages")) {
                packages = bundle.getString("packages");
                if ((packages != null) && (packages.length() > 0)) {
                    packageNames = packages.split(":");
                }
            }

            if (packageNames != null) {
                for (int i2 = 0; i2 < packageNames.length; i2++) {
                    Logger.debug("JPWebViewClient", "packageName=" + packageNames[i2]);
                    if (packageNameList.contains(packageNames[i2])) {
                        canLaunch = i2 + 1;
                        break;
                    }
                }
            }
            else if (packageNameList.size() > 0) {
                canLaunch = 1;
            }

            String call = "javascript:can_launch(" + canLaunch + ");";
            view.loadUrl(call);
            Logger.verbose("JPWebViewClient", "loading url:" + call);
        }
    }

    /**
     * Any armed timer is cancelled first, so at most one TimeoutTask is pending. A new one is
     * scheduled only while loadCount > 0, so loadCount also switches the fixed 3000 ms delay from
     * onPageFinished on or off.
     */
    private synchronized void startTimeout(int timeout) {
        Logger.debug("JPWebViewClient", "kick Webview timeout:" + timeout + "msec");

        if (this.timeoutTimer != null) {
            cancelTimeout();
        }
        if (this.loadCount > 0) {
            // new Handler() binds to the Looper of the calling thread. The callbacks that call
            // this method run on the UI thread.
            this.timeoutHandler = new Handler();
            // false makes the Timer thread non-daemon. cancelTimeout is what stops it.
            this.timeoutTimer = new Timer(false);
            this.timeoutTimer.schedule(new TimeoutTask(this), timeout);
        }
    }

    /**
     * Sends the name of the first account whose type is "com.google" to the page's get_account
     * function. Nothing is sent when there is no such account. A SecurityException, thrown when
     * the app may not read accounts, is caught and printed.
     */
    private static void sendGoogleAccount(WebView view) {
        try {
            AccountManager accountManager = AccountManager.get(
                    ActivityStorage.getInstance().getActivity().getApplicationContext());
            Account[] accounts = accountManager.getAccounts();

            for (int i = 0; i < accounts.length; i++) {
                Account account = accounts[i];
                if (account.type.equals("com.google")) {
                    String call = "javascript:get_account('" + account.name + "');";
                    view.loadUrl(call);
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * For each comma-separated entry in the names parameter, calls the page's setLocalFile with
     * the name as given and either a data URI of a matching drawable or null.
     */
    private static void sendLocalImages(WebView view, String ngcoreUrl) {
        Context context = view.getContext();
        Bundle bundle = UrlUtils.parseUrlToBundle(ngcoreUrl);
        String fileNames = bundle.getString("names");
        if (fileNames != null) {
            String[] files = fileNames.split(",");
            for (String file : files) {
                String fileName = file.trim();
                // The name must hold exactly one dot. Otherwise the method returns at once, and
                // later entries in the list get no reply either.
                String[] split = fileName.split("\\.");
                if ((split == null) || (split.length != 2)) {
                    Logger.info("JPWebViewClient", "Failed to get image file's name");
                    return;
                }
                String name = split[0];
                boolean isNickNameImage = "login_img".equals(name) || "nickname_img".equals(name);
                String extension = split[1];
                // Example: "nickname_img.png" on a tablet in landscape looks up drawable
                // "ralnevan_custom_nickname_img_tablet_landscape". Other names never get the
                // _landscape suffix.
                String replaceName = "ralnevan_custom_" + name;

                String uri;
                if (DeviceInfo.isTablet()) {
                    replaceName = replaceName + "_tablet";
                }
                if (DeviceInfo.isLandscape() && isNickNameImage) {
                    replaceName = replaceName + "_landscape";
                }

                // getIdentifier returns 0 when no drawable has that name, and readResourceAsBase64
                // turns 0 into null, so the page receives null.
                int id = context.getResources().getIdentifier(replaceName,
                        "drawable", context.getPackageName());
                String base64 = readResourceAsBase64(context.getResources(), id);
                uri = null;
                if (base64 == null) {
                    uri = "javascript:setLocalFile('" +  fileName + "', null)";
                } else {
                    uri = "javascript:setLocalFile('" +  fileName +
                            "', 'data:image/" + extension + ";base64," + base64 + "')";
                }

                view.loadUrl(uri);
            }
        } else {
            Logger.info("JPWebViewClient", "Failed to get image files' name");
        }
    }

    /**
     * Returns an empty string and logs the error when ServerConfig throws SDKException.
     */
    private static String getBaseHost() {
        String host = "";
        try {
            host = ServerConfig.getInstance().getBaseHost();
        } catch (SDKException e) {
            Logger.error("JPWebViewClient", "ServerConfig is not initialized.", e);
        }
        return host;
    }

    /**
     * cancel stops future runs, and purge removes the cancelled task from the queue. A task that
     * has already begun running is not stopped. Clearing both fields is what startTimeout's null
     * check relies on.
     */
    private synchronized void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutHandler = null;
            timeoutTimer = null;
        }
    }

    public final void setLoadCount(int loadCount) {
        // Stores the timeout in milliseconds that the next onPageStarted uses.
        this.loadCount = loadCount;
    }

    public final void setPendingTimeout(boolean value) {
        this.pendingTimeout = value;
    }

    public final void setDialogCallback(Callback callback) {
        this.dialogCallback = callback;
    }

    // The names the dialogs and the timeout task use for the members above.

    /**
     * The load timeout in ms (0: none), kept as loadCount.
     */
    public final void setTimeout(int timeout) {
        setLoadCount(timeout);
    }

    public final void setTimeoutCallback(Callback callback) {
        setDialogCallback(callback);
    }

    /**
     * Replaces the current listener with listener, once setCallback accepts the URL.
     */
    public final void loadUrl(String url, WebViewCallback listener) {
        setCallback(url, listener);
    }

    public final void loadUrl(String url) {
        // Loads with a null listener, so later callbacks from this load are not forwarded.
        loadUrlNoListener(url);
    }

    public final void stopLoading() {
        abortLoad();
    }

    public final void release() {
        reset();
    }

    /**
     * Gives the web view the focus when its page takes typing, so the keyboard can show.
     */
    public final void setKeyboardVisible(boolean visible) {
        // Passing false does nothing; focus is not taken away.
        if (visible && this.webView != null) {
            this.webView.requestFocus();
        }
    }

    /**
     * Drops the pages seen before, so Back does not return to them.
     */
    public final void setClearFingerprint(boolean clear) {
        // Passing false does nothing.
        if (clear && this.webView != null) {
            this.webView.clearHistory();
        }
    }

    /**
     * Runs the reset hook before completing; a null callback is allowed.
     */
    final void finishLoading(Callback callback) {
        onLoadReset();
        if (callback != null) {
            callback.onComplete();
        }
    }

    final void clearRefreshTimes() {
        // Only cancels the timer; loadCount and pendingTimeout keep their values.
        cancelTimeout();
    }

    final void setLoadState(int loadCount) {
        setLoadCount(loadCount);
    }

    final void setTimedOut(boolean value) {
        setPendingTimeout(value);
    }

    /**
     * Splits on & and each pair on =, decoding both halves with Uri.decode. Pairs that do not
     * split into exactly two parts are skipped, and a repeated key keeps its last value. Example:
     * "num=3&num_game=" gives {num: "3"}, because "num_game=".split("=") drops the empty tail and
     * leaves one part. Null input returns null, not an empty map.
     */
    protected static HashMap parseParams(String uriString) {
        HashMap paramsMap = null;
        if (uriString != null) {
            paramsMap = new HashMap();
            String[] params = uriString.split("&");
            for (String param : params) {
                String[] keyValue = param.split("=");
                if (keyValue.length == 2) {
                    paramsMap.put(Uri.decode(keyValue[0]), Uri.decode(keyValue[1]));
                }
            }
        }
        return paramsMap;
    }

    // Hooks for the commands above. A client overrides those its page sends; the others do nothing.
    protected void onLoadStart() {}
    /**
     * Called by reset, abortLoad, finishLoading, onPageFinished and both error callbacks.
     */
    protected void onLoadReset() {}
    protected void onSessionCallback(String urlStr) throws SDKException {}
    protected void onOauthCallback(String urlStr) throws SDKException {}
    protected void onLoginSession(String urlStr) throws SDKException {}
    protected void onLoginCancel(String urlStr) throws SDKException {}
    protected void onLogout(String urlStr) throws SDKException {}
    protected void onIabPurchase(String urlStr) throws SDKException {}
    protected void onTstorePurchase(String urlStr) throws SDKException {}
    protected void onOllehPurchase(String urlStr) throws SDKException {}
    protected void onLoginSdkOut(String urlStr) throws SDKException {}
    /**
     * Receives the num and num_game counts parsed from a notification_num_update command.
     */
    protected void onNotificationUpdate(int num, int numGame) {}

    /**
     * Logs the user out for a page's logout command, loading the logout page in this client's web
     * view.
     */
    protected void handleLogout(String urlStr) throws SDKException {
        LoginController.getInstance().logoutWithWebView(null, this);
    }

    /**
     * Handles a message of the page as the ngcore command it carries.
     */
    protected void onHandleMessage(String message) throws SDKException {
        // Uses this client's own web view as the view that page replies go to, with no bundle.
        handleNgcoreCommand(this.webView, message, null);
    }

    /**
     * Matching is by prefix, tested in the order below, and the first match wins. An unknown
     * command does nothing beyond the timeout reset. The view argument only receives the replies
     * to can_launch, get_account and get_local_files; other replies go to this client's own web
     * view.
     */
    protected void handleNgcoreCommand(WebView view, String ngcoreUrl, Bundle bundleFromWebview) throws SDKException {
        Logger.verbose("JPWebViewClient", "handleNgcoreCommand command=" + ngcoreUrl);
        // Every command, even an unknown one, cancels the armed timeout and clears the pending one
        // before it is dispatched.
        this.cancelTimeout();
        this.setPendingTimeout(false); // if timeout is pending, cancel the pending.

        if (ngcoreUrl.startsWith("ngcore:///session_callback")) {
            this.onSessionCallback(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///oauth_callback")) {
            this.onOauthCallback(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///login_session")) {
            this.onLoginSession(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///login_cancel")) {
            this.onLoginCancel(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///logout")) {
            this.onLogout(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///out")) {
            this.handleOutLink(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///can_launch")) {
            checkCanLaunch(view, ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///iab_purchase")) {
            onIabPurchase(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///kr_tstore_purchase")) {
            onTstorePurchase(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///kr_olleh_purchase")) {
            onOllehPurchase(ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///get_account")) {
            sendGoogleAccount(view);
        } else if (ngcoreUrl.startsWith("ngcore:///webview_api")) {
            // Of the webview_api commands, only can_execute_onetime_command is answered, with
            // recv_can_execute_onetime_command(1) in this client's web view.
            Uri uri = Uri.parse(ngcoreUrl);
            String paramStr = uri.getEncodedFragment();
            HashMap paramsMap = parseParams(paramStr);
            String command = (String) paramsMap.get("command");
            if ((command != null) && (command.equals("can_execute_onetime_command"))) {
                this.webView.loadUrl("javascript: recv_can_execute_onetime_command(1)");
            }
        } else if (ngcoreUrl.startsWith("ngcore:///open_with_new_view")) {
            // Loads the url parameter in this same web view through setCallback and drops the
            // current listener. Nothing happens when url is absent.
            Uri uri = Uri.parse(ngcoreUrl);
            String paramStr = uri.getEncodedFragment();
            HashMap paramsMap = parseParams(paramStr);
            String url = (String) paramsMap.get("url");
            if (url != null) {
                this.setCallback(url, null);
            }
        } else if (ngcoreUrl.startsWith("ngcore:///notification_num_update")) {
            // Example: "#num=5&num_game=2" calls onNotificationUpdate(5, 2). num_game is optional
            // and defaults to 0 when it is missing or empty.
            Uri uri = Uri.parse(ngcoreUrl);
            String paramStr = uri.getEncodedFragment();
            HashMap paramsMap = parseParams(paramStr);
            int notificationNum = Integer.parseInt((String) paramsMap.get("num"));
            int gameNum = 0;
            String num_game = (String) paramsMap.get("num_game");
            if (num_game != null && num_game.length() > 0) {
                gameNum = Integer.parseInt(num_game);
            }
            this.onNotificationUpdate(notificationNum, gameNum);
        } else if (ngcoreUrl.startsWith("ngcore:///minimail_sent")) {
            handleMinimailSenderResponse();
        } else if (ngcoreUrl.startsWith("ngcore:///diary_written")) {
            handleDiaryWriterResponse();
        } else if (ngcoreUrl.startsWith("ngcore:///get_local_files")) {
            sendLocalImages(view, ngcoreUrl);
        } else if (ngcoreUrl.startsWith("ngcore:///login_sdk_out_callback")) {
            onLoginSdkOut(ngcoreUrl);
        }
    }

    /**
     * The default only logs a warning; a subclass that handles minimail_sent overrides it.
     */
    protected void handleMinimailSenderResponse() {
        Logger.warn("JPWebViewClient", "handleMinimailSenderResponse need to be overridden.");
    }

    protected void handleDiaryWriterResponse() {
        Logger.warn("JPWebViewClient", "handleDiaryWriterResponse need to be overridden.");
    }

    protected final void clearConnectionAlert() {
        // Shows the connection alert with no completion callback.
        this.showConnectionAlert(null);
    }

    /**
     * Shows a localized confirm dialog with one OK button. ConfirmCallbackAdapter receives this
     * client and cb. If DialogManager throws SDKException, the error is logged and no dialog
     * appears.
     */
    final void showConnectionAlert(Callback cb) {
        String title = StringUtils.localize("サーバー接続エラー");
        String text = StringUtils.localize("インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。");
        try {
            DialogManager manager = DialogManager.getInstance();
            manager.showConfirm(title, text, "OK", new ConfirmCallbackAdapter(this, cb));
        } catch (SDKException e) {
            Logger.error("JPWebViewClient", "ConnectionAlertDialog initialize error:", e);
        }
    }

    /**
     * Opens the url parameter of an out command in another app. Nothing happens when the command
     * has no url.
     */
    protected void handleOutLink(String ngcoreUrl) throws SDKException {
        Bundle bundle = UrlUtils.parseUrlToBundle(ngcoreUrl);
        Logger.verbose("JPWebViewClient", "urlBundle=" + bundle);
        if (bundle.containsKey("url")) {
            Activity activity = ActivityStorage.getInstance().getActivity();
            String urlString = bundle.getString("url");
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            Platform platform = Platform.getInstance();
            String appId = platform.getAppId();

            // For the "ralnevan-jp" scheme, the host app's package name is appended to the URL as
            // a packageName parameter.
            if (intent.getScheme().equals("ralnevan-jp")) {
                uri = Uri.parse(urlString + "&packageName=" + activity.getComponentName().getPackageName());
                intent = new Intent("android.intent.action.VIEW", uri);
            } else if (intent.getScheme().equals("ralnevan-kr-" + appId) || intent.getScheme().equals("ralnevan-jp-" + appId)) {
                Activity currentActivity = ActivityStorage.getInstance().getCurrentActivity();
                if (currentActivity != null &&
                    currentActivity.getLocalClassName().equals(RalnevanDashboardActivity.class.getCanonicalName())
                ) {
                    (((RalnevanDashboardActivity) currentActivity)).dismiss();
                } else if (intent.getScheme().equals("ralnevan-jp-" + appId)) {
                    try {
                        LoginController lm = LoginController.getInstance();
                        // The token value is not used. An SDKException from here or from
                        // getInstance skips onLoginDone and is logged.
                        UserManager.getInstance().getSessionTokenValue();
                        lm.onLoginDone();
                    } catch (SDKException e) {
                        Logger.error("JPWebViewClient", "Ralnevan system is not ready.", e);
                    }
                    return;
                }
            }

            Logger.verbose("JPWebViewClient", "handleNgcoreCommand out uri=" + uri);
            Logger.verbose("JPWebViewClient", "handleNgcoreCommand out intent=" + intent);

            PackageManager pm = activity.getPackageManager();
            List list = pm.queryIntentActivities(intent, 0);
            Logger.debug("JPWebViewClient", "installAppList" + list);
            List packageNameList = new ArrayList();
            Iterator i = list.iterator();
            while (i.hasNext()) {
                ResolveInfo resolvInfo = (ResolveInfo) i.next();
                packageNameList.add(resolvInfo.activityInfo.packageName);
                Logger.debug("JPWebViewClient", " packageNameList.add(" + resolvInfo.activityInfo.packageName);
            }

            String[] packages = null;
            String packageNames = null;
            if (bundle.containsKey("packages")) {
                packageNames = bundle.getString("packages");
                if ((packageNames != null) && (packageNames.length() > 0)) {
                    packages = packageNames.split(":");
                }
            }

            // With a packages list, the intent is pinned to the first listed package that can
            // handle it and started through the proxy activity. A toast is shown when none of them
            // is installed.
            if (packages != null) {
                boolean found = false;
                for (int i2 = 0; i2 < packages.length; i2++) {
                    Logger.debug("JPWebViewClient", "startActivity packageName=" + packages[i2]);
                    if (packageNameList.contains(packages[i2])) {
                        Logger.debug("JPWebViewClient", "startActivity packageName found");
                        found = true;
                        intent.setPackage(packages[i2]);
                        RalnevanProxyActivity.startActivityViaProxy(activity, intent);

                        break;
                    }
                }
                if (!found) {
                    Logger.debug("JPWebViewClient", "No available activity for" + intent);
                    Toast.makeText(activity, StringUtils.localize("端末に該当アプリが設置されていません。"), Toast.LENGTH_SHORT).show();
                }
            } else if (packageNameList.size() > 0) {
                RalnevanProxyActivity.startActivityViaProxy(activity, intent);
            } else {
                Logger.debug("JPWebViewClient", "No available activity for" + intent);
                Toast.makeText(activity, StringUtils.localize("端末に該当アプリが設置されていません。"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The default only logs a warning; shouldOverrideUrlLoading still reports mailto: links as
     * handled.
     */
    protected void handleMailtoLink(String ngcoreUrl) {
        Logger.warn("JPWebViewClient", "mailto: link detected. handleMailtoLink need to be overridden.");
    }

    public final void loadUrlNoListener(String url) {
        // Passing a null listener clears the listener of any earlier load.
        this.setCallback(url, null);
    }

    /**
     * Clears the hook, timer and counters without touching the web view; abortLoad does the same
     * and also stops the web view.
     */
    public void reset() {
        this.onLoadReset();
        this.cancelTimeout();
        this.loadCount = 0;
        this.pendingTimeout = false;
    }

    /**
     * Abort load process in progress.
     */
    public void abortLoad() {
        this.onLoadReset();
        this.cancelTimeout();
        this.loadCount = 0;
        this.pendingTimeout = false;

        if (this.webView != null) {
            // The web view is stopped through StopLoadingTask on the UI thread, because WebView
            // calls belong on that thread.
            ActivityStorage.getInstance().getActivity().runOnUiThread(new StopLoadingTask(this));
        }
    }

    @Override
    public void setCallback(String url, WebViewCallback listener) {
        if (!UrlUtils.isWebUrl(url)) {
            Logger.error("JPWebViewClient", "Could not load the url:" + url);
            if (listener != null) {
                listener.onScriptMessage("Could not load the url via the SDK.", url);
            }
            return;
        }

        this.loadListener = listener;
        try {
            Logger.verbose("JPWebViewClient", "loadUrl.url=" + url);
            ActivityStorage.getInstance().getActivity().runOnUiThread(new LoadUrlTask(this, url));
        } catch (Exception e) {
            Logger.error("JPWebViewClient", "loadUrl Error", e);
            this.onLoadReset();
            this.cancelTimeout();
            this.loadCount = 0;
            this.pendingTimeout = false;

            this.showConnectionAlert(null);
            this.webView.loadDataWithBaseURL("",
                     "<html lang='ja'>" +
                     "<head><meta content='text/html; charset=utf-8' http-equiv='Content-Type'>" +
                     "<title>ネットワークエラー</title>" +
                     "</head>" +
                     "<body onload=\"(function(){document.body.style.backgroundColor='#ffffff';})();\">" +
                         "<div onClick=\"function(){location.replace('ngcore:///dismiss_window');})();\" style=\"width:100%; height:100%;\">" +
                         "<div align='center'><h3>ネットワークエラー</h3>" +
                         "<p>インターネット接続を確認してください。有効な場合、時間をおいてから" +
                         "お試し下さい。</p></div></div></body></html>",
                     "text/html", "UTF-8", "");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.verbose("JPWebViewClient", "webView.shouldOverrideUrlLoading=" + url);
        CookieManager cookieManager = CookieManager.getInstance();
        Logger.verbose("JPWebViewClient", "baseHost=" + getBaseHost());
        Logger.verbose("JPWebViewClient", "CookieManager.getCookie()=" + cookieManager.getCookie(getBaseHost() + "/"));
        Logger.verbose("JPWebViewClient", "CookieManager.hasCookies()=" + cookieManager.hasCookies());

        boolean ret = false;
        if (loadListener != null) {
            loadListener.shouldOverrideUrl(url);
        }

        if ((url != null) && (url.startsWith("ngcore://"))) {
            ret = true;
            try {
                this.handleNgcoreCommand(view, url, null);
            } catch (SDKException e) {
                Logger.error("JPWebViewClient", "Unexpected exception is found.", e);
            }
            Logger.verbose("JPWebViewClient", "shouldOverrideUrlLoading return true `" + url);
        } else if (url.startsWith("mailto:")) {
            handleMailtoLink(url);
            ret = true;
        } else {
            Uri uri = Uri.parse(url);
            String urlHost = uri.getHost();
            boolean allowed = false;
            // A URL with no host is checked as the empty host. An SDKException leaves allowed
            // false, so the URL is redirected.
            if (urlHost == null) {
                urlHost = "";
            }
            try {
                allowed = (JPLoginController.getInstance().isAllowedHost(urlHost));
            } catch (SDKException e) {
                // do nothing
            }
            // hosts that are not allowed are opened through the server's out link
            if (!allowed) {
                 try {
                     String str = "http://" + getBaseHost() + "/_sdk_out?url=" + URLEncoder.encode(url, "UTF-8");
                     Logger.verbose("JPWebViewClient", "REDIRECTING by CLIENT SIDE:\n" + url + " to " + str);
                     this.setCallback(str, null);
                     return true;
                 } catch (UnsupportedEncodingException err) {
                 }
            }
            Logger.verbose("JPWebViewClient", "shouldOverrideUrlLoading return false:" + url);
            ret = false;
        }
        return ret;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.verbose("JPWebViewClient", "onLoadResource=" + url);
        // A URL that fails isNotFileUrl is blocked: the listener is told, loading stops and a
        // blank page replaces it.
        if (!UrlUtils.isNotFileUrl(url)) {
            Logger.error("JPWebViewClient", "Could not load the resource url:" + url);
            if (this.loadListener != null) {
                loadListener.onScriptMessage("Could not load the resource url via the SDK.", url);
            }
            view.stopLoading();
            this.loadBlankPage(view);
        } else {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.verbose("JPWebViewClient", "onPageStarted=" + url);
        if (!UrlUtils.isNotFileUrl(url)) {
            Logger.error("JPWebViewClient", "Could not load the url:" + url);
            if (this.loadListener != null) {
                loadListener.onScriptMessage("Could not load the url via the SDK.", url);
            }
            view.stopLoading();
            this.loadBlankPage(view);
        } else {
            // Each started page rearms the timer with loadCount milliseconds and then calls
            // onLoadStart.
            this.startTimeout(loadCount);
            this.onLoadStart();

            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.verbose("JPWebViewClient", "onPageFinished.url=" + url);
        super.onPageFinished(view, url);

        // Syncs cookies to storage so the session cookies survive, before the load state is reset.
        CookieSyncManager.getInstance().sync();
        onLoadReset();
        this.cancelTimeout();
        // The pending timeout is armed only once, and only while loadCount > 0, because
        // startTimeout checks it.
        if (this.pendingTimeout) {
            this.startTimeout(3000);
            this.pendingTimeout = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        Logger.error("JPWebViewClient", "onReceivedError" + errorCode + ":" + description);
        Logger.verbose("JPWebViewClient", " in " + failingUrl);

        // The listener gets the error description with the failing URL; the listener itself stays
        // set.
        if (this.loadListener != null) {
            this.loadListener.onScriptMessage(description, failingUrl);
        }

        // State is reset in the same way as reset(): hook, timer, loadCount and pendingTimeout.
        this.onLoadReset();
        this.cancelTimeout();
        this.loadCount = 0;
        this.pendingTimeout = false;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
        Logger.verbose("JPWebViewClient", "onReceivedHttpAuthRequest:" + host + ':' + realm);

        // Credentials the web view already stores for this host and realm are used first.
        String[] auth = view.getHttpAuthUsernamePassword(host, realm);

        // can't be found in Cache.
        if (auth == null) {
            Logger.info("JPWebViewClient", "Http Auth is required");
            // Otherwise the internal config's "basicAuth" array is searched for an entry whose
            // host and realm both match exactly, and its id and password are used.
            JSONObject obj = Ralnevan.readInternalConfig();
            if (obj == null) {
                handler.cancel();
                Logger.verbose("JPWebViewClient", "There is no development config");
            } else {
                try {
                    JSONArray basicAuth = obj.getJSONArray("basicAuth");
                    boolean proceed = false;
                    for (int i = 0; i < basicAuth.length(); i++) {
                        JSONObject candidate = basicAuth.getJSONObject(i);
                        Logger.verbose("JPWebViewClient", "Auth Candidate:" + candidate.optString("host") + ":" + candidate.optString("realm"));
                        // getString throws JSONException when any of the four keys is missing. The
                        // catch then cancels the request, even if a later entry would match.
                        String candidate_host = candidate.getString("host");
                        String candidate_realm = candidate.getString("realm");
                        String candidate_id = candidate.getString("id");
                        String candidate_password = candidate.getString("password");

                        if (candidate_host.equals(host) && candidate_realm.equals(realm)) {
                            handler.proceed(candidate_id, candidate_password);
                            proceed = true;
                            break;
                        }
                    }
                    // With no config, no matching entry or malformed JSON, the request is
                    // cancelled.
                    if (!proceed) {
                        handler.cancel();
                        Logger.verbose("JPWebViewClient", "There is no auth info in file.  cannot process HTTP Auth");
                    }
                } catch (JSONException e) {
                    handler.cancel();
                    Logger.verbose("JPWebViewClient", "cannot process HTTP Auth:", e);
                }
            }
        } else {
            // A user name and password are retrieved from a cache and used
            // for HTTP authentication.
            handler.proceed(auth[0], auth[1]);
        }
    }
    @Override
    public void onReceivedSslError(final WebView view,
            SslErrorHandler handler, SslError error) {
        Logger.error("JPWebViewClient", "onReceivedSslError:" + error.toString());
        Logger.info("JPWebViewClient", "Please check and correct your phone time and date.");

        // With a listener, the listener gets the handler to decide the error; without one the load
        // is cancelled.
        if (this.loadListener != null) {
            loadListener.onReceivedSslError(view, handler, error);
        } else {
            handler.cancel();
        }

        // Load state is reset whether or not the listener lets the load go on.
        this.onLoadReset();
        this.cancelTimeout();
        this.loadCount = 0;
        this.pendingTimeout = false;
    }
}
