package com.ralnevan.android.ad.webclient;

import android.app.Activity;
import android.widget.ImageView;

import com.ralnevan.android.jp.widget.ProgressBar;

/**
 * Adds progress, logo, activity and back-navigation hooks used by AdOfferWallWebViewClient.
 */
public interface AdOfferWallCallback extends AdWebViewCallback {
	
	public void showProgress();
	public void hideProgress();
	public ProgressBar getProgressBar();
	public ImageView getLogoView();
	public Activity getActivity();
	public void setCanGoBack(boolean isOnHome);
}
