/*
 * Pass-throughs for API 24 notification and action builder methods, returning the builder for
 * chaining; call them only after an API level check.
 */
package compat;

import android.app.Notification;

/**
 * Notification.Builder and Notification.Action.Builder calls added in API 24.
 */
public final class BuilderApi24 {

	public static Notification.Action.Builder setAllowGeneratedReplies(Notification.Action.Builder builder, boolean allowGeneratedReplies) {
		return builder.setAllowGeneratedReplies(allowGeneratedReplies);
	}

	/**
	 * Lines of earlier replies shown with the notification.
	 */
	public static Notification.Builder setRemoteInputHistory(Notification.Builder builder, CharSequence[] text) {
		return builder.setRemoteInputHistory(text);
	}

}
