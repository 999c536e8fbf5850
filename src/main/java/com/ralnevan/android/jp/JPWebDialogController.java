/*
 * Owns one JPWebDialog and a list of WebDialogListener objects, and fans events out to those
 * listeners. WebDialogClient events reach the handle* methods through the WebDialogController
 * singleton. Each dispatch works on a snapshot of the list taken under the object lock, so a
 * listener may add or remove listeners while it is being called. Each purchase handler turns the
 * callback URL into a Bundle, passes it to a billing controller, and on the result either loads a
 * completion page into the dialog or dismisses it. showNicknameRegistration registers a temporary
 * listener and then loads the registration page through loadUrl, which rebuilds the dialog.
 */
package com.ralnevan.android.jp;

import android.net.Uri;
import android.os.Bundle;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ConfirmCallback;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.Error;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.WebDialogListener;
import com.ralnevan.android.kr.KROllehController;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.DeviceInfo;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;
import com.ralnevan.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public final class JPWebDialogController extends WebDialogController {

    JPWebDialog webDialog;
    /**
     * Raw list of WebDialogListener. It is changed only inside the synchronized addListener and
     * removeListener, and dispatch reads it only through copyListeners.
     */
    private List listeners;

    /**
     * The dialog is created eagerly. If creation throws SDKException the error is only logged and
     * webDialog stays null until loadUrl tries again.
     */
    public JPWebDialogController() {
        Logger.verbose("JPWebDialogController", "constructor of JPWebDialogController called");
        listeners = new ArrayList();
        initDialog();
    }

    private void initDialog() {
        try {
            createDialog();
        } catch (SDKException sdkexception) {
            Logger.error("JPWebDialogController", "createWebDialog error:", sdkexception);
        }
    }

    private void createDialog() throws SDKException {
        // Each call replaces the webDialog reference with a new dialog and does not dismiss the
        // previous one. The current activity is passed straight to JPWebDialog, which casts it to
        // Activity.
        webDialog = new JPWebDialog(ActivityStorage.getInstance().getCurrentActivity());
        // New dialogs start non-cancelable; enableCancel is the only path here that switches this
        // on.
        webDialog.setCancelable(false);
    }

    @Override
    public final void handleOnNgCommand(String command, HashMap params) {
        Logger.verbose("JPWebDialogController", (new StringBuilder("at handleOnNgCommand:")).append(command).toString());
        // Keys and values are cast to String for logging, so a non-String entry throws
        // ClassCastException before any listener is called.
        if (params != null) {
            for(Iterator iterator = params.entrySet().iterator(); iterator.hasNext();)
            {
                Entry entry = (Entry)iterator.next();
                Logger.verbose("JPWebDialogController", (new StringBuilder("  ")).append((String)entry.getKey()).append(":").append((String)entry.getValue()).toString());
            }
        }
        if (listeners != null)
        {
            WebDialogListener listener;
            // The loop's update clause calls onNgCommand after the body has fetched the next
            // listener, so each snapshot listener is called once, in registration order.
            for(Iterator iterator1 = copyListeners().iterator(); iterator1.hasNext(); listener.onNgCommand(command, params))
            	listener = (WebDialogListener)iterator1.next();

        }
    }

    @Override
    public final void handleCoinPurchase(String url) {
        // The callback URL's parameters become a Bundle. Without order_id the method does nothing.
        Bundle bundle = UrlUtils.parseUrlToBundle(url);
        Logger.debug("JPWebDialogController", (new StringBuilder("urlBundle=")).append(bundle).toString());
        if (bundle.containsKey("order_id"))
        {
            String orderId = bundle.getString("order_id");
            String productId = bundle.getString("product_id");
            bundle.getString("type");
            String unitPrice = bundle.getString("unit_price");
            // When purchases are disabled the request is dropped without any callback or page
            // load.
            if (GoogleInAppBillingV3Controller.isPurchaseEnabled())
                (GoogleInAppBillingV3Controller.getInstance()).launchPurchase(orderId, productId, unitPrice, new com.ralnevan.android.GoogleInAppBillingV3Controller.PurchaseListener() {

                    // Loads a result page into the existing dialog, visible and without a timeout,
                    // after refreshing the session. The path is appended to the base URL with no
                    // separator added. SDKException from the session or config is logged, and no
                    // page is shown.
                    private void loadResultPage(String path)
                    {
                        try
                        {
                            LoginController.getInstance().prepareSession();
                            String resultUrl = ServerConfig.getInstance().getBaseUrl() + path;
                            LoadOptions loadoptions = new LoadOptions();
                            loadoptions.show = true;
                            loadoptions.useTimeout = false;
                            webDialog.loadUrl(resultUrl, loadoptions);
                        }
                        catch (SDKException sdkexception)
                        {
                            Logger.warn("JPWebDialogController", "cannot show coin purchase complete page.", sdkexception);
                        }
                    }

                    // The three outcomes map to three pages: success loads the done URL, onFailure
                    // the error URL, and onError the failed URL.
                    @Override
                    public final void onSuccess()
                    {
                        loadResultPage(GoogleInAppBillingV3Controller.getDoneUrl());
                    }

                    @Override
                    public final void onFailure(int code)
                    {
                        loadResultPage(GoogleInAppBillingV3Controller.getErrorUrl());
                    }

                    @Override
                    public final void onError(int code, String message)
                    {
                        loadResultPage(GoogleInAppBillingV3Controller.getFailedUrl());
                    }
                });
        }
    }

    @Override
    public final void handleTStorePurchase(String url)
    {
        Bundle bundle = UrlUtils.parseUrlToBundle(url);
        Logger.debug("JPWebDialogController", (new StringBuilder("urlBundle=")).append(bundle).toString());
        // Nothing happens unless t_id is present.
        if (bundle.containsKey("t_id"))
        {
            String appId = bundle.getString("app_id");
            String productId = bundle.getString("product_id");
            String tId = bundle.getString("t_id");
            String price = bundle.getString("price");
            String bpIp = bundle.getString("bp_ip");
            // If bp_port is absent or non-numeric, parseInt throws NumberFormatException to the
            // caller before any purchase starts.
            int bpPort = Integer.parseInt(bundle.getString("bp_port"));
            (KRTStoreController.getInstance()).purchaseItem(appId, productId, tId, price, bpIp, bpPort, new com.ralnevan.android.kr.KRTStoreController.OnPurchaseComplete() {

                @Override
                public final void onError(Error error)
                {
                    // On a failed purchase the dialog is closed instead of showing a result page.
                    Logger.warn("JPWebDialogController", (new StringBuilder("Cannot complete T Store purchase:")).append(error).toString());
                    if (webDialog != null)
                        webDialog.dismiss();
                }

                @Override
                public final void onSuccess(int status)
                {
                    if (webDialog != null)
                        try
                        {
                            LoginController.getInstance().prepareSession();
                            // With base URL B and status 0 this gives
                            // B/_coin_done?type=1&status=0.
                            String doneUrl = (new StringBuilder(String.valueOf(ServerConfig.getInstance().getBaseUrl()))).append("/_coin_done").toString();
                            doneUrl = doneUrl + "?type=1&status=" + String.valueOf(status);
                            LoadOptions loadoptions = new LoadOptions();
                            loadoptions.show = true;
                            loadoptions.useTimeout = false;
                            webDialog.loadUrl(doneUrl, loadoptions);
                        }
                        catch (SDKException sdkexception)
                        {
                            Logger.warn("JPWebDialogController", "cannot show coin purchase complete page.", sdkexception);
                        }
                }
            });
        }
    }

    @Override
    public final void handleOllehPurchase(String url)
    {
        Bundle bundle = UrlUtils.parseUrlToBundle(url);
        Logger.debug("JPWebDialogController", (new StringBuilder("urlBundle=")).append(bundle).toString());
        // Same flow as the T Store handler, keyed on di_id: a missing di_id means no purchase, an
        // error dismisses the dialog, and success loads /_coin_done with the status.
        if (bundle.containsKey("di_id"))
        {
            String userId = bundle.getString("user_id");
            String appId = bundle.getString("app_id");
            String ollehAppId = bundle.getString("olleh_app_id");
            String diId = bundle.getString("di_id");
            (KROllehController.getInstance()).purchaseItem(userId, appId, ollehAppId, diId, new com.ralnevan.android.kr.KROllehController.OnPurchaseComplete() {

                @Override
                public final void onError(Error error)
                {
                    Logger.warn("JPWebDialogController", (new StringBuilder("Cannot complete Olleh purchase:")).append(error).toString());
                    if (webDialog != null)
                        webDialog.dismiss();
                }

                @Override
                public final void onSuccess(int status)
                {
                    if (webDialog != null)
                        try
                        {
                            LoginController.getInstance().prepareSession();
                            String doneUrl = (new StringBuilder(String.valueOf(ServerConfig.getInstance().getBaseUrl()))).append("/_coin_done").toString();
                            doneUrl = doneUrl + "?type=1&status=" + String.valueOf(status);
                            LoadOptions loadoptions = new LoadOptions();
                            loadoptions.show = true;
                            loadoptions.useTimeout = false;
                            webDialog.loadUrl(doneUrl, loadoptions);
                        }
                        catch (SDKException sdkexception)
                        {
                            Logger.warn("JPWebDialogController", "cannot show coin purchase complete page.", sdkexception);
                        }
                }
            });
        }
    }

    @Override
    public final void handleOnPageFinished(String url)
    {
        Logger.verbose("JPWebDialogController", (new StringBuilder("at handleOnPageFinished:")).append(url).toString());
        if (listeners != null)
        {
            WebDialogListener listener;
            // Same snapshot dispatch as handleOnNgCommand, calling onPageFinished on each
            // listener.
            for (Iterator iterator = copyListeners().iterator(); iterator.hasNext(); listener.onPageFinished(url))
                listener = (WebDialogListener)iterator.next();
        }
    }

    @Override
    public final synchronized void addListener(WebDialogListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public final synchronized void removeListener(WebDialogListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * The copy is taken under the lock that add and remove use, so the snapshot is consistent.
     * Iterating it avoids ConcurrentModificationException when a listener removes itself
     * mid-dispatch, as the nickname listener does.
     */
    private synchronized List copyListeners()
    {
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(listeners);
        return arraylist;
    }

    @Override
    public final void handleOnDismiss()
    {
        Logger.verbose("JPWebDialogController", "at handleOnDismiss");
        if (listeners != null)
        {
        	WebDialogListener listener;
            for(Iterator iterator = copyListeners().iterator(); iterator.hasNext(); listener.onDismiss())
            	listener = (WebDialogListener)iterator.next();

        }
    }

    @Override
    public final void stopLoading()
    {
        if (webDialog != null)
            webDialog.stopLoading();
    }

    /**
     * createDialog runs on every call, so each load gets a fresh JPWebDialog. SDKException from
     * dialog creation or prepareSession propagates before anything is loaded. Null options become
     * a default LoadOptions, so JPWebDialog still applies its timeout, show and fingerprint
     * branch.
     */
    @Override
    public final void loadUrl(String url, LoadOptions loadoptions)
    throws SDKException
    {
        createDialog();
        LoadOptions effectiveOptions = loadoptions;
        if (loadoptions == null)
            effectiveOptions = new LoadOptions();
        LoginController.getInstance().prepareSession();
        webDialog.loadUrl(url, effectiveOptions);
        Logger.verbose("JPWebDialogController", (new StringBuilder("loading url:")).append(url).toString());
    }

    @Override
    public final void show()
    {
        if (webDialog != null)
            webDialog.show();
    }

    @Override
    public final void enableCancel()
    {
        if (webDialog != null)
            webDialog.setCancelable(true);
    }

    @Override
    public final void handleOnError(Error error)
    {
        Logger.verbose("JPWebDialogController", (new StringBuilder("at handleOnError:")).append(error.getDescription()).toString());
        if (listeners != null)
        {
            WebDialogListener listener;
            for (Iterator iterator = copyListeners().iterator(); iterator.hasNext(); listener.onError())
                listener = (WebDialogListener)iterator.next();

        }
    }

    @Override
    public final synchronized void dismissDialog()
    {
        // Only a showing dialog is dismissed and cleared. Once cleared, show, stopLoading and
        // enableCancel do nothing through their null checks until loadUrl creates a new dialog.
        if (webDialog != null && webDialog.isShowing())
        {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    @Override
    public final synchronized void showNicknameRegistration(String hint, Ralnevan.OnNicknameRegistrationComplete onComplete)
    {
        // An already registered nickname reports onSuccess(true) at once and opens no dialog.
        if (UserManager.getInstance().isNicknameRegistered())
        {
            if (onComplete != null)
                onComplete.onSuccess(true);
        } else
        {
            // Stays registered until the page sends dismiss_window
            addListener(new WebDialogListener() {

                // Set by onError and consumed by the next onPageFinished. After a load error,
                // WebDialogClient.onReceivedError loads its message page, and that page's finish
                // finds the flag set and raises the retry alert. The timeout path reports through
                // onError too.
                private boolean loadFailed = false;

                @Override
                public final synchronized void onError()
                {
                    loadFailed = true;
                }

                @Override
                public final synchronized void onPageFinished(final String url)
                {
                    if (loadFailed)
                    {
                        loadFailed = false;
                        // Title, message and button label for the retry alert, each passed through
                        // StringUtils.localize.
                        String message = StringUtils.localize("\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u304c\u6709\u52b9\u306a\u5834\u5408\u3001\u6642\u9593\u3092\u304a\u3044\u3066\u304b\u3089\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002");
                        String title = StringUtils.localize("\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30a8\u30e9\u30fc");
                        String retryLabel = StringUtils.localize("\u518d\u8a66\u884c");
                        try
                        {
                            (DialogManager.getInstance()).showAlert(title, message, retryLabel, new ConfirmCallback() {

                                @Override
                                public final synchronized void onConfirm()
                                {
                                    // The retry reloads the URL that onPageFinished reported into
                                    // the current dialog. show is false because that dialog is
                                    // already on screen, and the timeout is re-armed.
                                    LoadOptions loadoptions = new LoadOptions();
                                    loadoptions.show = false;
                                    loadoptions.showProgress = true;
                                    loadoptions.useTimeout = true;
                                    loadoptions.clearFingerprint = false;
                                    webDialog.loadUrl(url, loadoptions);
                                }

                            });
                            return;
                        }
                        catch (SDKException sdkexception)
                        {
                            Logger.error("JPWebDialogController", "ConnectionAlertDialog initialize error:", sdkexception);
                            return;
                        }
                    } else
                    {
                        return;
                    }
                }

                @Override
                public final void onNgCommand(String command, HashMap params)
                {
                    if ("dismiss_window".endsWith(command))
                    {
                        // On the dismiss command the listener records registration, reports
                        // whether the nickname already existed, closes the dialog and unregisters
                        // itself.
                        boolean alreadyRegistered = false;
                        if (params != null)
                        {
                            for(Iterator iterator = params.entrySet().iterator(); iterator.hasNext();)
                            {
                                Entry entry = (Entry)iterator.next();
                                // For params {nickname_already_registered: "true"} the callback
                                // gets onSuccess(true). A missing key or any other value gives
                                // false.
                                if ("nickname_already_registered".equals(entry.getKey()))
                                    alreadyRegistered = "true".equals(entry.getValue());
                            }

                        }
                        // Set in both cases, so later calls take the immediate-success branch.
                        UserManager.getInstance().setNicknameRegistered(true);
                        if (onComplete != null)
                            onComplete.onSuccess(alreadyRegistered);
                        // webDialog is read when the command arrives, so this dismisses whichever
                        // dialog loadUrl created last.
                        webDialog.dismiss();
                        // Removing itself during dispatch is allowed because the controller
                        // iterates a copy of the list.
                        removeListener(this);
                    }
                }

                @Override
                public final void onDismiss()
                {
                }

            });
            Uri.Builder builder;
            try
            {
                // SDKException from ServerConfig is logged in detail. Any other Throwable from
                // reading or parsing the URL is logged once. Either way the registration page is
                // not loaded.
                builder = Uri.parse(ServerConfig.getInstance().getSecureBaseUrl()).buildUpon();
            }
            catch (SDKException sdkexception2)
            {
                Logger.error("JPWebDialogController", "ServerConfig error", sdkexception2);
                Logger.warn("JPWebDialogController", "Fail to load nickname registration URL");
                return;
            }
            catch (Throwable throwable)
            {
                Logger.warn("JPWebDialogController", "Fail to load nickname registration URL");
                return;
            }
            if (builder == null)
            {
                Logger.warn("JPWebDialogController", "Fail to load nickname registration URL");
                return;
            }
            // A null hint becomes an empty string, so the hint parameter is always sent.
            String hintText = hint == null ? "" : hint;
            // path() replaces any path on the secure base URL, while buildUpon keeps its scheme,
            // host and query. A tablet gets an extra tablet=1 after hint.
            builder.path("_sdk_nm_reg");
            builder.appendQueryParameter("hint", hintText);
            if (DeviceInfo.isTablet())
            {
                builder.appendQueryParameter("tablet", "1");
            }
            // _CODE carries one of two fixed characters chosen by region, and Uri.Builder
            // percent-encodes it.
            if (Platform.isJapaneseRegion())
            {
                builder.appendQueryParameter("_CODE", "\u3042");
            } else
            {
                builder.appendQueryParameter("_CODE", "\uB3C4");
            }
            String registrationUrl = builder.build().toString();
            // The page is shown with a progress indicator and a timeout, and fingerprint data is
            // kept.
            LoadOptions loadoptions1 = new LoadOptions();
            loadoptions1.show = true;
            loadoptions1.showProgress = true;
            loadoptions1.useTimeout = true;
            loadoptions1.clearFingerprint = false;
            try
            {
                // Going through this.loadUrl rebuilds the dialog and prepares the session. A
                // failure is logged and onComplete is never called.
                loadUrl(registrationUrl, loadoptions1);
                return;
            }
            catch (SDKException sdkexception1)
            {
                Logger.error("JPWebDialogController", "Fail to load nickname registration URL", sdkexception1);
                return;
            }
        }
    }
}
