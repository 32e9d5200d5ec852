/* Stand-in for an economy plugin under Vault: a balance per player name, kept in memory; each deposit is printed. */
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

public class MemoryEconomy implements Economy {

	private final Map<String, Double> balances = new HashMap<String, Double>();

	@Override
	public void depositPlayer(String playerName, double amount) {
		double balance = balances.merge(playerName, amount, Double::sum);
		System.out.println(playerName + " was paid " + amount + ", balance " + balance);
	}
}
