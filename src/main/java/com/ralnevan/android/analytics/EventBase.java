/*
 * Base analytics event: the constructor snapshots app, SDK, install, hardware, region, user and
 * market data from platform singletons, and toJsonObject writes them as the flat JSON record that
 * EventReporter sanitizes and batches. Subclasses call super.toJsonObject and overwrite
 * class-level keys such as evcl and evid. Every optional field is written only when it is neither
 * null nor empty.
 */
package com.ralnevan.android.analytics;

import android.os.Build;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.TrackingReceiver;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.utils.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBase {

    /**
     * The field initializers declared at the bottom run before this body, so each construction
     * also hashes the device id, and the null defaults are then replaced here.
     */
    public EventBase() {
        bundleId = Platform.getInstance().getPackageName();
        sdkType = SdkInfo.getTargetWithOs();
        sdkVersion = Ralnevan.getSdkVersion();
        installReferrer = TrackingReceiver.getInstallReferrer(ActivityStorage.getInstance().getContext());
        skuCode = Platform.getInstance().getAppId();
        hardwareRevision = Platform.getCpuAbi();
        hardwareType = Build.MODEL;

        // JP is checked before KR; when neither region applies the value stays null and srvc is
        // left out.
        serviceRegion = null;
        if (Platform.isJapanRegion()) {
            serviceRegion = "JP";
        } else if (Platform.isKoreaRegion()) {
            serviceRegion = "KR";
        }

        userId = UserManager.getInstance().getUserId();
        marketName = Platform.getInstance().getMarketCode().toShortString();
    }

    protected JSONObject toJsonObject() {
        final JSONObject json = new JSONObject();
        try {
            // These keys are always written; evts defaults to the current time in milliseconds as
            // text and is rewritten below only when timestamp is non-empty.
            json.put("arel", Integer.toString(Platform.getInstance().getVersionCode()));
            json.put("evts", Long.toString(System.currentTimeMillis()));
            json.put("evcl", "PLUS");
            // Default event id for this base class; GameEvent replaces it with its own.
            json.put("evid", "SHB");
            json.put("osrev", "Android " + Build.VERSION.RELEASE);
            json.put("srcty", "PC");
            json.put("pltfmsku", "ANDROID");

            if (deviceId != null && deviceId.length() != 0) {
                json.put("device_id", deviceId);
            }

            if (androidId != null && androidId.length() != 0) {
                json.put("a_id", androidId);
            }

            if (bundleId != null && bundleId.length() != 0) {
                json.put("bundle_identifier", bundleId);
            }

            if (sdkType != null && sdkType.length() != 0) {
                json.put("sdk_type", sdkType);
            }

            if (sdkVersion != null && sdkVersion.length() != 0) {
                json.put("sdk_version", sdkVersion);
            }

            if (installReferrer != null && installReferrer.length() != 0) {
                json.put("install_referrer", installReferrer);
            }

            if (skuCode!= null && skuCode.length() != 0) {
                json.put("asku", skuCode);
            }

            if (timestamp != null && timestamp.length() != 0) {
                json.put("evts", timestamp);
            }

            if (hardwareRevision != null && hardwareRevision.length() != 0) {
                json.put("hwrev", hardwareRevision);
            }

            if (hardwareType != null && hardwareType.length() != 0) {
                json.put("hwty", hardwareType);
            }

            if (serviceRegion != null && serviceRegion.length() != 0) {
                json.put("srvc", serviceRegion);
            }

            if (userId != null && userId.length() != 0) {
                json.put("uid", userId);
            }

            if (marketName != null && marketName.length() != 0) {
                json.put("market", marketName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private String timestamp = null;
    private String deviceId = DeviceTokens.getDeviceId();
    private String androidId = "android_id";
    private String bundleId = null;
    private String sdkType = null;
    private String sdkVersion = null;
    private String installReferrer = null;
    private String skuCode = null;
    private String hardwareRevision = null;
    private String hardwareType = null;
    private String serviceRegion = null;
    private String userId = null;
    private String marketName = null;

}
