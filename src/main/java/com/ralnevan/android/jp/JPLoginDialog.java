/*
 * Login dialog holding two web views, each with its own LoginWebViewClient: the first is the
 * dialog's visible content, and the second loads pages without showing the dialog. loadUrl goes
 * through selectWebView, which resets both clients and picks one from the load options. It then
 * applies a timeout and the keyboard setting, and shows the dialog when a toolbar is wanted. The
 * clients read the loadingVisible flag and open and close the shared spinner dialog as loads start
 * and reset. The back key walks the visible web view's history before cancelling.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.LoadingDialog;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.widget.BankWebView;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.utils.DeviceInfo;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

public final class JPLoginDialog extends JpBaseDialog {

	/**
	 * Always two holders after construction: index 0 is shown on screen, and index 1 loads off
	 * screen.
	 */
	WebViewHolder[] webViews;
	/**
	 * Set from LoadOptions.showProgress in selectWebView and read by the client at each load
	 * start.
	 */
	boolean loadingVisible;
	/**
	 * Set in onCreate from the display shape. After each page load the clients use it to call the
	 * page's portrait or landscape layout function.
	 */
	boolean portrait;

	LoadingDialog loadingDialog;

	public JPLoginDialog(final Context context) {
		super(context);
		this.setOwnerActivity((Activity) context);
		this.webViews = new WebViewHolder[2];
		for (int i = 0; i < this.webViews.length; i++) {
			final WebViewHolder holder = new WebViewHolder(this);
			holder.webView = new BankWebView(this.getOwnerActivity());
			holder.client = new LoginWebViewClient(this, holder.webView);
			holder.webView.setWebViewClient(holder.client);
			this.webViews[i] = holder;
		}
		// The inherited webView field points at the first holder, which onCreate puts on screen.
		this.webView = this.webViews[0].webView;
		this.webView.setId(2140733441);

		this.loadingDialog = new LoadingDialog(context);
		this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.loadingDialog.setMessage(StringUtils
				.localize("\u8AAD\u307F\u8FBC\u307F\u4E2D\n\u3057\u3070\u3089\u304F\u304A\u5F85\u3061\u304F\u3060\u3055\u3044"));
		// Not cancelable, so the spinner can only be closed by onLoadReset.
		this.loadingDialog.setCancelable(false);
		this.loadingVisible = false;

		this.setOnDismissListener(new DismissHandler(this));
	}

	/**
	 * A positive timeout also registers a TimeoutCallback that reports an error for this holder.
	 * With zero, only the value is passed to the client and no callback is set.
	 */
	private void applyTimeout(final WebViewHolder holder, final int timeout) {
		if (holder == null || holder.client == null) {
			return;
		}

		holder.client.setTimeout(timeout);
		if (timeout > 0) {
			holder.client.setTimeoutCallback(new TimeoutCallback(this, holder));
		}
	}

	public final WebView getWebView(final int index) {
		return this.webViews != null && this.webViews[index] != null ? this.webViews[index].webView
				: null;
	}

	/**
	 * Every call resets both clients before choosing one. With showToolbar set, holder 0 is used
	 * and the dialog is shown if hidden. Otherwise, including null options, holder 1 is used and
	 * the dialog is left as it is. Null options skip the timeout, spinner and keyboard settings
	 * and simply return holder 1's client.
	 */
	protected final BaseWebViewClient selectWebView(final LoadOptions options) {
		LoginWebViewClient client = null;
		if (this.webViews != null) {
			for (final WebViewHolder holder : this.webViews) {
				if (holder != null && holder.client != null) {
					holder.client.reset();
				}
			}

			// the first web view is the one shown in the dialog, the second loads without showing it
			final WebViewHolder holder = this.webViews[options != null
					&& options.showToolbar ? 0 : 1];
			if (holder != null && options != null) {
				// timeoutEnabled gives 10 * 1000 = 10000; otherwise 0 is passed.
				if (options.timeoutEnabled) {
					this.applyTimeout(holder, 10 * 1000);
				} else {
					this.applyTimeout(holder, 0);
				}

				if (options.showToolbar && !this.isShowing() && holder != null) {
					this.show();
					this.setCancelable(this.cancelable);
				}

				// Read later by LoginWebViewClient.onLoadStart to decide whether the spinner
				// appears.
				this.loadingVisible = options.showProgress;
				final boolean keyboardVisible = options.keyboardVisible;
				if (holder != null && holder.client != null) {
					holder.client.setKeyboardVisible(keyboardVisible);
				}
			}

			if (holder == null) {
				Logger.warn("JPLoginDialog", "WebView for login is not initialized");
			} else {
				client = holder.client;
			}
		}
		return client;
	}

	/**
	 * Nothing loads when no client could be chosen; the second argument is always null here.
	 */
	public final void loadUrl(final String url, final LoadOptions options) {
		final BaseWebViewClient client = this.selectWebView(options);
		if (client != null) {
			client.loadUrl(url, null);
		}
	}

	/**
	 * Releases each holder's client; the holders and web views stay in the array.
	 */
	public final void releaseWebViews() {
		if (this.webViews != null) {
			for (final WebViewHolder holder : this.webViews) {
				if (holder != null && holder.client != null) {
					holder.client.release();
				}
			}
		}
	}

	public final void clearWebHistory() {
		if (this.getWebView(0) != null) {
			this.getWebView(0).clearHistory();
		}
	}

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		// Search key events, and events that Platform flags as long presses, are consumed here and
		// never reach the dialog.
		if (keyCode == KeyEvent.KEYCODE_SEARCH
				|| Platform.shouldDisableLongPress(event)) {
			return true;
		}

		final int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// Back first steps back in the visible web view's history while the dialog is showing.
			// With no history left, a non-cancelable dialog swallows the key; otherwise the base
			// dialog handles it, which cancels the dialog and so reaches CancelHandler.
			case KeyEvent.KEYCODE_BACK:
				if (this.isShowing() && this.getWebView(0) != null
						&& this.getWebView(0).canGoBack()) {
					this.getWebView(0).goBack();
					return true;
				}
				if (!this.cancelable) {
					return true;
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		// A square display counts as landscape, since only width < height sets portrait.
		if (display.getWidth() < display.getHeight()) {
			this.portrait = true;
		} else {
			this.portrait = false;
		}

		final WebView wv = this.webViews[0].webView;

		// The Korea region fills the parent in both directions; other regions use the tablet or
		// phone size pair.
		final float[] sizes = Platform.isKoreaRegion() ? new float[] {
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT }
				: DeviceInfo.isTablet() ? largeSizes : smallSizes;
		this.setupContentView(wv, sizes);
		this.setCancelable(this.cancelable);
		// Software layer rendering is used for the visible web view only on API level 16.
		if (Build.VERSION.SDK_INT == 16) {
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// After this, any cancel of the dialog tells LoginController to cancel the login.
		this.setOnCancelListener(new CancelHandler(this));
	}
}
