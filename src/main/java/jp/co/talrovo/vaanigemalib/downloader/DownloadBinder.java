/*
 * Binder returned by the download service's onBind; bound clients call getService to reach that
 * service instance.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.os.Binder;

public class DownloadBinder extends Binder {
	final VAAnigemaLibDownloadService3 service;

	public DownloadBinder(VAAnigemaLibDownloadService3 service) {
		this.service = service;
	}

	public VAAnigemaLibDownloadService3 getService() {
		return service;
	}
}
