/*
 * Wires the activity lifecycle to three parties: the KineticBridge that runs the game, the
 * platform SDK through Ralnevan's static hooks, and an optional resource downloader. The bridge is
 * created first in onCreate. Start-type calls go to the SDK before the bridge, while stop-type
 * calls go to the bridge first, then the SDK, then super. Dialogs are split by id between the
 * downloader and the bridge, and the download's outcome comes back through onDownloaded,
 * onDownloadCancelled and onFail.
 */
package jp.co.talrovo.kineticlib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;

import jp.co.talrovo.vaanigemalib.downloader.DownloadController2;

/**
 * The game's base Activity. It creates the KineticBridge and hands it the lifecycle, the managed
 * dialogs, the options menu, the back key and low memory; a game's launcher activity extends it.
 */
public class GameSdk extends Activity {

	/**
	 * The store helper the engine asks: handleRequest starts it up, isSupported tells whether an
	 * item is held.
	 */
	public GooglePlayHelper platformHelper = new GooglePlayHelper();

	/**
	 * Set in onCreate and used by every later callback and listener method.
	 */
	public KineticBridge bridge = null;

	/** The resource download market_func_download started, if any. */
	public DownloadController2 downloader = null;

	/**
	 * The platform SDK's login results, handed to the bridge's login methods.
	 */
	final Ralnevan.PlatformListener platformListener = new Ralnevan.PlatformListener() {
		// Hides the splash, then asks the SDK for the login state.
		public void onSplashComplete() {
			Ralnevan.hideSplashScreen();
			Ralnevan.checkLoginStatus();
		}

		public void onLoginRequired() {
			Ralnevan.showLoginDialog();
		}

		// The token is not passed on; the bridge is only told that the login finished.
		public void onLoginComplete(String token) {
			bridge.onLoginComplete();
		}

		public void onLoginCancel() {
			bridge.onLoginCancel();
		}

		// The Error is split into its code and description for the bridge.
		public void onLoginError(Error error) {
			bridge.onLoginError(error.getCode(), error.getDescription());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bridge must exist before start runs and before the native interface is pointed at
		// this activity.
		bridge = new KineticBridge(this);
		bridge.start(savedInstanceState);
		// Points the native interface at this activity.
		bridge.kinetic.nativeInterface.m_activity = this;
		// The platform SDK, with the game's credentials and server mode (SdkConfig.initialize);
		// outside production it takes its hosts from its development config. The SDK refuses to
		// start without them, and the game then runs without it.
		if (SdkConfig.appSecret != null) {
			// fromInt maps SdkConfig.environment to a server mode, and the region is fixed to JP.
			Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.fromInt(SdkConfig.environment),
					SdkConfig.appId, SdkConfig.appKey, SdkConfig.appSecret, this);
			Ralnevan.onCreate(this);
			// The listener is registered only when the SDK was initialized, so no login callbacks
			// arrive otherwise.
			Ralnevan.addPlatformListener(this, platformListener);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Ralnevan.onStart(this);
		bridge.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Ralnevan.onRestart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Ralnevan.onResume(this);
		bridge.resume();
		// Polling restarts on every resume and stops again in onPause, so it runs only while the
		// activity is in front.
		if (downloader != null) {
			downloader.startPolling();
		}
	}

	@Override
	public void onPause() {
		// The downloader is stopped first, before the bridge and the SDK pause, which is the
		// reverse of onResume.
		if (downloader != null) {
			downloader.stop();
		}
		bridge.onPause();
		Ralnevan.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		bridge.onStop();
		Ralnevan.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (downloader != null) {
			// Released before the bridge is destroyed, so it cannot call into a destroyed bridge.
			downloader.release();
		}
		bridge.destroy();
		Ralnevan.onDestroy(this);
		super.onDestroy();
	}

	/** The resource download ended well (ConnectionListener). */
	public void onDownloaded() {
		bridge.kinetic.notifyDownloadSuccess();
	}

	/** The resource download was cancelled (ConnectionListener). */
	public void onDownloadCancelled() {
		bridge.kinetic.notifyDownloadCancel();
	}

	/** The resource download failed (ConnectionListener): the reason its dialog showed goes on. */
	public void onFail() {
		// Reads downloader.lastError, so it relies on downloader being set when this is called.
		bridge.kinetic.notifyDownloadError(downloader.lastError);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not finish the activity by itself; the bridge
		// decides what happens.
		bridge.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		bridge.onLowMemory();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The downloader's dialogs are its base id + 20 to + 24; it builds none of the others.
		Dialog dialog = downloader != null ? downloader.onCreateDialog(this, id, args) : null;
		// When there is no downloader, or the downloader builds nothing for this id, the bridge
		// handles the id.
		return dialog != null ? dialog : bridge.createDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Example: with a base of 1000, ids 1020 to 1024 go to the downloader and 1025 goes to the
		// bridge. This range must match the ids the downloader builds in onCreateDialog.
		if (downloader != null && id >= SdkConfig.DIALOG_REQUEST_BASE + 20 && id <= SdkConfig.DIALOG_REQUEST_BASE + 24) {
			downloader.onPrepareDialog(id, dialog, args);
		} else {
			bridge.prepareDialog(id, dialog, args);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The bridge's return value decides whether Android shows the menu.
		return bridge.createOptionsMenu(menu);
	}

	/**
	 * The market type native code asks for: the SDK's market code, by Ralnevan.MarketCode's order
	 * (1 is Google Play); the SDK's own (0) while the SDK is not started.
	 */
	public int getMarketType() {
		Ralnevan.MarketCode market = Ralnevan.getMarketCode();
		// Reordering MarketCode's constants changes the number that native code receives.
		return market != null ? market.ordinal() : 0;
	}
}
