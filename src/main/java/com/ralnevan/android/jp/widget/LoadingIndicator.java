/*
 * Shows a large inverse-style spinner on a rounded grey gradient background, with 2-px padding so
 * the gradient shows around the spinner.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.widget.ProgressBar;

public final class LoadingIndicator extends ProgressBar {
	public LoadingIndicator(Context context) {
		super(context, null, android.R.attr.progressBarStyleLargeInverse);

		// Alpha 0x66 in both colour stops keeps the background partly see-through.
		GradientDrawable gradient = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] { 0x66666666,
						0x66999999 });

		gradient.setCornerRadius(4.0f);
		this.setPadding(2, 2, 2, 2);
		this.setBackgroundDrawable(gradient);
	}

}
