/*
 * Runs one Google Play in-app billing purchase. It reads a PendingIntent from the starting Intent,
 * launches it for a result, and passes whatever comes back to the GoogleInAppBillingV3Controller
 * singleton before finishing. The resultDelivered flag ties the lifecycle callbacks together. The
 * controller gets either the real result from onActivityResult or, if the activity is destroyed
 * first, a made-up cancel from onDestroy. If sending the intent fails, code -1004 is reported.
 * Every report is skipped when the controller has not been created.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.RemoteLogger;

/**
 * 
 * Activity for IAB v3 process.
 *
 */
public class GoogleInAppBillingV3Activity
	extends
		Activity
{
	/**
	 * Whether a purchase result has been passed to the controller.
	 */
	private boolean resultDelivered;

	/**
	 * Launch the buy intent.
	 * @param intent
	 */
	private void launchBuyIntent(Intent intent) {
		// Cleared before every launch, so a true value left by an earlier purchase in this
		// instance does not stop onDestroy from sending its cancel.
		resultDelivered = false; // reset
		try {
			PendingIntent pi = intent.getParcelableExtra("BUY_INTENT");
			Logger.debug("GoogleInAppBillingV3Activity", "Launching buy intent. Request code: " + 0);
			RemoteLogger.log(intent.getStringExtra("mbgaOrderId"), "03:invokeIAB");
			// Launches with request code 0, an empty fill-in Intent and zero flag masks and
			// values. onActivityResult ignores the request code.
			startIntentSenderForResult(pi.getIntentSender(),
					0, new Intent(),
					Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (IntentSender.SendIntentException e) {
			Logger.error("GoogleInAppBillingV3Activity", "SendIntentException while launching purchase flow", e);
			// With no controller, the failure is only logged. The flag stays false, but onDestroy
			// checks the same condition, so nothing is reported there either.
			if (GoogleInAppBillingV3Controller.isCreated()) {
				GoogleInAppBillingV3Controller.getInstance().reportPurchaseFailure(-1004, "Failed to send intent.");
			} else {
				Logger.warn("GoogleInAppBillingV3Activity", "GoogleInAppBillingV3Controller is not created yet.");
			}
		}
	}

	/*
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Logger.debug("GoogleInAppBillingV3Activity", "IABv3 onActivityResult()");
		// If the controller does not exist, the result is dropped and the activity is not finished
		// here.
		if (GoogleInAppBillingV3Controller.isCreated()) {
			GoogleInAppBillingV3Controller.getInstance().handlePurchaseResult(resultCode, data);
			Logger.debug("GoogleInAppBillingV3Activity", "onActivityResult handled by GoogleInAppBillingV3Controller.");
			// Set before finish(), because onDestroy runs afterwards and would otherwise report a
			// second, cancelled result.
			resultDelivered = true;
			finish();
		}
	}

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("GoogleInAppBillingV3Activity", "onCreate()");
		super.onCreate(savedInstanceState);
		launchBuyIntent(getIntent());
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy(){
		Logger.debug("GoogleInAppBillingV3Activity", "onDestroy()");
		super.onDestroy();

		/*
		 * If no result was delivered before the activity goes away,
		 * send a dummy cancel result so the controller is not left waiting.
		 */
		if (resultDelivered == false && GoogleInAppBillingV3Controller.isCreated()) {
			Intent uselessData = new Intent();
			// The cancel is written both as RESULT_CANCELED and as response code 1 in the data, so
			// the controller sees a user cancel whichever value it reads.
			uselessData.putExtra("RESPONSE_CODE", Integer.valueOf(1)); // 1 for user cancel
			GoogleInAppBillingV3Controller.getInstance().handlePurchaseResult(Activity.RESULT_CANCELED, uselessData);
			Logger.debug("GoogleInAppBillingV3Activity",
					"Sent dummy onActivityResult to GoogleInAppBillingV3Controller on finish.");
			resultDelivered = true;
		}
	}

	/*
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent){
		Logger.debug("GoogleInAppBillingV3Activity", "onNewIntent()");
		// When this instance is reused, the new Intent starts a fresh purchase flow, and
		// launchBuyIntent resets resultDelivered for it.
		launchBuyIntent(intent);
	}
}
