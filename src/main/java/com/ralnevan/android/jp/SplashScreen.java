/*
 * Overlays a splash layout on the current activity and reports completion to Platform after a
 * 2-second timer. In the Japan region it first picks the best-sized splash drawable. The
 * controller pauses it on onPause and resumes it when the activity changes. SplashTimerTask fires
 * once and then ends the timer.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.android.Platform;
import com.ralnevan.android.utils.Logger;

import java.util.Timer;

final class SplashScreen {

	final JPLoginController controller;
	public static final int STATE_HIDDEN  = 0;
	public static final int STATE_SHOWING = 1;
	public static final int STATE_PAUSED  = 2;

	private View view     = null;
	private Activity activity = null;
	/**
	 * STATE_HIDDEN, STATE_SHOWING or STATE_PAUSED; the controller reads it to decide whether to
	 * pause or resume.
	 */
	private int state  = STATE_HIDDEN;
	private Timer timer = null;

	Handler handler = null;

	public SplashScreen(JPLoginController controller, Activity activity, int splashLayoutId) {
		this.controller = controller;
		this.activity = null;
		this.timer = null;
		this.handler = null;

		this.activity = activity;
		this.view = activity.getLayoutInflater().inflate(splashLayoutId, null);
	}

	private synchronized void pauseTimer() {
		if (timer != null) {
			Logger.info("JPLoginController", "SplashTimer pausing...");
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Starts a full new 2-second delay rather than the time that was left.
	 */
	private synchronized void resumeTimer() {
		timer = new Timer(false);
		Logger.info("JPLoginController", "SplashTimer resuming...");
		timer.schedule(new SplashTimerTask(this), 2000);
	}

	/**
	 * Also drops the handler, so a task that still runs afterwards cannot post the completion.
	 */
	final synchronized void terminateTimer() {
		if (timer != null) {
			Logger.info("JPLoginController", "SplashTimer terminating...");
			timer.cancel();
			timer.purge();
			timer = null;
			handler = null;
		}
	}

	public final int getState() {
		return state;
	}

	public final synchronized void show() {
		if (Platform.isJapanRegion()) {
			// Load splash image.
			ImageView imageView = (ImageView)view.findViewById(activity.getResources().getIdentifier("image_view", "id", activity.getPackageName()));
			if (imageView != null) {
				String usingImageName = null;
				int usingResId = 0;
				WindowManager wm = activity.getWindowManager();
				Display disp = wm.getDefaultDisplay();
				int width = disp.getWidth();
				int height = disp.getHeight();
				boolean isLandscape = width > height;
				Logger.debug("JPLoginController", "display width = " + width + ", height = " + height + ", isLandscape = " + isLandscape);
				String[] postfixSet = null;
				if (isLandscape) {
					String[] landscapePostfixSet = {"800x480", "960x540", "1280x720", "1920x1080"};
					postfixSet = landscapePostfixSet;
				}
				else {
					String[] portraitPostfixSet = {"480x800", "540x960", "720x1280", "1080x1920"};
					postfixSet = portraitPostfixSet;
				}
				for (String postfix: postfixSet) {
					String imageName = "ralnevan_splash_" + (isLandscape ? "landscape_" : "") + postfix;
					int resId = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
					if (resId != 0) {
						Logger.debug("JPLoginController", "found splash image: name = " + imageName);
						usingResId    = resId;
						usingImageName = imageName;
						int postfixWidth = Integer.parseInt(postfix.substring(0, postfix.indexOf('x')));
						if (postfixWidth >= width) {
							break;
						}
					}
				}
				if (usingResId != 0) {
					Logger.debug("JPLoginController", "using splash image: " + usingImageName);
					imageView.setImageResource(usingResId);
				}
			}
		}

		// Add splash screen view and set timer.
		activity.addContentView(view, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		handler = new Handler();

		timer = new Timer(false);
		Logger.info("JPLoginController", "SplashTimer starts...");
		timer.schedule(new SplashTimerTask(this), 2000) ;

		state = STATE_SHOWING;
	}

	public final void pause() {
		pauseTimer();
		state = STATE_PAUSED;
	}

	public final void resume() {
		resumeTimer();
		state = STATE_SHOWING;
	}

	/**
	 * Only makes the view invisible; the timer keeps running.
	 */
	public final void hide() {
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		state = STATE_HIDDEN;
	}

}
