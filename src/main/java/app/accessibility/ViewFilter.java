package app.accessibility;

import android.view.View;

/**
 * View matcher interface for filtering relevant accessibility nodes.
 */
public interface ViewFilter {
	/**
	 * Return {@code true} when the view matches the filter.
	 * @param view The view to sift.
	 */
	boolean matches(View view);
}
