/*
 * Exposes the drawable resource id for the notification's fallback small icon.
 */
package jp.co.talrovo.vaanigemalib;

/**
 * ダウンロード中の通知で使う既定のアイコン
 */
public final class NotificationIconIds {
	public static final int __vamarketlib__dl_notification = R.drawable.__vamarketlib__dl_notification;
}
