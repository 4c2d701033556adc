/*
 * Pass-throughs for API 23, where platform Icon objects replace resource ids for large icons and
 * action buttons; call them only after an API level check.
 */
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;

/**
 * Notification.Builder and Notification.Action.Builder calls added in API 23.
 */
public final class BuilderApi23 {

	public static Notification.Builder setLargeIcon(Notification.Builder builder, Icon icon) {
		return builder.setLargeIcon(icon);
	}

	public static Notification.Action.Builder createActionBuilder(Icon icon, CharSequence title, PendingIntent intent) {
		return new Notification.Action.Builder(icon, title, intent);
	}

}
