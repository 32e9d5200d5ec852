/*
 * Runnable that, each time it runs, sends one announcement string to every player online on the
 * Bukkit server.
 */
package Vote.System;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Timer  implements Runnable{

	public static VoteSystem plugin;
	/**
	 * Set once when the Timer is constructed, so every run sends the same text.
	 */
	String annonce = VoteSystem.AutoAnnounce(null);
	File configFile;
	FileConfiguration config;


	public Timer(VoteSystem instance){
	    plugin = instance;    
	}

	@Override
	public void run() {
		for (Player player : Bukkit.getServer().getOnlinePlayers()){
		player.sendMessage(annonce); 		
		}
	}

}
