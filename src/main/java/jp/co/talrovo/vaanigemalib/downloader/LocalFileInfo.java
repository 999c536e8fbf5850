/*
 * Records one file's manifest entry: relative path, expected and on-disk sizes, MD5, and essential
 * and completed flags.
 */
package jp.co.talrovo.vaanigemalib.downloader;

/** ローカルファイル情報 */
class LocalFileInfo {
	final DownloadTask owner;
	String path;
	long originalSize;
	long localSize;
	String md5;
	boolean essential;
	boolean completed;
	LocalFileInfo(DownloadTask outer) {
		this.owner = outer;
		path = null;
		originalSize = 0;
		localSize = 0;
		md5 = null;
		essential = false;
		completed = false;
	}
}
