/*
 * Button of the insufficient-space dialog, which reports failure through the controller's
 * callbackFailure.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class ReturnClickListener implements DialogInterface.OnClickListener {

	final DownloadController2 owner;
	
	ReturnClickListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.callbackFailure();
	}
	
}
