/*
 * Start button of the confirmation dialog, which resumes polling and the service's download.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.DialogInterface;

class StartClickListener implements DialogInterface.OnClickListener {

	final DownloadController2 owner;
	
	StartClickListener(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.startDownload();
	}
	
}
