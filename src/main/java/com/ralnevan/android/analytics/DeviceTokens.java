/*
 * Builds two identifiers for analytics: a HashUtil hash of the platform device id, and an HS256
 * JWT signed with the consumer secret from UserManager's credentials. The JWT's claims carry the
 * platform uuid, the current time, the app id and the advertising id.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Platform;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.ad.webclient.AdvertisingManager;
import com.ralnevan.android.utils.HashUtil;
import com.ralnevan.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the hashed device id and the signed duid assertion token.
 */
public final class DeviceTokens {

    /**
     * Get the hashed device id.
     *
     * @return Hashed device id
     */
    public static String getDeviceId() {
        return HashUtil.hash(Platform.getInstance().getDeviceId());
    }

    /**
     * Generate the duid assertion token
     *
     * @return Generated assertion token
     */
    public static String createDuidToken() {
        final JSONObject jsonObject = buildClaims();
        Logger.verbose("EventBase", "getDuidObject = " + jsonObject.toString());
        return HashUtil.signJwt(jsonObject, UserManager.getInstance().getCredentials().getConsumerSecret(), "HS256");
    }

    private static JSONObject buildClaims() {
        final String jtiValue = Platform.getInstance().getUuid();
        // iat holds milliseconds since the epoch as a double, taken at each call, so every token
        // differs.
        final double iatValue = System.currentTimeMillis(); // Get current number of milliseconds.
        final String issuer = Platform.getInstance().getAppId();
        final ActivityStorage activityStorage = ActivityStorage.getInstance();
        // Looked up through the stored application context each time a token is built.
        final String idfa = AdvertisingManager.getAdvertisingId(activityStorage.getContext());
        
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("jti", jtiValue);
            jsonObject.put("iat", iatValue);
            jsonObject.put("iss", issuer);
            // A missing advertising id becomes an empty string, so the idfa claim is always
            // present.
            jsonObject.put("idfa", idfa == null ? "" : idfa);
        } catch (JSONException e) {
            // If a put fails, the claims added so far are still returned and signed.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
