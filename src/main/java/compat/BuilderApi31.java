/*
 * Pass-through to API 31's setAuthenticationRequired, which makes the action require an unlocked
 * device; check the API level first.
 */
package compat;

import android.app.Notification;

/**
 * Notification.Action.Builder calls added in API 31.
 */
public final class BuilderApi31 {

	public static Notification.Action.Builder setAuthenticationRequired(Notification.Action.Builder builder, boolean authenticationRequired) {
		return builder.setAuthenticationRequired(authenticationRequired);
	}

}
