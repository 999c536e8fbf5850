/*
 * Callback the downloader polls for cancellation and tells the cumulative downloaded bytes.
 */
package jp.co.talrovo.vaanigemalib.downloader;

public interface DownloadController {
	void onProgress(String label, long downloadedBytes);
	boolean isCancelled();
}
