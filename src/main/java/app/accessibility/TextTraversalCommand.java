package app.accessibility;

import common.CommandArguments;

/**
 * Command for traversing the text of a node by granularity.
 */
public abstract class TextTraversalCommand extends CommandArguments {}
