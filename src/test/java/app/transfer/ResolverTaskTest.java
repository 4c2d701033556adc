/*
 * Runs ResolverTask on its own thread against a Robolectric content provider and checks its two
 * modes. Mode 0 moves pending entries into completed with name and size filled in, and stops at
 * the first entry it cannot resolve. Mode 1 reads the bytes behind queue.input into its data. Each
 * test waits until the task sets done and wakes the monitor used for that mode.
 */
package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.QueueEntry;
import model.Request;

@RunWith(RobolectricTestRunner.class)
public class ResolverTaskTest {

	// Stands for a device's document provider: each file is named by the Uri's last segment and
	// its size is ten times the name's length.
	public static final class FilesProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The row fills the requested columns in order, so the task must ask for exactly two
			// columns: name first, then size.
			MatrixCursor cursor = new MatrixCursor(projection);
			String name = uri.getLastPathSegment();
			cursor.addRow(new Object[] {name, 10L * name.length()});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh queue, shared
	 * only with the task's thread.
	 */
	private final TaskQueue queue = new TaskQueue();

	@Before
	public void registerProvider() {
		Robolectric.setupContentProvider(FilesProvider.class, "test.files");
	}

	// Starts the task as the library's caller does and waits on the given monitor until woken with done set.
	private void runAndWait(int mode, Object monitor) throws InterruptedException {
		synchronized (monitor) {
			// The monitor is held while the thread starts, so a notify made under the same monitor
			// cannot come before wait releases it.
			new Thread(new ResolverTask(queue, RuntimeEnvironment.getApplication().getContentResolver(), mode)).start();
			// The loop re-checks done after spurious wake-ups and stops once left reaches zero,
			// since wait(0) would block forever.
			long end = System.currentTimeMillis() + 5000, left;
			while (!queue.done && (left = end - System.currentTimeMillis()) > 0) monitor.wait(left);
			// Without a notify the wait would only end at the time-out.
			assertTrue(queue.done && System.currentTimeMillis() < end);
		}
	}

	@Test
	public void drainResolvesNamesAndSizesIntoCompleted() throws Exception {
		// The name report.pdf is 10 characters long, so the provider reports 100 bytes; a.txt
		// gives 5 × 10 = 50.
		queue.pending.add(new QueueEntry(Uri.parse("content://test.files/doc/report.pdf")));
		queue.pending.add(new QueueEntry(Uri.parse("content://test.files/doc/a.txt")));
		runAndWait(0, queue.completed);
		assertTrue(queue.pending.isEmpty());
		assertEquals(2, queue.completed.size());
		assertEquals("report.pdf", queue.completed.get(0).name);
		assertEquals(100, queue.completed.get(0).size);
		assertEquals("a.txt", queue.completed.get(1).name);
		assertEquals(50, queue.completed.get(1).size);
	}

	@Test
	public void drainStopsAtAnEntryItCannotResolve() throws Exception {
		// A file Uri is not served by FilesProvider, so resolving it yields no name and size row.
		QueueEntry unresolved = new QueueEntry(Uri.parse("file:///tmp/none.bin"));
		queue.pending.add(unresolved);
		queue.pending.add(new QueueEntry(Uri.parse("content://test.files/doc/a.txt")));
		runAndWait(0, queue.completed);
		assertEquals(2, queue.pending.size());
		assertSame(unresolved, queue.pending.peek());
		assertTrue(queue.completed.isEmpty());
	}

	@Test
	public void readInputReadsTheRequestedBytes() throws Exception {
		File file = File.createTempFile("input", ".bin");
		file.deleteOnExit();
		byte[] bytes = "queued input".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		queue.input = new Request(Uri.fromFile(file));
		// Mode 1 signals through queue.lock rather than completed.
		runAndWait(1, queue.lock);
		assertArrayEquals(bytes, queue.input.data);
	}

}
