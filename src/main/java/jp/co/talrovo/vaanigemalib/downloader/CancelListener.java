/*
 * Forwards cancelling the download confirmation dialog, such as with the back key, to the
 * controller's cancelFromDialog.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

	final DownloadController2 owner;
	
	CancelListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.cancelFromDialog();
	}

}
