/*
 * Mutable record for one file: URL, progress label, expected and already-saved byte counts, and
 * local path.
 */
package jp.co.talrovo.vaanigemalib.downloader;

public class DownloadItem {
	final DownloadCore owner;
	public String url;
	public String label;
	public long totalSize;
	public long downloadedSize;
	public String path;

	public DownloadItem(DownloadCore owner) {
		this.owner = owner;
		this.url = null;
		this.label = null;
		this.totalSize = 0;
		this.downloadedSize = 0;
		this.path = null;
	}
}
