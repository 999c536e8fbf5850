/*
 * Builds an in-app web panel inside a given RelativeLayout. It has a black toolbar fixed to the
 * bottom holding reload, close and icon views, a JavaScript-enabled WebView filling the space
 * above, and a progress overlay on top until a page finishes. Reload and close clicks go to
 * ReloadClickListener and CloseClickListener, and page events to PageWebViewClient; these change
 * this object's public fields directly. dismiss removes the views and drops their references, so
 * the panel is not reused afterwards.
 */
package jp.co.talrovo.kineticlib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class UpdatePanel {

	public RelativeLayout container = null; // 親Layout
	public PageListener listener = null;
	public WebView webView = null;
	public LinearLayout toolbar = null;
	public Button closeButton = null;
	public Button updateButton = null;
	public ImageView iconView = null;
	/**
	 * Non-null only while a load is showing. PageWebViewClient removes and nulls it, and
	 * ReloadClickListener recreates it.
	 */
	public LinearLayout loadingOverlay = null;
	public ProgressBar progressBar = null;

	public UpdatePanel(final Activity activity, RelativeLayout container, String url, String text, PageListener listener) {
		this.container = container;
		this.listener = listener;

		this.toolbar = new LinearLayout(activity);
		// Id 100 is the anchor the WebView's ABOVE rule refers to, so both must change together.
		toolbar.setId(100);
		// ツールバーを右寄せで表示する
		toolbar.setGravity(Gravity.RIGHT);
		toolbar.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(toolbar, toolbarParams);

		this.updateButton = new Button(activity);
		updateButton.setText("更新");
		updateButton.setTextColor(Color.WHITE);
		updateButton.setBackgroundColor(Color.BLACK);
		updateButton.setOnClickListener( new ReloadClickListener(this,activity,container) );

		LinearLayout.LayoutParams upParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Views are added left to right as reload, close, icon, and the right gravity pushes the
		// group to the right edge.
		toolbar.addView(updateButton, upParams);

		this.closeButton = new Button(activity);
		closeButton.setText(text);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.BLACK);

		closeButton.setOnClickListener( new CloseClickListener(this) );

		LinearLayout.LayoutParams flparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		toolbar.addView(closeButton, flparams);


		// アプリアイコンの設置
		this.iconView = new ImageView(activity);
		iconView.setImageResource(SdkConfig.ICON_RESOURCE_ID);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		toolbar.addView(iconView, iconParams);

		this.webView = new WebView(activity);
		this.webView.setBackgroundColor(Color.BLACK);
		WebSettings websettings = this.webView.getSettings();
		websettings.setAppCacheEnabled(true);
		// 初期設定を変更
		websettings.setJavaScriptEnabled(true);
		this.webView.setWebChromeClient(new WebChromeClient());
		this.webView.requestFocus(View.FOCUS_DOWN);

		this.webView.setWebViewClient(new PageWebViewClient(this,container));

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchoring ABOVE the toolbar keeps the page from covering the buttons.
        webParams.addRule(RelativeLayout.ABOVE,100);
        container.addView(this.webView, webParams);

		this.loadingOverlay = new LinearLayout(activity);
		loadingOverlay.setGravity(Gravity.CENTER);
		loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Added after the WebView, so it is drawn over the page until loading finishes.
		container.addView(loadingOverlay, overlayParams);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.progressBar = new ProgressBar(activity);
		loadingOverlay.addView(this.progressBar, progressParams);

		// Loading starts last, after the client and overlay exist, so onPageFinished finds the
		// overlay to remove.
		this.webView.loadUrl(url);
	}



	/**
	 * A second call does nothing, because container is null after the first.
	 */
	public void dismiss() {
		if (null != this.container) {
			// Children are cleared from the overlay and toolbar before those parents are taken off
			// the container.
			if (null != this.loadingOverlay)
				this.loadingOverlay.removeAllViews();
			if (null != this.toolbar)
				this.toolbar.removeAllViews();
			if (null != this.loadingOverlay)
				this.container.removeView(this.loadingOverlay);
			if (null != this.toolbar)
				this.container.removeView(this.toolbar);
			if (null != this.webView)
				this.container.removeView(this.webView);


			// The view references are dropped, but listener is kept, because CloseClickListener
			// calls it right after dismiss.
			this.loadingOverlay = null;
 			this.progressBar = null;
			this.closeButton = null;
			this.updateButton = null;
			this.iconView = null;
			this.toolbar = null;
			this.webView = null;
			this.container = null;

		}
	}

}
