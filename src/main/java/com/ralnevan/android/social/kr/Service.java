/*
 * Static entry points that open dashboard pages, documents and partial views, and show or hide a
 * community button. openPage builds a URL, pairs a fresh random response id with a DismissReceiver
 * and hands both to RalnevanDashboardActivity.start; the receiver later calls the listener only
 * for a broadcast carrying that same id. The friend request and share views instead push the
 * callback into CallbackRegistry and pass only its integer id, with their data, to
 * PartialViewController. When starting a page or view throws, each method calls its callback at
 * once, so a non-null callback still gets a dismissal.
 */
package com.ralnevan.android.social.kr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.JPBadgeManager;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.ui.PartialViewController$PartialViewType;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class Service {
    public enum Gravity {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    public enum DocumentType {
        AGREEMENT, CONTACT, SMS_VERIFICATION
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface OnDialogComplete extends DismissListener {
        @Override
        void onDismiss();
    }

    public interface OnFriendRequestComplete extends com.ralnevan.android.social.jp.Service.ListDismissListener {
        @Override
        void onDismiss(ArrayList list);
    }

    public interface OnShareMessageComplete extends com.ralnevan.android.social.jp.Service.DismissListener {
        @Override
        void onDismiss();
    }

    /**
     * Matches broadcasts by the "response_id" extra: an intent whose id differs from the one given
     * at construction, or which has no such extra, is ignored, so each open page only notifies its
     * own listener.
     */
    static final class DismissReceiver extends BroadcastReceiver {
        final String responseId;
        final DismissListener listener;

        DismissReceiver(String responseId, DismissListener listener) {
            this.responseId = responseId;
            this.listener = listener;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String recievedId = intent.getStringExtra("response_id");
            if (responseId.equals(recievedId)) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }
    }

    /**
     * Opens a page in the dashboard. With absolute set, the resource is appended to the base URL as is; otherwise
     * it is passed through the redirect page together with the app id.
     */
    public static void openPage(String resource, boolean absolute, DismissListener listener) {
        try {
            // A random UUID per call keeps the ids of concurrently opened pages distinct; the same
            // id goes to both the receiver and the activity.
            String responseId = UUID.randomUUID().toString();
            DismissReceiver receiver = new DismissReceiver(responseId, listener);
            String apiKey = Platform.getInstance().getAppId();
            Intent intent = new Intent();
            String url;
            // Absolute resources are appended to the base URL unencoded; relative ones are
            // URL-encoded into the redirect query, e.g. "/a b" becomes
            // "/_sdk_page_redirect?path=%2Fa+b&app_id=" followed by the app id.
            if (absolute) {
                url = ServerConfig.getInstance().getBaseUrl() + resource;
            } else {
                url = ServerConfig.getInstance().getBaseUrl() + "/_sdk_page_redirect?path="
                        + URLEncoder.encode(resource, "UTF-8") + "&app_id=" + apiKey;
            }
            RalnevanDashboardActivity.start(responseId, url, receiver);
        } catch (SDKException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDismiss();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public static void openDocument(String resource, OnDialogComplete callback) {
        openPage(resource, false, callback);
    }

    /**
     * Each document type maps to a fixed path that goes through the redirect form of openPage; a
     * type outside the switch is only logged, and the callback is not called for it.
     */
    public static void openDocument(DocumentType type, OnDialogComplete callback) {
        String url;
        switch (type) {
            case AGREEMENT:
                url = "/thisgame/agreement";
                break;
            case CONTACT:
                url = "/thisgame/inquiry";
                break;
            case SMS_VERIFICATION:
                url = "/thisgame/user_verification";
                break;
            default:
                Logger.d("KR::Service", "unknown documemnt type:" + type);
                return;
        }
        openDocument(url, callback);
    }

    public static void openFriendRequestSender(ArrayList userIds,
                                               final OnFriendRequestComplete callback) {
        // The registry keeps the callback and returns an integer id; only that id travels to the
        // partial view along with the data map.
        int callbackId = CallbackRegistry.getInstance().push(callback);
        PartialViewController pv = PartialViewController.getInstance();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("userIds", userIds);
        try {
            pv.show(PartialViewController$PartialViewType.FriendRequestSender, callbackId, data);
        } catch (SDKException e) {
            e.printStackTrace();
            // On failure the callback receives an empty list, the same shape a successful
            // dismissal passes, so callers need no separate error path.
            if (callback != null) {
                callback.onDismiss(new ArrayList<String>());
            }
        }
    }

    public static void shareMessage(String message, String title, String url,
                                    final OnShareMessageComplete callback) {
        // Same pattern as the friend request sender: register the callback, pass its id, and on
        // failure call onDismiss directly.
        int callbackId = CallbackRegistry.getInstance().push(callback);
        PartialViewController pv = PartialViewController.getInstance();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("message", message);
        data.put("title", title);
        // The url argument is stored under "pictureUrl", not "url", in the data given to the view.
        data.put("pictureUrl", url);
        try {
            pv.show(PartialViewController$PartialViewType.ShareMessage, callbackId, data);
        } catch (SDKException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }

    public static void showCommunityButton(Activity activity, Gravity g, String url) {
        // TOP_LEFT is the starting value, so the switch needs no TOP_LEFT case; the other three
        // values are mapped one to one onto CommunityButton's gravities.
        CommunityButton.Gravity aGravity = CommunityButton.Gravity.TOP_LEFT;
        switch (g) {
            case BOTTOM_LEFT:
                aGravity = CommunityButton.Gravity.BOTTOM_LEFT;
                break;
            case BOTTOM_RIGHT:
                aGravity = CommunityButton.Gravity.BOTTOM_RIGHT;
                break;
            case TOP_RIGHT:
                aGravity = CommunityButton.Gravity.TOP_RIGHT;
                break;
        }
        JPBadgeManager.getInstance().showCommunityButton(activity, aGravity, url);
    }

    public static void hideCommunityButton() {
        JPBadgeManager.getInstance().hideCommunityButton();
    }

}
