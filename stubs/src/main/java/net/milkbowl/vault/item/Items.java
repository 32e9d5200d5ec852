/* Stand-in for Vault: item names by item id, from a short table of common ids. */
package net.milkbowl.vault.item;

import java.util.Map;

public class Items {

	private static final Map<Integer, String> NAMES = Map.of(1, "STONE", 4, "COBBLESTONE", 26, "BED_BLOCK", 54, "CHEST",
			57, "DIAMOND_BLOCK", 64, "WOODEN_DOOR", 264, "DIAMOND", 265, "IRON_INGOT", 266, "GOLD_INGOT", 276, "DIAMOND_SWORD");

	/** null for an id that the table does not hold. */
	public static ItemInfo itemById(int id) {
		String name = NAMES.get(id);
		return (name == null) ? null : new ItemInfo(name);
	}
}
