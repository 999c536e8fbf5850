/*
 * Runs on an AsyncTask background thread to bring a resource directory in line with a remote file
 * list, and reports the outcome to a DownloadCallback on the UI thread. performDownload first
 * migrates older saved state, loads the local JSON manifest into localFiles, fetches (or takes a
 * preset) list body and hands it to prepareAndDownload. That step parses the list into
 * remoteFiles, plans work into localFiles and downloadEntries, pauses until resume() is called,
 * passes the work to DownloadCore and MD5-checks what was fetched. Progress comes back through
 * onProgress, and state, progressKb and totalKb let a caller poll the stage and the amount done.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.talrovo.util.CodecException;
import jp.co.talrovo.util.CodecUtils;

/**
 * 更新ファイルの読み込みを扱います。
 * <p>実際の通信処理は {@link DownloadCore} が担当し、
 * このクラスはダウンロード状態の管理・進捗通知を担当します。</p>
 */
public class DownloadTask extends AsyncTask implements DownloadController {

	/**
	 * Tab-separated list under rootDir that importLegacyList converts into the "download"
	 * preference.
	 */
	private String legacyListFileName = "___DL.txt";
	/**
	 * Name under rootDir to which exportStateToFile copies the "download" preference, and only if
	 * no file of that name exists yet.
	 */
	private String manifestFileName = "___DL.json";

	/**
	 * Polling interval of pauseAndWait, in milliseconds.
	 */
	private int waitIntervalMs = 300;

	private Context context = null;
	private int versionCode = 0;
	private String baseUrl = null;
	private String listPath = null;
	private String presetSource = null;
	private String rootDir = null;         // ローカルのリソースディレクトリ
	private String extraPath = null;
	private DownloadCallback listener = null;

	/**
	 * List entries for this versionCode, keyed by file_name; rebuilt on each parseRemoteList call.
	 */
	private HashMap remoteFiles = null;
	/**
	 * Manifest entries keyed by path relative to rootDir (extraPath/fileName for remote files);
	 * saved back as the JSON manifest at listPath.
	 */
	private HashMap localFiles = null;
	/**
	 * Planned transfers keyed by file_name, including files already complete; they feed
	 * submitDownloads and the size getters.
	 */
	private HashMap downloadEntries = null;
	/**
	 * Created in performDownload before prepareAndDownload runs; submitDownloads requires it to be
	 * non-null.
	 */
	private DownloadCore fetcher = null;

	/**
	 * Label of the last file reported by onProgress.
	 */
	private String currentFile = null;
	/**
	 * Kilobytes downloaded, updated on the UI thread through onProgressUpdate.
	 */
	private int progressKb = 0;
	private int totalKb = 0;
	/**
	 * Stage marker: 0 after construction, 1 while fetching the list, 4 while paused before
	 * downloading, 2 while downloading, 3 while verifying.
	 */
	private int state = 0;
	private String errorMessage = null;
	/**
	 * waiting is set by pauseAndWait and cleared only by clearWaiting, while pauseRequested is
	 * what the wait loop checks and is cleared by resume.
	 */
	private boolean waiting = false;
	private boolean pauseRequested = false;
	/**
	 * Set when the list shows nothing to fetch, or when an already complete set's list fetch
	 * returns null; it makes notifyResult call onNotNeeded.
	 */
	private boolean downloadNotNeeded = false;
	/**
	 * When true, an already complete manifest lets a failed list fetch pass, and planned entries
	 * are marked essential.
	 */
	private boolean verifyExisting = false;

	// === パスユーティリティ ===

	private static String joinPaths(String parent, String sub, String child, String sep) {
		// Empty parts are skipped, e.g. joinPaths("res", "", "a.bin", "/") gives "res/a.bin"
		// rather than "res//a.bin".
		String intermediate = appendPath(parent, sub, sep);
		return appendPath(intermediate, child, sep);
	}

	/**
	 * Compares canonical paths so ".." segments are resolved first; e.g. base "res" with
	 * "res/../x" resolves outside and gives false. The trailing separator on the prefix keeps
	 * "res2/a" from matching base "res".
	 */
	private static boolean isInsideDirectory(String baseDir, String path) {
		try {
			// An empty base is treated as the current directory.
			String base = new File(baseDir.equals("") ? "." : baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// Failing to resolve either path counts as outside.
			return false;
		}
	}

	/**
	 * Joins with sep only when both sides are non-empty: ("res","a","/") gives "res/a",
	 * ("","a","/") gives "a", ("res","","/") gives "res". Neither argument may be null, since both
	 * are compared with equals.
	 */
	private static String appendPath(String base, String addition, String sep) {
		if (!base.equals("")) {
			if (addition.equals("")) {
				addition = base;
			} else {
				addition = base + sep + addition;
			}
		}
		return addition;
	}

	// === コンストラクタ ===

	/**
	 * 更新ファイル読み込みクラスを初期化します。
	 * @param context コンテキスト（アプリケーションコンテキストを保持）
	 * @param versionCode バージョンコード
	 * @param baseUrl ダウンロード元のベースURL
	 * @param listPath ファイル一覧のパス（baseUrl / resourceDir からの相対）
	 * @param presetSource プリセットJSON文字列（null=ネットワークダウンロード）
	 * @param resourceDir リソースディレクトリ
	 * @param extraPath リソースサブパス（null可）
	 * @param listener コールバック
	 */
	public DownloadTask(
			Context context, int versionCode, String baseUrl, String listPath, String presetSource,
			String resourceDir, String extraPath, boolean verifyExisting,
			DownloadCallback listener) {
		// Keeps the application context, not the one passed in, for preference and DownloadCore
		// calls.
		this.context = context.getApplicationContext();
		this.baseUrl = baseUrl;
		this.versionCode = versionCode;
		this.listPath = listPath;
		this.presetSource = presetSource;
		this.rootDir = resourceDir;
		this.extraPath = extraPath;
		this.verifyExisting = verifyExisting;
		this.listener = listener;

		// extraPath becomes "" because appendPath and joinPaths call equals on it.
		if (this.extraPath == null)
			this.extraPath = "";

		state = 0;
		// remoteFiles stays null until parseRemoteList runs.
		localFiles = new HashMap();
		downloadEntries = new HashMap();
	}

	// === ダウンロード処理 ===

	private void prepareAndDownload(String token, String key, String responseBody)
			throws IOException, NoSuchAlgorithmException, CodecException, JSONException {
		// Rebuilds remoteFiles; an out-of-directory file name or bad JSON ends the run here with a
		// CodecException.
		parseRemoteList(responseBody);

		// planDownloads returns false when every listed file is already complete; then the run
		// ends as not needed, not success.
		if (planDownloads(listPath, rootDir, extraPath)) {
			state = 4;
			// Blocks the background thread until resume() or cancellation, so transfers start only
			// after the caller calls resume().
			pauseAndWait();
			// After cancellation neither transfer nor verification runs, and AsyncTask reports
			// through onCancelled.
			if (isCancelled())
				return;
			state = 2;
			submitDownloads(token, key);
			if (isCancelled())
				return;
			state = 3;
			// A mismatch found here sets errorMessage, which turns the result into onError.
			verifyFiles(listPath, rootDir, extraPath);
		} else {
			downloadNotNeeded = true;
		}
	}

	/**
	 * True only when the manifest at resourceDir/listPath exists, is non-empty and every essential
	 * entry has completed set true. An entry without "essential" counts as essential, and one
	 * without "completed" counts as unfinished. An empty file_list gives true.
	 */
	public static boolean isDownloadComplete(String listPath, String resourceDir)
			throws IOException, JSONException {
		String manifestPath = appendPath(resourceDir, listPath, "/");
		if (CodecUtils.fileExists(manifestPath)) {
			String manifestData = CodecUtils.readFile(manifestPath);
			if (!manifestData.equals("")) {
				JSONObject manifest = new JSONObject(manifestData);
				JSONArray fileList = manifest.getJSONArray("file_list");
				boolean allCompleted = true;
				for (int fi = 0; fi < fileList.length(); ++fi) {
					JSONObject fileInfo = fileList.getJSONObject(fi);
					boolean essential = true;
					if (fileInfo.has("essential"))
						essential = fileInfo.getBoolean("essential");
					if (essential) {
						if (fileInfo.has("completed")) {
							boolean completed = fileInfo.getBoolean("completed");
							if (!completed) {
								allCompleted = false;
								break;
							}
						} else {
							allCompleted = false;
							break;
						}
					}
				}
				return allCompleted;
			}
		}
		return false;
	}

	/**
	 * Rebuilds localFiles from the manifest, keeping only entries whose file exists under
	 * resourceDir; a missing or empty manifest leaves it empty.
	 */
	private void loadLocalFiles(String listPath, String resourceDir) throws IOException, JSONException {
		localFiles = new HashMap();

		String manifestPath = appendPath(resourceDir, listPath, "/");

		try {
			JSONObject manifest;
			JSONArray fileList;
			if (CodecUtils.fileExists(manifestPath)) {
				String manifestData = CodecUtils.readFile(manifestPath);

				if (!manifestData.equals("")) {
					manifest = new JSONObject(manifestData);
					fileList = manifest.getJSONArray("file_list");
					for (int fi = 0; fi < fileList.length(); ++fi) {
						JSONObject fileInfo = fileList.getJSONObject(fi);
						String fileName = fileInfo.getString("file_name");

						File file = new File(appendPath(resourceDir, fileName, "/"));
						if (file.exists()) {
							FileInputStream stream = new FileInputStream(file);
							// The size recorded is what available() reports for a fresh stream on
							// the file.
							long size = stream.available();
							stream.close();

							LocalFileInfo currentFile = new LocalFileInfo(this);
							currentFile.path = fileInfo.getString("file_name");
							currentFile.originalSize = fileInfo.getInt("original_size");
							currentFile.md5 = fileInfo.getString("md5");
							currentFile.localSize = size;
							currentFile.essential = true;
							currentFile.completed = false;
							// A leading slash is dropped so keys match the relative paths built by
							// appendPath.
							if (currentFile.path.startsWith("/"))
								currentFile.path = currentFile.path.substring(1);

							if (fileInfo.has("essential"))
								currentFile.essential = fileInfo.getBoolean("essential");
							if (fileInfo.has("completed"))
								currentFile.completed = fileInfo.getBoolean("completed");
							localFiles.put(currentFile.path, currentFile);
						}
					}
				}
			}
		} catch (JSONException e) {
			// An unparseable manifest is deleted before rethrowing, so the next run starts from an
			// empty localFiles.
			CodecUtils.deleteFile(manifestPath);
			throw e;
		}
	}

	/**
	 * Writes every localFiles entry, including ones no longer on the remote list, in HashMap
	 * order, replacing the manifest at resourceDir/listPath.
	 */
	private void saveLocalFiles(String listPath, String resourceDir) throws IOException, JSONException {
		JSONObject manifest = new JSONObject();
		JSONArray fileList = new JSONArray();
		manifest.put("file_list", fileList);

		for (Iterator it = localFiles.entrySet().iterator(); it.hasNext(); ) {
			Entry entry = (Entry) it.next();
			LocalFileInfo currentFile = (LocalFileInfo) entry.getValue();
			JSONObject fileInfo = new JSONObject();
			fileInfo.put("file_name", currentFile.path);
			fileInfo.put("original_size", currentFile.originalSize);
			fileInfo.put("md5", currentFile.md5);
			fileInfo.put("essential", currentFile.essential);
			fileInfo.put("completed", currentFile.completed);
			fileList.put(fileInfo);
		}

		String manifestPath = appendPath(resourceDir, listPath, "/");
		CodecUtils.writeFile(manifestPath, manifest.toString());
	}

	/**
	 * Returns true when at least one remote file must be fetched or resumed. A file missing on
	 * disk is fetched from zero. One present but absent from the manifest, or with a different
	 * MD5, is deleted and fetched from zero. One with a matching MD5 but not completed resumes
	 * from its recorded size; otherwise it is complete. Every case gets a DownloadEntry, and the
	 * manifest is saved before returning.
	 */
	private boolean planDownloads(String listPath, String resourceDir, String extraPath)
			throws IOException, JSONException {
		// Manifest entries whose path is not a key of remoteFiles are kept but marked
		// non-essential, so isDownloadComplete ignores them.
		if (verifyExisting) {
			for (Iterator it = localFiles.entrySet().iterator(); it.hasNext(); ) {
				Entry entry = (Entry) it.next();
				LocalFileInfo currentFile = (LocalFileInfo) entry.getValue();

				if (!remoteFiles.containsKey(currentFile.path)) {
					currentFile.essential = false;
				}
			}
		}

		boolean needsDownload = false;

		for (Iterator it = remoteFiles.entrySet().iterator(); it.hasNext(); ) {
			Entry entry = (Entry) it.next();
			RemoteFileInfo remoteFile = (RemoteFileInfo) entry.getValue();

			LocalFileInfo localFile = new LocalFileInfo(this);
			// The manifest key carries extraPath, while remoteFiles and downloadEntries are keyed
			// by the bare file name.
			localFile.path = appendPath(extraPath, remoteFile.fileName, "/");
			localFile.originalSize = remoteFile.fileSize;
			localFile.localSize = 0;
			localFile.md5 = remoteFile.md5;
			localFile.essential = verifyExisting ? true : false;
			localFile.completed = false;

			boolean download = false;

			if (!CodecUtils.fileExists(appendPath(resourceDir, localFile.path, "/"))) {
				needsDownload = true;
				download = true;
			} else if (!localFiles.containsKey(localFile.path)) {
				CodecUtils.deleteFile(appendPath(resourceDir, localFile.path, "/"));
				needsDownload = true;
				download = true;
			} else if (!((LocalFileInfo) localFiles.get(localFile.path)).md5.equals(localFile.md5)) {
				CodecUtils.deleteFile(appendPath(resourceDir, localFile.path, "/"));
				needsDownload = true;
				download = true;
			} else if (!((LocalFileInfo) localFiles.get(localFile.path)).completed) {
				// Resume case: the file stays on disk and bytesDone below picks up its size, e.g.
				// 4096 of 10000 bytes means the fetch continues from 4096.
				localFile.localSize = ((LocalFileInfo) localFiles.get(localFile.path)).localSize;
				localFile.completed = false;
				needsDownload = true;
			} else {
				localFile.localSize = ((LocalFileInfo) localFiles.get(localFile.path)).localSize;
				localFile.completed = true;
			}

			DownloadEntry downloadEntry = new DownloadEntry(this);
			downloadEntry.sourceName = remoteFile.inFileName;
			downloadEntry.fileName = remoteFile.fileName;
			downloadEntry.fileSize = remoteFile.fileSize;
			// 0 for missing or deleted files; otherwise the size loaded from the manifest entry.
			if (download)
				downloadEntry.bytesDone = 0;
			else
				downloadEntry.bytesDone = ((LocalFileInfo) localFiles.get(localFile.path)).localSize;
			downloadEntries.put(downloadEntry.fileName, downloadEntry);

			// Replaces any loaded entry for the same path with the freshly built one, so its
			// essential flag now follows verifyExisting.
			localFiles.put(localFile.path, localFile);
		}

		saveLocalFiles(listPath, resourceDir);
		return needsDownload;
	}

	/**
	 * Builds one DownloadItem per entry, including completed ones with bytesDone carried over, and
	 * hands the list to the fetcher with this task as controller for progress callbacks.
	 */
	private void submitDownloads(String token, String key) throws CodecException {
		ArrayList items = new ArrayList();

		for (Iterator it = downloadEntries.entrySet().iterator(); it.hasNext(); ) {
			Entry entry = (Entry) it.next();
			DownloadEntry downloadEntry = (DownloadEntry) entry.getValue();
			// Each size is truncated to whole kilobytes before summing, e.g. 1500 and 2600 bytes
			// give 1 + 2 = 3.
			totalKb += downloadEntry.fileSize / 1024;
		}

		for (Iterator it = downloadEntries.entrySet().iterator(); it.hasNext(); ) {
			Entry entry = (Entry) it.next();
			DownloadEntry downloadEntry = (DownloadEntry) entry.getValue();
			DownloadItem item = new DownloadItem(Objects.requireNonNull(fetcher));
			String remoteUrl = appendPath(baseUrl, downloadEntry.sourceName, "/");
			item.url = remoteUrl;
			item.path = joinPaths(rootDir, extraPath, downloadEntry.fileName, "/");
			item.totalSize = downloadEntry.fileSize;
			item.downloadedSize = downloadEntry.bytesDone;
			// The file is saved to path, the local rootDir/extraPath/fileName; the label names
			// the remote sourceName.
			item.label = downloadEntry.sourceName;
			items.add(item);
		}

		// prepareAndDownload checks for cancellation only after this call returns.
		fetcher.downloadAll(context, items, this);
	}

	/**
	 * MD5-hashes each remote file whose manifest entry is not completed, reading 4096 bytes at a
	 * time, and compares the hex string with the listed md5. The first mismatch deletes that file,
	 * records errorMessage and returns false without saving. When all match, entries are marked
	 * completed and the manifest is saved.
	 */
	private boolean verifyFiles(String listPath, String resourceDir, String extraPath)
			throws IOException, NoSuchAlgorithmException, JSONException {
		MessageDigest digest = MessageDigest.getInstance("MD5");

		for (Iterator it = remoteFiles.entrySet().iterator(); it.hasNext(); ) {
			Entry entry = (Entry) it.next();
			RemoteFileInfo remoteFile = (RemoteFileInfo) entry.getValue();

			// Every remote file has an entry under this key because planDownloads put one there.
			LocalFileInfo localFile = (LocalFileInfo) localFiles.get(appendPath(extraPath, remoteFile.fileName, "/"));
			if (!localFile.completed) {
				String filePath = appendPath(resourceDir, localFile.path, "/");

				InputStream filestream = new FileInputStream(filePath);
				byte[] buffer = new byte[4096];
				while (true) {
					int bytesRead = filestream.read(buffer, 0, buffer.length);
					if (bytesRead < 0)
						break;
					digest.update(buffer, 0, bytesRead);
				}
				filestream.close();

				String actualMd5 = CodecUtils.toHexString(digest);
				if (!localFile.md5.equals(actualMd5)) {
					errorMessage = "ファイルが破損しています！ (" + localFile.path + ")\n正: " + localFile.md5 + "\n現: " + actualMd5;
					CodecUtils.deleteFile(appendPath(resourceDir, localFile.path, "/"));
					return false;
				}

				localFile.completed = true;
			}
		}

		saveLocalFiles(listPath, resourceDir);
		return true;
	}

	/**
	 * Polls in waitIntervalMs steps, so with the 300 ms default a resume() takes effect within
	 * about 300 ms.
	 */
	private void pauseAndWait() {
		waiting = true;
		pauseRequested = true;
		while (pauseRequested && !isCancelled()) {
			CodecUtils.sleep(waitIntervalMs);
		}
	}

	/**
	 * 旧形式のタブ区切りリストファイルを読み込み、JSON に変換して SharedPreferences に保存します。
	 * 既に保存済みの場合、またはリストファイルが無い場合は何もしません。
	 */
	private void importLegacyList() throws IOException, JSONException {
		SharedPreferences prefs = context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
		if (!prefs.getString("download", "").equals(""))
			return;

		String legacyListPath = appendPath(rootDir, legacyListFileName, "/");
		if (!CodecUtils.fileExists(legacyListPath))
			return;

		FileInputStream stream = new FileInputStream(legacyListPath);
		InputStreamReader streamReader = new InputStreamReader(stream);
		BufferedReader reader = new BufferedReader(streamReader);
		JSONObject converted = new JSONObject();
		JSONArray fileArray = new JSONArray();
		converted.put("file_list", fileArray);

		// 各行: ファイル名 \t (未使用) \t サイズ \t MD5
		String line;
		while ((line = reader.readLine()) != null) {
			String[] fields = line.split("\t");
			// A single field, including a blank line, is skipped; four fields become an entry; any
			// other count is dropped.
			if (fields.length == 1)
				continue;
			if (fields.length == 4) {
				JSONObject fileInfo = new JSONObject();
				fileInfo.put("file_name", fields[0]);
				// The second field is not read, and the third must parse as an int.
				fileInfo.put("original_size", Integer.parseInt(fields[2]));
				fileInfo.put("md5", fields[3]);
				fileInfo.put("completed", false);
				fileInfo.put("essential", true);
				fileArray.put(fileInfo);
			}
		}
		reader.close();
		streamReader.close();
		stream.close();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("download", converted.toString());
		editor.commit();
	}

	/**
	 * 更新状態をリソースディレクトリに JSON ファイルとして書き出します。
	 * キーが空の場合、またはファイルが既にある場合は何もしません。
	 */
	private void exportStateToFile() throws IOException {
		SharedPreferences prefs = context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
		String stateJson = prefs.getString("download", "");
		if (stateJson.equals("")) return;

		String manifestPath = appendPath(rootDir, manifestFileName, "/");
		if (CodecUtils.fileExists(manifestPath)) return;

		// The preference value is written as it is, without parsing.
		CodecUtils.writeFile(manifestPath, stateJson);
	}

	/**
	 * Keeps only data_set blocks whose version_code equals versionCode; within them a repeated
	 * file_name overwrites the earlier entry. Any file name that resolves outside rootDir aborts
	 * the whole parse.
	 */
	private void parseRemoteList(String responseBody) throws CodecException {
		try {
			JSONObject remoteList;
			JSONArray dataList;
			remoteFiles = new HashMap();
			remoteList = new JSONObject(responseBody);
			dataList = remoteList.getJSONArray("data_set");
			for (int i = 0; i < dataList.length(); ++i) {
				JSONObject dataSet = dataList.getJSONObject(i);

				if (dataSet.getInt("version_code") != versionCode)
					continue;

				JSONArray dataArray = dataSet.getJSONArray("data");
				for (int j = 0; j < dataArray.length(); ++j) {
					JSONObject dataObj = dataArray.getJSONObject(j);
					RemoteFileInfo currentFile = new RemoteFileInfo(this);
					currentFile.inFileName = dataObj.getString("in_file_name");
					currentFile.fileName = dataObj.getString("file_name");
					if (!isInsideDirectory(rootDir, joinPaths(rootDir, extraPath, currentFile.fileName, "/")))
						throw new CodecException("不正なファイル名です。" + currentFile.fileName);
					currentFile.fileSize = dataObj.getLong("file_size");
					currentFile.md5 = dataObj.getString("md5");

					remoteFiles.put(currentFile.fileName, currentFile);
				}
			}

			return;
		} catch (JSONException e) {
			// The raw body is appended to the message, which reaches onError.
			throw new CodecException("受信データの解析に失敗しました。" + responseBody);

		}
	}

	// === AsyncTask lifecycle ===

	protected Boolean performDownload(Void... params) {
		// Counters and the error are reset at the start of each run, so the getters reflect this
		// run.
		progressKb = 0;
		totalKb = 0;
		errorMessage = null;
		state = 1;
		try {
			String token;
			String key;

			SharedPreferences pref = context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
			token = pref.getString("token", "");
			key = pref.getString("key", "");

			// Order matters: the legacy list must reach the preference before exportStateToFile
			// copies it out.
			importLegacyList();

			exportStateToFile();

			// When everything is already complete, a failed list fetch (null body) ends as
			// not needed instead of an error.
			if (verifyExisting && isDownloadComplete(listPath, rootDir)) {
				loadLocalFiles(listPath, rootDir);
				fetcher = new DownloadCore();
				// presetSource, when given, replaces the network fetch entirely.
				String responseBody = presetSource == null
					? fetcher.downloadTextSafe(context, appendPath(baseUrl, listPath, "/"), listPath, null)
					: presetSource;
				if (responseBody != null) {
					prepareAndDownload(token, key, responseBody);
				} else {
					downloadNotNeeded = true;
				}
			} else {
				loadLocalFiles(listPath, rootDir);
				fetcher = new DownloadCore();
				String responseBody = presetSource == null
					? fetcher.downloadText(context, appendPath(baseUrl, listPath, "/"), listPath, null)
					: presetSource;
				// In this branch a null body leaves both errorMessage and downloadNotNeeded unset,
				// so the run reports onSuccess.
				if (responseBody != null) {
					prepareAndDownload(token, key, responseBody);
				}
			}

		} catch (CodecException e) {
			// Each checked failure sets errorMessage, and that is what makes the result false.
			errorMessage = e.toString();

		} catch (NoSuchAlgorithmException e) {
			errorMessage = "アルゴリズムが見つかりませんでした。" + e.toString();

		} catch (JSONException e) {
			errorMessage = "情報の解析に失敗しました。" + e.toString();

		} catch (IOException e) {
			errorMessage = e.toString();

		}

		return errorMessage != null ? false : true;
	}

	/**
	 * Runs on the UI thread. When the task succeeds but nothing needed downloading, onNotNeeded
	 * is called instead of onSuccess.
	 */
	protected void notifyResult(Boolean result) {
		if (result) {
			if (downloadNotNeeded)
				listener.onNotNeeded();
			else
				listener.onSuccess();
		} else {
			listener.onError(errorMessage);
		}
	}

	// === DownloadController implementation ===

	@Override
	public void onProgress(String label, long downloadedBytes) {
		// Called by the fetcher with the bytes so far, which become whole kilobytes, e.g.
		// 5,000,000 bytes publishes 4882.
		this.currentFile = label;
		// publishProgress hands the value to onProgressUpdate on the UI thread, which stores it
		// through updateProgress.
		publishProgress(new Integer[]{(int)(downloadedBytes / 1024)});
	}

	protected void updateProgress(Integer... values) {
		this.progressKb = values[0];
	}

	/**
	 * Sum of all planned file sizes in bytes, including completed ones; 0 before planning.
	 */
	public long getTotalSize() {
		long total = 0;
		if (downloadEntries != null) {
			Iterator it = downloadEntries.entrySet().iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				DownloadEntry de = (DownloadEntry) entry.getValue();
				total += de.fileSize;
			}
		}
		return total;
	}

	/**
	 * Bytes still missing according to bytesDone as planned, e.g. sizes 10000 and 5000 with 4000
	 * and 5000 done give 6000.
	 */
	public long getRemainingBytes() {
		long remaining = 0;
		if (downloadEntries != null) {
			Iterator it = downloadEntries.entrySet().iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				DownloadEntry de = (DownloadEntry) entry.getValue();
				remaining += de.fileSize - de.bytesDone;
			}
		}
		return remaining;
	}

	public int getState() {
		return state;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The raw AsyncTask returns performDownload's Boolean as an Object, which onPostExecute
		// casts back.
		return performDownload();
	}

	public int getProgressKb() {
		return progressKb;
	}

	public int getTotalKb() {
		return totalKb;
	}

	/**
	 * Stays true after resume() until clearWaiting is called.
	 */
	public boolean isWaiting() {
		return waiting;
	}

	public void clearWaiting() {
		waiting = false;
	}

	/**
	 * Releases pauseAndWait; a call made before the pause begins has no lasting effect, because
	 * pauseAndWait sets the flag again.
	 */
	public void resume() {
		pauseRequested = false;
	}

	@Override
	protected void onCancelled() {
		listener.onAborted();
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Boolean)result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((Integer[])values);
	}
}
