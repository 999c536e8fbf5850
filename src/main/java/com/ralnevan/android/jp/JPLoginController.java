/*
 * Runs the SDK's web-based login. It builds and OAuth-signs server URLs, loads them into a login
 * dialog's WebView, and reacts to the callback URLs the server sends back. A typical pass is
 * showLoginDialog or checkLoginStatus, then handleLoginCallback, then onLoginDone and
 * getAccessToken, then handleTokenUpdateResponse and handleAuthToken. That last step stores the
 * tokens, starts the periodic refresh and tells platform listeners the login finished. Logout goes
 * through logout/logoutWithWebView or logoutSdk and ends in deleteUserSession. Instance flags such
 * as waitingLoginComplete, showInfoView, loginPending, resumed and launchBrowserOnTokenUpdate
 * carry state between these asynchronous steps.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ActivityStorage.ActivityLifecycleAdapter;
import com.ralnevan.android.C2DMBaseReceiver;
import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Ralnevan.OnLogoutComplete;
import com.ralnevan.android.Ralnevan.PlatformListener;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.TrackingReceiver;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.WebDialogListener;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.analytics.DeviceTokens;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.jp.widget.SslCancellingClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.AsyncHttpClient;
import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.network.ResponseHandler;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.network.util.PersistentCookieStore;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.ui.WebDialog;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.OAuthCredentials;
import com.ralnevan.android.utils.DeviceInfo;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.HashUtil;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.OAuthSigner;
import com.ralnevan.android.utils.SdkInfo;
import com.ralnevan.android.utils.UrlUtils;
import com.ralnevan.android.utils.apptoappsso.RecentAppsStore;
import com.ralnevan.android.utils.apptoappsso.Token;
import com.ralnevan.android.utils.sharedkeyvaluestore.SharedKeyValueStoreManager;
import com.ralnevan.android.utils.sharedkeyvaluestore.Value;
import com.ralnevan.android.utils.sharedkeyvaluestore.ValueCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JPLoginController extends LoginController {

	/**
	 * Path of the info page, set only when handleInfoView sees enabled > 0. showPopup appends it
	 * to the secure base URL.
	 */
	private String infoViewUrl;

	/**
	 * Query-parameter names used both when building URLs and when reading them. redirectUriKey,
	 * tokenKey and providerKey are read from the proxy broadcast and from onResume's uri extra,
	 * then passed to handleSsoResponse.
	 */
	public static String userUpgradableKey = "user_upgradable";
	public static String skipBrowserSsoKey = "skip_browser_sso";
	public static String redirectUriKey = "redirect_uri";
	public static String ssoKey = "sso";
	public static String tokenKey = "token";
	public static String providerKey = "provider";
	public static String rememberMeTokenKey = "remember_me_token";
	public static String bundleSeedIdKey = "bundle_seed_id";

	/**
	 * Paired with tokenUpdateTimer: the timer fires on its own thread and posts the refresh
	 * through this handler. stopTokenUpdater clears both together.
	 */
	Handler mHandler = null;
	Timer tokenUpdateTimer = null;
	SplashScreen splashScreen = null;
	boolean feedbackPending = false;
	/**
	 * When true, showLoginDialog shows the info popup instead of the login page, and the logged_in
	 * and already_login callbacks ask for login instead of finishing. Logout and the popup's
	 * dismiss listener set it back to false.
	 */
	boolean showInfoView;
	BroadcastReceiver registrationReceiver;

	/**
	 * Created lazily from the current activity's application context by whichever remember-me
	 * method runs first. The constructor's loadRememberMeTokenLocal call makes sure it exists
	 * before buildLoginUri uses it.
	 */
	SharedKeyValueStoreManager kvsManager;

	/**
	 * Set by a remote_notification_token_update feedback entry. handleAuthToken clears it once the
	 * push registration id has been sent.
	 */
	boolean pendingTokenUpdate;
	/**
	 * False until the first onResume completes, so only later resumes send the /_sdk_chk2 check.
	 * The proxy broadcast resets it for login_complete and sso_response so that the following
	 * resume skips the check.
	 */
	boolean resumed;
	private boolean fromDashboard;
	/**
	 * Set by the proxy's /login_complete broadcast and consumed by the next onResume, which either
	 * finishes the login or fetches new tokens.
	 */
	boolean loginPending;
	/**
	 * Set by handleLoginSdkOutCallback. handleAuthToken then opens outgoingUrl in a browser
	 * instead of reporting login completion, and clears both fields.
	 */
	private boolean launchBrowserOnTokenUpdate;
	private String outgoingUrl;
	/**
	 * False only while the logout dialog from logoutSdk is open. While it is false, loadSignedUrl
	 * ignores SSO loads, and every exit path of logoutSdk sets it back to true.
	 */
	boolean loginDialogEnabled;

	private JPLoginDialog loginDialog;
	private WebDialog popupDialog;
	/**
	 * Guards notifyLoginComplete so listeners hear about one finished login per request.
	 * showLoginDialog, checkLoginStatus and debugLogin set it, and notifyLoginComplete clears it.
	 */
	private boolean waitingLoginComplete;
	/**
	 * Hosts from the server's allowed_hosts parameter. isAllowedHost accepts an exact match or any
	 * subdomain of these.
	 */
	private List<String> allowedHosts;
	/**
	 * Built on first use by isAllowedHost from the configured host, with fixed prefixes added. It
	 * is never rebuilt afterwards.
	 */
	private List<String> allowedHostVariants;
	private LoginSequence loginSequence;
	/**
	 * Comes from the /from_aff_app_launch broadcast; "1" makes it true. It is sent as
	 * skip_browser_sso=1/0 on login URLs.
	 */
	boolean fromAffiliateApp;
	/**
	 * Last remember-me token known to be valid. The Korea-region branch of getAccessToken uses
	 * this cached value rather than rereading the store.
	 */
	Token rememberMeToken;

	/**
	 * Needs a current activity in ActivityStorage: the dialogs, cookies and key-value store are
	 * all built from it. Throws SDKException if the login dialog cannot be set up.
	 */
	public JPLoginController() throws SDKException {
		Logger.info("JPLoginController", "constructor of JPLoginController called");
		final Activity activity = ActivityStorage.getInstance().getCurrentActivity();
		setupLoginDialog(activity);
		pendingTokenUpdate = false;
		resumed = false;
		fromDashboard = false;
		loginPending = false;
		this.launchBrowserOnTokenUpdate = false;
		this.outgoingUrl = null;
		this.loginDialogEnabled = true;
		this.setSdkCookies();

		waitingLoginComplete = false;
		allowedHosts = new ArrayList<String>();
		allowedHostVariants = new ArrayList<String>();
		this.loginSequence = LoginSequence.NOT_IN_SEQUENCE;

		this.fromAffiliateApp = false;
		this.rememberMeToken = this.loadRememberMeTokenLocal();

		// Rebuilds both dialogs whenever the current activity changes, because they are tied to
		// the activity they were created with. Any splash paused by onPause is resumed on every
		// activity change notification.
		ActivityStorage.getInstance().addLifecycleAdapter(new ActivityLifecycleAdapter() {
			Activity currentActivity = activity;

			@Override
            public void onActivityChanged(Activity activity) {
				// Compares by identity, so a new instance of the same activity class still gets
				// fresh dialogs.
				if (this.currentActivity != activity) {
					currentActivity = activity;
					try {
						setupLoginDialog(activity);
					} catch (SDKException e) {
						Logger.error("JPLoginController", "cannot setup LoginDialog.", e);
					}
				}
				if (splashScreen != null) {
					if (splashScreen.getState() == SplashScreen.STATE_PAUSED) {
						splashScreen.resume();
					}
				}
            }
		});

		// Listens for commands relayed by the proxy activity as a url_command URL; only its path
		// and query are used. /login_complete and /sso_response also clear resumed, so the next
		// onResume does not send the resume check.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String url = intent
						.getStringExtra("url_command");
				if (url == null) {
					Logger.debug("JPLoginController", "Cannot get url_command");
					return;
				}
				Uri uri = Uri.parse(url);
				String path = uri.getPath();
				if (path == null) {
					Logger.debug("JPLoginController", "Cannot get path");
				} else {
					if (path.equals("/login_complete")) {
						resumed = false;
						loginPending = true;
					} else if (path.equals("/sso_response")) {
						resumed = false;
						String redirectUri = uri
								.getQueryParameter(redirectUriKey);
						String token = uri.getQueryParameter(tokenKey);
						String provider = uri.getQueryParameter(providerKey);
						handleSsoResponse(redirectUri, token, provider);
					}
					// Checked separately from the chain above, so it is evaluated for every path.
					// The flag is true only when skip_browser_sso is exactly "1".
					if (path.equals("/from_aff_app_launch")) {
						String value = uri
								.getQueryParameter(skipBrowserSsoKey);
						fromAffiliateApp = "1".equals(value);
					}
				}
			}
		}, new IntentFilter(RalnevanProxyActivity.getBroadcastAction()));
	}

	/**
	 * Hands the login URI to the callback rather than returning it, because the remember-me path
	 * may wait for a token fetched from another app. The URI is /_lg without remember-me and
	 * /_sdk_remember_me with it, each on the base URL with the common flags. The callback may run
	 * before this method returns (local token, or no other recent apps) or later from the store's
	 * delivery.
	 */
	private void buildLoginUri(final UriCallback callback,
			boolean includeRememberMeToken) throws SDKException {
		final String base = ServerConfig.getInstance().getBaseUrl();
		final Uri.Builder builder = Uri.parse(base).buildUpon();
		// builder.path() further down replaces only the path, so these query parameters survive on
		// both branches.
		builder.appendQueryParameter(userUpgradableKey, "true").appendQueryParameter(
				skipBrowserSsoKey, this.fromAffiliateApp ? "1" : "0");
		if (DeviceInfo.isTablet()) {
			builder.appendQueryParameter("tablet", "1");
		}
		if (Platform.isJapanRegion()) {
			builder.appendQueryParameter(ssoKey, "begin");
		}
		// Token lookup order: a valid local token first, then a remote value from other recently
		// used apps. If neither gives a non-empty token, the URI is built without
		// remember_me_token.
		if (includeRememberMeToken) {
			builder.path("/_sdk_remember_me");
			final TokenCallback tokenCallback = new TokenCallback() {

				@Override
				public void onTokenLoaded(Token token) {
					if (token != null) {
						if (!android.text.TextUtils.isEmpty(token.getToken())) {
							rememberMeToken = token;
							builder.appendQueryParameter(
									rememberMeTokenKey,
									token.getToken());
						}
					}

					if (callback != null) {
						callback.handleUri(builder.build());
					}
				}
			};
			// A local hit also refreshes the rememberMeToken field inside onTokenLoaded.
			Token lrmt = loadRememberMeTokenLocal();
			if (lrmt != null) {
				Logger.info("JPLoginController",
						"loadRememberMeToken_:calling callback");
				tokenCallback.onTokenLoaded(lrmt);
			} else {
				Logger.info("JPLoginController",
						"loadRememberMeToken_:could not get local value");
				SharedKeyValueStoreManager store = this.kvsManager;
				ValueCallback valueListener = new ValueCallback() {

					@Override
					public void deliver(Value value) {
						Logger.info("JPLoginController",
								"loadRememberMeToken_:got remote value:"+value);
						if (value == null) {
							if (tokenCallback != null) {
								Logger.info("JPLoginController",
										"loadRememberMeToken_:calling callback");
								tokenCallback.onTokenLoaded(null);
							}
						} else {
							Token token = Token.fromValue(value);
							if (token != null) {
								Logger.info("JPLoginController",
										"loadRememberMeToken_:got remote token");
								if (tokenCallback != null) {
									Logger.info("JPLoginController",
											"loadRememberMeToken_:calling callback");
									tokenCallback.onTokenLoaded(token);
								}
							} else {
								tokenCallback.onTokenLoaded(null);
							}
						}
					}
				};
				// Removes this app's own package from the candidates, so the remote lookup only
				// asks other apps. With no candidates left, delivery happens at once with null.
				List<String> recentApps = new RecentAppsStore().getRecentApps();
				recentApps.remove(ActivityStorage.getInstance().getCurrentActivity().getPackageName());
				Logger.info("TokenManager", "sourceAppCandidates:" + recentApps.size());
				if (recentApps.isEmpty()) {
					valueListener.deliver(null);
				} else {
					store.getRemoteValue("remember_me_token", recentApps, valueListener);
				}
				Logger.info("JPLoginController",
						"loadRememberMeToken_:waiting for remote token");
			}
		} else {
			builder.path("/_lg");
			if (callback != null) {
				callback.handleUri(builder.build());
			}
		}
	}

	/**
	 * Every server page of the login flow goes through this single entry into the login dialog's
	 * WebView.
	 */
	private void loadUrl(String url, LoadOptions options) {
		Logger.info("JPLoginController", "loading url:" + url);
		this.loginDialog.loadUrl(url, options);
	}

	final void handleSsoResponse(String redirectUri, String token,
			String provider) {
		Uri uri = null;
		if (redirectUri == null) {
			try {
				String base = ServerConfig.getInstance().getBaseUrl();
				Uri.Builder builder = Uri.parse(base).buildUpon();
				builder.path("/_lg").appendQueryParameter(ssoKey, "end").appendQueryParameter(
						userUpgradableKey, "true").appendQueryParameter(skipBrowserSsoKey,
						this.fromAffiliateApp ? "1" : "0");
				if (token != null) {
					builder.appendQueryParameter(tokenKey, token);
				}
				if (provider != null) {
					builder.appendQueryParameter(providerKey, provider);
				}
				uri = builder.build();
			} catch (SDKException e) {
				Logger.error("JPLoginController", "Ralnevan is not initialized.",
						e);
				return;
			}
		} else {
			uri = Uri.parse(redirectUri);
		}
		boolean acceptable = false;
		if (uri == null) {
			Logger.debug("JPLoginController", "null url");
		} else {
			String scheme = uri.getScheme();
			acceptable = true;
			// A URI with no scheme passes this test. A relative redirectUri also has no host, so
			// it then fails the host test below.
			if (scheme != null) {
				scheme = scheme.toLowerCase();
				if (!"http".equals(scheme) && !"https".equals(scheme)) {
					acceptable = false;
					Logger.debug("JPLoginController", "Unexpected protocol:"
							+ scheme);
				}
			}
			if (acceptable && redirectUri != null) {
				String host = uri.getHost();
				if (host == null || !this.isAllowedHost(host.toLowerCase())) {
					acceptable = false;
					Logger.debug("JPLoginController", "Unexpected host:"
							+ host);
				}
			}
		}
		if (acceptable) {
			this.loadSignedUrl(uri);
		} else {
			Logger.error("JPLoginController",
					"Could not load the URL as SSO response." + uri);
		}
	}

	final void loadSsoUri(Uri uri) {
		loadSignedUrl(uri);
	}

	/**
	 * Re-signs an existing URL. The query is stripped, its pairs are moved into a sorted map and
	 * signed as a GET, and url + "?" + signed parameters is loaded. A repeated query name keeps
	 * only its last value. Nothing loads while a logout dialog has loginDialogEnabled off.
	 */
	private void loadSignedUrl(Uri uri) {
		if (!this.loginDialogEnabled) {
			Logger.debug("JPLoginController", "Login dialog disabled between displaying Logout dialog.");
		} else {
			LoadOptions options = new LoadOptions();
			options.showProgress = true;
			options.showToolbar = true;
			options.clearCache = false;
			options.clearHistory = false;
			OAuthSigner request = new OAuthSigner(UserManager.getInstance().getStorage());
			// Signs with an empty token secret, whatever secret the stored credentials hold.
			request.getCredentials().setTokenSecret("");
			TreeMap<String, String> params = new TreeMap<String, String>();
			String url = uri.buildUpon().query(null).build().toString();
			for (NameValuePair pair : (List<NameValuePair>) UrlUtils.parseQueryString(uri.getQuery())) {
				params.put(pair.getName(), pair.getValue());
			}
			request.signParameters("GET", url, params);
			this.loadUrl(url + "?" + request.getParameterString(), options);
		}
	}

	/**
	 * Resets the sequence so a later no_reload callback is no longer honoured, then notifies every
	 * platform listener.
	 */
	@Override
	public final void onLoginError(com.ralnevan.android.Error error) {
		// Clear the login sequence flag.
		this.loginSequence = LoginSequence.NOT_IN_SEQUENCE;

		Set<PlatformListener> listeners = Platform.getInstance()
				.getPlatformListeners();
		if (listeners != null) {
			for (PlatformListener listener : listeners) {
				listener.onLoginError(error);
			}
		}
	}

	/**
	 * Loads the logout page in one of the login dialog's web views with its cache cleared and no
	 * progress indicator.
	 */
	@Override
	public final void logout(final OnLogoutComplete complete) {
		LoadOptions options = new LoadOptions();
		options.showProgress = false;
		options.showToolbar = true;
		options.clearCache = true;
		options.clearHistory = false;
		BaseWebViewClient webLoader = this.loginDialog.selectWebView(options);
		this.logoutWithWebView(complete, webLoader);
	}

	/**
	 * Logs out through the server's /_logout page in the given loader. The session is deleted when
	 * loading fails, on an SSL error, or when a redirect carries please_login, which signals an
	 * already-expired session. If the base URL cannot be built, complete.onCancel runs instead. A
	 * null loader skips the page load but still clears showInfoView.
	 */
	@Override
	public final void logoutWithWebView(final OnLogoutComplete complete,
			BaseWebViewClient webLoader) {
		String logoutUrl = null;
		try {
			String logoutPath = "/_logout";
			// Adds a region-specific logout query flag in the Korea region.
			if (Platform.isKoreaRegion()) {
				logoutPath += "?daum_logout=1";
			}
			logoutUrl = ServerConfig.getInstance().getBaseUrl()
					+ logoutPath;
		} catch (SDKException e) {
			if (complete != null) {
				complete.onCancel();
			}
			e.printStackTrace();
			return;
		}
		if (webLoader != null) {
			webLoader.loadUrl(logoutUrl, new SslCancellingClient() {

				// Deletes the session with cookies, reports success, then tries to refresh the
				// badge. A failing badge update is only logged, so it cannot undo the logout.
				private void finishLogout() {
					deleteUserSession(true);
					if (complete != null) {
						complete.onSuccess();
					}
					try {
						JPBadgeManager.getInstance().updateBadge();
					} catch (RuntimeException e) {
						Logger.debug("JPLoginController",
								"Could not update notification badge.");
					}
				}

				// The superclass handles the SSL error first; the logout is then completed locally
				// either way.
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
					finishLogout();
				}

				@Override
				public void onReceivedError(String failingUrl,
						String description) {
					Logger.info("JPLoginController", "onReceivedError:"
							+ description + ":" + failingUrl);
					finishLogout();
				}

				@Override
				public boolean shouldOverrideUrlLoading(String url) {
					Logger.info("JPLoginController", "shouldOverrideUrlLoading:" + url);
					Bundle params = UrlUtils.parseUrlToBundle(url);
					// Returns false in both branches, so the WebView keeps loading the URL itself.
					// The please_login branch also syncs cookies and closes any partial view.
					if (!params.containsKey("please_login")) {
						return false;
					}
					Logger.info("JPLoginController", "please_login found.  Maybe login session was expired.");
					deleteUserSession(true);
					CookieSyncManager.getInstance().sync();
					if (complete != null) {
						complete.onSuccess();
					}
					try {
						JPBadgeManager.getInstance().updateBadge();
					} catch (RuntimeException e) {
						Logger.debug("JPLoginController", "Could not update notification badge.");
					}
					PartialViewController.getInstance().dismiss();
					return false;
				}
			});
		}
		this.showInfoView = false;
	}

	/**
	 * Shows the /_sdk_logout page in the shared web dialog and decides the outcome from commands
	 * the page sends. logout_complete deletes the session but keeps cookies. dismiss_window
	 * cancels and may open an "out" URL through the proxy. onDismiss reports success or cancel,
	 * removes the listener and syncs cookies. loginDialogEnabled is false only between show() and
	 * one of these exits.
	 */
	@Override
	public final void logoutSdk(final OnLogoutComplete complete) {
		final WebDialogController dialog;
		String logoutUrl = null;
		try {
			String basePath = ServerConfig.getInstance().getBaseUrl();
			logoutUrl = basePath + "/_sdk_logout";
			dialog = WebDialogController.getInstance();
		} catch (SDKException e) {
			this.loginDialogEnabled = true;
			if (complete != null) {
				complete.onCancel();
			}
			Logger.error("JPLoginController", "Ralnevan system is not ready.", e);
			return;
		}
		dialog.addListener(new WebDialogListener() {

			private boolean logoutSucceeded = false;

			@Override
			public void onNgCommand(String type, HashMap parameters) {
				if (type != null) {
					// Command names are matched case-insensitively. Any other command is ignored
					// and leaves the dialog open.
					if (type.equalsIgnoreCase("logout_complete")) {
						this.logoutSucceeded = true;
						deleteUserSession(false);
						loginDialogEnabled = true;
						dialog.dismiss();
					} else if (type.equalsIgnoreCase("dismiss_window")) {
						if (parameters != null) {
							String redirectUrl = (String) parameters.get("out");
							if (redirectUrl != null) {
								Activity currentActivity = ActivityStorage
										.getInstance().getCurrentActivity();
								Uri uri = Uri.parse(redirectUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								RalnevanProxyActivity.startActivityViaProxy(
										currentActivity, intent);
							}
						}
						// dismiss_window always counts as a cancelled logout, even when it opens
						// an external URL.
						this.logoutSucceeded = false;
						loginDialogEnabled = true;
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onPageFinished(String url) {
			}

			// Runs once per dialog close. After a successful logout it also closes partial views
			// and tells listeners a login is now required.
			@Override
			public void onDismiss() {
				Logger.debug("JPLoginController",
						"LogoutDialog is dismissed:" + this.logoutSucceeded);
				if (this.logoutSucceeded) {
					try {
						JPBadgeManager.getInstance().updateBadge();
					} catch (RuntimeException e) {
						Logger.debug("JPLoginController",
								"Could not update notification badge.");
					}

					PartialViewController.getInstance().dismiss();
					loginDialogEnabled = true;
					if (complete != null) {
						complete.onSuccess();
					}
					notifyLoginRequired();
				} else {
					loginDialogEnabled = true;
					if (complete != null) {
						complete.onCancel();
					}
				}
				// Unregisters itself here, so a later logoutSdk call adds a fresh listener rather
				// than stacking.
				dialog.removeListener(this);
				CookieSyncManager.getInstance().sync();
			}

			@Override
			public void onError() {
			}
		});
		LoadOptions options = new LoadOptions();
		options.showProgress = true;
		options.showToolbar = true;
		options.clearCache = true;
		options.clearHistory = false;
		try {
			dialog.loadUrl(logoutUrl, options);
			dialog.show();
		} catch (SDKException e) {
			Logger.error("JPLoginController",
					"Fail to load logout URL");
			Logger.info("JPLoginController", "loading url is:"
					+ logoutUrl);
			this.loginDialogEnabled = true;
			if (complete != null) {
				complete.onCancel();
			}
			return;
		}
		this.showInfoView = false;
		// Set only after show() succeeded; every failure path above has already restored true.
		this.loginDialogEnabled = false;
	}

	/**
	 * Synchronized with the other dialog methods. If an info view is pending, the popup replaces
	 * the login page. Otherwise it builds the remember-me login URI and loads it signed through
	 * loadSsoUri, with hasCancel deciding whether the user can back out.
	 */
	@Override
	public final synchronized void showLoginDialog(boolean hasCancel) throws SDKException {
		this.setSdkCookies();
		if (this.showInfoView) {
			this.dismissLoginDialog();
			this.showPopup();
		} else {
			this.waitingLoginComplete = true;
			this.loginDialog.setCancelable(hasCancel);
			this.buildLoginUri(new UriCallback() {
				@Override
				public void handleUri(Uri uri) {
					loadSsoUri(uri);
				}
			}, true);
		}
	}

	/**
	 * eraseCookies false is used when the server itself confirmed the logout (logoutSdk). Cookies
	 * are then left alone and the SDK cookies are not re-added. The remember-me token is removed
	 * in both cases.
	 */
	@Override
	public final void deleteUserSession(boolean eraseCookies) {
		Logger.info("JPLoginController", "Deleting user session data.");
		// S: 1. clear the thread credential.
		UserManager.getInstance().clear();
		// E: 1. clear the thread credential.

		// S: 2. Stop the credential update.
		this.stopTokenUpdater();
		// E: 2. Stop the credential update.

		// S: 3. Delete the cookies.
		if (eraseCookies) {
			Logger.info("JPLoginController", "Deleting cookies.");
			try {
				// The cookie names come from the plain http URL, and each is expired by setting it
				// again with an epoch expiry on the "."+host domain, then purging expired cookies.
				// For example, "a=1; b=2" produces two overwrites, one for a and one for b.
				String baseUrl = "http://"
						+ ServerConfig.getInstance().getHost() + "/";
				String domain = "." + ServerConfig.getInstance().getHost();
				CookieManager instance = CookieManager.getInstance();
				Logger.debug("JPLoginController", "cookies pre:"
						+ instance.getCookie(baseUrl));
				for (String key : parseCookies(baseUrl).keySet()) {
					Logger.info("JPLoginController", "removing:" + key);
					instance.setCookie(baseUrl, key
							+ "=null;expires=Thu, 01 Jan 1970 00:00:00 GMT;"
							+ "domain=" + domain);
				}
				instance.removeExpiredCookie();
				Logger.debug("JPLoginController", "cookies post:"
						+ instance.getCookie(baseUrl));
			} catch (SDKException e) {
				Logger.error("JPLoginController", "eraseSdkCookie error:", e);
			}
		}
		// E: 3. Delete the cookies.

		// S: 4. Delete the SSO token.
		Logger.info("JPLoginController", "Deleting the SSO token.");
		this.removeRememberMeToken();
		// E: 4. Delete the SSO token.

		// S: 5. Set the cookies (SP_SDK_A_ID, etc.).
		if (eraseCookies) {
			Logger.info("JPLoginController", "Refreshing cookies.");
			this.setSdkCookies();
		}
		// E: 5. Set the cookies (SP_SDK_A_ID, etc.).
	}

	/**
	 * Removes only this app's local copy. The recent-apps list is left as it is.
	 */
	private void removeRememberMeToken() {
		Logger.info("JPLoginController", "removeRememberMeToken:start processing");
		if (this.kvsManager == null) {
			Logger.info("JPLoginController", "removeRememberMeToken:creating kvs manager");
			this.kvsManager = new SharedKeyValueStoreManager(ActivityStorage.getInstance()
					.getCurrentActivity().getApplicationContext());
		}
		SharedKeyValueStoreManager store = this.kvsManager;
		Logger.info("TokenManager", "start removing local remember me token");
		store.removeLocalValue("remember_me_token");
		Logger.info("TokenManager", "finished removing remember me token, start updating recent apps list.");
		Logger.info("TokenManager", "finished updating recent apps list.");
		Logger.info("JPLoginController", "removeRememberMeToken:done");
	}

	/**
	 * Stores the token with this package as its origin and records the package in the recent-apps
	 * list. Other apps' buildLoginUri can then fetch it remotely. Null or empty input is logged
	 * and nothing is stored.
	 */
	private void saveRememberMeToken(String rememberMeToken) {
		Logger.info("JPLoginController", "saveRememberMeToken:start processing");
		if (this.kvsManager == null) {
			Logger.info("JPLoginController", "saveRememberMeToken:creating kvs manager");
			this.kvsManager = new SharedKeyValueStoreManager(ActivityStorage.getInstance()
					.getCurrentActivity().getApplicationContext());
		}
		SharedKeyValueStoreManager store = this.kvsManager;
		if (TextUtils.isEmpty(rememberMeToken)) {
			Logger.warn("TokenManager", "Cannot store null string as remember me token.");
		} else {
			String packageName = ActivityStorage.getInstance().getCurrentActivity().getPackageName();
			Token token = new Token();
			token.setToken(rememberMeToken);
			token.setOrigin(packageName);
			Logger.info("TokenManager", "start saving remember me token:" + token.getOrigin());
			store.storeLocalValue("remember_me_token", token);
			Logger.info("TokenManager", "finished saving remember me token, start updating recent apps list.");
			new RecentAppsStore().addRecentApp(packageName);
			Logger.info("TokenManager", "finished updating recent apps list.");
		}
		Logger.info("JPLoginController", "saveRememberMeToken:done");
	}

	/**
	 * Parses the server callback URL and applies, in order: user fields, feedbacks, allowed hosts,
	 * info view, and then exactly one action. The action order is no_reload (only during a running
	 * sequence), please_login, login_complete, logged_in with credentialsInfo, then already_login.
	 * fromDashboard is cleared at the end of every call.
	 */
	@Override
	public final void handleLoginCallback(final String url) throws SDKException {
		Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
		Logger.info("JPLoginController", "urlBundle=" + urlBundle);
		// The previous sequence state is kept locally before it is overwritten, because the
		// no_reload check needs to know whether a sequence was already running.
		LoginSequence loginSequence = this.loginSequence;
		this.loginSequence = LoginSequence.CALLBACK_RECEIVED;

		String userId = urlBundle.getString("user_id");
		if (userId != null) {
			UserManager.getInstance().setUserId(userId);
		}

		String userIdHash = urlBundle.getString("user_id_hash");
		if (userIdHash != null) {
			UserManager.getInstance().setUserIdHash(userIdHash);
		}

		String hasNickname = urlBundle.getString("has_nickname");
		if (hasNickname != null) {
			UserManager.getInstance().setHasNickname("1".equals(hasNickname));
		}

		String feedbacks = urlBundle.getString("feedbacks");
		if (feedbacks != null) {
			this.handleFeedbacks(feedbacks);
		}

		String allowedHosts = urlBundle.getString("allowed_hosts");
		if (allowedHosts != null) {
			this.handleAllowedHosts(allowedHosts);
		}

		String infoViewParam = urlBundle.getString("info_view");
		if (infoViewParam != null) {
			// showInfoView is true only if the server enabled it and no login dialog, partial view
			// or dashboard return is in the way. For example, enabled=1 while the login dialog is
			// showing gives false.
			boolean display = this.handleInfoView(infoViewParam);
			boolean isVisibleLoginDialog = this.loginDialog != null
					&& this.loginDialog.isShowing();
			boolean isVisibleSessionDialog = PartialViewController
					.getInstance().isShowing();
			this.showInfoView = display & !isVisibleLoginDialog
					& !isVisibleSessionDialog & !this.fromDashboard;
		}

		if (loginSequence != LoginSequence.NOT_IN_SEQUENCE
				&& urlBundle.containsKey("no_reload")) {
			Logger.info("JPLoginController",
					"There is no_reload param.  Nothing to do.");
		} else if (urlBundle.containsKey("please_login")) {
			Logger.info("JPLoginController", "please_login received");
			// other_user reloads the login page without the remember-me token, so the user can
			// sign in as someone else.
			if (urlBundle.containsKey("other_user")) {
				this.buildLoginUri(new UriCallback() {
					@Override
					public void handleUri(Uri uri) {
						loadSsoUri(uri);
					}
				}, false);
			} else {
				this.notifyLoginRequired();
			}
		} else if (urlBundle.containsKey("login_complete")) {
			Logger.info("JPLoginController", "login_complete: user_id=[" + userId + "]");
			this.onLoginDone();
		} else if (urlBundle.containsKey("logged_in")
				&& urlBundle.containsKey("credentialsInfo")) {
			if (this.showInfoView) {
				Logger.info("JPLoginController", "to show the info view, invoking onLoginRequired().");
				this.notifyLoginRequired();
			} else {
				Logger.info("JPLoginController", "updating credentials info...");
				String creadentialsJson = urlBundle.getString("credentialsInfo");
				String appInfoJson = urlBundle.getString("app_info");
				// The old auth token is cleared before parsing, so a failed parse leaves the user
				// with no access token.
				clearAuthToken();
				JSONObject json = null;
				try {
					json = new JSONObject(creadentialsJson);

					String errorMessage = json.optString("error", null);
					// An "error" key counts only when its value is neither empty nor the text
					// "null". It then ends the login with error 500.
					if (json.has("error") && !errorMessage.equals("")
							&& !errorMessage.equals("null")) {
						Logger.error("JPLoginController",
								"credentials json has some error:");
						Logger.info("JPLoginController", "json is " + json);
						this.onLoginError(new com.ralnevan.android.Error(500,
								"invalid sign"));
					} else {
						Logger.info("JPLoginController",
								"credentials json has no error");
						if (json.has("credentials")) {
							json = json.getJSONObject("credentials");

							String token = json.getString("oauth_token");
							String tokenSecret = json
									.getString("oauth_token_secret");
							Logger.info("JPLoginController",
									"successfully loading token");
							// No expiry comes with this callback, so a fixed 3600 seconds is used,
							// and startTokenUpdater refreshes every 2,700,000 ms. The empty app
							// info only logs a parse error, and the real app_info is applied on
							// the next line.
							this.handleAuthToken(token, tokenSecret, 3600, "");
						}
					}
				} catch (JSONException e) {
					Logger.error("JPLoginController", "parse error...");
					Logger.info("JPLoginController", " creadentialsJson is "
							+ creadentialsJson);
				}
				this.handleAppInfo(appInfoJson);
				this.dismissLoginDialog();
			}
		} else if (urlBundle.containsKey("already_login")) {
			if (this.showInfoView) {
				this.notifyLoginRequired();
			} else {
				Logger.info("JPLoginController", "already_login: user_id=[" + userId + "]");
				this.dismissLoginDialog();
				Logger.info("JPLoginController", "already_login received");
				this.dismissLoginDialog();
				// Same result as onLoginDone: mark the login done and request a fresh access
				// token.
				this.loginSequence = LoginSequence.LOGIN_DONE;
				try {
					getAccessToken(State.ON_LOGIN);
				} catch (SDKException e) {
					Logger.error("JPLoginController", "getAccessToken error:",
							e);
				}
			}
		}
		this.fromDashboard = false;
	}

	/**
	 * Starts a login sequence with a silent signed request to /_sdk_chk_and_auth. The server's
	 * answer comes back through handleLoginCallback. Auth tokens are cleared first, so the request
	 * is signed without an access token. waitingLoginComplete lets the eventual token response
	 * notify listeners.
	 */
	@Override
	public final void checkLoginStatus() throws SDKException {
		Logger.info("JPLoginController", "checking login status");
		clearAuthToken();
		this.setSdkCookies();

		this.loginSequence = LoginSequence.STARTED;
		this.waitingLoginComplete = true;

		String sdkType = "";
		try {
			sdkType = URLEncoder.encode(SdkInfo.getTargetWithOs(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// nothing to do
		}

		String packageName = "";
		try {
			String clsName = ActivityStorage.getInstance().getCurrentActivity()
					.getComponentName().getPackageName();
			packageName = URLEncoder.encode(clsName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// nothing to do
		}

		String url = ServerConfig.getInstance().getBaseUrl()
				+ "/_sdk_chk_and_auth";
		OAuthSigner request = new OAuthSigner();
		// ON_LAUNCH leaves on_resume empty. Only the Korea region sends the package name and the
		// device identifiers.
		TreeMap<String, String> params = buildBaseParams(State.ON_LAUNCH);
		if (Platform.isKoreaRegion()) {
			params.put("package_name", packageName);

			String deviceId = Platform.getInstance().getDeviceId();
			String androidId = Platform.getInstance().getAndroidId();
			String macAddress = Platform.getInstance().getMacAddress();
			params.put("device_id", deviceId);
			params.put("android_id", androidId);
			params.put("mac_address", macAddress);
		}
		params.put("SP_SDK_BUNDLE_IDENTIFIER", packageName);
		params.put("SP_SDK_RALNEVAN_BUNDLE_IDENTIFIER", Platform.getInstance()
				.getRalnevanPackageName());
		params.put("SP_SDK_TYPE", sdkType);
		params.put("SP_SDK_NOTIFICATION_TOKEN_TYPE", "GCM");
		request.setCredentials(UserManager.getInstance().getStorage());
		request.signParameters("GET", url, params);
		String signedUrl = url + "?" + request.getParameterString();

		LoadOptions options = new LoadOptions();
		options.showProgress = false;
		options.showToolbar = false;
		options.clearCache = false;
		options.clearHistory = false;
		this.loadUrl(signedUrl, options);
	}

	/**
	 * Reuses the popup dialog built in setupLoginDialog. Cancelling it finishes the login as if
	 * the server had said login_complete. Dismissing it in any way clears showInfoView, so the
	 * next showLoginDialog goes to the login page.
	 */
	private synchronized void showPopup() throws SDKException {
		String base = ServerConfig.getInstance().getSecureUrl();
		String infoUrl = base + this.infoViewUrl;
		if (this.popupDialog != null && this.popupDialog.isShowing()) {
			this.popupDialog.dismiss();
		}
		this.popupDialog.loadUrl(infoUrl);
		this.popupDialog.show();
		this.popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					LoginController loginController = LoginController.getInstance();
					UserManager.getInstance().consumeResponseId();
					loginController.onLoginDone();
				} catch (SDKException e) {
					e.printStackTrace();
				}
			}
		});
		this.popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showInfoView = false;
			}
		});
		Logger.info("JPLoginController", "popup url: " + infoUrl);
	}

	/**
	 * Replaces any running timer and schedules getAccessToken(DEFAULT) at a fixed rate. The
	 * Handler is created on the calling thread, which must therefore have a Looper; the refresh
	 * runs on that thread. expiresIn must be at least 1, because Timer rejects a zero period.
	 */
	private synchronized void startTokenUpdater(int expiresIn) {
		if (this.tokenUpdateTimer != null) {
			this.stopTokenUpdater();
		}
		this.mHandler = new Handler();
		this.tokenUpdateTimer = new Timer(false);
		// Refresh the access token after three quarters of its lifetime.
		long period = (long) (expiresIn * 1000 * 0.75);
		this.tokenUpdateTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Logger.debug("JPLoginController", "The access token updating now...");
							getAccessToken(State.DEFAULT);
						} catch (SDKException e) {
							Logger.error("JPLoginController", "Ralnevan is not initialized.");
						}
					}
				});
			}
		}, period, period);
	}

	/**
	 * Idempotent: does nothing when no timer is running. Called on pause and on session deletion,
	 * so no refresh fires for a logged-out or backgrounded app.
	 */
	private synchronized void stopTokenUpdater() {
		if (this.tokenUpdateTimer != null) {
			Logger.debug("JPLoginController", "Stop tokenUpdater.");
			this.tokenUpdateTimer.cancel();
			this.tokenUpdateTimer.purge();
			this.mHandler = null;
			this.tokenUpdateTimer = null;
		}
	}

	/**
	 * Returns the stored token only if it parses and reports isValid. Otherwise it returns null,
	 * so callers treat an invalid token the same as a missing one.
	 */
	private Token loadRememberMeTokenLocal() {
		if (this.kvsManager == null) {
			Logger.info("JPLoginController","loadRememberMeTokenLocal:creating kvs manager");
			this.kvsManager = new SharedKeyValueStoreManager(ActivityStorage.getInstance()
					.getCurrentActivity().getApplicationContext());
		}
		Value v = this.kvsManager.getLocalValue("remember_me_token");
		Logger.info("JPLoginController", "loadRememberMeToken_:got local value:"
				+ (v != null ? v.getType() : null));
		if (v != null) {
			Token token = Token.fromValue(v);
			if (token != null) {
				if (token.isValid()) {
					Logger.info("JPLoginController", "loadRememberMeToken_:got local token");
					return token;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces any earlier SplashScreen reference. The splash's timer calls
	 * Platform.notifySplashComplete when it fires.
	 */
	public final void showSplashScreen(int layoutId) {
		Logger.info("JPLoginController", "showing splash screen");
		this.splashScreen = new SplashScreen(this, ActivityStorage.getInstance().getCurrentActivity(), layoutId);
		this.splashScreen.show();
	}

	/**
	 * Any showing dialog is dismissed before it is replaced, so the old activity does not keep a
	 * visible window. The login dialog starts non-cancellable; showLoginDialog decides that per
	 * call.
	 */
	public final void setupLoginDialog(Context activity) throws SDKException {
		Logger.debug("JPLoginController", "setting up LoginDialog for "
				+ activity);
		if (this.loginDialog != null && this.loginDialog.isShowing()) {
			this.loginDialog.dismiss();
		}
		this.loginDialog = new JPLoginDialog(activity);
		this.loginDialog.setCancelable(false);

		if (this.popupDialog != null && this.popupDialog.isShowing()) {
			this.popupDialog.dismiss();
		}
		this.popupDialog = new WebDialog(activity);
	}

	/**
	 * Parameters shared by every signed SDK request. The TreeMap keeps keys sorted for signing.
	 * on_launch is always sent empty, and on_resume is "1" only for ON_RESUME.
	 */
	private static TreeMap<String, String> buildBaseParams(State loginState) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("on_launch", "");
		params.put("on_resume",
				loginState == State.ON_RESUME ? "1" : "");
		params.put("game_id", Platform.getInstance().getAppId());
		return params;
	}

	/**
	 * Splits the cookie header on ';' and then on '='. A name without '=' maps to "", and an entry
	 * with more than one '=' is dropped. For example, "a=1; b; c=x=y" gives {a=1, b=}.
	 */
	private static HashMap<String, String> parseCookies(String baseUrl) {
		CookieManager cm = CookieManager.getInstance();
		String c = cm.getCookie(baseUrl);
		HashMap<String, String> result = new HashMap<String, String>();
		if (c != null) {
			String[] splits = c.split(";");
			for (String entry : splits) {
				String[] pair = entry.split("=");
				if (pair.length == 1) {
					result.put(pair[0].trim(), "");
				}
				if (pair.length == 2) {
					result.put(pair[0].trim(), pair[1].trim());
				}
			}
		}
		return result;
	}

	/**
	 * Only the remote_notification_token_update type has an effect. Any parse or cast failure is
	 * logged and stops processing the remaining entries.
	 */
	private void handleFeedbacks(String feedbacksJsonStr) {
		try {
			JSONArray feedbackList = new JSONArray(feedbacksJsonStr);
			for (int i = 0; i < feedbackList.length(); i++) {
				JSONObject feedback = (JSONObject) feedbackList.get(i);

				if (feedback.has("type")) {
					String type = feedback.getString("type");
					if (type.equals("remote_notification_token_update")) {
						this.pendingTokenUpdate = true;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("JPLoginController", "json serialize error:", e);
		}
	}

	/**
	 * Replaces the whole list on each callback. Entries are split on commas without trimming, so
	 * "a.com, b.com" stores " b.com" with its leading space. In the Korea region one fixed extra
	 * host is appended.
	 */
	private void handleAllowedHosts(String allowedHosts) {
		this.allowedHosts.clear();
		String[] hosts = allowedHosts.split(",");
		for (String host : hosts) {
			this.allowedHosts.add(host);
		}
		if (Platform.isKoreaRegion()) {
			this.allowedHosts.add("daum.net");
		}
		for (String host : this.allowedHosts) {
			Logger.info("JPLoginController", "allowed_hosts:" + host);
		}
	}

	/**
	 * Returns true when "enabled" is above zero and then stores "url", or "" if it is missing. A
	 * parse error returns false and keeps the previous URL.
	 */
	private boolean handleInfoView(String infoViewJsonStr) {
		boolean result = false;
		try {
			JSONObject infoView = new JSONObject(infoViewJsonStr);
			int enabled = infoView.getInt("enabled");
			result = enabled > 0;

			if (result) {
				this.infoViewUrl = infoView.optString("url");
			}
		} catch (Exception e) {
			Logger.error("JPLoginController", "json parse error:", e);
		}

		return result;
	}

	/**
	 * Runs listeners and the badge update only when a login was requested through this controller.
	 * Otherwise the response id is just logged.
	 */
	private void notifyLoginComplete(String responseId) {
		if (this.waitingLoginComplete) {
			Platform.getInstance().reportUserId();
			Set<PlatformListener> listeners = Platform.getInstance()
					.getPlatformListeners();
			if (listeners != null) {
				for (PlatformListener listener : listeners) {
					listener.onLoginComplete(responseId);
				}
			}
			try {
				JPBadgeManager.getInstance().updateBadge();
			} catch (RuntimeException e) {
				Logger.debug("JPLoginController",
						"Could not update notification badge.");
			}
			this.waitingLoginComplete = false;
		} else {
			Logger.debug("JPLoginController",
					"IsWaitingLoginComplete flag is false:" + responseId);
		}
	}

	@Override
	public final void handleCallback(String url) throws SDKException {
		this.handleLoginCallback(url);
	}

	@Override
	public final void cancelLoginDialog() {
		if (this.loginDialog != null && this.loginDialog.isShowing()) {
			this.loginDialog.cancel();
		}
	}

	/**
	 * Applies the token response from /_sdk_auth. oauth_expires_in must be present and numeric,
	 * since it is parsed before any tokens are stored. A non-empty remember_me_token is saved and
	 * then read back, so the field holds the stored token only if it validates.
	 */
	@Override
	public final void handleTokenUpdateResponse(String url) {
		this.dismissLoginDialog();
		Bundle urlParams = UrlUtils.parseUrlToBundle(url);
		String userId = urlParams.getString("user_id");
		if (userId != null) {
			UserManager.getInstance().setUserId(userId);
		}
		String token = urlParams.getString("oauth_token");
		String tokenSecret = urlParams.getString("oauth_token_secret");
		int expiresIn = Integer.parseInt(urlParams.getString("oauth_expires_in"));
		String appInfoJson = urlParams.getString("app_info");
		String rememberMeToken = urlParams.getString("remember_me_token");

		Logger.info("JPLoginController","at handleTokenUpdateResponse:appInfo:"+appInfoJson);

		handleAuthToken(token, tokenSecret, expiresIn, appInfoJson);
		if (!android.text.TextUtils.isEmpty(rememberMeToken)) {
			this.saveRememberMeToken(rememberMeToken);
			this.rememberMeToken = this.loadRememberMeTokenLocal();
		}
	}

	/**
	 * Writes the device, SDK, app and install details as cookies on the secure base URL with
	 * domain "."+host, so every subdomain receives them. Nothing is written if ServerConfig is not
	 * ready. It is called before each login request, so the values follow the current activity's
	 * package.
	 */
	@Override
	public final void setSdkCookies() {
		String gameId = Platform.getInstance().getAppId();
		int versionCode = Platform.getInstance().getVersionCode();
		String baseUrl;
		String domain;
		try {
			baseUrl = ServerConfig.getInstance().getSecureUrl() + "/";
			domain = "." + ServerConfig.getInstance().getHost();
		} catch (SDKException e) {
			Logger.error("JPLoginController", "ServerConfig is not initialized:", e);
			return;
		}
		CookieManager cm = CookieManager.getInstance();
		cm.setCookie(baseUrl,
				"SP_SDK_DEVICE_ID=" + DeviceTokens.getDeviceId() + ";domain="
						+ domain);
		cm.setCookie(baseUrl, "SP_SDK_TYPE=" + SdkInfo.getTargetWithOs()
				+ ";domain=" + domain);
		cm.setCookie(baseUrl, "SP_SDK_VERSION=" + Ralnevan.getSdkVersion()
				+ ";domain=" + domain);
		cm.setCookie(baseUrl, "SP_SDK_GAME_ID=" + gameId + ";domain="
				+ domain);
		Activity currentActivity = ActivityStorage.getInstance()
				.getCurrentActivity();
		String packageName = currentActivity.getComponentName().getPackageName();
		cm.setCookie(baseUrl, "SP_SDK_ANDROID_PACKAGE=" + packageName
				+ ";domain=" + domain);

		// for GCM
		cm.setCookie(baseUrl, "SP_SDK_BUNDLE_IDENTIFIER=" + packageName
				+ ";domain=" + domain);
		cm.setCookie(baseUrl, "SP_SDK_RALNEVAN_BUNDLE_IDENTIFIER="
				+ Platform.getInstance().getRalnevanPackageName() + ";domain=" + domain);
		cm.setCookie(baseUrl, "SP_SDK_APP_IDENTIFIER=android:"
				+ packageName + ";domain=" + domain);// for GCM

		cm.setCookie(baseUrl, "SP_SDK_A_ID=android_id;domain=" + domain);
		cm.setCookie(baseUrl, "SP_SDK_VERSION_CODE=" + versionCode
				+ ";domain=" + domain);
		// Japan-only parameters.
		if (Platform.isJapanRegion()) {
			cm.setCookie(baseUrl, "SP_SDK_DUID=" + DeviceTokens.createDuidToken()
					+ ";domain=" + domain);
		}
		cm.setCookie(baseUrl, "SP_SDK_SIGNATURE="
				+ Platform.getInstance().getSdkHash() + ";domain=" + domain);
		cm.setCookie(baseUrl, "SP_SDK_PLAYABLE_WITHOUT_LOGIN="
				+ Platform.getInstance().getPlayableState() + ";domain=" + domain);

		// The install referrer cookie is written only when a referrer was recorded.
		String referrer = TrackingReceiver.getInstallReferrer(ActivityStorage.getInstance().getCurrentActivity());
		if (referrer != null)
			cm.setCookie(baseUrl,
					"SP_SDK_INSTALL_REFERRER=" + referrer + ";domain=" + domain);
		cm.setCookie(baseUrl,
				"SP_SDK_USE_VC="
						+ (Platform.isGoogleAndroidMarket() ? "1" : "0") +
						";domain=" + domain);

		Logger.info("JPLoginController", baseUrl
				+ "'s cookies:"
				+ cm.getCookie(baseUrl));
	}

	/**
	 * Handles a command carrying a "url" parameter. A scheme equal to this region's scheme plus
	 * "-" and the game id means control has returned to this app, and the login is finished. For
	 * example, game id 123 in Japan gives ralnevan-jp-123. Any other URL is opened in another
	 * installed app.
	 */
	@Override
	public final void handleNgcoreCommand(String url) {
		Bundle urlBundle = UrlUtils.parseUrlToBundle(url);
		Logger.info("JPLoginController", "urlBundle=" + urlBundle);

		if (urlBundle.containsKey("url") == true) {
			Intent eoaIntent = null;
			String eoaUrl = null;
			String redirect = null;
			Activity currentActivity = ActivityStorage.getInstance()
					.getCurrentActivity();

			eoaUrl = urlBundle.getString("url");
			eoaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eoaUrl));

			String gameId = Platform.getInstance().getAppId();
			String schemeSelf;
			if (Platform.isKoreaRegion()) {
				schemeSelf = "ralnevan-kr";
			} else {
				// Japan
				schemeSelf = "ralnevan-jp";
			}

			if (eoaIntent.getScheme().equals(schemeSelf + "-" + gameId)) {
				try {
					LoginController loginController = LoginController
							.getInstance();
					UserManager.getInstance().consumeResponseId();
					loginController.onLoginDone();
				} catch (SDKException e) {
					Logger.error("JPLoginController",
							"Ralnevan is not initialized.");
				}

			} else {

				// The bare region scheme gets this app's package name appended so the target app
				// can return here. The Korea region also appends a fixed class name.
				if (eoaIntent.getScheme().equals(schemeSelf)) {
					redirect = eoaUrl + "&packageName="
							+ currentActivity.getPackageName();
					if (Platform.isKoreaRegion()) {
						redirect += "&className=jp.dena.ralnevan.android.RalnevanActivity";
					}

					eoaIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(redirect));
				}
				Logger.info("JPLoginController",
						"handleNgcoreCommand out uri="
								+ eoaIntent.getData());
				Logger.info("JPLoginController",
						"handleNgcoreCommand out intent=" + eoaIntent);

				List<ResolveInfo> installAppList = currentActivity
						.getPackageManager()
						.queryIntentActivities(eoaIntent, 0);
				Logger.debug("JPLoginController", "installAppList"
						+ installAppList);

				List<String> packageNameList = new ArrayList<String>();
				for (ResolveInfo resInfo : installAppList) {
					packageNameList.add(resInfo.activityInfo.packageName);
					Logger.debug("JPLoginController",
							" packageNameList.add("
									+ resInfo.activityInfo.packageName);
				}

				// "packages" is a colon-separated preference list: the first listed package that
				// can handle the intent gets it explicitly. Without the list, the intent goes out
				// whenever any handler exists; if nothing matches, nothing launches.
				String[] pkgs = null;
				if (urlBundle.containsKey("packages")) {
					String packages = urlBundle.getString("packages");
					if(packages != null && packages.length() >0){
						pkgs = packages.split(":");
					}
				}
				if (pkgs != null) {
					for (int i=0; i<pkgs.length; i++) {
						Logger.debug("JPLoginController",
								"startActivity packageName="+pkgs[i]);
						if (packageNameList.contains(pkgs[i])) {
							Logger.debug("JPLoginController",
									"startActivity packageName found");
							eoaIntent.setPackage(pkgs[i]);
							RalnevanProxyActivity.startActivityViaProxy(currentActivity, eoaIntent);
							break;
						}
					}
				} else {
					if (packageNameList.size() > 0) {
						RalnevanProxyActivity.startActivityViaProxy(currentActivity, eoaIntent);
					}
				}

			}
		}
	}

	@Override
	public final void hideSplashScreen() {
		Logger.info("JPLoginController", "hides splash screen");
		if (this.splashScreen != null) {
			this.splashScreen.hide();
		}
	}

	/**
	 * Sets the VC name and unit name only when present. Parse failures, an uninitialized SDK or a
	 * null-pointer failure are logged, and the old names remain. The empty string passed after
	 * fixed-expiry logins ends here as a parse error.
	 */
	private static void handleAppInfo(String appInfoJson) {
		try {
			JSONObject appInfo = new JSONObject(appInfoJson);
			if (appInfo.has("vc_name")) {
				String vcName = appInfo.getString("vc_name");
				LoginController.getInstance().setVcName(vcName);
			}
			if (appInfo.has("vc_unit_name")) {
				String vcUnitName = appInfo.getString("vc_unit_name");
				LoginController.getInstance().setVcUnitName(vcUnitName);
			}
		} catch (JSONException e) {
			Logger.error("JPLoginController", "parse error...");
			Logger.info("JPLoginController",
					" appInfoJson is " + appInfoJson);
		} catch (SDKException e) {
			Logger.error("JPLoginController", "Ralnevan is not initialized.");
		} catch (NullPointerException ex) {
			Logger.error("JPLoginController", "appInfo is null", ex);
		}
	}

	/**
	 * Requests an access token first, then arms launchBrowserOnTokenUpdate with base URL +
	 * sdk_out. The following handleAuthToken then opens that page instead of reporting login
	 * completion. Without user_id or sdk_out nothing is armed, although the token request has
	 * already been sent.
	 */
	@Override
	public final void handleLoginSdkOutCallback(final String url) {
		Bundle urlParams = UrlUtils.parseUrlToBundle(url);
		this.dismissLoginDialog();
		try {
			this.getAccessToken(State.ON_LOGIN);
		} catch (SDKException e) {
			e.printStackTrace();
		}

		String userId = urlParams.getString("user_id");
		String outgoingPathOrNull = urlParams.getString("sdk_out");
		if (userId == null || outgoingPathOrNull == null) {
			Logger.warn("JPLoginController", "Failed to restore user ID or outgoing path");
			return;
		}
		UserManager.getInstance().setUserId(userId);

		String userIdHash = urlParams.getString("user_id_hash");
		if (userIdHash == null) {
			Logger.warn("JPLoginController", "Failed to restore user ID hash");
		} else {
			UserManager.getInstance().setUserIdHash(userIdHash);
		}

		String outgoingUrl = null;
		try {
			outgoingUrl = ServerConfig.getInstance().getBaseUrl() + outgoingPathOrNull;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		if (outgoingUrl == null) {
			Logger.warn("JPLoginController", "Failed to generate outgoing URL");
		} else {
			this.launchBrowserOnTokenUpdate = true;
			this.outgoingUrl = outgoingUrl;
			Logger.info("JPLoginController", "handling login_sdk_out_callback command: flagged launch-browser-on-token-updated and the url is "
					+ this.outgoingUrl);
		}
		String feedbacks = urlParams.getString("feedbacks");
		if (feedbacks != null) {
			this.handleFeedbacks(feedbacks);
		}
	}

	/**
	 * Frees the dialog's web views and stops refreshes while in the background. A showing splash
	 * is paused so its timer does not fire unseen.
	 */
	@Override
	public final void onPause() {
		this.loginDialog.releaseWebViews();
		this.stopTokenUpdater();
		if (this.splashScreen != null) {
			if (this.splashScreen.getState() == SplashScreen.STATE_SHOWING) {
				this.splashScreen.pause();
			}
		}
	}

	/**
	 * Accepts a host that equals one of the built-in variants, for example ssl.sp.pf.example.com
	 * when the configured host is example.com. It also accepts a server-listed host or any
	 * subdomain of one. A dotted suffix is required, so a.example.com matches example.com but
	 * badexample.com does not. Comparison is case-sensitive; handleSsoResponse lowercases first.
	 * The result is false if the configuration is missing.
	 */
	@Override
	public final boolean isAllowedHost(String host) {
		boolean allowed = false;
		if (this.allowedHostVariants.isEmpty()) {
			String baseHost;
			try {
				baseHost = ServerConfig.getInstance().getHost();
			} catch (SDKException e) {
				Logger.error("JPLoginController",
						"Ralnevan is not initialized.", e);
				return allowed;
			}
			String[] domains = { "", "pf.", "kt.", "ff." };
			String[] subdomains = { "", "ssl.", "sp.", "ssl.sp." };
			for (String domain : domains) {
				for (String subdomain : subdomains) {
					this.allowedHostVariants.add(subdomain + domain
							+ baseHost);
				}
			}
		}
		for (String allowedHost : this.allowedHostVariants) {
			if (host.equals(allowedHost)) {
				Logger.info("JPLoginController", host + " == " + allowedHost);
				allowed = true;
				break;
			} else {
				Logger.info("JPLoginController", host + " != " + allowedHost);
			}
		}
		if (!allowed) {
			int hostStrLen = host.length();
			for (String allowedHost : this.allowedHosts) {
				int allowedHostStrLen = allowedHost.length();
				if (hostStrLen < allowedHostStrLen) {
					Logger.info("JPLoginController", host + " != "
							+ allowedHost);
					continue;
				} else if (hostStrLen == allowedHostStrLen) {
					if (host.equals(allowedHost)) {
						Logger.info("JPLoginController", host + " == "
								+ allowedHost);
						allowed = true;
						break;
					}
				} else {
					if (host.endsWith("." + allowedHost)) {
						Logger.info("JPLoginController", host + " == "
								+ allowedHost);
						allowed = true;
						break;
					}
				}
				Logger.info("JPLoginController", host + " != " + allowedHost);
			}
		}
		return allowed;
	}

	/**
	 * Order matters here. An SSO result in the intent's "uri" extra is handled first and returns
	 * early, so resumed and loginPending stay unchanged. Later resumes send a signed /_sdk_chk2
	 * check. A pending login is then finished: if the stored credentials are incomplete, new
	 * tokens are fetched; otherwise listeners are notified.
	 */
	@Override
	public final void onResume() {
		Activity currentActivity = ActivityStorage.getInstance().getCurrentActivity();
		final Intent intent = currentActivity.getIntent();
		Logger.debug("JPLoginController", "onResume() intent=" + intent);
		Logger.debug("JPLoginController", "onResume() data=" + intent.getDataString());
		Bundle localBundle = intent.getExtras();

		// Reads and clears the dashboard's paused flag; handleLoginCallback uses it to suppress
		// the info view.
		this.fromDashboard = RalnevanDashboardActivity.consumePaused();

		Logger.debug("JPLoginController", "Invoking intent="+intent.toString());
		Logger.debug("JPLoginController", "Intent data="+intent.getDataString());
		Logger.debug("JPLoginController", "Intent extras="+intent.getExtras());

		if(localBundle!=null){
			Logger.info("JPLoginController", "onResume() uri="+localBundle.getString("uri"));
			try {
				if (localBundle.getString("uri") != null) {
					String uriStr = localBundle.getString("uri");
					// The extra is removed, so a later resume of the same intent does not replay
					// the SSO response.
					intent.removeExtra("uri");
					Uri uri = Uri.parse(uriStr);
					String redirectUri =  uri.getQueryParameter(redirectUriKey);
					String token = uri.getQueryParameter(tokenKey);
					String provider = uri.getQueryParameter(providerKey);
					handleSsoResponse(redirectUri, token, provider);
					return;
				}
			} catch (Exception ex) {
				Logger.error("JPLoginController", "failed to get token", ex);
			}
		}

		// Check for API call
		Bundle bundle = intent.getBundleExtra("RALNEVAN_API_CALL");

		if( bundle != null ) {
			Logger.warn("JPLoginController", "NOT IMPLEMENTED YET!  onResume() bundle="+bundle.toString());
			intent.removeExtra("RALNEVAN_API_CALL");
		}

		try {
			if (this.resumed) {
				State state = State.ON_RESUME;
				Logger.info("JPLoginController", "getting access token");
				setSdkCookies();
				String url = ServerConfig.getInstance().getBaseUrl() + "/_sdk_chk2";
				OAuthSigner request = new OAuthSigner();
				TreeMap<String, String> params = buildBaseParams(state);
				request.setCredentials(UserManager.getInstance().getStorage());
				request.signParameters("GET", url, params);
				String signedUrl = url + "?" + request.getParameterString();

				LoadOptions options = new LoadOptions();
				options.showProgress = false;
				options.showToolbar = false;
				options.clearCache = false;
				options.clearHistory = false;
				this.loadUrl(signedUrl, options);
			}
		} catch (SDKException e) {
			Logger.warn("JPLoginController", "updateAccessToken() failed.", e);
		}
		this.resumed = true;

		if (this.loginPending) {
			OAuthCredentials credentials = UserManager.getInstance().getStorage();
			// A null credential object, or an empty token or secret, counts as incomplete.
			if (credentials == null || android.text.TextUtils.isEmpty(credentials.getAccessToken())
					|| android.text.TextUtils.isEmpty(credentials.getTokenSecret())) {
				Logger.warn("JPLoginController", "The credentials is not valid.  Fetching new tokens...");
				UserManager.getInstance().consumeResponseId();
				this.onLoginDone();
			} else {
				String responseId = UserManager.getInstance().consumeResponseId();
				notifyLoginComplete(responseId);
			}
		}
		this.loginPending = false;
	}

	/**
	 * Only raises feedbackPending.
	 */
	@Override
	public final void onStop() {
		this.feedbackPending = true;
	}

	/**
	 * Shared end of a successful login: closes the dialog, marks the sequence done, and asks
	 * /_sdk_auth for tokens. Failures are only logged.
	 */
	@Override
	public final void onLoginDone() {
		this.dismissLoginDialog();
		this.loginSequence = LoginSequence.LOGIN_DONE;
		try {
			getAccessToken(State.ON_LOGIN);
		} catch (SDKException e) {
			Logger.error("JPLoginController", "getAccessToken error:", e);
		}
	}

	@Override
	public final void onLoginCancelled() {
		this.loginSequence = LoginSequence.NOT_IN_SEQUENCE;

		Set<PlatformListener> listeners = Platform.getInstance().getPlatformListeners();
		if (listeners != null) {
			for (PlatformListener listener : listeners) {
				listener.onLoginCancel();
			}
		}
	}

	/**
	 * Also closes any partial view so the app can present its own login entry point.
	 */
	@Override
	public final void notifyLoginRequired() {
		Set<PlatformListener> listeners = Platform.getInstance().getPlatformListeners();
		if (listeners != null) {
			for (PlatformListener listener : listeners) {
				listener.onLoginRequired();
			}
		}
		PartialViewController.getInstance().dismiss();
	}

	public final synchronized void dismissLoginDialog() {
		if (this.loginDialog != null && this.loginDialog.isShowing()) {
			this.loginDialog.dismiss();
		}
	}

	/**
	 * One-off request to /_sdk_chk_initialize over plain http. The WebView's cookies for that URL
	 * and the login web view's user agent are reused, so the server sees the same client as the
	 * login pages. The result is only logged.
	 */
	public final void reportInitialize() {
		try {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String host = ServerConfig.getInstance().getHost();
			String url = "http://" + host + "/_sdk_chk_initialize?on_launch=1";

			Context context = ActivityStorage.getInstance().getCurrentActivity();

			PersistentCookieStore cookieStore = new PersistentCookieStore(context);
			String cookieStr = CookieManager.getInstance().getCookie(url);

			Logger.info("JPLoginController", "report initialize url " + url);
			Logger.info("JPLoginController", "cookies " + cookieStr);

			cookieStore.setCookies(host, cookieStr);
			httpClient.setBaseUrl(url);
			httpClient.setUserAgent(this.loginDialog.getWebView(1).getSettings().getUserAgentString());
			httpClient.getHttpContext().setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			HttpRequest request = new HttpRequest();
			httpClient.sendRequest(request, new ResponseHandler() {

				@Override
				public void onSuccess(String jsonString) {
					Logger.verbose("JPLoginController", "reportInitializeWithHttpClient.onsucess:" + jsonString);
				}

				@Override
				public void onFailure(Throwable throwable) {
					Logger.warn("JPLoginController", "reportInitializeWithHttpClient.error:" + throwable.toString());
				}
			});

		} catch (SDKException e) {
			Logger.error("JPLoginController", "Ralnevan System is not ready.", e);
		}
	}

	/**
	 * Stores the tokens, then handles a pending push-token update. It is sent now if a
	 * registration id exists; otherwise a local receiver waits for the REGISTRATION event and
	 * unregisters after sending. It then restarts the refresh timer, applies app info, and either
	 * opens the pending outgoing URL or reports login completion. The stored registration id must
	 * be non-null.
	 */
	public final void handleAuthToken(String token, String tokenSecret,
			int expires_in, String appInfoJson) {
		Logger.info("JPLoginController", "on setAuthToken()");
		UserManager.getInstance().setAuthToken(token, tokenSecret);

		String registrationId = C2DMBaseReceiver.getStoredRegistrationId();

		if (this.pendingTokenUpdate) {

			if (registrationId.length() > 0) {
				updateRemoteNotificationToken(registrationId, new UpdateTokenCallback(this));
				Logger.info("JPLoginController", "Sending registration id to send to the server.");
				this.pendingTokenUpdate = false;
			} else {
				// prepare broadcast receiver to receive registrationid and send
				// send it to server.

				IntentFilter filter = new IntentFilter();
				filter.addAction(C2DMBaseReceiver.getResultAction());

				this.registrationReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String registration = C2DMBaseReceiver.getStoredRegistrationId();
						String eventtype = intent.getStringExtra("event_type");

						// The receiver stays registered until a REGISTRATION event arrives with a
						// non-empty id while the update is still pending.
						if (eventtype.equals("REGISTRATION")
								&& registration.length() > 0 && pendingTokenUpdate) {
							Logger.info("JPLoginController", "Retry sending registration id to send to the server.");
							updateRemoteNotificationToken(registration, new UpdateTokenCallback(JPLoginController.this));
							LocalBroadcastManager.getInstance(
									ActivityStorage.getInstance().getCurrentActivity().getApplicationContext())
									.unregisterReceiver(registrationReceiver);
							pendingTokenUpdate = false;
						}
					}
				};

				LocalBroadcastManager.getInstance(ActivityStorage.getInstance().getCurrentActivity().getApplicationContext()).registerReceiver(
						this.registrationReceiver, filter);
			}
		}
		Logger.info("JPLoginController", "registration_id length=" + registrationId.length() + " isPendingUpdateToken=" + this.pendingTokenUpdate);
		startTokenUpdater(expires_in);
		handleAppInfo(appInfoJson);
		if (this.launchBrowserOnTokenUpdate) {
			if (TextUtils.isEmpty(this.outgoingUrl)) {
				Logger.error("JPLoginController", "The outgoing url is not defined.");
			} else {
				Activity currentActivity = ActivityStorage.getInstance().getCurrentActivity();
				Uri uri = Uri.parse(this.outgoingUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				RalnevanProxyActivity.startActivityViaProxy(currentActivity, intent);
			}
			this.outgoingUrl = null;
			this.launchBrowserOnTokenUpdate = false;
		} else {
			String responseId = UserManager.getInstance().consumeResponseId();
			notifyLoginComplete(responseId);
		}
	}

	/**
	 * Sends the push registration with a hashed device id to remotenotification.updateToken for
	 * the current app and user. JSON and initialization failures are reported through
	 * reportTokenUpdateError instead of being thrown.
	 */
	private static void updateRemoteNotificationToken(String registrationId,
			UpdateTokenCallback callback) {
		String hashedDeviceId = HashUtil.hash(Platform.getInstance().getDeviceId());
		String ralnevanPackageName = Platform.getInstance().getRalnevanPackageName();
		RemoteNotificationToken token = new RemoteNotificationToken(registrationId,
				hashedDeviceId, ralnevanPackageName, "GCM");
		try {
			RequestSender sender = ApiClientFactory.createApiClient(false);
			JSONObject params = new JSONObject();
			params.put("appId", "@app");
			params.put("userId", "@me");
			params.put("token", token.toJson());
			sender.sendRequest("remotenotification.updateToken", params,
					new UpdateTokenResponseHandler(callback));
		} catch (JSONException e) {
			UpdateTokenCallback.reportTokenUpdateError(new com.ralnevan.android.Error(
					ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			UpdateTokenCallback.reportTokenUpdateError(new com.ralnevan.android.Error(
					ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}

	/**
	 * Signs loginName and pass into a /_sdk_debug_auth request and sends it outside the WebView.
	 * The WebView's cookies are copied in first. On success, cookies for the same host are copied
	 * back, and the returned user id and tokens go through handleAuthToken with the fixed
	 * 3600-second lifetime.
	 */
	@Override
	public final void debugLogin(String loginName, String pass) {
		this.waitingLoginComplete = true;
		try {
			String url = ServerConfig.getInstance().getBaseUrl() + "/_sdk_debug_auth";
			OAuthSigner request = new OAuthSigner();
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("debug_login_id", loginName);
			params.put("debug_login_pw", pass);
			params.put("oauth_callback", "ngcore:///oauth_callback");
			request.setCredentials(UserManager.getInstance().getStorage());
			request.signParameters("GET", url, params);
			String signedUrl = url + "?" + request.getParameterString();
			Logger.info("JPLoginController", "url:" + url);

			final AsyncHttpClient httpClient = new AsyncHttpClient();
			final String host = ServerConfig.getInstance().getHost();
			loadCookiesIntoStore(host, httpClient.getHttpClient().getCookieStore());
			httpClient.setBaseUrl(signedUrl);
			httpClient.setUserAgent(this.loginDialog.getWebView(1).getSettings().getUserAgentString());
			HttpRequest hrequest = new HttpRequest();
			httpClient.sendRequest(hrequest, new ResponseHandler() {
				@Override
				public void onSuccess(String jsonString) {
					Logger.info("JPLoginController", "onSuccess");
					try {
						CookieStore cookieStore = httpClient.getHttpClient().getCookieStore();
						List<Cookie> cookies = cookieStore.getCookies();
						CookieManager manager = CookieManager.getInstance();
						for (Cookie cookie : cookies) {
							if (host.equals(cookie.getDomain())) {
								manager.setCookie(host, cookie.getName() + "="
										+ cookie.getValue());
							}
						}
						CookieSyncManager.getInstance().sync();
						JSONObject json = new JSONObject(jsonString);
						String userId = json.getString("user_id");
						String token = json.getString("oauth_token");
						String tokenSecret = json
								.getString("oauth_token_secret");
						UserManager.getInstance().setUserId(userId);
						handleAuthToken(token, tokenSecret, 3600, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					Logger.warn("JPLoginController", "onFailure:" + throwable.toString());
				}
			});
		} catch (SDKException e) {
			Logger.error("JPLoginController", "Ralnevan system is not ready.", e);
		}
	}

	private static void loadCookiesIntoStore(String host,
			CookieStore cookieStore) {
		String baseUrl;
		baseUrl = "http://" + host;

		CookieManager cm = CookieManager.getInstance();
		String cookieStr = cm.getCookie(baseUrl);

		String[] splits0 = cookieStr.split(";");
		for (String s0 : splits0) {
			String[] splits1 = s0.trim().split("=");
			String key = splits1[0];
			String value = splits1[1];
			BasicClientCookie cookie = new BasicClientCookie(key, value);
			cookie.setDomain(host);
			cookie.setPath("/");
			cookieStore.addCookie(cookie);
		}
	}

	public static void setConsumerInfo(final String consumerKey,
			final String consumerSecret) {
		Logger.info("JPLoginController", "on setConsumerInfo(" + consumerKey
				+ ")");
		UserManager.getInstance().setConsumerInfo(consumerKey, consumerSecret);
	}

	/**
	 * Sets empty strings rather than null, so later checks such as onResume's TextUtils.isEmpty
	 * treat the user as having no token.
	 */
	private static void clearAuthToken() {
		Logger.info("JPLoginController", "on clearAuthToken()");
		UserManager.getInstance().setAuthToken("", "");
	}

	/**
	 * Requests tokens from /_sdk_auth and always signs without an access token. The Japan region
	 * rereads the stored remember-me token, while the Korea region uses the cached field. The
	 * server's answer arrives through the WebView callbacks, and the token response ends in
	 * handleTokenUpdateResponse.
	 */
	public final void getAccessToken(State loginState) throws SDKException {
		Logger.info("JPLoginController", "getting access token");
		String packageName = "";
		try {
			Activity currentActivity = ActivityStorage.getInstance().getCurrentActivity();
			String clsName = currentActivity.getComponentName().getPackageName();
			packageName = URLEncoder.encode(clsName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// nothing to do
		}

		this.setSdkCookies();
		String url = ServerConfig.getInstance().getBaseUrl() + "/_sdk_auth";
		OAuthSigner request = new OAuthSigner();
		TreeMap<String, String> params = buildBaseParams(loginState);
		if (Platform.isKoreaRegion()) {
			params.put("package_name", packageName);
		}
		params.put("oauth_callback", "ngcore:///oauth_callback");
		Token rememberMeToken = null;
		if (Platform.isJapanRegion()) {
			rememberMeToken = this.loadRememberMeTokenLocal();
		} else if (Platform.isKoreaRegion()) {
			rememberMeToken = this.rememberMeToken;
		}
		if (rememberMeToken != null) {
			params.put(rememberMeTokenKey, rememberMeToken.getToken());
		}
		// Hide the access token if any.
		OAuthCredentials credentials = new OAuthCredentials(UserManager.getInstance().getStorage());
		credentials.setAccessToken("");
		credentials.setTokenSecret("");
		request.setCredentials(credentials);
		request.signParameters("GET", url, params);
		String signedUrl = url + "?" + request.getParameterString();

		LoadOptions options = new LoadOptions();
		options.showProgress = false;
		options.showToolbar = false;
		options.clearCache = false;
		options.clearHistory = false;
		this.loadUrl(signedUrl, options);
	}

	/**
	 * Progress of one login attempt. STARTED comes from checkLoginStatus, CALLBACK_RECEIVED from
	 * each callback, LOGIN_DONE from onLoginDone and already_login, and NOT_IN_SEQUENCE from error
	 * or cancel.
	 */
	enum LoginSequence {
		NOT_IN_SEQUENCE,
		STARTED,
		CALLBACK_RECEIVED,
		LOGIN_DONE
	}

	/**
	 * Reason for a token request. buildBaseParams treats only ON_RESUME differently, by sending
	 * on_resume=1.
	 */
	enum State {
		DEFAULT,
		ON_LOGIN,
		ON_LAUNCH,
		ON_RESUME,
		ON_INIT
	}
}
