/*
 * Holds one entry parsed from the remote list: source name, local file name, size and expected
 * MD5.
 */
package jp.co.talrovo.vaanigemalib.downloader;

/** リモートファイル情報（JSONと1対1） */
class RemoteFileInfo {
	final DownloadTask owner;
	String inFileName;
	String fileName;
	long fileSize;
	String md5;
	RemoteFileInfo(DownloadTask outer) {
		this.owner = outer;
		inFileName = null;
		fileName = null;
		fileSize = 0;
		md5 = null;
	}
}
