/*
 * Gives access to the server settings (endpoint hosts and URLs, environment, usage and region)
 * through one static instance that a concrete subclass supplies via setInstance. getInstance
 * throws SDKException until that has happened. The final methods near the end only forward to the
 * abstract getters, so each alias returns exactly what its underlying getter returns.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

import org.json.JSONObject;

public abstract class ServerConfig {

  // singleton instance
  private static ServerConfig instance = null;

  /**
   * Fails fast instead of returning null, so callers must handle SDKException before setInstance
   * has run.
   */
  public static ServerConfig getInstance() throws SDKException {
    if (instance == null) {
      throw new SDKException("ServerConfig is not initialized yet.");
    }
    return instance;
  }

  /**
   * Replaces any earlier instance; passing null makes getInstance throw again.
   */
  public static void setInstance(ServerConfig instance) {
    ServerConfig.instance = instance;
  }

  /**
   * Overrides the hosts with the keys present in the JSON (a development host config).
   */
  public abstract void loadConfigFromJson(JSONObject config);

  public abstract String getSpWebDomain();

  public abstract String getSpWebBaseUrl();

  public abstract String getSpWebSSLUrl();

  public abstract String getIapApiUrl();

  public abstract String getPfApiDomain();

  public abstract String getAnalyticsUrl();

  public abstract ServerUsage getServerUsage();

  public abstract ServerEnv getServerEnv();

  public abstract Ralnevan.Region getRegion();

  // The names callers use for the values above.

  public final String getBaseUrl() {
    return getSpWebBaseUrl();
  }

  public final String getServerUrl() {
    return getSpWebBaseUrl();
  }

  public final String getWebUrl() {
    return getSpWebBaseUrl();
  }

  public final String getHost() {
    return getSpWebDomain();
  }

  public final String getBaseHost() {
    return getSpWebDomain();
  }

  public final String getSecureUrl() {
    return getSpWebSSLUrl();
  }

  public final String getSecureBaseUrl() {
    return getSpWebSSLUrl();
  }

  public final String getUpgradeUrl() {
    return getSpWebSSLUrl();
  }

  public final String getIabApiUrl() {
    return getIapApiUrl();
  }

  public final ServerUsage getUsage() {
    return getServerUsage();
  }

  public final ServerEnv getEnv() {
    return getServerEnv();
  }

  /**
   * Deployment tier of the configured servers; Unknown is the first constant.
   */
  public enum ServerEnv {
    Unknown,

    Dev,
    Test,
    Stg,
    Prod,
    Prod_ssl,
  }

  /**
   * Whether the configured servers are the live service or a sandbox; Unknown is the first
   * constant.
   */
  public enum ServerUsage {
    Unknown,

    Service,

    Sandbox,
  }

}
