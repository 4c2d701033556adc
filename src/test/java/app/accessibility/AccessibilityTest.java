/*
 * Robolectric tests for AccessibilityActionCompat's names, ids and equality. They also check that
 * AccessibilityNodeProviderAdapter passes node, focus and action calls through to a
 * NodeProviderHost.
 */
package app.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.NodeProviderHost;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

	@Test
	public void actionsNameThemselvesAndCompareByPlatformAction() {
		assertEquals("AccessibilityActionCompat: ACTION_CLICK", AccessibilityActionCompat.CLICK.toString());
		assertEquals("AccessibilityActionCompat: ACTION_SCROLL_UP", AccessibilityActionCompat.SCROLL_UP.toString());
		assertEquals(android.R.id.accessibilityActionScrollUp, AccessibilityActionCompat.SCROLL_UP.getPlatformActionId());
		// 0x01000000 matches no standard id, so toString falls back to the label.
		AccessibilityActionCompat archive = new AccessibilityActionCompat("Archive", 0x01000000);
		assertEquals("AccessibilityActionCompat: Archive", archive.toString());
		// A standard id keeps its symbolic name even with a label.
		assertEquals("AccessibilityActionCompat: ACTION_DISMISS", new AccessibilityActionCompat("Close", 1048576).toString());
		// Built from the platform ACTION_CLICK object with id 16, it equals the CLICK constant and
		// hashes alike, so equality follows the platform action rather than object identity.
		AccessibilityActionCompat click = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK, 16, null, null, null);
		assertEquals(AccessibilityActionCompat.CLICK, click);
		assertEquals(AccessibilityActionCompat.CLICK.hashCode(), click.hashCode());
		assertFalse(AccessibilityActionCompat.CLICK.equals(AccessibilityActionCompat.DISMISS));
	}

	@Test
	public void adapterServesTheHostsNodesFocusAndActions() {
		AccessibilityNodeInfo item = new AccessibilityNodeInfo();
		item.setText("item 3");
		Bundle arguments = new Bundle();
		// The host answers only for view 3 and only for accessibility focus, and it performs only
		// a click on view 3 given the very Bundle the test passes.
		NodeProviderHost host = new NodeProviderHost() {
			@Override public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
				return virtualViewId == 3 ? new AccessibilityNodeInfoCompat(item) : null;
			}
			@Override public AccessibilityNodeInfoCompat findFocus(int focus) {
				return focus == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY ? new AccessibilityNodeInfoCompat(item) : null;
			}
			@Override public boolean performAction(int virtualViewId, int action, Bundle args) {
				return virtualViewId == 3 && action == AccessibilityNodeInfo.ACTION_CLICK && args == arguments;
			}
		};
		// Reaches the provider through a View override, the way the platform asks a view for it.
		View view = new View(RuntimeEnvironment.getApplication()) {
			@Override public AccessibilityNodeProvider getAccessibilityNodeProvider() {
				return new AccessibilityNodeProviderAdapter(host);
			}
		};
		AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
		// assertSame shows the adapter returns the wrapped node itself, not a copy; an unknown id
		// gives null.
		assertSame(item, provider.createAccessibilityNodeInfo(3));
		assertNull(provider.createAccessibilityNodeInfo(4));
		assertSame(item, provider.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
		assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
		// The adapter returns the host's answer unchanged: true for the click, false for a long
		// click.
		assertTrue(provider.performAction(3, AccessibilityNodeInfo.ACTION_CLICK, arguments));
		assertFalse(provider.performAction(3, AccessibilityNodeInfo.ACTION_LONG_CLICK, arguments));
	}

}
