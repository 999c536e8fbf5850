/*
 * Runs a consumable purchase through the Google Play billing service (API version 3), then posts
 * the receipt to a server endpoint and consumes the item on Play. launchPurchase gets a buy intent
 * from the bound service and starts GoogleInAppBillingV3Activity. handlePurchaseResult turns that
 * activity's result into a Receipt and hands it to PurchaseTask, an AsyncTask that posts it,
 * consumes the item and reports a code through finishPurchase to a PurchaseListener.
 * checkOrphanedReceipts instead queries owned but unconsumed purchases on a background thread and
 * resends the first one. The sequenceActive/sequenceName pair lets only one of these flows run at
 * a time, and ActivityCallback rebinds the billing service whenever an activity is created.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.ralnevan.android.activity.GoogleInAppBillingV3Activity;
import com.ralnevan.android.jp.JPInitializer;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.RemoteLogger;
import com.ralnevan.android.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as one static instance. The constructor is private, so createInstance is the only way to
 * build a controller.
 */
public class GoogleInAppBillingV3Controller implements Plugin {
	static String LOG_TAG = "GoogleInAppBillingV3Controller";

	private static GoogleInAppBillingV3Controller instance = null;
	
	/**
	 * Each call builds a new controller and overwrites the static instance. Nothing here removes a
	 * callback that an earlier instance registered in initialize.
	 */
	public static GoogleInAppBillingV3Controller createInstance() {
		instance = new GoogleInAppBillingV3Controller();
		return instance;
	}

	public static boolean isCreated() {
		return instance != null;
	}

	/**
	 * Before createInstance has run, this logs a warning with a stack trace and returns null, so
	 * callers must check the result.
	 */
	public static GoogleInAppBillingV3Controller getInstance() {
		if (instance == null) {
			Logger.warn(LOG_TAG, "GoogleInAppBillingV3Controller's instance is not created yet.", new IllegalStateException());
		}
		return instance;
	}

	/**
	 * Returns false before createInstance. Otherwise it returns the enabled field, which starts
	 * true and is not assigned anywhere else in this class.
	 */
	public static boolean isPurchaseEnabled() {
		return isCreated() ? getInstance().enabled : false;
	}

	/**
	 * check market is supported.
	 *
	 * @return true if ralnevan sdk supports this market code.
	 */
	public static boolean isMarketSupported() {
		Ralnevan.MarketCode marketCode = null;
		// Only the Google Android market and DAUM codes count as supported. A NullPointerException
		// from the Platform lookup gives false instead of propagating.
		try {
			marketCode = Platform.getInstance().getMarketCode();
			return (marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET || marketCode == Ralnevan.MarketCode.DAUM);
		} catch (NullPointerException e) {
		}
		return false;
	}


    /**
     * { "key":{{key}}, "unitPrice":{{price}} }
     */
    private static String buildReceiptJson(String key, String price) {
		// Builds the developer payload sent with the buy intent. For example, key "A1" and price
		// "100" give {"key":"A1","unitPrice":"100"}. If put throws, the error is logged and the
		// partly filled object is still serialized.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("key", key);
			jsonObj.put("unitPrice", price);
		} catch(JSONException e) {
			Logger.error(LOG_TAG, "json serialize error:", e);
		}
		return jsonObj.toString();
	}

	public static String getErrorUrl() {
		// Returns a relative path whose prefix depends on the market: "_vc_" for the Google
		// Android market and "_coin_" otherwise. With app id 12 on Google this gives
		// "/_vc_iab_err?Err=1&ErrProcessedCoin=1&app_id=12". getFailedUrl differs only in using
		// the ErrFailedCoin flag.
		return Platform.isGoogleAndroidMarket() ? "/_vc_iab_err?Err=1&ErrProcessedCoin=1&app_id="
				+ Platform.getInstance().getAppId() : "/_coin_iab_err?Err=1" + "&ErrProcessedCoin=1&app_id="
				+ Platform.getInstance().getAppId();
	}

	public static String getFailedUrl() {
		return Platform.isGoogleAndroidMarket() ? "/_vc_iab_err?Err=1&ErrFailedCoin=1&app_id="
				+ Platform.getInstance().getAppId() : "/_coin_iab_err?Err=1" + "&ErrFailedCoin=1&app_id="
				+ Platform.getInstance().getAppId();
	}

	static String localize(String text) {
		// If StringUtils.localize throws IllegalStateException, the untranslated text is returned,
		// so dialog builders here always receive a string.
		try {
			return StringUtils.localize(text);
		} catch (IllegalStateException e) {
			return text;
		}
    }

	/**
	 * @return url
	 */
	public static String getDoneUrl() {
		// Uses the same market-dependent prefix as the error paths, with no query string.
		return Platform.isGoogleAndroidMarket() ? "/_vc_iab_done" : "/_coin_iab_done";
	}


	/*****************************************************************
	 * core classes
	 ****************************************************************/
	public class IabException extends Exception {
		/**
		 * This is an inner, non-static class, so each instance is created from a controller
		 * method. response holds either a Play billing response code or one of the -1000-range
		 * codes that describeResponse lists. The text goes into the message field rather than to
		 * super, so handlers read e.message.
		 */
		private static final long serialVersionUID = 5124269356870952682L;
		public int response = 0;
		public String message;

		public IabException(int response, String message) {
			super();
			this.response = response;
			this.message = message;
		}
	}

	/**
	 * Carries the outcome from PurchaseTask.doInBackground to onPostExecute. code uses the same
	 * values that finishPurchase switches on.
	 */
	public static final class PurchaseResult {
		public int code;
		public String message;

		public static PurchaseResult of(int code, String message) {
			PurchaseResult pr = new PurchaseResult();
			pr.code = code;
			pr.message = message;
			return pr;
		}
	}

	/**
	 * Holds Play's raw purchase JSON and its signature, together with the fields parsed out of
	 * that JSON.
	 */
	public static final class Receipt {
		public String signedData  = null;
		public String signature  = null;
		// fields within signedData
		public String orderId;
		public String packageName;
		public String productId;
		public long   purchaseTime;
		public int    purchaseState;
		public String developerPayload;
		public String purchaseToken;

		/**
		 * Returns null if either input is null, or if any of the seven keys is missing or has the
		 * wrong type (JSONException). Any other Throwable is logged and the partly filled receipt
		 * is returned. Callers treat null as an unusable receipt.
		 */
		public static Receipt parse(String signedData, String signature) {
			if (signedData == null || signature == null) {
				Logger.warn(LOG_TAG, "Invalid receipt data found.");
				return null;
			}
			Receipt r = new Receipt();
			r.signedData = signedData;
			r.signature = signature;

			try {
				JSONObject json = new JSONObject(r.signedData);
				r.orderId          = json.getString("orderId");
				r.packageName      = json.getString("packageName");
				r.productId        = json.getString("productId");
				r.purchaseTime     = json.getLong("purchaseTime");
				r.purchaseState    = json.getInt("purchaseState");
				r.developerPayload = json.getString("developerPayload");
				r.purchaseToken    = json.getString("purchaseToken");
				return r;
			} catch (JSONException e) {
				Logger.error(LOG_TAG, "Invalid receipt data found.", e);
				Logger.error(LOG_TAG, "SignedData :" + (signedData==null?"null":signedData));
				Logger.error(LOG_TAG, "Signature  :" + (signature==null?"null":signature));
				return null;
			} catch (Throwable t) {
				Logger.error(LOG_TAG, "Unknown error.", t);
				return r;
			}
		}
	}

	// Receives the result of an in-app purchase.
	public interface PurchaseListener {
		/**
		 * finishPurchase picks the method: onSuccess for codes -1 and 0, onFailure for -4, -3 and
		 * -2, no call for 1, and onError for every other code.
		 */
		void onSuccess();
		void onFailure(int errorCode);
		void onError(int errorCode, String message);
	}


	/*****************************************************************
	 * Fields
	 ****************************************************************/
	Activity activity;
	/**
	 * Set in BillingServiceConnection.onServiceConnected and cleared on disconnect. While it is
	 * null, canPurchase returns false.
	 */
	IInAppBillingService billingService;
	/**
	 * The connection currently bound, if any. unbindBillingService and onServiceDisconnected set
	 * it back to null, so that ActivityCallback can bind a new one.
	 */
	ServiceConnection serviceConnection;
	private PurchaseListener purchaseListener;
	/**
	 * Only showProgress and hideProgress touch this, and both are synchronized on the controller.
	 */
	private LoadingDialog progressDialog;
	/**
	 * While true, beginSequence refuses to start another flow. endSequence clears it, and resets
	 * sequenceName to the literal text "null".
	 */
	private boolean sequenceActive = false;
	private String  sequenceName   = "";
	/**
	 * Becomes true in onServiceConnected, whatever the billing check returns. unbindBillingService
	 * only unbinds while it is true.
	 */
	boolean serviceBound   = false;
	/**
	 * Stays false until the service reports response 0 from isBillingSupported.
	 */
	boolean billingSupported;
	ActivityCallback activityCallback = new ActivityCallback(this);
	/**
	 * Replaced with a new Timer each time the server accepts a receipt (status 0).
	 */
	Timer resendTimer = null;
	/**
	 * Tags every RemoteLogger entry. launchPurchase sets it to the caller's order id, and
	 * checkOrphanedReceipts sets it to the empty string.
	 */
	String orderId = null;
	private boolean enabled = true;

	private GoogleInAppBillingV3Controller() {
	}

	@Override
	public void initialize(Activity parentActivity) {
		Logger.debug(LOG_TAG, "GoogleInAppBillingV3Controller.initialize()");
		// Only the lifecycle callback is registered here. The service is bound later, in
		// ActivityCallback.onActivityCreated.
		ActivityStorage.getInstance().addCallback(activityCallback);
	}

	/**
	 * check that billing is supported, the service is bound and no sequence is running
	 */
	private boolean canPurchase() {
		// Each failing condition is logged on its own. The result is true only when billing is
		// supported, no sequence is active and the service is bound.
		if (!billingSupported) {
			Logger.warn(LOG_TAG, "cannot purchase in the device.");
		}
		if (sequenceActive) {
			Logger.warn(LOG_TAG, "Can't start purchase sequence because " + sequenceName + " is in progress.");
		}
		if (billingService == null) {
			Logger.warn(LOG_TAG, "billing service unbound now..");
		}
		return (billingSupported && !sequenceActive && billingService != null);
	}

	private void unbindBillingService(Context context) {
		// Does nothing when the service is not bound. If it is bound but serviceConnection is
		// already null, nothing is unbound and serviceBound stays true. The caller passes the
		// activity the connection was bound from.
		if (!serviceBound) {
			Logger.debug(LOG_TAG, "billing service is not bind yet.");
			return;
		} else if (serviceConnection != null) {
			// need context instance to unbind...
			context.unbindService(serviceConnection);
			// Clearing both lets the next onActivityCreated bind afresh without logging the "still
			// alive" error.
			serviceConnection = null;
			serviceBound = false;
			return;
		}
	}


	/*****************************************************************
	 * public interfaces to launch the purchase flow.
	 ****************************************************************/
	/**
	 * Start in-app-purchase flow.
	 */
	public final void launchPurchase(String orderId, final String sku, String price, PurchaseListener pl) {
		Platform platform = Platform.getInstance();
		// Joins model, carrier, CPU ABI, OS version, version code and SDK version with colons. URL
		// encoding then turns each colon into %3A.
		final String deviceSpec = Platform.getDeviceModel() +  ":" + platform.getCarrierName() 
			+ ":" + Platform.getCpuAbi() + ":" + Platform.getOsVersion() +  ":" + platform.getVersionCode() + ":" + Platform.getSdkVersion();
		String encodedDeviceSpec = "";
		// UTF-8 is always available on Java. If encoding did fail, the spec would be logged as an
		// empty string.
		try {
			encodedDeviceSpec = URLEncoder.encode(deviceSpec, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		// The order id is stored before canPurchase, so log entries on the unavailable path carry
		// it too.
		this.orderId = orderId;
		RemoteLogger.logWithData(this.orderId, "01:ngCommandReceived", encodedDeviceSpec);
		if (canPurchase()) {
			// The listener is stored only when a purchase can start. On the unavailable path it is
			// passed straight to showUnavailableDialog instead.
			this.purchaseListener = pl;
			final String developerPayload = buildReceiptJson(orderId, price);
			Logger.debug(LOG_TAG, "launching IAB purchase flow: " + sku + " : " + developerPayload);
			try {
				// The sequence starts before the buy intent is requested. It ends in
				// handlePurchaseResult, or in finishPurchase if createBuyIntent throws.
				beginSequence("IAB Purchase");
				final Intent receiptIntent = createBuyIntent(sku, developerPayload);
				RemoteLogger.log(this.orderId, "02:launchingIABActivity");
				// The started activity is GoogleInAppBillingV3Activity, carrying the BUY_INTENT
				// extra that createBuyIntent copied from Play's bundle.
				activityCallback.getActivity().startActivity(receiptIntent);
			} catch (IabException e) {
				Logger.error(LOG_TAG, e.message + "\nDesc: " + describeResponse(e.response), e);
				// The Play or helper code is passed through unchanged. For example, Play response
				// 7 (item already owned) reaches the default branch of finishPurchase and calls
				// onError(7, "Unable to buy item").
				finishPurchase(e.response, e.message, null);
			}
		} else {
			showUnavailableDialog(pl);
		}
	}

	/**
	 * Finish in-app-purchase flow.
	 *
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public final boolean handlePurchaseResult(int resultCode, Intent data) {
		// Returns true on every path that returns. An unexpected type of response code throws
		// RuntimeException instead.
		RemoteLogger.log(orderId, "04:invokeIABGotReceipt");
		// The "IAB Purchase" sequence must end before startPurchaseFlow runs, or beginSequence
		// would refuse "Coin Purchase" with -1011.
		endSequence("IAB Purchase");
		if (data == null) {
			Logger.error(LOG_TAG, "Null data in IAB activity result.");
			RemoteLogger.logWithData(orderId, "04-1:invokeIABGotReceiptFailed", "Null data in IAB result");
			finishPurchase(-1002, "Null data in IAB result", null);
			return true;
		}

		Object responseCodeObj = data.getExtras().get("RESPONSE_CODE");
		int responseCode;
		// A missing RESPONSE_CODE is treated as 0 (OK). Integer and Long are both accepted. Any
		// other type throws, after the sequence has already ended.
		if (responseCodeObj == null) {
			Logger.error(LOG_TAG, "Intent with no response code, assuming OK (known issue)");
			responseCode = 0;
		} else if (responseCodeObj instanceof Integer) {
			responseCode = ((Integer) responseCodeObj).intValue();
		} else if (responseCodeObj instanceof Long) {
			responseCode = (int) ((Long) responseCodeObj).longValue();
		} else {
			Logger.error(LOG_TAG, "Unexpected type for intent response code.");
			Logger.error(LOG_TAG, responseCodeObj.getClass().getName());
			throw new RuntimeException("Unexpected type for intent response code: " + responseCodeObj.getClass().getName());
		}

		// resultCode : -1:Success, 0:Canceled, other:Failed(not in billing error)
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			// The receipt is read only when the activity result is RESULT_OK (-1) and Play's
			// response code is 0.
			String   purchaseData      = data.getStringExtra("INAPP_PURCHASE_DATA");
			String   dataSignature     = data.getStringExtra("INAPP_DATA_SIGNATURE");
			final Receipt receipt = Receipt.parse(purchaseData, dataSignature);

			if (receipt == null) {
				Logger.error(LOG_TAG, "BUG: either signedData or signature is null.");
				Logger.debug(LOG_TAG, "Extras: " + data.getExtras().toString());
				RemoteLogger.logWithData(orderId, "04-2:invokeIABGotReceiptFailed", "IAB returned null purchaseData or dataSignature");
				// -1014 reaches the default branch of finishPurchase, so the listener gets
				// onError.
				finishPurchase(-1014, "IAB returned null purchaseData or dataSignature", null);
			} else {
				Logger.debug(LOG_TAG, "Successful receiving resultCode from purchase activity.");
				Logger.debug(LOG_TAG, "Signed data: " + receipt.signedData);
				Logger.debug(LOG_TAG, "Signature: " + receipt.signature);
				Logger.debug(LOG_TAG, "Extras: " + data.getExtras());
				RemoteLogger.log(orderId, "04-3:invokeIABGotReceiptSuccess");
				// From here PurchaseTask takes over, and the listener is called only after the
				// server round trip.
				startPurchaseFlow(receipt);
			}
			return true;
		}

		// For example, RESULT_OK with response 7 logs "7:Item Already Owned" and calls
		// finishPurchase(7, ...), which calls onError.
		if (resultCode == Activity.RESULT_OK) {
			String message = "Result code was OK but in-app billing response was not OK: "
					+ describeResponse(responseCode);
			Logger.warn(LOG_TAG, message);
			RemoteLogger.logWithData(orderId, "04-4:invokeIABFailed", message);
			finishPurchase(responseCode, "Problem purchashing item.", null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			String message = "Purchase canceled - Response: " + describeResponse(responseCode);
			Logger.debug(LOG_TAG, message);
			RemoteLogger.logWithData(orderId, "04-5:invokeIABCanceled", message);
			finishPurchase(responseCode, "Purchase canceled.", null);
		} else {
			// Any other activity result code is reported as -1006, whatever Play's response code
			// is.
			String message = "Purchase failed. Result code: " + Integer.toString(resultCode)
					+ ". Response: " + describeResponse(responseCode);
			Logger.error(LOG_TAG, message);
			RemoteLogger.logWithData(orderId, "04-6:invokeIABFailed", message);
			finishPurchase(-1006, "Unknown purchase response.", null);
		}
		return true;
	}

	/*****************************************************************
	 * Core functions
	 ****************************************************************/
	private void startPurchaseFlow(final Receipt r) {
		// Called after a good activity result, after a retry confirmed in RetryChoice, and when an
		// orphaned receipt is resent.
		Logger.debug(LOG_TAG, "launching virtual currency purchase flow: " + r.signedData + " : " + r.signature);
		RemoteLogger.log(orderId, "05:invokeIABSendReceipt");
		try {
			// If another sequence is still active, this throws -1011 and no task starts. The -1011
			// then reaches onError through finishPurchase.
			beginSequence("Coin Purchase");
			// A new task is built each time because an AsyncTask instance can execute only once.
			new PurchaseTask(this).execute(r);
		} catch (IabException e) {
			Logger.error(LOG_TAG, e.message + "\nDesc: " + describeResponse(e.response), e);
			finishPurchase(e.response, e.message, null);
		}
	}

	/**
	 * Despite its name, this also delivers the success codes -1 and 0 from PurchaseTask. It always
	 * uses the stored listener.
	 */
	public final void reportPurchaseFailure(int code, String message) {
		finishPurchase(code, message, null);
	}

	/**
	 * A null name exits without the mismatch check. A named exit logs a warning on mismatch but
	 * clears the state anyway.
	 */
	final void endSequence(String name) {
		if (name == null) {
			Logger.debug(LOG_TAG, "Exit from any sequence.");
		} else {
			Logger.debug(LOG_TAG, "Exit from " + name + ".");
			if (!name.equals(sequenceName)) {
				Logger.warn(LOG_TAG, "In unexpected operation.  Expected:" + name + ", Now:" + sequenceName);
			}
		}
		sequenceName = "null";
		sequenceActive = false;
	}

	final void finishPurchase(int code, String message, PurchaseListener customListener) {
		// A non-null customListener takes precedence. The unavailable paths pass one because their
		// listener may never have been stored.
		PurchaseListener listener = (customListener != null) ? customListener : purchaseListener;
		Logger.debug(LOG_TAG, "onPurchaseFinished: " + code + ", " + message);
		RemoteLogger.logWithData(orderId, "09:IABFinished", code + ", " + message);
		// With no listener, the method returns early, so the sequence flags and stored state are
		// left as they were.
		if (listener == null) {
			Logger.warn(LOG_TAG, "onPurchaseFinished callback listener is null.");
		} else {
			// -1 means the item was consumed and 0 means it was accepted but not consumed; both
			// are successes. -4 means no unconsumed item, and -3/-2 mean already processed; these
			// go to onFailure. 1 means user cancel. Everything else goes to onError with its
			// message.
			switch (code) {
				case -1:
				case 0:
					listener.onSuccess();
					break;
				case -4:
				case -3:
				case -2:
					listener.onFailure(code);
					break;
				case 1:
					// do nothing. (cancel)
					break;
				default:
					listener.onError(code, message);
					break;
			}
			// Clearing the listener keeps a later flow from calling this one's callback.
			// endSequence(null) then ends whatever sequence is active.
			purchaseListener = null;
			if (sequenceActive) {
				Logger.warn(LOG_TAG, "Force exit from " + sequenceName + " sequence.");
			}
			endSequence(null);
			return;
		}
	}

	/**
	 * Blocks on Binder calls, so it is run from QueryPurchasesRunnable's thread. It follows
	 * continuation tokens page by page and gathers every receipt. An entry is null when
	 * Receipt.parse rejected it.
	 */
	final List queryPurchases() throws IabException {
		List<Receipt> receipts = new ArrayList<Receipt>();
		String continueToken = null;
		do {
			Logger.debug(LOG_TAG, "Calling getPurchases with continuation token: " + continueToken);
			final Activity activity = activityCallback.getActivity();
			Bundle ownedItems = null;
			try {
				// Uses API version 3 and the "inapp" item type. A RemoteException becomes
				// IabException -1001.
				ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", continueToken);
			} catch (RemoteException e) {
				Logger.error(LOG_TAG, "Remote error on getPurchases().", e);
				throw new IabException(-1001, "Remote exception while consuming.");
			}
			int response = getResponseCode(ownedItems);
			Logger.debug(LOG_TAG, "Owned items response: " + String.valueOf(response));
			if (response != 0) {
				Logger.warn(LOG_TAG, "getPurchases() failed: " + describeResponse(response));
				throw new IabException(response, "getPurchases() failed.");
			} 
			// All three lists must be present, or the call fails with -1002. Only the purchase
			// data list and the signature list are read.
			if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
					|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
					|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				Logger.error(LOG_TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
				throw new IabException(-1002, "Corrupted response received on getPurchases().");
			}
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are treated as parallel: index i pairs the i-th signed data with the
			// i-th signature.
			for (int i = 0; i < ownedSkus.size(); ++i) {
				String signedData = ownedSkus.get(i);
				String signature = signatureList.get(i);
				Receipt r = Receipt.parse(signedData, signature);
				receipts.add(r);
				Logger.debug(LOG_TAG, "Added unconsumed receipt: " + signedData);
			}
			// TextUtils.isEmpty treats both null and "" as the last page, so the loop stops when
			// the token is absent.
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			Logger.debug(LOG_TAG, "Continuation token: " + continueToken);
		} while (!TextUtils.isEmpty(continueToken));
		return receipts;
	}

	/**
	 * Consume purchased item on Google Play.
	 *
	 * @param r
	 *            : receipt holding the purchase token to consume.
	 */
	private boolean consumePurchase(Receipt r) {
		// The bounds 0..0 make this a single attempt, and i appears only in the error log. The
		// method returns true only when Play answers 0. A nonzero answer or a RemoteException is
		// logged and gives false.
		for (int i = 0; i <= 0; ++i) {
			try {
				String purchaseString = r.productId + "(" + r.purchaseToken + ")";
				try {
					Logger.debug(LOG_TAG, "Consuming " + purchaseString);
					RemoteLogger.logWithData(orderId, "07:invokeIABConsuming", r.purchaseToken);
					String purchaseToken = r.purchaseToken;

					Activity activity = activityCallback.getActivity();
					// A synchronous Binder call. It is made from PurchaseTask.doInBackground, off
					// the UI thread.
					int result = billingService.consumePurchase(3, activity.getPackageName(), purchaseToken);
					if (result != 0) {
						Logger.error(LOG_TAG, "Error consuming " + purchaseString + ". " + describeResponse(result));
						RemoteLogger.log(orderId, "07-2:invokeIABConsumingFailed");
						throw new IabException(result, "Error consuming " + purchaseString);
					}
					Logger.debug(LOG_TAG, "Successfully consumed " + purchaseString);
					RemoteLogger.log(orderId, "07-1:invokeIABConsumingSuccess");
					return true;
				} catch (RemoteException e) {
					Logger.error(LOG_TAG, "Remote error on consuming " + purchaseString, e);
					RemoteLogger.logWithData(orderId, "07-3:invokeIABConsumingFailed", e.getMessage());
					throw new IabException(-1001, "Remote exception while consuming.");
				}
			} catch (IabException e) {
				Logger.error(LOG_TAG, i + ": " + e.message, e);
			}
		}
		return false;
	}

	/**
	 * onPreExecute shows the progress dialog. doInBackground posts the receipt and consumes on
	 * acceptance. onPostExecute hides the dialog, ends "Coin Purchase", and either reports or
	 * offers a retry. The receipt field is kept so RetryChoice can resend the same receipt.
	 */
	public static final class PurchaseTask extends AsyncTask<Receipt, Integer, PurchaseResult> {
		final GoogleInAppBillingV3Controller controller;
		Receipt receipt;

		public PurchaseTask(GoogleInAppBillingV3Controller giab) {
			controller = giab;
		}

		@Override
		protected void onPreExecute() {
			Logger.debug(LOG_TAG, "sending purchase data...");
			RemoteLogger.log(controller.orderId, "06:sendIABReceipt");
			controller.showProgress();
		}

		@Override
		protected PurchaseResult doInBackground(Receipt... receipts) {
			// Only the first receipt passed to execute is used.
			receipt = receipts[0];
			// The values 0, 10, 50, 60, 70 and 90 only appear in the log. Each update may also
			// re-show the dialog, in onProgressUpdate.
			publishProgress(0);
			String requestBody = null;

			requestBody = buildRequestBody(receipt);
			Logger.debug(LOG_TAG, "Http request body is " + requestBody);
			publishProgress(10);

			HttpResponse response = null;
			try {
				RemoteLogger.logWithData(controller.orderId, "06-1:sendIABReceipt", receipt.signedData);
				// Returns null when the server config is not available. That case becomes -1008
				// below.
				response = postRequest(requestBody);
				RemoteLogger.log(controller.orderId, "06-2:sendIABReceiptDone");
				publishProgress(50);
			} catch (ClientProtocolException e) {
				Logger.error(LOG_TAG, "doSendRequest error", e);
				RemoteLogger.log(controller.orderId, "06-3:sendIABReceiptFailed");
				return PurchaseResult.of(-1008, "Network error on doSendRequest()");
			} catch (IOException e) {
				Logger.error(LOG_TAG, "doSendRequest error", e);
				RemoteLogger.log(controller.orderId, "06-4:sendIABReceiptFailed");
				return PurchaseResult.of(-1008, "Network error on doSendRequest()");
			}

			if (response == null) {
				Logger.error(LOG_TAG, "sendPurchseRequest network error: no response");
				return PurchaseResult.of(-1008, "Bad response on sendPurchaseRequest()");
			}
			// Any status other than 200 is also -1008, so it is also retryable.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				StringBuffer headerString = new StringBuffer();
				for (Header header : response.getAllHeaders()) {
					headerString.append(header.getName() + ":" + header.getValue() + "\n");
				}
				Logger.error(LOG_TAG, "sendPurchseRequest network error:\n" + response.getStatusLine() + "\n" + headerString);
				RemoteLogger.logWithData(controller.orderId, "06-5:sendIABReceiptFailed", response.getStatusLine().getReasonPhrase());
				return PurchaseResult.of(-1008, "Bad response on sendPurchaseRequest()");
			}

			Logger.debug(LOG_TAG, "sendPurchseRequest networking is ok.");
			HttpEntity responseEntity = response.getEntity();
			String responseBody;
			try {
				responseBody = EntityUtils.toString(responseEntity, "UTF-8");
			} catch (Exception e) {
				Logger.error(LOG_TAG, "internal error", e);
				RemoteLogger.log(controller.orderId, "06-6:sendIABReceiptFailed");
				return PurchaseResult.of(-1008, "Unexpected response was found.");
			}
			Logger.debug(LOG_TAG, "Http response is " + responseBody);
			publishProgress(60);

			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(responseBody);
			} catch (JSONException e) {
				Logger.error(LOG_TAG, "Http response is not right json:" + responseBody);
				RemoteLogger.log(controller.orderId, "06-7:sendIABReceiptFailed");
				return PurchaseResult.of(-1008, "Response json error");
			}

			PurchaseResult	pr;
			// A missing "status" defaults to 500, which reaches the default branch and gives
			// -1013.
			final int resultStatus = jsonObj.optInt("status", 500);

			switch (resultStatus) {
				// Status 0 means the server accepted the receipt. A refresh is scheduled, then the
				// item is consumed on Play.
				case 0:
					Logger.info(LOG_TAG, "This purchase data was processed successfully.");
					RemoteLogger.log(controller.orderId, "06-8:sendIABReceiptSuccess");
					// Schedule resend receipt timer task
					controller.resendTimer = new Timer(false); // launches non-daemon thread...
					controller.resendTimer.schedule(new ResendTimerTask(controller), 5000);
					// try to consume it
					publishProgress(70);
					// A successful consume gives -1, and a failed one gives 0. finishPurchase
					// turns both into onSuccess.
					if (controller.consumePurchase(receipt)) {
						RemoteLogger.logWithData(controller.orderId, "06-9:sendIABReceiptSuccessConsumedSuccessfully", String.valueOf(resultStatus));
						pr = PurchaseResult.of(-1, "Complete success.");
					} else {
						RemoteLogger.logWithData(controller.orderId, "06-10:sendIABReceiptSuccessConsummingFailed", String.valueOf(resultStatus));
						pr = PurchaseResult.of(0, "Success.");
					}
					publishProgress(90);
					break;
				// Statuses 100 and 103 give -1009 and -1010. No consume is attempted, so the
				// purchase stays owned on Play, where checkOrphanedReceipts can find it later.
				case 100:
					Logger.error(LOG_TAG, "This purchase request was failed(" + resultStatus + "):" + receipt.signedData);
					RemoteLogger.logWithData(controller.orderId, "06-11:sendIABReceiptFailed", String.valueOf(resultStatus));
					pr = PurchaseResult.of(-1009, "Internal server error");
					break;
				case 103:
					Logger.error(LOG_TAG, "This purchase signature was invalid(" + resultStatus + "):" + receipt.signedData);
					RemoteLogger.logWithData(controller.orderId, "06-12:sendIABReceiptFailed", String.valueOf(resultStatus));
					pr = PurchaseResult.of(-1010, "Signature error");
					break;
				// Status 200 means the server already processed the receipt. The item is consumed
				// again, giving -3 on success or -2 on failure; finishPurchase sends both to
				// onFailure.
				case 200:
					Logger.info(LOG_TAG, "This purchase data was already processed.");
					RemoteLogger.logWithData(controller.orderId, "06-13:sendIABReceiptAlreadyProcessed", String.valueOf(resultStatus));
					// consume the purchased item once more
					publishProgress(70);
					if (controller.consumePurchase(receipt)) {
						RemoteLogger.logWithData(controller.orderId, "06-14:sendIABReceiptAlreadyProcessedConsumedSuccessfully", String.valueOf(resultStatus));
						pr = PurchaseResult.of(-3, "Complete success(Already processed).");
					} else {
						RemoteLogger.logWithData(controller.orderId, "06-15:sendIABReceiptAlreadyProcessedConsummingFailed", String.valueOf(resultStatus));
						pr = PurchaseResult.of(-2, "Success(Already processed).");
					}
					publishProgress(90);
					break;
				default:
					Logger.error(LOG_TAG, "Unknown purchase api response(" + resultStatus + "):" + jsonObj.toString());
					RemoteLogger.logWithData(controller.orderId, "06-16:sendIABReceiptFailed", String.valueOf(resultStatus));
					pr = PurchaseResult.of(-1013, "Signature error");
					break;
			}
			return pr;
		}

		@Override
		protected void onPostExecute(PurchaseResult result) {
			controller.hideProgress();
			controller.endSequence("Coin Purchase");
			switch (result.code) {
				// Only -1008 offers a choice. Retry resends task.receipt, and cancel shows one
				// more confirm before reporting. The listener is not called until the user
				// answers. If the dialog cannot be shown, -1008 is reported at once and reaches
				// onError.
				case -1008:
					RemoteLogger.log(controller.orderId, "08:invokeIABSendReceiptRetry");
					RetryChoice choice = new RetryChoice(this, result);
					final String title = localize("ネットワークエラー");
					final String message = localize("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。");
					final String buttonText = localize("再試行");
					final String button2 = localize("キャンセル");

					try {
						DialogManager.getInstance().showChoiceDialog(title, message, buttonText, button2, choice);
					} catch (SDKException e) {
						Logger.warn(LOG_TAG, "could not show retry-confirmation-dialog.", e);
						controller.reportPurchaseFailure(result.code, result.message);
					}
					break;
				default:
					controller.reportPurchaseFailure(result.code, result.message);
					break;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Logger.verbose(LOG_TAG, "PurchaseTask progress:" + progress[0]);
			// handle the case user's background...
			if (ActivityStorage.getInstance().getForegroundActivity() != controller.activity) {
				controller.showProgress();
			}
		}

		/**
		 * Builds a new client on every call. It registers HTTP on port 80 and HTTPS on port 443,
		 * and uses 10-second connect and read timeouts.
		 */
		private static HttpResponse postRequest(String requestBody) throws IOException {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			Uri.Builder builder = new Uri.Builder();
			// The request line holds only this path. Host, port and scheme come from the
			// configured IAB API URL through the HttpHost target, and that URL's own path is not
			// used. When the URL has no port, Uri.getPort returns -1, which HttpHost treats as the
			// scheme's default port.
			builder.path("/_api_currency_purchase");
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
			HttpPost httpPost = new HttpPost(builder.build().toString());
			httpPost.setHeader("Content-Type", "application/json");

			String iabApiUrl;
			try {
				iabApiUrl = ServerConfig.getInstance().getIabApiUrl();
			} catch (SDKException e) {
				Logger.error(LOG_TAG, "SDK is not initialize yet", e);
				// A null return here tells doInBackground there is no response, which becomes
				// -1008.
				return null;
			}
			Logger.debug(LOG_TAG, "IAB API URL is " + iabApiUrl);
			Uri apiUrl = Uri.parse(iabApiUrl);
			HttpHost target = new HttpHost(apiUrl.getHost(), apiUrl.getPort(), apiUrl.getScheme());
			addBasicAuth(target, httpClient);
			HttpEntity userEntity;
			userEntity = new StringEntity(requestBody, HTTP.UTF_8);
			httpPost.setEntity(userEntity);
			Logger.debug(LOG_TAG, "HTTP Post is " + httpPost);
			return httpClient.execute(target, httpPost);
		}

		private static void addBasicAuth(HttpHost targetHost, DefaultHttpClient httpClient) {
			// Looks for the "basicAuth" array in the SDK config. The first entry whose host equals
			// the target host sets credentials scoped to that host, port and realm. A missing key
			// in any entry checked before the match throws JSONException, which ends the search
			// silently without credentials.
			JSONObject config = Ralnevan.getConfig();
			if (config != null) {
				try {
					JSONArray	basicAuthArray = config.getJSONArray("basicAuth");
					for (int i = 0; i < basicAuthArray.length(); ++i) {
						JSONObject	basicAuthObject = basicAuthArray.getJSONObject(i);
						Logger.verbose(LOG_TAG, "Auth Candidate:" + basicAuthObject.optString("host"));
						String	host = basicAuthObject.getString("host");
						String	realm = basicAuthObject.getString("realm");
						String	id = basicAuthObject.getString("id");
						String	password = basicAuthObject.getString("password");
						if (host.equals(targetHost.getHostName())) {
							httpClient.getCredentialsProvider().setCredentials(
								new AuthScope(targetHost.getHostName(), targetHost.getPort(), realm),
								new UsernamePasswordCredentials(id, password));
							return;
						}
					}
				} catch (JSONException e) {
					// ignore...
				}
			}
		}

		/**
		 * Sends the raw signed data and signature along with the app and user ids. "type":"4" is
		 * added only on the Google Android market.
		 */
		private static String buildRequestBody(Receipt r) {
			String appId  = Platform.getInstance().getAppId();
			String userId = UserManager.getInstance().getUserId();

			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("method", "google_checkout_v3");
				jsonObj.put("app_id", appId);
				jsonObj.put("user_id", userId);
				jsonObj.put("signed_data", r.signedData);
				jsonObj.put("signature", r.signature);
				if (Platform.isGoogleAndroidMarket()) {
					jsonObj.put("type", "4");
				}
			} catch(JSONException e) {
				Logger.error(LOG_TAG, "json serialize error:", e);
			}
			return jsonObj.toString();
		}
	}

	/**
	 * Confirm action of the orphaned-receipt dialog. It resends the receipt through
	 * startPurchaseFlow. That succeeds because QueryPurchasesRunnable has already ended "Get
	 * Purchases", unless another flow has started since.
	 */
	static final class ResendConfirm implements ConfirmCallback {
		final GoogleInAppBillingV3Controller controller;
		final Receipt receipt;

		ResendConfirm(GoogleInAppBillingV3Controller g3, final Receipt r) {
			controller = g3;
			receipt = r;
		}

		@Override
		public void onConfirm() {
			Logger.info(LOG_TAG, "Resend orphaned receipt.");
			controller.startPurchaseFlow(receipt);
		}
	}

	/**
	 * Inner, non-static class. It passes its own listener to finishPurchase, which prefers it over
	 * the stored one, so -1012 reaches the caller through onError.
	 */
	final class UnsupportedConfirm implements ConfirmCallback {
		final GoogleInAppBillingV3Controller controller;
		final String message;
		final PurchaseListener listener;

		UnsupportedConfirm(GoogleInAppBillingV3Controller g3, String m, PurchaseListener l) {
			controller = g3;
			message = m;
			listener = l;
		}

		@Override
		public void onConfirm() {
			Logger.info(LOG_TAG, "confirmed:" + message);
			Logger.warn(LOG_TAG, "BillingService is not supported in this console.");
			controller.finishPurchase(-1012, "BillingService is not supported in this console.", listener);
		}
	}

	/**
	 * Runs once on the Timer's own thread, so it posts its work to the foreground activity's UI
	 * thread instead of doing it here.
	 */
	final static class ResendTimerTask extends TimerTask {
		final GoogleInAppBillingV3Controller controller;

		ResendTimerTask(GoogleInAppBillingV3Controller g3) {
			controller = g3;
		}

		@Override
		public final void run() {
			ActivityStorage.getInstance().getForegroundActivity().runOnUiThread(new ResendTimerRunnable(this));
		}
	}

	final static class ResendTimerRunnable implements Runnable {
		final ResendTimerTask task;

		ResendTimerRunnable(ResendTimerTask t) {
			task = t;
		}

		@Override
		public final void run() {
			JPInitializer.getInstance().refresh();
		}
	}

	/**
	 * Used after the user declines a retry and acknowledges the notice. It reports the original
	 * -1008 result, so the listener gets onError.
	 */
	final static class RetryConfirm implements ConfirmCallback {
		final RetryChoice retryChoice;

		RetryConfirm(RetryChoice r) {
			retryChoice = r;
		}

		@Override
		public final void onConfirm() {
			// direct dissmiss purchase
			retryChoice.task.controller.reportPurchaseFailure(retryChoice.result.code, retryChoice.result.message);
		}
	}

	/**
	 * Holds the finished task for its controller and receipt. The listener is still stored at this
	 * point, because onPostExecute did not call finishPurchase for -1008.
	 */
	final static class RetryChoice implements ChoiceCallback {
		final PurchaseTask task;
		final PurchaseResult result;

		RetryChoice(PurchaseTask t, PurchaseResult r) {
			task = t;
			result = r;
		}

		@Override
		public final void onPositive() {
			Logger.debug(LOG_TAG, "re-launching coin purchase flow.");
			RemoteLogger.log(task.controller.orderId, "08-1:invokeIABSendReceiptRetryGo");
			task.controller.startPurchaseFlow(task.receipt);
		}

		@Override
		public void onNegative() {
			RemoteLogger.log(task.controller.orderId, "08-2:invokeIABSendReceiptRetryUserCanceled");
			final String title = localize("ネットワークエラー");
			final String message = localize("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。");
			final String buttonText = localize("OK");
			try {
				// If this dialog cannot be shown, the -1008 result is reported at once.
				DialogManager.getInstance().showConfirmDialog(title, message, buttonText, new RetryConfirm(this));
			} catch (SDKException e) {
				Logger.warn(LOG_TAG, "could not show retry-confirmation-dialog.", e);
				task.controller.reportPurchaseFailure(result.code, result.message);
			}
		}
	}

	/**
	 * context is the activity that bound the service. It is used here only for its package name.
	 */
	final static class BillingServiceConnection implements ServiceConnection {
		final GoogleInAppBillingV3Controller controller;
		final Context context;

		BillingServiceConnection(GoogleInAppBillingV3Controller g3, Context ctx) {
			controller = g3;
			context = ctx;
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			Logger.debug(LOG_TAG, "Billing service connected.");
			controller.billingService = IInAppBillingService.Stub.asInterface(service);
			String packageName = context.getPackageName();
			try {
				// Version 3, type "inapp". Response 0 means supported. On RemoteException,
				// billingSupported keeps its previous value.
				final int response = controller.billingService.isBillingSupported(3, packageName, "inapp");
				if (response == 0) {
					controller.billingSupported = true;
					Logger.info(LOG_TAG, "Google in-app billing(v3) is supported.");
				} else {			
					controller.billingSupported = false;
					Logger.warn(LOG_TAG, "Google in-app billing(v3) is not supported in this terminal.");
				}
			} catch (RemoteException e) {
				Logger.error(LOG_TAG, "Cannot start checkBillingSupported.");
			}
			// Set even when billing is unsupported or the check failed, so that
			// unbindBillingService still releases the binding.
			controller.serviceBound = true;
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			Logger.debug(LOG_TAG, "Billing service disconnected.");
			controller.billingService = null;
			controller.serviceConnection = null;
			controller.serviceBound = false;
		}
	}


	/**
	 * Tells the user that in-app billing can't be used on this device.
	 * 
	 * @param listener
	 */
	private void showUnavailableDialog(PurchaseListener listener) {
		// Shown with an empty title. The listener is handed on explicitly so the -1012 report
		// reaches it even though launchPurchase did not store it.
		final String message = localize("この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。");

		try {
			DialogManager.getInstance().showConfirmDialog("", message, localize("OK"), new UnsupportedConfirm(this, message, listener));
		} catch (SDKException e) {
			Logger.error(LOG_TAG, "showing confirm dialog error:", e);
			// Without a dialog, -1012 is reported straight away.
			finishPurchase(-1012, "BillingService is not supported in this console.", listener);
		}
	}

	// purchase from 
	// 1. in-app-billing purchase flow
	// 2. purchase receipt retry 
	// 3. orphaned receipt sweep
	private void beginSequence(String sequenceName) throws IabException {
		// The three callers use the names "IAB Purchase", "Coin Purchase" and "Get Purchases".
		// Starting any one while another is active throws -1011.
		if (sequenceActive) {
			Logger.error(LOG_TAG, "Can't start " + sequenceName + " sequence because " + this.sequenceName + " is in progress.");
			throw new IabException(-1011, "Cannot enter into " + sequenceName + " sequence.");
		}
		this.sequenceName = sequenceName;
		sequenceActive = true;
		Logger.debug(LOG_TAG, "Starting " + sequenceName + " sequence.");
	}

	/**
	 * Launch orphaned receipt data sweep
	 */
	public final void checkOrphanedReceipts(PurchaseListener pl) {
		// Unlike launchPurchase, this stores the listener before canPurchase. The empty orderId
		// leaves this flow's log entries untagged.
		this.purchaseListener = pl;
		orderId = "";
		RemoteLogger.log(orderId, "08:checkIABOrphanedReceipt");
		if (canPurchase()) {
			Logger.debug(LOG_TAG, "launching Consume unconsumed item flow");
			try {
				beginSequence("Get Purchases");
				// A plain thread is used because queryPurchases blocks on Binder calls.
				new Thread(new QueryPurchasesRunnable(this)).start();
			} catch (IabException e) {
				Logger.error(LOG_TAG, e.message + "\nDesc: " + describeResponse(e.response), e);
				finishPurchase(e.response, e.message, null);
			}
		} else {
			showUnavailableDialog(pl);
		}
	}

	/**
	 * Runs off the UI thread. It ends "Get Purchases" only after the query succeeds. On failure,
	 * reportPurchaseFailure ends the sequence through finishPurchase, when a listener is stored.
	 */
	final static class QueryPurchasesRunnable implements Runnable {
		final GoogleInAppBillingV3Controller controller;
		QueryPurchasesRunnable(GoogleInAppBillingV3Controller g3) {
			controller = g3;
		}

		@Override
		public final void run() {
			// unconsumed receipts
			List recList = null;
			try {
				recList = controller.queryPurchases();
			} catch (IabException e) {
				Logger.error(LOG_TAG, e.message + "\nDesc: " + describeResponse(e.response), e);
				controller.reportPurchaseFailure(e.response, e.message);
				return;
			}
			// Ending the sequence before the dialog lets ResendConfirm's startPurchaseFlow begin
			// "Coin Purchase".
			controller.endSequence("Get Purchases");

			if (recList == null || recList.isEmpty()) {
				// No unconsumed items gives -4, which finishPurchase sends to onFailure.
				controller.reportPurchaseFailure(-4, "No unconsumed item found.");
			} else {
				if (recList.size() > 1) {
					// need to implement batch receipt resending...
					Logger.warn(LOG_TAG, "There are more than 1 unconsumed items...Processing the first one.");
				}
				// Only the first receipt is resent; any others stay owned on Play until a later
				// sweep.
				final Receipt r = (Receipt) recList.get(0);
				final String orphannedTitle = localize("注文データ再送");
				final String orphannedMessage = localize("処理が完了していない注文データがあるため、\n注文データを再送します");
				final String orphannedButton = localize("送信");
				try {
					DialogManager.getInstance().showConfirmDialog(orphannedTitle, orphannedMessage, orphannedButton, new ResendConfirm(controller, r));
				} catch (SDKException e) {
					Logger.error(LOG_TAG, "show resending dialog failed.", e);
					// If the dialog cannot be shown, the receipt is resent without asking the
					// user.
					controller.startPurchaseFlow(r);
				}
			}
		}
	}
	

	/*****************************************************************
	 * helper funcs
	 ****************************************************************/
	private static int getResponseCode(Bundle bundle) {
		// Same rule as in handlePurchaseResult: a missing code means 0, Integer and Long are
		// accepted, and any other type throws RuntimeException.
		Object code = bundle.get("RESPONSE_CODE");
		if (code == null) {
			Logger.debug(LOG_TAG, "Bundle with null response code, assuming OK (known issue)");
			return 0;
		}
		if (code instanceof Integer) {
			return ((Integer) code).intValue();
		}
		if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		}
		Logger.error(LOG_TAG, "Unexpected type for bundle response code.");
		Logger.error(LOG_TAG, code.getClass().getName());
		throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
	}

	/**
	 * Needs a bound billingService, which canPurchase checks first. Play's BUY_INTENT
	 * PendingIntent is wrapped in an explicit intent for GoogleInAppBillingV3Activity, together
	 * with the order id under "mbgaOrderId".
	 */
	private Intent createBuyIntent(String sku, String developerPayload) throws IabException {
		Bundle buyIntentBundle = null;
		try {
			buyIntentBundle = billingService.getBuyIntent(3, activityCallback.getActivity().getPackageName(),
					sku, "inapp", developerPayload);
		} catch (RemoteException e) {
			Logger.error(LOG_TAG, "RemoteException while launching purchase flow", e);
			throw new IabException(-1001, "Remote exception while starting purchase flow");
		}

		int response = getResponseCode(buyIntentBundle);
		// A nonzero Play response, for example 7, becomes IabException(7, "Unable to buy item").
		if (response != 0) {
			Logger.error(LOG_TAG, "Unable to buy item, Error response: " + describeResponse(response));
			throw new IabException(response, "Unable to buy item");
		}

		final Activity activity = activityCallback.getActivity();
		final Intent receiptIntent = new Intent(activity.getApplicationContext(), GoogleInAppBillingV3Activity.class);
		receiptIntent.putExtra("BUY_INTENT", (Parcelable) buyIntentBundle.getParcelable("BUY_INTENT"));
		receiptIntent.putExtra("mbgaOrderId", orderId);
		Logger.debug(LOG_TAG, "Launching buy activity for " + sku + ".");
		return receiptIntent;
	}

	private static String describeResponse(int response) {
		// After the split, each entry starts with its own code. This table covers -4 to 8 in
		// order, 13 entries in all.
		String[] iabHelperDefinition = ("-4:OK, Item not owend/-3:OK, Purchase already processed/-2:OK, Purchase already processed and consumed successfully"
			+ "/-1:Complete Success/0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error"
			+ "/7:Item Already Owned/8:Item not owned").split("/");

		String[] mbgaIabHelperDefinition = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed"
			+ "/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token"
			+ "/-1008:Bad response received from Ralnevan server"
			+ "/-1009:Some server error in Ralnevan server/-1010:Failed signature validation in Ralnevan server"
			+ "/-1011:Cannot start sequence because another sequence is running"
			+ "/-1012:Google in-app billing V3 is not supported in this device"
			+ "/-1013:Unknown error in Ralnevan server"
			+ "/-1014:Unknown error").split("/");

		// Codes at or below -1000 map by offset from -1000; e.g. -1008 gives index 8, "-1008:Bad
		// response received from Ralnevan server". -1000 itself gives index 0, the "0:OK" entry, and
		// anything below -1014 falls to the unknown branch.
		if (response <= -1000) {
			int index = -1000 - response;
			if (0 <= index && index < mbgaIabHelperDefinition.length) {
				return mbgaIabHelperDefinition[index];
			} else {
				return String.valueOf(response) + ":Unknown IAB Helper Error";
			}
		}

		// Codes from -4 to 8 map with an offset of +4. For example, 7 gives index 11, "7:Item
		// Already Owned", and -1 gives index 3, "-1:Complete Success". Codes from -999 to -5, and
		// codes above 8, end as "<code>:Unknown".
		if (0 <= response + 4 && response + 4 < iabHelperDefinition.length) {
			return iabHelperDefinition[response + 4];
		} else {
			return String.valueOf(response) + ":Unknown";
		}
	}

	public final synchronized void showProgress() {
		// Dismissing any current dialog first means at most one LoadingDialog exists at a time.
		// The activity it is shown on is recorded for onProgressUpdate to compare against. When
		// there is no foreground activity, nothing is shown.
		hideProgress();
		final Activity innerActivity = ActivityStorage.getInstance().getForegroundActivity();
		if (innerActivity != null) {
			activity = innerActivity;
			progressDialog = new LoadingDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(localize("購入データを\n送信中です..."));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public final synchronized void hideProgress() {
		// Does nothing when no dialog is showing, so calling it twice is harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			activity = null;
		}
	}


	/*****************************************************************
	 * Core classes
	 ****************************************************************/
	public static final class ActivityCallback extends ActivityStorage.ActivityLifecycleAdapter {
		final GoogleInAppBillingV3Controller controller;
		Activity activity = null;

		public ActivityCallback(GoogleInAppBillingV3Controller g3) {
			controller = g3;
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Unbinds only when the destroyed activity is the one that bound the service, so
			// destroying other activities leaves the connection in place.
			if (this.activity == activity) {
				Logger.info(LOG_TAG, "Unregistering Google IAB services.");
				controller.unbindBillingService(activity);
			}
		} 

		@Override
		public void onActivityCreated(Activity newActivity) {
			Logger.info(LOG_TAG, "Re-registering Google IAB services. " + this + " : " + controller);
			// unbind old service & re-bind ...
			controller.unbindBillingService(this.activity);
			Logger.debug(LOG_TAG, "GoogleInAppBillingV3Controller.bindBillingService()");
			// This only logs; a new connection replaces the old reference anyway.
			if (controller.serviceConnection != null) {
				Logger.error(LOG_TAG, "Billing serviceConnection instance is still alive!");
			}
			controller.serviceConnection = new BillingServiceConnection(controller, newActivity);
			final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Setting the package makes the bind intent explicit, which recent Android versions
			// require for binding a service.
			serviceIntent.setPackage("com.android.vending");
			newActivity.bindService(serviceIntent, controller.serviceConnection, Context.BIND_AUTO_CREATE);
			this.activity = newActivity;
		}

		@Override
		public void onUnregistered() {
			Logger.info(LOG_TAG, "Unregistering Google IAB services.");
		}

		public Activity getActivity() {
			// Returns ActivityStorage's current activity, not the recorded one. A mismatch is only
			// logged. The result supplies the package name and starts the buy activity.
			Activity act = ActivityStorage.getInstance().getCurrentActivity();
			if (act != activity) {
				Logger.warn(LOG_TAG, "The current activity is ambiguous...");
			}
			return act;
		}
	}

}
