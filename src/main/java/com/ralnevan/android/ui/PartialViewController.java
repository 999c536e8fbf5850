/*
 * Lazily created singleton that keeps at most one partial-view web dialog: show dismisses any open
 * dialog, builds a new one of the requested type on the current activity, and loads a URL
 * assembled from the type and its parameter map. The responseId is passed to each dialog as its
 * id, which its listeners use as the callback registry key.
 */
package com.ralnevan.android.ui;

import android.text.TextUtils;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.Ralnevan.TargetUserGrade;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PartialViewController
{
  private static PartialViewController _instance = null;
  private PartialViewDialog _dialog;

  private PartialViewController()
  {
    this._dialog = null;
  }

  public static PartialViewController getInstance()
  {
    if (_instance == null)
    {
      _instance = new PartialViewController();
    }
    return _instance;
  }

  public final void show(PartialViewController$PartialViewType partialType, int responseId, HashMap params) throws SDKException {
    // Dismissing the open dialog also runs its dismiss listener, so its callback fires before the
    // new dialog replaces it.
    if ((this._dialog != null) && (this._dialog.isShowing()))
    {
      this._dialog.dismiss();
    }

    // A null partialType throws NullPointerException here instead of reaching default.
    switch (partialType) {
    case ShareMessage:
      this._dialog = new ShareMessageDialog(ActivityStorage.getInstance().getCurrentActivity(), responseId);
      break;
    case FriendRequestSender:
      this._dialog = new FriendRequestSenderDialog(ActivityStorage.getInstance().getCurrentActivity(), responseId);
      break;
    case UpgradeUser:
      this._dialog = new UpgradeUserDialog(ActivityStorage.getInstance().getCurrentActivity(), responseId);
      break;
    case PlayerInviter:
      this._dialog = new PlayerInviterDialog(ActivityStorage.getInstance().getCurrentActivity(), responseId);
      break;
    default:
      Logger.debug("PartialViewController", "Invalid PartialViewType");
      this._dialog = null;
    }

    if (this._dialog == null) {
      Logger.debug("PartialViewController", "Failed to create partial view dialog");

      return;
    }

    LoadOptions options = new LoadOptions();
    options.showIndicator = true;
    options.cancelable = true;
    options.fullScreen = false;

    // The URL is loaded as built, even when parameters ended up empty, such as a friend request
    // URL ending in user_ids=.
    this._dialog.showUrl(buildUrl(partialType, params), options);
  }

  public final boolean isShowing()
  {
    return (this._dialog != null) && (this._dialog.isShowing());
  }

  public final void dismiss()
  {
    // The reference is cleared only when a dialog was showing; one built but not showing stays
    // held.
    if (isShowing()) {
      this._dialog.dismiss();
      this._dialog = null;
    }
  }

  // Splits comma-separated ID strings into single trimmed IDs, skipping blank ones.
  private static List parseUserIds(List strings) {
    List parsedIds = new ArrayList();

    if (strings != null) {
      for (Object item : strings) { String userIds = (String)item;
        if (userIds != null) {
          String[] split = userIds.split(",");
          for (String id : split) {
            // Only spaces count as blank: [" a, b", ",c"] gives [a, b, c], but a tab-only piece is
            // kept and trimmed to an empty string; null list entries are skipped.
            if (id.replaceAll(" ", "").isEmpty())
            {
              continue;
            }
            parsedIds.add(id.trim());
          }
        }
      }
    }

    return parsedIds;
  }

  /**
   * Returns null if UTF-8 is reported unsupported; the exception is printed, not thrown.
   */
  private static String urlEncode(String str) {
    String encoded = null;
    try {
      encoded = URLEncoder.encode(str, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return encoded;
  }

  /**
   * Every known type reads params with get, so params must be non-null for all four.
   */
  private static String buildUrl(PartialViewController$PartialViewType partialType, HashMap params) throws SDKException
  {
    String url = null;
    switch (partialType) {
    case ShareMessage:
      url = ServerConfig.getInstance().getWebUrl() + "/_pf_share_message";

      // Missing values give empty parameters; only a message of Hi yields
      // ?img_path=&title=&message=Hi.
      String imageUrl = (String)params.get("pictureUrl");
      String message = (String)params.get("message");
      String title = (String)params.get("title");
      // If encoding throws, url keeps the bare path with no query.
      try
      {
        url = url + "?img_path=" + (imageUrl != null ? URLEncoder.encode(imageUrl, "UTF-8") : "")
            + "&title=" + (title != null ? URLEncoder.encode(title, "UTF-8") : "")
            + "&message=" + (message != null ? URLEncoder.encode(message, "UTF-8") : "");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      break;
    case FriendRequestSender:
      url = ServerConfig.getInstance().getWebUrl() + "/_pf_friend_request_sender?user_ids=";
      // The map value must be a List of strings, each possibly holding several comma-separated
      // IDs.
      List userIds = parseUserIds((List)params.get("userIds"));

      // With no IDs the URL still ends in user_ids= and is returned.
      if ((userIds == null) || (userIds.size() <= 0)) {
        Logger.warn("PartialViewController", "No user IDs set");

        break;
      }
      String userIdsString = "";
      // Rejoins with commas, so [a, b, c] gives "a,b,c"; encoding the whole string then turns each
      // comma into %2C.
      for (int i = 0; i < userIds.size() - 1; i++) {
        userIdsString = userIdsString + (String)userIds.get(i) + ",";
      }
      userIdsString = userIdsString + (String)userIds.get(userIds.size() - 1);
      try {
        url = url + URLEncoder.encode(userIdsString, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      break;
    case UpgradeUser:
      url = ServerConfig.getInstance().getUpgradeUrl() + "/_quick_upgrade_sdk_pf?grade=";

      // grade= takes targetGrade.toString(), while specified_grade takes the mapped code below.
      TargetUserGrade targetGrade = (TargetUserGrade)params.get("targetGrade");

      if (targetGrade != null) {
        String specifiedGrade = "";

        // GRADE3 maps to 3, DEFAULT to none; a grade with no case leaves specified_grade empty.
        switch (targetGrade) {
        case DEFAULT:
          specifiedGrade = "none";
          break;
        case GRADE2:
          specifiedGrade = "2";
          break;
        case GRADE3:
          specifiedGrade = "3";
        }

        url = url + targetGrade.toString() + "&specified_grade=" + specifiedGrade;
      }
      else {
        // Without a grade the URL ends in grade= and is still returned.
        Logger.error("PartialViewController", "Target user grade is empty");
      }
      break;
    case PlayerInviter:
      url = ServerConfig.getInstance().getWebUrl() + "/_player_inviter?app_id=";
      url = url + Platform.getInstance().getAppId();

      String invitationText = (String)params.get("defaultMessage");
      String invitationPictureUrl = (String)params.get("invitationPictureUrl");

      // Content and image are added only when non-empty; a null from urlEncode would be appended
      // as the text null.
      if (!TextUtils.isEmpty(invitationText)) {
        url = url + "&content=";
        url = url + urlEncode(invitationText);
      }

      if (!TextUtils.isEmpty(invitationPictureUrl)) {
        url = url + "&image_url=";
        url = url + urlEncode(invitationPictureUrl);
      }
      url = url + "&_CODE=";
      // Appends a fixed character, percent-encoded as UTF-8.
      url = url + urlEncode("あ");
      url = url + "&emoji=1";

      break;
    default:
      Logger.debug("PartialViewController", "Invalid PartialViewType");
    }

    Logger.verbose("PartialViewController", "URL: " + url);
    return url;
  }
}
