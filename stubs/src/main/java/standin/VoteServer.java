/*
 * Stand-in for the vote site's server, which cannot be had here. UDP 7788 takes a vote "key,name,ip,version,mac"
 * and answers one word; TCP 7789 takes the join/quit status lines. It prints each vote with its answer, and each
 * status. Start: VoteServer [--maintenance] KEY...
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class VoteServer implements Closeable {

	private static final long VOTE_INTERVAL = TimeUnit.HOURS.toMillis(2);

	private final Set<String> keys;
	private final boolean maintenance;
	private final Map<String, Long> lastVotes = new HashMap<String, Long>();
	private final DatagramSocket votes = new DatagramSocket(7788);
	private final ServerSocket status = new ServerSocket(7789);
	private final Thread voteLoop = new Thread(this::answerVotes);
	private final Thread statusLoop = new Thread(this::acceptStatus);

	public VoteServer(Set<String> keys, boolean maintenance) throws IOException {
		this.keys = keys;
		this.maintenance = maintenance;
		voteLoop.start();
		statusLoop.start();
	}

	private void answerVotes() {
		byte[] buffer = new byte[512];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				votes.receive(packet);
				String vote = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				String answer = answer(vote.split(",", -1));
				System.out.println("vote " + vote + " -> " + answer);
				byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
				votes.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			}
		} catch (IOException closed) {
			// close() ends the loop
		}
	}

	private String answer(String[] fields) {
		if (fields.length != 5) {
			return "ERROR";
		}
		if (maintenance) {
			return "MAINTENANCE";
		}
		if (!keys.contains(fields[0])) {
			return "INVALID";
		}
		String voter = fields[0] + "," + fields[1];
		long now = System.currentTimeMillis();
		Long last = lastVotes.get(voter);
		if (last != null && now - last < VOTE_INTERVAL) {
			return "REFUSE";
		}
		lastVotes.put(voter, now);
		return "VALID";
	}

	private void acceptStatus() {
		try {
			while (true) {
				Socket client = status.accept();
				Thread reader = new Thread(() -> readStatus(client));
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException closed) {
			// close() ends the loop
		}
	}

	/** Each read is printed as it arrives. */
	private static void readStatus(Socket client) {
		byte[] buffer = new byte[512];
		try (InputStream in = client.getInputStream()) {
			for (int read; (read = in.read(buffer)) > 0;) {
				System.out.println("status " + new String(buffer, 0, read, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns once both ports are free again: a blocked socket is only released when its loop ends. */
	@Override
	public void close() throws IOException {
		votes.close();
		status.close();
		try {
			voteLoop.join();
			statusLoop.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws IOException {
		Set<String> keys = new HashSet<String>(Arrays.asList(args));
		boolean maintenance = keys.remove("--maintenance");
		new VoteServer(keys, maintenance);
		System.out.println("Vote server on UDP 7788 and TCP 7789" + (maintenance ? ", in maintenance" : "") + ", keys " + keys);
	}
}
