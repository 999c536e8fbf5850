/*
 * Stand-in for the outside dorlatro SDK's holder of the current Activity; only the member this
 * project uses. The host sets it before anything runs on it.
 */
package it.dorlatro.sdk.activity;

import android.app.Activity;

public class ActivityHolder {
	public static Activity activity = null;
}
