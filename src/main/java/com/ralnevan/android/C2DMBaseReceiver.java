/*
 * Handles C2DM broadcasts. A registration result is stored in shared preferences and announced
 * through a local broadcast. An incoming message goes to the listener while an activity is
 * current, and otherwise becomes a status-bar notification. A client set with setClient gets the
 * first chance at both kinds of intent, and it may adjust each notification built here just before
 * it is posted. buildPayload turns the intent extras into a RemoteNotificationPayload, which
 * showNotification renders either with the standard layout or with a custom RemoteViews layout
 * whose resources are looked up by name. context, listener and client are static, so all receiver
 * instances share them.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.ralnevan.android.social.common.RemoteNotification$RemoteNotificationClient;
import com.ralnevan.android.social.common.RemoteNotification$RemoteNotificationListener;
import com.ralnevan.android.social.common.RemoteNotificationPayload;

import com.ralnevan.android.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMBaseReceiver extends BroadcastReceiver {
    /**
     * Set on each onReceive; getStoredRegistrationId reads preferences through it and returns ""
     * while it is still null.
     */
    private static Context context = null;

    private static RemoteNotification$RemoteNotificationListener listener = null;

    private static RemoteNotification$RemoteNotificationClient client = null;

    /**
     * Blocking network fetch: it runs on a thread of its own, which the caller waits for, since the
     * main thread (onReceive's) may not use the network. Any failure returns null so callers fall
     * back to the app icon.
     */
    private static Bitmap loadBitmap(final String url) {
        // A one-element array lets the worker thread hand back its result; join makes the thread's
        // write visible here.
        final Bitmap[] bitmap = new Bitmap[1];
        Thread fetch = new Thread(new Runnable() {
            public void run() {
                try {
                    URL conn = new URL(url);
                    HttpURLConnection httpCon = (HttpURLConnection) conn.openConnection();
                    httpCon.setDoInput(true);
                    httpCon.connect();
                    InputStream input = httpCon.getInputStream();
                    bitmap[0] = BitmapFactory.decodeStream(input);
                } catch (MalformedURLException e) {
                    Logger.error("C2DMBaseReceiver", "Image URL is malformed: " + url);
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.error("C2DMBaseReceiver", "Image not found at URL: " + url);
                    e.printStackTrace();
                }
            }
        });
        fetch.start();
        try {
            // If the wait is interrupted, whatever is in bitmap[0] is returned, possibly null.
            fetch.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return bitmap[0];
    }

    /**
     * Missing extras get defaults: style "normal", extras "{}", and "" for the rest. Extras arrive
     * as a JSON string and are flattened to string values. For example, {"id":5,"tag":"a"} gives
     * id -> "5" and tag -> "a". Text that does not parse leaves the map empty.
     */
    public static RemoteNotificationPayload buildPayload(Intent intent) {
        Bundle intentExtras = intent.getExtras();
        String message = getStringOr(intentExtras, "message", "");
        String style = getStringOr(intentExtras, "style", "normal");
        String sound = getStringOr(intentExtras, "sound", "");
        String collapseKey = getStringOr(intentExtras, "collapseKey", "");
        String iconUrl = getStringOr(intentExtras, "iconUrl", "");
        String extras = getStringOr(intentExtras, "extras", "{}");

        Map extrasMap = new HashMap();
        RemoteNotificationPayload payload = new RemoteNotificationPayload(message);
        payload.setStyle(style);
        payload.setCollapseKey(collapseKey);
        payload.setIconUrl(iconUrl);
        payload.setSound(sound);

        try {
            JSONObject extrasJson = new JSONObject(extras);
            Iterator iterator = extrasJson.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = extrasJson.optString(key);
                if (value != null) {
                    extrasMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.setExtras(extrasMap);
        return payload;
    }

    /**
     * Action of the local broadcast sent after a registration is stored, built from this class's
     * canonical name plus ".Result".
     */
    public static String getResultAction() {
        return C2DMBaseReceiver.class.getCanonicalName() + ".Result";
    }

    private static String getStringOr(Bundle bundle, String key, String defVal) {
        String val = bundle.getString(key);
        if (val != null) {
            return val;
        }
        return defVal;
    }

    /**
     * The app label falls back to "" if the lookup throws. The icon is the drawable named "icon",
     * else "app_icon"; when neither exists (id 0), no notification is posted.
     */
    public static void showNotification(Context context, Intent intent) {
        CharSequence appName = "";
        try {
            if (context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0) != null) {
                appName = context.getPackageManager().getApplicationLabel(
                        context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RemoteNotificationPayload payload = buildPayload(intent);
        String tickerText = payload.getMessage();
        CharSequence contentText = payload.getMessage();
        int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        if (icon == 0)
            icon = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
        if (icon > 0) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification c2dmNotification = new Notification(icon, tickerText,
                    System.currentTimeMillis());
            Intent notificationIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            // The launch intent carries the message and the extras re-encoded as a JSON string,
            // the same shape that buildPayload reads.
            notificationIntent.putExtra("message", payload.getMessage());
            Map extras = payload.getExtras();
            try {
                JSONObject extrasJson = new JSONObject();
                for (Object key : extras.keySet()) {
                    extrasJson.put((String) key, extras.get(key));
                }
                notificationIntent.putExtra("extras", extrasJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The current time, truncated to int, is used as the request code, so notifications
            // posted at different milliseconds get separate PendingIntents. Otherwise
            // FLAG_UPDATE_CURRENT would rewrite the extras of an earlier one.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // No default sound, vibration or lights.
            c2dmNotification.defaults = 0;
            int imgResourceId = context.getResources().getIdentifier("notification_image", "id",
                    context.getPackageName());
            int titleResourceId = context.getResources().getIdentifier("notification_title", "id",
                    context.getPackageName());
            int textResourceId = context.getResources().getIdentifier("notification_text", "id",
                    context.getPackageName());
            int timeResourceId = context.getResources().getIdentifier("notification_time", "id",
                    context.getPackageName());
            int contentViewResourceId = 0;
            CharSequence time = "";
            // Style "largeIcon" uses the default date-and-time format. Other styles show a US time
            // such as "3:07 PM".
            if ("largeIcon".equals(payload.getStyle())) {
                contentViewResourceId = context.getResources().getIdentifier("notification_largeicon",
                        "layout", context.getPackageName());
                time = DateFormat.getInstance().format(new Date());
            } else {
                contentViewResourceId = context.getResources().getIdentifier("notification_normal",
                        "layout", context.getPackageName());
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
                time = sdf.format(new Date(System.currentTimeMillis()));
            }

            // The standard layout is used below API 9, when any of the five looked-up resources is
            // missing, or when there is no icon URL and the style is not largeIcon. For example,
            // style "normal" with an empty iconUrl gets the standard layout, while the same style
            // with an iconUrl gets notification_normal with the downloaded image.
            if ((Build.VERSION.SDK_INT < 9)
                    || (contentViewResourceId <= 0)
                    || (imgResourceId <= 0)
                    || (titleResourceId <= 0)
                    || (textResourceId <= 0)
                    || (timeResourceId <= 0)
                    || ((payload.getIconUrl() == null || payload.getIconUrl().length() <= 0) && !"largeIcon"
                            .equals(payload.getStyle()))) {
                c2dmNotification.setLatestEventInfo(context, appName, contentText, contentIntent);
            } else {
                RemoteViews rv = new RemoteViews(context.getPackageName(),
                        contentViewResourceId);
                // Without a URL, and when the download fails, the image view shows the app icon.
                if (payload.getIconUrl() == null || payload.getIconUrl().length() == 0) {
                    rv.setImageViewResource(imgResourceId, icon);
                } else {
                    Bitmap bitmap = loadBitmap(payload.getIconUrl());
                    if (bitmap != null) {
                        rv.setImageViewBitmap(imgResourceId, bitmap);
                    } else {
                        Logger.error("C2DMBaseReceiver", "Invalid icon URL: " + payload.getIconUrl());
                        rv.setImageViewResource(imgResourceId, icon);
                    }
                }

                rv.setTextViewText(titleResourceId, appName);
                rv.setTextViewText(textResourceId, contentText);
                rv.setTextViewText(timeResourceId, time);
                c2dmNotification.contentView = rv;
            }
            // The notification is removed when tapped.
            c2dmNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            c2dmNotification.contentIntent = contentIntent;
            // The client runs after every field is set, so its changes take precedence.
            if (client != null) {
                client.tweakNotification(c2dmNotification, context, intent);
                Logger.verbose("C2DMBaseReceiver",
                        "RemoteNotificationClient.tweakNotification is invoked:" + c2dmNotification
                                + ":" + client + ":" + context + ":" + intent);
            }
            // The collapse key is the tag and the id is fixed at 1. A later notification with the
            // same collapse key replaces the earlier one, while different keys stay side by side.
            notificationManager.notify(payload.getCollapseKey(), 1, c2dmNotification);
        }
    }

    public static void setClient(RemoteNotification$RemoteNotificationClient client) {
        C2DMBaseReceiver.client = client;
    }

    public static void setListener(RemoteNotification$RemoteNotificationListener listener) {
        C2DMBaseReceiver.listener = listener;
    }

    public static String getStoredRegistrationId() {
        String regId = "";
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences(
                    "com.google.android.c2dm", Context.MODE_PRIVATE);
            regId = prefs.getString("dm_registration", "");
            if (regId.length() > 0) {
                Logger.verbose("C2DMBaseReceiver", "Got stored C2DM registration key.");
            } else {
                Logger.verbose("C2DMBaseReceiver", "No stored C2DM registration key to be recovered.");
            }
        } else {
            Logger.verbose("C2DMBaseReceiver", "Context == null");
        }
        return regId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("C2DMBaseReceiver", "Received Intent: " + intent.toString());
        this.context = context;
        // For both actions, a client returning true from its handler skips the default handling
        // below.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            if (client != null && client.handleRegistration(context, intent)) {
                Logger.verbose("C2DMBaseReceiver",
                        "RemoteNotificationClient.handleRegistration is invoked and returns true:"
                        + client + ":" + context + ":" + intent);
            } else {
                String registrationId = intent.getStringExtra("registration_id");
                // Checked in order: error, then unregistered, then a registration id. Only the
                // last case stores anything.
                if (intent.getStringExtra("error") != null) {
                    Logger.error("C2DMBaseReceiver",
                            "Error on registration:" + intent.getStringExtra("error"));
                } else if (intent.getStringExtra("unregistered") != null) {
                    Logger.verbose("C2DMBaseReceiver", "Unregistered.");
                } else if (registrationId != null) {
                    SharedPreferences prefs = context.getSharedPreferences(
                            "com.google.android.c2dm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("dm_registration", registrationId);
                    // commit writes synchronously, before the broadcast is sent, so a receiver
                    // that then calls getStoredRegistrationId reads the new id.
                    editor.commit();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent(getResultAction()).putExtra("event_type", "REGISTRATION"));
                    Logger.verbose("C2DMBaseReceiver", "C2DM registration key set");
                    Logger.debug("C2DMBaseReceiver", "Registration ID set: " + registrationId);
                }
            }
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            if (client != null && client.handleMessage(context, intent)) {
                Logger.verbose("C2DMBaseReceiver",
                        "RemoteNotificationClient.handleMessage is invoked and returns true:"
                        + client + ":" + context + ":" + intent);
            } else {
                String messageType = (String) intent.getExtras().get("message_type");
                // Notices of deleted messages are ignored.
                if (messageType != null && messageType.equals("deleted_messages")) {

                } else {
                    Activity activity = (Activity) Ralnevan.getCurrentActivity();
                    // With no current activity, a notification is posted. Otherwise the intent
                    // goes only to the listener, and nothing happens when no listener is set.
                    if (activity == null) {
                        showNotification(context, intent);
                    } else {
                        if (listener != null) {
                            listener.handleReceive(context, intent);
                        }
                    }
                }
            }
        }
    }
}
