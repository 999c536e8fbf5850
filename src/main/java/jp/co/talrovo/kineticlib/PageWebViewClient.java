package jp.co.talrovo.kineticlib;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class PageWebViewClient extends WebViewClient {
	final UpdatePanel owner;
	private final RelativeLayout container;

	PageWebViewClient(UpdatePanel owner, RelativeLayout container) {
		super();
		this.owner = owner;
		this.container = container;
	}

    @Override
    public void onPageFinished(WebView view, String url) {
    	// Also runs after a reload, since ReloadClickListener recreates the overlay. The null
    	// checks make later finishes with no overlay do nothing.
    	if(null != container && null != this.owner.loadingOverlay){
    		this.container.removeView(this.owner.loadingOverlay);
    		this.owner.loadingOverlay = null;
    	}
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean nativeExists = false;
        // native:// で始まるURLはリスナーへ渡す
        if(url.startsWith("native://")) {
        	nativeExists = true;
            this.owner.listener.onNativeCall(url);
        }
    	return nativeExists;
    }
}
