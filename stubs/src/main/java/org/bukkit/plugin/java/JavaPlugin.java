/* Stand-in for the Bukkit server API: the base of a plugin's main class, which the server creates and drives. */
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	private final FileConfiguration config = new FileConfiguration();

	public Server getServer() {
		return Bukkit.getServer();
	}

	public FileConfiguration getConfig() {
		return config;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
