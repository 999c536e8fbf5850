/*
 * Holds one planned download: remote source name, local file name, expected size and bytes already
 * on disk.
 */
package jp.co.talrovo.vaanigemalib.downloader;

/** ダウンロード項目 */
class DownloadEntry {
	final DownloadTask owner;
	String sourceName;
	String fileName;
	long fileSize;
	long bytesDone;
	DownloadEntry(DownloadTask outer) {
		this.owner = outer;
		sourceName = null;
		fileName = null;
		fileSize = 0;
		bytesDone = 0;
	}
}
