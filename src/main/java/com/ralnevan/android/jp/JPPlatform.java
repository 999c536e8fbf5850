/*
 * Platform delegate that builds a list of billing plugins chosen by market code and initializes
 * them. It forwards each activity lifecycle call to every plugin by reflection, so a plugin need
 * only declare the lifecycle methods it uses. It also opens the dashboard activity in one of three
 * ways: plain, with a badge query, or at a server path. Each time it hands over a fresh random
 * response id and a receiver that calls the caller's callback when a broadcast with that id
 * arrives. A restart is also passed to LoginController.
 */
package com.ralnevan.android.jp;

import android.app.Activity;

import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Plugin;
import com.ralnevan.android.PlatformDelegate;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service.OnDialogComplete;
import com.ralnevan.android.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class JPPlatform implements PlatformDelegate {

	private static final String TAG = "JPPlatform";

	/**
	 * Raw list of Plugin objects, filled once in the constructor and iterated in insertion order
	 * for every lifecycle call.
	 */
	private List plugins;

	public JPPlatform(final Activity activity) {
		Logger.verbose(TAG, "constructor of JPPlatform called");

		this.initPlugins(activity);

		JPBadgeManager.init(activity);
	}

	/**
	 * Looks up a public method, inherited ones included, by exact parameter types. Returns null
	 * and logs at debug level when the method is absent or access is denied.
	 */
	private static Method findMethod(final Object caller,
			final String methodName, final Class... paramTypes) {
		Method method = null;
		try {
			method = caller.getClass().getMethod(methodName, paramTypes);
		} catch (SecurityException | NoSuchMethodException ex) {
			Logger.debug(TAG, "cannot find " + methodName);
		}
		return method;
	}

	// Calls the lifecycle method on the plugin, with the activity if it takes one
	private static void invokePlugin(final Activity activity,
			final Plugin plugin, final String lifecycleName) {
		// A method taking an Activity wins over a no-argument one of the same name. Access
		// failures, and exceptions thrown inside the plugin method, are logged at debug level and
		// swallowed.
		try {
			Method method = findMethod(plugin, lifecycleName, Activity.class);
			if (method != null) {
				method.invoke(plugin, activity);
			} else {
				method = findMethod(plugin, lifecycleName);
				if (method != null) {
					method.invoke(plugin);
				}
			}
		} catch (SecurityException | IllegalAccessException
				| InvocationTargetException ex) {
			Logger.debug(TAG, "cannot invoke " + lifecycleName);
		}
	}

	private void openDashboard(final OnDialogComplete callback,
			final boolean withBadgeUrl) {
		// Each opening gets its own random id, so a receiver from an earlier dashboard ignores
		// this one's dismissal broadcast.
		final String responseId = UUID.randomUUID().toString();
		final DashboardReceiver receiver = new DashboardReceiver(this,
				responseId, callback);
		String url = null;
		if (withBadgeUrl) {
			// badge=1 is sent when the badge count is 0, and badge=0 for any other count.
			final String badgeView = JPBadgeManager.getInstance().getCount() == 0 ? "1"
					: "0";
			// If the base URL cannot be read, the stack trace is printed and the dashboard still
			// opens with a null url.
			try {
				url = ServerConfig.getInstance().getBaseUrl() + "/_dashboard?badge=" + badgeView;
			} catch (SDKException ex) {
				ex.printStackTrace();
			}
		}
		// A null url is also passed when withBadgeUrl is false.
		RalnevanDashboardActivity.start(responseId, url, receiver);
	}

	private void initPlugins(final Activity activity) {
		this.plugins = new ArrayList();
		// Only three market codes add a plugin, one each. For any other code the list stays empty
		// and all lifecycle forwarding does nothing.
		switch (Ralnevan.getMarketCode()) {
		case GOOGLE_ANDROID_MARKET: {
			this.plugins.add(GoogleInAppBillingV3Controller.createInstance());
			break;
		}
		case DAUM: {
			this.plugins.add(GoogleInAppBillingV3Controller.createInstance());
			break;
		}
		case SK_TSTORE: {
			final KRTStoreController plugin = KRTStoreController.getInstance();
			this.plugins.add(plugin);
			break;
		}
		}
		// Every chosen plugin is initialized with the constructing activity before any lifecycle
		// call can reach it.
		final Iterator iterator = this.plugins.iterator();
		while (iterator.hasNext()) {
			final Plugin plugin2 = (Plugin) iterator.next();
			plugin2.initialize(activity);
		}
	}

	@Override
	public final void onCreate(final Activity activity) {
		// Each lifecycle override walks the plugins in list order and invokes the method of the
		// same name through invokePlugin.
		final Iterator<Plugin> iterator = this.plugins.iterator();
		while (iterator.hasNext()) {
			JPPlatform.invokePlugin(activity, iterator.next(), "onCreate");
		}
	}

	@Override
	public final void showDialog(final OnDialogComplete callback) {
		this.openDashboard(callback, false);
	}

	/**
	 * Builds the server-side URL for the given path and opens it in the
	 * dashboard.
	 * 
	 * @param path
	 *            the path passed to the server
	 * @param callback
	 *            notified when the dashboard is dismissed
	 */
	@Override
	public final void showDialogWithParams(final String path,
			final OnDialogComplete callback) throws SDKException {
		// Pairs the id and receiver as openDashboard does, but with UrlReceiver. The path is
		// appended as is after u=, so path "x" gives the base URL + "/_u?u=x". An SDKException
		// from ServerConfig reaches the caller without opening anything.
		final String responseId = UUID.randomUUID().toString();
		final UrlReceiver receiver = new UrlReceiver(this, responseId,
				callback);
		RalnevanDashboardActivity.start(responseId, ServerConfig.getInstance().getBaseUrl()
				+ "/_u?u=" + path, receiver);
	}

	@Override
	public final void onStart(final Activity activity) {
		final Iterator<Plugin> iterator = this.plugins.iterator();
		while (iterator.hasNext()) {
			JPPlatform.invokePlugin(activity, iterator.next(), "onStart");
		}
	}

	/**
	 * Opens the badge dashboard.
	 * 
	 * @param callback
	 *            notified when the dashboard is dismissed
	 */
	@Override
	public final void showBadgeDashboard(final OnDialogComplete callback) {
		this.openDashboard(callback, true);
	}

	@Override
	public final void onResume(final Activity activity) {
		final Iterator<Plugin> iterator = this.plugins.iterator();
		while (iterator.hasNext()) {
			JPPlatform.invokePlugin(activity, iterator.next(), "onResume");
		}
	}

	@Override
	public final void onPause(final Activity activity) {
		final Iterator<Plugin> iterator = this.plugins.iterator();
		while (iterator.hasNext()) {
			JPPlatform.invokePlugin(activity, iterator.next(), "onPause");
		}
	}

	@Override
	public final void onRestart(final Activity activity) {
		final Iterator<Plugin> iterator = this.plugins.iterator();

		while (iterator.hasNext()) {
			JPPlatform.invokePlugin(activity, iterator.next(), "onRestart");
		}
		// Plugins are told first, then LoginController; if the controller is not ready, only an
		// error is logged.
		try {
			LoginController.getInstance().onRestart();
		} catch (SDKException sdkEx) {
			Logger.error(TAG, "LoginController is not ready.");
		}
	}

	@Override
	public final void onStop(final Activity activity) {
		final Iterator<Plugin> iterator = this.plugins.iterator();
		while (iterator.hasNext()) {
			JPPlatform.invokePlugin(activity, iterator.next(), "onStop");
		}
	}

	@Override
	public final void onDestroy(final Activity activity) {
		final Iterator<Plugin> iterator = this.plugins.iterator();
		while (iterator.hasNext()) {
			JPPlatform.invokePlugin(activity, iterator.next(), "onDestroy");
		}
	}
}
