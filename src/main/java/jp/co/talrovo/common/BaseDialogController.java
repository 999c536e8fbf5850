/*
 * Abstract contract for a dialog-driven job. start runs the job and reports to the callback, the
 * two dialog methods build and refresh the job's dialogs for the host, and the remaining methods
 * follow the host's lifecycle.
 */
package jp.co.talrovo.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * A job that shows its own dialogs. The host Activity starts it, hands on its onCreateDialog and
 * onPrepareDialog calls, calls startPolling on resume, stop on pause and release on destroy.
 */
public abstract class BaseDialogController {

	/**
	 * Returns null for ids the job does not own; GameSdk then has the bridge build those dialogs.
	 */
	public abstract Dialog onCreateDialog(Activity activity, int id, Bundle args);

	public abstract void onPrepareDialog(int id, Dialog dialog, Bundle args);

	public abstract void start(DialogCallback callback);

	public abstract void startPolling();

	public abstract void stop();

	public abstract void release();
}
