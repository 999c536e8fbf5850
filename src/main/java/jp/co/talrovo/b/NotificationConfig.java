/*
 * Immutable trio set once at construction, where iconResId is an Android resource id.
 */
package jp.co.talrovo.b;

/** Title, icon and text of the notifications the app posts. */
public class NotificationConfig {
	public final String title;
	public final int iconResId;
	public final String text;

	public NotificationConfig(String title, int iconResId, String text) {
		this.title = title;
		this.iconResId = iconResId;
		this.text = text;
	}
}
