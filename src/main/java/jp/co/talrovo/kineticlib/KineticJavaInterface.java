/*
 * Exposes file, display, device, codec and platform-service operations as plain instance methods,
 * many of them one-line forwards to the KineticEngine in KINETIC, which only the constructor sets.
 * Several calls post task objects built around this instance to KINETIC.activity.runOnUiThread, so
 * their effect happens on the UI thread, not necessarily before the call returns. MD5 digests are
 * handle-based state: md5_init stores a MessageDigest under an id from KINETIC.nextId, md5_append
 * and md5_to_hex_string look it up, and md5_free drops it and releases the id. The gzip, SHA-256,
 * HMAC and URL wrappers catch their checked exceptions and return an empty array or string.
 */
package jp.co.talrovo.kineticlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.talrovo.util.CodecUtils;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Bridge the native side calls into. Most methods forward to KineticEngine, and flags arrive as
 * ints, where 0 is false and any other value is true. Results go back as ints, 1 for success and 0
 * for failure, rather than as booleans.
 */
public class KineticJavaInterface {

	/**
	 * Engine that every forwarding call and UI-thread post goes through; assigned only in the
	 * constructor and used without null checks.
	 */
	KineticEngine KINETIC = null;
	/**
	 * Raw map from Integer handle, autoboxed from the int arguments, to MessageDigest; an entry
	 * lives from md5_init until md5_free removes it.
	 */
	private HashMap m_md5_map = null;

	public KineticJavaInterface(KineticEngine kinetic) {
		KINETIC = kinetic;
		m_md5_map = new HashMap();
	}

	/**********************************************************************//**
	 * 共通ファンクション
	 *********************************************************************/
	public void LOG(String text) {
		CodecUtils.logDebug("[KineticJavaInterface]", text);
	}

	public int CheckFileExist(String path) {
		File f = new File(path);
		// File.exists is also true for a directory, so a directory path yields 1 as well.
		return f.exists() ? 1 : 0;
	}

	/**
	 * Copies the whole file at fromPath to toPath, overwriting toPath. Returns 1 on success. Returns 0
	 * after reporting the error on a missing file or an I/O failure.
	 */
	public int CopyFile(String fromPath, String toPath) {

		File from = new File(fromPath);
		File to = new File(toPath);

		try {
			FileInputStream fin = new FileInputStream(from);
			// Opening the output stream creates or truncates toPath before any byte is copied, so
			// a failure during the transfer can leave it partly written.
			FileOutputStream fout = new FileOutputStream(to);
			FileChannel inCh = fin.getChannel();
			FileChannel outCh = fout.getChannel();
			long size = inCh.size();
			inCh.transferTo(0, size, outCh);
			outCh.close();
			inCh.close();
			fout.close();
			fin.close();
			return 1;
		} catch (FileNotFoundException e) {
			KINETIC.reportError("CopyFile に失敗しました。" + e.toString());
		} catch (IOException e) {
			KINETIC.reportError("CopyFile に失敗しました。" + e.toString());
		}
		// Reached only after one of the catch blocks has reported the failure through KINETIC.
		return 0;
	}

	/**
	 * mkdir creates only the last path element, so it returns 0 when the directory already exists
	 * or a parent is missing, e.g. a/b/c when a/b does not exist.
	 */
	public int CreateDirectory(String dst) {
		File d = new File(dst);
		return d.mkdir() ? 1 : 0;
	}

	public String GetActivityExternalFilesDir() {
		return KINETIC.context.getExternalFilesDir(null).toString();
	}

	public String GetEnvironmentExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * The result comes straight from File.renameTo, so a failed rename returns 0 without any
	 * reportError call, unlike CopyFile.
	 */
	public int RenameFile(String fromPath, String toPath) {
		File from = new File(fromPath);
		File to = new File(toPath);

		return from.renameTo(to) ? 1 : 0;
	}

	public byte[] base_64_decode(String text) {
		return CodecUtils.base64Decode(text);
	}

	public String base_64_encode(byte[] bytes) {
		return CodecUtils.base64Encode(bytes);
	}

	/**
	 * This and cancel_notification both call the same KINETIC.cancelNotification, so either name
	 * has the same effect.
	 */
	public void cancel_all_notification() {
		KINETIC.cancelNotification();
	}

	public void cancel_notification() {
		KINETIC.cancelNotification();
	}

	public int check_movie_is_alive() {
		// Reports 1 as soon as play_movie has set videoStarted, before the UI thread has created
		// videoView, and also for as long as videoView exists.
		return KINETIC.videoStarted || KINETIC.videoView != null ? 1 : 0;
	}

	public int check_purchase(String id) {
		return 0;
	}

	public int check_web_view() {
		return KINETIC.isRalnevanBusy() ? 1 : 0;
	}

	public void close_web_view() {
		KINETIC.closeWebView();
	}

	public void copy_text_to_clipboard(String text) {
		KINETIC.activity.runOnUiThread(new ShowInfoTask(this, text));
	}

	/**
	 * The text goes through KINETIC.reportError, the same path CopyFile uses for its failure
	 * messages.
	 */
	public void disp_toast(String text) {
		KINETIC.reportError(text);
	}

	public void exit_force() {
		KINETIC.activity.runOnUiThread(new KineticFailTask(this));
	}

	public void finish_game() {
		KINETIC.activity.runOnUiThread(new FinishActivityTask(this));
	}

	public Context get_activity_context() {
		return KINETIC.activity;
	}

	public int get_app_version_code() {
		PackageInfo packageInfo;
		try {
			packageInfo = KINETIC.activity.getPackageManager().getPackageInfo(
					KINETIC.activity.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Yields 0 if the package manager cannot find this app's own package.
			return 0;
		}
	}

	public double get_display_dpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = KINETIC.activity.getWindowManager();

		manager.getDefaultDisplay().getMetrics(metrics);

		// Only the horizontal physical density is returned; ydpi is not consulted.
		return metrics.xdpi;
	}

	public int get_display_height() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = KINETIC.activity.getWindowManager();

		manager.getDefaultDisplay().getMetrics(metrics);

		return metrics.heightPixels;
	}

	public int get_display_orientation() {
		WindowManager manager = KINETIC.activity.getWindowManager();
		Display display = manager.getDefaultDisplay();
		// Display.getOrientation gives the screen rotation as a Surface rotation constant from 0
		// to 3, not portrait versus landscape.
		return display.getOrientation();
	}

	public double get_display_scale() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = KINETIC.activity.getWindowManager();

		manager.getDefaultDisplay().getMetrics(metrics);

		// densityDpi is the density bucket in dots per inch, e.g. 320 on an xhdpi screen, not the
		// scale factor 2.0 that metrics.density holds there.
		return metrics.densityDpi;
	}

	public int get_display_width() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = KINETIC.activity.getWindowManager();

		manager.getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	}

	public int get_internet_connect_state() {
		ConnectivityManager manager = (ConnectivityManager) KINETIC.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network and an active network that is not connected both give 0.
		if (info == null) {
			return 0;
		} else {
			boolean connected = info.isConnected();
			return connected ? 1 : 0;
		}
	}

	public String get_platform_device_id() {
		TelephonyManager manager = (TelephonyManager) KINETIC.activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = manager.getDeviceId();
		return device_id;
	}

	public int get_status_bar_height() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = KINETIC.activity.getWindowManager();

		manager.getDefaultDisplay().getMetrics(metrics);
		// Estimates the bar as 25 density-independent pixels instead of measuring it: density 1.5
		// gives 37.5, rounded up to 38; density 3.0 gives 75.
		return (int) (Math.ceil(25 * metrics.density));
	}

	public long get_unix_time() {
		Calendar now = Calendar.getInstance();
		// Milliseconds since the epoch, not seconds.
		long ts = now.getTimeInMillis();
		return ts;
	}

	public void google_play_func_check_item_in_hand(String cmd) {
		KINETIC.checkItemInHand(cmd);
	}

	public int google_play_func_check_item_in_hand_local(String cmd) {
		return KINETIC.checkItemInHandLocal(cmd);
	}

	public void google_play_func_purchase_item(String cmd, int flag) {
		KINETIC.purchaseItem(cmd, flag == 0 ? false : true);
	}

	public void google_play_func_start_up() {
		KINETIC.startUpStore();
	}

	public void google_play_func_use_item(String cmd) {
		KINETIC.useItem(cmd);
	}

	public byte[] gzip_compress(byte[] data) {
		byte[] result;
		try {
			result = CodecUtils.gzipCompress(data);
		} catch (IOException e) {
			// On IOException the caller gets a zero-length array instead of null.
			result = new byte[0];
		}
		return result;
	}

	public byte[] gzip_expand(byte[] data) {
		byte[] result;
		try {
			result = CodecUtils.gzipExpand(data);
		} catch (IOException e) {
			// Same fallback as gzip_compress: a zero-length array on IOException.
			result = new byte[0];
		}
		return result;
	}

	public String hmac_sha_256_encode(byte[] data, String key) {
		// Stays empty if HMAC-SHA256 is unavailable or the key is rejected; both exceptions are
		// swallowed.
		String result = "";
		try {
			result = CodecUtils.hmacSha256(data, key);
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeyException e) {
		}
		return result;
	}

	public void init_render_sleep_time_mills() {
		KINETIC.resetRenderSleepMillis();
	}

	public void market_func_cancel_download() {
		KINETIC.cancelDownload();
	}

	public void market_func_check_download_completed(String url, String title,
			String list_path, String save_dir, int flag) {
		KINETIC.checkDownloadCompleted(url, title, list_path, save_dir, flag == 0 ? false : true);
	}

	public void market_func_check_game_purchased(String cmd, int flag) {
		KINETIC.checkGamePurchased(cmd, flag == 0 ? false : true);
	}

	public void market_func_check_item_in_hand(String cmd, int flag) {
		KINETIC.marketCheckItemInHand(cmd, flag == 0 ? false : true);
	}

	public void market_func_close_progress() {
		KINETIC.exitApp();
	}

	public void market_func_delete_save_game_token() {
		KINETIC.deleteSaveGameToken();
	}

	public void market_func_delete_save_item_in_hand(String cmd) {
		KINETIC.deleteSaveItemInHand(cmd);
	}

	public void market_func_download(String url, String title,
			String list_path, String save_dir, int flag, int verify) {
		KINETIC.downloadMarketFile(url, title, list_path, save_dir, flag == 0 ? false
				: true, verify == 0 ? false : true);
	}

	public int market_func_download_get_kbytes() {
		return KINETIC.getDownloadKbytes();
	}

	public int market_func_download_get_max_kbytes() {
		return KINETIC.getDownloadMaxKbytes();
	}

	public void market_func_download_multi(String[] cmds, String target, int flag) {

		for (String param: cmds) {
			CodecUtils.logParam("param = " + param);
		}
	}

	public String market_func_get_device_id() {
		return KINETIC.getDeviceId();
	}

	public String market_func_get_save_game_token() {
		return KINETIC.getSaveGameToken();
	}

	public String market_func_get_save_shared_key() {
		return KINETIC.getSaveSharedKey();
	}

	public void market_func_login(int flag) {
		KINETIC.marketLogin(flag == 0 ? false : true);
	}

	public void market_func_logout(int flag) {
		KINETIC.notifyMarketLogout();
	}

	public void market_func_show_purchase_item_set_dialog(String cmd, int flag) {
		KINETIC.showPurchaseItemSetDialog(cmd, flag == 0 ? false : true);
	}

	public void md5_append(int md5_key, byte[] bytes) {
		// Unknown or already freed handles are ignored; bytes must be non-null, since its length
		// is read.
		MessageDigest md5 = (MessageDigest) m_md5_map.get(md5_key);
		if (md5 != null) {
			md5.update(bytes, 0, bytes.length);
		}
	}

	/**
	 * Removes the digest and returns the handle to KineticEngine, whether or not it was in the map.
	 */
	public void md5_free(int md5_key) {
		m_md5_map.remove(md5_key);
		KINETIC.releaseId(md5_key);
	}

	public int md5_init() {
		// The value stays -1 only when MD5 is unavailable; then no id is taken from KINETIC.nextId
		// and nothing is stored, so md5_append and md5_to_hex_string with -1 find nothing.
		int md5_key = -1;
		try {
			LOG("md5_init");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5_key = KINETIC.nextId();
			m_md5_map.put(md5_key, md5);
		} catch (NoSuchAlgorithmException e) {
		}
		LOG("md5_init handle = " + md5_key);
		return md5_key;
	}

	public String md5_to_hex_string(int md5_key) {
		MessageDigest md5 = (MessageDigest) m_md5_map.get(md5_key);
		// Unknown or already freed handles give an empty string.
		String result = "";
		if (md5 != null) {
			result = CodecUtils.toHexString(md5);
		}
		return result;
	}

	public void ralnevan_func_authorize_token(String cmd) {
		KINETIC.authorizeToken(cmd);
	}

	public void ralnevan_func_continue_debit_transaction(String cmd) {
		KINETIC.continueDebitTransaction(cmd);
	}

	public void ralnevan_func_get_current_user() {
		KINETIC.getCurrentUser();
	}

	public int ralnevan_func_get_market_type() {
		return KINETIC.getMarketType();
	}

	public void ralnevan_func_get_remote_notification_request() {
		KINETIC.getRemoteNotificationRequest();
	}

	public void ralnevan_func_logout() {
		KINETIC.showLogoutDialog();
	}

	public void ralnevan_func_open_document_agreement() {
		KINETIC.openDocumentAgreement();
	}

	public void ralnevan_func_open_document_contact() {
		KINETIC.openDocumentContact();
	}

	public void ralnevan_func_open_document_legal() {
		KINETIC.openDocumentLegal();
	}

	public void ralnevan_func_open_friend_picker(String cmd, String message) {
		KINETIC.openFriendPicker(cmd, message);
	}

	public void ralnevan_func_open_portal() {
		KINETIC.openPortal();
	}

	public void ralnevan_func_open_user_profile(String cmd) {
		KINETIC.openUserProfile(cmd);
	}

	public void ralnevan_func_set_remote_notification_request(int flag) {
		KINETIC.setRemoteNotificationsEnabled(flag == 0 ? false : true);
	}

    public void open_edit_box(String title, String message, String default_text, String ok_text, String cancel_text, String hint) {
		KINETIC.activity.runOnUiThread(new ShowEditDialogTask(this,title,message,default_text,ok_text,cancel_text,hint));
    }

	public void open_facebook(String cmd, String url) {
		KINETIC.activity.runOnUiThread(new HandlePairTask(this, cmd, url));
	}

	public void open_twitter(String text) {
		KINETIC.activity.runOnUiThread(new TweetTask(this, text));
	}

	public void open_url(String url) {
		KINETIC.activity.runOnUiThread(new OpenUrlTask(this, url));
	}

	public void open_web_view(String url, String title) {
		// The panel's views are built on the UI thread; check_web_view reports it from now on.
		KINETIC.openWebView(url, title);
	}

	public void dorlatro_func_send_event(int action) {
		KINETIC.dorlatroSendEvent(action);
	}

	public void dorlatro_func_send_payment(String token, double price,
			String sign, int count) {
		// The price is narrowed to float, which keeps about seven significant digits: 1234567.89
		// becomes 1234567.875.
		KINETIC.dorlatroSendPayment(token, (float) price, sign, count);
	}

	public void dorlatro_func_set_configure(String key, String value) {
		KINETIC.dorlatroSetConfigure(key, value);
	}

	public void dorlatro_func_set_debug_mode(int flag) {
		KINETIC.dorlatroSetDebugMode(flag == 0 ? false : true);
	}

	public void dorlatro_func_start(int action, String dir) {
		KINETIC.dorlatroStart(action, dir);
	}

	public void play_movie(String path, int x, int y) {
		// Set on the calling thread before the post, so check_movie_is_alive returns 1 even before
		// RestartVideoTask has run.
		KINETIC.videoStarted = true;
		KINETIC.activity.runOnUiThread(new RestartVideoTask(this, path, x, y));
	}

	public void reserve_notification(String title, String text, long time) {
		KINETIC.showNotification(title, text, time);
	}

	public void set_auto_power_off(int flag) {
		if (flag == 0) {
			KINETIC.activity.runOnUiThread(new KeepScreenOnTask(this));
		} else {
			KINETIC.activity.runOnUiThread(new ClearKeepScreenOnTask(this));
		}
	}

	public void set_orientation_fix(int code) {
		// Only 0, 1 and -1 are handled; any other code matches no case, posts nothing and leaves
		// the orientation as it is.
		switch (code) {
		case 0:
			KINETIC.activity.runOnUiThread(new SetPortraitTask(this));
			break;
		case 1:
			KINETIC.activity.runOnUiThread(new SetLandscapeTask(this));
			break;
		case -1:
			KINETIC.activity.runOnUiThread(new SetUnspecifiedOrientationTask(this));
			break;
		}
	}

	public void set_render_sleep_time_mills(int msec) {
		KINETIC.setRenderSleepMillis(msec);
	}

	public void set_status_bar_disp(int flag) {
		if (flag == 0) {
			KINETIC.activity.runOnUiThread(new ShowStatusBarTask(this));
		} else {
			KINETIC.activity.runOnUiThread(new HideStatusBarTask(this));
		}
	}

	public void set_thread_priority_max() {
		// Raises the priority of whichever thread made this call, not of the UI thread.
		Thread thread = Thread.currentThread();
		thread.setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * Text overload; like the byte overload below, it returns an empty string if SHA-256 is
	 * unavailable.
	 */
	public String sha_256_encode(String text) {
		String result = "";
		try {
			result = CodecUtils.sha256String(text);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public String sha_256_encode(byte[] bytes) {
		String result = "";
		try {
			result = CodecUtils.sha256(bytes);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	/**
	 * Only forwards url to KINETIC.openUrl; no dialog is built in this method.
	 */
	public void show_alert_dialog(String url) {
		KINETIC.openUrl(url);
	}

	public void sleep(int ms) {
		try {
			// Interruption is swallowed: the sleep may end early, and the interrupted status that
			// Thread.sleep clears when it throws is not restored.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	public void socketio_connect(int socket_id, String url, String path, String query_string) {
		KINETIC.openSocketIoSocket(socket_id, url, path, query_string);
	}

	public void socketio_disconnect(int socket_id) {
		KINETIC.disconnectSocket(socket_id);
	}

	public void socketio_free(int socket_id) {
		KINETIC.freeSocket(socket_id);
	}

	public void socketio_send(int socket_id, String event_name, Object[] args) {
		KINETIC.sendSocketIoEvent(socket_id, event_name, args);
	}

	public void socketio_send_callback(int ack_id, Object[] args, int socket_id) {
		// ack_id is the id JniSocketIOOnReceive handed out: the engine's callback key.
		KINETIC.sendSocketAck(socket_id, args, ack_id);
	}

	public void socketio_send_with_ack(int socket_id, String event_name, int[] pos_list, String[] key_list, Object[] params) {
		KINETIC.sendSocketIoEventWithAck(socket_id, event_name, pos_list, key_list, params);
	}

    public void start_connect(int connect_id, HttpUriRequest request) {
		KINETIC.sendHttpRequest(connect_id, request);
    }

    public void start_input_name(String name) {
		KINETIC.activity.runOnUiThread(new ShowNameDialogTask(this,name));
    }

    public void start_purchase(int purchase_id, String item_id, String payload) {
		KINETIC.activity.runOnUiThread(new StartPurchaseTask(this,purchase_id,item_id,payload));
    }

    public void stop_connect(int connect_id) {
		KINETIC.stopConnect(connect_id);
    }

    public void stop_movie() {
		KINETIC.activity.runOnUiThread(new StopVideoTask(this));
    }

	public String url_decode(String text) {
		String result = "";
		try {
			// An empty string results if the encoding is unsupported; url_encode below falls back
			// the same way.
			result = CodecUtils.urlDecode(text);
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	public String url_encode(String text) {
		String result = "";
		try {
			result = CodecUtils.urlEncode(text);
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	public void websocket_close(int socket_id) {
        KINETIC.closeWebSocket(socket_id);
	}

	public void websocket_open(int socket_id, String url) {
        KINETIC.openWebSocket(socket_id, url);
	}

	public void websocket_send(int socket_id, String data) {
		KINETIC.sendWebSocketText(socket_id, data);
	}
}
