/* Stand-in for Vault: what Items knows of one item id. */
package net.milkbowl.vault.item;

public class ItemInfo {

	private final String name;

	public ItemInfo(String name) {
		this.name = name;
	}

	/** The item's name in capitals with underscores, e.g. DIAMOND_SWORD. */
	public String getName() {
		return name;
	}
}
