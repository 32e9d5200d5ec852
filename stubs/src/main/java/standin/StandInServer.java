/*
 * Stand-in for a Minecraft server, the host program, which is not rebuilt here. It runs in a folder that holds
 * plugins/, registers an in-memory economy, loads each plugins/*.jar and drives it from typed console lines:
 * "join NAME [op]", "quit NAME", "NAME /LABEL ARGS...", "/LABEL ARGS..." (the console) and "stop".
 * Its scheduler ticks 20 times a second on the one thread that also runs the typed lines and the events.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Server {

	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final CommandSender console = message -> System.out.println("[console] " + message);

	public StandInServer() throws Exception {
		Bukkit.setServer(this);
		getServicesManager().register(Economy.class, new MemoryEconomy());
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : (jars == null) ? new File[0] : jars) {
			load(jar);
		}
	}

	private void load(File jar) throws Exception {
		Map<String, Object> description;
		try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
			description = new Yaml().load(in);
		}
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		@SuppressWarnings("unchecked")
		Map<String, Object> labels = (Map<String, Object>) description.get("commands");
		if (labels != null) {
			for (String label : labels.keySet()) {
				commands.put(label.toLowerCase(), plugin);
			}
		}
		plugins.add(plugin);
		System.out.println("Enabling " + description.get("name") + " v" + description.get("version"));
		plugin.onEnable();
	}

	/** Runs one typed line; false when it stopped the server. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("stop")) {
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			return false;
		}
		if (words[0].equals("join") && words.length > 1) {
			Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), new InetSocketAddress("127.0.0.1", 0));
			players.add(player);
			getPluginManager().callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit") && words.length > 1 && online(words[1]) != null) {
			Player player = online(words[1]);
			getPluginManager().callEvent(new PlayerQuitEvent(player));
			players.remove(player);
		} else if (words[0].startsWith("/")) {
			dispatch(console, words, 0);
		} else if (words.length > 1 && words[1].startsWith("/") && online(words[0]) != null) {
			dispatch(online(words[0]), words, 1);
		} else if (!words[0].isEmpty()) {
			System.out.println("Unknown line (or player not online): " + line);
		}
		return true;
	}

	private Player online(String name) {
		for (Player player : players) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		return null;
	}

	private void dispatch(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		JavaPlugin plugin = commands.get(label.toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			// The returned boolean is ignored here, whereas Bukkit shows the command's usage from
			// plugin.yml when onCommand returns false.
			plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, at + 1, words.length));
		} catch (RuntimeException e) {
			// An exception here only prints its stack trace and the sender hears nothing, whereas
			// Bukkit tells the sender an internal error occurred.
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInServer server = new StandInServer();
		System.out.println("Done. Type: join NAME [op], quit NAME, NAME /LABEL ARGS, /LABEL ARGS, stop");
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.nanoTime();
		while (true) {
			String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
			if (line == null) {
				server.getScheduler().tick();
				nextTick += TimeUnit.MILLISECONDS.toNanos(50);
			} else if (!server.handle(line)) {
				break;
			}
		}
	}
}
