/*
 * Thin static pass-throughs to Notification.Builder and Notification.Action.Builder methods that
 * exist from API 20. Each returns what the platform method returns, so calls chain. Callers must
 * check the API level before reaching them.
 */
package compat;

import android.app.Notification;
import android.os.Bundle;

/**
 * Notification.Builder and Notification.Action.Builder calls added in API 20.
 */
public final class BuilderApi20 {

	/**
	 * The platform merges the bundle into the action's existing extras rather than replacing them.
	 */
	public static Notification.Action.Builder addExtras(Notification.Action.Builder builder, Bundle extras) {
		return builder.addExtras(extras);
	}

	public static Notification.Builder addAction(Notification.Builder builder, Notification.Action action) {
		return builder.addAction(action);
	}

	public static Notification.Action buildAction(Notification.Action.Builder builder) {
		return builder.build();
	}

	public static Notification.Builder setLocalOnly(Notification.Builder builder, boolean localOnly) {
		return builder.setLocalOnly(localOnly);
	}

	public static Notification.Builder setGroup(Notification.Builder builder, String groupKey) {
		return builder.setGroup(groupKey);
	}

	public static Notification.Builder setSortKey(Notification.Builder builder, String sortKey) {
		return builder.setSortKey(sortKey);
	}

	/**
	 * Marks this notification as the summary of the group named through setGroup.
	 */
	public static Notification.Builder setGroupSummary(Notification.Builder builder, boolean isGroupSummary) {
		return builder.setGroupSummary(isGroupSummary);
	}

}
