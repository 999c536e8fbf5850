/*
 * Holds the fields of a remote notification as strings that default to empty, plus a map of
 * extras, and converts them to and from JSON. Reading uses optString, so missing keys become empty
 * strings. Writing always emits message, but leaves out empty optional fields and empty extras.
 * JSON errors are printed, and the partly filled object is kept or returned.
 */
package com.ralnevan.android.social.common;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationPayload {
	private String message = "";
	private String collapseKey = "";
	private String style = "";
	private String sound = "";
	private String iconUrl = "";
	/**
	 * Extras keys and values are expected to be Strings. toJsonObject and toString cast both, and
	 * fromJsonObject stores each value through getString.
	 */
	private Map extras = new Hashtable();
	
	public RemoteNotificationPayload(){}
	
	public RemoteNotificationPayload(String message){
		this.message = message;
	}
	
	public RemoteNotificationPayload(JSONObject obj){
		fromJsonObject(obj);
	}
	
	/**
	 * Overwrites every string field, but adds extras to the existing map without clearing it. A
	 * second call therefore merges the keys of both objects, with later values winning.
	 */
	public void fromJsonObject(JSONObject obj){
		message = obj.optString("message");
		collapseKey = obj.optString("collapseKey");
		style = obj.optString("style");
		sound = obj.optString("sound");
		iconUrl = obj.optString("iconUrl");
		
		// An error while reading one extra ends the loop, and the entries already copied stay in
		// the map.
		try{
			JSONObject jsonExtras = obj.optJSONObject("extras");
			if(jsonExtras != null){
				Iterator keys = jsonExtras.keys();
				while(keys.hasNext()){
					String key = (String)keys.next();
					String value = jsonExtras.getString(key);
					extras.put(key, value);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getCollapseKey() {
		return collapseKey;
	}
	
	public Map getExtras() {
		return extras;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getSound() {
		return sound;
	}
	
	public String getStyle() {
		return style;
	}

	public void setCollapseKey(String collapseKey) {
		this.collapseKey = collapseKey;
	}
	
	public void setExtras(Map extras) {
		this.extras = extras;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setSound(String sound) {
		this.sound = sound;
	}
	
	public void setStyle(String style) {
		this.style = style;
	}
	
	public JSONObject toJsonObject(){
		JSONObject returnValue = new JSONObject();
		
		try {
			returnValue.put("message", message);
			// Each field is asked for length(), so the fields must be non-null by this point. The
			// setters do not check for null.
			if(collapseKey.length() > 0)
				returnValue.put("collapseKey", collapseKey);
			if(iconUrl.length() > 0)
				returnValue.put("iconUrl", iconUrl);
			// When style is empty but an icon URL is set, style is written as "normal". For
			// example, iconUrl "a.png" with style "" gives style "normal", while both empty writes
			// no style key at all.
			if(style.length() > 0)
				returnValue.put("style", style);
			else if(style.length() == 0 && iconUrl.length() > 0)
				returnValue.put("style", "normal");
			if(sound.length() > 0)
				returnValue.put("sound", sound);
			// Extras become a nested JSON object under "extras", written only when the map has at
			// least one entry.
			if(extras.size() > 0 ){
				JSONObject jsonExtras = new JSONObject();
				Set keys = extras.keySet();
				Iterator i = keys.iterator();
				while(i.hasNext()){
					String key = (String) i.next();
					jsonExtras.put(key, (String)extras.get(key));
				}
				returnValue.put("extras", jsonExtras);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return returnValue;
	}
	
	@Override
	public String toString() {
		// Renders extras as {k1:v1,k2:v2}. The hasNext check places commas only between entries,
		// so an empty map gives {}.
		StringBuffer extraTostring = new StringBuffer();
		extraTostring.append("{");
		Set keys = extras.keySet();
		Iterator i = keys.iterator();
		while(i.hasNext()){
			String key = (String) i.next();
			extraTostring.append(key + ":" + (String)extras.get(key));
			if(i.hasNext())
				extraTostring.append(",");
		}
		extraTostring.append("}");

		StringBuffer sb = new StringBuffer();
		String fmt = "RemoteNotificationPayload message[%s] collapseKey[%s] style[%s] iconUrl[%s] extras[%s] sound[%s]";
		sb.append(String.format(fmt, this.message, this.collapseKey, this.style, this.iconUrl, extraTostring.toString(), this.sound));
		
		return sb.toString();
	}

}
