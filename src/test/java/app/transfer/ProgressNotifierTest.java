/*
 * Robolectric tests for ProgressNotifier. One checks the posted title, size text, percent, time
 * left and actions after about 3.5 seconds of updates, and that cancel removes the notification.
 * The other walks estimateTimeLeft across its unit boundaries and unknown cases.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.graphics.drawable.IconCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import compat.NotificationAction;
import compat.NotificationBuilder;

@RunWith(RobolectricTestRunner.class)
public class ProgressNotifierTest {

	private static ProgressNotifier notifier(NotificationManager manager, Context context) {
		NotificationBuilder builder = new NotificationBuilder(context, "transfers");
		builder.notification.icon = android.R.drawable.stat_sys_download;
		builder.actions.add(new NotificationAction(IconCompat.createWithResource(context, android.R.drawable.ic_delete), "Stop", null));
		// The invisible action is read back below from the car extensions bundle rather than from
		// notification.actions.
		builder.invisibleActions.add(new NotificationAction(IconCompat.createWithResource(context, android.R.drawable.ic_media_pause), "Pause", null));
		return new ProgressNotifier(manager, builder, 7);
	}

	@Test
	public void postsThrottledProgressAndCancels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		ProgressNotifier notifier = notifier(manager, context);
		notifier.totalBytes = 5000000;
		notifier.name = "4.77 MB";
		// The name is over 32 chars, so the title keeps the first 20, then ..., then the last 9:
		// a-file-name-longer-t...cters.zip, 32 chars in all.
		notifier.setName("a-file-name-longer-than-thirty-two-characters.zip");
		long bytes = 0;
		// About 35 updates of 100000 bytes every 100 ms, near 3.5 MB of 5 MB at about 1 MB/s.
		for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(100)) {
			notifier.updateProgress(bytes += 100000);
		}
		StatusBarNotification[] posted = manager.getActiveNotifications();
		assertEquals(1, posted.length);
		Notification notification = posted[0].getNotification();
		Bundle extras = notification.extras;
		assertEquals("a-file-name-longer-t...cters.zip", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		String text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.matches("\\d\\.\\d\\d MB/4\\.77 MB"));
		// The shown MB value times 1000000 must agree with the percent within one point, e.g. 3.34
		// gives 3340000, i.e. 66 of 100.
		long shown = (long)(Float.parseFloat(text.substring(0, 4)) * 1000000);
		int progress = extras.getInt(Notification.EXTRA_PROGRESS);
		assertEquals(100, extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertTrue(progress > 0 && Math.abs(progress - shown * 100 / 5000000) <= 1);
		assertTrue(extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString().matches("\\d+ secs? left"));
		assertEquals("Stop", notification.actions[0].title);
		// Invisible actions are stored under android.car.EXTENSIONS, then invisible_actions, then
		// the index "0" as a string key.
		Bundle invisible = extras.getBundle("android.car.EXTENSIONS").getBundle("invisible_actions").getBundle("0");
		assertEquals("Pause", invisible.getCharSequence("title"));
		assertEquals(android.R.drawable.ic_media_pause, invisible.getInt("icon"));
		notifier.cancel();
		assertEquals(0, manager.getActiveNotifications().length);
	}

	@Test
	public void estimatesTimeLeftByUnitWithRoundingAndUnknowns() {
		// A null manager is enough because only estimateTimeLeft runs and nothing is posted.
		ProgressNotifier notifier = notifier(null, RuntimeEnvironment.getApplication());
		long[] seconds = {1, 59, 89, 90, 5399, 5400, 129599, 129600, 5183999, 5184000};
		// With total seconds[i]*1000 and arguments 0 and 1000, the expected strings mark the unit
		// boundaries. 89 shows as 1 min and 90 as 2 mins, 5399 as 1 hour and 5400 as 2 hours, and
		// 129600 as 2 days. 5184000 gives -1 secs, the unknown amount.
		String[] shown = {"1 sec", "59 secs", "1 min", "2 mins", "1 hour", "2 hours", "1 day", "2 days", "60 days", "-1 secs"};
		for (int i = 0; i < seconds.length; i++) {
			notifier.totalBytes = seconds[i] * 1000;
			assertEquals(shown[i], notifier.estimateTimeLeft(0, 1000).toString());
		}
		notifier.totalBytes = 1000000;
		// Both of these argument pairs must also yield the unknown amount -1.
		assertEquals(-1, notifier.estimateTimeLeft(0, 499).amount);
		assertEquals(-1, notifier.estimateTimeLeft(2000000, 1000).amount);
	}

}
