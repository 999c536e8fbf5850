/*
 * Only initialize is required of a plugin; lifecycle hooks are optional, so a plugin declares just
 * the public methods it needs, under those exact names.
 */
package com.ralnevan.android;

import android.app.Activity;

/**
 * A market plugin (billing, stores) that JPPlatform creates for the market code. JPPlatform calls
 * initialize once, then forwards the activity lifecycle by reflection to any public
 * onCreate/onStart/onResume/onPause/onRestart/onStop/onDestroy method the plugin has.
 */
public interface Plugin {
    public void initialize(Activity activity);
}
