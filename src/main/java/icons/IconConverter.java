/*
 * Converts an androidx IconCompat to the platform Icon by delegating to IconCompat.toIcon; the
 * platform Icon class exists only from API 23.
 */
package icons;

import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Turns an IconCompat into the platform Icon that notifications take.
 */
public final class IconConverter {

	// The context may be null; only icons that name a content Uri need one.
	public static Icon toIcon(IconCompat icon, Context context) {
		return icon.toIcon(context);
	}

}
