/*
 * One-shot timer task for SplashScreen: it posts Platform.notifySplashComplete to the handler's
 * thread if the splash still has a handler, then terminates the splash timer.
 */
package com.ralnevan.android.jp;

import java.util.TimerTask;

import com.ralnevan.android.Platform;
import com.ralnevan.android.utils.Logger;

final class SplashTimerTask extends TimerTask {

	final SplashScreen splashScreen;

	SplashTimerTask(SplashScreen splashscreen) {
		super();
		splashScreen = splashscreen;
	}

	@Override
	public final void run() {
		Logger.info("JPLoginController", "SplashTimerTask runs");
		if (splashScreen.handler != null) {
			splashScreen.handler.post(new Runnable() {
				@Override
				public void run() {
					Logger.info("JPLoginController", "SplashHandler runs");
					Platform.getInstance().notifySplashComplete();
				}
			});
		}
		splashScreen.terminateTimer();
	}

}
