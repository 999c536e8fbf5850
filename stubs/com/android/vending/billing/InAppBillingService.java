/*
 * Stand-in for the Play Store's in-app billing service (not the real store): a bound service that
 * answers the four calls of IInAppBillingService from what it holds in memory. It sells nothing:
 * getBuyIntent answers billing unavailable (3), getPurchases an empty list and consumePurchase
 * item not owned (8). Only a test's own call to sell() makes it sell: getBuyIntent then offers the
 * item, purchaseResult() is the buy screen's answer when the user confirms, and from then on the
 * item is owned, signed with this store's key (publicKey()), listed by getPurchases until consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {

    /** Unconsumed purchases by purchase token: the purchase data. */
    public final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private KeyPair keys;
    private JSONObject offer;

    /** For tests only: from now on the store sells each item asked for. */
    public void sell() throws GeneralSecurityException {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    public PublicKey publicKey() {
        return keys.getPublic();
    }

    /** The result the store's buy screen returns when the user confirms the last offer. */
    public Intent purchaseResult() throws GeneralSecurityException {
        synchronized (owned) {
            owned.put(offer.optString("purchaseToken"), offer);
        }
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", offer.toString())
                .putExtra("INAPP_DATA_SIGNATURE", sign(offer.toString()));
    }

    private String sign(String data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only version 3 with type inapp gets 0; the Play Store service also answers 0 for
            // later API versions and for subs.
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (owned) {
                if (keys == null) {
                    answer.putInt("RESPONSE_CODE", 3);
                    return answer;
                }
                for (JSONObject purchase : owned.values()) {
                    if (purchase.optString("productId").equals(sku)) {
                        answer.putInt("RESPONSE_CODE", 7);
                        return answer;
                    }
                }
                String token = UUID.randomUUID().toString();
                try {
                    offer = new JSONObject().put("orderId", "standin." + token)
                            .put("packageName", packageName).put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", developerPayload).put("purchaseToken", token);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buyScreen,
                    PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever returned, so all
        // owned items come back at once; the store pages long lists with that token.
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (owned) {
                for (JSONObject purchase : owned.values()) {
                    skus.add(purchase.optString("productId"));
                    data.add(purchase.toString());
                    try {
                        signatures.add(sign(purchase.toString()));
                    } catch (GeneralSecurityException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };
}
