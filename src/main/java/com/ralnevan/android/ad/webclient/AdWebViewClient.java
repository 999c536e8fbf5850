/*
 * Runs ad pages inside a WebView and turns the commands those pages send into calls on the
 * AdWebViewCallback controller and its RalnevanAdListener. BaseWebViewClient routes each command
 * URL to handleNgcoreCommand or to one of the on* hooks, and every hook reads the listener from
 * the controller at call time. When an ad page finishes loading, a 3-second watchdog starts. The
 * promotion_did_finish_loading command, a network error, pause, stop or onUrlLoaded ends it. If it
 * expires, the controller's handleWebViewError runs on the thread that started it. The timer
 * fields are read and written only while holding this object's lock.
 */
package com.ralnevan.android.ad.webclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.ad.RalnevanAd;
import com.ralnevan.android.ad.RalnevanAdListener;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * WebViewClient for ad content. Reports load results to the ad listener.
 */
public class AdWebViewClient extends BaseWebViewClient {

    private static final String TAG = "AdWebViewClient";

    /**
     * Source of the listener, the ad view and the lifecycle operations (dismiss, closeWebView,
     * setCanShowAd, handleWebViewError); it is never replaced after construction.
     */
    protected AdWebViewCallback adController;
    /**
     * Handler and Timer of the current watchdog, both null when none is armed; the Timer's
     * identity is the marker that a posted expiry checks to know it is still current.
     */
    Handler timeoutHandler = null;
    Timer timeoutTimer = null;
    
    /**
     * Constructor
     * @param webView WebView
     * @param adController proto-type of {@link AdWebViewCallback}
     */
    public AdWebViewClient(WebView webView,
    		final AdWebViewCallback adController) {
        super(webView);
        this.adController = adController;
    }

    /**
     * Start time measurement and prepare abandoning the WebView if ended.
     * @param view WebView
     */
    private synchronized void startCustomTimeout(WebView view) {
    	Logger.debug(TAG, "kick custom timeout:3000msec");
    	// Restarting first cancels the previous watchdog, so at most one timer thread is alive per
    	// client; the nested synchronized call re-enters the same monitor.
    	if(null != timeoutTimer){
    		stopCustomTimeout();
    	}
    	// A Handler built without a Looper argument binds to the calling thread's Looper, so the
    	// expiry work runs on the WebView callback thread and not on the Timer thread.
    	final Handler handler = new Handler();
    	timeoutHandler = handler;
    	// start timer
    	timeoutTimer = new Timer(false);
    	// Captured locally so the posted runnable can compare it with the field later, after the
    	// field may have been cleared or replaced.
    	final Timer timer = timeoutTimer;
    	final WebView tgview = view;
    	timeoutTimer.schedule(new TimerTask() {
    		public void run() {
    	    	handler.post(new Runnable() {
					public void run() {
					  // A timer can fire and post this runnable just before stopCustomTimeout or a
					  // restart. Example: watchdog A fires and posts, then the page reports in and
					  // stop sets the field to null, so null != A and the stale expiry returns
					  // without reporting.
					  synchronized (AdWebViewClient.this) {
					  	if (timeoutTimer != timer) {
					  		return;
					  	}
					  }
			    	  // call timeout handler
		    		  Logger.debug(TAG, "timeoutHandler started...");
		    		  // Exceptions from the controller are logged and swallowed so they do not
		    		  // escape into the Handler's message loop.
		    		  try {
		    		  	adController.handleWebViewError(tgview);
		    		  } catch(Exception e) {
		    			  Logger.debug(TAG,"handle custom timeout failed:" + e);
		    		  }
	    			}
	    		});
    	  	}
    	}, 3000L);
    }
    
    /**
     * Stop the time measurement and discard the obsoleted resources.
     */
    private synchronized void stopCustomTimeout() {
    	Logger.debug(TAG, "stop custom timeout");
    	// cancel timer task
    	if(null != timeoutTimer){
    		// Cancel drops the scheduled task but cannot recall a runnable already posted to the
    		// Handler; clearing the field below is what makes such a runnable return early.
    		timeoutTimer.cancel();
    		timeoutTimer.purge();
    		timeoutHandler = null;
    		timeoutTimer = null;
    	}
    }
    
    /**
     * The client's own part of a load timeout (TimeoutRunnable): the timer is dropped.
     */
    final void handleLoadTimeout() {
        stopCustomTimeout();
    }

    /**
     * A page's notification_num_update is no ad command: the listener gets an internal error.
     */
	@Override
	protected void onNotificationUpdate(int sdkMajorVer, int sdkMinorVer) {
        // When no listener is set the event is dropped silently; the watchdog is not stopped here,
        // so it can still expire later.
        RalnevanAdListener adListener = adController.getListener();
        if(null != adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }
	}

    /**
     * Intercept the command from Web content.
     * @param view   {@link android.webkit.WebView}
     * @param url    URL
     * @param bundle Bundle
     */
	@Override
	final protected void handleNgcoreCommand(WebView view, String url, Bundle bundle) throws SDKException {
		// Cleared by every command handled here; any other path falls through to BaseWebViewClient
		// below.
		boolean isShouldUseSuper = true;
		Uri uri = Uri.parse(url);
		if (uri != null){
			// The command is chosen by the URI path, and its parameters come from the encoded
			// fragment after '#', not from the query string.
			String subType = uri.getPath();
			if (subType != null){
				Logger.verbose(TAG, "handleNgcoreCommand(" + url + "): " + subType);
				if (subType.equals("/dismiss_window")) {
					// The listener is read before dismiss() so the leave notification below goes
					// to the listener that was set when the command arrived.
					RalnevanAdListener adListener = adController.getListener();
					adController.dismiss();
					isShouldUseSuper = false;
					String queryFrag = null;
					// Without a fragment the command only dismisses; with one, only the sdk_out
					// key acts and other keys are ignored.
					if(null!=(queryFrag = uri.getEncodedFragment())){
						HashMap<String,String> params = parseParams(queryFrag);
						Set<String> keys = params.keySet();
						Iterator<String> ite=keys.iterator();
				        while(ite.hasNext()){
				            String key = ite.next();
				            if("sdk_out".equals(key)){
				                Uri uri2 = Uri.parse(params.get(key));
				                if(uri2 == null) {
				                	Logger.warn(TAG, "Illegal url received as ad url:"+params.get(key));
				                	// This return ends the method early; nothing is passed to
				                	// super because the flag is already false.
				                	return ;
				                }
				                // The listener hears onLeaveApplication before the intent is
				                // started, the reverse of the order in handleOutLink.
				                if(null != adListener){
				                	// notify listener to leave
				                	adListener.onLeaveApplication(adController.getAdView());
				                }
				                // ACTION_VIEW with CATEGORY_BROWSABLE selects activities that may
				                // open a link from a browser context; it is started through the
				                // proxy activity using the activity currently held by
				                // ActivityStorage.
				                Intent i = new Intent(Intent.ACTION_VIEW, uri2);
				                i.addCategory(Intent.CATEGORY_BROWSABLE);
				                RalnevanProxyActivity.startActivityViaProxy(ActivityStorage.getInstance().getCurrentActivity(), i);
				            }
				        }
					}
				} else if (subType.equals("/promotion_did_finish_loading")) {
					// stop timer
					stopCustomTimeout();
					// The watchdog is stopped before the result is judged, so even a no-fill page
					// is not reported a second time as a timeout.
					isShouldUseSuper = false;
					HashMap<String,String> params = parseParams(uri.getEncodedFragment());
					Set<String> keys = params.keySet();
					Iterator<String> ite=keys.iterator();
			        while(ite.hasNext()){
			            String key = ite.next();
			        	if("should_open_dialog".equals(key)){
			        		RalnevanAdListener adListener = adController.getListener();
			        		// Only the exact value "1" counts as filled. Any other value, such as
			        		// "0" or "", sets canShowAd false, reports NO_FILL and closes the
			        		// view. If the key is absent, no callback fires at all.
			        		if("1".equals(params.get(key))){
			        			adController.setCanShowAd(true);
			        			// Notify
			        			if(null != adListener){
			        				adListener.onReceiveAd(adController.getAdView());
			        			}
			        		} else {
			        			adController.setCanShowAd(false);
			        			if(null!= adListener){
			        				adListener.onFailedToReceiveAd(adController.getAdView(), 
			        						RalnevanAd.ErrorCode.NO_FILL);
			        			}
			        			adController.closeWebView(view);
			        		}
			        	}
			        }
				} else if (subType.equals("/open_dashboard")) {
					isShouldUseSuper = false;
					HashMap<String,String> params = parseParams(uri.getEncodedFragment());
					Set<String> keys = params.keySet();
					Iterator<String> ite=keys.iterator();
			        while(ite.hasNext()){
			            String key = ite.next();
			        	if("url".equals(key)){
			        		String url2 = params.get("url");
			        		RalnevanAdListener adListener = adController.getListener();

			        		// Get callback to notify process
			        		String callbackID = UUID.randomUUID().toString();
			        		Logger.verbose(TAG, "Opening the url in the dashboard: " + url2);
		        			RalnevanDashboardActivity.start(callbackID, url2, new ResponseReceiver(this, callbackID));		        		
			        	}
			        }
				}

				// A URL with no path never reaches this point and is dropped, even by super.
				if(isShouldUseSuper){
					super.handleNgcoreCommand(view, url, bundle);
				}
			}
		}
	}
	
	/**
	 * A page's session_callback is no ad command: the listener gets an internal error.
	 */
	@Override
	protected void onSessionCallback(String arg0) throws SDKException {
        // Same handling as onNotificationUpdate: report only, no close, no watchdog change.
        RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }
	}
	
	/**
	 * Invoked after succeeding reading (nothing calls it on this base; onPageFinished restarts the timer).
	 */
	final public void onUrlLoaded(String arg0) {
		// Stop time measurement
		stopCustomTimeout();
	}
	
	/**
	 * A page's oauth_callback is no ad command: the listener gets an internal error.
	 */
	@Override
	final protected void onOauthCallback(String arg0) {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }
	}
	
	/**
	 * Does nothing.
	 */
	@Override
	protected void onLoadStart() {
	}

	
	/**
	 * A page's login_session is no ad command: the listener gets an internal error.
	 */
	@Override
	final protected void onLoginSession(String arg0) {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }
	}
	
	/**
	 * Does nothing.
	 */
	@Override
	protected void onLoadReset() {
	}

	
	/**
	 * A page's login_cancel is no ad command: the listener gets an internal error.
	 */
	@Override
	final protected void onLoginCancel(String arg0) {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }
	}

	/**
	 * Resets the client and stops the timer.
	 */
	final public void onStop() {
		// The base client is reset before the watchdog is dropped.
		super.reset();
		stopCustomTimeout();
	}
	
	/**
	 * A page's logout is no ad command: the listener gets an internal error.
	 */
	@Override
	protected void onLogout(String arg0) throws SDKException {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }
	}
	
	/**
	 * Aborts the load and stops the timer (the ad views' stopLoading).
	 */
	final public void onPaused() {
		// The base load is aborted before the watchdog is dropped.
		super.abortLoad();
		stopCustomTimeout();
	}

	/**
	 * A page's iab_purchase is no ad command: the listener gets an internal error.
	 */
	@Override
	protected void onIabPurchase(String arg0) throws SDKException {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }		
	}

	/**
	 * A page's kr_tstore_purchase is no ad command: the listener gets an internal error.
	 */
	@Override
	protected void onTstorePurchase(String arg0) throws SDKException {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }		
	}

	/**
	 * A page's kr_olleh_purchase is no ad command: the listener gets an internal error.
	 */
	@Override
	protected void onOllehPurchase(String arg0) throws SDKException {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }		
	}

	/**
	 * A page's login_sdk_out_callback is no ad command: the listener gets an internal error.
	 */
	@Override
	final protected void onLoginSdkOut(String arg0) {
		RalnevanAdListener adListener = adController.getListener();
        if(null!= adListener){
        	adListener.onFailedToReceiveAd(adController.getAdView(), 
        			RalnevanAd.ErrorCode.INTERNAL_ERROR);
        }		
	}

	/**
	 * Open the link to specified external site.
	 */
	@Override
	final protected void handleOutLink(String arg0) throws SDKException {
		// Execute to launch external site
		super.handleOutLink(arg0);
		// Notify leave to listener
		RalnevanAdListener adListener = adController.getListener();		
		// Notified only after super has launched the external site, so the leave report follows
		// the actual launch.
		if(null!= adListener){
			adListener.onLeaveApplication(adController.getAdView());
		}		
	}
	
	/**
	 * Invoked on completing loading WebView.
	 * @param view  {@link WebView}
	 * @param url URL
	 */
	@Override
    public void onPageFinished(WebView view, String url) {
        // The base handling and the controller's pageLoaded run for every page, including non-ad
        // URLs.
        super.onPageFinished(view, url);
        adController.pageLoaded();
    	// do not handle if it's already finished
    	if(!adController.isFinished() && adController.isAdUrl(url)){
        	// Start timer if opened message is not yet received
        	startCustomTimeout(view);
    	}
        Logger.verbose(TAG, "onPageFinished(" + url + ")");
    }
	
	/**
	 * Invoked on a network-based failure.
	 * @param view  {@link WebView}
	 * @param errorCode Error code (See "Error Code" table in {@link WebViewClient#onReceivedError(WebView, int, String, String)} for more detail.)
	 * @param description An error description message
	 * @param failingURL The loading URL
	 */
	@Override
    public void onReceivedError(
            WebView view, int errorCode, String description, String failingURL) {
        super.onReceivedError(view, errorCode, description, failingURL);
        // Stopped first so a later expiry cannot produce a second error report after this one.
        stopCustomTimeout();
        // Once the controller is finished, errors go only to the controller and the listener is
        // not told; before that, the listener gets NETWORK_ERROR and the view is closed.
        if(adController.isFinished()){
        	// Already finished: let the controller handle the error
        	adController.handleWebViewError(view);
        	return ;
        }else{
        	// Notify the failure of receiving
	        RalnevanAdListener adListener = adController.getListener();
	        if(null!= adListener){
	        	adListener.onFailedToReceiveAd(adController.getAdView(),
	        			RalnevanAd.ErrorCode.NETWORK_ERROR);
	        }
	        adController.closeWebView(view);
        }
	}		
	
}
