/* Stand-in for the Bukkit server API: a player's inventory. Each item added is printed with its owner. */
package org.bukkit.inventory;

public class PlayerInventory {

	private final String owner;

	public PlayerInventory(String owner) {
		this.owner = owner;
	}

	public void addItem(ItemStack... stacks) {
		for (ItemStack stack : stacks) {
			System.out.println(owner + " received " + stack);
		}
	}
}
