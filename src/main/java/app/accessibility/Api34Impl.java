/*
 * Returns the platform's ACTION_SCROLL_IN_DIRECTION action object; call it only once the running
 * API level is 34 or higher.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Platform members added in API 34, kept apart so that older SDKs never load them.
 */
public final class Api34Impl {

	public static AccessibilityNodeInfo.AccessibilityAction getActionScrollInDirection() {
		return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
	}

}
