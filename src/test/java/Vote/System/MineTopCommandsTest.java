/*
 * Drives the plugin's announce and /minetop commands through the test server of ServerHarness,
 * each test in a fresh plugins folder. Typed console lines stand for players and the console,
 * ticks advance the scheduler by hand, and results are read back from the captured output and the
 * config file. "op" after a join name makes that player an operator, which the /minetop commands
 * need. Timing checks count 1200 ticks to a minute, at 20 ticks a second.
 */
package Vote.System;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

class MineTopCommandsTest extends ServerHarness {

	/**
	 * The default announce text from a fresh config; counting it in the output counts the
	 * announces delivered.
	 */
	static final String ANNOUNCE = "Vote for us on MineTop ! (/minevote)";

	@Test
	void firstStartWritesTheDefaultConfigAndWarnsOfTheKey() throws Exception {
		// The first start finds no config, so the plugin writes its default, whose key is a
		// placeholder and so brings the warning.
		start();
		String config = Files.readString(CONFIG);
		assertTrue(config.contains("key: 'WARNING. Replace with your Key.'"));
		assertTrue(config.contains("delay: 50"));
		assertTrue(output().contains("[MineTop] WARNING: Loading finished but the line 'key' in MineTop/config.yml is empty !"));
	}

	@Test
	void startWithAnEditedConfigKeepsTheFileAndUsesIt() throws Exception {
		// startWith writes the default, stops, edits these lines and starts again, so the plugin
		// must load the edited values and not overwrite them.
		startWith("key", "'ABCDEFGHIJ'", "delay", "7", "message", "'Come and vote'");
		assertTrue(Files.readString(CONFIG).contains("delay: 7"));
		assertTrue(output().contains("[MineTop] Loading finished."));
		String shown = type("join Alex op", "Alex /minetop config");
		assertTrue(shown.contains("Delay : " + ChatColor.RED + "7" + ChatColor.WHITE + " minutes"));
		assertTrue(shown.contains("Message : " + ChatColor.GOLD + "Come and vote"));
	}

	@Test
	void announceReachesEveryOnlinePlayerEachDelayInItsColour() throws Exception {
		startWith("delay", "1", "Color", "'GOLD'");
		type("join Alex", "join Bob");
		// One minute is 1200 ticks: after 1199 nothing is sent, and the 1200th sends one line to
		// each of the two players. 1200 more bring the count to 2 players x 2 rounds = 4.
		ticks(1199);
		assertEquals(0, count(output(), ANNOUNCE));
		ticks(1);
		assertTrue(output().contains("[Alex] " + ChatColor.GOLD + ANNOUNCE));
		assertTrue(output().contains("[Bob] " + ChatColor.GOLD + ANNOUNCE));
		ticks(1200);
		assertEquals(4, count(output(), ANNOUNCE));
	}

	@Test
	void helpAndMissingOrBadArgumentsShowTheCommandList() throws Exception {
		start();
		// Five of the six lines print the command list: help, no argument, delay with no number, a
		// delay that is not a number, and an announce that is neither on nor off. The first line
		// only joins Alex.
		String shown = type("join Alex op", "Alex /minetop help", "Alex /minetop", "Alex /minetop delay",
				"Alex /minetop delay soon", "Alex /minetop announce maybe");
		assertEquals(5, count(shown, "Plugin Commands"));
		assertEquals(5, count(shown, "/minetop delay [minute]" + ChatColor.RED + " - " + ChatColor.WHITE + "Change the delay."));
	}

	@Test
	void configShowsTheSettings() throws Exception {
		start();
		String shown = type("join Alex op", "Alex /minetop config");
		assertTrue(shown.contains("[Alex] Path : plugins/MineTop/config.yml"));
		assertTrue(shown.contains("[Alex] Port : 7788"));
		assertTrue(shown.contains("[Alex] Announce : " + ChatColor.GREEN + "On"));
		assertTrue(shown.contains("Delay : " + ChatColor.RED + "50" + ChatColor.WHITE + " minutes"));
		assertTrue(shown.contains("Message : " + ChatColor.GOLD + ANNOUNCE));
	}

	@Test
	void announceOffStopsTheTimerAndOnStartsIt() throws Exception {
		start();
		type("join Alex op");
		assertTrue(type("Alex /minetop announce off").contains("Announce " + ChatColor.RED + "off"));
		assertTrue(Files.readString(CONFIG).contains("activate: false"));
		assertTrue(type("Alex /minetop announce off").contains("The announce is already disabled."));
		// 60000 ticks is 50 minutes, the default delay, so one announce would be due if the timer
		// still ran. With Alex the only player, turning the announce on again gives exactly one.
		ticks(60000);
		assertEquals(0, count(output(), ANNOUNCE));

		assertTrue(type("Alex /minetop announce on").contains("Announce " + ChatColor.GREEN + "on"));
		assertTrue(Files.readString(CONFIG).contains("activate: true"));
		assertTrue(type("Alex /minetop announce on").contains("The announce is already enabled."));
		ticks(60000);
		assertEquals(1, count(output(), ANNOUNCE));
	}

	@Test
	void delayReschedulesTheAnnounceAndRefusesBadDelays() throws Exception {
		start();
		type("join Alex op");
		assertTrue(type("Alex /minetop delay 1").contains("The delay has just been changed : " + ChatColor.RED + "1" + ChatColor.WHITE + " minute"));
		// The newline keeps a longer value such as "delay: 10" from matching.
		assertTrue(Files.readString(CONFIG).contains("delay: 1\n"));
		ticks(1200);
		assertEquals(1, count(output(), ANNOUNCE));

		// A zero delay is refused, and while the announce is off any delay change is refused and
		// the file keeps 1.
		assertTrue(type("Alex /minetop delay 0").contains("The delay cannot be less than 1 minute."));
		type("Alex /minetop announce off");
		assertTrue(type("Alex /minetop delay 5").contains("You cannot change the delay because the announce is disabled."));
		assertTrue(Files.readString(CONFIG).contains("delay: 1\n"));
	}

	@Test
	void reloadTakesAHandEditOfTheFile() throws Exception {
		start();
		type("join Alex op");
		// The file is changed behind the plugin, so only the reload can pick it up. The 2400 ticks
		// (two minutes) then bring one announce with the new text and none with the old.
		edit("message", "'Reloaded announce'");
		edit("delay", "2");
		assertTrue(type("Alex /minetop reload").contains("[MineTop] Loading the plugin settings."));
		ticks(2400);
		assertEquals(1, count(output(), "Reloaded announce"));
		assertEquals(0, count(output(), ANNOUNCE));
	}

	@Test
	void aMessageWithAnApostropheIsRewrittenSoTheFileStillLoads() throws Exception {
		// Double quotes let the message hold an apostrophe. Turning the announce off makes the
		// plugin save the config, and the reload after a hand edit must still read both the new
		// delay and the whole message.
		startWith("message", "\"It's vote time\"");
		type("join Alex op", "Alex /minetop announce off");
		edit("delay", "3");
		type("Alex /minetop reload");
		String shown = type("Alex /minetop config");
		assertTrue(shown.contains("Delay : " + ChatColor.RED + "3"));
		assertTrue(shown.contains("Message : " + ChatColor.GOLD + "It's vote time"));
	}

	@Test
	void testAnswersRestrictedArea() throws Exception {
		start();
		assertTrue(type("join Alex op", "Alex /minetop test").contains("[Alex] [MineTop] Restricted Area !"));
	}

	@Test
	void nonOpGetsNothingAndTheConsoleIsOnlyLogged() throws Exception {
		start();
		type("join Bob");
		// A non-operator gets no reply at all. From the console the plugin only logs, which
		// ServerHarness prints as "[LEVEL] message".
		assertEquals("", type("Bob /minetop help"));
		assertEquals("[INFO] [MineTop] Hey ! Only players can use this command :)\n", type("/minetop help"));
	}

	@Test
	void stopLogsTheDisableLine() throws Exception {
		start();
		assertTrue(type("stop").contains("[INFO] MineTop Disabled"));
	}
}
