/*
 * Shows an icon-list ad inside a WebView that this RelativeLayout fills, loaded from the
 * configured server's icon-list path for a given frame id. The constructors build the WebView and
 * an AdWebViewClient whose callback writes the ready and reloadPending fields back into this view.
 * loadAd needs the SDK initialized and a frame id other than INVALID, and it hands the URL to the
 * client. A listener registered with ActivityStorage while the view is attached pauses, resumes
 * and reloads the WebView with its owning activity. setAdListener wraps the caller's listener so
 * each loadAd forwards at most one receive or failure event.
 */
package com.ralnevan.android.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ActivityStorage.ActivityLifecycleAdapter;
import com.ralnevan.android.ActivityStorage.ActivityLifecycleListener;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.ad.webclient.AdWebViewClient;
import com.ralnevan.android.ad.webclient.AdWebViewCallback;
import com.ralnevan.android.jp.widget.BankWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Holds the WebView as its only child; all ad state lives in the package-visible fields at the end
 * of the class.
 */
public class RalnevanAdIconListView extends RelativeLayout implements RalnevanAd
{

    /**
     * Leaves the frame id INVALID, so loadAd throws until setFrameId is called.
     */
    public RalnevanAdIconListView(final Context context)
    {
        super(context);

        initWebView(context);

        this.setFrameId(FrameId.INVALID);

        // Stores the context as the owning activity only if it is an Activity; otherwise null
        // until onDraw finds one.
        resolveActivity(context);
    }

    public RalnevanAdIconListView(Context context, FrameId frameId)
    {
        super(context);

        initWebView(context);

        this.setFrameId(frameId);

        resolveActivity(context);
    }

    public RalnevanAdIconListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        initWebView(context);

        this.setFrameId(FrameId.INVALID);

        resolveActivity(context);
    }

    public RalnevanAdIconListView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        initWebView(context);

        this.setFrameId(FrameId.INVALID);

        resolveActivity(context);
    }

    /**
     * Returns null when the context was not an Activity or the activity has been collected;
     * weakActivity itself is set by every constructor.
     */
    final Activity getActivity()
    {
        return weakActivity.get();
    }

    /**
     * A weak reference, so this view never keeps its activity alive.
     */
    private void updateActivity(final Activity activity)
    {
        Logger.v(LOG_TAG, "updated parent activity:" + activity);
        weakActivity = new WeakReference<Activity>(activity);
    }
    
    /**
     * A non-Activity context, such as an application context, makes the cast fail; the exception
     * is swallowed and null is stored.
     */
    private void resolveActivity(final Context context)
    {
        if (context == null)
        {
            updateActivity(null);
        }
        else
        {
            Activity activity = null;
            try
            {
                activity = (Activity) context;
            }
            catch (ClassCastException e)
            {
            }
            updateActivity(activity);
        }     
    }
    
    /**
     * Created once on first attach and cleared by unregisterActivityListener, so a later attach
     * builds a fresh one.
     */
    private ActivityLifecycleListener activityListener;

    /**
     * Clears the field even when ActivityStorage has no instance, so the next attach creates and
     * registers a new listener.
     */
    final void unregisterActivityListener()
    {
        try
        {
            if (this.activityListener != null)
            {
                if (ActivityStorage.hasInstance())
                {
                    ActivityStorage.getInstance().removeListener(this.activityListener);
                }
                activityListener = null;
            }
        }
        catch (IllegalStateException ise)
        {
            Logger.d(LOG_TAG, "Ralnevan system is not initialized.", ise);
        }
    }

    private void initWebView(final Context context)
    {
        this.webView = new BankWebView(context);
        // Colour 0 is fully transparent ARGB, so the host layout shows behind the ad page.
        this.webView.setBackgroundColor(0);
        
        if (Build.VERSION.SDK_INT >= 11)
        {
            // setLayerType exists only from API 11, hence the version guard.
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The anonymous callback is the client's only route into this view: it reads ready and the
        // wrapped listener and sets ready and reloadPending.
        this.webViewClient = new AdWebViewClient(this.webView, new AdWebViewCallback()
        {

            @Override
            public final boolean isIconListUrl(final String url)
            {
                return RalnevanAdIconListView.isIconListUrl(url);
            }

            @Override
            public final boolean isReady()
            {
                return RalnevanAdIconListView.this.isReady();
            }

            @Override
            public final RalnevanAdListener getAdListener()
            {
                // Returns the wrapped listener from setAdListener, or null if none is set.
                return RalnevanAdIconListView.this.adListener;
            }

            @Override
            public final RalnevanAd getAd()
            {
                return RalnevanAdIconListView.this;
            }

            @Override
            public final void setReady(final boolean ready)
            {
                RalnevanAdIconListView.this.ready = ready;
            }

            @Override
            public final void onReset()
            {
            }

            @Override
            public final void onReloadPending()
            {
                reloadPending = true;
            }

            @Override
            public final void showErrorPage(final WebView webView)
            {
                // Replaces the page with a local error message given as inline HTML data rather
                // than a server URL.
                webView.loadData(
                        ApiClientFactory
                                .buildMessageHtml(StringUtils.localize("ネットワークエラー"),
                                        StringUtils.localize("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。"),
                                        false), "text/html; charset=utf-8", "UTF-8");
            }

            @Override
            public final void showNetworkErrorDialog(final WebView webView)
            {
                // If showDialog throws, stopLoading is skipped and the failure is only logged.
                try
                {
                    final String title = StringUtils.localize("ネットワークエラー");
                    final String message = StringUtils.localize("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
                    final String invalidButtonLabel = StringUtils.localize("OK");
                    DialogManager.getInstance().showDialog(title, message, invalidButtonLabel, null);
                    webView.stopLoading();
                }
                catch (final Exception e)
                {
                    Logger.e(LOG_TAG, "Could not show network error dialog.");
                }
            }
        });
        this.webView.setWebViewClient(this.webViewClient);

        // Hides the vertical scrollbar and, from API 9, the overscroll glow.
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= 9)
        {
            this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Fill-parent size with zero margins makes the WebView cover the whole layout.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, 0, 0);
        this.addView(this.webView, params);
    }

    private static boolean isIconListUrl(final String url)
    {
        boolean isIconListUrl = false;

        if (url != null)
        {
            final Uri uri = Uri.parse(url);
            if (uri != null)
            {
                isIconListUrl = PATH_ICONLIST.equals(uri.getPath());
            }
        }
        return isIconListUrl;
    }
    
    final static boolean isDataUrl(final String url)
    {
        // A null URL counts as a data URL, so a WebView with no page yet takes the step-back
        // branch on resume.
        return (url == null ? true : url.startsWith("data:text/html;"));
    }

    /**
     * get height pixels of icons on this device
     * 
     * @return height pixels
     */
    public static int getHeightPixels(final Activity context)
    {
        // Converts the fixed 48dp icon size to pixels, rounding to nearest: density 2.0 gives
        // 96.5, cast to 96; density 1.5 gives 72.5, cast to 72.
        final Display display = context.getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final int iconHeightPx = (int) (iconSizeDp * metrics.density + 0.5f);
        return iconHeightPx;
    }

    public FrameId getFrameId()
    {
        return frameId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnevan.android.ad.RalnevanAd#isReady()
     */
    @Override
    public boolean isReady()
    {
        // True only after the client calls setReady(true); loadAd resets it to false.
        return ready;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnevan.android.ad.RalnevanAd#loadAd()
     */
    @Override
    public void loadAd()
    {
        // Set before anything can fail, so the wrapped listener forwards the single failure
        // reported in the catch below.
        requested = true;

        try
        {
            LoginController.getInstance().checkInitialized();

            final AdWebViewClient client = this.webViewClient;
            // This IllegalArgumentException is not caught here and reaches the caller; requested
            // stays true while ready and reloadPending stay unchanged.
            if (this.frameId == FrameId.INVALID)
            {
                throw new IllegalArgumentException(
                        "FrameId is not valid value.  Please call RalnevanAdIconListView.setFrameId() or RalnevanAdRequest.setFrameId() before RalnevanAdIconListView.loadAd().");
            }
            final Uri.Builder builder = Uri.parse(ServerConfig.getInstance().getServerUrl()).buildUpon();
            // frame_id is the enum ordinal, so the third FrameId constant sends frame_id=2 and
            // reordering the constants changes what the server receives.
            builder.path(PATH_ICONLIST).appendQueryParameter("frame_id", String.valueOf(this.frameId.ordinal()));

            final String url = builder.build().toString();

            // Loads through the client, not the WebView directly.
            client.loadUrl(url);
        }
        catch (final SDKException e)
        {
            Logger.e(LOG_TAG, "Ralnevan system is not ready.  Please call Ralnevan.initialize() first.");
            if (this.adListener != null)
            {
                this.adListener.onFailedToReceiveAd(RalnevanAdIconListView.this, ErrorCode.INTERNAL_ERROR);
            }
        }
        // Runs after both a started load and an SDKException; ready turns true again only through
        // the client callback.
        reloadPending = true;
        this.ready = false;

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        try
        {
            // The listener is reused when this view is reattached before it is cleared.
            if (this.activityListener == null)
            {
                this.activityListener = new ActivityLifecycleAdapter()
                {
                    @Override
                    public final void onActivityResumed(final Activity activity)
                    {
                        // Ignores lifecycle events from activities other than the one that owns
                        // this view.
                        if (RalnevanAdIconListView.this.webView != null && activity == RalnevanAdIconListView.this.getActivity())
                        {
                            if (Build.VERSION.SDK_INT >= 11)
                            {
                                RalnevanAdIconListView.this.webView.onResume();
                            }
                            if (RalnevanAdIconListView.this.webView != null)
                            {
                                Logger.v(LOG_TAG, "reloading ad:" + webView.getUrl());
                                // Three cases: step back from a data page, reload the icon list,
                                // or leave any other page alone.
                                if (isDataUrl(webView.getUrl()))
                                {
                                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                                    int currentIndex = webBackForwardList.getCurrentIndex();

                                    // steps back to the newest history entry that is not a data URL
                                    int arrivedIndex = currentIndex + 1;
                                    // Example: history [icon list, data, data] with currentIndex
                                    // 2; index 1 finds a data page, index 2 finds the icon list,
                                    // so arrivedIndex is 2 and the view goes back two steps. A
                                    // null item also stops the search. If no earlier entry
                                    // qualifies, arrivedIndex keeps its default, currentIndex + 1.
                                    for (int index = 1; index <= currentIndex; index++)
                                    {
                                        WebHistoryItem item = webBackForwardList.getItemAtIndex(currentIndex - index);
                                        if (item == null || !isDataUrl(item.getUrl()))
                                        {
                                            arrivedIndex = index;
                                            break;
                                        }
                                    }
                                    Logger.v(LOG_TAG, "goBackOrForward(-" + arrivedIndex + ")");
                                    webView.goBackOrForward(-arrivedIndex);

                                    reloadPending = true;
                                }
                                else if (isIconListUrl(webView.getUrl()))
                                {
                                    Logger.v(LOG_TAG, "reloading...");
                                    // Refreshes the icon list each time the activity resumes on
                                    // it.
                                    webView.reload();
                                    reloadPending = true;
                                }
                                else
                                {
                                    // Other pages, such as one reached by tapping an ad, are kept
                                    // as they are.
                                    Logger.v(LOG_TAG, "dont reload.");
                                }
                            }
                        }
                    }

                    @Override
                    public final void onActivityPaused(final Activity activity)
                    {
                        if (RalnevanAdIconListView.this.webView != null && activity == RalnevanAdIconListView.this.getActivity())
                        {
                            if (Build.VERSION.SDK_INT >= 11)
                            {
                                // WebView.onPause exists only from API 11, hence the version
                                // guard.
                                RalnevanAdIconListView.this.webView.onPause();
                            }
                        }
                    }

                    @Override
                    public final void onActivityDestroyed(final Activity activity)
                    {
                        if (RalnevanAdIconListView.this.webView != null && activity == RalnevanAdIconListView.this.getActivity())
                        {
                            // Unregisters when the owning activity is destroyed, so
                            // ActivityStorage no longer holds this view.
                            unregisterActivityListener();
                        }
                    }
                };
            }

            // Without an ActivityStorage instance the listener is built but not registered, and no
            // lifecycle events arrive.
            if (ActivityStorage.hasInstance())
            {
                ActivityStorage.getInstance().addListener(this.activityListener);
            }
        }
        catch (IllegalStateException ise)
        {
            Logger.d(LOG_TAG, "Ralnevan system is not initialized.", ise);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow, so each attach has at most one registration.
        unregisterActivityListener();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Refreshes the owning activity on every draw so lifecycle events match the current
        // activity; any exception, such as an uninitialized ActivityStorage, is swallowed and
        // drawing goes on.
        try
        {
            Activity activity = ActivityStorage.getInstance().getCurrentActivity();
            if (getActivity() != activity)
            {
                updateActivity(activity);
            }
        }
        catch (Exception e)
        {
        }
        super.onDraw(canvas);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnevan.android.ad.RalnevanAd#setAdListener(com.ralnevan.android.ad.
     * RalnevanAdListener)
     */
    @Override
    public void setAdListener(final RalnevanAdListener listener)
    {
        // Passing null removes the listener; the client then gets null from getAdListener.
        if (listener == null)
        {
            this.adListener = null;
        }
        else
        {
            this.adListener = new RalnevanAdListener()
            {
                /**
                 * The actual RalnevanAdListener instance.
                 */
                RalnevanAdListener delegate = listener;

                // Dismiss, leave and present events pass straight through, with no requested
                // check.
                @Override
                public final void onDismissScreen(final RalnevanAd ad)
                {
                    this.delegate.onDismissScreen(ad);
                }

                @Override
                public final void onFailedToReceiveAd(final RalnevanAd ad, final ErrorCode errorCode)
                {
                    // Forwards only while requested is true and then clears it. requested is
                    // shared by both methods, so after one failure a later receive is dropped
                    // until the next loadAd. Example: two failures after one loadAd reach the
                    // delegate once.
                    if (requested)
                    {
                        this.delegate.onFailedToReceiveAd(ad, errorCode);
                        requested = false;
                    }
                }

                @Override
                public final void onLeaveApplication(final RalnevanAd ad)
                {
                    this.delegate.onLeaveApplication(ad);
                }

                @Override
                public final void onPresentScreen(final RalnevanAd ad)
                {
                    this.delegate.onPresentScreen(ad);
                }

                @Override
                public final void onReceiveAd(final RalnevanAd ad)
                {
                    if (requested)
                    {
                        this.delegate.onReceiveAd(ad);
                        requested = false;
                    }
                }
            };
        }
    }

    /**
     * Takes effect on the next loadAd; it does not reload the current page.
     */
    public void setFrameId(final FrameId frameId)
    {
        this.frameId = frameId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnevan.android.ad.RalnevanAd#stopLoading()
     */
    @Override
    public void stopLoading()
    {
        // Pauses the client and clears reloadPending.
        this.webViewClient.onPaused();
        reloadPending = false;
    }

    /**
     * Holds the wrapper from setAdListener, not the caller's object, and is read by the client
     * callback and by loadAd's failure path.
     */
    RalnevanAdListener adListener;

    /**
     * boolean flag that represent ready-status. this is updated by
     * AdWebViewClient through its callback.
     */
    boolean ready;

    /**
     * boolean flag that represent requested-status. set by loadAd(); the
     * listener forwards only the first receive/failure callback after it.
     */
    boolean requested;

    /**
     * boolean flag represents initial/reload-pending.
     */
    boolean reloadPending;

    /**
     * INVALID after three of the constructors until setFrameId is called.
     */
    private FrameId frameId;

    WebView webView;

    private AdWebViewClient webViewClient;

    /**
     * Assigned by every constructor and replaced by onDraw when ActivityStorage reports a
     * different current activity.
     */
    private WeakReference<Activity> weakActivity;

    final static String LOG_TAG = "RalnevanAdIconListView";

    /**
     * Used both to build the request path in loadAd and to recognise icon-list pages in
     * isIconListUrl.
     */
    static final String PATH_ICONLIST = "/_xpromo_show_iconlist";

    /**
     * Icon size in density-independent pixels; getHeightPixels converts it to pixels.
     */
    static private int iconSizeDp = 48;
}
