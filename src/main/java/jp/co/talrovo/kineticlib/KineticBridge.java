/*
 * Facade the host activity calls for lifecycle events and SDK results. Nearly every method
 * forwards to the KineticEngine in kinetic, with onX mostly becoming notifyX. start builds a new
 * engine, passing the listener as both arguments, and initializes it from the saved state. destroy
 * tears the engine down and clears the field. Calling start again without destroy replaces the
 * engine without destroying the old one.
 */
package jp.co.talrovo.kineticlib;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;

import java.util.List;

/**
 * Every method except onLoginError, onLoginComplete, onLoginCancel and start requires start() to have
 * run and destroy() not to have run since; otherwise kinetic is null.
 */
public class KineticBridge {
  /**
   * Public and mutable: null before start and after destroy, and outside code may read or replace
   * it.
   */
  public KineticEngine kinetic = null;

  /**
   * Set once by the constructor; start hands it to the engine in both argument positions.
   */
  public GameSdk listener = null;

  public KineticBridge(final GameSdk sdk) {
    listener = sdk;
  }

  /**
   * Returns whatever dialog the engine builds for this id.
   */
  public Dialog createDialog(final int id, final Bundle args) {
    return kinetic.createDialog(id, args);
  }

  public void onStart() {
    kinetic.notifyStart();
  }

  public void prepareDialog(final int id, final Dialog dialog, final Bundle args) {
    kinetic.prepareDialog(id, dialog, args);
  }

  public void onLoginError(final int type, final String message) {
    if (kinetic != null) {
      kinetic.notifyLoginError(type, message);
    }
  }

  public void start(final Bundle savedInstanceState) {
    kinetic = new KineticEngine(listener, listener);
    // savedInstanceState is null on a fresh launch and is passed on unchanged.
    kinetic.initialize(savedInstanceState);
  }

  public void onTokenAuthorized(final String value) {
    kinetic.notifyAuthorized(value);
  }

  public void setCurrentUser(
      final String userId,
      final String nickName,
      final String userName,
      final String profileImageUrl,
      final int profileImageSize,
      final int sex,
      final String birthday,
      final String age,
      final int level,
      final String joinedAt,
      final String pref,
      final String lastLoginAt,
      final int profileScore,
      final int notifierUnread,
      final int addrImportScore
      ) {
    // The argument order must match notifyCurrentUserSuccess exactly; many neighbouring parameters
    // are Strings or ints, so a swap still compiles.
    kinetic.notifyCurrentUserSuccess(userId, nickName, userName, profileImageUrl, profileImageSize, sex, birthday, age, level, joinedAt, pref, lastLoginAt, profileScore, notifierUnread, addrImportScore);
  }

  /**
   * The raw List goes to the engine unchanged.
   */
  public void onFriendsInvited(final List items) {
    kinetic.notifyFriendsInvited(items);
  }

  public void onRemoteNotificationState(final boolean enabled) {
    kinetic.notifyRemoteNotificationState(enabled);
  }

  public boolean createOptionsMenu(final Menu menu) {
    // The boolean is returned to the Activity, where true lets the options menu show.
    return kinetic.notifyCreateOptionsMenu(menu);
  }

  public void resume() {
    kinetic.resume();
  }

  public void onAuthError(final int type, final String message) {
    kinetic.notifyAuthError(type, message);
  }

  public void onPause() {
    kinetic.pause();
  }

  /**
   * User-fetch failures go to notifyCurrentUserError, which pairs with setCurrentUser's success
   * path.
   */
  public void onGetUserError(final int type, final String message) {
    kinetic.notifyCurrentUserError(type, message);
  }

  public void onStop() {
    kinetic.stop();
  }

  public void onDebitError(final int type, final String message) {
    kinetic.notifyDebitError(type, message);
  }

  public void destroy() {
    // The engine is torn down before the field is cleared; a second destroy throws
    // NullPointerException because kinetic is then null.
    kinetic.destroy();
    kinetic = null;
  }

  public void onRemoteError(final int type, final String message) {
    // A set failure maps to notifySetRemoteNotificationError, while onGetRemoteError below maps to
    // the get variant.
    kinetic.notifySetRemoteNotificationError(type, message);
  }

  public void onBackPressed() {
    kinetic.onBackPressed();
  }

  public void onGetRemoteError(final int type, final String message) {
    kinetic.notifyGetRemoteNotificationError(type, message);
  }

  public void onLowMemory() {
    kinetic.lowMemory();
  }

  public void onLoginComplete() {
    // With no engine, before start or after destroy, the login result is dropped silently.
    if (kinetic != null) {
      kinetic.notifyLoginComplete();
    }
  }

  public void onLoginCancel() {
    if (kinetic != null) {
      kinetic.notifyLoginCancel();
    }
  }

  public void logoutAndClearCookies() {
    kinetic.logoutAndClearCookies();
  }

  public void onLogoutCancel() {
    kinetic.notifyLogoutCancel();
  }

  public void onLegalDismissed() {
    kinetic.notifyLegalDismissed();
  }

  public void onAgreementDismissed() {
    kinetic.notifyAgreementDismissed();
  }

  public void onContactDismissed() {
    kinetic.notifyContactDismissed();
  }

  public void onProfileDismissed() {
    kinetic.notifyProfileDismissed();
  }

  public void onFriendPickerDismissed() {
    kinetic.notifyFriendPickerDismissed();
  }

  public void onPortalDismissed() {
    kinetic.notifyPortalDismissed();
  }

  public void onDebitContinued() {
    kinetic.notifyDebitContinued();
  }

  public void onDebitCancelled() {
    kinetic.notifyDebitCancelled();
  }

  public void onRemoteNotificationSet() {
    kinetic.notifyRemoteNotificationSet();
  }
}
