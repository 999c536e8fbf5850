/*
 * WebView client for an offer wall page that reports page progress and back-history state to an
 * AdOfferWallCallback and overrides the AdWebViewClient hooks for session, logout, purchase and
 * mailto URLs. Each purchase hook parses the URL query into a Bundle, starts a Google Play, T
 * Store or Olleh purchase, and on completion refreshes the login session and loads a result page
 * under the server base URL. onReceivedError and onPageFinished share one flag, so that history is
 * cleared at the next finished page after an error with nothing to go back to.
 */
package com.ralnevan.android.ad.webclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.kr.KROllehController;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.UrlUtils;

public final class AdOfferWallWebViewClient extends AdWebViewClient {
    
    private static final String LOGTAG = "AdOfferWallWebViewClient";
    
    /**
     * Kept with its narrower type because the superclass receives it only as AdWebViewCallback.
     * Most helpers check it for null, but handleMailtoLink and onPageFinished dereference it
     * directly and so need a non-null listener.
     */
    protected AdOfferWallCallback listener;
    /**
     * Set by onReceivedError in the Korea region when the WebView cannot go back; the next
     * onPageFinished clears the history and resets it.
     */
    private boolean clearHistoryPending = false;
    
    public AdOfferWallWebViewClient(WebView webView, AdOfferWallCallback listener) {
        super(webView, listener);
        this.listener = listener;
    }
    
    /**
     * Only forwards to listener.onLoadStarted(), whose AdWebViewCallback default does nothing.
     * Back presses, reload requests, a please_login session callback and failed T Store or Olleh
     * purchases all end up here.
     */
    final void stopCustomTimeout() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }
    
    private void showLoading() {
        if (listener != null) {
            listener.showProgress();
        }
    }
    
    private void hideLoading() {
        if (listener != null) {
            listener.hideProgress();
        }
    }
    
    /**
     * Null when there is no listener; onNotificationUpdate checks the result before using it.
     */
    private ProgressBar getProgressBar() {
        return listener != null ? listener.getProgressBar() : null;
    }
    
    private ImageView getLogoView() {
    	return listener != null ? listener.getLogoView() : null;
    }
    
    final protected void onBackPressed() {
    	stopCustomTimeout();
    }

    @Override
    final protected void onNotificationUpdate(int progress, int visibility) {
        if (getProgressBar() != null) {
            getProgressBar().setProgress(progress);
        }
        if (getLogoView() != null) {
	        // Any positive visibility shows the logo; 0 or a negative value makes it INVISIBLE,
	        // which keeps its layout space, unlike GONE.
	        if( visibility > 0 ) {
	        	getLogoView().setVisibility(View.VISIBLE);
	        } else {
	        	getLogoView().setVisibility(View.INVISIBLE);
	        }
        }
    }

    @Override
    final protected void onSessionCallback(String url) throws SDKException {
        Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
        // Only the presence of the please_login query key matters; its value is never read.
        if (urlBundle.containsKey("please_login")) {
            Logger.verbose(LOGTAG, "please_login received");
            LoginController.getInstance().onTimeout();
            stopCustomTimeout();
        }
    }
    
    final protected void onReloadRequested() {
        stopCustomTimeout();
    }
    
    @Override
    final protected void onLoadStart() {
        showLoading();
    }
    
    @Override
    final protected void onLoadReset() {
        hideLoading();
    }

    @Override
    protected final void onLogout(String url) throws SDKException {
        // Both logout outcomes are empty, so nothing in this client changes once logout completes
        // or is cancelled.
        LoginController.getInstance().logoutWithWebViewClient(new Ralnevan.OnLogoutComplete() {
            @Override
            public final void onSuccess() {
            }

            @Override
            public final void onCancel() {
            }
        }, this);
    }
    
    @Override
    protected final void onIabPurchase(String url) {
        Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
        Logger.verbose(LOGTAG, "urlBundle=" + urlBundle);
        
        // Without an order_id, or when billing is unavailable, nothing is launched and no result
        // page is loaded. Keys missing from the query come back from Bundle.getString as null.
        if (urlBundle.containsKey("order_id")) {
            String orderId = urlBundle.getString("order_id");
            String appId = urlBundle.getString("product_id");
            String type = urlBundle.getString("type");
            String unitPrice = urlBundle.getString("unit_price");
            
            if (RalnevanDashboardActivity.isBillingAvailable()) {
                // The product_id value is passed in the appId position.
                GoogleInAppBillingV3Controller.getInstance().launchPurchase(orderId, appId, unitPrice, new GoogleInAppBillingV3Controller.PurchaseListener() {
                    // Every purchase outcome refreshes the session cookies, then loads the given
                    // path relative to the server base URL.
                    private void showCompletePage(String urlString) {
                        try {
                            LoginController loginController = LoginController.getInstance();
                            // If refreshSession throws SDKException, the load is skipped and the
                            // failure is only logged.
                            loginController.refreshSession();
                            
                            // Plain concatenation, so the controller's path must bring its own
                            // separator if the base URL has no trailing slash.
                            urlString = ServerConfig.getInstance().getBaseUrl() + urlString;
                            loadUrl(urlString);
                        } catch (SDKException e) {
                            Logger.warn(LOGTAG, "cannot show coin purchase complete page.", e);
                        }
                    }
                    
                    @Override
                    public void onSuccess() {
                        // Success, failure and error each map to a different controller URL; the
                        // error code and message are not passed on to the page.
                        showCompletePage(GoogleInAppBillingV3Controller.getDoneUrl());
                    }
                    
                    @Override
                    public void onFailure(int errorCode) {
                        showCompletePage(GoogleInAppBillingV3Controller.getErrorUrl());
                    }
                    
                    @Override
                    public void onError(int originalErrorCode, String message) {
                        showCompletePage(GoogleInAppBillingV3Controller.getFailedUrl());
                    }
                });
            }
        }
    }
    
    @Override
    protected final void onTstorePurchase(String url) {
        Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
        Logger.verbose(LOGTAG, "urlBundle=" + urlBundle);
        
        // A purchase starts only when the query has a t_id.
        if (urlBundle.containsKey("t_id")) {
            String appId = urlBundle.getString("app_id");
            String productId = urlBundle.getString("product_id");
            String tId = urlBundle.getString("t_id");
            String price = urlBundle.getString("price");
            String baseIp = urlBundle.getString("bp_ip");
            // A missing or non-numeric bp_port makes Integer.parseInt throw NumberFormatException
            // out of this method before any purchase starts.
            int basePort = Integer.parseInt(urlBundle
                    .getString("bp_port"));
            
            KRTStoreController.getInstance().purchaseItem(appId, productId,
                    tId, price, baseIp, basePort,
                    new KRTStoreController.OnPurchaseComplete() {
                        @Override
                        public void onError(com.ralnevan.android.Error error) {
                            Logger.warn(LOGTAG, "Cannot complete T Store purchase:" + error);
                            stopCustomTimeout();
                        }

                        @Override
                        public void onSuccess(int dbCash) {
                            try {
                                LoginController loginController = LoginController
                                        .getInstance();
                                loginController.refreshSession();
                                // The purchased cash amount goes into the status parameter; for
                                // example, dbCash 500 loads the base URL followed by
                                // /_coin_done?type=1&status=500.
                                String urlString = ServerConfig.getInstance().getBaseUrl()
                                        + "/_coin_done"
                                        + "?type=1&status="
                                        + String.valueOf(dbCash);
                                loadUrl(urlString);
                            } catch (SDKException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public final void onOllehPurchase(final String url) {
        Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
        Logger.verbose(LOGTAG, "urlBundle=" + urlBundle);
        
        // A purchase starts only when the query has a di_id; the user_id value is passed as the
        // player id.
        if (urlBundle.containsKey("di_id")) {
            String playerId = urlBundle.getString("user_id");
            String appId = urlBundle.getString("app_id");
            String ollehAppId = urlBundle.getString("olleh_app_id");
            String diId = urlBundle.getString("di_id");
            
            KROllehController.getInstance().purchaseItem(playerId, appId, ollehAppId, diId,
                    new KROllehController.OnPurchaseComplete() {
                        @Override
                        public void onError(com.ralnevan.android.Error error) {
                            Logger.warn(LOGTAG, "Cannot complete Olleh purchase:" + error);
                            stopCustomTimeout();
                        }
                        
                        @Override
                        public void onSuccess(int dbCash) {
                            try {
                                LoginController loginController = LoginController.getInstance();
                                loginController.refreshSession();
                                
                                // Builds the same result URL as the T Store path, also with
                                // type=1, so the result page cannot tell the two stores apart.
                                String urlString = ServerConfig.getInstance().getBaseUrl() + "/_coin_done" +
                                "?type=1&status=" + String.valueOf(dbCash);
                                
                                loadUrl(urlString);
                            } catch (SDKException e) {
                                Logger.warn(LOGTAG, "cannot show coin purchase complete page.", e);
                            }
                        }
                    }
            );
        }
    }
    
    @Override
    protected final void handleMailtoLink(String uri) {
        // ACTION_SENDTO with the mailto URI as data lets a mail app take the address, and the
        // intent is started through the proxy activity from the listener's activity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uri));
        Activity activity = listener.getActivity();
        RalnevanProxyActivity.startActivityViaProxy(activity, intent);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Flushes cookies the page set, including refreshed session cookies, to persistent storage
        // after every finished load.
        CookieSyncManager.getInstance().sync();
        
        // This must run before setCanGoBack below, so that after an unrecoverable error
        // canGoBack() reports false for the page that just finished.
        if (clearHistoryPending) {
            view.clearHistory();
            clearHistoryPending = false;
        }
        
        hideLoading();
        listener.setCanGoBack(view.canGoBack());
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.verbose(LOGTAG, "onPageStarted=" + url);   
        showLoading();
    }
    
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.error(LOGTAG, "onReceivedError" + errorCode + ":"
                + description);
        Logger.verbose(LOGTAG, " in " + failingUrl);
        
        // The failed load is stopped first; in the Korea region the view returns to the previous
        // page, or the flag is set if there is none. Outside Korea the failed page stays as it is.
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.stopLoading();
        
        if (Platform.isKoreaRegion()) {
            if (view.canGoBack()) {
                view.goBack();
            } else {
                clearHistoryPending = true;
            }
        }
        // Runs on every error path, so the progress indicator never stays on after a failure.
        hideLoading();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The superclass gets the first chance to claim the URL. Otherwise, only in the Korea
        // region and only for a path exactly equal to /_from_sdk, the URL is opened by an external
        // viewer and true keeps the WebView from loading it. Any query string is ignored in this
        // match, and a null path simply fails it; every other URL returns false and loads in
        // place.
        boolean override = true;
        Logger.verbose(LOGTAG, "shouldOverrideUrlLoading" + url);
        
        if (super.shouldOverrideUrlLoading(view, url)) {
            override = true;
        } else {
            Uri uri = Uri.parse(url);
            String urlPath = uri.getPath();
          
            if (Platform.isKoreaRegion() && "/_from_sdk".equals(urlPath)) {
                Logger.verbose(LOGTAG, "show url in default browser:" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                RalnevanProxyActivity.startActivityViaProxy(view.getContext(), intent);
            } else {
                override = false;
            }
        }
        return override;
    }
}
