/* Stand-in for Vault, which nothing here serves: the economy that a server registers as a service. */
package net.milkbowl.vault.economy;

public interface Economy {

	void depositPlayer(String playerName, double amount);
}
