package Vote.System;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInServer;

/** Runs the built plugin jar in the stand-in server, in a fresh server folder (the test's working directory). */
abstract class ServerHarness {

	static final Path CONFIG = Path.of("plugins/MineTop/config.yml");

	private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private final PrintStream errors = System.err;
	private final Logger log = Logger.getLogger("Minecraft");
	private final Handler logToOutput = new Handler() {
		@Override
		public void publish(LogRecord record) {
			System.out.println("[" + record.getLevel() + "] " + record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	StandInServer server;

	@BeforeEach
	void freshServerFolder() throws IOException {
		if (new File("plugins").exists()) {
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(Path.of("plugins"));
		Files.copy(Path.of(System.getProperty("plugin.jar")), Path.of("plugins/MineTop.jar"));
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		System.setErr(System.out);
		log.setUseParentHandlers(false);
		log.addHandler(logToOutput);
	}

	@AfterEach
	void restoreConsole() {
		System.setOut(console);
		System.setErr(errors);
		log.removeHandler(logToOutput);
	}

	void start() throws Exception {
		server = new StandInServer();
	}

	/** Starts once to write the default config, stops, sets each "key", "value" pair in the file, and starts again. */
	void startWith(String... settings) throws Exception {
		start();
		type("stop");
		edit(settings);
		start();
	}

	/** Sets each "key", "value" pair in the config file. */
	void edit(String... settings) throws IOException {
		String config = Files.readString(CONFIG);
		for (int i = 0; i < settings.length; i += 2) {
			config = config.replaceAll("(?m)^(\\s+" + settings[i] + ":).*$", "$1 " + Matcher.quoteReplacement(settings[i + 1]));
		}
		Files.writeString(CONFIG, config);
	}

	/** Types lines at the server console; returns what they printed. */
	String type(String... lines) {
		int from = output().length();
		for (String line : lines) {
			server.handle(line);
		}
		return output().substring(from);
	}

	void ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.getScheduler().tick();
		}
	}

	/** Asks for a code with /minevote, then types it; returns what the vote printed. */
	String vote(String player) {
		type(player + " /minevote");
		return type(player + " /minevote " + lastCode());
	}

	/** The last code that /minevote gave. */
	String lastCode() {
		Matcher code = Pattern.compile("Your code is: /minevote \u00a7a([a-z]{5})\n").matcher(output());
		String last = null;
		while (code.find()) {
			last = code.group(1);
		}
		return last;
	}

	String output() {
		return captured.toString(StandardCharsets.UTF_8);
	}

	static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
