package jp.co.talrovo.kineticlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by KineticBootCompletedReceiver after the device boots. It runs the engine without an
 * activity and tells the native side the boot completed, so it can book its local notifications
 * again (they go out with SdkConfig's default icon and launch class).
 */
public class KineticBootCompletedService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KineticEngine engine = new KineticEngine(this, null);
		engine.lock = new Object();
		engine.initNative();
		synchronized (engine.lock) {
			engine.nativeInterface.JniOnBootCompleted();
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
