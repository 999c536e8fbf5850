/*
 * Holds the controller for a push-token update; its static method logs update errors.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.utils.Logger;

public final class UpdateTokenCallback {

  public UpdateTokenCallback(JPLoginController loginController) {
	  this.controller = loginController;
  }

  final JPLoginController controller;

  public static void reportTokenUpdateError(com.ralnevan.android.Error error) {
      Logger.error( "RemoteNotificationOnUpdateTokenComplete", error.toString() );
  }
}
