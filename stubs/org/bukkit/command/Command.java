// Stand-in of the Paper API: a command.
package org.bukkit.command;

/**
 * Holds no name, label or aliases here, unlike Paper's Command.
 */
public class Command {}
