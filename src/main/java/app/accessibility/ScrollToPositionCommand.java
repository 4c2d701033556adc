package app.accessibility;

import common.CommandArguments;

/**
 * Command for scrolling a collection to a position.
 */
public abstract class ScrollToPositionCommand extends CommandArguments {}
