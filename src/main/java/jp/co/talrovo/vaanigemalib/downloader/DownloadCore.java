/*
 * Fetches files over HTTP with resumable byte-range requests, fetches text documents, and turns
 * network, file and JSON failures into AppException. downloadAll sums the bytes every item already
 * has saved, then calls downloadRange for each item still short of its total. downloadRange
 * appends chunks to the local file and reports a running total that spans all items. That total
 * lives in the downloadedBytes field, so concurrent downloadAll calls on one instance would share
 * it.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.talrovo.common.AppException;
import jp.co.talrovo.util.CodecUtils;
import jp.co.talrovo.vaanigemalib.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/** ダウンローダークラス */
public class DownloadCore {
	/**
	 * Running byte total for the whole batch, including bytes saved before this run; sent to the
	 * controller after each write.
	 */
	private long downloadedBytes = 0;

	/**
	 * コンテンツを連続してダウンロードします。
	 * @param context			コンテキスト
	 * @param items				ダウンロードアイテムリスト
	 * @param controller		ダウンロードの制御
	 * @throws AppException		エラーが発生した場合にスローされます。
	 */
	public void downloadAll(Context context, ArrayList items, DownloadController controller) throws AppException {
		// Reset, then seeded with what every item already has on disk, so progress resumes from
		// the saved total. Example: items with 500 and 0 saved bytes start the count at 500.
		downloadedBytes = 0;

		for (DownloadItem item : (ArrayList<DownloadItem>)items) {
			downloadedBytes += item.downloadedSize;
		}

		for (DownloadItem item : (ArrayList<DownloadItem>)items) {
			// Cancellation is checked before each item, and items whose downloadedSize already
			// reaches totalSize are skipped without a request.
			if (controller.isCancelled()) break;

			if (item.downloadedSize < item.totalSize) {
				
				downloadRange(context, item.url, item.label, item.totalSize, item.downloadedSize, item.path, controller);
			}
		}
	}

	/**
	 * コンテンツをダウンロードします。
	 * 途中からの再開も可能です。
	 * @param context	コンテキスト
	 * @param url		URL
	 * @param entryName	進捗通知に渡す名前
	 * @param remoteLength	ダウンロードするファイルの大きさ
	 * @param localLength	このクライアントのファイルの大きさ
	 * @param savePath	保存するパス
	 * @param controller	ダウンロードの制御
	 * @throws AppException エラーが発生した場合にスローされます。
	 */
	private void downloadRange(Context context, String url, String entryName, long remoteLength, long localLength, String savePath, DownloadController controller) throws AppException {
		log("download data: " + url);

		String res = null;
		HttpURLConnection conn = null;
		FileOutputStream out = null;
		try {
			try {
				File f = new File(savePath);
				// savePath needs a directory part, because getParentFile() returns null for a bare
				// file name.
				f.getParentFile().mkdirs();

				// Appending is what makes resume work: new bytes land after the localLength bytes
				// already saved, which is where the first Range request starts.
				out = new FileOutputStream(f, true);	// 追記モードで開く

				long offset = localLength;
				// One ranged request per pass, until offset reaches remoteLength or the controller
				// cancels.
				while(offset < remoteLength) {
					if (controller.isCancelled()) break;

					long cycle = ServerUrls.chunkSize;
					// The last chunk is clipped to what remains. Example: offset 0, remoteLength
					// 3000 and a 1 GiB chunkSize give rangeLength 3000.
					long rangeLength = cycle + offset < remoteLength ? cycle : remoteLength - offset;

					URL need = new URL(url);
					conn = (HttpURLConnection) need.openConnection();
					conn.setRequestMethod("GET");

					// The Range end is inclusive, hence the minus one; the example above yields
					// bytes=0-2999.
					String range = "bytes=" + String.valueOf(offset) + "-" + String.valueOf(offset + rangeLength - 1);
					conn.setRequestProperty("Range", range);
					conn.connect();
					int ret = conn.getResponseCode();

					// A 450 response carries a JSON body whose error.message becomes the
					// AppException text; res keeps the raw body for the parse-failure message.
					if(ret == 450) {
						// 450エラー
						res = CodecUtils.readText(conn.getErrorStream());
						JSONObject json = new JSONObject(res);
						JSONObject err = json.getJSONObject("error");
						String message = err.getString("message");
						throw new AppException(message);
					} else if(ret == 200 || ret == 206) {
						// Truncating the append-mode stream makes later writes start at byte 0,
						// and subtracting offset keeps downloadedBytes in step with the restarted
						// file.
						if (ret == 200 && offset > 0) {
							// 範囲指定が無視された場合は先頭から保存し直す
							out.getChannel().truncate(0);
							downloadedBytes -= offset;
							offset = 0;
						}
						InputStream in = conn.getInputStream();
						byte[] buf = new byte[1024];
						int n = in.read(buf);

						// ファイルに書き出し
						while(n > 0) {
							// This break leaves only the read loop; the outer loop checks
							// cancellation again and stops.
							if (controller.isCancelled()) break;

							out.write(buf, 0, n);
							offset += n;
							downloadedBytes += n;

							controller.onProgress(entryName, downloadedBytes);
							n = in.read(buf);
						}
					} else {
						// エラー
						throw new AppException("ダウンロードに失敗しました。(" + Integer.toString(ret)  +  ")");
					}
				}
			} finally {
				// Close failures are swallowed so they do not replace an exception already
				// propagating.
				if (out != null) try { out.close(); } catch (IOException e) { }
				if (conn != null) conn.disconnect();
			}
		} catch(FileNotFoundException e) {
			// IOException subclasses are caught first, and ConnectException before its parent
			// SocketException, so each one gets its own message.
			throw new AppException("ファイルが見つかりませんでした。" + e.toString() + " [70001]");
		} catch(UnknownHostException e) {
			throw new AppException("ホストが見つかりませんでした。ネットワークが ON になっているかを確認して下さい。[70001]");
		} catch (ConnectException e) {
			throw new AppException("通信エラーが発生しました。ネットワークが ON になっているかを確認して下さい。[70001]");
		} catch (SocketTimeoutException e) {
			throw new AppException("タイムアウトが発生しました。電波状態の良好なところで再度お試し下さい。[70001]");
		} catch (SocketException e) {
			throw new AppException("ソケットエラーが発生しました。電波状態が不安定な可能性があります。[70001]");
		} catch (IOException e) {
			throw new AppException("IO エラーです。" + e.toString() +  " [70001]");
		} catch(JSONException e) {
			// Only the 450 path throws JSONException, so res here is the raw error body that
			// failed to parse.
			throw new AppException("受信データの解析に失敗しました。[70001]" + res);
		}
	}

	/**
	 * テキストをダウンロードします。
	 * @param context	コンテキスト
	 * @param url		URL
	 * @param subUrl	サブURL
	 * @param savePath	保存するパス
	 * @return 	ダウンロードしたテキスト
	 * @throws AppException	エラーが発生した場合にスローされます。
	 */
	public String downloadText(Context context, String url, String subUrl, String savePath) throws AppException {
		log("download text: " + url);

		String res = null;
		HttpURLConnection conn = null;
		try {
			try {
				URL need = new URL(url);
				conn = (HttpURLConnection) need.openConnection();
				conn.setRequestMethod("GET");

				conn.connect();
				int ret = conn.getResponseCode();

				if(ret == 450) {
					// 450エラー
					res = CodecUtils.readText(conn.getErrorStream());
					JSONObject json = new JSONObject(res);
					JSONObject err = json.getJSONObject("error");
					String message = err.getString("message");
					throw new AppException(message);

				} else if(ret == 200 || ret == 206) {
					// The whole body is read into res, which is both returned and optionally
					// saved.
					res = CodecUtils.readText(conn.getInputStream());
				} else {
					// エラー
					throw new AppException("ダウンロードに失敗しました。(" + Integer.toString(ret)  +  ")");
				}

				// A null savePath returns the text without writing a file.
				if (savePath != null) {
					CodecUtils.writeText(savePath, res);
				}
			} finally {
				if (conn != null) conn.disconnect();
			}
		} catch(FileNotFoundException e) {
			throw new AppException("ファイルが見つかりませんでした。" + e.toString() + " [70000]");
		} catch(UnknownHostException e) {
			throw new AppException("ホストが見つかりませんでした。ネットワークが ON になっているかを確認して下さい。[70000]");
		} catch (ConnectException e) {
			throw new AppException("通信エラーが発生しました。ネットワークが ON になっているかを確認して下さい。[70000]");
		} catch (SocketTimeoutException e) {
			throw new AppException("タイムアウトが発生しました。電波状態の良好なところで再度お試し下さい。[70000]");
		} catch (SocketException e) {
			throw new AppException("ソケットエラーが発生しました。電波状態が不安定な可能性があります。[70000]");
		} catch (IOException e) {
			throw new AppException("IO エラーです。" + e.toString() + " [70000]");
		} catch(JSONException e) {
			throw new AppException("受信データの解析に失敗しました。[70000]" + res);
		}

		return res;
	}

	/**
	 * Returns null on any AppException, discarding its message.
	 */
	public String downloadTextSafe(Context context, String url, String subUrl, String savePath) {
		String res = null;
		try {
			res = downloadText(context, url, subUrl, savePath);
		} catch (AppException e) {

		}

		return res;
	}

	// --------------------------------------------------------------------------------------------------------------
	// Utilities
	// --------------------------------------------------------------------------------------------------------------

	/** ログ出力 */
	private void log(String message) {
		CodecUtils.logDebug("[VAMarketDownloadCore3]", message);
	}
}
