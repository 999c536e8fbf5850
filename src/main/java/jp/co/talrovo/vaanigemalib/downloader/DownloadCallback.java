package jp.co.talrovo.vaanigemalib.downloader;

/** ダウンロード完了時のコールバックリスナー */
public interface DownloadCallback {
	/** ダウンロード成功 */
	void onSuccess();
	/** エラー発生 */
	void onError(String errorMessage);
	/** 処理の中断 */
	void onAborted();
	/** ダウンロードを行わずに終了 */
	void onNotNeeded();
}
