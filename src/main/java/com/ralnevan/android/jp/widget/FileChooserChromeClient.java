package com.ralnevan.android.jp.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebChromeClient;

import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.utils.Logger;

/**
 * Lets a page's file input pick an image; the one- and two-argument overloads delegate here with
 * empty strings.
 */
public final class FileChooserChromeClient extends WebChromeClient {

	ValueCallback uploadCallback;
	static String tag = "JPUIWebChromeClient";

	public final void openFileChooser(ValueCallback uploadFile) {
		this.openFileChooser(uploadFile, "", "");
	}

	public final void openFileChooser(ValueCallback uploadFile,
			String acceptType) {
		this.openFileChooser(uploadFile, acceptType, "");
	}

	// Lets the page pick an image through the proxy activity
	public final void openFileChooser(ValueCallback uploadFile,
			String acceptType, String capture) {
		// Only the latest pending callback is kept; a second request before the result replaces
		// the first.
		uploadCallback = uploadFile;

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");

		// Request code 1 must match the check in the listener below.
		RalnevanProxyActivity.startActivityForResultViaProxy(null, i,RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING, new RalnevanProxyActivity.ActivityResultListener() {	
			
			@Override
			public void handleActivityResult(int requestCode, int resultCode,
					Intent data) {
				if(RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING == requestCode){
					if(null != uploadCallback){
						Uri result = null;
						// A cancelled or empty result still calls back with null so the page's
						// chooser is released.
						if(data != null && resultCode == Activity.RESULT_OK) {
							result = data.getData();
						}
	
						uploadCallback.onReceiveValue(result);
						// Cleared so the same callback is never answered twice.
						uploadCallback = null;
						Logger.e(tag, "mUploadFile.onReceiveValue("+result+")");
					}
				}
				
			}
		});	
	}

	/**
	 * The chooser call of current web views, handed to openFileChooser; the chosen file comes back
	 * as a one-item array, or null when none was chosen.
	 */
	@Override
	public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> files,
			FileChooserParams params) {
		openFileChooser(oneFile(files));
		return true;
	}

	/** Hands openFileChooser's file on to an onShowFileChooser callback (the dashboard's too). */
	public static ValueCallback<Uri> oneFile(final ValueCallback<Uri[]> files) {
		return new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri uri) {
				files.onReceiveValue(uri == null ? null : new Uri[] { uri });
			}
		};
	}
}
