/*
 * Shows a popup ad in a WebView of fixed dip size, centered on a translucent backdrop inside a
 * Dialog. The constructors build the WebView and its client; loadAd builds a server URL from the
 * frame id and optional tracking id and hands it to that client; onCreate lays out the views and
 * wires the show and dismiss listeners. While the dialog is shown, an activity lifecycle listener
 * pauses, resumes and reloads the WebView together with the owner activity. The flags loading,
 * pendingLoad and ready are shared by loadAd, the client callback and the wrapped listener, so a
 * load result reaches the caller at most once per loadAd call.
 */
package com.ralnevan.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.ad.webclient.AdWebViewCallback;
import com.ralnevan.android.ad.webclient.AdWebViewClient;
import com.ralnevan.android.ConfirmCallback;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.jp.widget.BankWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

public class RalnevanAdPopupDialog extends Dialog implements RalnevanAd {

	/**
	 * Sent as the tracking_id query parameter by loadAd, but only when non-null.
	 */
	private String extraParam;
	/**
	 * Holds the wrapper built by setAdListener rather than the caller's listener; the web client
	 * reads it through getListener.
	 */
	RalnevanAdListener adListener;
	/**
	 * Created on the first show and null while not registered; onDismiss and the owner's
	 * onActivityDestroyed both unregister it and clear it.
	 */
	ActivityStorage.ActivityLifecycleListener lifecycleListener;

	private static final String LT = "AdPopUpDialog";

	/**
	 * Used both as the request path in loadAd and as the match in isPopupUrl, so the two stay in
	 * step.
	 */
	private static final String FRAME_POPUP_SHOW = "/_xpromo_show_popup";

	/**
	 * The size [dip] of pop up <br>
	 * - width of RalnevanAdPopupDialog<br>
	 * - height of RalnevanAdPopupDialog<br>
	 */
	private static float[] defaultSize = {250, 250};

	// Whether the user can cancel the pop up; enabled by default.
	boolean cancelable = true;

	WebView webView;
	/**
	 * Set by loadAd, by a client retry and by a reload on resume; cleared by stopLoading.
	 */
	boolean loading;
	/**
	 * True from loadAd until the wrapped listener delivers the first receive or failure callback.
	 */
	boolean pendingLoad;
	/**
	 * Set by the web client through the callback and cleared by each loadAd.
	 */
	boolean ready;
	private AdWebViewClient webClient;
	private FrameId frameId;
	private RelativeLayout container;

	/**
	 * Setup Ralnevan ad pop up. <br>
	 * You should use {@link #setFrameId(FrameId)} to set validate FrameId.
	 *
	 * @param context Activity context from which you want to display content.
	 */
	public RalnevanAdPopupDialog(Activity context) {
		// resolveTheme is static because it must run before the superclass constructor.
		super(context, resolveTheme(context));
		setOwnerActivity(context);
		initWebView();
		// With INVALID, loadAd throws until setFrameId supplies a real frame.
		setFrameId(FrameId.INVALID);
	}

	/**
	 * Setup Ralnevan ad pop up.
	 *
	 * @param context Activity context from which you want to display content.
	 * @param frameId Frame Identifier of loaded frame.
	 */
	public RalnevanAdPopupDialog(Activity context, FrameId frameId) {
		super(context, resolveTheme(context));
		setOwnerActivity(context);
		initWebView();
		setFrameId(frameId);
	}

	/**
	 * Keeps the fullscreen translucent theme unless the parent window exists and lacks
	 * FLAG_FULLSCREEN; a null window or a non-Activity context also leaves the fullscreen default.
	 */
	private static int resolveTheme(Context context){
		int result = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		try{
			Activity activity = (Activity)context;
			if( null == activity.getWindow() ){
				Logger.warning(LT, "Parent activity is not visible.");
			}else{
				boolean isFullscreen =
						(activity.getWindow().getAttributes().flags
						& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
				if( isFullscreen ) {
					Logger.info(LT, "The parent of Dialog is fullscreen.");
				} else {
					Logger.info(LT, "The parent of Dialog is not fullscreen.");
					result = android.R.style.Theme_Translucent_NoTitleBar;
				}
			}
		}catch(ClassCastException e){
			Logger.error(LT, "Received context is not a activity.", e);
		}
		return result;
	}

	private void initWebView() {
		webView = new BankWebView(getOwnerActivity());
		webView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType only exists from API level 11, hence the version guard.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// inner webClient
		webClient = new AdWebViewClient(webView, new AdWebViewCallback() {

			@Override
			public boolean shouldOverrideUrl(String url) {
				// Lets the client know which URLs have the popup path, so it can handle loading of
				// those pages itself.
				return isPopupUrl(url);
			}

			@Override
			public void onRetry() {
				// A retry by the client counts as a new load in progress.
				loading = true;
			}

			@Override
			public RalnevanAdListener getListener() {
				return adListener;
			}

			@Override
			public void cancel() {
				RalnevanAdPopupDialog.this.cancel();
			}

			@Override
			public void setReady(boolean ready) {
				RalnevanAdPopupDialog.this.ready = ready;
			}

			@Override
			public RalnevanAd getAd() {
				return RalnevanAdPopupDialog.this;
			}

			@Override
			public boolean isReady() {
				return RalnevanAdPopupDialog.this.isReady();
			}

			@Override
			public void onLoadError(final WebView webView) {
				// Asks the user to confirm a network error, stops loading, and on confirm replaces
				// the page with a local error page; any exception while showing the dialog is only
				// logged.
				try {
					final String title = StringUtils.localize("ネットワークエラー");
					final String message = StringUtils.localize("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
					final String confirmButton = StringUtils.localize("OK");
					DialogManager.getInstance().show(title, message, confirmButton, new ConfirmCallback(){
						@Override
						public void onConfirm() {
							showNetworkError(webView);
						}
					});
					stopLoading();
				} catch (Exception e) {
					Logger.error(LT, "Could not show network error dialog.");
				}

			}

			@Override
			public void showNetworkError(WebView webView) {
				final String title = StringUtils.localize("ネットワークエラー");
				final String message = StringUtils.localize("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
				String emptyPage = ApiClientFactory.buildMessageHtml(title, message, true);
				// The page is loaded as a data: URL, which isDataHtml recognises on resume so the
				// history walk can step back over it.
				webView.loadData(emptyPage, "text/html; charset=utf-8", "UTF-8");
			}
		});
		webView.setWebViewClient(webClient);
		// Returning true for ACTION_MOVE consumes drag events while this listener is attached.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction()==MotionEvent.ACTION_MOVE;
			}
		});
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.clearFocus();
		webView.setFocusable(false);
		webView.setSelected(false);
		webView.getSettings().setLightTouchEnabled(false);
		// Removes the touch listener set above, so from here on touch events go to the WebView's
		// own handling.
		webView.setOnTouchListener(null);
		webView.getSettings().setSupportZoom(false);
	}

	/**
	 * Check whether url is popup frame.<br>
	 *
	 * @param urlStr Request URL.
	 * @return If request URL is popup frame, <b>{@code true}</b> is returned.
	 */
	static boolean isPopupUrl(String urlStr) {
		// Only the path is compared, so the query is ignored:
		// "<server>/_xpromo_show_popup?frame_id=2" gives true, while a null URL or a path with a
		// trailing slash gives false.
		boolean ret = false;
		if (urlStr != null) {
			Uri uri = Uri.parse(urlStr);
			if (uri != null) {
				String path = uri.getPath();
				ret = FRAME_POPUP_SHOW.equals(path);
			}
		}
		return ret;
	}

	/**
	 * Confirm whether the url is a data HTML url; a missing url counts as one.
	 * @param url
	 * @return true/false
	 */
	static boolean isDataHtml(String url) {
		if (url == null) {
			return true;
		}

		// "data:text/html;charset=utf-8,..." gives true, while "data:text/plain,..." gives false.
		return url.startsWith("data:text/html;");
	}

	/**
	 * Getter for extra parameter.
	 *
	 * @return extra parameter
	 */
	public String getExtraParam() {
		return this.extraParam;
	}

	/**
	 * Getter for FrameId.
	 *
	 * @return FrameId
	 */
	public FrameId getFrameId() {
		return this.frameId;
	}

	@Override
	public boolean isReady() {
		return this.ready;
	}

	@Override
	public void loadAd() {
		// Set before anything can fail, so the failure callback in the catch still passes the
		// wrapper's pendingLoad check.
		this.pendingLoad = true;
		try {
			LoginController.getInstance().requireInitialized();
			AdWebViewClient client = webClient;
			if (this.frameId == FrameId.INVALID)	{
				// This exception is not caught here: it reaches the caller, and loading and ready
				// are then left unchanged.
				throw new IllegalArgumentException("FrameId is not valid value.  Please call RalnevanAdPopupDialog(Context,FrameId) or RalnevanAdPopupDialog.setFrameId() before RalnevanAdPopupDialog.loadAd().");
			}
			Uri uri = Uri.parse(ServerConfig.getInstance().getServerUrl());
			Uri.Builder cBuilder = uri.buildUpon();
			cBuilder.path(FRAME_POPUP_SHOW)
			.appendQueryParameter("frame_id", String.valueOf(this.frameId.ordinal()));
			if (this.extraParam != null) {
				cBuilder.appendQueryParameter("tracking_id", this.extraParam);
			}
			client.loadUrl(cBuilder.build().toString());
		} catch (SDKException e) {
			Logger.error(LT, "Ralnevan system is not ready.  Please call Ralnevan.initialize() first.");
			if (this.adListener != null) {
				this.adListener.onFailedToReceiveAd(this, ErrorCode.INTERNAL_ERROR);
			}
		}
		// Runs even after an SDKException, so loading reads true and ready false after a failed
		// start too.
		loading = true;
		ready = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = this.webView;

		// get settings
		float[] size = defaultSize;
		float density;
		int screenWidth;
		int height;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		height = metrics.heightPixels;

		// calcurate actual pixels of size
		float width;
		// In portrait the first size entry becomes the width and the second the height; in
		// landscape they swap. With the default 250 x 250 both orientations match.
		if (screenWidth < height) {
			width = size[0];
		} else {
			width = size[1];
		}

		if (screenWidth < height) {
			height = (int) (size[1]);
		} else {
			height = (int) (size[0]);
		}

		// dip to pixels rounded to nearest: 250 at density 2.0 gives 250*2+0.5 = 500.5, truncated
		// to 500. Non-positive entries skip scaling and are used unchanged.
		if (width > 0) {
			width = width * density + 0.5f;
		}
		if (height > 0) {
			height = (int) (height * density + 0.5f);
		}

		container = new RelativeLayout(getContext());
		container.setGravity(Gravity.CENTER);
		// Alpha 0x99 over black dims the activity behind the ad.
		container.setBackgroundColor(0x99000000);

		// Taps outside the ad are consumed without closing the dialog.
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		this.addContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, height);
		params.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(params);

		container.addView(webView);

		Logger.info(LT, "Icon & Text, targeted Pop-up(" + (int) width + " x " + height + ")");
		// Reapplies the stored flag, so a setCancelable call made before creation still takes
		// effect.
		this.setCancelable(cancelable);
		this.setCanceledOnTouchOutside(false);

		// On each show the caller hears onPresentScreen first, then the lifecycle listener is
		// created if absent and registered.
		this.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if(RalnevanAdPopupDialog.this.adListener != null) {
					RalnevanAdPopupDialog.this.adListener.onPresentScreen(RalnevanAdPopupDialog.this);
				}

				try {
			    	// add life cycle listener
			    	if(RalnevanAdPopupDialog.this.lifecycleListener == null) {
			    		RalnevanAdPopupDialog.this.lifecycleListener = new ActivityStorage.ActivityLifecycleAdapter() {
							// Captures the dialog's WebView when the listener is created, so the
							// callbacks below use that instance.
							private WebView webView = RalnevanAdPopupDialog.this.webView;

							@Override
							public void onActivityResumed(Activity activity) {
								// Events from activities other than the owner are ignored.
								if (null == webView || activity != getOwnerActivity()) {
									return;
								}
								if (Build.VERSION.SDK_INT >= 11) {
									webView.onResume();
								}

								if (webView != null) {
									Logger.debug(LT, "reloading ad:" + webView.getUrl());
									// An error page sits on top, so walk back over consecutive
									// data pages: with history [popup, data, data] at index 2,
									// back=1 hits data and continues, back=2 hits popup and
									// breaks, and goBackOrForward(-2) returns to the popup. A null
									// history URL also counts as data.
									if (isDataHtml(webView.getUrl())) {
										WebBackForwardList list = webView.copyBackForwardList();
										int index = list.getCurrentIndex();
										int back;
										for (back = 1; back <= index; back++) {
											WebHistoryItem item = list.getItemAtIndex(index - back);
											if (item != null && isDataHtml(item.getUrl())) {
												continue;
											}
											break;
										}
										Logger.debug(LT, "goBackOrForward(-" + back + ")");
										webView.goBackOrForward(-back);
										loading = true;
									} else if (isPopupUrl(webView.getUrl())) {
										Logger.debug(LT, "reloading...");
										webView.reload();
										loading = true;
									} else {
										Logger.debug(LT, "dont reload.");
									}
								}
							}

							@Override
							public void onActivityPaused(Activity activity) {
								if (null != webView && activity == getOwnerActivity() && Build.VERSION.SDK_INT >= 11) {
									webView.onPause();
								}
							}

							@Override
							public void onActivityDestroyed(Activity activity) {
								// Only unregisters the listener; the WebView itself is not torn
								// down here.
								if (null != webView && activity == getOwnerActivity()) {
									try {
										if (lifecycleListener != null) {
											if(ActivityStorage.isInitialized()) {
												ActivityStorage.getInstance().removeListener(lifecycleListener);
											}
											lifecycleListener = null;
										}
									} catch (IllegalStateException e) {
										Logger.warning(LT, "Ralnevan system is not initialized.", e);
									}
								}
							}
			    	    };
			    	}
					// Registration is skipped when ActivityStorage is not initialized, and an
					// IllegalStateException is only logged.
					if(ActivityStorage.isInitialized()) {
						ActivityStorage.getInstance().addListener(RalnevanAdPopupDialog.this.lifecycleListener);
					}
		    	} catch (IllegalStateException e) {
					Logger.warning(LT, "Ralnevan system is not initialized.", e);
		    	}
			}
		});

		// setup cancel event
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Notifies the caller, then unregisters and nulls the listener so the next show
				// creates a fresh one.
				if(RalnevanAdPopupDialog.this.adListener!=null) {
					RalnevanAdPopupDialog.this.adListener.onDismissScreen(RalnevanAdPopupDialog.this);
				}

		    	// remove life cycle listener
		    	try {
					if(RalnevanAdPopupDialog.this.lifecycleListener != null) {
						if(ActivityStorage.isInitialized()) {
							ActivityStorage.getInstance().removeListener(RalnevanAdPopupDialog.this.lifecycleListener);
						}
						RalnevanAdPopupDialog.this.lifecycleListener = null;
					}
		    	} catch (IllegalStateException e) {
					Logger.warning(LT, "Ralnevan system is not initialized.", e);
		    	}
			}
		});
	};

	@Override
	public void setAdListener(RalnevanAdListener listener) {
		if (listener == null) {
			this.adListener = null;
		} else {
			// Forwards every callback, but receive and failure are passed on only while
			// pendingLoad is true and then clear it. After loadAd delivers onReceiveAd, a reload
			// on resume that reports success again is dropped.
			this.adListener = new RalnevanAdListener() {
				private RalnevanAdListener delegate = listener;

				@Override
				public void onDismissScreen(RalnevanAd view) {
					this.delegate.onDismissScreen(view);
				}

				@Override
				public void onFailedToReceiveAd(RalnevanAd view, ErrorCode errorCode) {
					if (pendingLoad) {
						this.delegate.onFailedToReceiveAd(view, errorCode);
						pendingLoad = false;
					}
				}

				@Override
				public void onLeaveApplication(RalnevanAd view) {
					this.delegate.onLeaveApplication(view);
				}

				@Override
				public void onPresentScreen(RalnevanAd view) {
					this.delegate.onPresentScreen(view);
				}

				@Override
				public void onReceiveAd(RalnevanAd view) {
					if (pendingLoad) {
						this.delegate.onReceiveAd(view);
						pendingLoad = false;
					}
				}
			};
		}
	}

	/**
	 * Sets whether this dialog is cancelable with the BACK key.
	 */
	@Override
	public void setCancelable(boolean flag) {
		// Stored so onCreate can reapply it when the dialog is built.
		this.cancelable = flag;
		super.setCancelable(flag);
	}

	/**
	 * Setter for extra parameter.
	 *
	 * @param extraParam
	 *            A new extra parameter.
	 */
	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	/**
	 * Setter for FrameId.
	 *
	 * @param frameId
	 *            A new FrameId.
	 */
	public void setFrameId(FrameId frameId) {
		this.frameId = frameId;
	}

	@Override
	public void stopLoading() {
		// Pauses the web client as well as clearing loading; used by the network error path and by
		// callers.
		this.webClient.onPaused();
		this.loading = false;
	}

}
