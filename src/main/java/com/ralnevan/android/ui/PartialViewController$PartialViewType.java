/*
 * Selects the dialog class and URL PartialViewController builds.
 */
package com.ralnevan.android.ui;

public enum PartialViewController$PartialViewType
{
  FriendRequestSender, ShareMessage, UpgradeUser, PlayerInviter;
}
