/*
 * Pass-throughs for API 29 notification and action builder methods, each chaining the platform
 * builder; call them only after an API level check.
 */
package compat;

import android.app.Notification;

/**
 * Notification.Builder and Notification.Action.Builder calls added in API 29.
 */
public final class BuilderApi29 {

	public static Notification.Action.Builder setContextual(Notification.Action.Builder builder, boolean isContextual) {
		return builder.setContextual(isContextual);
	}

	/**
	 * Passing false stops the system adding its own suggested actions, such as smart replies, to
	 * this notification.
	 */
	public static Notification.Builder setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed) {
		return builder.setAllowSystemGeneratedContextualActions(allowed);
	}

	public static Notification.Builder setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata data) {
		return builder.setBubbleMetadata(data);
	}

}
