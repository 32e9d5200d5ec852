/* Stand-in for the Bukkit server API: an online player. Each message it gets is printed on a line naming it. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

	private final String name;
	private final boolean op;
	private final InetSocketAddress address;
	private final PlayerInventory inventory;

	public Player(String name, boolean op, InetSocketAddress address) {
		this.name = name;
		this.op = op;
		this.address = address;
		this.inventory = new PlayerInventory(name);
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
