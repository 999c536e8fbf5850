/*
 * Works as a short-lived trampoline with two roles. When started by startActivityViaProxy or
 * startActivityForResultViaProxy, the Intent carries an "OriginalIntent" extra. dispatch refuses
 * that Intent if any matching activity belongs to this package; otherwise it launches it, either
 * plainly or for a result whose listener comes from the static pendingResultListener. When started
 * from outside without that extra, dispatch treats the data URI as a command. It cancels a
 * notification if asked, then either broadcasts known paths to the activity below or relaunches
 * the app when this is the task root. willSkipFinish is set by dispatch and cleared by onPause,
 * and decides in onResume whether to wait or finish.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Proxy Activity that launches other Activities on behalf of the SDK
 * and relays URL commands received from external apps.
 * </p>
 */
public class RalnevanProxyActivity
	extends
		Activity{

	public static final String SDK_OUT_COMMAND = "sdk_out";

	/**
	 * Extra Key for URL command to identify where it's for.
	 */
	public static final String EXTRA_URL_COMMAND = "url_command";

	/**
	 * For call back of SSO result in external browser.
	 */
	public static final String URL_COMMAND_SSO_RESPONSE = "/sso_response";
 
	/**
	 * For call back of login result in external browser.
	 */
	public static final String URL_COMMAND_LOGIN_COMPLETE = "/login_complete";
 
	/**
	 * For call back of Affiliated App launch result in external browser.
	 */
	public static final String URL_BACK_FROM_AFF_APP_LAUNCH = "/from_aff_app_launch";

	/**
	 * Its presence marks a launch from a notification, and its int value is the id of the
	 * notification to cancel.
	 */
	public static final String KEY_FROM_NOTIFICATION = "FromNotification";

	/**
	 * Action name that is notified to Main Activity via Intent for SSO, etc.
	 * 
	 * @see android.support.v4.content.LocalBroadcastManager
	 */
	public static String getBroadcastAction() {
		// Receivers must register with LocalBroadcastManager for exactly this string:
		// RalnevanDashboardActivity's canonical name followed by ".Command".
		return RalnevanDashboardActivity.class.getCanonicalName() + ".Command";
	}

	/**
	 * Interface definition for a callback to be invoked when an activity result is delivered to our Activity.
	 */
	public interface ActivityResultListener{
		/**
		 * Handle the activity result.
		 * @param requestCode requestCode given when we launched.
		 * @param resultCode result code of the launched Activity
		 * @param data Intent data
		 */
		void handleActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	/** Request code for file uploading. */
	public static final int REQUEST_CODE_FILE_UPLOADING = 1;

	/** internal state. Managed at {@link #dispatch(Intent)}. */
	private boolean dispatched = false;

	/** Whether finishing should be skipped on the next resume. */
	private boolean willSkipFinish = false;

	/** Hold listener for once. */
	private ActivityResultListener resultListener;

	/** Hold listener to be taken over by the next dispatch. */
	private static ActivityResultListener pendingResultListener;

	/**
	 * Invoke a URL in external browser(or other proper Activity) as for proxying our Activity.
	 * @param activityContext You have to give Activity Context in some cases because Application Context is not allowed to start Activity.
	 */
	public static void out(String url, Context activityContext) {
		// Wraps the URL in ACTION_VIEW and sends it without a request code. dispatch therefore
		// takes the plain-launch branch, which tags the Intent with this app's id for the browser.
		Intent original = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivityViaProxy(activityContext, original);
	}

	/**
	 * The listener goes into a static field because the proxy instance that will get the result
	 * does not exist yet; dispatch copies it into the instance later. A second call before that
	 * dispatch overwrites the first listener. A requestCode of 0 is treated by dispatch as a plain
	 * launch, so the listener would never be used.
	 */
	public static void startActivityForResultViaProxy(Context context, Intent original, int requestCode, ActivityResultListener listener){
		Logger.debug("RalnevanProxyActivity", "startActivityForResult()");
		pendingResultListener = listener;

		// A null context falls back to whichever activity last registered itself in
		// ActivityStorage.
		if(context == null){
			context = ActivityStorage.getInstance().getCurrentActivity();
		}

		// Start proxy
		Intent dummy = new Intent();
		dummy.putExtra("OriginalIntent", original);
		dummy.putExtra("RequestCodeForResult", requestCode);
		dummy.setClassName(context.getPackageName(), RalnevanProxyActivity.class.getName());
		// If a proxy is already on top of the task, the request goes to that instance's
		// onNewIntent instead of creating a second proxy.
		dummy.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(dummy);
	}

	/** As for proxy Activity.
	 * @param context Activity context you should pass in some cases(for startActivityForResult() etc) that is not allowed by Application context.
	 * @param original An Intent to start third party Activity.
	 * */
	public static void startActivityViaProxy(Context context, Intent original){
		Logger.debug("RalnevanProxyActivity", "startActivity()");
		// Cleared so that no listener left by an earlier for-result call stays in the static
		// field.
		pendingResultListener = null;

		if(context == null){
			context = ActivityStorage.getInstance().getCurrentActivity();
		}

		// Start proxy
		Intent dummy = new Intent();
		dummy.putExtra("OriginalIntent", original);
		dummy.setClassName(context.getPackageName(), RalnevanProxyActivity.class.getName());
		dummy.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(dummy);
	}

	protected void dispatch(Intent data) {
		// This extra is set only by the static starters above. Intents from other apps or from
		// notifications lack it and take the else branch.
		Intent original = data.getParcelableExtra("OriginalIntent");
		if(original != null){
			// Do not pass URI permission grants on to the launched Activity.
			original.setFlags(original.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			Logger.debug("RalnevanProxyActivity", "Starting Activity:" + original);
			PackageManager pm = getPackageManager();
			// Every matching activity is checked. A single match in this package blocks the whole
			// launch, even if other apps also match.
			List<ResolveInfo> candidates = pm.queryIntentActivities(original, 0);
			if(candidates != null){
				// Extract ActivityInfo from candidates for checking safety.
				List<ActivityInfo> activityCandidates = new ArrayList<ActivityInfo>();
				for(ResolveInfo entry : candidates){
					if(entry.activityInfo != null){
						activityCandidates.add(entry.activityInfo);
					}
				}
				String ourPackage = getPackageName();
				for(ActivityInfo entry : activityCandidates){
					if(entry.packageName.equals(ourPackage)){
						Logger.error("RalnevanProxyActivity", "Cannot launch internal Activity:" + entry.packageName + "/" + entry.name);
						// Nothing is launched and no listener is called. Because willSkipFinish is
						// false, the onResume that follows finishes the proxy.
						dispatched = true;
						willSkipFinish = false;
						return; // Never launch our own Activity through the proxy.
					}
				}
			}
			// Trace: dispatch in onCreate sets this to true, so the first onResume keeps the
			// proxy. The target then covers it, and onPause clears the flag. When the user comes
			// back, onResume sees false and finishes the proxy.
			dispatched = true;
			willSkipFinish = true;
			// A missing extra (from startActivityViaProxy) and an explicit 0 both mean a plain
			// launch.
			int requestCode = data.getIntExtra("RequestCodeForResult", 0);
			try{
				if(requestCode == 0){
						original.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName()); // Identify this application to the launched browser.
						// The for-result branch leaves NEW_TASK out, because a result is not
						// returned to an activity in another task.
						original.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(original);
				}else{
					// The listener moves from the static field into this instance at dispatch
					// time, and onActivityResult reads only the instance copy.
					resultListener = pendingResultListener;
					if(resultListener != null){
						ActivityResultListener l = resultListener;
					}
					startActivityForResult(original, requestCode);
				}
			}catch(ActivityNotFoundException e){
				// Activity matched to the original Intent is not found.
				Logger.debug("RalnevanProxyActivity", "No available activity for" + original);
				// The notice text passes through StringUtils.localize before it is shown.
				Toast.makeText(this, StringUtils.localize("端末に該当アプリが設置されていません。"), Toast.LENGTH_SHORT).show();
				// Nothing was launched, so finish on the next resume.
				willSkipFinish = false;
			}
		}else{ // Case 2: launched from outside.
			Logger.debug("RalnevanProxyActivity", "received a intent: from external app" + data);
			String url = data.getDataString();
			// Only the path is compared with the commands. For example, a URL whose path is
			// "/sso_response" matches URL_COMMAND_SSO_RESPONSE, and the full URL is what gets
			// broadcast.
			String path = Uri.parse(url).getPath();

			// Cancel notification if it's from notification for safe
			if (data.hasExtra(KEY_FROM_NOTIFICATION))
			{
				int notificationId = data.getIntExtra(KEY_FROM_NOTIFICATION, 0);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(notificationId);
			}
			Logger.debug("RalnevanProxyActivity", "isTaskRoot:" + isTaskRoot());
			if(isTaskRoot() == false){ // Another Activity of the app is below this one, so relay the command to it.
				// Only these three callback paths are relayed. Any other path is ignored here, but
				// the proxy still finishes on its next resume.
				if(path.equals(URL_COMMAND_SSO_RESPONSE)
						|| path.equals(URL_COMMAND_LOGIN_COMPLETE)
						|| path.equals(URL_BACK_FROM_AFF_APP_LAUNCH) )
				{
					LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
					manager.sendBroadcast(
							new Intent(getBroadcastAction()).putExtra(EXTRA_URL_COMMAND, url) );
				}
			}else{ // In case of Ralnevan Activity has been destroyed, forcibly start it to recover.
				// The package launch intent is given the incoming URI, MIME type and extras, so
				// the relaunched app receives the same command.
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				
				if(data.getData() != null){
				    if(data.getType() != null){
				        intent.setDataAndType(data.getData(), data.getType());
				    }else{
				        intent.setData(data.getData());
				    }
				}
				intent.putExtras(data);

				//on fire intent
				Logger.info("RalnevanProxyActivity", "booting main app: " + intent);
				startActivity(intent);
			}
			// Both external branches end with the flag false, so the proxy never waits after
			// relaying or relaunching.
			willSkipFinish = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results for any request code go to the listener captured by the latest for-result
			// dispatch. With no listener, they are dropped.
			if(resultListener != null){
				resultListener.handleActivityResult(requestCode, resultCode, data);
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("RalnevanProxyActivity", "onCreate()");
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		// onResume runs next and decides, from the flag dispatch has just set, whether to stay or
		// finish.
		dispatch(data);
	}

	@Override
	protected void onNewIntent(Intent data){
		Logger.debug("RalnevanProxyActivity", "onNewIntent()");

		// onResume follows onNewIntent, so the finish-or-wait decision is made again for the new
		// request.
		dispatch(data);
	}

	@Override
	public void onPause() {
		Logger.debug("RalnevanProxyActivity", "onPause()");
		super.onPause();
		// The wait lasts only until the launched activity covers the proxy, so the next resume
		// finishes it.
		if(willSkipFinish){
			willSkipFinish = false;
			Logger.debug("RalnevanProxyActivity", "setting mWillSkipFinishOnNextResume false");
		}
	}

	@Override
	public void onResume() {
		Logger.debug("RalnevanProxyActivity", "onResume()");
		super.onResume();
		// This is the only place where this Activity finishes itself.
		if(willSkipFinish){
			Logger.debug("RalnevanProxyActivity", "I'm waiting you for come back...");
		}else{
			// commit suicide
			Logger.debug("RalnevanProxyActivity", "I'm going down.");
			dispatched = false;
			// Avoids calling finish() again on an activity that is already finishing.
			if(isFinishing()){
				Logger.debug("RalnevanProxyActivity", "This activity is finishing now.");
			}else{
				Logger.debug("RalnevanProxyActivity", "This activity is not finishing now, We will kill this here.");
				finish();
			}
		}
	}

}
