package provider;

import android.os.Bundle;

import app.accessibility.AccessibilityNodeInfoCompat;

/**
 * Implemented by the library's caller: serves its virtual nodes through an
 * AccessibilityNodeProviderAdapter.
 */
public interface NodeProviderHost {

	/**
	 * The node of a virtual view, or {@code null} when there is none.
	 */
	AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId);

	/**
	 * The node that has the given kind of focus, or {@code null}.
	 */
	AccessibilityNodeInfoCompat findFocus(int focus);

	/**
	 * @return {@code true} if the action was performed
	 */
	boolean performAction(int virtualViewId, int action, Bundle arguments);

}
