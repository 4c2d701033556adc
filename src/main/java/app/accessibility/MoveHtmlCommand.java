package app.accessibility;

import common.CommandArguments;

/**
 * Command for moving to the next or previous HTML element.
 */
public abstract class MoveHtmlCommand extends CommandArguments {}
