/*
 * Holds the SDK type and version, read from the host app's string resources by initialize and
 * otherwise taken from built-in constants. The getters for target, targetWithOs and sdkVersion
 * return null until initialize has run, and initialize needs ActivityStorage to hold an activity.
 */
package com.ralnevan.android.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.ralnevan.android.ActivityStorage;

/**
 * Provides build and SDK version information.
 */
public final class SdkInfo
{
    private static String target;
    private static String targetWithOs;
    private static String sdkVersion;

    public static String getBuildHash()
    {
        return RALNEVAN_CLIENT_BUILD_HASH;
    }

    public static String getSdkVersion()
    {
        return sdkVersion;
    }

    public static String getTarget()
    {
        return target;
    }

    public static String getTargetWithOs()
    {
        return targetWithOs;
    }
    
    public static void initialize()
    {
        final Activity activity = ActivityStorage.getInstance().getActivity();
        final Resources res = activity.getResources();
        
        int resId = 0;
        
        // Read SDK type. 
        resId = res.getIdentifier("RalnevanSDKType", "string", activity.getPackageName());
        // getIdentifier returns 0 when no such resource exists, which selects the defaults.
        if (resId > 0)
        {
            target = res.getString(resId);
            // A resource value is used as is for both fields; only the default gets the -android
            // suffix, giving "native-android".
            targetWithOs = target;
        }
        else
        {
            target = "native";
            targetWithOs = target + "-" + "android";
        }
        
        // Read SDK version
        resId = res.getIdentifier("RalnevanSDKVersion", "string", activity.getPackageName());
        // Same lookup for the version; without the resource sdkVersion becomes "1.4.8".
        if (resId > 0)
        {
            sdkVersion = res.getString(resId);
        }
        else
        {
            // Falls back to the built-in client version when the app has no RalnevanSDKVersion
            // string resource.
            sdkVersion = RALNEVAN_CLIENT_VERSION;
        }
    }
    
    public final static boolean RALNEVAN_CLIENT_USE_FOX = false;
    public final static String RALNEVAN_CLIENT_VERSION = "1.4.8";
    public final static String RALNEVAN_CLIENT_TYPE = "nativesdk";
    public final static String RALNEVAN_CLIENT_BUILD_HASH = "g36c5440";
    public final static String RALNEVAN_CLIENT_BUILD_CONFIG = "release";

    /**
     * Returns the constant RALNEVAN_CLIENT_USE_FOX, so always false.
     */
    public static boolean useBuiltInFox()
    {
        return RALNEVAN_CLIENT_USE_FOX;
    }

    public static boolean isDebugBuild()
    {
        // Always false while RALNEVAN_CLIENT_BUILD_CONFIG is "release".
        return "debug".equals(RALNEVAN_CLIENT_BUILD_CONFIG);
    }
}
