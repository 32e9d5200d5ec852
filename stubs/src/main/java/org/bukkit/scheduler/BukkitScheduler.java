/* Stand-in for the Bukkit server API: repeating tasks, run by the server's tick (20 ticks a second). */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final List<Task> tasks = new ArrayList<Task>();
	private int lastId = 0;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, delay, period));
		return ++lastId;
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/** One server tick: each task whose wait is over runs, and waits its period again. */
	public void tick() {
		for (Task task : new ArrayList<Task>(tasks)) {
			if (--task.wait <= 0 && tasks.contains(task)) {
				task.wait = task.period;
				task.runnable.run();
			}
		}
	}

	private static class Task {
		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		long wait;

		Task(JavaPlugin plugin, Runnable runnable, long delay, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.wait = delay;
			this.period = period;
		}
	}
}
