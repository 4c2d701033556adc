/*
 * Plain mutable holder for one notification action button; the constructor sets icon, title and
 * intent and leaves both flags false.
 */
package compat;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/**
 * An action button of a notification.
 */
public final class NotificationAction {

	public IconCompat icon;
	public CharSequence title;
	public PendingIntent actionIntent;
	// May stay null; ProgressNotifier then starts from an empty bundle.
	public Bundle extras;
	public boolean allowGeneratedReplies;
	public boolean showsUserInterface;

	public NotificationAction(IconCompat icon, CharSequence title, PendingIntent actionIntent) {
		this.icon = icon;
		this.title = title;
		this.actionIntent = actionIntent;
	}

}
