/*
 * Links the controller to the download service binding. When the connection arrives, it unwraps
 * the binder into the controller's service field and immediately starts the download with the
 * controller's configuration. A disconnect clears the field, so later polls do nothing.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DownloadServiceConnection implements ServiceConnection {

	final DownloadController2 owner;

	DownloadServiceConnection(DownloadController2 owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		owner.service = ((DownloadBinder)service).getService();
		owner.service.startDownload( owner.activityClassName, owner.title, owner.versionCode, owner.baseUrl, owner.listPath, owner.presetSource, owner.saveDirectory, null, owner.verifyExisting, owner.notificationId, owner.smallIconId );
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.service = null;
	}

}
