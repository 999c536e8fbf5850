/*
 * Connects an Android activity to a native engine. It builds the root layout and GL overlay view,
 * forwards lifecycle events to the native interface, and relays results from dialogs, downloads,
 * purchases, HTTP and socket work back to native callbacks. Requests from the native side are
 * mostly wrapped in task objects and posted with activity.runOnUiThread. Results go back through
 * nativeInterface while holding the shared lock, and any exception is routed to reportError.
 * initialize must run before almost everything else, because it creates the lock, id pool, cookie
 * store, callback map, native interface and root layout; destroy clears them again.
 */
package jp.co.talrovo.kineticlib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import io.socket.emitter.Emitter;
import jp.co.talrovo.util.CodecUtils;
import jp.co.talrovo.vaanigemalib.downloader.DownloadTask;
import jp.co.talrovo.vaanigemalib.downloader.VAAnigemaLibDownloadService3;

public class KineticEngine {

	/**
	 * Host activity, set in the constructor and cleared by destroy. Methods that null-check it run
	 * their work directly on the calling thread when it is gone. The others dereference it
	 * unconditionally, so they need a live engine.
	 */
	public GameSdk activity = null;
	
	public Context context = null;
	
	/**
	 * Created in initialize. Every native callback is made inside synchronized(lock), so calls
	 * from the UI thread, timers and socket threads reach native code one at a time. synchronized
	 * on a null reference throws NullPointerException, so no notify method may run before
	 * initialize.
	 */
	public Object lock = null;
	
	/**
	 * True only between the end of resume and the start of pause. playVideo and restartVideo do
	 * nothing while it is false.
	 */
	public boolean isResumed = false;
	/**
	 * Cleared by resume, stopVideo, stopVideoPlayback and restartVideo.
	 */
	public boolean videoStarted = false;

	public static String sharedText = null;
	
	/**
	 * Created in initialize (or initNative) and set to null by destroy.
	 */
	public KineticNativeInterface nativeInterface = null;
	
	// アプリのレイアウト
	public RelativeLayout rootLayout = null;
    
	// OpenGLの描画先
	public KineticGLView overlayView = null;
    
	/**
	 * Only stores the owners; nothing else is usable until initialize has run.
	 */
	public KineticEngine(Context ownerContext, GameSdk ownerActivity) {
		context = ownerContext;
		activity = ownerActivity;
	}
   
	// 動画オーバーレイ
	public TouchLayout videoContainer = null;
	/**
	 * videoView lives inside videoContainer, and the container sits in rootLayout. releaseVideo
	 * removes both in that order.
	 */
	public TouchVideoView videoView = null;
    
	/**
	 * The state value passed to the most recent playVideo.
	 */
	public int videoState = 0;
	
	/**
	 * market_func_cancel_download: cancels the running resource download.
	 */
	public void cancelDownloadOnUiThread() {
		if (activity.downloader != null) {
			activity.downloader.cancelDownload();
		}
	}
	
	/**
	 * Set by openWebView before its task is posted, so isRalnevanBusy already reports busy while
	 * the task waits in the UI queue.
	 */
	public boolean actionPending = false;
	
	// WebView表示中のインスタンスへの参照
	public UpdatePanel webDialog = null;
    
	/**
	 * KB downloaded so far by the running resource download, 0 when none runs.
	 */
	public int getDownloadKbytes() {
		// The two null checks give 0 both when no downloader exists and when the downloader has no
		// service yet.
		VAAnigemaLibDownloadService3 service = activity.downloader != null ? activity.downloader.service : null;
		return service != null ? service.getProgressKb() : 0;
	}

	/**
	 * KB the running resource download fetches in all, 0 when none runs.
	 */
	public int getDownloadMaxKbytes() {
		VAAnigemaLibDownloadService3 service = activity.downloader != null ? activity.downloader.service : null;
		return service != null ? service.getTotalKb() : 0;
	}

	/**
	 * A purchase's end: start_purchase's (no item id) or google_play_func_purchase_item's.
	 */
	public void notifyPurchaseEnd(int result, String itemId) {
		// Same shape as every notify method here: the native call runs under lock, and a thrown
		// exception is passed to reportError instead of reaching the caller.
		synchronized (lock) {
			try {
				if (itemId == null) {
					this.nativeInterface.JniOnEndPurchase(result);
				} else {
					this.nativeInterface.JniGooglePlayFuncOnFinishOnPurchaseItem(result, itemId);
				}
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifyCheckItemInHand(int result, int inHand, String itemId) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniGooglePlayFuncOnFinishOnCheckItemInHand(result, inHand, itemId);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifyUseItem(int result, String itemId) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniGooglePlayFuncOnFinishOnUseItem(result, itemId);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifyDownloadSuccess() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniMarketFuncOnSuccessOnDownload();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifyDownloadCancel() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniMarketFuncOnCancelOnDownload();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifyDownloadError(String error) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniMarketFuncOnErrorOnDownload(error);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	/**
	 * When activity is gone, the prompt is shown straight from the calling thread rather than
	 * posted.
	 */
	public void exitApp() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showExitPrompt();
				}
			});
		}
		else {
			showExitPrompt();
		}
	}
    
	public void showExitPrompt() {
		CodecUtils.showExitDialog(activity);
	}
	
	public void startUpStore() {
		activity.platformHelper.handleRequest(activity, 1001, "");
	}
    
	/**
	 * Posted because overlay view changes must happen on the UI thread.
	 */
	public void hideOverlay() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KineticEngine.this.removeOverlay();
			}
		});
	}
    
	public void showOverlay() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KineticEngine.this.addOverlay();
			}
		});
	}
    
	public void getCurrentUser() {
		activity.runOnUiThread(new CurrentUserTask(this));
	}

	public void showLogoutDialog() {
		activity.runOnUiThread(new LogoutTask(this));
	}

	public void openDocumentLegal() {
		activity.runOnUiThread(new ShowLoadingViewTask(this));
	}
	
	public void openDocumentAgreement() {
		activity.runOnUiThread(new HideLoadingViewTask(this));
	}

	public void openDocumentContact() {
		activity.runOnUiThread(new ShowCloseButtonTask(this));
	}
	
	public void openPortal() {
		activity.runOnUiThread(new HideCloseButtonTask(this));
	}

	public void getRemoteNotificationRequest() {
		activity.runOnUiThread(new ShowSplashTask(this));
	}
	
	public int getMarketType() {
		return activity.getMarketType();
	}

	public void notifyLoginComplete() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnLoginComplete();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyLoginCancel() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnLoginCancel();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyLoginError(int code, String description) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnLoginError(code, description);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void logoutAndClearCookies() {
		// The Apache cookie store is cleared and the WebView cookie sync flushed before native
		// code hears of the logout, so anything native starts next runs without the old session
		// cookies.
		cookieStore.clear();
		CookieSyncManager.getInstance().sync();
		logEngine("removeAllCookie");

		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnSuccessOnLogout();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyLogoutCancel() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnCancelOnLogout();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyLegalDismissed() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnDismissOnDocumentLegalRequest();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyAgreementDismissed() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnDismissOnDocumentAgreementRequest();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyContactDismissed() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnDismissOnOpenDocumentContactRequest();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyProfileDismissed() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnDismissOnOpenUserProfileRequest();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyFriendPickerDismissed() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnDismissOnOpenFriendPickerRequest();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyFriendsInvited(List<String> keys) {
		// Native code takes a String[], so the list is copied in order. An empty list gives an
		// empty array, and a null list throws before the lock is taken.
		String[] invitedKeys = new String[keys.size()];
		for (int i = 0; i < invitedKeys.length; ++i) {
			invitedKeys[i] = keys.get(i);
		}
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnInviteSentOnOpenFriendPickerRequest(invitedKeys);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyPortalDismissed() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnDismissOnOpenPortalRequest();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyDebitContinued() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnSuccessOnContinueDebitTransaction();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	public void notifyDebitCancelled() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnCancelOnContinueDebitTransaction();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyDebitError(int code, String description) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnErrorOnContinueDebitTransaction(code, description);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyRemoteNotificationSet() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnSuccessOnSetRemoteNotificationRequest();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifySetRemoteNotificationError(int code, String description) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnErrorOnSetRemoteNotificationRequest(code, description);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyRemoteNotificationState(boolean enabled) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnSuccessOnGetRemoteNotificationRequest(enabled ? 1 : 0);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyGetRemoteNotificationError(int code, String description) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnErrorOnGetRemoteNotificationRequest(code, description);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyMarketLogout() {
		nativeInterface.JniMarketFuncOnSuccessOnLogout();
	}
    
	/**
	 * Created in initialize.
	 */
	SparseArray dialogCallbacks = null;
	/**
	 * Carries cookieStore as its COOKIE_STORE attribute, so requests executed with this context
	 * share one cookie jar.
	 */
	HttpContext httpContext = null;
	/**
	 * Cleared by logoutAndClearCookies.
	 */
	CookieStore cookieStore = null;
	String pendingUrl = null;
    
	org.java_websocket.client.WebSocketClient webSocket = null;
	io.socket.client.Socket socketIo = null;
    
	/**
	 * Removes a trailing Socket.IO Ack from params, stores it under a fresh random key in callbackMap,
	 * and returns that key. It returns 0 and leaves params unchanged when the list is empty or the
	 * last element is not that type. callbackMap must already be created by initialize.
	 */
	public int registerCallback(List<Object> params) {
		// 末尾の引数がAckならコールバックとして登録する
		if (params.size() > 0) {
			Object lastParam = params.get(params.size() - 1);
			if (lastParam instanceof io.socket.client.Ack) {
    			
				// Math.random() is in [0, 1), so the id ranges over 0 to Integer.MAX_VALUE - 1.
				// For example, 0.5 gives (int)1073741823.5 = 1073741823.
				int id;
    			
				// 乱数でIDを生成
				id = (int)(Math.random() * Integer.MAX_VALUE);
    			
				// 値がすでにある場合は乱数を振りなおす
				while (callbackMap.containsKey(id)) {
					id = (int)(Math.random() * Integer.MAX_VALUE);
				}
    			
				// コールバックを登録して返す
				callbackMap.put(id, (io.socket.client.Ack)lastParam);
				// The Ack is removed only after it is stored, so the argument array built from
				// params no longer carries it and native code sees only the id.
				params.remove(params.size() - 1);
				return id;
			}
		}
		return 0;
	}

	/**
	 * Maps ids from registerCallback to Socket.IO Ack objects. Ids handed to native code come back
	 * as sendSocketAck's callbackId.
	 */
	HashMap callbackMap = null;
	/**
	 * Set by createNameDialog and read by prepareNameDialog. Android managed dialogs are created
	 * before they are prepared, so the field is filled by the time the prepare step uses it.
	 */
	EditText editText = null;
	
	public void openShareDialog(String text) {
		// The share result arrives through ShareFinishListener under SHARE_REQUEST_CODE.
		CodecUtils.shareText(activity, SdkConfig.SHARE_REQUEST_CODE, text, new ShareFinishListener(this));
	}

	/**
	 * 未使用のID
	 */
	public ArrayList freeIds = null;
	
	/**
	 * 採番対象となるブロックの大きさ
	 */
	public int idBlockSize = 0;
	
	/**
	 * Starts at 13 ms, is changed by setRenderSleepMillis, and is restored by
	 * resetRenderSleepMillis.
	 */
	public int renderSleepMillis = 13;
	
	/**
	 * The two ids DIALOG_REQUEST_BASE + 2000 (name) and + 2001 (edit box) are built here. Every
	 * other id goes to CodecUtils, and prepareDialog splits ids the same way.
	 */
	public Dialog createDialog(int dialogId, Bundle bundle) {
		if (dialogId == SdkConfig.DIALOG_REQUEST_BASE + 2000) {
			return createNameDialog(dialogId, bundle);
		} else if (dialogId == SdkConfig.DIALOG_REQUEST_BASE + 2001) {
			return createEditDialog(dialogId, bundle);
		} else {
			return CodecUtils.createDialog(activity, dialogId, bundle);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void initCallbacks() {
		// The pool starts holding only id 0, with a block size of 1. nextId grows it on demand.
		freeIds = new ArrayList();

		for (int i = 0; i < 1; ++i ) {
			freeIds.add(i);
		}

		idBlockSize = 1;
	}
    
	/**
	 * Hands out ids from the end of freeIds. Trace from initCallbacks: the first call returns 0
	 * and empties the pool. The second call adds 1 (block 1 to 2) and returns 1. The third adds 2
	 * and 3 (block 4) and returns 3, the fourth returns 2, and the fifth adds 4 to 7 and returns
	 * 7.
	 */
	public int nextId() {
		if (freeIds.size() == 0) {
			// フリーなIDがない（足りない）場合は倍にする
			for (int i = idBlockSize; i < idBlockSize * 2; ++i) {
				// Adds only the ids of the new upper half, from idBlockSize to 2*idBlockSize - 1,
				// so no earlier id is added again.
				freeIds.add(i);
			}
			idBlockSize = idBlockSize * 2;
		}
		// Taking the last element makes a just-released id (appended by releaseId) the next one
		// reused.
		int id = (Integer)freeIds.get(freeIds.size() - 1);
		freeIds.remove(freeIds.size() - 1);
		return id;
	}
    
	/**
	 * Resets the render sleep to the same starting value (13 ms) that the field is given.
	 */
	public void resetRenderSleepMillis() {
		renderSleepMillis = 13;
	}

	/**
	 * Replaces nativeInterface with a new instance and sends the engine configuration key to it.
	 */
	public void initNative() {
		// ネイティブアプリとの連携クラスを作成
		nativeInterface = new KineticNativeInterface(this);
		nativeInterface.JniOnInit(SdkConfig.ENGINE_CONFIG_KEY);
	}

	/**
	 * Order matters. The lock must exist before the synchronized JniOnCreate. The cookie store and
	 * callback map must exist before network or socket callbacks, and nativeInterface before
	 * JniOnCreate. rootLayout becomes the content view last, and resume later adds the GL overlay
	 * to it.
	 */
	public void initialize(Bundle savedInstanceState) {
		// onResume以降かどうか
		this.isResumed = false;
		
		// A new lock object per initialize; any thread already holding an older one is not
		// excluded by it.
		this.lock = new Object();

		// 音を管理するAndroidお決まりの設定
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		initCallbacks();

		dialogCallbacks = new SparseArray();
        
		// Cookie
		CookieSyncManager.createInstance(activity);
		// createInstance above must come first; CookieSyncManager.getInstance throws
		// IllegalStateException without it.
		CookieSyncManager.getInstance().startSync();
        
		// HttpContext
		httpContext = new BasicHttpContext();

		// CookieStoreの作成
		cookieStore = new BasicCookieStore();
		// Links the store to the context so logoutAndClearCookies clearing the store also affects
		// requests made with httpContext.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        
		// Callback
		callbackMap = new HashMap();
        
		// ネイティブアプリとの連携クラスを作成
		nativeInterface = new KineticNativeInterface(this);
		nativeInterface.JniOnInit(SdkConfig.ENGINE_CONFIG_KEY);

		// JniOnCreate gets 1 on a fresh start (no saved state) and 0 when the activity is
		// restored.
		synchronized (lock) {
			// JniOnCreateへ橋渡し
			if (savedInstanceState == null) {
				nativeInterface.JniOnCreate(1);
			} else {
				nativeInterface.JniOnCreate(0);
			}
		}

		// レイアウトの作成
		rootLayout = new RelativeLayout(activity);
		// Opaque black shows wherever neither the GL view nor a video covers the layout.
		rootLayout.setBackgroundColor(0xFF000000);
		activity.setContentView(rootLayout);
	}

	public void notifyEditBoxOk(String text) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnOkOnEditBox(text);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void dorlatroSendPayment(String token, float price, String sign, int count) {
		activity.runOnUiThread(new PlaySoundTask(this, token, price, sign, count));
	}

	/**
	 * Ignored unless resumed. It adds a full-screen container at child index 0 of rootLayout,
	 * behind the views added after it. It then starts a one-thread timer that runs
	 * VideoProgressTask right away and every 100 ms after that, until releaseVideo shuts it down.
	 */
	public void playVideo(String path, int bgColor, int state) {
		if (isResumed) {
			this.videoState = state;

			// 動画オーバーレイ
			this.videoContainer = new TouchLayout(this);
			this.videoContainer.setGravity(Gravity.CENTER);
			this.videoContainer.setBackgroundColor(bgColor);
			// Index 0 places the video container below every view already in rootLayout.
			this.rootLayout.addView(this.videoContainer, 0, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
	        
			// 動画の準備
			this.videoView = new TouchVideoView(this);
			this.videoView.setVideoPath(path);
			this.videoContainer.addView(this.videoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			this.videoView.setOnPreparedListener(new MediaPreparedListener(this));
			this.videoView.setOnCompletionListener(new MediaCompletionListener(this));
	        
			this.progressUpdater = Executors.newSingleThreadScheduledExecutor();
			// Runs on the executor's own thread, not the UI thread.
			this.progressUpdater.scheduleAtFixedRate(new VideoProgressTask(this), 0L, 100L, TimeUnit.MILLISECONDS);
		}
	}

	public void openWebView(String url, String title) {
		// Set before posting so the engine reports busy from the moment the request is made.
		actionPending = true;
		
		activity.runOnUiThread(new LoadUrlTask(this, url, title));
	}
	
	public void closeWebView() {
		activity.runOnUiThread(new SyncTask(this));
	}

	/**
	 * Without an activity, the notification is scheduled directly with the default icon and launch
	 * class, using the stored context.
	 */
	public void showNotification(String title, String message, long delay) {
		if (activity != null) {
			activity.runOnUiThread(new ReserveNotificationTask(this, title, message, delay));
		}
		else {
			scheduleNotification(context, SdkConfig.DEFAULT_ICON_RESOURCE_ID, title, message, SdkConfig.DEFAULT_LAUNCH_CLASS_NAME, delay);
		}
	}

	/**
	 * Builds an intent with the same component, data and request code (-1) that
	 * scheduleNotification uses. PendingIntent matching ignores extras, so this finds the
	 * scheduled PendingIntent and cancel removes its alarm.
	 */
	public void cancelReserveNotification(Context context) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, KineticNotificationService.class);
		intent.setData(Uri.parse(SdkConfig.BASE_URL));
		PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 設定をクリア
		manager.cancel(pendingIntent);
	}

	/**
	 * number is stored as the icon resource id extra and className as the launch class extra.
	 */
	public void scheduleNotification(Context context, int number, String title, String body, String className, long time) {
		logEngine("reserve_notification");
    	
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, KineticNotificationService.class);
		intent.setData(Uri.parse(SdkConfig.BASE_URL));
		intent.putExtra(SdkConfig.ICON_RESOURCE_ID_KEY, number);
		intent.putExtra(SdkConfig.MESSAGE_KEY, title);
		intent.putExtra(SdkConfig.DESCRIPTION_KEY, body);
		intent.putExtra(SdkConfig.LAUNCH_CLASS_NAME_KEY, className);
		// FLAG_UPDATE_CURRENT, together with the fixed request code and data, means only one
		// reservation exists: a new call updates the extras of the existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// time is taken as seconds and turned into epoch milliseconds for RTC_WAKEUP. For example,
		// time 1000 gives 1,000,000 ms. Setting an alarm with the same PendingIntent replaces the
		// earlier one.
		manager.set(AlarmManager.RTC_WAKEUP, 1000L * time, pendingIntent);
	}
    
	public void checkDownloadCompleted(final String url, final String title, final String listPath, final String saveDir, final boolean flag) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkDownloadCompletedOnUiThread(url, title, listPath, saveDir, flag);
				}
			});
		}
		else {
			checkDownloadCompletedOnUiThread(url, title, listPath, saveDir, flag);
		}
	}
    
	/**
	 * market_func_check_download_completed(url, title, list path, save directory, flag): whether
	 * the data market_func_download fetches is all there (no save directory: the app's external
	 * files, as the downloader takes).
	 */
	public void checkDownloadCompletedOnUiThread(final String url, final String title, final String listPath, final String saveDir, final boolean flag) {
		String dir = saveDir;
		// With no save directory, the app's external files directory is used. If that is
		// unavailable, dir stays null.
		if (dir == null) {
			File external = activity.getExternalFilesDir(null);
			dir = external != null ? external.toString() : null;
		}
		synchronized (lock) {
			try {
				// A null dir is reported as "not complete" (0) instead of as an error, and the
				// file list is not read at all.
				boolean complete = dir != null && DownloadTask.isDownloadComplete(listPath, dir);
				this.nativeInterface.JniMarketFuncOnSuccessOnCheckDownloadCompleted(complete ? 1 : 0);
			} catch (IOException | JSONException e) {
				// Errors from reading the list go to native code as a check error. Any other
				// exception only reaches reportError.
				this.nativeInterface.JniMarketFuncOnErrorOnCheckDownloadCompleted(e.toString());
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
    
	/**
	 * title is not used. When there is no activity, the request is only logged, and the list path is
	 * logged in the url position.
	 */
	public void downloadMarketFile(String url, String title, String listPath, String saveDir, boolean flag, boolean verify) {
		logEngine("market_func_download_on_ui_thread");
    	
		// Wrapped in a one-element list because the download task takes a list of URLs.
		ArrayList tempUrls = new ArrayList();
		tempUrls.add(url);
    	
		if (activity != null) {
			activity.runOnUiThread(new MarketDownloadTask(this, tempUrls, listPath, saveDir, flag, verify));
		}
		else {
			logDownloadUrl(tempUrls, listPath, saveDir, flag, verify);
		}
	}

	public void logDownloadUrl(ArrayList tempUrls, String listPath, String saveDir, boolean flag, boolean verify) {
		logEngine("url = " + (listPath == null ? SdkConfig.NULL_URL_PLACEHOLDER : listPath));
	}

	public void resume() {
		synchronized (lock) {
			this.videoStarted = false;
			
			// GLViewがなければ追加
			if (this.overlayView == null) {
				// Covers the first resume after initialize and any resume after the overlay was
				// removed, for example by pause stopping a video or by hideOverlay.
				addOverlay();
			}
			else if (this.overlayView != null) {
				this.overlayView.onResume();
			}
	    	
			try {
				this.nativeInterface.JniOnResume();
			} catch (Exception e) {
				reportError("onResume: " + e.toString());
			}
	    	
			// Set last, after native resume, so playVideo calls made during resume are still
			// ignored.
			this.isResumed = true;
		}
	}
	
	public void pause() {
		// Cleared before native pause, so a playVideo arriving meanwhile is ignored.
		this.isResumed = false;
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnPause();
			} catch (Exception e) {
				reportError("onPause: " + e.toString());
			}
		}
		if (this.overlayView != null) {
			// The GL view is made visible before onPause, so it is not left hidden when resume
			// shows it again.
			this.overlayView.setVisibility(View.VISIBLE);
			this.overlayView.onPause();
		}
		// Any playing video is stopped and released here. The overlay is not re-added; resume does
		// that.
		if (this.videoView != null) {
			stopVideoPlayback();
		}
	}
	
	public void stop() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnStop();
			} catch (Exception e) {
				reportError("onStop: " + e.toString());
			}
		}
	}
	
	/**
	 * Native destroy runs first, while the views and interface still exist. After the references
	 * below are cleared, any method that dereferences activity, rootLayout or nativeInterface
	 * throws NullPointerException.
	 */
	public void destroy() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnDestroy();
			} catch (Exception e) {
				reportError("onDestroy: " + e.toString());
			}
			// Video is released before the overlay so the progress timer stops while rootLayout is
			// still set.
			releaseVideo();
			removeOverlay();
			rootLayout = null;
			this.nativeInterface = null;
			activity = null;
			context = null;
		}
	}
    
	/**
	 * socketId is not passed to the task.
	 */
	public void closeWebSocket(int socketId) {
		activity.runOnUiThread(new WebSocketCloseTask(this));
	}
    
	public void keepScreenOn() {
		if( activity != null && activity.getWindow() != null ){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}


	public void clearKeepScreenOn() {
		if( activity != null && activity.getWindow() != null ){
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	public void showNameDialog(String name) {
		Bundle bundle = new Bundle();
		// prepareNameDialog reads this key to fill the text box.
		bundle.putString("default_name", name);
		CodecUtils.showDialog(activity, SdkConfig.DIALOG_REQUEST_BASE + 2000, bundle);
	}
    
	public void setLandscape() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}


	public void setPortrait() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	public void setUnspecifiedOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	public void showStatusBar() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}


	public void hideStatusBar() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);;
	}


    
	public void finishActivity() {
		activity.finish();
	}
   
	public void notifyCurrentUserSuccess(
			String userId,  String nickName, String userName, String profileImageUrl, int profileImageSize,
			int sex, String birthday, String age, int level, String joinedAt, String pref,
			String lastLoginAt, int profileScore, int notifierUnread, int addrImportScore) {
		synchronized (lock) {
			try {
				// userName and nickName are passed in the opposite order from this method's
				// parameters.
				this.nativeInterface.JniRalnevanOnSuccessOnGetCurrentUser(
						userId, userName, nickName, profileImageUrl, profileImageSize,
						sex, birthday, age, level, joinedAt, pref,
						lastLoginAt, profileScore, notifierUnread, addrImportScore);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyCurrentUserError(int code, String description) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnErrorOnGetCurrentUser(code, description);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void setRenderSleepMillis(int millis) {
		renderSleepMillis = millis;
	}

	/**
	 * The box holds the native side's default text ("edit_initial_str") and the dialog shows its
	 * message ("edit_start_str"). defaultText must not be null, because its length is used for the
	 * selection. The whole default text starts selected, so typing replaces it.
	 */
	public Dialog createEditDialog(int dialogId, Bundle bundle) {
		final String title = bundle.getString("title_str");
		final String defaultText = bundle.getString("edit_initial_str");
		final String okLabel = bundle.getString("ok_button_str");
		final String cancelLabel = bundle.getString("cancel_button_str");
		
		final EditText editText = new EditText(activity);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setText(defaultText);
		// Selects from 0 to the text length, so "abc" is selected as 0 to 3 and the first
		// keystroke replaces it.
		editText.setSelection(0, defaultText.length());
		
		EditBoxOkListener okListener = new EditBoxOkListener(this, editText);
		EditBoxCancelListener cancelListener = new EditBoxCancelListener(this);
        
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so back or an outside touch cannot close it. Only the OK and cancel
		// buttons end the dialog, through their listeners.
		builder.setCancelable(false);
		builder.setView(editText);
		builder.setTitle(title);
		builder.setMessage(bundle.getString("edit_start_str"));
		builder.setPositiveButton(okLabel, okListener);
		builder.setNegativeButton(cancelLabel, cancelListener);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Called with open_edit_box's (title, message, default_text, ok, cancel, hint), in that order.
	 * hint is stored in the bundle, but createEditDialog does not read it. The managed
	 * dialog is dropped first so each call builds it with its own texts.
	 */
	public void showEditDialog(String title, String message, String defaultText, String okText, String cancelText, String hint) {
		Bundle bundle = new Bundle();
		bundle.putString("title_str", title);
		bundle.putString("edit_start_str", message);
		bundle.putString("edit_initial_str", defaultText);
		bundle.putString("ok_button_str", okText);
		bundle.putString("cancel_button_str", cancelText);
		bundle.putString("init_button_str", hint);
		activity.removeDialog(SdkConfig.DIALOG_REQUEST_BASE + 2001);
		CodecUtils.showDialog(activity, SdkConfig.DIALOG_REQUEST_BASE + 2001, bundle);
	}
	
	public void notifyStart() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnStart();
			} catch (Exception e) {
				reportError("onStart: " + e.toString());
			}
		}
	}

	/**
	 * Returns null; callers must accept null.
	 */
	public String getSaveSharedKey() {
		return null;
	}
	
	public String getSaveGameToken() {
		return null;
	}
	
	public String getDeviceId() {
		return null;
	}
	
	public void dorlatroSetDebugMode(boolean enabled) {
		activity.runOnUiThread(new BackgroundTask(this, enabled));
	}

	public void checkGamePurchased(String key, boolean f) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkGamePurchasedOnUiThread(key, f);
				}
			});
		}
		else {
			checkGamePurchasedOnUiThread(key, f);
		}
	}
    
	public void checkGamePurchasedOnUiThread(String key, boolean f) {
	}

	public void purchaseItem(final String itemId, final boolean flag) {
		activity.runOnUiThread(new FlagUpdateTask(this, itemId, flag));
	}
	
	public void marketCheckItemInHandOnUiThread(String cmd, boolean flag) {
	}
	
	public void stopConnect(final int connectId) {
		activity.runOnUiThread(new OrientationTask(this, connectId));
	}
	
	// 動画再生中のタイマー
	public ScheduledExecutorService progressUpdater = null;
	
	/**
	 * Posts ErrorReportTask to the UI thread, so it needs a non-null activity. Every notify
	 * method's catch path depends on this.
	 */
	public void reportError(String message) {
		activity.runOnUiThread(new ErrorReportTask(this, message));
	}

	/**
	 * Each step is guarded by its own null checks, so calling it again, or with no video, does
	 * nothing. The view is removed from the container, then the container from rootLayout, and
	 * finally the progress timer is shut down.
	 */
	public void releaseVideo() {
		try {
			if (videoContainer != null && videoView != null) {
				videoContainer.removeView(videoView);
				videoView = null;
			}
		} catch (NullPointerException e) {
			// Logged and ignored, so the container and timer below are still released.
			CodecUtils.logInfo("ムービーの破棄に失敗…無視します");
		}
		if (rootLayout != null && videoContainer != null) {
			rootLayout.removeView(videoContainer);
			videoContainer = null;
		}
		if (progressUpdater != null) {
			progressUpdater.shutdown();
			progressUpdater = null;
		}
	}
	
	/**
	 * Unlike stopVideoPlayback, this re-adds the GL overlay right away, because it is not followed
	 * by a resume that would do so.
	 */
	public void stopVideo() {
		videoStarted = false;
		if (videoView != null) {
			videoView.stopPlayback();
			releaseVideo();
			addOverlay();
		}
	}
	
	public void stopVideoPlayback() {
		videoStarted = false;
		if (videoView != null) {
			videoView.stopPlayback();
			releaseVideo();
		}
	}
	
	public void setRemoteNotificationsEnabled(final boolean enabled) {
		activity.runOnUiThread(new FullscreenTask(this, enabled));
	}

	public void restartVideo(String path, int bgColor, int state) {
		if (isResumed && videoView == null) {
			// Removing the overlay first leaves the video container as the visible view.
			removeOverlay();
			playVideo(path, bgColor, state);
			// Cleared after playVideo so the new video starts out as not started.
			videoStarted = false;
		}
	}
	
	public void checkItemInHand(String itemId) {
		activity.runOnUiThread(new UrlActionTask(this, itemId));
	}

	public void useItem(String itemId) {
		activity.runOnUiThread(new ShowTextTask(this, itemId));
	}
	
	public void openUrl(String url) {
		activity.runOnUiThread(new TextHandleTask(this, url));
	}
	
	public void openUserProfile(String userId) {
		activity.runOnUiThread(new MessageHandleTask(this, userId));
	}
	
	/**
	 * The system chooses the app that handles the URI. If none exists, startActivity throws
	 * ActivityNotFoundException.
	 */
	public void openUrlInBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	public void authorizeToken(String token) {
		activity.runOnUiThread(new ErrorTextTask(this, token));
	}

	public void dorlatroStart(final int action, final String dir) {
		activity.runOnUiThread(new DataNotifyTask(this, action, dir));
	}
	
	/**
	 * socketId is not passed to the task.
	 */
	public void sendWebSocketText(int socketId, String text) {
		activity.runOnUiThread(new MessageTask(this, text));
	}

	public void copyToClipboard(String text) {
		CodecUtils.copyToClipboard(activity, text);
	}
	
	public void notifyFinishConnect(int id) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnFinishConnect(id);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void dorlatroSendEvent(final int action) {
		activity.runOnUiThread(new SocketSendTask(this, action));
	}
	
	public void disconnectSocket(int socketId) {
		logEngine("socketio_disconnect");
		activity.runOnUiThread(new SocketDisconnectTask(this));
	}
	
	public void freeSocket(int socketId) {
		logEngine("socketio_free");
		activity.runOnUiThread(new SocketFreeTask(this));
	}
    
	public void openWebSocket(int socketId, String url) {
		CodecUtils.logInfo("websocket onOpen " + socketId);
		activity.runOnUiThread(new WebSocketManager(this, socketId, url));
	}
	
	public void sendSocketIoEventWithAck(
			int sid, String eventName, int[] argTypes, String[] strArgs, Object[] args) {
		activity.runOnUiThread(new SocketEmitAckTask(this, eventName, args, sid, argTypes, strArgs));
	}
	
	public void sendSocketIoEvent(int sid, String eventName, Object[] args) {
		activity.runOnUiThread(new SocketEmitTask(this, eventName, args));
	}
	
	public void sendSocketAck(int sid, Object[] args, int callbackId) {
		activity.runOnUiThread(new AckDispatchTask(this, callbackId, args));
	}
	
	// 接続中のSocket.IOのID
	int currentSocketId = 0;
	
	/**
	 * Created once per engine as field initializers, so the same listener objects can be attached
	 * to and detached from each socket.
	 */
	Emitter.Listener connectListener = new OnConnectListener(this);
	Emitter.Listener disconnectListener = new SocketDisconnectListener(this);
	Emitter.Listener errorListener = new SocketErrorListener(this);
	Emitter.Listener connectErrorListener = new OnConnectErrorListener(this);
	Emitter.Listener timeoutListener = new SocketTimeoutListener(this);
	
	public void openSocketIoSocket(int conId, String url, String path, String query) {
		// Only one Socket.IO id is kept, so opening another connection overwrites it.
		currentSocketId = conId;
		activity.runOnUiThread(new SocketOpenTask(this, path, url));
	}
	
	public void sendHttpRequest(int id, HttpUriRequest request) {
		new HttpRequestTask(this, id, request).execute();
	}
	
	public void notifyHeaderReceived(int id, long length, int status, Header[] headers) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnReceiveHeader(id, length, status, headers);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyDataReceived(int id, byte[] data, long length) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnReceiveData(id, data, length);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}
	
	public void notifyConnectError(int id, int errorcode, String msg) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnConnectError(id, errorcode, msg);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifySocketIOAckWithParams(
			int sid, String eventName, int[] argTypes, String[] strArgs, Object[] args) {
		// Copied into an ArrayList because Arrays.asList is fixed-size and registerCallback must
		// remove the trailing Ack.
		List list = new ArrayList(Arrays.asList(args));
		// For args ["a", ack], native code gets ["a"] and a new id. For ["a"], it gets ["a"] and
		// id 0.
		int registeredCallbackId = registerCallback(list);
		final Object[] resultArgs = list.toArray(new Object[list.size()]);
		
		synchronized (lock) {
			try {
				this.nativeInterface.JniSocketIOOnReceiveWithAckParams(
						sid, eventName, argTypes, strArgs, resultArgs, registeredCallbackId);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifyAuthorized(String token) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnSuccessOnAuthorizeToken(token);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void notifyAuthError(int code, String description) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniRalnevanOnErrorOnAuthorizeToken(code, description);
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void openFriendPicker(final String message, final String title) {
		activity.runOnUiThread(new MessageDialogTask(this, message, title));
	}
	
	public void marketCheckItemInHand(String cmd, boolean flag) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					marketCheckItemInHandOnUiThread(cmd, flag);
				}
			});
		}
		else {
			marketCheckItemInHandOnUiThread(cmd, flag);
		}
	}
	
	public void dorlatroSetConfigure(String key, final String value) {
		activity.runOnUiThread(new WarningDialogTask(this, key, value));
	}

	public void showToast(String message) {
		// The application context keeps the toast from being tied to the activity window.
		Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		CodecUtils.logDebug("[KineticToast]", message);
	}
	
	public void logEngine(String message) {
		CodecUtils.logDebug("[KineticEngine]", message);
	}

	public void showPurchaseItemSetDialog(String title, boolean f) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPurchaseItemSetDialogOnUiThread(title, f);
				}
			});
		}
		else {
			showPurchaseItemSetDialogOnUiThread(title, f);
		}
	}
    
	public void showPurchaseItemSetDialogOnUiThread(String title, boolean f) {
	}
	
	public void marketLogin(boolean f) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					marketLoginOnUiThread(f);
				}
			});
		}
		else {
			marketLoginOnUiThread(f);
		}
	}

	public void marketLoginOnUiThread(boolean f) {

	}
	
	public void cancelNotification() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancelReserveNotification(context);
				}
			});
		}
		else {
			cancelReserveNotification(context);
		}
	}
	
	public void deleteSaveItemInHand(String cmd) {

	}
	
	public void tweet(String message) {
		try {
			// The message is URL-encoded before it is appended as the query value. If encoding
			// fails, nothing opens and nothing is reported.
			Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + CodecUtils.urlEncode(message));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			// エンコードに失敗した場合は何もしない
		}
	}

	public void openFacebook(String cmd, String url) {

	}

	public void cancelEditBox() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnCancelOnEditBox();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	public void showWebDialog(final String url, final String title) {
		// At most one panel at a time: a call while webDialog is set, or after destroy cleared
		// rootLayout, does nothing.
		if (rootLayout != null && webDialog == null) {
			webDialog = new UpdatePanel(activity, rootLayout, url, title, new CookieSyncListener(this));
		}
	}

	public void onBackPressed() {
		// Back closes an open web panel first. Native code only sees back presses when no panel is
		// showing.
		if (this.webDialog != null) {
			// 表示中のWebViewを閉じる
			dismissWebDialog();
		} else {
			synchronized (lock) {
				try {
					this.nativeInterface.JniOnBackPressed();
				} catch (Exception e) {
					reportError(e.toString());
				}
			}
		}
	}
	
	public void updateDialog(int id, Dialog dialog, Bundle bundle) {
		
	}
	
	public void prepareDialog(int id, Dialog dialog, Bundle bundle) {
		if (id == SdkConfig.DIALOG_REQUEST_BASE + 2000) {
			prepareNameDialog(id, dialog, bundle);
		} else if (id == SdkConfig.DIALOG_REQUEST_BASE + 2001) {
			updateDialog(id, dialog, bundle);
		} else {
			CodecUtils.prepareDialog(id, dialog, bundle);
		}
	}
	
	/**
	 * A null bundle or a missing "default_name" leaves the dialog as it is. Otherwise the shared
	 * editText gets the name and is set as the dialog's view again.
	 */
	public void prepareNameDialog(int id, Dialog dialog, Bundle bundle) {
		if (bundle == null)
			return;
		
		String name = bundle.getString("default_name");
		if (name != null) {
			editText.setText(name);
			((AlertDialog)dialog).setView(editText);
		}
	}

	public boolean notifyCreateOptionsMenu(Menu menu) {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnCreateOptionsMenu();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
		// On Android, returning false from options-menu creation means the menu is not shown, even
		// after native code has handled the event.
		return false;
	}

	public boolean isRalnevanBusy() {
		// アクション実行中またはWebView表示中
		if (this.actionPending || this.webDialog != null) {
			return true;
		}
		return false;
	}
	
	public void lowMemory() {
		synchronized (lock) {
			try {
				this.nativeInterface.JniOnLowMemory();
			} catch (Exception e) {
				reportError(e.toString());
			}
		}
	}

	/**
	 * Does nothing when the layout is gone (after destroy) or an overlay already exists, so
	 * repeated calls never stack GL views. Because it is added after any video container, which
	 * sits at index 0, it draws above it.
	 */
	public void addOverlay() {
		// GLViewを追加
		if (this.rootLayout != null && this.overlayView == null) {
			this.overlayView = new KineticGLView(this);
			this.rootLayout.addView(this.overlayView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public void removeOverlay() {
		if (this.rootLayout != null && this.overlayView != null) {
			this.rootLayout.removeView(this.overlayView);
			this.overlayView = null;
		}
	}

	/**
	 * Closes the panel as its close button does, so the web view's cookies are copied back.
	 */
	public void dismissWebDialog() {
		if (this.webDialog != null) {
			UpdatePanel panel = this.webDialog;
			panel.dismiss();
			// The field is cleared before onDismiss runs, so the listener sees no open panel and
			// can open a new one through showWebDialog.
			this.webDialog = null;
			panel.listener.onDismiss();
		}
	}
	
	public void continueDebitTransaction(final String transaction) {
		activity.runOnUiThread(new UrlCallbackTask(this, transaction));
	}
	
	public void releaseId(int fireId) {
		// A duplicate release is ignored. Releasing 2 twice still lets nextId hand out 2 only
		// once.
		if (!freeIds.contains(fireId)) {
			freeIds.add(Integer.valueOf(fireId));
		}
	}
	
	public void deleteSaveGameToken() {

	}

	/**
	 * Returns 79 when the item is held and 56 when it is not.
	 */
	public int checkItemInHandLocal(String itemId) {
		if (activity.platformHelper.isSupported(activity, itemId)) {
			return 79;
		}
		return 56;
	}
	
	public void cancelDownload() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancelDownloadOnUiThread();
				}
			});
		}
		else {
			cancelDownloadOnUiThread();
		}
	}

	/**
	 * The new EditText is kept in the editText field so prepareNameDialog can fill it later. The
	 * dialog has only an OK button and cannot be cancelled.
	 */
	public Dialog createNameDialog(int dialogId, Bundle bundle) {
		editText = new EditText(activity);
		NameDialogOkListener listener = new NameDialogOkListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setView(editText);
		builder.setMessage("名前を入力して下さい。");
		builder.setPositiveButton("OK", listener);
		return builder.create();
	}

}
