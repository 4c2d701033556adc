package app.accessibility;

import common.CommandArguments;

/**
 * Command for setting the progress of a progress bar.
 */
public abstract class SetProgressCommand extends CommandArguments {}
