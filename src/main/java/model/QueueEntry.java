/*
 * Plain holder; size stays 0 and name null until a resolver fills them.
 */
package model;

import android.net.Uri;

/**
 * One file to transfer, named by a content Uri; name and size are filled once it is resolved.
 */
public final class QueueEntry {

	public final Uri uri;
	public String name;
	public long size;

	public QueueEntry(Uri uri) {
		this.uri = uri;
	}

}
