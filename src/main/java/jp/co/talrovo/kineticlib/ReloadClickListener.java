/*
 * Reload button handler. It shows a centred progress overlay across the container if none is
 * present, then reloads the WebView. PageWebViewClient removes the overlay once the page finishes.
 */
package jp.co.talrovo.kineticlib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

class ReloadClickListener implements View.OnClickListener{
	final UpdatePanel owner;
	private final RelativeLayout container;
	private final Activity activity;

	ReloadClickListener(UpdatePanel owner,Activity activity , RelativeLayout container) {
		this.owner = owner;
		this.activity = activity;
		this.container = container;
	}

    @Override
    public void onClick(View v){
		// An existing overlay is reused, so repeated taps before the page finishes add only one.
		if(null == this.owner.loadingOverlay){
			this.owner.loadingOverlay = new LinearLayout(activity);
			this.owner.loadingOverlay.setGravity(Gravity.CENTER);
			this.owner.loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Added as the container's last child, so it is drawn over the WebView and toolbar.
			// Its transparent background leaves the page visible around the spinner.
			container.addView(this.owner.loadingOverlay, overlayParams);
			LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.owner.progressBar = new ProgressBar(activity);
			this.owner.loadingOverlay.addView(this.owner.progressBar, progressParams);
		}

        // The reload runs on every tap, whether or not an overlay was already showing.
        this.owner.webView.reload();
    }

}
