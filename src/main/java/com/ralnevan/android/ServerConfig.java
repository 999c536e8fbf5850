package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

import org.json.JSONObject;

/**
 * Holds one process-wide configuration instance that must be set through setInstance before
 * getInstance is called.
 */
public abstract class ServerConfig {

  // singleton instance
  private static ServerConfig instance = null;

  /**
   * Throws rather than returning null, so callers fail early when the configuration has not been
   * loaded.
   */
  public static ServerConfig getInstance() throws SDKException {
    if (instance == null) {
      throw new SDKException("ServerConfig is not initialized yet.");
    }
    return instance;
  }

  /**
   * Passing null puts the holder back in the uninitialized state.
   */
  public static void setInstance(ServerConfig instance) {
    ServerConfig.instance = instance;
  }

  public abstract void loadConfigFromJson(JSONObject config);

  public abstract String getPfApiDomain();

  public abstract String getBaseUrl();

  public abstract String getAuthUrl();

  public abstract String getApiUrl();

  public abstract String getAppUrl();

  public abstract String getLocale();

  public abstract String getVersion();

  public abstract ServerUsage getUsage();

  public abstract ServerEnv getEnv();

  public abstract Ralnevan.Region getRegion();

  public enum ServerEnv {
    Unknown,

    Dev,
    Test,
    Stg,
    Prod,
    Prod_ssl,
  }

  public enum ServerUsage {
    Unknown,

    Service,

    Sandbox,
  }

}
