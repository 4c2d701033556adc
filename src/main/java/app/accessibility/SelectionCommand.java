package app.accessibility;

import common.CommandArguments;

/**
 * Command for setting a text selection.
 */
public abstract class SelectionCommand extends CommandArguments {}
