/*
 * Forwards a press on the cancel button of the download confirmation dialog to the controller's
 * cancelFromDialog.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final DownloadController2 owner;
	
	CancelClickListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.cancelFromDialog();
	}
	
}
