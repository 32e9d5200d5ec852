/*
 * Votes with rewards turned on, against a VoteServer that accepts the test key and is opened
 * before and closed after each test. The config is first written with the key and rewards active.
 * The reward settings are then edited, and an operator's reload applies them before a joined
 * player votes. The output is checked for items, money and messages: each inventory add prints
 * "NAME received N x item ID", and each deposit prints the payment and the new balance.
 */
package Vote.System;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.VoteServer;

class VoteRewardTest extends ServerHarness {

	private VoteServer voteServer;

	@BeforeEach
	void startVoteServer() throws Exception {
		voteServer = new VoteServer(Set.of(MineVoteTest.KEY), false);
	}

	@AfterEach
	void stopVoteServer() throws Exception {
		voteServer.close();
	}

	/**
	 * Admin joins first as an operator, so it can reload and also receives the item message.
	 */
	private void startWithRewards(String... settings) throws Exception {
		startWith("key", "'" + MineVoteTest.KEY + "'", "Activate_Reward", "true");
		type("join Admin op");
		edit(settings);
		type("Admin /minetop reload");
	}

	@Test
	void aValidVoteGivesItemsMoneyAndARandomItemWithItsMessage() throws Exception {
		// Each id in Items_ID comes in Quantity 3, and 25.5 is paid into a balance that starts at
		// nothing. One random id from Item_List comes in an amount of 1 or 2, as Max_Quantity
		// allows.
		startWithRewards("Items_ID", "264,265", "Quantity", "3", "Amount_Money", "25.5", "Item_List", "264,276",
				"Max_Quantity", "2", "Activate_MsgItem", "true", "Color_MsgItem", "'AQUA'", "Color_Item", "'GOLD'");
		type("join Alex");
		String voted = vote("Alex");
		assertTrue(voted.contains("[Alex] [MineTop] Thanks for your vote\n"));
		assertTrue(voted.contains("Alex received 3 x item 264\n") && voted.contains("Alex received 3 x item 265\n"));
		assertTrue(voted.contains("Alex was paid 25.5, balance 25.5\n"));
		Matcher random = Pattern.compile("Alex received [12] x item (264|276)\n").matcher(voted);
		assertTrue(random.find());
		// The message names the item in lower case with spaces, so DIAMOND_SWORD shows as diamond
		// sword, in Color_Item between Color_MsgItem.
		String item = random.group(1).equals("264") ? "diamond" : "diamond sword";
		// The item message goes to every online player, the voter included.
		for (String player : new String[] { "Admin", "Alex" }) {
			assertTrue(voted.contains("[" + player + "] " + ChatColor.WHITE + "Alex" + ChatColor.AQUA + " have recieved "
					+ ChatColor.GOLD + item + ChatColor.AQUA + "\n"));
		}
	}

	@Test
	void maxQuantityOneGivesExactlyOneItem() throws Exception {
		// With Max_Quantity 1 the random amount can only be 1.
		startWithRewards("Item_List", "276", "Max_Quantity", "1");
		type("join Alex");
		assertTrue(vote("Alex").contains("Alex received 1 x item 276\n"));
	}

	@Test
	void eachPlaceholderCaseSendsItsOwnText() throws Exception {
		startWithRewards("Item_List", "276", "Max_Quantity", "1", "Activate_MsgItem", "true");
		String white = ChatColor.WHITE.toString();
		type("join Alex", "join Bob", "join Cid");
		// %item% and %name% are each put in white with white again after, and with this config the
		// message starts with no colour code.
		edit("Message_Item", "'A vote gave %item%'");
		type("Admin /minetop reload");
		assertTrue(vote("Alex").contains("[Cid] " + "A vote gave " + white + "diamond sword" + white + "\n"));
		edit("Message_Item", "'%name% voted'");
		type("Admin /minetop reload");
		assertTrue(vote("Bob").contains("[Alex] " + white + "Bob" + white + " voted\n"));
		edit("Message_Item", "'%name% got %item%'");
		type("Admin /minetop reload");
		assertTrue(vote("Cid").contains("[Bob] " + white + "Cid" + white + " got " + white + "diamond sword" + white + "\n"));
	}

	@Test
	void aBadItemsIdGivesServerErrorAfterTheThanks() throws Exception {
		// With a space after the comma in Items_ID, item 264 is still given after the thanks, and
		// the offline message then follows it. The indexOf order checks that sequence.
		startWithRewards("Items_ID", "264, 265", "Quantity", "1");
		type("join Alex");
		String voted = vote("Alex");
		int thanks = voted.indexOf("[Alex] [MineTop] Thanks for your vote\n");
		int given = voted.indexOf("Alex received 1 x item 264\n");
		int error = voted.indexOf("[Alex] [MineTop] The server is currently offline.\n");
		assertTrue(0 <= thanks && thanks < given && given < error);
	}
}
