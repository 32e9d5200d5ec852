/* Stand-in for the Bukkit server API: the command handed to onCommand; the plugin reads only the label. */
package org.bukkit.command;

public class Command {
}
