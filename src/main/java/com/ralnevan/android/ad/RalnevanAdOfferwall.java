package com.ralnevan.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ConfirmCallback;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.ad.webclient.AdOfferWallCallback;
import com.ralnevan.android.ad.webclient.AdOfferWallWebViewClient;
import com.ralnevan.android.ad.webclient.AdWebViewClient;
import com.ralnevan.android.ad.webclient.AdvertisingManager;
import com.ralnevan.android.jp.widget.LoadingIndicator;
import com.ralnevan.android.jp.widget.BankWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.ui.KeyboardAwareLayout;
import com.ralnevan.android.ui.KeyboardListener;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.SdkInfo;
import com.ralnevan.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RalnevanAdOfferwall extends Dialog implements RalnevanAd {

  private static final String LOG_TAG = "AdOfferWallDialog";

  /** Callback interface to get number of ad. */
  public interface OnGetNumberOfAdsComplete {

    /**
     * Called when api is finished successfully.
     * 
     * @param number
     *          Number of ads.
     */
    void onSuccess(int number);

    /**
     * Called when api these is error.
     * 
     * @param errorCode
     *          Error code.
     */
    void onError(ErrorCode errorCode);
  }

  /** Caller activity lifecycle event listener. */
  ActivityStorage.ActivityLifecycleListener activityCallback;

  /** Whether the result of the current load is still to be reported to the listener. */
  boolean                    loading;

  @SuppressWarnings("javadoc")
  boolean                    ready;

  /** URL before showing the network error page. */
  String                     lastUrl;

  /** Whether reload is pending or not. */
  boolean                    reloadPending;

  /** Ad frame identifier. */
  private FrameId            frameId;

  /** Extra online parameter. */
  private String             extraParam;

  /** Whether this ad can be canceled with the back key or not. */
  private boolean            cancelable = true;

  @SuppressWarnings("javadoc")
  RalnevanAdListener           adListener;

  /** WebView for advertisement. */
  WebView                    webView;

  /** Progress loading view. */
  private LinearLayout       progressView;

  /**
   * Constructor of RalnevanAdOfferwall.
   * 
   * @param context
   *          Activity that will open this offerwall.
   */
  public RalnevanAdOfferwall(Activity context) {
    super(context, resolveTheme(context));
    setOwnerActivity(context);
    setUpWebView();
    setFrameId(FrameId.INVALID);
  }

  /**
   * Constructor of RalnevanAdOfferwall.
   * 
   * @param context
   *          Activity that will open this offerwall.
   * @param frameId
   *          Ad frame identifier.
   */
  public RalnevanAdOfferwall(Activity context, FrameId frameId) {
    super(context, resolveTheme(context));
    setOwnerActivity(context);
    setUpWebView();
    setFrameId(frameId);
  }

  /**
   * Returns resolved theme constant to be specified in the constructor of
   * {@link Dialog#Dialog(android.content.Context, int)}.
   * 
   * @param context
   *          Activity that will open Dialog.
   * 
   * @return Resolved theme constant.
   */
  private static int resolveTheme(Context context) {
    // Defaults to the fullscreen theme. It is kept when the context is not an Activity
    // (ClassCastException) or has no window yet, and is dropped only when the parent window is
    // known not to be fullscreen.
    int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    try {
      final Activity parent = (Activity) context;
      final Window parentWindow = parent.getWindow();
      if (parentWindow == null) {
        Logger.warn(LOG_TAG, "Parent activity is not visible.");
      } else if ((parent.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
        Logger.debug(LOG_TAG, "The parent of Dialog is fullscreen.");
      } else {
        theme = android.R.style.Theme_Translucent_NoTitleBar;
        Logger.debug(LOG_TAG, "The parent of Dialog is not fullscreen.");
      }
    } catch (ClassCastException e) {
      Logger.error(LOG_TAG, "Received context is not a activity.", e);
    }
    return theme;
  }

  /** Dashboard view. */
  private RelativeLayout  rootLayout;

  /** Dashboard footer view. */
  View                    footerView;

  /** Icon view of footer. */
  ImageView               iconView;

  /**
   * "Back to game" button of footer.
   */
  private ImageButton     btnBackToGame;

  /** "Reload" button of footer. */
  private ImageButton     btnReload;

  /** "Back" button of footer. */
  ImageButton             btnBack;

  /** WebClient of offerwall. */
  private AdWebViewClient webviewClient;

  /** Advertisement widget. */
  LoadingIndicator adWidget;

  /**
   * Find a button object by specified identifier.
   * 
   * @param buttonId
   *          Button identifier.
   * @return Button object or null if a problem occurs.
   */
  private ImageButton findButton(int buttonId) {
    return (ImageButton) rootLayout.findViewById(buttonId);
  }

  /** Set up variables related to WebView. */
  private void setUpWebView() {
    webView = new BankWebView(getOwnerActivity());
    webView.setBackgroundColor(Color.TRANSPARENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Software layer for API 11 and up. Older versions lack setLayerType, so the call is
      // guarded.
      webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }
    webviewClient = new AdOfferWallWebViewClient(webView, new AdOfferWallCallback() {
      @Override
      public boolean isAdPage(final String url) {
        return isOfferwallPath(url);
      }

      @Override
      public void onNetworkError(final WebView webView) {
        try {
          String title = StringUtils.localize("ネットワークエラー");
          String message = StringUtils.localize("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
          String btn = StringUtils.localize("OK");
          DialogManager.getInstance().showAlert(title, message, btn, new ConfirmCallback() {
            @Override
            public void onConfirm() {
              showErrorPage(webView);
            }
          });
          // Runs right after the alert is requested, so the load is stopped and reloadPending
          // cleared even before the user confirms.
          stopLoading();
        } catch (Exception e) {
          Logger.error(LOG_TAG, "Could not show network error dialog.");
        }
      }

      @Override
      public void showErrorPage(final WebView webView) {
        // Keeps lastUrl pointing at the last real page, so showing the error page twice does not
        // overwrite it with the error page's own data: URL.
        if (!isDataPage(webView.getUrl())) {
          lastUrl = webView.getUrl();
        }
        webView.loadData(ApiClientFactory.buildMessageHtml(StringUtils.localize("ネットワークエラー"),
            StringUtils.localize("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。"), true),
            "text/html; charset=utf-8", "UTF-8");
      }

      @Override
      public boolean isAdReady() {
        return isReady();
      }

      @Override
      public void setReady(final boolean ready) {
        RalnevanAdOfferwall.this.ready = ready;
      }

      @Override
      public void closeAd() {
        cancel();
      }

      @Override
      public void onReloadRequired() {
        reloadPending = true;
      }

      @Override
      public RalnevanAdListener getAdListener() {
        return adListener;
      }

      @Override
      public void setBackEnabled(final boolean enabled) {
        if (null != btnBack) {
          btnBack.setEnabled(enabled);
        }
      }

      @Override
      public void hideProgress() {
        hideProgressView();
      }

      @Override
      public RalnevanAd getAd() {
        return RalnevanAdOfferwall.this;
      }

      @Override
      public LoadingIndicator getAdWidget() {
        return adWidget;
      }

      @Override
      public ImageView getIconView() {
        return iconView;
      }

      @Override
      public Activity getActivity() {
        return getOwnerActivity();
      }

      @Override
      public void showProgress() {
        showProgressView();
      }
    });
    webView.setWebViewClient(webviewClient);
  }

  /**
   * Goes back from a data page to the last real page, or reloads the offerwall page.
   * 
   * @return True if the WebView went back or reloaded, otherwise false.
   */
  final boolean reloadIfNeeded() {
    if (webView != null) {
      Logger.verbose(LOG_TAG, "reloading ad:" + webView.getUrl());
      if (isDataPage(webView.getUrl())) {

        Logger.verbose(LOG_TAG, "go back to:" + lastUrl);

        // The loop walks back over consecutive data pages so one jump lands on the last non-data
        // entry. Example: history [ad, data, data] with current index 2 gives backCount 2, landing
        // on "ad". If every earlier entry is a data page, there is nothing to go back to, and the
        // last real page is loaded again.
        final WebBackForwardList bfList = webView.copyBackForwardList();
        final int currentIndex = bfList.getCurrentIndex();
        int backCount = 1;
        for (int i = backCount; i <= currentIndex; i++) {
          final WebHistoryItem wh = bfList.getItemAtIndex(currentIndex - i);
          if (wh == null) {
            break;
          }
          if (!isDataPage(wh.getUrl())) {
            break;
          }
          backCount++;
        }

        if (backCount > currentIndex && lastUrl != null) {
          Logger.verbose(LOG_TAG, "loadUrl(" + lastUrl + ")");
          webView.loadUrl(lastUrl);
        } else {
          Logger.verbose(LOG_TAG, "goBackOrForward(-" + backCount + ")");
          webView.goBackOrForward(-backCount);
        }

        // Marks that the result of this navigation is awaited, the same as after loadAd().
        // stopLoading() is the only place shown that clears it.
        reloadPending = true;
        return true;
      } else if (isOfferwallPath(webView.getUrl())) {
        Logger.verbose(LOG_TAG, "reloading...");
        webView.reload();
        reloadPending = true;
        return true;
      }
      Logger.verbose(LOG_TAG, "dont reload.");
    }
    return false;
  }

  /**
   * Get id.resource associated with specified name.
   * 
   * @param componentName
   *          Component name.
   * @return Associated id.resource.
   */
  private int getResourceId(final String componentName) {
    final Activity ownerActivity = getOwnerActivity();
    if (null == ownerActivity) {
      Logger.warn(LOG_TAG, "Failed to get resource identifier due to an internal error.");
      return 0;
    }
    return ownerActivity.getResources().getIdentifier(componentName, "id", ownerActivity.getPackageName());
  }

  /**
   * Returns whether the specified URL is offerwall path or not.
   * 
   * @param url
   *          URL that you want to know whether it's offerwall path or not.
   * @return True if url is offerwall path, otherwise false.
   */
  static boolean isOfferwallPath(final String url) {
    boolean result = false;
    if (url != null) {
      Uri uri = Uri.parse(url);
      if (uri != null) {
        result = "/_xpromo_show_offerwall".equals(uri.getPath());
      }
    }
    return result;
  }

  /**
   * Checks whether url is start with "data:text/html;"
   * 
   * @param url
   *          URL that you want to know whether it's data page or not.
   * @return True if URL is null or a 'data page' (like: data:text/html;charset=utf-8,....) otherwise false.
   */
  static boolean isDataPage(final String url) {
    // A null URL counts as a data page, so reloadIfNeeded() and showErrorPage() treat a WebView
    // with no URL yet like the error page.
    if (url == null) {
      return true;
    }
    return url.startsWith("data:text/html;");
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent e) {
    if (e.getAction() == KeyEvent.ACTION_DOWN) {
      switch (e.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK: {
          if (isShowing()) {
            if (null != webView && webView.canGoBack()) {
              webView.goBack();
              return true;
            }
          }
          break;
        }
        default: {
          break;
        }
      }
    }
    return super.dispatchKeyEvent(e);
  }

  /**
   * @return the extraParam
   */
  public String getExtraParam() {
    return extraParam;
  }

  /**
   * @return the frameId
   */
  public FrameId getFrameId() {
    return frameId;
  }

  /**
   * Get number of ads.
   * 
   * @param callback
   *          a callback when succeeded or failed
   */

  public void getNumberOfAds(final OnGetNumberOfAdsComplete callback) {
    try {
      Platform platform = Platform.getInstance();
      RequestSender requestSender = ApiClientFactory.createApiClient(false);
      JSONObject params = new JSONObject();
      try {
        params.put("appId", platform.getAppId());
        params.put("duid", platform.getUuid());
        params.put("deviceType", "androidNative");
        params.put("adType", "offerWall");

        String idfa = AdvertisingManager.getAdvertisingId(getOwnerActivity());
        // A missing advertising ID is sent as an empty string, so the analytics object always has
        // an idfa key.
        if(null == idfa){
          idfa = "";
        }
        
        JSONObject analytics = new JSONObject();
        analytics.put("os_ver", Build.VERSION.RELEASE);
        analytics.put("model", Build.MODEL);
        analytics.put("sdk_type", SdkInfo.getTargetWithOs());
        analytics.put("sdk_ver", Ralnevan.getSdkVersion());
        analytics.put("idfa", idfa);
        params.put("analytics", analytics);
        
        requestSender.sendRequest("promotionCount.get", params, new PromotionCountCallback(callback));
      } catch (JSONException e) {
        // Both failure paths report INTERNAL_ERROR through the callback and throw nothing. No
        // request is sent in either case.
        callback.onError(ErrorCode.INTERNAL_ERROR);
      }
    } catch (SDKException e) {
      callback.onError(ErrorCode.INTERNAL_ERROR);
    }
  }

  /**
   * Hide progress view.
   */
  protected void hideProgressView() {
    if (null != progressView) {
      progressView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public void loadAd() {
    // Set before any check, so that exactly one of onReceiveAd or onFailedToReceiveAd reaches the
    // caller through the wrapper made in setAdListener.
    loading = true;
    try {
      LoginController.getInstance().checkReady();
      AdWebViewClient wc = webviewClient;
      // The throw happens after loading is set. IllegalArgumentException is not caught here, so
      // the caller gets it and the flags below are not reset.
      if (frameId == FrameId.INVALID) {
        throw new IllegalArgumentException(
            "FrameId is not valid value.  Please call RalnevanAdOfferwall(Context,FrameId) or "
                + "RalnevanAdOfferwall.setFrameId() before RalnevanAdOfferwall.loadAd().");
      }

      Uri.Builder builder = Uri.parse(ServerConfig.getInstance().getBaseUrl()).buildUpon();
      // The frame is sent as the enum's ordinal, so reordering FrameId constants changes the value
      // the server receives.
      builder.path("/_xpromo_show_offerwall").appendQueryParameter("frame_id", String.valueOf(frameId.ordinal()));
      if (extraParam != null) {
        builder.appendQueryParameter("tracking_id", extraParam);
      }
      wc.loadUrl(builder.build().toString());
    } catch (SDKException e) {
      Logger.error(LOG_TAG, "Ralnevan system is not ready.  Please call Ralnevan.initialize() first.");
      if (null != adListener) {
        adListener.onFailedToReceiveAd(this, ErrorCode.INTERNAL_ERROR);
      }
    }
    // Reached after a successful load and after an SDKException. In both cases the ad is not ready
    // until the web client calls setReady(true).
    this.reloadPending = true;
    this.ready = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Activity ownerActivity = getOwnerActivity();
    if (null == ownerActivity) {
      Logger.error(LOG_TAG, "Failed to initialize RalnevanAdOfferwall due to an internal error.");
    } else {
      int resourceId = ownerActivity.getResources().getIdentifier("ralnevan_dashboard", "layout",
          ownerActivity.getPackageName());
      rootLayout = (RelativeLayout) LayoutInflater.from(ownerActivity).inflate(resourceId, null);

      {
        int webviewHolderId = ownerActivity.getResources().getIdentifier("ralnevan_dashboard_webview_holder", "id",
            ownerActivity.getPackageName());
        LinearLayout holder = (LinearLayout) rootLayout.findViewById(webviewHolderId);
        if (null != holder) {
          holder.addView(webView);
        } else {
          Logger.warn(LOG_TAG, "Webview holder is null!!");
        }
      }

      footerView = rootLayout.findViewById(getResourceId("ralnevan_dashboard_footer"));
      btnBackToGame = findButton(getResourceId("ralnevan_footer_back_to_game"));
      btnReload = findButton(getResourceId("ralnevan_footer_reload"));
      btnBack = findButton(getResourceId("ralnevan_footer_back"));

      // initialize buttons's state
      btnBack.setEnabled(false);

      // set icon
      iconView = (ImageView) rootLayout.findViewById(getResourceId("ralnevan_footer_back_to_game_icon"));
      // iconView is likewise used without a null check. The field is returned to the web client.
      iconView.setImageDrawable(ownerActivity.getPackageManager().getApplicationIcon(ownerActivity.getApplicationInfo()));

      // progress view
      {
        progressView = (LinearLayout) rootLayout.findViewById(getResourceId("ralnevan_dashboard_progress_view"));
        // The progress view starts hidden. The web client shows it through showProgress().
        hideProgressView();
      }

      /* We do not use header */
      rootLayout.findViewById(getResourceId("ralnevan_dashboard_header"));

      KeyboardAwareLayout layout = new KeyboardAwareLayout(ownerActivity);
      layout.setListener(new KeyboardListener() {
        // The footer is hidden while the soft keyboard is open so it does not cover the page's
        // input fields.
        @Override
        public final void onKeyboardVisibilityChanged(boolean keyboardVisible) {
          if (keyboardVisible) {
            if (null != footerView) {
              footerView.setVisibility(View.GONE);
            }
          } else {
            if (null != footerView) {
              footerView.setVisibility(View.VISIBLE);
            }
          }
        }
      });
      layout.addView(rootLayout);
      setContentView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));

      // setup button events
      if (btnBackToGame != null) {
        btnBackToGame.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });
      }
      if (btnBack != null) {
        btnBack.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (webView.canGoBack()) {
              webView.goBack();
            }
          }
        });
      }
      if (btnReload != null) {
        btnReload.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Falls back to a plain reload when the page is neither a data page nor the offerwall
            // path.
            if (!reloadIfNeeded()) {
              if (webView != null) {
                webView.reload();
              }
            }
          }
        });
      }
    }

    // Reapplies the value stored by setCancelable(), so a call made before the dialog was created
    // still takes effect.
    setCancelable(cancelable);
    setCanceledOnTouchOutside(false);
    setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        if (adListener != null) {
          adListener.onPresentScreen(RalnevanAdOfferwall.this);
        }
        try {
          // The lifecycle listener is created once and registered on every show. It is
          // unregistered on dismiss or when the owner activity is destroyed.
          if (null == activityCallback) {
            activityCallback = new ActivityStorage.ActivityLifecycleAdapter() {
              @Override
              public void onActivityResumed(final Activity activity) {
                // Only events from the owner activity matter. On resume, a data page or the
                // offerwall page is reloaded.
                if (null != webView && activity == RalnevanAdOfferwall.this.getOwnerActivity()) {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.onResume();
                  }
                  reloadIfNeeded();
                }
              }

              @Override
              public void onActivityDestroyed(final Activity activity) {
                if (null != webView && activity == RalnevanAdOfferwall.this.getOwnerActivity()) {
                  try {
                    if (null != activityCallback) {
                      if (ActivityStorage.isInitialized()) {
                        ActivityStorage.getInstance().removeListener(activityCallback);
                      }
                      activityCallback = null;
                    }
                  } catch (IllegalStateException e) {
                    Logger.warn(LOG_TAG, "Ralnevan system is not initialized.", e);
                  }
                }
              }

              @Override
              public void onActivityPaused(final Activity activity) {
                if (null != webView && activity == RalnevanAdOfferwall.this.getOwnerActivity()) {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.onPause();
                  }
                }
              }
            };
          }
          if (ActivityStorage.isInitialized()) {
            ActivityStorage.getInstance().addListener(activityCallback);
          }
        } catch (IllegalStateException e) {
          Logger.warn(LOG_TAG, "Ralnevan system is not initialized.", e);
        }
      }
    });
    setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (adListener != null) {
          adListener.onDismissScreen(RalnevanAdOfferwall.this);
        }
        try {
          if (null != activityCallback) {
            if (ActivityStorage.isInitialized()) {
              ActivityStorage.getInstance().removeListener(activityCallback);
            }
            activityCallback = null;
          }
        } catch (IllegalStateException e) {
          Logger.warn(LOG_TAG, "Ralnevan system is not initialized.", e);
        }
      }
    });
  }

  @Override
  public void setAdListener(final RalnevanAdListener listener) {
    if (listener == null) {
      this.adListener = null;
    } else {
      // Wraps the listener so that load results are reported only while a load is in progress. The
      // first result clears loading and later ones are dropped. The other events pass straight
      // through.
      this.adListener = new RalnevanAdListener() {
        final RalnevanAdOfferwall offerwall;
        final RalnevanAdListener  original;
        RalnevanAdListener        delegate;

        {
          this.offerwall = RalnevanAdOfferwall.this;
          this.original = listener;
          this.delegate = this.original;
        }

        @Override
        public final void onDismissScreen(final RalnevanAd ad) {
          delegate.onDismissScreen(ad);
        }

        @Override
        public final void onFailedToReceiveAd(final RalnevanAd ad,
            final com.ralnevan.android.ad.RalnevanAd.ErrorCode errorCode) {
          if (offerwall.loading) {
            delegate.onFailedToReceiveAd(ad, errorCode);
            offerwall.loading = false;
          }
        }

        @Override
        public final void onLeaveApplication(final RalnevanAd ad) {
          delegate.onLeaveApplication(ad);
        }

        @Override
        public final void onPresentScreen(final RalnevanAd ad) {
          delegate.onPresentScreen(ad);
        }

        @Override
        public final void onReceiveAd(final RalnevanAd ad) {
          if (offerwall.loading) {
            delegate.onReceiveAd(ad);
            offerwall.loading = false;
          }
        }
      };
    }
  }

  /**
   * Set value indicating whether this Dialog can be canceled with the back key or not.
   * 
   * @param cancelable
   *          When this value is true, Dialog will be canceled when user presses the back key.
   * @see android.app.Dialog#setCancelable(boolean)
   */
  @Override
  public void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    super.setCancelable(this.cancelable);
  }

  /**
   * Sets extra online parameter for tracking.
   * 
   * @param extraParam
   *          Extra online parameter for tracking.
   */
  public void setExtraParam(final String extraParam) {
    this.extraParam = extraParam;
  }

  /**
   * Set FrameId.
   * 
   * @param frameId
   */
   public void setFrameId(final FrameId frameId) {
    this.frameId = frameId;
  }

  /**
   * Show progress view.
   */
  protected void showProgressView() {
    if (null != progressView) {
      progressView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void stopLoading() {
    webviewClient.stopLoading();
    reloadPending = false;
  }

}
