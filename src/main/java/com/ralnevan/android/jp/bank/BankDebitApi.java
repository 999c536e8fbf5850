/*
 * Six static calls act on bank debit transactions by sending one JSON request each. Cancel, close
 * and reopen send bankdebit.update with a nested transaction object whose state is set, and
 * getOpenTransaction sends the same shape to bankdebit.get. The two status calls send
 * bankstatus.get and leave the follow-up to a flow object's handler. Each call builds its
 * RequestSender with ApiClientFactory.createApiClient(false) and never throws to the caller:
 * JSONException becomes BAD_REQUEST and SDKException becomes RALNEVAN_NOT_INITIALIZED, both
 * delivered through callback.onError. No state is kept between calls.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit$BillingItem;
import com.ralnevan.android.bank.Debit$OnProcessTransactionComplete;
import com.ralnevan.android.bank.Debit$OnProcessTransactionWithDialogComplete;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BankDebitApi {
	/**
	 * Sends a body shaped like {"transactionId": id, "transaction": {"state": "canceled"}}, and
	 * ProcessTransactionResponse takes the reply.
	 */
	public static void cancelTransaction(String transactionId, Debit$OnProcessTransactionComplete callback) {
		try {
			// createApiClient can throw SDKException, which is caught below and reported as
			// RALNEVAN_NOT_INITIALIZED.
			RequestSender sender = ApiClientFactory.createApiClient(false);
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			transaction.put("state", "canceled");
			params.put("transaction", transaction);
			sender.send("bankdebit.update", params, new ProcessTransactionResponse(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}

	public static void getTransactionStatus(String transactionId, Debit$OnProcessTransactionWithDialogComplete callback) {
		try {
			RequestSender sender = ApiClientFactory.createApiClient(false);
			// The flow keeps the callback and the transaction id, and its handler receives the
			// reply. The id is set before the request goes out, so the flow already has it when
			// the reply arrives.
			ContinueTransactionFlow flow = new ContinueTransactionFlow(callback);
			flow.setTransactionId(transactionId);
			JSONObject params = new JSONObject();
			params.put("appId", "@app");
			// The request body holds only appId "@app". The transaction id travels only inside the
			// flow object, not in the request.
			sender.send("bankstatus.get", params, flow.getBankStatusHandler());
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}

	public static void getBillingItemStatus(ArrayList items, String transactionId, Debit$OnProcessTransactionWithDialogComplete callback) {
		// Exactly one item is accepted. A null list, an empty list or a list of two or more items
		// gets the 400 error at the end of the method, and no request is sent.
		if(items != null && items.size() == 1) {
			try {
				RequestSender sender = ApiClientFactory.createApiClient(false);
				// The raw list is cast per element, so an element of another type throws
				// ClassCastException, which is not caught here.
				Debit$BillingItem item = (Debit$BillingItem)items.get(0);
				// A null first element is rejected with 400 before any request is built.
				if(item == null) {
					callback.onError(new Error(400, "Invalid Parameter. BillingItem instance is null."));
				} else {
					JSONObject params = new JSONObject();
					params.put("appId", "@app");
					// The flow receives the quantity, the transaction id and the item itself, all
					// before the request is sent, so its handler has them when the status reply
					// arrives.
					CreateTransactionFlow flow = new CreateTransactionFlow(callback);
					flow.setQuantity(item.getQuantity());
					flow.setTransactionId(transactionId);
					flow.setBillingItem(item);
					sender.send("bankstatus.get", params, flow.getBankStatusHandler());
				}
			} catch (JSONException e) {
				callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
			} catch (SDKException e) {
				callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}
		} else {
			callback.onError(new Error(400, "Invalid Parameter. size of BillingItems must be 1 for now."));
		}

	}

	public static void closeTransaction(String transactionId, Debit$OnProcessTransactionComplete callback) {
		try {
			RequestSender sender = ApiClientFactory.createApiClient(false);
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			transaction.put("state", "closed");
			params.put("transaction", transaction);
			sender.send("bankdebit.update", params, new ProcessTransactionResponse(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}

	/**
	 * This uses bankdebit.get with GetTransactionResponse, unlike the update calls. The nested
	 * state "open" is sent in the same place as in the update bodies.
	 */
	public static void getOpenTransaction(String transactionId, Debit$OnProcessTransactionComplete callback) {
		try {
			RequestSender sender = ApiClientFactory.createApiClient(false);
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			transaction.put("state", "open");
			params.put("transaction", transaction);
			sender.send("bankdebit.get", params, new GetTransactionResponse(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}

	/**
	 * Same request as cancel and close, except that the nested state is "open".
	 */
	public static void reopenTransaction(String transactionId, Debit$OnProcessTransactionComplete callback) {
		try {
			RequestSender sender = ApiClientFactory.createApiClient(false);
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			transaction.put("state", "open");
			params.put("transaction", transaction);
			sender.send("bankdebit.update", params, new ProcessTransactionResponse(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}
}
