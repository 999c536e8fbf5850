/*
 * Runs a download task inside a bound service, shows a foreground notification while it works, and
 * exposes its progress and outcome through getters. startDownload stores the notification
 * settings, posts the notification, cancels any earlier task and starts a new one whose callbacks
 * go through listenerFor. Each outcome callback stores a status code and drops the task, after
 * which getStatus reports that stored code instead of the task's state. downloadGeneration is the
 * shared counter that lets only the newest task's callbacks reach the service.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import jp.co.talrovo.VAMarketLib.VAMarketLogger;
import jp.co.talrovo.VAMarketLib.VAMarketResources;

public class VAMarketDownloadService3 extends Service implements DownloadListener {
	private IBinder binder = new DownloadBinder(this);
	private DownloadTask downloadTask = null;
	/**
	 * Bumped once per startDownload; each wrapped listener keeps the value that was current when
	 * its task was created.
	 */
	private int downloadGeneration = 0;
	/**
	 * Holds the last outcome code (4 succeeded, 5 failed, 6 cancelled, 7 not needed), or 0 after a
	 * start; getStatus reads it only when no task is held.
	 */
	private int status = 0;
	private String errorMessage = null;
	private String targetClassName = null;
	private String notificationTitle = null;
	private int notificationId = 0;
	private int notificationIcon = 0;
	
	private void logMessage(String message) {
        VAMarketLogger.log("[VAMarketDownloadService3]", message);
    }

	/**
	 * Example: the first start makes the generation 1 and a second start makes it 2, so a late
	 * callback from the first task compares 1 with 2 and is dropped instead of clearing the newer
	 * task.
	 */
	private DownloadListener listenerFor(final int generation) {
		return new DownloadListener() {
			@Override
			public void onDownloadCancelled() {
				if (generation == downloadGeneration) VAMarketDownloadService3.this.onDownloadCancelled();
			}
			@Override
			public void onDownloadFailed(String errorMessage) {
				if (generation == downloadGeneration) VAMarketDownloadService3.this.onDownloadFailed(errorMessage);
			}
			@Override
			public void onDownloadNotNeeded() {
				if (generation == downloadGeneration) VAMarketDownloadService3.this.onDownloadNotNeeded();
			}
			@Override
			public void onDownloadSucceeded() {
				if (generation == downloadGeneration) VAMarketDownloadService3.this.onDownloadSucceeded();
			}
		};
	}
    
    @Override
    public void onCreate() {
    }
    
    @Override
    public void onDestroy() {
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
    }

	private void showForegroundNotification() throws ClassNotFoundException {
        Notification notification = buildNotification();
        startForeground(notificationId, notification);
    }

	@SuppressWarnings("deprecation")
	private Notification buildNotification() throws ClassNotFoundException {
    	// If targetClassName cannot be loaded, ClassNotFoundException skips startForeground and
    	// startDownload shows it in a toast, but the download still starts.
    	Intent intent = new Intent(this, Class.forName(targetClassName));
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
    	
    	// An icon id of 0 falls back to the library's default notification drawable.
    	int iconId = notificationIcon == 0 ? VAMarketResources.__vamarketlib__dl_notification : notificationIcon;
    	String title = notificationTitle;

		Notification notification = new Notification(iconId, null, System.currentTimeMillis());
    	notification.setLatestEventInfo(this.getApplicationContext(), title, "ダウンロード中…", contentIntent);
    	notification.flags = Notification.FLAG_NO_CLEAR;
    	return notification;
    }
	
	@Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
	
	/**
	 * The field stays set here; only an outcome callback clears it.
	 */
	public void cancelDownload() {
        if (downloadTask != null) {
        	downloadTask.cancel(true);
        }
    }
	
	@Override
    public void onDownloadCancelled() {
        logMessage("service: __VAMarketLib__on_download_cancelled");
        status = 6;
        downloadTask = null;
    }
	
	@Override
    public void onDownloadFailed(String errorMessage) {
        logMessage("Service: __VAMarketLib__on_download_failed");
        status = 5;
        this.errorMessage = errorMessage;
        downloadTask = null;
    }
	
	@Override
    public void onDownloadNotNeeded() {
        logMessage("service: __VAMarketLib__on_download_dont_needed");
        status = 7;
        downloadTask = null;
    }
	
	@Override
    public void onDownloadSucceeded() {
        logMessage("Service: __VAMarketLib__on_download_succeeded");
        status = 4;
        downloadTask = null;
    }
	
	public void startDownload(String targetClassName, String notificationTitle, String url, String path, String md5,
			int downloadOption, String username, String password, String unpackPath, boolean hasCBF, int notificationId, int notificationIcon) {
		this.targetClassName = targetClassName;
		this.notificationTitle = notificationTitle;
		this.notificationId = notificationId;
		this.notificationIcon = notificationIcon;
    	// Only status is reset; errorMessage keeps the text of an earlier failure until another
    	// failure overwrites it.
    	status = 0;
        try {
            showForegroundNotification();
        }
        catch(ClassNotFoundException e) {
        	Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        // Any earlier task is cancelled and its callbacks are ignored from here on.
        if (this.downloadTask != null) {
        	this.downloadTask.cancel(true);
        }
        // Bumping before building the listener makes the new task the only one whose generation
        // matches.
        downloadGeneration++;
        this.downloadTask = new DownloadTask(this, url, path, md5, downloadOption, username, password, unpackPath, hasCBF, listenerFor(downloadGeneration));
        this.downloadTask.execute();
    }
	
	public void pauseDownload() {
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }
	
	public void resumeDownload() {
        if (downloadTask != null) {
            downloadTask.resume();
        }
    }
	
	public int getStatus() {
	    if (downloadTask != null) {
            // while a task exists, its state is reported; state 4 maps to status 8
            switch (downloadTask.getDownloadState()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 8;
            }
        }
        // Reached when no task is held, or when the task's state falls outside 0 to 4.
        return status;
    }
	
	public String getErrorMessage() {
        return errorMessage;
    }
	
	/**
	 * Like the getters below, this returns 0 once an outcome callback has dropped the task, so
	 * final counts are not kept.
	 */
	public long getDownloadedBytes() {
        if (downloadTask != null) {
            return downloadTask.getDownloadedBytes();
        }
        return 0;
    }
	
	public long getTotalBytes() {
        if (downloadTask != null) {
            return downloadTask.getTotalBytes();
        }
        return 0;
    }
	
	public int getProgress() {
        if (downloadTask != null) {
            return downloadTask.getProgress();
        }
        return 0;
    }
	
	public int getNotificationIcon() {
		if (downloadTask != null) {
            return downloadTask.getNotificationIcon();
        }
        return 0;
	}
	
	public boolean isDownloading() {
        if (downloadTask != null) {
            return downloadTask.isDownloading();
        }
        return false;
    }
}
