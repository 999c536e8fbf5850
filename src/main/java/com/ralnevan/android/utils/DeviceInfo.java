/*
 * Answers layout questions about the display of the activity held in ActivityStorage. When there
 * is no storage or no activity, each check returns false.
 */
package com.ralnevan.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.jp.JpBaseDialog;

public final class DeviceInfo
{

	public DeviceInfo()
	{
	}

	public static boolean isContentFittingDisplay()
	{
		boolean flag = true;
		Activity activity;
		if (ActivityStorage.getInstance() != null)
			activity = ActivityStorage.getInstance().getActivity();
		else
			activity = null;
		if (activity != null)
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Pixels are turned into density-independent units: 1280 px tall at density 2.0 gives
			// 640.
			float f = (float)displaymetrics.heightPixels / displaymetrics.density;
			float f1 = (float)displaymetrics.widthPixels / displaymetrics.density;
			float af[] = JpBaseDialog.getLargeSizes();
			float f2;
			float f3;
			// Pick the size pair matching the display's orientation
			if (f > f1)
			{
				// For a portrait display of 640 by 400 units, the check needs 480 of height to
				// reach af[1] and 300 of width to reach af[0].
				f2 = af[1];
				f3 = af[0];
			} else
			{
				f2 = af[0];
				f3 = af[1];
			}
			// The content fits when 75% of the display covers it in both directions
			if (f * 0.75F >= f2 && f1 * 0.75F >= f3)
				return flag;
		}
		// Reached when no activity is available or either dimension falls short.
		return false;
	}

	/**
	 * A tablet is a display that fits the large dialog size.
	 */
	public static boolean isTablet()
	{
		return isContentFittingDisplay();
	}

	public static boolean isLandscape()
	{
		boolean flag = false;
		Activity activity;
		if (ActivityStorage.getInstance() != null)
			activity = ActivityStorage.getInstance().getActivity();
		else
			activity = null;
		if (activity != null)
		{
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Equal width and height count as portrait.
			if (display.getWidth() > display.getHeight())
				flag = true;
		}
		return flag;
	}
}
