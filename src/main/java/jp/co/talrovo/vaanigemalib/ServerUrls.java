package jp.co.talrovo.vaanigemalib;

/** サーバ側URLと通信設定 */
public class ServerUrls {
	/**
	 * バージョンチェックURL
	 */
	public static String versionCheckUrl = "https://service.example/api/GetVersionUpXMLForAppli.php";

	/**
	 * ダウンロードチャンクサイズ
	 */
	public static int chunkSize = 1024*1024*1024;	// 1GB

	/**
	 * チャージページURL
	 */
	public static String chargeUrl = "https://service.example/android/auth/charge/";
}
