/*
 * Pass-through to the API 28 action builder's setSemanticAction, chaining; call it only after an
 * API level check.
 */
package compat;

import android.app.Notification;

/**
 * Notification.Action.Builder calls added in API 28.
 */
public final class BuilderApi28 {

	public static Notification.Action.Builder setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
		return builder.setSemanticAction(semanticAction);
	}

}
