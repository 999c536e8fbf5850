/*
 * Shows a web page in a panel docked to the bottom or right edge of a dimmed, full-window dialog,
 * with a close bar above the panel. The constructor builds the web view and its client through
 * initWebView. It also builds the close bar, a spinner dialog, and a RelativeLayout container
 * whose onMeasure re-runs layoutWebView whenever no software keyboard is detected. showUrl must be
 * called to attach the web view and close bar to the container, show the dialog and start loading.
 * The nested WebClient shares this dialog's loadingDialog, showing and cancelling it around loads,
 * and cancels the dialog on dismiss commands, login requests and Japan-region load errors.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Error;
import com.ralnevan.android.LoadingDialog;
import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.jp.widget.BankWebView;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.DeviceInfo;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;
import com.ralnevan.android.utils.UrlUtils;

public class PartialViewDialog extends Dialog {
	/**
	 * Only stored here and handed back by getDialogId.
	 */
	private int dialogId;
	/**
	 * Recomputed from the display size on every layoutWebView call; it also selects the window
	 * animation style.
	 */
	private PresentationStyle presentationStyle = null;
	private WebClient webClient = null;
	/**
	 * Package-visible so the nested client and subclasses can reach it; setWebView can replace it,
	 * but only showUrl puts it into the container.
	 */
	WebView webView = null;
	private RelativeLayout container = null;
	/**
	 * Once disableBackKey clears this, the back key is passed to default dialog handling, which
	 * does not close a non-cancelable dialog.
	 */
	private boolean backEnabled = true;
	/**
	 * Close button size in pixels, also subtracted from the panel height so the bar and panel fit
	 * together in the container.
	 */
	private int closeSize;
	private LinearLayout closeBar = null;
	/**
	 * Shared with WebClient, which shows it in onLoadStart and cancels it in onLoadReset and on
	 * Korea-region errors.
	 */
	LoadingDialog loadingDialog;

	/**
	 * The context must be an Activity, because it is cast to one to become the owner activity.
	 */
	public PartialViewDialog(final Context context, int dialogId) {
		super(context, resolveTheme(context));
		setOwnerActivity((Activity) context);
		// Not cancelable, so default back handling never closes the dialog; dispatchKeyEvent
		// handles back instead.
		setCancelable(false);
		backEnabled = true;
		// Runs after setOwnerActivity because initWebView builds the web view from
		// getOwnerActivity.
		initWebView();
		this.dialogId = dialogId;

		// getIdentifier returns 0 when the package has no drawable with this name.
		int drawableId = getContext().getResources().getIdentifier(
				"ralnevan_partialview_close", "drawable",
				getContext().getPackageName());

		ImageButton closeButton = new ImageButton(getContext());

		// 40dp converted to pixels; at density 2.0 this is 80 px.
		closeSize = (int) (40.0f * getContext()
				.getResources().getDisplayMetrics().density);
		closeButton.setImageResource(drawableId);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through cancel, so any cancel listener runs as well as dismissal.
				cancel();

			}
		});

		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setAdjustViewBounds(true);
		closeButton.setMaxHeight(closeSize);
		closeButton.setMaxWidth(closeSize);
		// Resource 0 removes the default button background, leaving only the image.
		closeButton.setBackgroundResource(0);

		ViewGroup.LayoutParams buttonParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		closeBar = new LinearLayout(getContext());
		// An empty listener makes the bar clickable, so taps on the bar are consumed here and
		// never reach the container's listener, which would cancel the dialog.
		closeBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});

		closeBar.setGravity(Gravity.RIGHT);
		closeBar.addView(closeButton, buttonParam);
		// The bar background depends on region; in any other region the bar keeps no background.
		if (Platform.isKoreaRegion()) {
			PaintDrawable background = new PaintDrawable();
			background.setShape(new RectShape());
			background
					.setShaderFactory(new ShapeDrawable.ShaderFactory() {
						@Override
						public Shader resize(int width, int height) {
							// Rebuilt on each resize: a vertical gradient down the middle of the
							// bar with three colour stops at 0%, 50% and 89% of its height, and
							// the last colour held to the bottom.
							return new LinearGradient(width / 2, 0, width / 2,
									height, new int[] { 0xFF236B99, 0xFF1B4A71,
											0xFF17375A }, new float[] { 0, .50f,
											.89f }, Shader.TileMode.CLAMP);
						}
					});
			closeBar.setBackgroundDrawable(background);
		} else if (Platform.isJapanRegion()) {
			closeBar.setBackgroundColor(0xFF242424);
		}
		closeBar.setPadding(0, 0, 0, 0);

		// Anchors the dialog window at the bottom-right corner.
		getWindow().setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		// Window features must be requested before setContentView, which comes further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getOwnerActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(metrics);
		// Density is captured here for the keyboard threshold used in onMeasure.
		final float density = metrics.density;

		this.container = new RelativeLayout(context) {
			// Kept across measure passes so that only changes between shown and hidden are logged.
			private boolean m_isSoftwareKeyboardDisplayed = false;

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = View.MeasureSpec.getSize(widthMeasureSpec);
				int height = View.MeasureSpec.getSize(heightMeasureSpec);

				Logger.verbose("PartialViewDialog", "onMeasure("
						+ widthMeasureSpec + "," + heightMeasureSpec + ")");
				Logger.verbose(
						"PartialViewDialog",
						"widthMeasureSpec:"
								+ Integer.toHexString(View.MeasureSpec
										.getMode(widthMeasureSpec)) + ":"
								+ width);
				Logger.verbose("PartialViewDialog",
						"heightMeasureSpec:"
								+ Integer.toHexString(View.MeasureSpec
										.getMode(heightMeasureSpec)) + ":"
								+ height);

				boolean isSoftwareKeyboardDisplayed = false;

				// Compares the owner activity's content area with its root view and with the
				// height offered to this container.
				View contentView = getOwnerActivity().getWindow()
						.getDecorView().findViewById(android.R.id.content);
				int rootViewHeight = contentView.getRootView()
						.getHeight();
				int contentViewHeight = contentView.getHeight();
				// A software keyboard is assumed when either height gap exceeds 125dp. For
				// example, at density 2 the threshold is 250 px; with root 1920 and content 1200
				// the gap is 720, so a keyboard is detected.
				int heightDiffWithContentView = rootViewHeight
						- contentViewHeight;
				int heightDiffWithDialog = rootViewHeight - height;

				final int heightDiffThreshold = (int) (125 * density);
				Logger.debug("PartialViewDialog",
						"isSoftwareKeyboardDisplayed: root="
								+ rootViewHeight + ", content="
								+ contentViewHeight + ", dialog=" + height);

				boolean isKeybordDisplayedContentView = heightDiffWithContentView > heightDiffThreshold;
				boolean isKeybordDisplayedDialog = heightDiffWithDialog > heightDiffThreshold;

				if (isKeybordDisplayedContentView
						|| isKeybordDisplayedDialog) {
					isSoftwareKeyboardDisplayed = true;
				}

				Logger.info("PartialViewDialog", "SoftwareKeyboard is "
						+ (isSoftwareKeyboardDisplayed ? "" : "not ")
						+ "detected!");

				// display keybord
				if (isSoftwareKeyboardDisplayed) {
					if (m_isSoftwareKeyboardDisplayed == false) {
						Logger.debug("PartialViewDialog",
								"SoftwareKeyboard is opened now!");
					}
					m_isSoftwareKeyboardDisplayed = true;
				} else {
					if (m_isSoftwareKeyboardDisplayed) {
						Logger.debug("PartialViewDialog",
								"SoftwareKeyboard is closed now!");
					}
					m_isSoftwareKeyboardDisplayed = false;
				}

				// re-layout the panel for keyboard
				if (m_isSoftwareKeyboardDisplayed) {
					Logger.info(
							"PartialViewDialog",
							"SoftwareKeyboard is detected!  So, do not update layout of pertial view at this time.");
				} else {
					layoutWebView(width, height);
				}

				// layoutWebView runs first so that this same measure pass uses the children's new
				// layout params.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};

		setContentView(container, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Dimming is always requested; fullscreen is added only when the dialog's own window
		// attributes already carry that flag.
		int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		if (this.getWindow() != null && this.getWindow().getAttributes() != null) {

			int ownerWindowFullscreenFlag = this.getWindow().getAttributes().flags
					& WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (ownerWindowFullscreenFlag != 0) {
				flags = flags
						| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
		}

		// The mask covers just these bits, so other window flags stay unchanged.
		getWindow().setFlags(flags,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND | flags);

		// 0.6 dims the owner activity behind the dialog to 60%.
		getWindow().getAttributes().dimAmount = 0.6f;

		// The window fills the screen; the panel's real size is set on the web view's layout
		// params in layoutWebView.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Non-cancelable spinner dialog; WebClient drives when it shows and hides.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(StringUtils.localize("読み込み中\n"
				+ "しばらくお待ちください"));
		loadingDialog.setCancelable(false);

		container.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		// Taps that land on the container outside the web view and close bar close the dialog.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the area around the web view closes the dialog
				Logger.info("PartialViewDialog",
						"WebView frame onClick");
				cancel();
			}
		});
	}

	/**
	 * Function that sets a specific theme if the dialog is launched from the
	 * context of a fullscreen Activity.
	 * 
	 * @param context
	 *            the context of the Activity that launches the Partial Dialog
	 * @return the id of the theme to use for the dialog
	 */
	private static int resolveTheme(Context context) {
		// Theme_Panel is the fallback when the context is not an Activity or has no window.
		int themeId = android.R.style.Theme_Panel;
		Activity activity = null;
		try {
			activity = (Activity) context;
		} catch (ClassCastException e) {
			Logger.error("PartialViewDialog",
					"Received context is not a activity.", e);
			return themeId;
		}

		if (activity.getWindow() == null) {
			Logger.warn("PartialViewDialog",
					"Parent activity is not visible.");

		} else {

			// Chooses between two app-defined styles depending on whether the launching activity's
			// window is fullscreen.
			boolean isFullscreen = ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

			if (isFullscreen) {
				Logger.info("PartialViewDialog",
						"The parent of PartialViewDialog is fullscreen.");
				// If the app lacks the named style, getIdentifier yields 0, and a Dialog given
				// theme 0 uses the default dialog theme.
				themeId = activity.getResources().getIdentifier(
						"WebView.Translucent.Fullscreen", "style",
						activity.getPackageName());
			} else {
				Logger.info("PartialViewDialog",
						"The parent of PartialViewDialog is not fullscreen.");
				themeId = activity.getResources().getIdentifier(
						"WebView.Translucent", "style",
						activity.getPackageName());
			}
		}

		return themeId;
	}

	/**
	 * Does nothing when no client is set; the timeout value and callback are passed to the client
	 * as they are.
	 */
	private void applyTimeout(int timeoutMSec) {
		if (webClient != null) {
			webClient.setTimeout(timeoutMSec);
			webClient.setTimeoutCallback(new com.ralnevan.android.jp.widget.Callback() {

				@Override
				public void onComplete() {
					// Uses an empty URL when there is no web view; the URL is only logged.
					String url = (webView != null ? webView.getUrl() : "");

					Logger.error("PartialViewDialog", "WebView is timeout!:");
					Logger.debug("PartialViewDialog",
							" in " + url);

					Error error = new Error();
					error.setCode(500);
					error.setDescription("Error.  Request timeout.");
				}
			});
		}
	}

	/**
	 * Returns this dialog once it has been shown and loading has started, or null, with nothing
	 * shown, when no client is set. options is read only in the second case and must then be
	 * non-null.
	 */
	public final Dialog showUrl(String initialUrl,
			LoadOptions options) {
		Dialog showDialog = this;
		if (webClient == null) {
			Logger.warn("PartialViewDialog",
					"No WebView client is set!");
			showDialog = null;
		} else {
			if (options.timeoutEnabled) {
				// 10000 ms, or 10 seconds, when timeouts are enabled; otherwise 0 is passed.
				applyTimeout(10000);
			} else {
				applyTimeout(0);
			}

			ViewGroup.LayoutParams larams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The web view is added before the close bar. A view that already has a parent cannot
			// be added again, so this method is meant to run once per dialog.
			container.addView(webView, larams);
			if (closeBar != null) {
				ViewGroup.LayoutParams barParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				container.addView(closeBar, barParams);
			}
			// Shown before loading starts; show itself cancels instead when the activity is
			// finishing.
			show();
			webClient.loadUrlNoListener(initialUrl);
		}
		return showDialog;
	}

	protected void initWebView() {
		// Built on the owner activity, so this call needs setOwnerActivity to have run.
		webView = new BankWebView(getOwnerActivity());
		webClient = new WebClient(this, webView);
		webView.setWebViewClient(webClient);
		return;
	}

	/**
	 * w and h are the container's measured size in pixels; values of 0 or less fall back to the
	 * visible display frame.
	 */
	public final void layoutWebView(int w, int h) {
		Display display = getOwnerActivity().getWindowManager()
				.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		boolean tablet = DeviceInfo.isTablet();

		float dpFactor = getContext().getResources().getDisplayMetrics().density;
		// Display size in dp decides the style. For example, 1080x1920 px at density 3 is 360x640
		// dp; the width is at most 400, so a phone gets the 80% bottom drawer.
		float displayWidthInDp = displayWidth / dpFactor;
		float displayHeightInDp = displayHeight / dpFactor;

		/**
		 * The panel is at most 400dp wide. If either side of the display is
		 * not larger than that, phones use a bottom drawer and tablets a
		 * right drawer fitted to the height.
		 */
		if (!tablet) {
			if (displayWidthInDp <= 400 || displayHeightInDp <= 400) {
				presentationStyle = PresentationStyle.DrawerDockBottom80per;

			} else {
				presentationStyle = PresentationStyle.DrawerDockRightHighDef;
			}
		} else {
			if (displayWidthInDp <= 400 || displayHeightInDp <= 400) {
				presentationStyle = PresentationStyle.DrawerDockRightLowDef;
			} else {
				presentationStyle = PresentationStyle.DrawerDockRightHighDef;
			}
		}

		if (presentationStyle != null && webView != null) {
			Logger.debug("PartialViewDialog",
					"Fixing layout for " + presentationStyle);
			// Measure specs can carry a size of 0, so the window's visible frame is used instead.
			if (w <= 0 || h <= 0) {
				Rect r = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				w = r.width();
				h = r.height();
			}

			int widthInPixels = -1;
			int heightInPixels = -1;
			int maxCloseWidth = -1;
			int positionRule = 0;
			String positionDescription = "";
			RelativeLayout.LayoutParams layoutParams = null;

			switch (presentationStyle) {
			case DrawerDockRightHighDef:
				DisplayMetrics metrics = new DisplayMetrics();
				float factor = getContext().getResources().getDisplayMetrics().density;
				display.getMetrics(metrics);

				// Panel width is capped at 400dp. At density 2 with w 1600 it is 800 px, and its
				// height is the container height less the close bar.
				heightInPixels = h - (closeBar == null ? 0 : closeSize);
				widthInPixels = (int) Math.min(400 * factor, w);

				positionRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				positionDescription = "align parent right";

				maxCloseWidth = widthInPixels;

				layoutParams = new RelativeLayout.LayoutParams(widthInPixels,
						heightInPixels);
				break;
			case DrawerDockRightLowDef:
				DisplayMetrics mm = new DisplayMetrics();
				display.getMetrics(mm);

				// Width equals the container height, so the panel is as wide as the container is
				// tall.
				widthInPixels = h;
				heightInPixels = h - (closeBar == null ? 0 : closeSize);

				positionRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				positionDescription = "align parent right";
				maxCloseWidth = h;
				layoutParams = new RelativeLayout.LayoutParams(widthInPixels,
						heightInPixels);
				break;
			case DrawerDockBottom80per:
				widthInPixels = -1;
				// Full width, with height at 80% of h less the bar. For example, h 1000 and
				// closeSize 80 give 720 px.
				heightInPixels = (int) (0.8f * h
						- (closeBar == null ? 0 : closeSize));

				positionRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
				positionDescription = "align parent bottom";
				maxCloseWidth = -1;
				layoutParams = new RelativeLayout.LayoutParams(widthInPixels,
						heightInPixels);
				break;
			// Reached only by a style without its own case; each of the three current values has
			// one.
			default:
				widthInPixels = -1;
				heightInPixels = -1;

				positionRule = RelativeLayout.CENTER_IN_PARENT;
				positionDescription = "center in parent";
				maxCloseWidth = -1;
				layoutParams = new RelativeLayout.LayoutParams(widthInPixels,
						heightInPixels);
				break;
			}

			Logger.info(
					"PartialViewDialog",
					String.format(
							"Positioning WebView at [%4d x %4d]\n                within [%4d x %4d], %s",
							widthInPixels, heightInPixels, w, h,
							positionDescription));

			// ALIGN_PARENT_BOTTOM is added for every style, so right-docked panels also sit at the
			// bottom edge.
			layoutParams.addRule(positionRule, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			layoutParams.alignWithParent = true;

			// The animation is looked up by the style name from PresentationStyle; a missing style
			// resolves to 0.
			getWindow().setWindowAnimations(
					getOwnerActivity().getResources().getIdentifier(
							presentationStyle.getAnimations(), "style",
							getOwnerActivity().getPackageName()));
			webView.setLayoutParams(layoutParams);
			// Id 1 is the anchor for the close bar's ABOVE and ALIGN_RIGHT rules below.
			webView.setId(1);

			// The bar matches the panel width for right drawers and uses -1 (MATCH_PARENT) for the
			// bottom drawer.
			RelativeLayout.LayoutParams closeBarLayoutParams = new RelativeLayout.LayoutParams(
					maxCloseWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

			closeBarLayoutParams.addRule(RelativeLayout.ABOVE,
					webView.getId());

			closeBarLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
			if (closeBar != null) {
				closeBar.setLayoutParams(closeBarLayoutParams);
				closeBar.setMinimumHeight(maxCloseWidth);

			}

		}
	}

	/**
	 * Rewires the existing client to the new view but does not add the view to the container;
	 * showUrl does that.
	 */
	protected final void setWebView(BankWebView v) {
		this.webView = v;
		if (webClient != null) {
			this.webView.setWebViewClient(webClient);
		}

		return;
	}

	/**
	 * Attaches the new client to the current web view, if there is one.
	 */
	protected final void setWebClient(WebClient client) {
		this.webClient = client;
		if (webView != null) {
			this.webView.setWebViewClient(webClient);
		}
		return;
	}

	protected final int getDialogId() {
		return dialogId;
	}

	public final void disableBackKey() {
		backEnabled = false;
	}

	/**
	 * Long presses that the platform says to suppress are consumed. Back is acted on at key-up: it
	 * moves back in the web history, or cancels the dialog when there is no history.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (Platform.shouldSuppressLongPress(event)) {
			return true;
		}

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& backEnabled && webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				cancel();
			}

			return true;
		} else {
			// Other keys, and back while disabled, go to default handling, which does not cancel
			// this non-cancelable dialog.
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void show() {
		// A dialog built with a theme wraps its context, so the base context is checked to get the
		// launching Activity.
		Context context = ((ContextWrapper) getContext()).getBaseContext();
		if (!(context instanceof Activity)) {
			throw new IllegalStateException("Context type is not Activity");
		}

		Activity activity = (Activity) context;
		// A finishing activity gets a cancel in place of a shown window.
		if (activity != null && !activity.isFinishing()) {
			super.show();
		} else {
			cancel();
		}
	}

	/**
	 * Each style carries the name of a window animation style resource; both right-docked styles
	 * share one animation.
	 */
	public enum PresentationStyle {
		DrawerDockRightLowDef("switchBackDialogAnimationNoFade"), DrawerDockRightHighDef(
				"switchBackDialogAnimationNoFade"), DrawerDockBottom80per(
				"bottomDrawerDialogAnimationNoFade");
		String animations;

		private PresentationStyle(String animations) {
			this.animations = animations;
		}

		public final String getAnimations() {
			return animations;
		}

	}

	// Web view client of the partial view; most account commands are not supported here
	public static class WebClient extends BaseWebViewClient {
		/**
		 * The owning dialog, which this client cancels and whose loadingDialog it shows and hides.
		 */
		final PartialViewDialog dialog;
		/**
		 * Set when an error page is shown with no earlier page; the next finished load then clears
		 * history, so back cancels the dialog instead of leaving the error page.
		 */
		private boolean clearPending = false;

		public WebClient(PartialViewDialog dialog, WebView view) {
			super(view);
			this.dialog = dialog;
		}

		/**
		 * Cancels instead of dismissing so cancel listeners also run.
		 */
		final void dismissOnError() {
			dialog.cancel();
		}

		@Override
		protected final void onNotificationUpdate(int width, int height) {
		}

		@Override
		protected void handleNgcoreCommand(WebView view, String url, Bundle bun)
				throws SDKException {

			// The base handling runs first; the dismiss prefix then also closes the dialog.
			super.handleNgcoreCommand(view, url, bun);

			if (url.startsWith("ngcore:///dismiss_window")) {
				dialog.cancel();
			}
		}

		@Override
		protected final void onSessionCallback(String url) throws SDKException {
			// Only whether the please_login key is present matters, not its value.
			Bundle params = UrlUtils.parseUrlToBundle(url);

			if (params.containsKey("please_login")) {
				Logger.debug("PartialViewDialog",
						"please_login received");
				// Login is requested before the dialog is cancelled.
				LoginController.getInstance().requestLogin();
				dialog.cancel();
			}
		}

		/**
		 * This callback and the logout, purchase and login-out callbacks below only log a warning
		 * and the command at debug level; the partial view acts on none of them.
		 */
		@Override
		protected final void onOauthCallback(String command) {
			Logger.warn("PartialViewDialog",
					"Cannot handle token update command:");
			Logger.debug("PartialViewDialog", "command=" + command);
		}

		@Override
		protected final void onLoadStart() {
			// Shows the shared spinner; onLoadReset or an error cancels it.
			dialog.loadingDialog.show();
		}

		@Override
		protected final void onLoginSession(String command) {
			Logger.warn("PartialViewDialog",
					"Cannot handle SSO login command:");
			Logger.debug("PartialViewDialog", "command=" + command);
		}

		@Override
		protected final void onLoadReset() {
			dialog.loadingDialog.cancel();
		}

		@Override
		protected final void onLoginCancel(String command) {
			Logger.warn("PartialViewDialog",
					"Cannot handle login cancel command:");
			Logger.debug("PartialViewDialog", "command=" + command);
		}

		@Override
		protected final void onLogout(String command) {
			Logger.warn("PartialViewDialog", "Cannot handle logout command:");
			Logger.debug("PartialViewDialog", "command=" + command);
		}

		@Override
		protected final void onIabPurchase(String command) {
			Logger.warn("PartialViewDialog",
					"Cannot handle in-app billing command:");
			Logger.debug("PartialViewDialog", "command=" + command);
		}

		@Override
		protected final void onTstorePurchase(String command) {
			Logger.warn("PartialViewDialog",
					"Cannot handle T Store purchase command:");
			Logger.debug("PartialViewDialog", "command=" + command);
		}

		@Override
		protected final void onOllehPurchase(String command) {
			Logger.warn("PartialViewDialog",
					"Cannot handle Olleh purchase command:");
			Logger.debug("PartialViewDialog", "command=" + command);
		}

		@Override
		protected final void handleMailtoLink(String command) {
			// Sends the mailto URI as a SENDTO intent through the proxy activity, started from the
			// current activity in ActivityStorage.
			Intent intent = new Intent("android.intent.action.SENDTO",
					Uri.parse(command));
			RalnevanProxyActivity.startActivityViaProxy(
					ActivityStorage.getInstance().getCurrentActivity(), intent);
		}

		@Override
		protected final void onLoginSdkOut(String command) {
			Logger.warn("PartialViewDialog",
					"Cannnot handle login sdk out command:" + command);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// History is cleared only after the page after the error has finished, then the flag
			// is reset for the next error.
			if (clearPending) {
				view.clearHistory();
				clearPending = false;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			Logger.info("PartialViewDialog", "onReceivedError" + errorCode
					+ ":" + description);
			Logger.debug("PartialViewDialog", " in "
					+ failingUrl);
			// Base handling runs before the region handling; outside Korea and Japan nothing more
			// happens.
			super.onReceivedError(view, errorCode, description, failingUrl);

			if (Platform.isKoreaRegion()) {
				// Stops the failed load and steps back when history allows; with no history,
				// clearPending is set so history is cleared once the next page finishes.
				view.stopLoading();
				if (view.canGoBack()) {
					view.goBack();
				} else {
					clearPending = true;
				}

				// Self-contained error page with an embedded image, so it can show without a
				// network.
				String retryHtml = "<!DOCTYPE html>"
						+ "<html>"
						+ "<head>"
						+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />"
						+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
						+ "<meta http-equiv=\"Cache-Control\" content=\"max-age=0\">"
						+ "<title>다음 모바게</title>"
						+ "</head>"
						+ "<body>"

						+ "<div style=\"width:300px; margin:0 auto; padding:96px 0px 0\">"
						+ "<div style=\" background-color:#000; color:#FFF; border:solid 3px #acacac\">"
						+ "<p style=\"border-bottom:solid 1px #3c3c3c; text-align:center;padding:8px 0;margin:0;background: -webkit-gradient(linear, left top, left bottom, from(#2f312e), color-stop(0.3, #262725), color-stop(0.5, #212220), color-stop(0.9, #171717), to(#303030));text-shadow:-2px -2px 3px rgba(0,0,0,0.5); font-weight:bold;color:#c8c8c8;\">네트워크 에러</p>"
						+ "<div style=\" padding:22px 17px;\">"
						+ "<p style=\" text-align:center; margin:0;\">"
						+ "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAGwAAABjCAYAAAB+MOUYAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDoxMTc4Mjk0MTJBMUZFMjExQkNBQUY0Mzc0MzkxREREQiIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo2MkU0NTNBNjFGNDQxMUUyQjczMDhCOTAzQTRBMTUzMiIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo2MkU0NTNBNTFGNDQxMUUyQjczMDhCOTAzQTRBMTUzMiIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M1LjEgV2luZG93cyI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjE4NzgyOTQxMkExRkUyMTFCQ0FBRjQzNzQzOTFERERCIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjExNzgyOTQxMkExRkUyMTFCQ0FBRjQzNzQzOTFERERCIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jNok9wAAGONJREFUeNrsXVtTW0e2bm1tiftdV0CATTwnnoqdh8yp5OQleT2TtzOV9/yyvMx5OPOUx1QleUtVpspTlfjEdojvNjiAAHMHYxDSrK+9lli0WrIASUCiXdUlgS57q79ea33r69W9I6VSyVziI0INPyBw/idHiZv++1If4SUHK8JgRdXfLmBFbvL8UgMX/g6ACvkx6gAnABWoHfJjkZ8XLyto4SUDSh5DbjFqcWqd/Biq3wRADqjtc3vNjwUFXrENWPOOkrKiGIOE1k2tlx87+LUIWxIAekVtl9oOP+7x9xWqxLk2YA20MHGBAKqHWh+1AWqD/NjjAAZwtqmtU9tQLtMo0A7bFtY8sKJsRd0M0Ai1BLUU/y0AhmxRGwzYCn8uqhhl0SEkbcCaAFhMgQWgstTGqCX39/enX7x4cW1lZWW4WCyGPT09W5lMZiGZTN6n1+epdfHvjThkpHSZ3GJ4ycDq5Hg1RC1DbRxtbW3t/Vu3bv1nPp/vCoLAoBUKhXQ8Hn/n+vXrV27evPnPSCQSU2AdcCt6qH8bsAZQ+JBZIGJUv7Ku8d3d/T//8MMP/7W6uhrr7u42BIz9YEdHhzk4ODC3b98eJwA/vnHjxqFijq+5CXCHl4UxBpfgGjXR6GWCkWTAcvfv3/8zWdgxsOQgCzOdnZ3ml19+GSNA/4P+NcqWOcLA9zixLdIG7OwWFnKn9iiiYd0hgTD55MmTLEDx5gGlkgnD0FBMM3fu3LnKLhSgpdmt9nFsi3sYZBuwU1ybJMdd3LnDzAjR6cm7d+9Ow+25luUesLTFxcWB58+fTzJJybCVDrDVdvK5gjZgp7esoIp1wRUmZ2dnc/Pz8/3RaLTCqmBRPmsj15gjgBMMeIoHQL9jZdE2YGdjhmJdQ2wVycPDw8TMzMw4PVpGKAeAggsE4XBBw/8p1nU+ePAgx9+VZfIyoGJZjPskaAN2Nho/yJ0LV5Z4+PBhbmlpqRvA6AMADg4OmmvXrlkg8Xf5S8ltotFnM9vb2xmVcI8o0OIXnTkHF9QVRrnzetllCdFIEo3P/vrrr+OISzp2waLgHrPZrJmcnDSJROIYYBLLtra2YuQaJ9haRxk4TUBiFzmeXVTAxBVKkizWlUZn7+zsxOiosK5kMmmBAhHJ5XIWIBc0MEpilqnl5eVR9b0Sy7ovOs2/iIBJztWtmCGsIfHy5cvUs2fP0nCFeqZc6DssC1YGwIaGhszo6GhFLIOrpPdH7t27N0GPCab4CQ/NbwNWx7WIK+x0iAaoeIJo/BSBEXFpfKFQMBMTExYkbVFTU1Omp6fH6xrz+Txo/hh/f5oHxiDHsk5FQCJtwGrnXSJBCVhWmSDLyi0sLAzAkvQBawIoAAxAiuXBsvD/q1ev2udu7QrT/Im9vT0ZEGkPzQ8vGmgXBTA9dSJ64RB3Yub169dJyEvoeJfG44ArBDgAz83HQEJGRkbM/v7+8ROS6ySa33H//v1JPpfEtEG27o6LSD4uwsXoJLnTSZKthEQkYYziVxdcmesKBwYGLCh47h74H8gJXCMsU7tGAA/QHj9+nNrY2Mjy+VIOAYmb43Nof3jANI0XotGvwEoSI8wQjR8F0XBpPEC4cuWKlw3KActKpVImnU5XvAdgUpoQIk1QjFFLVt0XTWcMLsg1xB0anxIJamZmZoI6Ne7GLgAmQGhX6JOk8N7p6WnT29tbjeYnFxcXx1TMFNfY7eiMkT86YFFTOdclND61tLSUpc7MuDQeAKCjYV1vE34lR+vr67M03yUfHBMjFCMn6X0pBizFA6dfJdPRPzpggbKuTidJzlLHDoHFIQ75aDziFuJXNVfoHgB5fHzcWpmOdwAQrpEGR9/Tp0/Hq0hWHRfFys4LMK0Xdnj0whHqvAlyU/2uoiE0Hp0vHV4vYLBK0H/3MzIgHjx4ME4036fmuxOdfyjAXL2wS7lC65JevXqVILpdQePR0WiQneDiasWuarFsbGzMSlgEzLHXWc2Pk1VPOTR/yBzNmcXNOav5wTmeN1SKhliXpdePHj2aWllZ6XTVeACEnApWot0aLASW2NXVZa0PDc/xP+1O4T6F5uO7XTUfNJ8sO726uppVBMTVGc/VNQbndE5Jkt2Z5OT29naaAMu4OResQ+dUAEziD+ISwFxYWMD0CVybefHihbUigKdJCyXh1sIQA6vQ/IBofk5dk9YZtWR1Lkd4Tu7QpfGi5yXA1sglhq51ATCwPFB5KQuQicrvv//ekAu1IK2+fGmKBA4ICVwnAP7oo49MP7nQ7Z0d+zkABSulZNyCqmetYZmzs7MJYqBjBCqKUaVqeMu8KfuW+nxZWFH6PQMmNF6qdweVwpDN5/Ojz58/T7nWBesAOOhkbQ2UVJuvvvrK/Pjjj3iT6SVQhoeHTUAAABRKCQxZi3lIFvc/f/ubBRsA4bX+/n4bz8iavQQEQjO9f43A3KQ/17gBQFlUcS6rYIIWgyVzXa4aPwoaj07y0XioFehcUePl9e+++87cunXLEpAUJdB4fZDaMLU0gTM1OWmuUq62kM+bb775Bu7OSAIuBASf9blGiqE9BKbQ/DRfp1bzw/PIzYIWukJdstarrMsGduiFlAv1+NR4cW/CEuHC4M7u3b1r41cfxSm8B0AN0iPKBPD3AFkRAARo6+vrZmF+vgw2QEJ8g8v0qflcTjAGxsqAVSvaCX6PgLkVUHpiEnXxoPE5dFo1NV7TeHQmkRPrixBz+ggYuLgeAg+5Fiwk5Ab32tPdbUGEpZbUhCasOZPJ2OamCBg4GxsbKCcQNV+Yo0tAWgpa0KJzaFeok2Sb61CcmSIq3eESDXSoMDqwOx3TAAzej0dU/eLRkgfMiUnOJtZCgwDvBbglj5qPAeEKyELzUU5A1zamk3qVTLdcGA5a5Aqjjl4oanxqc3NzlFzPqKtoCI0H0cCj7kwhIXGygpA6FdYQqMlLX9KM193CHTzHQABREZqvvwPnpdcDiq2w/pSKZWJl3a22slZZmGtdwgwxMZlDp7ixC50HV4VE2a3uBZi9FH8i7D4jdVA1OMLOrq6qgIKAwErdGhD8j9KF4fn5ebc07lyS6WYD5q6Y1CVrmcXFxfTc3FzSR+PxP1gXF81Umi79HwAg56pn2Qms0a0S1q4RJKWazojP3bt3DwxW1I+kozO2zDUGTf5un15oaTxZ0Ai5mivV1HjUYtRS4/EZuDLkX0Ikqk21wGq6ySLR8bXcJpgozunOXsP6KY51o4DVHK2ckTmz3lbS/GYBFnGSZHflCab9c9VoPBgfVI23qfGdZIXlWvq3qPaurugeGBhwf5joxPt89flQ87e2tvScmavmN901NhMwkaC6HTU+tbe3lyZmmLUXUIXGg/lVU+MBEjoVdN5+7i1g2akVIinRKu5VgwZWiuaj+QRWlK57gi1LW5kL2KWysEgNGl+ujadEttNH40EyQDbcKievhYGms0u0QNQAIwaGGNT+ubK4AjPZuDbfjMDTp09HlpeXx3kACs13a/OjlwUwd5mQXu1vaTwlo6OUJFcswpOpD3SWLMKreSLqQAi6sK5DAIb314hhyMFqxTAtgyE2+qqGcV30epSYLVbOpBUBGTT+SqvIZQBME40+x7pSKJEmGh91GZuuIaxnYtKOeBXDSm98ZXWVm84XBPX9XFgWBo6P9AD43377bYiovqszSqVVU11jswDTRKM814Vchn7oiK+oBh0BXa+eoho5bBUU3Ja4xCqftYSiTgvT1yNlCBW5Cn3PzMxMjqzNrbLSK2Cakkw38gs1K3QnJsdo1GIR3iQ6o1ptvK8OvtYBFwXXWoBCUeU9slAirBMs1+KhQfpoPsXgLmKNE4r5+kBruFsMGmhZetrfJRpDjx8/nsjn8z2uKxQ1HkpDpIa85AMCMQ9TKgdsZT6XaHMwYpxIxN8WF12rhCcAY61G8+k3jTLNz5rqVcORRoIWNBAsPe3fr+SnzM7OTppGY00aDxd00qIafJcVbQmwYo2EOAatMXpy4ibyGIpVtfgseR1oPhGQKzw4fUU7Da9nDBr4PTFTWRtvrevRo0eg8R2+ohoswAMjOwlYGgjMMsMlFmu4tjidFx18EgsTwGRAwV27rhHf+fz585GlpaVRti7ZTsLVGRtmZUEDXaGPxifX1tayWFfsq9GAVUn17kk70wZNAqwLdR0oyHGUdjeGRaOnS40wkEDz4bJlAlXHMqxXQ8GrUvNTpnJxYHhRABOy4dtLw+YoEE3pR0VrqfG+lSf1kAJ8p53YhIV5Zo1FBbFTMaewME2KoDNCMvOp+cR+B2dnZ8fV79YKSENr84MzWperxg8o15CZm5sbo5xlGK5DdybAAhHwqeMnuniKYSHIBABzRr8ysXIMO+25LHEhbyBW5qP5NDAnsY7No+Y3dAVMcMbP+vbSsAWh9CMHUd9XjcYjbsE6TjvqxdUBeCtjcUe658LgkBh2EsAi6jwYEDhHkuKt0Hx9HgC2sbHRwWr+iJKsGm5lwRmsK1KFxoMNDhIrnFxeXu52XSF+OKi4Lqo57WFnnsnC4qz7lTyvozNjYf3VfBYIlrvAPgsUwwA6vt+W2tF125jr2QOEaX7So+Z3NUrND04Jlks0+pUrTGMRHgE26qPx+FsWi5+UGfpYHApsoCnu47scaxWVHuSmnoS8JCBxcz9jS8XJypBQH3gYI2g+YrY5qs0X0HRtfrTVgGmi4W6JZ10BucJJovExnxoPouEW1ZzFwlAZZWs+JBfzrP8Cm6wW38AuxZIsSFwCHvG4Vzvg6H/jKCegQeCj+c+ePUswzRemrF1j/Kw0PzildblzXeV9oFZXVzNPnjxJu2o8fiwAzLFLacQdKex38gII1yXazkY5N10HrKzESojEJAADiym4DLOGlonvxGcQezOUTPtoPlkl9gDJsXWlnGT6zIsDTwOYO+0vYGVZjZ/CRbt5D9xLmqtzz+oK3eRZimcCYY5ghPT36709s0+WXGLrLqiYdFqyI78lS54ChMdH8xcWFgYpoRa5Su8BohWQU8Wy4BTv18uEBvTUCeUiWbrYoYr1yFxHKNbVqAPf283LitY3Nsz65ibWeJmXKyu2Mngpn7f19zG12qUh5+U9QHStvysOg+YrNT/tofmnWmcWnhAsTeOPWRd1yDCvEz6mKqCTbFHNlSu2NO01L6TzAqf/V0Mb1HQ7pIGwSUDRYLHkAgAK0ZFCUZGlGnljIHwf6veJCZuXq6vHmCh+P2bUUc1848aNdfY+WEyBFTBYUIFOwJS6bBBdajRgvi3x+hy9cIJGdadvLw3kLvD51iVhMUMj3CFcE3XaEAEEWr+zvW1ZIjpL5r1E0QeQsLRGHpLfYc5sbX3duKtF8Rzr3CYnJxf7+/vX2T1uMGBYtgTWdWhOuGQpOKF1aaJRnm3d3d3NYNo/6szqyo/I0Y9C8JfYVWpA024R7gkDpeDQcFyPTJaWGnRe3WQTsnQy6WWMNEhCzAGyOxw1R1XDmoCcaHY6rBMs3zIhSZJT2EuDcpB4l6qsRSdJFdLI8LB1hW8rlDmVOEuJ+Ah1GmafkZTLvolS6i3LiUrFxu9yfsjngGoDtwjQdDjAIELRDuWd40S4Nri/8Ig1Z7vm+DqzYiMszLf3rk6SsSVelkw/7eZcUr1rp9lZjW/GKEenxcl69TLakpKpLNVu0rnR9pnmgwG7cTL6ZmFhQARknPcASXnU/BNtW1svYNWKaqDGT9CFRtwCF1w4gnKf1F0IkWhwA03HOWQCVGoWRZaylB+usgnnlgYLHs1mrWv20Xzs6D03Nzeqwoi7B0jdND84hXWVN4WkXGOULmbQJRpSRQtFo1zVxCO/0Q1WhXxI6gj1KC8D1sTzi+tHH4yRa/SxX1g5Yhm57FpVw3Ul02GdYOlpf1sbj6kEKaqpKFmjH4ERJ53YzPtsivKAjgK9h+Qlu5IivgDMsybK9YrGmNtboRwQrDGspPkdqBq+efPmGoOGx21zdE+zfUXxS6chHRowdxGepfHV9tJAUQ1EUrC2wyZ3lJzjv//6V7P36pUtGZCSbHRajBfqFZt8c1bMemOSNEMDdYMGjkvzAShoPiXbS5TmIB97yeRj26H5Vpg5KWBBlZlkWNcIthF/+PBhuhqNRwCWUd7sQxR1SlDLpQbaoq2gW2zNfXCg4GNWGnknLE2HCt4DJIpk+sMPP8wzY1xXoMHS5MY9QTXWGL5FL+x2aLwlGjgpaDzcjZv9Iy8p64UtuOVwSUnfncwWhQjskXssCBFpAWBSbg6dkfqngubDGz179myYkunxTCazqWj+lofme11j+BZX6CbJ2D58DDS+y1nNKGo8YhdynuJha+5UKNLT48ePEdhtPgRwMMrfmZ421/70JxMly6tncUUjDojNyAkxO72wuFhmrRLL6DoCrDpNJBIvaXDBslaVlb02lbfHKtUCTN9qV+uFsiUeblBjabw75Y7nSJC7PPNEzTpAo1cJoP/7xz/Mzz//bOUpIR2wNryOEjVsqgLwIE+14kbj+P3YxGWTrAznFCuTxfTYbJoY9vj09LRs2iKuUWKZvpVxVQtzq3f1dq4ppvHjS0tLAy5YsrXdMLEku4S1BZ2Ca1hdWzNffvmlufWvf5kuOj/iB9y0XB+sCjvd/O/f/26++OILM0pJPIhJsw8rSpNrBmvc2d310nwKK+O5XG6J4hxc4gpbmhAQvT1SsRpgviWuAtYY9tLA3rjaxDVgqN0DS7LW1QLAcAVff/21+emnn0yCOgZuqJcTaAR7GdWIpVDUv/32W/P5559bMFvhAey6aewfQtcE1qhpPp5TCgKaP0k0X6v5WhiWeGY0aKECK2L8FVCg8YM0IqagxvtoPEb2MG8rVGwBIwNtx/zX7du3rWXj/BjNyMcELFE70GB12AlniYBDctsKDxBRVraFTWA8A53ibppcdprSoA2m+VuKMe4rt1gmILq+IOYkyWW9kH6spfGg7L6drXFR0TdVsC2JXZQ72CQZLBC1FQNEMEAyMJh8a8AEwFfYGOyMlVonYa+g+VjWC+8DK9d7keA5pUco2pn8+OOPlx2aL8n0gXFuqCoW5t5nUmaS7Z4UWFaDqQIfjcfF9LFS3qqjyNIXFqXDWnp5ekVUep8KYefF6DOlBk9k1gSNrQppDgYYUozAoflzc3Mj2NGbaP46G8i6wxqFgNjtSEJTvTbe1iPgLkDYpdOl8aLGYzOuYotcYfncdC6Utr377rvm/oMHVs2oup8H73YDLzCAqRbojYeHLR1cqJ20yfTycoXl49pgZcQqV+g3bLJrXGf3KFYmBKQ8eRZ1rMvOJBMIiTt37kzJD3cBQ+zArOuBqOEtPADQJ59+agP6K2J+KA3wXaNoitevXzcxXGsLPYFWQOAakUzDE+nrhJXl83m7o7ei+Wse12hzM5cZ6hrDxJMnT0DjK+8zqSYHYVm2MZ1vVcM8VCKZNJ999pldsoSRCmaGDkET5R47vH3wl7+YZDptP9Pq6yyy6oJKLsRanxcQNZ9r85Om+v4fZZcYcyxsmH70EO4X6aXx2KKVRoxUI53LQdfwinIcuLpPP/nEaneolMIoxoF4a2e76XVbf0+Eo1hjp4FWxDN4AVyLTqbFW+DOgaD577//fl5NcEpd/o4w+dAc3XpX7wfVTzT+ndXV1bjvewacVIo3i6VzvBs8YifTZ8y92d1zBBApGuUEuqSAPq8DVoYwAheuDUFq88ktZonmZyjevTBHu8Udq2MMzfG7M8AtdqE2HoWQLo2XWVycNOLcFPS8jhIH9stwFHjdNELJBuWR2sq4Nj9CudnVDz74YMYBK9SAaUnK1n4TM0TuFbjWJfQYe+fueiSX9vF2txiouTp3KRZeI7c+SLFsiICNmaOy7vJstE6cy42YVYdvlzWRXPbPgWn9ng7tCl2av7e3F6MGRamojOmYlihOXWSQA0J/r9quMT4S0j4aGOfCsEBebM8cFZkeqwwOzNGU9AFn1rsU9JZOem+T9tGAfO1NYeoakbrfWEusUO1lKrrAL4I+7tKHHl69enVW8pn20fwDN0AAZ6B+/9W8mW6ROvx9LQCHbHavOaveYllk+b333vsnfUkH1nohbwjDsN2rTSIisoc+5WD30un0/5s3ZQMbSukoS1MR+oDQeb2/BhakYRuDCaL3NxcWFnLb29vdjj8ttbv79LxDQhIRjRKFn03Kv+5Tov8z/W+e2hy1F2xpUg5ngQNgMq2ib8db3meDgUyTf00QDY0T4XAXVrcZSP0po35eoL4/JM+1Q6Atwquxd8tzk78FLFu3GKoYtqc6v8hucosBWyLm4t51NdoG61SHEIgD7vMdBmWTAdLi7ytfDCtxHNvX4gF/4S5/SZcCS7ZIDdp9f2pL032+x8BsK/B0RfCBcSYw5cPuCBAisskuM640rWjbJZ7JJRZ13svASS3HnnKBBTcXiyi5XwOhRWH9KMpItN3/Z3aLJZUcHyjw5HnBeJbURpz5GS1RBQrEQLVI2x02DDDtHoueVsHGIzXqGzR4pu0Cm+omfauBvcD8W4ABANVuVUF8yKHyAAAAAElFTkSuQmCC\" width=\"54\" height=\"49\" >"
						+ "</p>"
						+ "<p style=\"margin-bottom:0; line-height:1.5;\">네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.</p>"
						+ "</div>" + "</div>" + "</div>" + "</body>" + "</html>";

				// The failing URL is passed as the history URL, and the base URL is null.
				view.loadDataWithBaseURL(null, retryHtml, "text/html", "UTF-8",
						failingUrl);

				// The spinner is cancelled here because the failed load will not cancel it.
				dialog.loadingDialog.cancel();

			} else if (Platform.isJapanRegion()) {
				// In the Japan region the error closes the dialog through dismissOnError.
				Logger.debug("PartialViewDialog", "errorCode: " + errorCode);

				// Japan region: the dialog is closed instead of showing a retry page. Other regions
				// only log the error.
				dismissOnError();
			}
		}
	}
}
