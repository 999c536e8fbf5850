/*
 * Posts one auto-cancelling notification built from the starting intent's extras, then stops
 * itself. Tapping it opens the activity class named by the LAUNCH_CLASS_NAME_KEY extra, and every
 * post reuses one notification id, so a newer one replaces any still shown.
 */
package jp.co.talrovo.kineticlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jp.co.talrovo.util.CodecUtils;

public class KineticNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			String LaunchClassName = intent.getStringExtra(SdkConfig.LAUNCH_CLASS_NAME_KEY);
			int iconId = intent.getIntExtra(SdkConfig.ICON_RESOURCE_ID_KEY, 0);
			String title = intent.getStringExtra(SdkConfig.MESSAGE_KEY);
			String text = intent.getStringExtra(SdkConfig.DESCRIPTION_KEY);

			@SuppressWarnings("rawtypes")
			Class LaunchClass = Class.forName(LaunchClassName);

			PendingIntent reservedIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, LaunchClass), 0);
			Notification notification = CodecUtils.createNotification(iconId, null, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this, title, text, reservedIntent);

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(472387, notification);
		} catch (ClassNotFoundException e) {
		}
		// Runs after both the normal path and the catch, so an unknown launch class still ends the
		// service, just without posting.
		stopSelf();
	}
}
