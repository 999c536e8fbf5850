/*
 * Pairs a sender id and a published timestamp string with a RemoteNotificationPayload, and maps
 * them to and from JSON. In JSON the timestamp uses the key "published" and the payload is a
 * nested object. The id accessors read and write senderId.
 */
package com.ralnevan.android.social.common;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationResponse {
	private String senderId = "";
	private String publishedTimestamp = "";
	private RemoteNotificationPayload payload = new RemoteNotificationPayload();
	
	public RemoteNotificationResponse(){}
	
	public RemoteNotificationResponse(String senderId, String publishedTimestamp, RemoteNotificationPayload payload){
		this.senderId = senderId;
		this.publishedTimestamp = publishedTimestamp;
		this.payload = payload;
	}
	
	public RemoteNotificationResponse(JSONObject obj){
		fromJsonObject(obj);
	}
	
	public void fromJsonObject(JSONObject obj) { 
		senderId = obj.optString("senderId");
		publishedTimestamp = obj.optString("published");
		// A fresh payload replaces the old one before parsing. A missing or non-object "payload"
		// therefore leaves an empty payload rather than the previous one.
		payload = new RemoteNotificationPayload();
		if(obj.optJSONObject("payload") != null)
			payload.fromJsonObject(obj.optJSONObject("payload"));
	}
	
	public String getId() {
		return senderId;
	}

	public RemoteNotificationPayload getPayload() {
		return payload;
	}
	
	public String getPublishedTimestamp() {
		return publishedTimestamp;
	}
	
	/**
	 * Writes senderId, which is serialized under the key "senderId".
	 */
	public void setId(String id) {
		this.senderId = id;
	}
	
	public void setPayload(RemoteNotificationPayload payload) {
		this.payload = payload;
	}
	
	public void setPublishedTimestamp(String publishedTimestamp) {
		this.publishedTimestamp = publishedTimestamp;
	}
	
	/**
	 * All three keys are always written, even when empty. The payload must be non-null here and in
	 * toString, because both call methods on it.
	 */
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("senderId", senderId);
			obj.put("published", publishedTimestamp);
			obj.put("payload", payload.toJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		String fmt = "RemoteNotificationResponse senderId[%s] publishedTimestamp[%s] payload[%s]";
		sb.append(String.format(fmt, this.senderId, this.publishedTimestamp, 
				this.payload.toString()));
		
		return sb.toString();
	}

}
