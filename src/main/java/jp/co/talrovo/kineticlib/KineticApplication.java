/*
 * Sets up the shared CodecUtils when the application starts. It sets the user agent, then calls
 * init with request code REQUEST_CODE_BASE plus 10000. A notification config is passed only when
 * notifications are enabled, otherwise null.
 */
package jp.co.talrovo.kineticlib;

import android.app.Application;

public class KineticApplication extends Application {
	@Override
	public void onCreate() {
		jp.co.talrovo.util.CodecUtils.userAgent = SdkConfig.USER_AGENT;

		if (SdkConfig.NOTIFICATION_ENABLED) {
			jp.co.talrovo.util.CodecUtils.init(
					this.getApplicationContext(),
					SdkConfig.REQUEST_CODE_BASE +10000,
					new jp.co.talrovo.b.NotificationConfig(
							SdkConfig.NOTIFICATION_TITLE,
							SdkConfig.ICON_RESOURCE_ID,
							SdkConfig.NOTIFICATION_TEXT));
		} else {
			jp.co.talrovo.util.CodecUtils.init(
					this.getApplicationContext(),
					SdkConfig.REQUEST_CODE_BASE +10000,null);
		}
	}
}
