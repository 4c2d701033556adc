/*
 * Holds the state a ResolverTask shares with its caller, plus helpers that resolve content Uris.
 * processEntry fills a QueueEntry's name and size, and readInput loads a Request's whole content
 * into memory.
 */
package app.transfer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;

import model.QueueEntry;
import model.Request;

/**
 * The files a ResolverTask works on. The caller fills it, starts the task on a thread and waits
 * on completed (mode 0) or on lock (other modes) until done is set.
 */
public final class TaskQueue {

	public final ArrayDeque<QueueEntry> pending = new ArrayDeque<>();
	public final ArrayList<QueueEntry> completed = new ArrayList<>();
	public final Object lock = new Object();
	/**
	 * Volatile so that a write from the task thread is seen by the thread checking it.
	 */
	public volatile boolean done;
	public Request input;

	/**
	 * Stores the entry's display name and size from the resolver.
	 * @return {@code true} if the Uri could not be resolved
	 */
	public static boolean processEntry(QueueEntry entry, ContentResolver resolver) {
		try (Cursor cursor = resolver.query(entry.uri,
				new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
			// A null cursor or an empty result reports failure and leaves name and size untouched.
			if (cursor == null || !cursor.moveToFirst()) return true;
			// Column indexes follow the projection order: 0 is DISPLAY_NAME and 1 is SIZE.
			entry.name = cursor.getString(0);
			entry.size = cursor.getLong(1);
			return false;
		}
	}

	/**
	 * Reads all the bytes of the request's Uri into its data.
	 */
	public static void readInput(Request request, ContentResolver resolver) throws IOException {
		try (InputStream in = resolver.openInputStream(request.uri)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time until read returns -1; the 2048-byte file in Example yields
			// data of length 2048.
			for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
			request.data = out.toByteArray();
		}
	}

}
