package jp.co.talrovo.kineticlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

/**
 * The game's base Activity. It creates the KineticBridge and hands it the lifecycle, the managed
 * dialogs, the options menu, the back key and low memory; a game's launcher activity extends it.
 */
public class GameSdk extends Activity {

	/**
	 * The store helper the engine asks: handleRequest starts it up, isSupported tells whether an
	 * item is held. The base answers no.
	 */
	public PluginBase platformHelper = new PluginBase();

	public KineticBridge bridge = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bridge = new KineticBridge(this);
		bridge.start(savedInstanceState);
		bridge.kinetic.nativeInterface.m_activity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// KineticBridge.pause() is the call that reaches JniOnStart.
		bridge.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		bridge.resume();
	}

	@Override
	public void onPause() {
		bridge.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		bridge.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		bridge.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		bridge.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		bridge.handleLowMemory();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return bridge.createDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		bridge.prepareDialog(id, dialog, args);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return bridge.createOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platformHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * The flags of the intent that started this activity.
	 */
	public int getActivityFlags() {
		return getIntent().getFlags();
	}
}
