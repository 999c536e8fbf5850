/*
 * Immutable value holding one push registration, which toJson turns into the object the update
 * call sends.
 */
package com.ralnevan.android.jp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push registration sent with remotenotification.updateToken: the registration id, the
 * hashed device id, the package and the push service.
 */
final class RemoteNotificationToken {

    private final String registrationId;

    private final String deviceId;

    private final String packageName;

    private final String service;

    RemoteNotificationToken(String registrationId, String deviceId, String packageName,
            String service) {
        this.registrationId = registrationId;
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.service = service;
    }

    /**
     * The key names are fixed by the server call. Android's JSONObject.put removes a key whose
     * value is null, so a null field leaves that key out of the object instead of sending null.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("registrationId", registrationId);
        json.put("deviceId", deviceId);
        json.put("packageName", packageName);
        json.put("service", service);
        return json;
    }
}
