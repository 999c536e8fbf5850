/*
 * Declares the native entry points of the Kinetic library, loaded when the class is first
 * initialised, through which Java pushes events into native code: surface and frame callbacks,
 * lifecycle and touch input, dialog results, and completion callbacks for the Ralnevan, Google
 * Play, market, socket.io, HTTP and WebSocket requests that KineticJavaInterface starts. The
 * constructor builds the KineticJavaInterface bridge that the native side calls out through, so
 * requests leave through that object and their outcomes return through the matching Jni methods
 * here. The callbacks take the same connect_id and socket_id parameters as the requests, which
 * pairs each result with its request.
 */
package jp.co.talrovo.kineticlib;

import org.apache.http.Header;

public class KineticNativeInterface {
	/**
	 * Starts null; nothing in this class assigns it.
	 */
	public GameSdk m_activity = null;
	/**
	 * Created once per instance around the given engine, so each native interface owns a separate
	 * bridge with its own MD5 handle map.
	 */
	public KineticJavaInterface m_java_interface = null;

	static {
		// Runs once when the class is initialised; every native method below binds to this
		// library, and a missing library fails initialisation with UnsatisfiedLinkError before any
		// instance exists.
		System.loadLibrary("Kinetic");
	}

	public KineticNativeInterface(KineticEngine kinetic) {
		m_java_interface = new KineticJavaInterface(kinetic);
	}

	public native int JniTest();

	/**********************************************************************//**
	 * Ralnevan 用
	 *********************************************************************/
	// Session
	public native void JniRalnevanOnLoginComplete();
	public native void JniRalnevanOnLoginError(int error_code, String description);
	public native void JniRalnevanOnLoginCancel();

	public native void JniRalnevanOnSuccessOnLogout();
	public native void JniRalnevanOnCancelOnLogout();

	/**
	 * JNI binds native methods by name and parameter types, so the order and types of this long
	 * positional list must match the native definition exactly; changing one breaks the link at
	 * the first call.
	 */
	public native void JniRalnevanOnSuccessOnGetCurrentUser(String user_id, String user_name, String nick_name,
			String profile_image_url, int profile_image_size, int sex, String birthday, String age,
			int level, String joined_at, String pref, String last_login_at, int profile_score,
			int notifier_unread, int addr_import_score);
	public native void JniRalnevanOnErrorOnGetCurrentUser(int error_code, String description);

	public native void JniRalnevanOnSuccessOnAuthorizeToken(String url);
	public native void JniRalnevanOnErrorOnAuthorizeToken(int error_code, String description);

	// UIWebView Closed コールバック
	public native void JniRalnevanOnDismissOnOpenPortalRequest();
	public native void JniRalnevanOnDismissOnOpenFriendPickerRequest();
	public native void JniRalnevanOnDismissOnDocumentLegalRequest();
	public native void JniRalnevanOnDismissOnDocumentAgreementRequest();
	public native void JniRalnevanOnDismissOnOpenDocumentContactRequest();
	public native void JniRalnevanOnDismissOnOpenUserProfileRequest();

	// 友達選択画面コールバック
	public native void JniRalnevanOnInviteSentOnOpenFriendPickerRequest(String[] params);
	public native void JniRalnevanOnPickedOnOpenFriendPickerRequest(String[] params);

	public native void JniRalnevanOnSuccessOnGetRemoteNotificationRequest(int result);
	public native void JniRalnevanOnErrorOnGetRemoteNotificationRequest(int error_code, String description);

	public native void JniRalnevanOnSuccessOnSetRemoteNotificationRequest();
	public native void JniRalnevanOnErrorOnSetRemoteNotificationRequest(int error_code, String description);

	public native void JniRalnevanOnSuccessOnContinueDebitTransaction();
	public native void JniRalnevanOnCancelOnContinueDebitTransaction();
	public native void JniRalnevanOnErrorOnContinueDebitTransaction(int error_code, String description);

	public native void JniRalnevanShowBankUiOnOpenBankRequest();

	/**********************************************************************//**
	 * コアモジュール用
	 *********************************************************************/  
	public native void JniOnSurfaceCreated();
	public native void JniOnSurfaceChanged(int width, int height);
	public native void JniOnFrame(long time_diff);
	public native void JniOnDrawFrame();

	public native void JniOnInit(String cmd);
	public native void JniOnResume();
	public native void JniOnPause();
	/**
	 * The event is typed as Object, so the JNI signature accepts any object and the native side
	 * has to handle its actual class.
	 */
	public native void JniOnTouchEvent(Object event);

	public native void JniOnDrawFrameSoundOnly();
	
	public native void JniOnCreate(int game_code);
	public native void JniOnCreateOptionsMenu();
	public native void JniOnDestroy();
	public native void JniOnStart();
	public native void JniOnStop();
	public native void JniOnLowMemory();
	public native void JniOnBootCompleted();

	public native void JniOnEndInputName(int result, String name);
	public native void JniOnEndPurchase(int result);
	public native void JniOnOkOnEditBox(String text);
	public native void JniOnCancelOnEditBox();
	public native void JniOnBackPressed();

    // socketio 関係
    public native void JniSocketIOOnConnect(int socket_id);
    public native void JniSocketIOOnDisconnect(int socket_id);
    /**
     * ack_id is the value socketio_send_callback later receives when the native side answers this
     * event.
     */
    public native void JniSocketIOOnReceive(int socket_id, String event_name, Object[] args, int ack_id);
    public native void JniSocketIOOnError(int socket_id, int error_code, String description);
    /**
     * Takes the same pos_list, key_list and params shape that socketio_send_with_ack sends out.
     */
    public native void JniSocketIOOnReceiveWithAckParams(int socket_id,String event_name,int[] pos_list, String[] key_list, Object[] params, int ack_id);
    
    // 通信
    public native void JniOnReceiveHeader(int connect_id, long content_length, int status_code, Header[] headers);
    public native void JniOnReceiveData(int connect_id, byte[] data, long length);
    public native void JniOnFinishConnect(int connect_id);
    public native void JniOnConnectError(int connect_id, int error_code, String description);

	// WebView
	public native void JniWebViewOnUrlLoading(String url);

	// WebSocket
    public native void JniWebSocketOnOpen(int socket_id);
    public native void JniWebSocketOnOpenError(int socket_id, int error_code, String description);
	public native void JniWebSocketOnReceiveMessageForBinary(int socket_id, byte[] data, long length);
	public native void JniWebSocketOnReceiveMessageForText(int socket_id, String message);
	public native void JniWebSocketOnReceivePong(int socket_id, byte[] data, long length);
	public native void JniWebSocketOnClose(int socket_id);

	// google play
	public native void JniGooglePlayFuncOnFinishOnCheckItemInHand(int result, int in_hand, String item_id);
	public native void JniGooglePlayFuncOnFinishOnPurchaseItem(int result, String item_id);
	public native void JniGooglePlayFuncOnFinishOnUseItem(int result, String item_id);

	// market
	public native void JniMarketFuncOnSuccessOnCheckItemInHand(int result);
	public native void JniMarketFuncOnErrorOnCheckItemInHand(String error);
	public native void JniMarketFuncOnCancelOnCheckItemInHand();

	public native void JniMarketFuncOnSuccessOnCheckGamePurchased(int result);
	public native void JniMarketFuncOnErrorOnCheckGamePurchased(String error);
	public native void JniMarketFuncOnCancelOnCheckGamePurchased();

	public native void JniMarketFuncOnSuccessOnCheckDownloadCompleted(int result);
	public native void JniMarketFuncOnErrorOnCheckDownloadCompleted(String error);
	public native void JniMarketFuncOnCancelOnCheckDownloadCompleted(); 

	public native void JniMarketFuncOnSuccessOnShowPurchaseItemSetDialog();
	public native void JniMarketFuncOnErrorOnShowPurchaseItemSetDialog(String error);
	public native void JniMarketFuncOnCancelOnShowPurchaseItemSetDialog();

	public native void JniMarketFuncOnSuccessOnLogout();
	public native void JniMarketFuncOnErrorOnLogout(String error_code);
	public native void JniMarketFuncOnCancelOnLogout();

	public native void JniMarketFuncOnSuccessOnLogin();
	public native void JniMarketFuncOnErrorOnLogin(String error_code);
	public native void JniMarketFuncOnCancelOnLogin();

	public native void JniMarketFuncOnSuccessOnDownload();
	public native void JniMarketFuncOnErrorOnDownload(String error);
	public native void JniMarketFuncOnCancelOnDownload();
}
