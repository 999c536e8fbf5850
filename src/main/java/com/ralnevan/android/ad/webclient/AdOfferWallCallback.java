/*
 * Extends AdWebViewCallback with the offer wall's progress, logo, activity and back-button hooks.
 * The progress bar, logo view and can-go-back defaults forward to getAdWidget, getIconView and
 * setBackEnabled, so implementers write those three plus showProgress, hideProgress and
 * getActivity.
 */
package com.ralnevan.android.ad.webclient;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnevan.android.jp.widget.LoadingIndicator;

public interface AdOfferWallCallback extends AdWebViewCallback {
	
	public void showProgress();
	public void hideProgress();
	public default ProgressBar getProgressBar() { return getAdWidget(); }
	public default ImageView getLogoView() { return getIconView(); }
	public Activity getActivity();
	public default void setCanGoBack(boolean isOnHome) { setBackEnabled(isOnHome); }
	// The offerwall's names for the three above.
	public LoadingIndicator getAdWidget();
	public ImageView getIconView();
	public void setBackEnabled(boolean enabled);
}
