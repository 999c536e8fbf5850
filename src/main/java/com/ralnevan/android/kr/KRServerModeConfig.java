/*
 * Fills in the KR server settings for a chosen server mode by overriding applyServerMode from the
 * JP configuration it extends, and reports its region as KR. Each handled mode sets the web
 * domain, a plain http base URL built from it, an SSL URL, the IAP API URL, the platform API
 * domain, and the usage and environment enums. Sandbox modes reuse the http base for the SSL and
 * IAP URLs. The other modes build those URLs from the domain with an ssl. prefix, with a scheme
 * that varies by mode.
 */
package com.ralnevan.android.kr;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.jp.JPServerConfig;

/**
 * Declared final, so these KR mode settings cannot be overridden again by a subclass.
 */
public final class KRServerModeConfig extends JPServerConfig {

    @Override
    protected final void applyServerMode(Ralnevan.ServerMode serverMode) {
        // Only SANDBOX and PRODUCTION assign analyticsUrl; every other mode leaves it at whatever
        // value it held before this call.
        switch (serverMode) {
            case SANDBOX:
                this.spWebDomain = "sb.portal.example";
                // The base URL is always http plus the domain; in sandbox mode the SSL and IAP
                // URLs below are this same string.
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                this.spWebSSLUrl = this.spWebBaseUrl;
                this.iapApiUrl = this.spWebBaseUrl;
                this.pfApiDomain = "sp.sb.gameapi.example";
                this.analyticsUrl = "https://collector.sb.stats.example";
                this.serverUsage = ServerConfig.ServerUsage.Sandbox;
                this.serverEnv = ServerConfig.ServerEnv.Prod;
                break;
            case PRODUCTION:
                this.spWebDomain = "portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                // With the production domain, the SSL and IAP URLs both become https on the ssl.
                // host, while the base URL stays plain http.
                this.spWebSSLUrl = "https://ssl." + this.spWebDomain;
                this.iapApiUrl = "https://ssl." + this.spWebDomain;
                this.pfApiDomain = "sp.gameapi.example";
                this.analyticsUrl = "https://collector.stats.example";
                this.serverUsage = ServerConfig.ServerUsage.Service;
                this.serverEnv = ServerConfig.ServerEnv.Prod;
                break;
            case RESERVED0:
                this.spWebDomain = "st.dev.portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                // This development mode puts ssl. in front of the domain but keeps http for the
                // SSL URL, and its IAP URL is the plain base, not the ssl. host.
                this.spWebSSLUrl = "http://ssl." + this.spWebDomain;
                this.iapApiUrl = this.spWebBaseUrl;
                this.pfApiDomain = "sp.st.dev.gameapi.example";
                this.serverUsage = ServerConfig.ServerUsage.Service;
                this.serverEnv = ServerConfig.ServerEnv.Dev;
                break;
            case RESERVED1:
                this.spWebDomain = "test.portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                this.spWebSSLUrl = "http://ssl." + this.spWebDomain;
                // Here the IAP URL equals the SSL URL, both http on the ssl. host.
                this.iapApiUrl = "http://ssl." + this.spWebDomain;
                this.pfApiDomain = "sp.test.gameapi.example";
                this.serverUsage = ServerConfig.ServerUsage.Service;
                this.serverEnv = ServerConfig.ServerEnv.Test;
                break;
            case RESERVED2:
                this.spWebDomain = "stg.portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                this.spWebSSLUrl = "https://ssl." + this.spWebDomain;
                this.iapApiUrl = "https://ssl." + this.spWebDomain;
                this.pfApiDomain = "sp.stg.gameapi.example";
                this.serverUsage = ServerConfig.ServerUsage.Service;
                this.serverEnv = ServerConfig.ServerEnv.Stg;
                break;
            case RESERVED3:	// prod + https
                this.spWebDomain = "portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                this.spWebSSLUrl = "http://ssl." + this.spWebDomain;
                // Same domains as PRODUCTION, but only the IAP URL uses https, and the environment
                // is Prod_ssl instead of Prod.
                this.iapApiUrl = "https://ssl." + this.spWebDomain;
                this.pfApiDomain = "sp.gameapi.example";
                this.serverUsage = ServerConfig.ServerUsage.Service;
                this.serverEnv = ServerConfig.ServerEnv.Prod_ssl;
                break;
            case RESERVED4:	// sandbox + stg
                // RESERVED4 to RESERVED6 follow the SANDBOX pattern with an environment-specific
                // sandbox domain and Sandbox usage, differing only in hosts and serverEnv.
                this.spWebDomain = "sb.stg.portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                this.spWebSSLUrl = this.spWebBaseUrl;
                this.iapApiUrl = this.spWebBaseUrl;
                this.pfApiDomain = "sp.sb.stg.gameapi.example";
                this.serverUsage = ServerConfig.ServerUsage.Sandbox;
                this.serverEnv = ServerConfig.ServerEnv.Stg;
                break;
            case RESERVED5:	// sandbox + test
                this.spWebDomain = "sb.test.portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                this.spWebSSLUrl = this.spWebBaseUrl;
                this.iapApiUrl = this.spWebBaseUrl;
                this.pfApiDomain = "sp.sb.test.gameapi.example";
                this.serverUsage = ServerConfig.ServerUsage.Sandbox;
                this.serverEnv = ServerConfig.ServerEnv.Test;
                break;
            case RESERVED6:	// sandbox + dev
                this.spWebDomain = "sb.dev.portal.example";
                this.spWebBaseUrl = "http://" + this.spWebDomain;
                this.spWebSSLUrl = this.spWebBaseUrl;
                this.iapApiUrl = this.spWebBaseUrl;
                this.pfApiDomain = "sp.sb.dev.gameapi.example";
                this.serverUsage = ServerConfig.ServerUsage.Sandbox;
                this.serverEnv = ServerConfig.ServerEnv.Dev;
                break;
            // Any unlisted mode sets usage and environment to Unknown and leaves every URL and
            // domain field as it was.
            default:
                new RuntimeException(serverMode.name() + " in " + Ralnevan.Region.KR.name() + " is not implemented yet.");
                this.serverUsage = ServerConfig.ServerUsage.Unknown;
                this.serverEnv = ServerConfig.ServerEnv.Unknown;
                break;
        }
    }

    /**
     * Always KR, whatever mode was applied.
     */
    @Override
    public final Ralnevan.Region getRegion() {
        return Ralnevan.Region.KR;
    }
}
