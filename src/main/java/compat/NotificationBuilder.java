/*
 * Plain mutable notification state with no building logic of its own. The constructor stamps a
 * fresh Notification with the current time and turns showWhen and system contextual actions on. It
 * also gives every list an empty instance, so callers can add to them at once.
 */
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The state of a notification being built, read by ProgressNotifier each time it posts.
 */
public final class NotificationBuilder {

	// The platform's limit for a notification's texts.
	private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

	public Context context;
	public String channelId;
	// Holds the values with no field of their own: icon, flags, defaults, sound and the like.
	public Notification notification;
	public CharSequence contentTitle;
	public CharSequence contentText;
	public CharSequence subText;
	public PendingIntent contentIntent;
	public int progressMax;
	public int progress;
	public boolean silent;
	public boolean showWhen;
	public Bundle extras;
	public ArrayList<NotificationAction> actions;
	public ArrayList<NotificationAction> invisibleActions;
	public ArrayList<String> people;
	public ArrayList<Object> personList;
	public boolean allowSystemGeneratedContextualActions;

	public NotificationBuilder(Context context, String channelId) {
		this.context = context;
		this.channelId = channelId;
		this.notification = new Notification();
		// Set once here, so the shown time is when this builder was made unless a caller changes
		// notification.when.
		this.notification.when = System.currentTimeMillis();
		this.showWhen = true;
		this.actions = new ArrayList<>();
		this.invisibleActions = new ArrayList<>();
		this.people = new ArrayList<>();
		this.personList = new ArrayList<>();
		this.allowSystemGeneratedContextualActions = true;
	}

	public static CharSequence limitLength(CharSequence text) {
		if (text == null) return null;
		// Texts over 5120 chars keep only their first 5120, e.g. 6000 chars become 5120; null and
		// shorter texts come back unchanged.
		if (text.length() > MAX_CHARSEQUENCE_LENGTH) return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
		return text;
	}

}
