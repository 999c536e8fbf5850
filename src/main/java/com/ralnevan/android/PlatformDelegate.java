/*
 * Declares the region-specific implementation that Platform forwards dialog, badge-dashboard and
 * activity lifecycle calls to; initialize installs JPPlatform for both JP and KR.
 */
package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service.OnDialogComplete;

public abstract interface PlatformDelegate {
    public abstract void showDialog(OnDialogComplete onDialogComplete);

    /**
     * The only method here that declares the checked SDKException.
     */
    public abstract void showDialogWithParams(String dialog,
            OnDialogComplete onDialogComplete) throws SDKException;

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void showBadgeDashboard(
            OnDialogComplete onDialogComplete);
}
