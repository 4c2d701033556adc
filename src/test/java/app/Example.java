/*
 * Robolectric test that shows the library's three uses in order and prints what they produce
 * instead of asserting. The three are a throttled progress notification, a Uri read on a worker
 * thread, and a virtual node served through the accessibility adapter.
 */
package app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.accessibility.AccessibilityNodeInfoCompat;
import app.accessibility.AccessibilityNodeProviderAdapter;
import app.transfer.ByteSize;
import app.transfer.ProgressNotifier;
import app.transfer.ResolverTask;
import app.transfer.TaskQueue;
import compat.NotificationBuilder;
import model.Request;
import provider.NodeProviderHost;

/**
 * What a caller of the library does, run under Robolectric: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();

		// A progress notification for a 4 MB transfer going at about 1 MB/s.
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		NotificationBuilder builder = new NotificationBuilder(context, "transfers");
		builder.notification.icon = android.R.drawable.stat_sys_download;
		ProgressNotifier notifier = new ProgressNotifier(manager, builder, 1);
		notifier.totalBytes = 4000000;
		// The name field holds the text shown after the slash of the progress line, while setName
		// supplies the title, as ProgressNotifierTest shows.
		notifier.name = new ByteSize(notifier.totalBytes).toString();
		notifier.setName("holiday-photos.zip");
		// The sleep sits in the update clause, so the first update runs at once; about 30 updates
		// of 100000 bytes bring sent near 3000000 of 4000000 in three seconds.
		for (long sent = 0, end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			notifier.updateProgress(sent += 100000);
		}
		// Takes the first active notification, relying on the notifier having posted exactly one.
		Bundle posted = manager.getActiveNotifications()[0].getNotification().extras;
		System.out.println("title: " + posted.getCharSequence(Notification.EXTRA_TITLE));
		System.out.println("text: " + posted.getCharSequence(Notification.EXTRA_TEXT));
		System.out.println("sub text: " + posted.getCharSequence(Notification.EXTRA_SUB_TEXT));
		System.out.println("progress: " + posted.getInt(Notification.EXTRA_PROGRESS) + "%");
		notifier.cancel();

		// Reads a file's Uri on a thread and waits on the queue's lock.
		File file = File.createTempFile("example", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[2048]);
		TaskQueue queue = new TaskQueue();
		queue.input = new Request(Uri.fromFile(file));
		// The lock is held from before the task starts, and done is tested in a loop, so an early
		// or spurious wakeup only leads to another check.
		synchronized (queue.lock) {
			new Thread(new ResolverTask(queue, context.getContentResolver(), 1)).start();
			while (!queue.done) queue.lock.wait();
		}
		// Prints 2048, the size of the zero-filled temp file.
		System.out.println("bytes read: " + queue.input.data.length);

		// Serves one virtual node to the platform.
		AccessibilityNodeInfo node = new AccessibilityNodeInfo();
		node.setClassName("android.widget.Button");
		node.setText("Pause transfer");
		AccessibilityNodeProvider provider = new AccessibilityNodeProviderAdapter(new NodeProviderHost() {
			@Override public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
				return virtualViewId == 1 ? new AccessibilityNodeInfoCompat(node) : null;
			}
			@Override public AccessibilityNodeInfoCompat findFocus(int focus) { return null; }
			@Override public boolean performAction(int virtualViewId, int action, Bundle arguments) { return false; }
		});
		// The adapter hands back the host's platform node for id 1 and null for any other id.
		AccessibilityNodeInfo served = provider.createAccessibilityNodeInfo(1);
		System.out.println("served node: " + served.getClassName() + " \"" + served.getText() + "\"");
	}

}
