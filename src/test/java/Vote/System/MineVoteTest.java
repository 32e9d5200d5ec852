/*
 * Checks /minevote: each request hands out a five-letter code, and typing it back sends a vote.
 * The reply depends on what a local VoteServer answers, or on there being none. The key in the
 * config picks the answer, so the tests edit it and reload between votes. Join and quit reports
 * also reach that server.
 */
package Vote.System;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.VoteServer;

class MineVoteTest extends ServerHarness {

	static final String KEY = "ABCDEFGHIJ";

	@Test
	void aNewRequestReplacesTheCodeAndAWrongCodeIsRefused() throws Exception {
		start();
		type("join Alex");
		type("Alex /minevote");
		String first = lastCode();
		type("Alex /minevote");
		// A second request replaces the first code, so the first one is then refused.
		assertTrue(first != null && !first.equals(lastCode()));
		assertTrue(type("Alex /minevote " + first).contains("[Alex] [MineTop] Wrong security code, please retry"));
	}

	@Test
	void theVoteServersAnswerGivesItsMessage() throws Exception {
		startWith("key", "'" + KEY + "'");
		type("join Alex op");
		// With no VoteServer listening, the vote is reported as the server being offline.
		assertTrue(vote("Alex").contains("[Alex] [MineTop] The server is currently offline."));
		try (VoteServer voteServer = new VoteServer(Set.of(KEY), false)) {
			assertTrue(type("Alex /minevote " + lastCode()).contains("[Alex] [MineTop] Thanks for your vote"));
			assertTrue(vote("Alex").contains("[Alex] [MineTop]Your vote has been refused. You can vote only every 2 hours."));
			assertTrue(output().contains("vote " + KEY + ",Alex,127.0.0.1,3,no-mac -> VALID"));
			// An unknown key and a key holding a comma give different errors from the same server.
			edit("key", "'KLMNOPQRST'");
			type("Alex /minetop reload");
			assertTrue(vote("Alex").contains("[Alex] [MineTop] Error line 'key' in MineTop/config.yml."));
			edit("key", "'ABCDE,GHIJ'");
			type("Alex /minetop reload");
			assertTrue(vote("Alex").contains("[Alex] [MineTop] Unknown Error. Please contact our staff on : contact@voteserver.example"));
		}
		edit("key", "'" + KEY + "'");
		type("Alex /minetop reload");
		// The second argument is true here, and the test then expects the maintenance answer.
		try (VoteServer voteServer = new VoteServer(Set.of(KEY), true)) {
			assertTrue(vote("Alex").contains("[Alex] [MineTop] Le serveur est actuellement en maintenance/maintenance in progress"));
		}
	}

	@Test
	void voteLogGetsADatedLineForEachSubmittedCode() throws Exception {
		startWith("votelog", "true");
		type("join Alex");
		vote("Alex");
		vote("Alex");
		String log = Files.readString(Path.of("plugins/MineTop/vote.log"));
		// Each of the two votes adds one line, a bracketed date followed by the player name.
		assertEquals(2, log.split("\n").length);
		assertTrue(log.matches("(\\[[^\\]]+\\]: Alex\n){2}"));
	}

	@Test
	void joinAndQuitReachTheVoteServerWithTheOnlineCount() throws Exception {
		start();
		try (VoteServer voteServer = new VoteServer(Set.of(KEY), false)) {
			type("join Alex", "join Bob", "quit Alex");
			// The reports arrive some time after the lines are typed, so the test waits up to five
			// seconds for three of them.
			long end = System.currentTimeMillis() + 5000;
			while (count(output(), "status ") < 3 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		}
		assertTrue(output().contains("status name=Alex&st=on&pon=1\n"));
		assertTrue(output().contains("status name=Bob&st=on&pon=2\n"));
		// The quit report counts 1 online player, although the server still lists Alex among the
		// online players during the quit event.
		assertTrue(output().contains("status name=Alex&st=off&pon=1\n"));
	}
}
