/*
 * Button of the cancelled-result dialog, which reports cancellation through the controller's
 * callbackCancel.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final DownloadController2 owner;
	
	ExitClickListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.callbackCancel();
	}
	
}
