/*
 * Turns the bankinventory.get reply into callback calls. A request failure passes the server's
 * Error through unchanged, and a connection failure wraps the cause as NETWORK_UNAVAILABLE. A
 * successful response builds ItemData from the whole response object.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Inventory$OnGetItemComplete;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class InventoryItemHandler extends JsonResponseHandler {
	/**
	 * The same callback is also handed to the superclass constructor.
	 */
	protected Inventory$OnGetItemComplete callback;

	InventoryItemHandler(Inventory$OnGetItemComplete callback) {
		super(callback);
		this.callback = callback;
	}

	@Override
	public final void onRequestFailure(Error error, JSONObject response) {
		Logger.error("JPInventory", "getItem - request failure" + error.getCode() + error.getDescription());
		this.callback.onError(error);
	}

	@Override
	public final void onConnectionFailure(Throwable cause, String content) {
		Logger.error("JPInventory", "getItem - request failure due to not connecting to the server: " + cause.getMessage());
		this.callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, cause));
	}

	@Override
	public final void onResponse(JSONObject response) {
		Logger.info("JPInventory", "getItem - response from server:" + response);
		// The response is passed whole to ItemData.createFromJson; no field is checked in this
		// handler.
		this.callback.onSuccess(ItemData.createFromJson(response));
	}
}
