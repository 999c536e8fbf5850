package com.ralnevan.android;

import com.ralnevan.android.utils.OAuthCredentials;

/**
 * User manager containing credentials of the current user.
 */
public final class UserManager {

	/**
	 * Creates a new instance and makes it the current one.
	 * 
	 * @return UserManager
	 */
	public static UserManager createInstance() {
		// Each call replaces the current instance. Earlier references keep their own credentials.
		instance = new UserManager();
		return instance;
	}

	/**
	 * Get the current instance of this UserManager.
	 * 
	 * @return UserManager
	 */
	public static UserManager getInstance() {
		// Returns null until createInstance has run.
		return instance;
	}

	/**
	 * Save Access Token and Token Secret.
	 */
	public final void saveCredentials(String accessToken, String tokenSecret) {
		storage.setAccessToken(accessToken);
		storage.setTokenSecret(tokenSecret);
	}

	/**
	 * Saves the access token and secret; the token is also kept as the id that the next
	 * onLoginComplete hands on (see consumeResponseId) and as the session token the badge sends.
	 */
	public final void setAuthToken(String accessToken, String tokenSecret) {
		saveCredentials(accessToken, tokenSecret);
		responseId = accessToken;
		setSessionToken(accessToken);
	}

	/**
	 * Returns the id kept by setAuthToken and clears it, so it is handed on once.
	 */
	public final String consumeResponseId() {
		String id = responseId;
		responseId = null;
		return id;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getUserId() {
		return userId;
	}

	public final void setUserIdHash(String userIdHash) {
		this.userIdHash = userIdHash;
	}

	public final void setNicknameRegistered(boolean registered) {
		nicknameRegistered = registered;
	}

	public final void setHasNickname(boolean hasNickname) {
		setNicknameRegistered(hasNickname);
	}

	public final boolean isNicknameRegistered() {
		return nicknameRegistered;
	}

	/**
	 * Sets the logged in flag.
	 */
	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Sets the session token of the current user.
	 * 
	 * @param token
	 */
	public final void setSessionToken(String token) {
		sessionToken = token;
	}

	/**
	 * Set a refresh token of current user's OAuth credential.
	 * 
	 * @param refreshToken
	 *            a refresh token of current user's OAuth credential
	 */
	public final void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/**
	 * Returns the OAuth credentials class.
	 * 
	 * @return OAuthCredentials class
	 */
	public final OAuthCredentials getStorage() {
		return storage;
	}

	public final OAuthCredentials getCredentials() {
		return getStorage();
	}

	/**
	 * Returns the session token for the current user.
	 * 
	 * @return session token of the current user
	 */
	public final String getSessionTokenValue() {
		// Same field as getSessionToken. It is null before it is first set and after reset.
		return sessionToken;
	}

	/**
	 * Returns the session token for the current user.
	 * 
	 * @return session token of the current user
	 */
	public final String getSessionToken() {
		return sessionToken;
	}

	/**
	 * Returns a refresh token for the current user.
	 * 
	 * @return String a refresh token
	 */
	public final String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Sets Consumer Key and Consumer Secret.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 */
	public final void restoreCredentials(String consumerKey,
			String consumerSecret) {
		storage.setConsumerKey(consumerKey);
		storage.setConsumerSecret(consumerSecret);
	}

	public final void setConsumerInfo(String consumerKey, String consumerSecret) {
		restoreCredentials(consumerKey, consumerSecret);
	}

	/**
	 * Check whether user is logged in.
	 * 
	 * @return true when logged in, otherwise false.
	 */
	public final boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Clear credentials.
	 */
	public final void reset() {
		// Access token and secret become empty strings, while session and refresh tokens become
		// null. The consumer key and secret stay unchanged.
		saveCredentials("", "");
		sessionToken = null;
		refreshToken = null;
		loggedIn = false;
	}

	public final void clear() {
		reset();
	}

	/**
	 * Protected in a final class, so only this package can construct one. createInstance is the
	 * path that also makes it current.
	 */
	protected UserManager() {

	}

	private static UserManager instance;

	private String sessionToken;
	private String refreshToken;
	/**
	 * Created with the instance and never replaced.
	 */
	private OAuthCredentials storage = new OAuthCredentials();
	private boolean loggedIn = false;
	private String responseId;
	private String userId;
	private String userIdHash;
	private boolean nicknameRegistered = false;
}
