/* Stand-in for the Bukkit server API: a holder of @EventHandler methods, registered with the PluginManager. */
package org.bukkit.event;

public interface Listener {
}
