/*
 * Bound Android service that runs one DownloadTask in the foreground under an ongoing notification
 * and answers status queries. startDownload stores the notification settings, starts the
 * foreground notification, then creates and executes the task with a ServiceCallbackAdapter. When
 * the task reports an outcome, a mark method records a terminal state code and clears
 * downloadTask. After that, getState returns the stored code and the progress getters return zero
 * or false. Control calls are ignored while no task is set.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import jp.co.talrovo.vaanigemalib.NotificationIconIds;

public class VAAnigemaLibDownloadService3 extends Service {

	/**
	 * Created with the service, so every onBind returns this same binder.
	 */
	private IBinder binder = new DownloadBinder(this);

	/**
	 * Set by startDownload and cleared by any of the mark methods.
	 */
	private DownloadTask downloadTask = null;		// ダウンロードタスク

	/**
	 * Fallback state returned by getState once downloadTask is null: 0 on start, 4 success, 5
	 * error, 6 aborted, 7 not needed.
	 */
	private int state = 0;							// 現在の状態
	private String errorMessage = null;				// エラーメッセージ

	private String activityClassName = null;		// 通知から起動するアクティビティのクラス名
	private String title = null;					// 通知に表示するタイトル
	private int notificationId = 0;
	/**
	 * A value of 0 makes buildNotification use the library's default icon.
	 */
	private int smallIconId = 0;


	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under the id from the last startDownload, or id 0 if
		// none was started.
		notificationManager.cancel(notificationId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}



	/**
	 * フォアグランドの開始
	 * @throws ClassNotFoundException
	 */
    private void startForegroundNotification() throws ClassNotFoundException {

    	Notification notification = buildNotification();

    	startForeground(notificationId, notification);
    }

    /**
     * 通知の生成
     * @throws ClassNotFoundException
     */
    private Notification buildNotification() throws ClassNotFoundException {

    	// activityClassName must name a loadable class; otherwise startDownload shows a toast and
    	// starts the task without a foreground notification.
    	Intent newIntent = new Intent(this, Class.forName(activityClassName));
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, newIntent, 0);

    	int resId = smallIconId;
    	if(smallIconId == 0) {
    		resId = NotificationIconIds.__vamarketlib__dl_notification;
    	}

    	// setOngoing keeps the notification from being swiped away while the download runs.
    	return new NotificationCompat.Builder(getApplicationContext())
    	.setContentTitle(title)
    	.setContentText("ダウンロード中…")
    	.setContentIntent(pendingIntent)
    	.setSmallIcon(resId)
    	.setWhen(System.currentTimeMillis())
    	.setOngoing(true)
    	.getNotification();
    }



    // -------------------------------------------------------------------------------------
    // コントロール（コマンドの実行）
    // -------------------------------------------------------------------------------------

	/**
	 * ダウンロードの成功
	 */
	public void markSucceeded() {
		state = 4;
		downloadTask = null;
	}

	/**
	 * ダウンロードの中止
	 */
	public void markAborted() {
		state = 6;
		downloadTask = null;
	}

	/**
	 * ダウンロードを行わずに終了
	 */
	public void markNotNeeded() {
		state = 7;
		downloadTask = null;
	}

	/**
	 * ステータス:エラーとしてサービスを停止する
	 * @param message	エラーメッセージ
	 */
	public void failWithMessage(String message) {
		state = 5;
		// Kept for getErrorMessage after the task reference is gone.
		errorMessage = message;
		downloadTask = null;
	}

	/**
	 * サービスによるダウンロードの開始
	 */
	public void startDownload(String activityClassName, String title, int versionCode, String baseUrl, String listPath, String presetSource, String resourceDir, String extraPath, boolean verifyExisting, int notificationId, int smallIconId) {

		// Set before startForegroundNotification, because buildNotification and startForeground
		// read these fields.
		this.activityClassName = activityClassName;
		this.title = title;
		this.notificationId = notificationId;
		this.smallIconId = smallIconId;

		// Resets any terminal code from a previous run; while a task is set, getState reports the
		// task's state instead.
		state = 0;

		try {
			startForegroundNotification();
		} catch (ClassNotFoundException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

		downloadTask = new DownloadTask(this, versionCode, baseUrl, listPath, presetSource, resourceDir, extraPath, verifyExisting, new ServiceCallbackAdapter(this));
		downloadTask.execute();
	}

	/**
	 * ダウンロードのレジューム
	 */
	public void resumeDownload() {
		if (downloadTask != null) downloadTask.resume();
	}

	/**
	 * 待機フラグのクリア
	 */
	public void clearWaiting() {
		if (downloadTask != null) downloadTask.clearWaiting();
	}

	/**
	 * ダウンロードの中止
	 */
	public void cancelDownload() {
		if (downloadTask != null) downloadTask.cancel(true);
	}



    // -------------------------------------------------------------------------------------
    // ステータスの参照
    // -------------------------------------------------------------------------------------

	/**
	 * サービスのステータスを取得
	 */
	public int getState() {
		// While a task is set, its states 0 to 3 pass through and 4 is reported as 8; any other
		// value, or no task, falls back to the stored state. Example: after markSucceeded this
		// returns 4.
		if (downloadTask != null) {
			switch(downloadTask.getState()) {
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
		return state;
	}

	/**
	 * エラーメッセージを取得
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * ダウンロードするファイルサイズ（Bytes）
	 */
	public long getTotalBytes() {
		// Returns 0 once the task reference is cleared, including after a successful download.
		return downloadTask != null ? downloadTask.getTotalSize() : 0;
	}

	/**
	 * 残りのファイルサイズ（Bytes）
	 */
	public long getRemainingBytes() {
		return downloadTask != null ? downloadTask.getRemainingBytes() : 0;
	}

	/**
	 * 進捗（KB）
	 */
	public int getProgressKb() {
		return downloadTask != null ? downloadTask.getProgressKb() : 0;
	}

	/** ダウンロードするサイズ（KB） */
	public int getTotalKb() {
		return downloadTask != null ? downloadTask.getTotalKb() : 0;
	}

	/**
	 * 待機状態
	 */
	public boolean isWaiting() {
		return downloadTask != null ? downloadTask.isWaiting() : false;
	}
}
