/*
 * Static entry points that open SDK screens for the current activity: a balance button chosen by
 * the server-configured region, coin purchase flows, the user profile, the player inviter and the
 * portal. Failures raised as SDKException are logged or printed, and where a completion callback
 * was given they are turned into an onDismiss call, so the caller learns the flow ended. The
 * purchase path first asks the in-app billing controller about orphaned receipts. Depending on the
 * listener outcome, it then either opens a dashboard at a server URL or builds the coin purchase
 * URL in launchCoinPurchase. showDashboard ties each dashboard activity to its callback through a
 * random response id that is matched against incoming broadcasts.
 */
package com.ralnevan.android.jp.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.ui.PartialViewController$PartialViewType;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

import java.util.HashMap;
import java.util.UUID;

public final class JPService
{
    /**
     * get a balance button initialized with availableWidth and availableHeight
     */
    public static BalanceButton getBalanceButton(int availableWidth, int availableHeight)
    {
        // Stays null and is returned as null when the region cannot be read or is neither JP nor
        // KR, so callers must check for null.
        BalanceButton button = null;
        Ralnevan.Region region;
        try
        {
            region = ServerConfig.getInstance().getRegion();
        } catch (SDKException e) {
            Logger.e("JPService", "getBalanceButton error:", e);
            return button;
        }
        Activity activity = ActivityStorage.getInstance().getCurrentActivity();
        // JP and KR both get a JPBalanceButton; any other region returns null before initialize is
        // reached.
        switch (region) {
            case JP:
                button = new JPBalanceButton(activity);
                break;
            case KR:
                button = new JPBalanceButton(activity);
                break;
            default:
                return button;
            }
        // Reached only with a non-null button, since every other path has already returned.
        button.initialize(availableWidth, availableHeight);
        return button;
    }

    /**
     * Same region selection as the width and height overload, but the button is sized from a Rect.
     */
    public static BalanceButton getBalanceButton(Rect size)
    {
        BalanceButton button = null;
        // A null Rect is replaced with an empty one, so initialize never receives null.
        if (size == null) size = new Rect();
        
        Ralnevan.Region region;
        try
        {
            region = ServerConfig.getInstance().getRegion();
        } catch (SDKException e) {
            Logger.e("JPService", "getBalanceButton error:", e);
            return button;
        }
        Activity activity = ActivityStorage.getInstance().getCurrentActivity();
        switch (region) {
        case JP:
            button = new JPBalanceButton(activity);
            break;
        case KR:
            button = new JPBalanceButton(activity);
            break;
        default:
            return button;
        }
        
        button.initialize(size);
        return button;
    }

    /**
     * Checks orphaned receipts only when the market is supported and purchasing is enabled;
     * otherwise it goes straight to the coin purchase dashboard. When the check runs, onSuccess
     * opens the done URL, onFailure with -4 falls back to coin purchase, any other failure opens
     * the error URL, and onError opens the failed URL except for -1012.
     */
    public static void consumeOrphanedReceipts(final Service.OnDialogComplete onDialogComplete) {
        if (GoogleInAppBillingV3Controller.isMarketSupported() && GoogleInAppBillingV3Controller.isPurchaseEnabled()) {
            GoogleInAppBillingV3Controller
                .getInstance()
                .checkOrphanedReceipts(
                        new GoogleInAppBillingV3Controller.PurchaseListener() {
                            @Override
                            public final void onSuccess() {
                                Logger.debug("JPService", "Orphened item was found, and consumed successfully.");
                                try
                                {
                                    // The URL is the server URL with the controller's done path
                                    // appended; if the server URL cannot be read, the callback is
                                    // dismissed instead.
                                    showDashboard(ServerConfig.getInstance().getServerUrl() + GoogleInAppBillingV3Controller.getDoneUrl(), onDialogComplete);
                                } catch (SDKException e)
                                {
                                    e.printStackTrace();
                                    if (onDialogComplete != null) onDialogComplete.onDismiss();
                                }
                            }

                            @Override
                            public final void onFailure(int errorCode) {
                                // The code treats -4 as the case where no orphaned receipt exists,
                                // so the normal coin purchase flow starts.
                                if (errorCode == -4) {
                                    Logger.debug("JPService", "Orphened item was not found.");
                                    launchCoinPurchase(onDialogComplete);
                                }
                                else {
                                    Logger.debug("JPService", "Orphened item was found, and consumed successfully.");
                                    try
                                    {
                                        showDashboard(ServerConfig.getInstance().getServerUrl() + GoogleInAppBillingV3Controller.getErrorUrl(), onDialogComplete);
                                    } catch (SDKException e)
                                    {
                                        e.printStackTrace();
                                        if (onDialogComplete != null) onDialogComplete.onDismiss();
                                    }
                                }
                            }

                            @Override
                            public final void onError(int errorCode, String errorString) {
                                Logger.debug("JPService", "checkOrphanedReceipt() got error:"+errorCode+":"+errorString);
                                // For -1012 no dashboard is opened and onDismiss is not called
                                // from this listener.
                                if (errorCode == -1012) {
                                    // Nothing to do for this error code
                                }
                                else {
                                    try
                                    {
                                        showDashboard(ServerConfig.getInstance().getServerUrl() + GoogleInAppBillingV3Controller.getFailedUrl(), onDialogComplete);
                                    } catch (SDKException e)
                                    {
                                        e.printStackTrace();
                                        if (onDialogComplete != null) onDialogComplete.onDismiss();
                                    }
                                }
                            }

                        });
        } else {
            launchCoinPurchase(onDialogComplete);
        }
    }

    public static void openUserProfile(String userName, final Service.OnDialogComplete onDialogComplete)
    {
        try
        {
            // A null name is passed on as an empty string, so the dialog always receives a
            // non-null parameter.
            if (userName == null) userName = "";
            
            Platform.getInstance().showDialogWithParams(userName, onDialogComplete);
        } catch (SDKException e)
        {
            Logger.e("JPService", "openUserPrafile() failure.", e);
            if (onDialogComplete != null) onDialogComplete.onDismiss();
        }
    }

    public static void showPlayerInviter(final String defaultMessage,
            final String invitationPictureUrl,
            final Service.OnPlayerInviterComplete onPlayerInviterComplete)
    {
        String message = (defaultMessage == null) ? "" : defaultMessage;
        String pictureUrl = (invitationPictureUrl == null) ? "" : invitationPictureUrl;
        
        // The listener is stored in the registry, and only the returned integer id is passed to
        // the partial view.
        int callbackId = CallbackRegistry.getInstance().push(onPlayerInviterComplete);
        PartialViewController pvc = PartialViewController.getInstance();
        // The keys must match what the PlayerInviter partial view reads; null inputs were already
        // turned into empty strings above.
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("defaultMessage", message);
        args.put("invitationPictureUrl", pictureUrl);
        try
        {
            pvc.show(PartialViewController$PartialViewType.PlayerInviter, callbackId, args);
        } catch (SDKException e)
        {
            e.printStackTrace();
            if (onPlayerInviterComplete != null) onPlayerInviterComplete.onDismiss();
        }
    }
    
    public static void launchPortal(final Service.OnDialogComplete onDialogComplete)
    {
        try
        {
            Platform.getInstance().showDialog(onDialogComplete);
        } catch (SDKException e)
        {
            Logger.e("JPService", "launchPortalApp() failure.", e);
            
            if (onDialogComplete != null) onDialogComplete.onDismiss();
        }
    }
    
    /**
     * Starts the dashboard activity for the given URL and calls complete.onDismiss only when a
     * broadcast carries this call's response id.
     */
    static void showDashboard(String url, final Service.OnDialogComplete complete)
    {
        // A fresh random id per call keeps broadcasts meant for another open dashboard from firing
        // this callback.
        final String responseId = UUID.randomUUID().toString();
        RalnevanDashboardActivity.start(
            responseId,
            url,
            new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    String receivedResponseId = intent.getStringExtra("response_id");
                    // Calling equals on the local id means a broadcast without a response_id extra
                    // compares as false rather than throwing.
                    if (responseId.equals(receivedResponseId)) {
                        if (complete != null) {
                            complete.onDismiss();
                        }
                    }
                }
            });
    }

    /**
     * Builds the coin purchase URL from the region and store, then shows it in the dashboard. For
     * example, with app id 123 outside Korea and not on the Google market, it builds serverUrl +
     * "/_coin_t?app_id=123&location=500". In Korea it builds serverUrl +
     * "/_coin_callback?code=APP&app_id=123&location=500".
     */
    static void launchCoinPurchase(final Service.OnDialogComplete complete) {
        try {
            String additional = Platform.isKoreaRegion()
                ? "/_coin_callback"
                : Platform.isGoogleAndroidMarket()
                        ? "/_vc_iab_t"
                        : "/_coin_t";
            
            // The trailing "?" lets the following parameters be appended directly; app_id comes
            // first unless the Korean code=APP& prefix is added.
            String url = ServerConfig.getInstance().getServerUrl() + additional + "?";
            
            if (Platform.isKoreaRegion()) {
                url += "code=APP&";
            }
            
            url += "app_id=" +  Platform.getInstance().getAppId();
            
            url += "&location=500";
            
            showDashboard(url, complete);
        } catch (SDKException e) {
            e.printStackTrace();
            if (complete != null) complete.onDismiss();
        }
    }
    
}
