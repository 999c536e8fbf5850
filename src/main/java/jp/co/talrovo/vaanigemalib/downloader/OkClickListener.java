/*
 * OK button of the completion dialog, which reports success through the controller's
 * callbackSuccess.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

	final DownloadController2 owner;

	OkClickListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.callbackSuccess();
	}

}
