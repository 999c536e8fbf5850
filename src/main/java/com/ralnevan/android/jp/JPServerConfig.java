/*
 * Holds the server addresses for the JP region. setServerMode picks a fixed set of web, purchase,
 * platform and analytics addresses for a mode, and loadConfigFromJson can then overwrite any of
 * them from a JSON object. The fields are shared state read by the final getters, so a caller sees
 * whatever the last of these two calls wrote. Until one of them runs, every address field is null
 * and usage and environment are Unknown, even though serverMode starts as SANDBOX.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public class JPServerConfig extends ServerConfig {

    /**
     * Only recorded by setServerMode. The initial SANDBOX value does not fill in the address
     * fields by itself.
     */
    protected Ralnevan.ServerMode serverMode = Ralnevan.ServerMode.SANDBOX;

    protected String spWebDomain = null;

    protected String spWebBaseUrl = null;

    protected String spWebSSLUrl = null;

    protected String iapApiUrl = null;

    protected String pfApiDomain = null;

    /**
     * Set only by the PRODUCTION and SANDBOX modes or by JSON. Other modes leave any earlier value
     * in place, so switching from PRODUCTION to RESERVED2 keeps the production analytics URL.
     */
    protected String analyticsUrl = null;

    /**
     * Service for the non-sandbox modes and Sandbox for RESERVED4, SANDBOX and RESERVED5. It is
     * Unknown before any mode is applied and for unlisted modes.
     */
    protected ServerConfig.ServerUsage serverUsage = ServerUsage.Unknown;

    protected ServerConfig.ServerEnv serverEnv = ServerEnv.Unknown;

    ///////////////////////////////////////////////////////////////////////////////
    // Protected methods

    protected void applyServerMode(Ralnevan.ServerMode serverMode) {
        // Each named case rewrites the web, purchase and platform addresses together with usage
        // and environment. In every named case the base URL is plain http over spWebDomain, while
        // the SSL URL uses https only for RESERVED0 and PRODUCTION.
        switch (serverMode) {
        case RESERVED0:
            spWebDomain = "sp.test.obdelor.jp";
            spWebBaseUrl = "http://" + spWebDomain;
            spWebSSLUrl = "https://ssl." + spWebDomain;
            iapApiUrl = "https://currency.test.obdelor.jp";
            pfApiDomain = "mstg.sp.mbga-platform.jp";
            serverUsage = ServerUsage.Service;
            serverEnv = ServerEnv.Dev;
            break;
        case PRODUCTION:
            spWebDomain = "sp.obdelor.jp";
            spWebBaseUrl = "http://" + spWebDomain;
            spWebSSLUrl = "https://ssl." + spWebDomain;
            iapApiUrl = "https://iap.obdelor.jp";
            pfApiDomain = "sp.mbga-platform.jp";
            analyticsUrl = "https://ngpipes.analytics.obdelor.jp";
            serverUsage = ServerUsage.Service;
            serverEnv = ServerEnv.Prod;
            break;
        case RESERVED1:
            spWebDomain = "sp.devserver.example";
            spWebBaseUrl = "http://" + spWebDomain;
            spWebSSLUrl = "http://ssl." + spWebDomain;
            iapApiUrl = "http://devserver.example";
            pfApiDomain = "mstg.sp.mbga-platform.jp";
            serverUsage = ServerUsage.Service;
            serverEnv = ServerEnv.Dev;
            break;
        case RESERVED2:
            spWebDomain = "sp.stg.obdelor.jp";
            spWebBaseUrl = "http://" + spWebDomain;
            spWebSSLUrl = "http://ssl." + spWebDomain;
            iapApiUrl = "https://iap.obdelor.jp";
            pfApiDomain = "sp.mbga-platform.jp";
            serverUsage = ServerUsage.Service;
            serverEnv = ServerEnv.Stg;
            break;
        case RESERVED3:
            spWebDomain = "sp.obdelor.jp";
            spWebBaseUrl = "http://" + spWebDomain;
            spWebSSLUrl = "http://ssl." + spWebDomain;
            iapApiUrl = "https://iap.obdelor.jp";
            pfApiDomain = "sp.mbga-platform.jp";
            serverUsage = ServerUsage.Service;
            serverEnv = ServerEnv.Prod_ssl;
            break;
        case RESERVED4:
            spWebDomain = "dev-sb-sp.test.obdelor.jp";
            spWebBaseUrl = "http://" + spWebDomain;
            // In the sandbox modes the SSL URL is the bare http domain without the ssl. prefix,
            // the same as the base URL.
            spWebSSLUrl = "http://" + spWebDomain;
            iapApiUrl = "http://sbdev.example";
            pfApiDomain = "sbdev.sp.mbga-platform.jp";
            serverUsage = ServerUsage.Sandbox;
            serverEnv = ServerEnv.Dev;
            break;
        case SANDBOX:
            spWebDomain = "sb-sp.obdelor.jp";
            spWebBaseUrl = "http://" + spWebDomain;
            spWebSSLUrl = "http://" + spWebDomain;
            iapApiUrl = "http://sb.obdelor.jp";
            pfApiDomain = "sb.sp.mbga-platform.jp";
            analyticsUrl = "https://ngpipes.sb.analytics.obdelor.jp";
            serverUsage = ServerUsage.Sandbox;
            serverEnv = ServerEnv.Prod;
            break;
        case RESERVED5:
            spWebDomain = "sp.sb.stg.obdelor.jp";
            spWebBaseUrl = "http://" + spWebDomain;
            spWebSSLUrl = "http://" + spWebDomain;
            iapApiUrl = "http://sb.obdelor.jp";
            pfApiDomain = "sb.sp.mbga-platform.jp";
            serverUsage = ServerUsage.Sandbox;
            serverEnv = ServerEnv.Stg;
            break;
        default:
            new RuntimeException(serverMode.name() + " in " + getRegion().name()
                    + " is not implemented yet.");
            // Unlisted modes only reset usage and environment, so the address fields keep whatever
            // values they held before.
            serverUsage = ServerUsage.Unknown;
            serverEnv = ServerEnv.Unknown;
            break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Public methods

    @Override
    public Ralnevan.Region getRegion() {
        // Fixed region, also used in the message built for unlisted modes.
        return Ralnevan.Region.JP;
    }

    @Override
    public final void loadConfigFromJson(JSONObject json) {
        // Absent keys give null, which below means that field is left unchanged.
        String spWebDomainNew = json.optString("spWebDomain", null);
        String spWebSSLUrlNew = json.optString("spWebSSLUrl", null);
        String pfApiDomainNew = json.optString("pfApiDomain", null);
        String analyticsUrlNew = json.optString("analyticsUrl", null);
        String iapApiUrlNew;

        // "iapApiUrlV" takes precedence over "iapApiUrl"
        iapApiUrlNew = json.optString("iapApiUrlV", null);
        // Falls back to iapApiUrl only when iapApiUrlV is absent, so when both keys are present
        // iapApiUrl is ignored.
        if (iapApiUrlNew == null) {
            iapApiUrlNew = json.optString("iapApiUrl", null);
        }

        // Becomes true as soon as any one key is applied, and only decides whether the closing
        // warning is logged.
        boolean hasLoaded = false;

        if (spWebDomainNew != null) {
            Logger.debug("JPServerConfig", "Replacing spWebDomain:" + this.spWebDomain);
            Logger.debug("JPServerConfig", "Replacing spWebBaseUrl:" + this.spWebBaseUrl);
            this.spWebDomain = spWebDomainNew;
            this.spWebBaseUrl = "http://" + spWebDomainNew;
            Logger.debug("JPServerConfig", "New spWebDomain:" + this.spWebDomain);
            Logger.debug("JPServerConfig", "New spWebBaseUrl:" + this.spWebBaseUrl);
            hasLoaded = true;
        }

        if (spWebSSLUrlNew != null) {
            Logger.debug("JPServerConfig", "Replacing spWebSSLUrl:" + this.spWebSSLUrl);
            this.spWebSSLUrl = spWebSSLUrlNew;
            Logger.debug("JPServerConfig", "New spWebSSLUrl:" + this.spWebSSLUrl);
            hasLoaded = true;
        }

        if (pfApiDomainNew != null) {
            Logger.debug("JPServerConfig", "Replacing pfApiDomain:" + this.pfApiDomain);
            this.pfApiDomain = pfApiDomainNew;
            Logger.debug("JPServerConfig", "New pfApiDomain:%s" + this.pfApiDomain);
            hasLoaded = true;
        }

        if (iapApiUrlNew != null) {
            Logger.debug("JPServerConfig", "Replacing iapApiUrl:" + this.iapApiUrl);
            this.iapApiUrl = iapApiUrlNew;
            Logger.debug("JPServerConfig", "New iapApiUrl:" + this.iapApiUrl);
            hasLoaded = true;
        }

        // Unlike the other keys, this replacement is not logged.
        if (analyticsUrlNew != null) {
            this.analyticsUrl = analyticsUrlNew;
            hasLoaded = true;
        }

        // This is reached when none of the keys is present, and every field keeps its earlier
        // value.
        if (!hasLoaded) {
            // The warning carries the full JSON text so the ignored input can be seen.
            Logger.warn("JPServerConfig", "Ralnevan::JPHostConfig::loadConfigFromJson("
                    + json.toString() + ") has no effect.");
        }
    }

    /**
     * The getters return the fields as last written, which is null for any field that neither the
     * mode nor the JSON has set.
     */
    @Override
    public final String getSpWebDomain() {
        return this.spWebDomain;
    }

    @Override
    public final String getSpWebBaseUrl() {
        return this.spWebBaseUrl;
    }

    @Override
    public final String getSpWebSSLUrl() {
        return this.spWebSSLUrl;
    }

    @Override
    public final String getIapApiUrl() {
        return this.iapApiUrl;
    }

    @Override
    public final String getPfApiDomain() {
        return this.pfApiDomain;
    }

    /**
     * Records the mode and then overwrites the address fields, so values loaded earlier from JSON
     * are lost. Call loadConfigFromJson after this to keep those overrides.
     */
    public final void setServerMode(Ralnevan.ServerMode serverMode) {
        this.serverMode = serverMode;
        applyServerMode(serverMode);
    }

    @Override
    public final ServerConfig.ServerUsage getServerUsage() {
        return this.serverUsage;
    }

    @Override
    public final ServerConfig.ServerEnv getServerEnv() {
        return this.serverEnv;
    }

    @Override
    public final String getAnalyticsUrl() {
        return analyticsUrl;
    }

}
