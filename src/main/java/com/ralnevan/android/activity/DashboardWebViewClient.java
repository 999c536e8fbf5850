/*
 * Connects the dashboard WebView to its hosting activity. It turns page load events and custom
 * page commands into changes to the activity's progress view, badge and back button, and into
 * result broadcasts that close the dashboard. Purchase requests arrive as URL query parameters and
 * are handed to the Google, T Store or Olleh billing controllers. When a purchase ends, the
 * session is refreshed and a completion page under the server base URL is loaded. Behaviour
 * depends on region: in the Korea region, failed loads get a built-in HTML page and "/_from_sdk"
 * links open outside the WebView. Elsewhere, navigation to "/_logout" sets the logoutPending flag,
 * which onSessionCallback reads later.
 */
package com.ralnevan.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.kr.KROllehController;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.UrlUtils;

public final class DashboardWebViewClient extends BaseWebViewClient {

    /**
     * Set by onReceivedError when there is no earlier page to go back to. The next onPageFinished
     * clears the history once, which is after the fallback page has loaded, and then resets the
     * flag.
     */
    private boolean clearHistoryOnFinish = false;

    /**
     * True only while the latest navigation not claimed by the base class had the path "/_logout",
     * compared case-insensitively. This is tracked outside the Korea region only.
     * onSessionCallback reads it to decide whether to mark the user logged out.
     */
    private boolean logoutPending = false;

    /**
     * Package-private fields of the activity (progressBar, badgeView, backButton, webViewClient)
     * are read directly through this reference.
     */
    final RalnevanDashboardActivity activity;

    public DashboardWebViewClient(RalnevanDashboardActivity dashboard, WebView webView)
    {
        super(webView);
        this.activity = dashboard;
    }

    protected final void onDismissRequested()
    {
        // Sends hasCompleted true, unlike activity.dismiss(), which sends false and also posts
        // notification 1. The broadcast goes out before finish() so the caller gets it while the
        // activity still exists.
        this.activity.sendResult(RalnevanDashboardActivity.ResultType.DISMISS, true);
        this.activity.finish();
    }

    @Override
    protected final void onNotificationUpdate(int newProgress, int badgeCount)
    {
        // Either view may be null; the update for a null view is skipped.
        if(this.activity.progressBar != null)
            this.activity.progressBar.setProgress(newProgress);

        if(this.activity.badgeView != null) {
            // Any count above zero shows the badge. Zero or a negative count hides it with
            // INVISIBLE, so the footer layout keeps its space. For example, badgeCount 3 shows it
            // and 0 hides it.
            if(badgeCount > 0) {
                this.activity.badgeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.badgeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected final void onSessionCallback(String url) throws SDKException
    {
        // Only a callback URL whose query holds a "please_login" key does anything; all others
        // return at once. If the preceding navigation was to "/_logout", the user is marked logged
        // out before the dashboard is dismissed.
        Bundle params = UrlUtils.parseUrlToBundle(url);
        if (!params.containsKey("please_login"))
            return;
        if (logoutPending) {
            LoginController.getInstance().setLoggedIn(false);
        }
        this.activity.dismiss();
    }

    /**
     * The page closes the dashboard with dismiss_window, after the base class has seen the URL.
     */
    @Override
    protected final void handleNgcoreCommand(WebView view, String url, Bundle bundle) throws SDKException
    {
        // The base handler runs first for every command. Only URLs beginning with the
        // dismiss_window command then close the dashboard.
        super.handleNgcoreCommand(view, url, bundle);
        if (url.startsWith("ngcore:///dismiss_window"))
            onDismissRequested();
    }

    protected final void onCloseRequested()
    {
        // Behaves the same as onDismissRequested: it reports a completed dismissal and finishes
        // the activity.
        this.activity.sendResult(RalnevanDashboardActivity.ResultType.DISMISS, true);
        this.activity.finish();
    }

    protected final void onDialogCommand(String url)
    {

    }

    @Override
    protected final void onLoadStart()
    {
        // Also shown by onPageStarted; both onLoadReset and onPageFinished hide it again.
        this.activity.showProgress();
    }

    protected final void onCloseCommand(String url)
    {
    }

    @Override
    protected final void onLoadReset()
    {
        this.activity.hideProgress();
    }

    protected final void onRefreshCommand(String url)
    {

    }

    @Override
    protected final void onLogout(String url) throws SDKException
    {
        // The outcome callbacks are empty, so nothing happens here after logout. The client passed
        // in is the activity's webViewClient, which onCreate sets to this instance.
        LoginController.getInstance().logoutWithWebViewClient(new Ralnevan.OnLogoutComplete(){

            @Override
            public final void onSuccess()
            {
            }

            @Override
            public final void onCancel()
            {
            }

        }, this.activity.webViewClient);
    }

    @Override
    protected final void onIabPurchase(String url)
    {
        // The query must contain "order_id", and Google billing must be both enabled and
        // supported. Otherwise the request is dropped silently and no page is loaded. The "type"
        // value is read but not passed to launchPurchase.
        Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
        Logger.verbose(RalnevanDashboardActivity.logTag, (new StringBuilder()).append("urlBundle=").append(urlBundle).toString());
        if (urlBundle.containsKey("order_id"))
        {
            String order_id = urlBundle.getString("order_id");
            String product_id = urlBundle.getString("product_id");
            String type = urlBundle.getString("type");
            String unit_price = urlBundle.getString("unit_price");
            if(RalnevanDashboardActivity.isBillingAvailable()) {
                // Each outcome loads a different path: onSuccess loads the done URL, onFailure the
                // error URL, and onError the failed URL. All three go through
                // showPurchaseCompletePage.
                GoogleInAppBillingV3Controller.getInstance().launchPurchase(order_id, product_id, unit_price, new GoogleInAppBillingV3Controller.PurchaseListener(){

                    @Override
                    public void onSuccess() {
                        showPurchaseCompletePage(GoogleInAppBillingV3Controller.getDoneUrl());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        showPurchaseCompletePage(GoogleInAppBillingV3Controller.getErrorUrl());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showPurchaseCompletePage(GoogleInAppBillingV3Controller.getFailedUrl());
                    }

                    private void showPurchaseCompletePage(String path) {
                        try
                        {
                            // The session is refreshed before the page is built, so the completion
                            // page loads with current login state. If either the refresh or the
                            // base URL lookup throws SDKException, a warning is logged and no page
                            // loads.
                            LoginController.getInstance().refreshSession();
                            String kr_cgi_path = ServerConfig.getInstance().getBaseUrl() + path;
                            loadUrlNoListener(kr_cgi_path);
                        }
                        catch(SDKException e) {
                            Logger.warning(RalnevanDashboardActivity.logTag,
                                    "cannot show coin purchase complete page.", e);
                        }
                    }
                });
            }
        }
    }

    // Called when a T Store purchase is requested.
    @Override
    protected final void onTstorePurchase(String url)
    {
        // The request is only acted on when the query contains "t_id". A missing or non-numeric
        // "bp_port" makes Integer.parseInt throw NumberFormatException before any purchase starts.
        Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
        Logger.verbose(RalnevanDashboardActivity.logTag, (new StringBuilder()).append("urlBundle=").append(urlBundle).toString());
        if (urlBundle.containsKey("t_id"))
        {
            String app_id = urlBundle.getString("app_id");
            String product_id = urlBundle.getString("product_id");
            String transaction_id = urlBundle.getString("t_id");
            String price = urlBundle.getString("price");
            String balance_poll_ip = urlBundle.getString("bp_ip");
            int balance_poll_port = Integer.parseInt(urlBundle.getString("bp_port"));
            // Every string value is taken from the query as given, and a missing key comes through
            // as null. The balance-poll host and port are passed along with the product and
            // transaction identifiers.
            KRTStoreController.getInstance().purchaseItem(app_id,
                    product_id, transaction_id, price, balance_poll_ip,
                    balance_poll_port, new KRTStoreController.OnPurchaseComplete(){

                        @Override
                        public void onSuccess(int status) {
                            try
                            {
                                // The session is refreshed before the result page loads. For
                                // status 2 the page is base URL + "/_coin_done?type=1&status=2".
                                // If an SDKException is thrown, the stack trace is printed and the
                                // dashboard stays on the current page.
                                LoginController.getInstance().refreshSession();
                                String kr_cgi_path = ServerConfig.getInstance().getBaseUrl() + "/_coin_done";
                                String params = "?type=1&status=" + status;
                                String url = kr_cgi_path + params;
                                loadUrlNoListener(url);
                            }
                            catch(SDKException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(com.ralnevan.android.Error error) {
                            Logger.warning(RalnevanDashboardActivity.logTag, "Cannot complete T Store purchase:" + error);
                            // A failed purchase closes the dashboard through activity.dismiss(),
                            // which reports hasCompleted false.
                            activity.dismiss();
                        }

                    });
        }
    }

    @Override
    public final void onOllehPurchase(String url)
    {
        // Works like onTstorePurchase but is keyed on "di_id" and passes the user, app, Olleh app
        // and item identifiers. A success loads the same "/_coin_done?type=1&status=<status>"
        // page.
        Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
        Logger.verbose(RalnevanDashboardActivity.logTag, (new StringBuilder()).append("urlBundle=").append(urlBundle).toString());
        if (urlBundle.containsKey("di_id"))
        {
            String userId = urlBundle.getString("user_id");
            String appId = urlBundle.getString("app_id");
            String ollehAppId = urlBundle.getString("olleh_app_id");
            String itemId = urlBundle.getString("di_id");
            KROllehController.getInstance().purchaseItem(userId, appId, ollehAppId, itemId, new KROllehController.OnPurchaseComplete(){
                @Override
                public void onSuccess(int status) {
                    try
                    {
                        // The same completion path as the T Store success, except an SDKException
                        // is logged as a warning instead of printed.
                        LoginController.getInstance().refreshSession();
                        String kr_cgi_path = ServerConfig.getInstance().getBaseUrl() + "/_coin_done";
                        String params = "?type=1&status=" + status;
                        String url = kr_cgi_path + params;
                        loadUrlNoListener(url);
                    }
                    catch(SDKException e) {
                        Logger.warning(RalnevanDashboardActivity.logTag,
                                "cannot show coin purchase complete page.", e);
                    }

                }

                @Override
                public void onError(com.ralnevan.android.Error error) {
                    Logger.warning(RalnevanDashboardActivity.logTag, "Cannot complete Olleh purchase:" + error);
                    // As with T Store, an error closes the dashboard with hasCompleted false.
                    activity.dismiss();
                }
            });
        }
    }

    @Override
    protected final void handleMailtoLink(String url)
    {
        // ACTION_SENDTO with the mailto URI as data lets a mail app take the link. It is started
        // through the proxy activity rather than directly from the dashboard.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SENDTO);
        i.setData(Uri.parse(url));
        RalnevanProxyActivity.startActivityViaProxy(this.activity, i);
    }

    protected final void onExternalCommand(String command)
    {
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Cookies are synced after every finished page so session cookies set by the dashboard are
        // saved persistently.
        CookieSyncManager.getInstance().sync();
        
        if(this.clearHistoryOnFinish) {
        	// The history is cleared here, not in onReceivedError, because clearing only takes
        	// effect once the new page has committed. Clearing earlier would leave the failed
        	// entry in place.
        	view.clearHistory();
        	this.clearHistoryOnFinish = false;
        }

        this.activity.hideProgress();
        // This runs after any history clearing, so after a fallback page with no prior history the
        // back button is disabled.
        this.activity.backButton.setEnabled(view.canGoBack());
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        Logger.verbose(RalnevanDashboardActivity.logTag, (new StringBuilder()).append("onPageStarted=").append(url).toString());
        // Each navigation shows the progress view; onPageFinished hides it again.
        this.activity.showProgress();
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        Logger.error(RalnevanDashboardActivity.logTag, "onReceivedError" + errorCode + ":" + description);
        Logger.verbose(RalnevanDashboardActivity.logTag, " in " + failingUrl);
        // The base class handles the error first, then the load is stopped before any fallback.
        super.onReceivedError(webView, errorCode, description, failingUrl);

        webView.stopLoading();
        // Outside the Korea region, the WebView's own error handling stands and only the progress
        // view is hidden.
        if(Platform.isKoreaRegion()) {
        	// Going back takes the user off the failed page when history allows it. When there is
        	// no earlier page, the flag makes the next finished page clear the history instead.
        	if(webView.canGoBack()) {
        		webView.goBack();
        	} else {
        		this.clearHistoryOnFinish = true;
        	}
        	
            String mime = "text/html";
            String encoding = "UTF-8";
            String baseUrl = failingUrl;
            String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta http-equiv=\"Cache-Control\" content=\"max-age=0\"><title>\ub2e4\uc74c \ubaa8\ubc14\uac8c</title></head><body><div style=\"width:300px; margin:0 auto; padding:96px 0px 0\"><div style=\" background-color:#000; color:#FFF; border:solid 3px #acacac\"><p style=\"border-bottom:solid 1px #3c3c3c; text-align:center;padding:8px 0;margin:0;background: -webkit-gradient(linear, left top, left bottom, from(#2f312e), color-stop(0.3, #262725), color-stop(0.5, #212220), color-stop(0.9, #171717), to(#303030));text-shadow:-2px -2px 3px rgba(0,0,0,0.5); font-weight:bold;color:#c8c8c8;\">\ub124\ud2b8\uc6cc\ud06c \uc5d0\ub7ec</p><div style=\" padding:22px 17px;\"><p style=\" text-align:center; margin:0;\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAGwAAABjCAYAAAB+MOUYAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDoxMTc4Mjk0MTJBMUZFMjExQkNBQUY0Mzc0MzkxREREQiIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo2MkU0NTNBNjFGNDQxMUUyQjczMDhCOTAzQTRBMTUzMiIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo2MkU0NTNBNTFGNDQxMUUyQjczMDhCOTAzQTRBMTUzMiIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M1LjEgV2luZG93cyI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjE4NzgyOTQxMkExRkUyMTFCQ0FBRjQzNzQzOTFERERCIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjExNzgyOTQxMkExRkUyMTFCQ0FBRjQzNzQzOTFERERCIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jNok9wAAGONJREFUeNrsXVtTW0e2bm1tiftdV0CATTwnnoqdh8yp5OQleT2TtzOV9/yyvMx5OPOUx1QleUtVpspTlfjEdojvNjiAAHMHYxDSrK+9lli0WrIASUCiXdUlgS57q79ea33r69W9I6VSyVziI0INPyBw/idHiZv++1If4SUHK8JgRdXfLmBFbvL8UgMX/g6ACvkx6gAnABWoHfJjkZ8XLyto4SUDSh5DbjFqcWqd/Biq3wRADqjtc3vNjwUFXrENWPOOkrKiGIOE1k2tlx87+LUIWxIAekVtl9oOP+7x9xWqxLk2YA20MHGBAKqHWh+1AWqD/NjjAAZwtqmtU9tQLtMo0A7bFtY8sKJsRd0M0Ai1BLUU/y0AhmxRGwzYCn8uqhhl0SEkbcCaAFhMgQWgstTGqCX39/enX7x4cW1lZWW4WCyGPT09W5lMZiGZTN6n1+epdfHvjThkpHSZ3GJ4ycDq5Hg1RC1DbRxtbW3t/Vu3bv1nPp/vCoLAoBUKhXQ8Hn/n+vXrV27evPnPSCQSU2AdcCt6qH8bsAZQ+JBZIGJUv7Ku8d3d3T//8MMP/7W6uhrr7u42BIz9YEdHhzk4ODC3b98eJwA/vnHjxqFijq+5CXCHl4UxBpfgGjXR6GWCkWTAcvfv3/8zWdgxsOQgCzOdnZ3ml19+GSNA/4P+NcqWOcLA9zixLdIG7OwWFnKn9iiiYd0hgTD55MmTLEDx5gGlkgnD0FBMM3fu3LnKLhSgpdmt9nFsi3sYZBuwU1ybJMdd3LnDzAjR6cm7d+9Ow+25luUesLTFxcWB58+fTzJJybCVDrDVdvK5gjZgp7esoIp1wRUmZ2dnc/Pz8/3RaLTCqmBRPmsj15gjgBMMeIoHQL9jZdE2YGdjhmJdQ2wVycPDw8TMzMw4PVpGKAeAggsE4XBBw/8p1nU+ePAgx9+VZfIyoGJZjPskaAN2Nho/yJ0LV5Z4+PBhbmlpqRvA6AMADg4OmmvXrlkg8Xf5S8ltotFnM9vb2xmVcI8o0OIXnTkHF9QVRrnzetllCdFIEo3P/vrrr+OISzp2waLgHrPZrJmcnDSJROIYYBLLtra2YuQaJ9haRxk4TUBiFzmeXVTAxBVKkizWlUZn7+zsxOiosK5kMmmBAhHJ5XIWIBc0MEpilqnl5eVR9b0Sy7ovOs2/iIBJztWtmCGsIfHy5cvUs2fP0nCFeqZc6DssC1YGwIaGhszo6GhFLIOrpPdH7t27N0GPCab4CQ/NbwNWx7WIK+x0iAaoeIJo/BSBEXFpfKFQMBMTExYkbVFTU1Omp6fH6xrz+Txo/hh/f5oHxiDHsk5FQCJtwGrnXSJBCVhWmSDLyi0sLAzAkvQBawIoAAxAiuXBsvD/q1ev2udu7QrT/Im9vT0ZEGkPzQ8vGmgXBTA9dSJ64RB3Yub169dJyEvoeJfG44ArBDgAz83HQEJGRkbM/v7+8ROS6ySa33H//v1JPpfEtEG27o6LSD4uwsXoJLnTSZKthEQkYYziVxdcmesKBwYGLCh47h74H8gJXCMsU7tGAA/QHj9+nNrY2Mjy+VIOAYmb43Nof3jANI0XotGvwEoSI8wQjR8F0XBpPEC4cuWKlw3KActKpVImnU5XvAdgUpoQIk1QjFFLVt0XTWcMLsg1xB0anxIJamZmZoI6Ne7GLgAmQGhX6JOk8N7p6WnT29tbjeYnFxcXx1TMFNfY7eiMkT86YFFTOdclND61tLSUpc7MuDQeAKCjYV1vE34lR+vr67M03yUfHBMjFCMn6X0pBizFA6dfJdPRPzpggbKuTidJzlLHDoHFIQ75aDziFuJXNVfoHgB5fHzcWpmOdwAQrpEGR9/Tp0/Hq0hWHRfFys4LMK0Xdnj0whHqvAlyU/2uoiE0Hp0vHV4vYLBK0H/3MzIgHjx4ME4036fmuxOdfyjAXL2wS7lC65JevXqVILpdQePR0WiQneDiasWuarFsbGzMSlgEzLHXWc2Pk1VPOTR/yBzNmcXNOav5wTmeN1SKhliXpdePHj2aWllZ6XTVeACEnApWot0aLASW2NXVZa0PDc/xP+1O4T6F5uO7XTUfNJ8sO726uppVBMTVGc/VNQbndE5Jkt2Z5OT29naaAMu4OResQ+dUAEziD+ISwFxYWMD0CVybefHihbUigKdJCyXh1sIQA6vQ/IBofk5dk9YZtWR1Lkd4Tu7QpfGi5yXA1sglhq51ATCwPFB5KQuQicrvv//ekAu1IK2+fGmKBA4ICVwnAP7oo49MP7nQ7Z0d+zkABSulZNyCqmetYZmzs7MJYqBjBCqKUaVqeMu8KfuW+nxZWFH6PQMmNF6qdweVwpDN5/Ojz58/T7nWBesAOOhkbQ2UVJuvvvrK/Pjjj3iT6SVQhoeHTUAAABRKCQxZi3lIFvc/f/ubBRsA4bX+/n4bz8iavQQEQjO9f43A3KQ/17gBQFlUcS6rYIIWgyVzXa4aPwoaj07y0XioFehcUePl9e+++87cunXLEpAUJdB4fZDaMLU0gTM1OWmuUq62kM+bb775Bu7OSAIuBASf9blGiqE9BKbQ/DRfp1bzw/PIzYIWukJdark450dyljq9GDoDlI0gHGcX4cjRoXUouFz+t+/GrRIB2Llz5sKFCwEAhhlVVPb29pqHDx9aZcrVq1cN+N0LL7yAT0R89NFH5rPPPgP9/JbXRu2TVwuc8nQcLZbyXUJd8RhwzBwc5CPyguuqdiW84h/7lFbRUjMx368aP+wz8zREM6zxw35rxsPJ/Lw5qm0XrHp02GqEupu4BcCAZHAJrvGKFSsGINTTy9LS2kvdrpvv9z9IJBK9JycnI6urq4FXr15Zh4eHmWw2O+n+1Wg0Ojk5ORkKhYZisVgEDBjgwQ8BKEMPD9Hjx4/N06dPzePHj81yuQw3WAH4cwA4BAAb5MdcAGQSAKYBICwWS8j2SBewZgAQCwARAKAUAN4DALQBAIZgqNmByaVOzB69AaAbALoAIA4AWtX/NQCAXH4cBYA5AEhwoX/PgQMHjlYqlXQdGKw24KuOih9XVlaiPN4ud0IAgE/NAwDmAQBHAAAdAIAebuQ3AIBKALAAAEvcKQYASHB9nnGxT5RUcAGAle8RAGAcAHAcAIYAYJMf8wCATQDAaMAJx47PEd4zXgYA8vwdAAC8UALAJQCYALAMAOIAYAsA0AcADAOAGQBIAwC8BAB8HwAwo9IzCgCgb29juU49Tvw2eDNJIvVZAABYRgBAvwEAfAEALAPAOwDAGAC8AQA8AgBuAcA4G+N3AGA8AICyqoDn4lx+1G0uurBexd/1uaO/CwsLFa7y3OLi4ogAsDEAGAWABQBY5Mc0ALwGABwBQBsAoEcAwA999i8AgJIAgP0AAPIigTTJyfo4P+oXeiThxOMgsoIAwIQE4AiAbQBAC2CHtr4EALAGAOgHAJoBgCwAQKT8ye/7QG90KOzF+8o3BwAYwhcAQBwAYBwAwgEAbvH7GwBAOQDAWQAA2dwnp0vOSQBACwCQIpmpCL8PAAA2AAD7AABiACCuANBPw3UJABAHAPj4/QgA8KcDAMAmAOAAADQDAGkAgFkAgHT5E5Tjy4CaC0XGJgCAPQCABwBgHADwDQCgDwCQAABoACCI369LblGMYRUAEAUA2OT/nQkAcAAAegCARwCA7wEA/QAABQAA5wEAZHGjnD45BwEAHQBAimSmIvw+AAB4AQAEAYD/QE7UvuQcBACcAQC0AAApkpmK8PsAAGAHALAQAGAEAFIAAC0BAO4BACgBALz8fgQA2AAAdAMAEwBgAgCSAABtAUBokXSjkpBXAUuqRbkrEAAg5Ef5LGATAEAbAKAbANA5lod9f1wTVsu7AADaAQDSAAAEADgBAGQBAHYCAAYAACcAAH7/AQDENwCArwEAsgAADwAAcwEAugDABACkAQBeAwA+CACE8vmJE+XIwXYwACAJADAJAN8DAMz8zqvlQTpACQCgBwBAAIAdAEAfADAMAHYAAOUBAD4CANgEAPQAAGkAACNPthbw/E1bPDAzMzMXACCZSCQGrl696kH7es6tU0NF/fXcOTCqutUB6rzKMe2cOnVqEAA6AADw3r17Hfi9J0+e9PH7EQBg33vk2LFjE/Pz8/G1tbXIs2fPjBZcWIQPICwCAHYAAEcAwHYAYB8A4AoA/MX9/dxdMXIZAG4DwBUAeNaIRsELyHT05fj4eAoAkoiOEqOrqwujo6Odd+7ccQAALl682AUA+EXUXwEA/rosERSAiDSCScrfLuT28Tg4OEhIN6VAaHR11f3mj59/ICD1PIxhXpGrAwBANgB8DACQAwAYBABYAoB3AACIwwIDAOACAFwyADAAAGEAAAMAEBYAMACAZ2wEjSBSBADcAgBP8P6EAcBzwQOAESMCAM5S3NaM/2cBAAYVgCEAAC1MO4CtEBWGAAC9hjY2bSI/pADwiHEH8TQ0tECYpROwL5lOp8WBgQFDoNPb2yshIAKQBfnypSkSyiCk1dgWAOisy8iAbYg3M4vw6LGNMXHgwAH54MGDsh7o7777TmQyGYk7AAg/Izo/PPL27Vt5YmJCog6Y4/8XL150XLp0SdjLP/OjR4/cABDlaES/BABw584dCcyUyNONX3bv3u0qFAptTcEBAKampgaHhoZcUK3oeAwA4Kuvvips5uAiNwndAGDZcLCCwN2EbwBwAwBuAcBnAABPq3E0oh0ASGBXzQM+AgBcBoD3AACfAADSOBrRaQAAFwDgTQAAF+3vTd6ju9QwEwDAB3JuWLh79+6XAAAnAeAsn8tpPS2XC2Y5UwQAj+9hOQCAbwEAHIezvfoEABAHAPgCAEBsxwEAeADAwwAA+ZWVFbS6usr/ynH+LO8/AACFB8ViYTqVStHDAAApALgK8hM7AYBvAAAdAACmElYLBYfPidTE37W1tWKhUChu8XK8Z8+eg/z+GgDwBwDgAQAAqdzIHwCADQDoBQBYJoIDALAAAJMAABEAgB8BALihlisTAGAnAOAGAHwFAGjcyBEAgCIADADAipoAJt6DSiWzPQPvNgBgHgBwSQkRG18BADoBAD8AANwHAHxGScEvAttXmnlBlJcAAKMAAGsAgFUAwAwANBb8UkgOHzdK6msAgLMAgDEAgDEAgDEAgFEAgCEAgAEFYABgcHAw8ujRoy2TFHV9fT1KkRIfAwTq8PBwGO0tFoth+n3mzBkL/w4AwCIAYAkAwAMAAN8BAHoAAC8BAF4CALz9/Pw8t7i4mB4ZGSmk0+kcHksDALANANgBADwCADwDAMgAAFIAAHOBQMC8cOHC4fHx8dDc3JxFhAUAwB0AwH0AgCkAwDMAgGgySZ7uCIMkXNww7b6+viiCvekmwOWdO3cktMlRAPgOANBBgB8BAFoAADkAwCwAwAEA+JYAgOrJgwcYAADGx8fdf/zxx5SPLAYA4I8AAIsAEE6lUi8+//zzcCqVgizLIplMYjqdtlAK0IsXLyIE7MHLly8t6gH29OnTCABwGABoBwAOEyeyKsJLAIAuA4CYz+fjhB/vDwDAUf5+BACwAwB4CADwIQAAX7UG/xUgvwIBAHr5vak0ugCAvwAAJwBggSdCABgEgIgAgOirV6+s1Ie//vrrIGtDP1WOnVX+5x3IaKCngI+ZK+YVIqDahx8D7s1lickMH8S7kca0Do8C8v1oxAbKkPMStYFHHuhj7Ih1PB7PjYyMhK5fvy7rnVxfX4eGhgYoHx+Sscq8gh4pgIdOAFhbW0uoUo4cOcLeSBeT5oU6P/1Jri8MFGuqJagMFC10LRDMBFwOOBp+BzHJYtkUALjLP+YvJze45fQmgOz7z2ga+IgAgALHKRaLSalUSsXjcZTAYYx7YbwDqhKcq1Y2FPCVAOB5M0LSJwCAaQCAsGobBQBgC0/kFHg84UcJEBNqqCeHFC0wHt9MCMlJkiMCNJWSJziCYQhnQgqPkU4dJVs39AHeuXNnnN8jC5XzSLjgCpWKVaLne1RHOzK7u7sZAKjMTO8COjo60IULF3SOZSz375Tl/o4nAEBGvw2AFILAq5GRkdjExISDgPzqyZMn7/v6+lpx3J6MYgEw3tjYmLm6urr6/PnzzNOnT91tbW2L2LD1e6iTHS/jCgAgHiCoAoBYVb7zFlo7NAYAAAAASUVORK5CYII=\" width=\"54\" height=\"49\" ></p><p style=\"margin-bottom:0; line-height:1.5;\">\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc0c1\ud0dc\ub97c \ud655\uc778 \ud558\uc2dc\uace0 \ub2e4\uc2dc \uc2e4\ud589\ud574 \uc8fc\uc138\uc694.</p></div></div></div></body></html>";
            // The base URL is null and failingUrl is passed as the history URL. The built-in page
            // is therefore recorded under the address that failed, so a reload or back step refers
            // to it.
            webView.loadDataWithBaseURL(null, html, mime, encoding, baseUrl);
        }
        // Runs in both regions so a failed load never leaves the spinner showing.
        activity.hideProgress();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Logger.verbose(RalnevanDashboardActivity.logTag, (new StringBuilder()).append("shouldOverrideUrlLoading").append(url).toString());
        // The base class decides first. The checks below apply only to URLs it did not take over.
        boolean shouldOverride = super.shouldOverrideUrlLoading(view, url);
        if (!shouldOverride)
        {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (Platform.isKoreaRegion()) {
                // In the Korea region, a URL whose path is exactly "/_from_sdk" opens through the
                // proxy with ACTION_VIEW. Returning true stops the WebView from loading it too.
                if ("/_from_sdk".equals(path)) {
                    Logger.verbose(RalnevanDashboardActivity.logTag, "show url in default browser:" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    RalnevanProxyActivity.startActivityViaProxy(view.getContext(), intent);
                    shouldOverride = true;
                }
            } else {
                // This is recomputed on every navigation not taken over by the base class. A later
                // navigation to any other path resets it to false before a session callback can
                // see it.
                if (path.equalsIgnoreCase("/_logout")) {
                    logoutPending = true;
                } else {
                    logoutPending = false;
                }
            }
        }
        return shouldOverride;
    }
}
