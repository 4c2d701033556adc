/*
 * Exposes a NodeProviderHost to the platform as an AccessibilityNodeProvider: node creation, focus
 * lookup and actions are forwarded to the host, and the compat nodes it returns are unwrapped to
 * their mInfo platform objects. A null node from the host reaches the platform as null. Extra data
 * and text search are not provided.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

import provider.NodeProviderHost;

/**
 * Adapts a {@link NodeProviderHost} to the platform
 * {@link AccessibilityNodeProvider}.
 */
public final class AccessibilityNodeProviderAdapter extends
		AccessibilityNodeProvider {

	public final NodeProviderHost delegate;

	public AccessibilityNodeProviderAdapter(final NodeProviderHost delegate) {
		this.delegate = delegate;
	}

	/**
	 * getClass throws NullPointerException when delegate is null, so a missing host fails here.
	 */
	@Override
	public final void addExtraDataToAccessibilityNodeInfo(
			final int virtualViewId, final AccessibilityNodeInfo info,
			final String extraDataKey, final Bundle arguments) {
		// No extra data is added; only the delegate is checked.
		delegate.getClass();
	}

	@Override
	public final AccessibilityNodeInfo createAccessibilityNodeInfo(
			final int virtualViewId) {
		final AccessibilityNodeInfoCompat compat =
				delegate.createAccessibilityNodeInfo(virtualViewId);
		return compat == null ? null : compat.mInfo;
	}

	@Override
	public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(
			final String text, final int virtualViewId) {
		// Searching by text is not supported.
		delegate.getClass();
		return null;
	}

	@Override
	public final AccessibilityNodeInfo findFocus(
			final int focus) {
		final AccessibilityNodeInfoCompat compat =
				delegate.findFocus(focus);
		return compat == null ? null : compat.mInfo;
	}

	@Override
	public final boolean performAction(final int virtualViewId,
			final int action, final Bundle arguments) {
		// Arguments pass through unchanged and the host's boolean becomes the platform's result.
		return delegate.performAction(virtualViewId, action, arguments);
	}

}
