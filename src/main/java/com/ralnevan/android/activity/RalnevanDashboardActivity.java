/*
 * Full-screen activity that shows the web dashboard and reports back to the caller through a local
 * broadcast. The static start method registers the caller's receiver for the result action, then
 * launches the activity with an optional response id and URL. onCreate inflates the layout by
 * resource name and builds a BankWebView with DashboardWebViewClient and FileChooserChromeClient.
 * It wires the footer buttons and loads the first page: a POST when post data is present, the
 * given URL if its scheme is http or https, otherwise the server's "/_dashboard". sendResult
 * broadcasts with the stored response id. onStop updates balance and badge when the activity is
 * finishing.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.jp.JPBadgeManager;
import com.ralnevan.android.jp.JPInitializer;
import com.ralnevan.android.jp.widget.BankWebView;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.ui.KeyboardAwareLayout;
import com.ralnevan.android.ui.KeyboardListener;
import com.ralnevan.android.utils.Logger;

import java.net.URI;
import java.net.URISyntaxException;

public class RalnevanDashboardActivity extends RalnevanUiActivity implements KeyboardListener
{

    /**
     * Sent as the "result_type" extra of every result broadcast.
     */
    public enum ResultType
    {

        /**
         * The dashboard was dismissed. The response ID for this
         * broadcast corresponds to the start request.
         */
        DISMISS,
        ERROR
    }

    /**
     * Also used as the log tag by DashboardWebViewClient.
     */
    static String logTag = "RalnevanDashboardActivity";

    /**
     * Read from the "response_id" extra in onCreate and copied into every result broadcast. It is
     * null when start was called without one.
     */
    private String responseId;

    /**
     * Package-private so DashboardWebViewClient can set its progress; that client skips it when
     * null.
     */
    ProgressBar progressBar;

    /**
     * Its enabled state follows webView.canGoBack() after each finished page and starts disabled
     * in onCreate.
     */
    ImageButton backButton;

    /**
     * Read by DashboardWebViewClient for badge visibility; it is skipped there when null.
     */
    ImageView badgeView;

    protected WebView webView;

    private RelativeLayout rootLayout;

    /**
     * Typed as the base client; onCreate sets it to a DashboardWebViewClient, which also passes it
     * on for logout.
     */
    BaseWebViewClient webViewClient;

    /**
     * Static, so it is shared across instances. It is set in onPause and cleared by consumePaused.
     */
    private static boolean paused;

    private View footer;

    private LinearLayout progressView;

    private ImageButton backToGameButton;

    private ImageButton reloadButton;

    /**
     * Held from the time the chrome client opens the picker until onActivityResult delivers one
     * value and clears it.
     */
    private ValueCallback fileChooserCallback;

    private int findIdByName(String name) {
        // Looks the id up by name at runtime; getIdentifier returns 0 when no id with that name
        // exists.
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private ImageButton findButton(int id) {
        return (ImageButton)this.rootLayout.findViewById(id);
    }

    /**
     * Starts a new RalnevanDashboardActivity.
     *
     * @param responseId the response id to return in the broadcast.
     * @param defaultUrl the URL to open by default. If null, defaults to &lt;server fqdn&gt;/_dashboard.
     * @param r the receiver for dashboard result.
     */
    public static void start(String responseId, String defaultUrl, BroadcastReceiver r)
    {
        // Notification 0 is posted at start; dismiss posts notification 1.
        NotificationCenter.postNotification(0);

        // Register the caller's receiver for the result broadcast the dashboard sends out.
        IntentFilter f = new IntentFilter();
        f.addAction(getResultAction());
        Activity a = ActivityStorage.getInstance().getCurrentActivity();
        // The receiver is registered on the application context of the current activity, so it
        // lasts beyond that activity. The current activity must not be null here.
        LocalBroadcastManager.getInstance(a.getApplicationContext()).registerReceiver(r, f);

        Intent i = new Intent();
        // Extras are added only when non-null, so onCreate reads null for any that were omitted.
        if (responseId != null) {
            i.putExtra("response_id", responseId);
        }
        if (defaultUrl != null) {
            i.putExtra("default_url", defaultUrl);
        }
        i.setClass(a, RalnevanDashboardActivity.class);
        a.startActivity(i);
    }

    /**
     * Resets and returns the paused state of the dashboard.
     *
     * @return true if the dashboard was paused, otherwise false.
     */
    public static boolean consumePaused()
    {
        // Read-and-clear: after one pause the first call returns true and any further call returns
        // false until onPause runs again.
        boolean isPaused = RalnevanDashboardActivity.paused;
        RalnevanDashboardActivity.paused = false;
        return isPaused;
    }

    public static boolean isBillingAvailable() {
        return GoogleInAppBillingV3Controller.isPurchaseEnabled() && GoogleInAppBillingV3Controller.isMarketSupported();
    }

    private static String getResultAction()
    {
        // Gives the class's canonical name followed by ".Result". start and sendResult both use
        // it, so the receiver registered in start matches every result sent.
        return RalnevanDashboardActivity.class.getCanonicalName() + ".Result";
    }

    public final void setFileChooserCallback(ValueCallback callback) {
        fileChooserCallback = callback;
    }

    public final void sendResult(ResultType type, boolean hasCompleted)
    {
        // Each broadcast carries the response id, the ResultType and the hasCompleted flag.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(getResultAction()).putExtra("response_id", responseId).putExtra("result_type", type).putExtra("has_completed", hasCompleted));
    }

    @Override
    public final void onKeyboardVisibilityChanged(boolean isVisible) {
        // The footer is hidden while the soft keyboard shows so it does not crowd the page, and
        // shown again when the keyboard closes.
        if(isVisible) {
            if(footer != null) footer.setVisibility(View.GONE);
        } else {
            if(footer != null) {
                footer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showProgress() {
        if(progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {
        // INVISIBLE rather than GONE keeps the layout from shifting when the spinner toggles.
        if(progressView != null) progressView.setVisibility(View.INVISIBLE);
    }

    public final void dismiss()
    {
        // Reports hasCompleted false, unlike the close paths in DashboardWebViewClient, which
        // report true.
        this.sendResult(ResultType.DISMISS, false);
        NotificationCenter.postNotification(1);
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only file-picker results are handled. A cancelled pick or a missing intent passes null,
        // so the page's chooser still gets an answer. The callback is cleared so a value is never
        // delivered twice.
        if (requestCode == RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING && fileChooserCallback != null)
        {
            // The returned intent or its data may be null
            Uri ret = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            fileChooserCallback.onReceiveValue(ret);
            fileChooserCallback = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onBackPressed()
    {
        // The back key steps back through page history first and closes the dashboard only when
        // there is no history left.
        if(this.webView.canGoBack())
        {
            this.webView.goBack();
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // requestWindowFeature must come before setContentView, which is called further down, or
        // Android rejects it.
        super.onCreate(savedInstanceState);

        // hide the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The Ralnevan SDK has to be initialized before the dashboard can be used.
        if (!Ralnevan.isInitialized()) {
            // If the package has no launch intent, addFlags throws NullPointerException, which
            // becomes a RuntimeException.
            try {
                // Go back to main activity
                Intent launcherIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launcherIntent);
            } catch (NullPointerException e) {
                throw new RuntimeException("No main activity found");
            }
        }
        this.responseId = this.getIntent().getStringExtra("response_id");
        String defaultUrl = this.getIntent().getStringExtra("default_url");
        // Raw POST body bytes; when present and non-empty, defaultUrl is posted instead of fetched
        // with GET.
        byte[] postUrl = this.getIntent().getByteArrayExtra("post_data");
        Logger.debug(logTag, "Dashboard Activity onCreate called. responseId=" + this.responseId);
        {
            // The layout and view ids are looked up by name at runtime, so the host app's
            // resources must define these names.
            final int rootLayoutResId = this.getResources().getIdentifier("ralnevan_dashboard",
                    "layout", this.getPackageName());

            this.rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(rootLayoutResId,
                    null);

            final int webViewHolderResId = this.getResources().getIdentifier(
                    "ralnevan_dashboard_webview_holder", "id", this.getPackageName());

            LinearLayout webViewHolder = (LinearLayout) this.rootLayout
                    .findViewById(webViewHolderResId);

            this.webView = new BankWebView(this);
            // The client needs both the activity and the WebView and is installed right after it
            // is created, before any URL loads.
            this.webViewClient = new DashboardWebViewClient(this, this.webView);
            this.webView.setWebViewClient(this.webViewClient);

            if (webViewHolder != null)
            {
                webViewHolder.addView(this.webView);
            } else {
                Logger.warning(logTag, "Webview holder is null!!");
            }

            this.webView.setWebChromeClient(new FileChooserChromeClient(this));

            this.footer = rootLayout.findViewById(this.findIdByName("ralnevan_dashboard_footer"));
            this.backToGameButton = this.findButton(this.findIdByName("ralnevan_footer_back_to_game"));
            this.reloadButton = this.findButton(this.findIdByName("ralnevan_footer_reload"));
            this.backButton = this.findButton(this.findIdByName("ralnevan_footer_back"));
            // Disabled until the first onPageFinished reports whether there is history to go back
            // to.
            this.backButton.setEnabled(false);

            ImageView backToGameIcon = (ImageView)this.rootLayout.findViewById(this.findIdByName("ralnevan_footer_back_to_game_icon"));
            // The back-to-game icon shows the host application's own icon.
            backToGameIcon.setImageDrawable(this.getPackageManager().getApplicationIcon(this.getApplicationInfo()));

            this.progressView = (LinearLayout)this.rootLayout.findViewById(this.findIdByName("ralnevan_dashboard_progress_view"));
            this.hideProgress();

            this.rootLayout.findViewById(this.findIdByName("ralnevan_dashboard_header"));

            // Wrapping the root layout lets this activity receive keyboard visibility changes
            // through onKeyboardVisibilityChanged.
            KeyboardAwareLayout container = new KeyboardAwareLayout(this);
            container.setListener(this);
            container.addView(rootLayout);
            this.setContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            if(this.backToGameButton != null) this.backToGameButton.setOnClickListener(new View.OnClickListener() {

                final RalnevanDashboardActivity dashboard = RalnevanDashboardActivity.this;

                @Override
                public final void onClick(View v) {
                    dashboard.dismiss();
                }
            });

            if(this.backButton != null) this.backButton.setOnClickListener(new View.OnClickListener() {

                final RalnevanDashboardActivity dashboard = RalnevanDashboardActivity.this;

                @Override
                public final void onClick(View v) {
                    // Unlike the system back key, this button never closes the dashboard when
                    // there is no history.
                    if(dashboard.webView.canGoBack()) {
                        dashboard.webView.goBack();
                    }
                }
            });

            if(this.reloadButton != null) this.reloadButton.setOnClickListener(new View.OnClickListener() {

                final RalnevanDashboardActivity dashboard = RalnevanDashboardActivity.this;

                @Override
                public final void onClick(View v) {
                    dashboard.webView.reload();
                }
            });

            if(defaultUrl != null)
            {
                // A non-empty POST body skips the scheme check below.
                if(postUrl != null && postUrl.length > 0)
                {
                    this.webView.postUrl(defaultUrl, postUrl);
                } else {
                    try
                    {
                        URI uri = new URI(defaultUrl);
                        // Only http and https are loaded. A URL with an ftp scheme, or a relative
                        // one with no scheme, is logged and the WebView stays blank.
                        if(uri.getScheme() == null || !(uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")))
                        {
                            Logger.error(logTag, "Invalid URL format");
                            Logger.verbose(logTag, " in " + defaultUrl);
                        } else
                        {
                            this.webView.loadUrl(defaultUrl);
                        }

                    } catch (URISyntaxException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            } else {
                try
                {
                    // With no default URL, the dashboard opens at the server base URL +
                    // "/_dashboard". If the base URL lookup fails, the stack trace is printed and
                    // nothing loads.
                    String url = ServerConfig.getInstance().getBaseUrl() + "/_dashboard";
                    this.webView.loadUrl(url);
                } catch (SDKException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Lets callers learn through consumePaused that the dashboard was paused.
        RalnevanDashboardActivity.paused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        if(this.webView != null)
        {
            // Passing true clears disk cache files as well as memory, on every stop.
            this.webView.clearCache(true);
        }

        // Balance and badge are refreshed only when the activity is leaving for good. A
        // RuntimeException from either is logged at debug level so it does not stop the activity
        // from stopping.
        if(isFinishing()) {
            try {
                JPInitializer.getInstance().updateBalance();
                JPBadgeManager.getInstance().updateBadge();
            } catch (RuntimeException e) {
                Logger.debug(logTag, "Could not update notification badge and/or balance.");
            }
        }
        super.onStop();
    }
}
