/*
 * Wraps an Android accessibility action together with an optional view filter and the argument
 * type its command takes, so callers handle one type whether or not the running platform defines
 * the action. Each constructor passes its values to the five-argument one, which either keeps a
 * supplied platform action or builds an AccessibilityAction from the id and label. Equality and
 * hashing depend only on the wrapped platform action. At class load a static block builds an
 * instance for each standard action and keeps a handful in public constants; below the required
 * SDK level, newer actions are built from their resource id instead.
 */
package app.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Represents an action that can be performed on a UI element by an
 * {@link android.accessibilityservice.AccessibilityService}.
 */
public final class AccessibilityActionCompat {

	/**
	 * The id passed at construction, which toString uses to look up a symbolic name; for the later
	 * actions in the static block it is an android.R.id resource id.
	 */
	public final int actionId;
	public final ViewFilter filter;
	/**
	 * Non-null for every instance, since the constructor replaces a missing value; typed as
	 * Object, but getPlatformActionId and toString cast it to
	 * AccessibilityNodeInfo.AccessibilityAction, so any supplied object must be one.
	 */
	public final Object platformAction;
	/**
	 * Argument class for actions that carry parameters, such as SelectionCommand for
	 * ACTION_SET_SELECTION; null for actions without arguments.
	 */
	public final Class commandType;

	/**
	 * Adapts and creates accessibility actions to provide backwards
	 * compatibility.
	 * @param actionLabel The action label.
	 * @param actionId The action id.
	 */
	public AccessibilityActionCompat(final String actionLabel,
			final int actionId) {
		// With no platform action, filter or command type, the delegated constructor builds a
		// labelled AccessibilityAction from the id.
		this(null, actionId, actionLabel, null, null);
	}

	/**
	 * Used for standard actions that take arguments: the built platform action has no label and no
	 * filter is set.
	 */
	public AccessibilityActionCompat(final int actionId,
			final Class commandType) {
		this(null, actionId, null, null, commandType);
	}

	/**
	 * Adapts and creates accessibility actions to provide backwards
	 * compatibility.
	 * @param platformAction The platform action to adapt.
	 * @param actionId The action ID.
	 * @param label The action label.
	 * @param filter The matcher to apply to the view.
	 * @param commandType The command argument type
	 */
	public AccessibilityActionCompat(final Object platformAction,
			final int actionId, final String label, final ViewFilter filter,
			final Class commandType) {
		this.actionId = actionId;
		this.filter = filter;
		// Null is passed both by the shorter constructors and for actions missing below a given
		// SDK level; in either case a new action is built from the id and label.
		if (platformAction == null) {
			this.platformAction = new AccessibilityNodeInfo.
					AccessibilityAction(actionId, label);
		} else {
			this.platformAction = platformAction;
		}
		this.commandType = commandType;
	}

	/**
	 * Reads the id from the platform action, not from actionId, so for a supplied platform action
	 * the result comes from that object.
	 */
	public final int getPlatformActionId() {
		return ((AccessibilityNodeInfo.AccessibilityAction) platformAction).
				getId();
	}

	/**
	 * Instances are equal exactly when their platform actions are equal by that object's own
	 * equals; actionId, filter and commandType are ignored, so wrappers differing only in filter
	 * compare equal.
	 */
	@Override
	public final boolean equals(final Object other) {
		if (other == null) {
			return false;
		} else if (!(other instanceof AccessibilityActionCompat)) {
			return false;
		}
		final Object otherAction =
				((AccessibilityActionCompat) other).platformAction;
		// Both null counts as equal and only one null as unequal.
		if (this.platformAction == null) {
			if (otherAction != null) {
				return false;
			}
		} else if (!this.platformAction.equals(otherAction)) {
			return false;
		}
		return true;
	}

	/**
	 * Hashes the same field that equals compares, keeping the two consistent.
	 */
	@Override
	public final int hashCode() {
		return platformAction != null ? platformAction.hashCode() : 0;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder(
				"AccessibilityActionCompat: ");
		// The name comes from actionId; when it is ACTION_UNKNOWN and the platform action has a
		// label, the label is shown instead, e.g. a custom action labelled Archive prints
		// AccessibilityActionCompat: Archive.
		String actionName =
				AccessibilityNodeInfoCompat.getActionSymbolicName(actionId);
		if (actionName.equals("ACTION_UNKNOWN") &&
				((AccessibilityNodeInfo.AccessibilityAction) platformAction).
				getLabel() != null) {
			actionName = ((AccessibilityNodeInfo.AccessibilityAction)
					platformAction).getLabel().toString();
		}
		return builder.append(actionName).toString();
	}

	/**
	 * A "click" action.
	 */
	public static final AccessibilityActionCompat CLICK;
	/**
	 * A "scroll forward" action.
	 */
	public static final AccessibilityActionCompat SCROLL_FORWARD;
	/**
	 * A "scroll backward" action.
	 */
	public static final AccessibilityActionCompat SCROLL_BACKWARD;
	/**
	 * An "expand" action.
	 */
	public static final AccessibilityActionCompat EXPAND;
	/**
	 * A "collapse" action.
	 */
	public static final AccessibilityActionCompat COLLAPSE;
	/**
	 * Action to dismiss a dialog.
	 */
	public static final AccessibilityActionCompat DISMISS;
	/**
	 * An action to scroll the node content up.
	 */
	public static final AccessibilityActionCompat SCROLL_UP;
	/**
	 * An action to scroll the node content down.
	 */
	public static final AccessibilityActionCompat SCROLL_DOWN;

	static {
		// Every standard action is created; only some are kept in constants.
		new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_FOCUS);
		// With a null first argument these calls resolve to the (String, int) constructor, giving
		// unlabelled actions.
		new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_CLEAR_FOCUS);
		new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_SELECT);
		new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_CLEAR_SELECTION);
		CLICK = new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_CLICK);
		new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_LONG_CLICK);
		new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
		new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
		// The argument type is attached here: both granularity movements share
		// TextTraversalCommand, and both HTML element moves share MoveHtmlCommand.
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY,
				TextTraversalCommand.class);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY,
				TextTraversalCommand.class);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT,
				MoveHtmlCommand.class);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT,
				MoveHtmlCommand.class);
		SCROLL_FORWARD = new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		SCROLL_BACKWARD = new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_COPY);
		new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_PASTE);
		new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_CUT);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.ACTION_SET_SELECTION,
				SelectionCommand.class);
		EXPAND = new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_EXPAND);
		COLLAPSE = new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_COLLAPSE);
		DISMISS = new AccessibilityActionCompat(
				null, AccessibilityNodeInfo.ACTION_DISMISS);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.ACTION_SET_TEXT, SetTextCommand.class);
		// Read once and compared with the minimum level of each newer action below.
		final int sdk = Build.VERSION.SDK_INT;
		// From here the platform constant is passed as the wrapped action and the android.R.id
		// resource id as actionId, with no label or filter.
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
				android.R.id.accessibilityActionShowOnScreen,
				null, null, null);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.
				ACTION_SCROLL_TO_POSITION,
				android.R.id.accessibilityActionScrollToPosition,
				null, null, ScrollToPositionCommand.class);
		SCROLL_UP = new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
				android.R.id.accessibilityActionScrollUp,
				null, null, null);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
				android.R.id.accessibilityActionScrollLeft,
				null, null, null);
		SCROLL_DOWN = new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.
				ACTION_SCROLL_DOWN,
				android.R.id.accessibilityActionScrollDown,
				null, null, null);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
				android.R.id.accessibilityActionScrollRight,
				null, null, null);
		// Below level 29 the platform constant is not read and null is passed, so the constructor
		// builds an unlabelled action from the resource id; e.g. on level 28 this yields a new
		// AccessibilityAction with android.R.id.accessibilityActionPageUp.
		new AccessibilityActionCompat(sdk >= 29 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
				android.R.id.accessibilityActionPageUp,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 29 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN :
				null,
				android.R.id.accessibilityActionPageDown,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 29 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT :
				null,
				android.R.id.accessibilityActionPageLeft,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 29 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT :
				null,
				android.R.id.accessibilityActionPageRight,
				null, null, null);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
				android.R.id.accessibilityActionContextClick,
				null, null, null);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
				android.R.id.accessibilityActionSetProgress,
				null, null, SetProgressCommand.class);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW,
				android.R.id.accessibilityActionMoveWindow,
				null, null, MoveWindowCommand.class);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP,
				android.R.id.accessibilityActionShowTooltip,
				null, null, null);
		new AccessibilityActionCompat(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP,
				android.R.id.accessibilityActionHideTooltip,
				null, null, null);
		// Same fallback at level 30; the drag actions below use level 32 and text suggestions
		// level 33.
		new AccessibilityActionCompat(sdk >= 30 ?
				AccessibilityNodeInfo.AccessibilityAction.
				ACTION_PRESS_AND_HOLD : null,
				android.R.id.accessibilityActionPressAndHold,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 30 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER :
				null,
				android.R.id.accessibilityActionImeEnter,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 32 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START :
				null,
				android.R.id.accessibilityActionDragStart,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 32 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP :
				null,
				android.R.id.accessibilityActionDragDrop,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 32 ?
				AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL :
				null,
				android.R.id.accessibilityActionDragCancel,
				null, null, null);
		new AccessibilityActionCompat(sdk >= 33 ?
				AccessibilityNodeInfo.AccessibilityAction.
				ACTION_SHOW_TEXT_SUGGESTIONS : null,
				android.R.id.accessibilityActionShowTextSuggestions,
				null, null, null);
		// Api34Impl is called only at level 34 or above; lower levels get an action built from the
		// resource id.
		new AccessibilityActionCompat(sdk >= 34 ?
				Api34Impl.getActionScrollInDirection() : null,
				android.R.id.accessibilityActionScrollInDirection,
				null, null, null);
	}

}
