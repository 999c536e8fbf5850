/*
 * Keeps ActivityStorage pointing at the SDK screen in front: each subclass registers itself on
 * resume and clears the reference on pause. Each step only logs a warning when the storage
 * singleton is missing, and the analytics call is skipped when its manager is absent.
 */
package com.ralnevan.android.activity;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.analytics.AnalyticsManager;
import com.ralnevan.android.utils.Logger;

/**
 * Base Activity for SDK UI screens. It keeps the current Activity in ActivityStorage
 * and notifies AnalyticsManager on resume.
 */
public class RalnevanUiActivity
	extends
		Activity
{
	/**
	 * Clears the current Activity.
	 */
	@Override
	protected void onPause() {
		Logger.debug("RalnevanUiActivity", "onPause()");
		super.onPause();
		if (ActivityStorage.getInstance() == null) {
			Logger.warn("RalnevanUiActivity", "Ralnevan system is not initialized.");
		} else {
			// The reference is cleared even if it no longer points here. This is harmless because
			// the next screen's onResume runs after this onPause and registers that screen.
			ActivityStorage.getInstance().setCurrentActivity((Activity) null);
		}
	}

	/**
	 * Registers this Activity as the current one and notifies Analytics.
	 */
	@Override
	protected void onResume() {
		Logger.debug("RalnevanUiActivity", "onResume()");
		super.onResume();
		if (ActivityStorage.getInstance() == null) {
			Logger.warn("RalnevanUiActivity", "Ralnevan system is not initialized.");
		} else {
			ActivityStorage.getInstance().setCurrentActivity(this);
		}
		if (AnalyticsManager.getInstance() != null) {
			AnalyticsManager.getInstance().onResume();
		}
	}

}
