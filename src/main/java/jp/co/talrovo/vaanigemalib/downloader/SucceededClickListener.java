/*
 * Button of the offset-21 error dialog, which reports failure through the controller's
 * callbackFailure.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class SucceededClickListener implements DialogInterface.OnClickListener {

	final DownloadController2 owner;
	
	SucceededClickListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.callbackFailure();
	}
	
}
