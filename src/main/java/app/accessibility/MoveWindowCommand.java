package app.accessibility;

import common.CommandArguments;

/**
 * Command for moving the source window.
 */
public abstract class MoveWindowCommand extends CommandArguments {}
