/*
 * Plain holder; data is null until readInput fills it.
 */
package model;

import android.net.Uri;

/**
 * A Uri to read; data holds its bytes once read.
 */
public final class Request {

	public final Uri uri;
	public byte[] data;

	public Request(Uri uri) {
		this.uri = uri;
	}

}
