/*
 * Builds JSON requests to read or update a remote-notification "state" setting and to send a
 * notification. Each request goes to a RequestSender from ApiClientFactory, together with a
 * handler that later calls the given callback: GetEnabledResponseHandler, SendResponseHandler or
 * SetEnabledResponseHandler. The class keeps no fields, and each call creates its own client, so
 * calls do not share state. Local failures reach the same callback before the method returns: JSON
 * errors as BAD_REQUEST and SDKException as RALNEVAN_NOT_INITIALIZED. send also checks its payload
 * first.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotification$OnGetRemoteNotificationsEnabledComplete;
import com.ralnevan.android.social.common.RemoteNotification$OnSendComplete;
import com.ralnevan.android.social.common.RemoteNotification$OnSetRemoteNotificationsEnabledComplete;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static class to do operations related to remote notifications like getting the app's state and 
 * sending a remote notification.
 * This is a stateless object, all the methods are functions.
 */
public final class RemoteNotificationApi {
	public static void getEnabled(final RemoteNotification$OnGetRemoteNotificationsEnabledComplete callback) {
        
               try {
                     RequestSender requestSender = ApiClientFactory.createApiClient(false);
                     
                     JSONArray fields = new JSONArray();
					 fields.put("state"); 
					 
					 JSONObject data = new JSONObject();
					 data.put("appId", "@app");
					 data.put("userId", "@me");
					 data.put("fields", fields);
                     requestSender.send("remotenotification.getConfig", data, new GetEnabledResponseHandler(callback));
               }
                catch (JSONException e) {
                      callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
                } catch (SDKException e) {
               	//if ralnevan is not initialized.
               	callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
          }
              
  }
	
    /**
     * The payload needs a non-empty message. A null payload, a null message or "" fails with
     * INVALID_DATA and returns before any client is created, so nothing is sent.
     */
    public static void send(String recipient, final RemoteNotificationPayload payload, final RemoteNotification$OnSendComplete callback) {
        
        if(payload == null || payload.getMessage() == null || payload.getMessage().length() == 0) {
            Error validationError = new Error(ErrorMap.INVALID_DATA);
            callback.onError(validationError);
            return;
        }
        
        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);
            
            JSONObject data = new JSONObject();
            data.put("appId", "@app");
            // recipient is not checked. org.json removes a key that is put with a null value, so a
            // null recipient sends no "recipientId".
            data.put("recipientId", recipient);
            data.put("groupId", "@all");
            JSONObject remoteNotificationParams = new JSONObject();
            // The payload's own JSON is nested, giving
            // {"appId":"@app","recipientId":r,"groupId":"@all","remoteNotification":{"payload":{...}}}.
            remoteNotificationParams.put("payload", payload.toJsonObject());
            data.put("remoteNotification", remoteNotificationParams);
            
            requestSender.send("remotenotification.send", data, new SendResponseHandler(callback));
        }
        catch (JSONException e) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            //if ralnevan is not initialized.
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }
	/**
	 * Sends remotenotification.updateConfig with the flag wrapped as config {"state":state}, the
	 * same key getEnabled reads. Success comes back to the callback without data.
	 */
	public static void setEnabled(boolean state,final RemoteNotification$OnSetRemoteNotificationsEnabledComplete callback) {

		try {
			RequestSender requestSender = ApiClientFactory.createApiClient(false);

			JSONObject values = new JSONObject();
			values.put("state", state);
			
			JSONObject data = new JSONObject();
			data.put("appId", "@app");
			data.put("userId", "@me");
			data.put("config", values);

			requestSender.send("remotenotification.updateConfig", data, new SetEnabledResponseHandler(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			//if ralnevan is not initialized.
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}
}
