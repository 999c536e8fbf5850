/*
 * Turns the JSON reply of a number-of-ads request into a call on an OnGetNumberOfAdsComplete
 * callback. A successful reply passes its "count" integer to onSuccess. Transport errors and
 * failures report NETWORK_ERROR.
 */
package com.ralnevan.android.ad;

import com.ralnevan.android.Error;
import com.ralnevan.android.ad.RalnevanAd.ErrorCode;
import com.ralnevan.android.ad.RalnevanAdOfferwall.OnGetNumberOfAdsComplete;
import com.ralnevan.android.network.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

final class PromotionCountCallback extends JsonResponseHandler {

  private OnGetNumberOfAdsComplete callback = null;

  PromotionCountCallback(final OnGetNumberOfAdsComplete callback) {
    super(null);
    this.callback = callback;
  }

  @Override
  public final void onError(final Error error, final JSONObject response) {
    if (null != callback) {
      callback.onError(ErrorCode.NETWORK_ERROR);
    }
  }

  @Override
  public final void onFailure(final Throwable e, final String response) {
    if (null != callback) {
      callback.onError(ErrorCode.NETWORK_ERROR);
    }
  }

  @Override
  public final void onSuccess(final JSONObject response) {
    try {
      // getInt throws JSONException when "count" is absent or cannot be read as an int, and that
      // routes to INTERNAL_ERROR instead of onSuccess.
      int count = response.getInt("count");
      if (null != callback) {
        callback.onSuccess(count);
      }
    } catch (JSONException e) {
      callback.onError(ErrorCode.INTERNAL_ERROR);
    }
  }

}
