/*
 * Fetches one inventory item by id through bankinventory.get, asking for a fixed list of fields,
 * and passes the reply to InventoryItemHandler; a bad id and any setup failure go to the
 * callback's onError instead.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Inventory$OnGetItemComplete;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BankInventoryApi {
	public static void getItem(String itemId, Inventory$OnGetItemComplete callback) {
		// A null or empty id is rejected with 400 before any client is created.
		if(itemId == null || itemId.length() == 0) {
			callback.onError(new Error(400, "Invalid Params : itemId is empty"));
			return;
		}

		try {
			RequestSender sender = ApiClientFactory.createApiClient(false);
			JSONObject params = new JSONObject();
			params.put("itemId", itemId);
			JSONArray fields = new JSONArray();
			// JSONArray.put returns the same array, so the chained calls append in order to give
			// ["id","price","imageUrl","name","description"].
			fields.put("id").put("price").put("imageUrl").put("name").put("description");
			params.put("fields", fields);
			sender.send("bankinventory.get", params, new InventoryItemHandler(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}
}
