/*
 * Shows a transfer's progress as an Android notification. The constructor makes the supplied
 * builder silent and alert-once. updateProgress throttles its callers and keeps a smoothed
 * bytes-per-second speed. It gets a remaining-time figure from estimateTimeLeft and, only when the
 * shown size or time left changes, rebuilds a platform Notification.Builder from the stored
 * builder's fields and posts it under notificationId. totalBytes must hold the full size before
 * updates begin. reset clears the speed and throttling state, and cancel, also run from finalize,
 * removes the notification at most once.
 */
package app.transfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Iterator;

import compat.BuilderApi20;
import compat.BuilderApi21;
import compat.BuilderApi23;
import compat.BuilderApi24;
import compat.BuilderApi26;
import compat.BuilderApi28;
import compat.BuilderApi29;
import compat.BuilderApi31;
import compat.NotificationAction;
import compat.NotificationBuilder;
import icons.IconConverter;

public final class ProgressNotifier {

	public final NotificationManager manager;
	public final NotificationBuilder notificationBuilder;
	public final int notificationId;
	/**
	 * Full transfer size in bytes; it is the divisor for the percentage and the base for the time
	 * left, and stays -1 until set.
	 */
	public long totalBytes;
	/**
	 * Appended after "/" in the content text, as in "1.50 MB/" followed by this value.
	 */
	public String name;
	/**
	 * Wall-clock milliseconds of the last posted update; 0 lets the first call pass the 800 ms
	 * gap.
	 */
	public long lastUpdate;
	/**
	 * This and lastTimeLeft hold the values last shown, so a call that changes neither posts
	 * nothing.
	 */
	public ByteSize lastSize;
	public long lastSampleTime;
	/**
	 * Byte count at lastSampleTime, the baseline for speed; -1 means no sample has been taken yet.
	 */
	public long lastBytes;
	/**
	 * Smoothed speed in bytes per second; -1 until the first measurement.
	 */
	public long speed;
	public TimeLeft lastTimeLeft;
	public boolean cancelled;

	public ProgressNotifier(NotificationManager manager, NotificationBuilder notificationBuilder, int notificationId) {
		this.manager = manager;
		notificationBuilder.contentText = NotificationBuilder.limitLength("0%");
		// Repeated updates do not alert again.
		notificationBuilder.notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notificationBuilder.notification.vibrate = new long[1];
		notificationBuilder.silent = true;
		this.notificationBuilder = notificationBuilder;
		this.notificationId = notificationId;
		this.totalBytes = -1;
		this.name = "";
		this.lastUpdate = 0;
		this.lastSize = null;
		this.lastSampleTime = 0;
		this.lastBytes = -1;
		this.speed = -1;
		this.lastTimeLeft = null;
		this.cancelled = false;
	}

	public void cancel() {
		synchronized (this) {
			// The flag is checked and set under the lock, so only the first call reaches
			// manager.cancel; the manager call itself runs outside the lock.
			if (this.cancelled) return;
			this.cancelled = true;
		}
		try {
			if (this.manager != null) {
				this.manager.cancel(notificationId);
			}
		} catch (Exception ignore) {}
	}

	public void setName(String displayName) {
		NotificationBuilder notification = this.notificationBuilder;
		if (notification == null) return;
		try {
			int length = displayName.length();
			// A name over 32 characters keeps its first 20, then "...", then its last 9, which is
			// exactly 32; a null name throws inside the try and leaves the title unchanged.
			if (length > 32) displayName = displayName.substring(0, 20) + "..." + displayName.substring(length - 9);
			notification.contentTitle = NotificationBuilder.limitLength(displayName);
		} catch (Exception ignore) {}
	}

	public TimeLeft estimateTimeLeft(long bytesTransferred, long speed) {
		long bytesRemaining = this.totalBytes - bytesTransferred;
		long seconds = -1;
		// Below 500 B/s, or with speed -1 on the first sample, no estimate is made and the amount
		// is -1.
		if (speed >= 500) seconds = bytesRemaining / speed;
		if (seconds < 0) return new TimeLeft((short)-1, "sec");
		if (seconds < 60) return new TimeLeft((short)seconds, "sec");
		// Each unit rounds to the nearest whole: 100 s gives (100+30)/60 = 2 min, and 5400 s gives
		// (5400+1800)/3600 = 2 hours.
		if (seconds < 3600) return new TimeLeft((short)((seconds + 30) / 60), "min");
		if (seconds < 86400) return new TimeLeft((short)((seconds + 1800) / 3600), "hour");
		if (seconds < 5184000) return new TimeLeft((short)((seconds + 43200) / 86400), "day");
		// 5184000 s is 60 days; longer estimates come back as amount -1, the same as a negative
		// remainder.
		return new TimeLeft((short)-1, "sec");
	}

	/**
	 * totalBytes, name and the builder are kept, so the next update takes a fresh speed baseline
	 * under the same title.
	 */
	public void reset() {
		this.lastUpdate = 0;
		this.lastSize = null;
		this.lastSampleTime = 0;
		this.lastBytes = -1;
		this.speed = -1;
		this.lastTimeLeft = null;
	}

	public void updateProgress(long bytesTransferred) {
		NotificationBuilder notification = this.notificationBuilder;
		try {
			long time = System.currentTimeMillis();
			// Posts at most about once a second: 800 ms must have passed since the last posted
			// update, and the clock must be in the first 200 ms of a second, so 12,150 ms passes
			// and 12,300 ms returns.
			if (time < this.lastUpdate + 800 || time % 1000 > 200) return;
			long calculatedSpeed = -1;
			// The first call after construction or reset only records the baseline, so its time
			// left is unknown.
			if (this.lastBytes < 0) {
				this.lastBytes = bytesTransferred;
				this.lastSampleTime = time;
			} else {
				long elapsed = time - this.lastSampleTime;
				// A shorter interval reuses the previous speed rather than dividing by a tiny
				// elapsed time.
				if (elapsed >= 400) {
					long currentSpeed = (bytesTransferred - this.lastBytes) * 1000L / elapsed;
					// The new sample weighs one quarter: a previous 1000 B/s and a sample of 2000
					// B/s give (2000+3000)/4 = 1250.
					this.speed = this.speed > 0 ? (currentSpeed + this.speed * 3) / 4 : currentSpeed;
					this.lastBytes = bytesTransferred;
					this.lastSampleTime = time;
				}
				calculatedSpeed = this.speed;
			}
			ByteSize transferredSize = new ByteSize(bytesTransferred);
			TimeLeft timeLeft = estimateTimeLeft(bytesTransferred, calculatedSpeed);
			// lastUpdate advances only when a notification is posted, so after an unchanged
			// display the next call can post at once.
			if (transferredSize.equals(this.lastSize) && timeLeft.equals(this.lastTimeLeft)) return;
			this.lastSize = transferredSize;
			this.lastTimeLeft = timeLeft;
			this.lastUpdate = time;
			// 250 of 1000 bytes gives 25; a totalBytes of 0 throws ArithmeticException, which the
			// catch below swallows, and nothing is posted.
			int progress = (int)((bytesTransferred * 100) / this.totalBytes);
			notification.progressMax = 100;
			notification.progress = progress;
			notification.contentText = NotificationBuilder.limitLength(transferredSize + "/" + this.name);
			if (timeLeft.amount >= 0) notification.subText = NotificationBuilder.limitLength(timeLeft + " left");
			// A fresh builder is made from the stored fields on each update, so changes made to
			// notificationBuilder between calls show in the next post.
			Notification.Builder builder = BuilderApi26.createBuilder(notification.context, notification.channelId);
			Notification noti = notification.notification;
			builder.setWhen(noti.when).setSmallIcon(noti.icon, noti.iconLevel).setContent(noti.contentView).setTicker(noti.tickerText, null).setVibrate(noti.vibrate).setLights(noti.ledARGB, noti.ledOnMS, noti.ledOffMS).setOngoing((noti.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((noti.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((noti.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(noti.defaults).setContentTitle(notification.contentTitle).setContentText(notification.contentText).setContentInfo(null).setContentIntent(notification.contentIntent).setDeleteIntent(noti.deleteIntent).setFullScreenIntent(null, (noti.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(notification.progressMax, notification.progress, false);
			BuilderApi23.setLargeIcon(builder, null);
			builder.setSubText(notification.subText).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
			for (NotificationAction action : notification.actions) {
				IconCompat icon = action.icon;
				Notification.Action.Builder actionBuilder = BuilderApi23.createActionBuilder(icon != null ? IconConverter.toIcon(icon, null) : null, action.title, action.actionIntent);
				// Copies the action's extras so the keys added below do not land in the stored
				// action's own bundle.
				Bundle actionExtras = action.extras != null ? new Bundle(action.extras) : new Bundle();
				actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
				BuilderApi24.setAllowGeneratedReplies(actionBuilder, action.allowGeneratedReplies);
				actionExtras.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
				BuilderApi28.setSemanticAction(actionBuilder, Notification.Action.SEMANTIC_ACTION_NONE);
				// These setters exist only from API 29 and API 31, hence the SDK checks.
				if (Build.VERSION.SDK_INT >= 29) {
					BuilderApi29.setContextual(actionBuilder, false);
				}
				if (Build.VERSION.SDK_INT >= 31) {
					BuilderApi31.setAuthenticationRequired(actionBuilder, false);
				}
				actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
				BuilderApi20.addExtras(actionBuilder, actionExtras);
				BuilderApi20.addAction(builder, BuilderApi20.buildAction(actionBuilder));
			}
			builder.setShowWhen(notification.showWhen);
			BuilderApi20.setLocalOnly(builder, false);
			BuilderApi20.setGroup(builder, null);
			BuilderApi20.setSortKey(builder, null);
			BuilderApi20.setGroupSummary(builder, false);
			BuilderApi21.setCategory(builder, null);
			BuilderApi21.setColor(builder, Notification.COLOR_DEFAULT);
			BuilderApi21.setVisibility(builder, Notification.VISIBILITY_PRIVATE);
			BuilderApi21.setPublicVersion(builder, null);
			BuilderApi21.setSound(builder, noti.sound, noti.audioAttributes);
			if (notification.people != null && !notification.people.isEmpty()) {
				for (String person : notification.people) {
					BuilderApi21.addPerson(builder, person);
				}
			}
			ArrayList<NotificationAction> carActions = notification.invisibleActions;
			// Invisible actions are written into the stored extras under "android.car.EXTENSIONS",
			// in "invisible_actions", one bundle per action keyed "0", "1" and so on; an existing
			// car bundle is reused, so its other keys stay, while "invisible_actions" is replaced
			// on each update.
			if (carActions.size() > 0) {
				Bundle carExtensions;
				if (notification.extras == null) notification.extras = new Bundle();
				carExtensions = notification.extras.getBundle("android.car.EXTENSIONS");
				if (carExtensions == null) carExtensions = new Bundle();
				Bundle invisibleActionExtenders = new Bundle();
				for (int actionIndex = 0; actionIndex < carActions.size(); ++actionIndex) {
					int iconResId = 0;
					String key = Integer.toString(actionIndex);
					NotificationAction carAction = carActions.get(actionIndex);
					Bundle actionExtras = new Bundle();
					// Only a resource id is stored; an action without an icon gets 0.
					if (carAction.icon != null) iconResId = carAction.icon.getResId();
					actionExtras.putInt("icon", iconResId);
					actionExtras.putCharSequence("title", carAction.title);
					actionExtras.putParcelable("actionIntent", carAction.actionIntent);
					Bundle carActionExtras = carAction.extras != null ? new Bundle(carAction.extras) : new Bundle();
					carActionExtras.putBoolean("android.support.allowGeneratedReplies", carAction.allowGeneratedReplies);
					actionExtras.putBundle("extras", carActionExtras);
					actionExtras.putParcelableArray("remoteInputs", null);
					actionExtras.putBoolean("showsUserInterface", carAction.showsUserInterface);
					actionExtras.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
					invisibleActionExtenders.putBundle(key, actionExtras);
				}
				carExtensions.putBundle("invisible_actions", invisibleActionExtenders);
				if (notification.extras == null) notification.extras = new Bundle();
				notification.extras.putBundle("android.car.EXTENSIONS", carExtensions);
			}
			builder.setExtras(notification.extras);
			BuilderApi24.setRemoteInputHistory(builder, null);
			BuilderApi26.setBadgeIconType(builder, Notification.BADGE_ICON_NONE);
			BuilderApi26.setSettingsText(builder, null);
			BuilderApi26.setShortcutId(builder, null);
			BuilderApi26.setTimeoutAfter(builder, 0L);
			BuilderApi26.setGroupAlertBehavior(builder, Notification.GROUP_ALERT_ALL);
			// With a channel id set, the notification's own sound, defaults, lights and vibration
			// are cleared, since on Android 8 and later these come from the channel.
			if (!TextUtils.isEmpty(notification.channelId)) {
				builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
			}
			Iterator iterator = notification.personList.iterator();
			if (iterator.hasNext()) {
				iterator.next().getClass();
				throw new ClassCastException();
			}
			if (Build.VERSION.SDK_INT >= 29) {
				BuilderApi29.setAllowSystemGeneratedContextualActions(builder, notification.allowSystemGeneratedContextualActions);
				BuilderApi29.setBubbleMetadata(builder, null);
			}
			if (notification.silent) {
				builder.setVibrate(null);
				builder.setSound(null);
				// Also clears these defaults in the stored notification, so the change persists
				// across updates.
				builder.setDefaults(noti.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
				BuilderApi20.setGroup(builder, "silent");
				// Together with the "silent" group, this keeps updates from alerting.
				BuilderApi26.setGroupAlertBehavior(builder, Notification.GROUP_ALERT_SUMMARY);
			}
			// Reusing notificationId makes each post replace the previous one; any exception while
			// building or posting is swallowed, and that update is dropped.
			this.manager.notify(this.notificationId, builder.build());
		} catch (Exception ignore) {}
	}

	/**
	 * Removes the notification when the object is collected without an explicit cancel; the
	 * cancelled flag keeps the removal from running twice.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final void finalize() throws Throwable {
		this.cancel();
		super.finalize();
	}

}
