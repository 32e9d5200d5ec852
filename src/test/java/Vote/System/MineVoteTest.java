package Vote.System;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import standin.VoteServer;

class MineVoteTest extends ServerHarness {

	static final String KEY = "ABCDEFGHIJ";
	static final Pattern CODE = Pattern.compile("\\[Alex\\] \\[MineTop\\]Your code is: /minevote " + ChatColor.GREEN + "([a-z]{5})\n");

	@Test
	void aNewRequestReplacesTheCodeAndAWrongCodeIsRefused() throws Exception {
		start();
		type("join Alex");
		Matcher first = CODE.matcher(type("Alex /minevote"));
		Matcher second = CODE.matcher(type("Alex /minevote"));
		assertTrue(first.matches() && second.matches());
		assertNotEquals(first.group(1), second.group(1));
		assertTrue(type("Alex /minevote " + first.group(1)).contains("[Alex] [MineTop] Wrong security code, please retry"));
	}

	@Test
	void theVoteServersAnswerGivesItsMessage() throws Exception {
		startWith("key", "'" + KEY + "'");
		type("join Alex op");
		assertTrue(vote("Alex").contains("[Alex] [MineTop] The server is currently offline."));
		try (VoteServer voteServer = new VoteServer(Set.of(KEY), false)) {
			assertTrue(type("Alex /minevote " + pendingCode()).contains("[Alex] [MineTop] Thanks for your vote"));
			assertTrue(vote("Alex").contains("[Alex] [MineTop]Your vote has been refused. You can vote only every 2 hours."));
			assertTrue(output().contains("vote " + KEY + ",Alex,127.0.0.1,3,no-mac -> VALID"));
			edit("key", "'KLMNOPQRST'");
			type("Alex /minetop reload");
			assertTrue(vote("Alex").contains("[Alex] [MineTop] Error line 'key' in MineTop/config.yml."));
			edit("key", "'ABCDE,GHIJ'");
			type("Alex /minetop reload");
			assertTrue(vote("Alex").contains("[Alex] [MineTop] Unknown Error. Please contact our staff on : contact@voteserver.example"));
		}
		edit("key", "'" + KEY + "'");
		type("Alex /minetop reload");
		try (VoteServer voteServer = new VoteServer(Set.of(KEY), true)) {
			assertTrue(vote("Alex").contains("[Alex] [MineTop] Le serveur est actuellement en maintenance/maintenance in progress"));
		}
	}

	/** The code that went unanswered stays pending: the last one given. */
	private String pendingCode() {
		Matcher code = Pattern.compile("/minevote " + ChatColor.GREEN + "([a-z]{5})").matcher(output());
		String last = null;
		while (code.find()) {
			last = code.group(1);
		}
		return last;
	}

	@Test
	void voteLogGetsADatedLineForEachSubmittedCode() throws Exception {
		startWith("votelog", "true");
		type("join Alex");
		vote("Alex");
		vote("Alex");
		String log = Files.readString(Path.of("plugins/MineTop/vote.log"));
		assertEquals(2, log.split("\n").length);
		assertTrue(log.matches("(\\[[^\\]]+\\]: Alex\n){2}"));
	}

	@Test
	void joinAndQuitReachTheVoteServerWithTheOnlineCount() throws Exception {
		start();
		try (VoteServer voteServer = new VoteServer(Set.of(KEY), false)) {
			type("join Alex", "join Bob", "quit Alex");
			long end = System.currentTimeMillis() + 5000;
			while (count(output(), "status ") < 3 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		}
		assertTrue(output().contains("status name=Alex&st=on&pon=1\n"));
		assertTrue(output().contains("status name=Bob&st=on&pon=2\n"));
		assertTrue(output().contains("status name=Alex&st=off&pon=1\n"));
	}
}
