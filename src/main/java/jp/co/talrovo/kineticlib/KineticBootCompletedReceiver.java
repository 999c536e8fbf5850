/*
 * Starts KineticBootCompletedService whenever any broadcast reaches this receiver, ignoring the
 * incoming intent's action and extras.
 */
package jp.co.talrovo.kineticlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KineticBootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, KineticBootCompletedService.class);

		context.startService(service);
	}

}
