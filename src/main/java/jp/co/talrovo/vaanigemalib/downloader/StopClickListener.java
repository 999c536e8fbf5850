/*
 * Cancel button of the horizontal progress dialog, which asks the bound service to cancel the
 * download.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener {

	final DownloadController2 owner;

	StopClickListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.cancelDownload();
	}

}
