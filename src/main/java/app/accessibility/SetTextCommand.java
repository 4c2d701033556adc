package app.accessibility;

import common.CommandArguments;

/**
 * Command for setting text content for a view.
 */
public abstract class SetTextCommand extends CommandArguments {}
